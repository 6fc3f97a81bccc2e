package net.gallebex.mobip.mobiplib;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This can be used in place of AtomicInteger if you
 * need to atomically set a Float (no need to override setFloat -> Thread Safe)
 */
public class AtomicFloat {

    /**
     * Holds the float's bit pattern, since the JDK has no atomic float. floatToIntBits folds every
     * NaN into one canonical NaN. A null argument fails on unboxing.
     */
    private volatile AtomicInteger value = new AtomicInteger();

    public synchronized Float getFloat() {
        return Float.intBitsToFloat(value.get());
    }

    public synchronized void setFloat(Float newValue) {
        value.set(Float.floatToIntBits(newValue));
    }

}
