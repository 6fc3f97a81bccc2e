/*
 * Sends one feedback record to a TCP server off the UI thread and reports the outcome through a
 * listener. doInBackground builds a protobuf message from the constructor's strings, connects to
 * the host and port held in the default shared preferences, writes the message length-prefixed and
 * waits for a reply. It encodes the outcome as a string that onPostExecute turns into one
 * callback: "200", an exception text, or null.
 */
package net.gallebex.mobip.thecoverageproject.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.EOFException;
import java.net.Socket;

import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobiprobecarriereditionapi.protobuff.TcpFeedbackApi;

/**
 * Sends the user's feedback (trouble info, e-mail and comment) to the feedback server over TCP.
 */

public class FeedbackAsync extends AsyncTask<String, Void, String> {

    private Context context;
    private FeedbackAsyncListener feedbackAsyncListener;
    private String troubleInfo = "";
    private String userEmail = "";
    private String userComment = "";

    /**
     * The strings must not be null: protobuf builder setters reject null, and they run before the
     * try block, so such a failure reaches no listener callback.
     */
    public FeedbackAsync(Context context, String troubleInfo, String userEmail, String userComment, FeedbackAsyncListener feedbackAsyncListener) {
        this.context = context;
        this.troubleInfo = troubleInfo;
        this.userEmail = userEmail;
        this.userComment = userComment;
        this.feedbackAsyncListener = feedbackAsyncListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (feedbackAsyncListener != null) {
            feedbackAsyncListener.onExecutionStart();
        }
    }


    @Override
    protected String doInBackground(String... strings) {
        TcpFeedbackApi.FeedbackData.Builder feedbackDataBuilder = TcpFeedbackApi.FeedbackData.newBuilder();
        feedbackDataBuilder.setTroubleInfo(troubleInfo);
        feedbackDataBuilder.setUserEmail(userEmail);
        feedbackDataBuilder.setDescription(userComment);
        TcpFeedbackApi.FeedbackData feedbackData = feedbackDataBuilder.build();
        Socket socket = null;

        // A failure to connect leaves the result null, and onPostExecute then reports
        // OnConnectTimeout on the UI thread; a failure once connected is returned as the error.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The port must be stored as an int, since getInt throws on a value of another type;
            // that exception, like an unknown host, is caught while socket is still null and so
            // ends in OnConnectTimeout.
            socket = new Socket(prefs.getString(AppConstant.PREF_FEEDBACK_API_HOST, AppConstant.FEEDBACK_API_HOST),
                    prefs.getInt(AppConstant.PREF_FEEDBACK_API_PORT, AppConstant.FEEDBACK_API_PORT));
            feedbackData.writeDelimitedTo(socket.getOutputStream());
            // Blocks until a length-prefixed reply arrives or the stream ends. The parsed response
            // is discarded; a stream that ends before it means the feedback was not taken.
            if (TcpFeedbackApi.FeedbackData.Response.parseDelimitedFrom(socket.getInputStream()) == null) {
                throw new EOFException("The server closed the connection without a reply");
            }
            // The literal "200" is the success marker that onPostExecute matches; any other
            // non-null return is treated as an error text.
            return "200";
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null) {
                // e.toString() gives the class name and message, for example
                // "java.io.EOFException: The server closed the connection without a reply", which
                // OnError receives.
                return e.toString();
            }
        } finally {
            try {
                if(socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // With a null listener no branch calls anything; OnSuccess gets an empty string because
        // the server's reply is not kept.
        if ("200".equals(result) && feedbackAsyncListener != null) {
            feedbackAsyncListener.OnSuccess("");
        } else if (result != null && feedbackAsyncListener != null) {
            feedbackAsyncListener.OnError(result);
        } else if (feedbackAsyncListener != null) {
            feedbackAsyncListener.OnConnectTimeout();
        }
    }

    public interface FeedbackAsyncListener {
        void onExecutionStart();

        void OnSuccess(String response);

        void OnError(String error);

        void OnConnectTimeout();
    }
}
