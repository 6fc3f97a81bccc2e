package net.gallebex.mobip.carrieredition.globals;

/**
 * Functional interface for the use of lambdas
 */
public interface Callback<T> {

    /**
     * Called once per delivered value, on whatever thread the producer uses.
     */
    void receive(T value);
}
