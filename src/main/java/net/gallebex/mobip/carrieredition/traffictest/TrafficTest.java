package net.gallebex.mobip.carrieredition.traffictest;

public interface TrafficTest {

    /**
     * Result of one interval or of the final report. Fields a mode does not produce stay null, and
     * success stays false unless it is set.
     */
    public static class Data {

        public boolean success = false;

        public Double speedRating;

        public Double speed;

        public Double jitter;

        public String packetLoss;

        public String errorMessage;
    }

    public static interface Callback {

        /** Se llama a este método una vez por cada intervalo de resultados que se obtenga.
         * Dependiendo del modo, valdrán unos campos u otros.
         *
         */
        public void receiveInterval(Data result);

        /** Se llama a este método una vez con el resultado final.
         * Dependiendo del modo, valdrán unos campos u otros.
         *
         */
        public void receiveFinal(Data result);

        public void receiveError(int errorCode, String errorMessage, boolean fatal);
    }

    /**
     * Direction and transport of the test. In the dummy implementation, only the UDP modes fill
     * jitter.
     */
    public static enum Mode {

        DOWNLOAD_TCP,

        UPLOAD_TCP,

        DOWNLOAD_UDP,

        UPLOAD_UDP
    }

    /**
     * Método asíncrono. Llama al callback con cada resultado intermedio y con el resultado final.
     */
    public void runAsyncTest(Mode mode, String imei, int iperfTimeInSecs, Long msProcessTimeout, Callback callback);


    public void stopAllTests();
}
