package net.gallebex.mobiprobecarriereditionapi.backend;

import android.support.annotation.NonNull;

import com.google.common.collect.ForwardingConcurrentMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Concurrent string map that notifies per-key listeners when a value is put.
 */
public class ListenableMap extends ForwardingConcurrentMap<String, String> {
    private final ConcurrentHashMap<String, String> delegate = new ConcurrentHashMap<>();

    @Override
    protected ConcurrentMap<String, String> delegate() {
        return delegate;
    }

    /**
     * Listeners run before the value is stored, so a listener that calls get(key) still sees the
     * old value. They run in registration order, over a copy of the key's listeners taken when
     * the put starts, so listeners registered or unregistered meanwhile do not disturb it.
     */
    @Override
    public String put(@NonNull String key, @NonNull String value) {
        List<Listener> keyListeners;
        synchronized (listeners) {
            keyListeners = ImmutableList.copyOf(listeners.get(key));
        }
        for (Listener listener : keyListeners) {
            listener.notify(key, value);
        }

        return super.put(key, value);
    }

    private final Multimap<String, Listener> listeners =
            Multimaps.synchronizedMultimap(LinkedListMultimap.<String, Listener>create());

    /**
     * The same listener registered twice is notified twice. Each unregister removes one
     * registration.
     */
    public void registerListener(String key, Listener listener) {
        listeners.put(key, listener);
    }

    public void unregisterListener(String key, Listener listener) {
        listeners.remove(key, listener);
    }

    public static abstract class Listener implements Comparable<Listener> {
        public abstract void notify(String key, Object value);

        /**
         * Orders by descending hashCode. The listener registry does not use this ordering.
         */
        @Override
        public int compareTo(@NonNull Listener another) {
            return another.hashCode() - this.hashCode();
        }

    }
}
