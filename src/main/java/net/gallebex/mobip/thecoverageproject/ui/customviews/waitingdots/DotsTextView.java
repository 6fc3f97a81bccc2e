package net.gallebex.mobip.thecoverageproject.ui.customviews.waitingdots;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Waiting dots: shows one, two, then three dots in turn while playing.
 */
public class DotsTextView extends TextView {

    private static final long PERIOD_MS = 400;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int dots = 0;
    private boolean playing = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            dots = dots % 3 + 1;
            setText("...".substring(0, dots));
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public DotsTextView(Context context) {
        super(context);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showAndPlay() {
        setText("...");
        if (!playing) {
            playing = true;
            dots = 0;
            handler.post(step);
        }
    }

    public void stop() {
        playing = false;
        handler.removeCallbacks(step);
    }

    public void hide() {
        setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
