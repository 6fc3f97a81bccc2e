/*
 * Stand-in for the feedback server that the app's FeedbackAsync sends to. It accepts TCP
 * connections, reads each varint-delimited TcpFeedbackApi.FeedbackData, decodes it at the wire
 * level (field numbers as in src/main/proto/tcpfeedbackapi.proto), logs and keeps it, and answers
 * a delimited FeedbackData.Response (a message with no fields).
 */
package net.gallebex.stubs.feedbackserver;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import net.gallebex.stubs.DelimitedServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FeedbackServer extends DelimitedServer {

    private static final int TROUBLE_INFO_FIELD = 1;
    private static final int USER_EMAIL_FIELD = 2;
    private static final int DESCRIPTION_FIELD = 3;

    /** One feedback as it arrived. */
    public static class Feedback {
        public final String troubleInfo;
        public final String userEmail;
        public final String description;

        Feedback(String troubleInfo, String userEmail, String description) {
            this.troubleInfo = troubleInfo;
            this.userEmail = userEmail;
            this.description = description;
        }
    }

    private final List<Feedback> feedbacks = new ArrayList<>();
    private final BlockingQueue<Feedback> arrivals = new LinkedBlockingQueue<>();

    /**
     * Listens on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public FeedbackServer(int port) throws IOException {
        super(port, "feedback-server");
    }

    public FeedbackServer start() {
        startAcceptor();
        return this;
    }

    /** Every feedback kept so far, in arrival order. */
    public synchronized List<Feedback> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The next feedback to arrive, or null after timeoutMillis. */
    public Feedback takeFeedback(long timeoutMillis) throws InterruptedException {
        return arrivals.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    protected MessageLite received(byte[] message, UnknownFieldSet fields) {
        Feedback feedback = new Feedback(text(fields, TROUBLE_INFO_FIELD), text(fields, USER_EMAIL_FIELD),
                text(fields, DESCRIPTION_FIELD));
        synchronized (this) {
            feedbacks.add(feedback);
        }
        arrivals.add(feedback);
        return UnknownFieldSet.getDefaultInstance();
    }

    @Override
    protected MessageLite undecodable() {
        return UnknownFieldSet.getDefaultInstance();
    }

    private static String text(UnknownFieldSet fields, int number) {
        if (!fields.hasField(number)) {
            return "";
        }
        List<ByteString> values = fields.getField(number).getLengthDelimitedList();
        return values.isEmpty() ? "" : values.get(values.size() - 1).toStringUtf8();
    }
}
