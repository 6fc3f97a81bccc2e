package net.gallebex.mobip.carrieredition.performance;

import android.content.Context;

import com.example.coverage_lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.gallebex.mobip.carrieredition.globals.Callback;

public class PerformanceImplDummy implements Performance {

    /**
     * Simulate for a while
     *
     * @param callback will be notified with the list of available tests.
     */
    @Override
    public void getAvaliableTests(final Callback<List<ObjPerformance>> callback) {
        // A new thread per call, so the callback runs on that thread after about 2 s. Each call
        // builds a new list.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                    ArrayList<ObjPerformance> performanceArrayList = new ArrayList<>();
                    // Ids, titles, icons and colors match the entries in PerformanceImpl2.
                    performanceArrayList.add(new ObjPerformance(1, "Facebook", R.drawable.fb_icon, 3433634));
                    performanceArrayList.add(new ObjPerformance(2, "Whatsapp", R.drawable.whatsapp_icon, 2544487));
                    performanceArrayList.add(new ObjPerformance(3, "Twitter", R.drawable.twitter_icon, 3333619));
                    performanceArrayList.add(new ObjPerformance(4, "Youtube", R.drawable.youtube_icon, 13508639));
                    callback.receive(performanceArrayList);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Simulate running the tests and sleeping for a while.
     *
     * @param listTest list of the tests to run
     * @param callback will be notified about the start and the result of each test.
     */
    @Override
    public void runTest(final Context activityContext, final List<ObjPerformance> listTest, final TestCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Random rn = new Random();
                try {
                    // One 2 s pause before all the tests, not one per test.
                    sleep(2000);


                    for(ObjPerformance element : listTest){
                        callback.testStarted(element);
                        // Gives 1 to 100, so the result is never null or 0, unlike the web tests.
                        int randInt = rn.nextInt(100)+1;
                        callback.testFinished(element,randInt);
                    }


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }
}
