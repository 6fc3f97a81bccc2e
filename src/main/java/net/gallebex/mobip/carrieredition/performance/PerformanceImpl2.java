/*
 * Measures how quickly a fixed set of web pages loads and turns each load time into a score from 0
 * to 100. A static map keyed by test id holds the page tests, and the list handed out by
 * getAvaliableTests is built from that map in id order. runTest queues one job on the instance's
 * single-thread executor, and that job runs the requested tests in order. For each test, the job
 * blocks while a WebView created on the main thread loads the page. Start and finish times pass
 * from the WebView callbacks to the waiting worker through atomics and a one-count latch.
 */
package net.gallebex.mobip.carrieredition.performance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.coverage_lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.gallebex.mobip.carrieredition.globals.Callback;

public class PerformanceImpl2 implements Performance {
    private static final String TAG = PerformanceImpl2.class.getSimpleName();

    /**
     * Sets both the timeout and the zero-score point as a multiple of the expected time: a page
     * that takes 20 times its expected time scores 0.
     */
    private static final double TOLERANCE = 20;
    /**
     * A TreeMap is used so that values() returns the tests in ascending id order, which fixes the
     * order of testList.
     */
    private static final TreeMap<Integer, ObjPerformanceWebView> tests;
    private static final List<ObjPerformance> testList;

    static {
        tests = new TreeMap<>();
        tests.put(1, new ObjPerformanceWebView(1, "Facebook", R.drawable.fb_icon, 3_433_634, "https://www.facebook.com/", 1_000));
        tests.put(2, new ObjPerformanceWebView(2, "Whatsapp", R.drawable.whatsapp_icon, 2_544_487, "https://web.whatsapp.com/", 500));
        tests.put(3, new ObjPerformanceWebView(3, "Twitter", R.drawable.twitter_icon, 3_333_619, "https://twitter.com/", 800));
        tests.put(4, new ObjPerformanceWebView(4, "Youtube", R.drawable.youtube_icon, 13_508_639, "https://www.youtube.com/", 1_000));

        testList = new ArrayList<>();
        testList.addAll(tests.values());
    }

    /**
     * Returns the static list of available tests.
     *
     * @param callback will be notified with the list of available tests.
     */
    @Override
    public void getAvaliableTests(final Callback<List<ObjPerformance>> callback) {
        // The same shared static list is handed to every caller, and the callback runs
        // synchronously on the calling thread.
        callback.receive(testList);
    }

    /**
     * Runs the tests one after another on {@link #executor} by loading their web pages.
     *
     * @param listTest list of the tests to run
     * @param callback will be notified about the start and the result of each test.
     */
    @Override
    public void runTest(final Context activityContext, final List<ObjPerformance> listTest, final TestCallback callback) {
        // Returns at once. Because the executor has one thread, jobs from repeated calls run one
        // after another and never overlap.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("PerformanceTestThread");
                try {
                    // An InterruptedException from a test leaves this loop, so the remaining tests
                    // get neither testStarted nor testFinished.
                    for (ObjPerformance test : listTest) {
                        callback.testStarted(test);
                        // The caller's object is matched to a page test by id only. An id with no
                        // entry gives a null result, while a timeout or a missing measurement
                        // gives 0.
                        ObjPerformanceWebView objPerformance = tests.get(test.id);
                        Integer result = null;
                        if (objPerformance != null) {
                            result = objPerformance.test(activityContext);
                            Log.d(TAG, String.format("Test: %s - Result: %s", test.title, result));
                        }
                        callback.testFinished(test, result);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * This is an instance field, so each PerformanceImpl2, including each result of
     * PerformanceProvider.get, has its own queue and worker thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    static class ObjPerformanceWebView extends ObjPerformance {
        private final String url;
        private final long timeout; // timeout for running this test
        private final long expectedLoadTime; // what is considered a good result

        public ObjPerformanceWebView(int id, String title, int icon, int backgroundColor, String url, long expectedLoadTime) {
            super(id, title, icon, backgroundColor);
            this.url = url;
            // For example, an expected time of 1,000 ms gives a timeout of 20,000 ms.
            this.timeout = (long) (TOLERANCE * expectedLoadTime);
            this.expectedLoadTime = expectedLoadTime;
        }

        /**
         * Called from worker {@link PerformanceImpl2#executor}
         *
         * @param activityContext provides context for creating webView's
         */
        int test(Context activityContext) throws InterruptedException {
            // synchronization objects
            final CountDownLatch latch = new CountDownLatch(1);
            // Zero marks a time that was never set; test checks for it after the latch releases.
            final AtomicLong startTime = new AtomicLong(0);
            final AtomicLong endTime = new AtomicLong(0);
            final AtomicReference<WebView> page = new AtomicReference<>();

            // create WebView on the main thread to avoid exceptions
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @SuppressLint("SetJavaScriptEnabled")
                @Override
                public void run() {
                    WebView webView = new WebView(activityContext);
                    page.set(webView);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            Log.d(TAG, "Loading Web Page: " + url);
                            // Overwritten on every page start, so the measurement begins at the
                            // latest start seen before the times are read.
                            startTime.set(System.currentTimeMillis());
                            super.onPageStarted(view, url, favicon);
                        }

                        public void onPageFinished(WebView view, String url) {
                            Log.d(TAG, "Finished Loading: " + url);
                            endTime.set(System.currentTimeMillis());
                            // Releases the waiting worker on the first finish; further countDown
                            // calls on a latch already at zero have no effect.
                            latch.countDown();
                            super.onPageFinished(view, url);
                        }
                    });
                    webView.loadUrl(url);
                }
            });

            // latch.await will return true if countdown was reached before timeout
            int quality = 0;
            // Returns false when the timeout passes first, which leaves quality at 0.
            if (latch.await(timeout, TimeUnit.MILLISECONDS)) {
                // if latch exited due to countdown reached to zero
                if (startTime.get() == 0 || endTime.get() == 0) {
                    Log.wtf(TAG, String.format("Test: %s - Ended without timeout, but missing measuremet", title));
                } else {
                    long timeTaken = endTime.get() - startTime.get();
                    Log.d(TAG, String.format("Test: %s - TimeTaken: %s of %s", title, timeTaken, expectedLoadTime));
                    quality = qualityCalculation(timeTaken, expectedLoadTime);
                }
            } else {
                Log.d(TAG, String.format("Test: %s - Timeout of %s exceeded", title, timeout));
            }
            // Finished or timed out, the page is stopped and its WebView destroyed on the main
            // thread, after the post that made it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    page.get().stopLoading();
                    page.get().destroy();
                }
            });

            return quality;

        }

        /**
         * The score falls with the logarithm of the ratio of actual to expected time: it is 100 at
         * the expected time and 0 at TOLERANCE times it, clamped to [0, 100]. With an expected
         * time of 1,000 ms, a load of 2,000 ms gives 100 − 100·ln 2 / ln 20 ≈ 76.9, truncated to
         * 76. A load of 500 ms gives a value above 100, which is clamped to 100, and a load of
         * 20,000 ms gives 0.
         */
        private static int qualityCalculation(long timeTaken, long expectedLoadTime) {
            return (int) Math.max(0, Math.min(100, 100 - (100 * Math.log(timeTaken * 1.0 / expectedLoadTime)) / Math.log(TOLERANCE)));
        }
    }
}
