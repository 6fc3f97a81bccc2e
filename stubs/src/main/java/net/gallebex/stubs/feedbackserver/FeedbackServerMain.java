/*
 * Starts the feedback server stand-in (see FeedbackServer) on 127.0.0.1: argument [port], by
 * default 7078 (the port AppConstant.FEEDBACK_API_PORT names). Point the app at it with the
 * settings pref_feedback_api_host = 127.0.0.1 and pref_feedback_api_port = <port>.
 */
package net.gallebex.stubs.feedbackserver;

import java.io.IOException;

public class FeedbackServerMain {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7078;
        new FeedbackServer(port).acceptLoop();
    }
}
