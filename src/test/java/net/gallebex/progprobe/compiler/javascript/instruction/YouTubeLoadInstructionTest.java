/*
 * Runs a YouTube load instruction on its own thread, plays the activity it starts under
 * Robolectric, and checks the KPI JSON that execute() returns. Because execute() blocks, the test
 * polls the thread until it waits, builds YoutubeActivity from the captured intent, then advances
 * the main looper until the thread ends.
 */
package net.gallebex.progprobe.compiler.javascript.instruction;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YouTubeLoadInstructionTest {

    @Test
    public void loadAnswersItsKpis() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ExecutableInstruction instruction = new YouTubeLoadInstruction.Factory(app)
                .build("{\"0\":\"https://www.youtube.com/watch?v=dQw4w9WgXcQ\",\"1\":60000,\"2\":false}");
        final AtomicReference<String> result = new AtomicReference<>();
        Thread runner = new Thread(new Runnable() {
            @Override
            public void run() {
                result.set(instruction.execute());
            }
        });
        runner.start();

        // The instruction starts YoutubeActivity, then waits for the player's callbacks.
        for (int i = 0; i < 200 && runner.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(50);
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        Robolectric.buildActivity(YoutubeActivity.class, started).setup();
        // The player's callbacks run on the main looper, which Robolectric moves only when told
        // to; each turn moves it 100 ms and gives the runner 10 ms to finish, for up to 200 turns.
        for (int i = 0; i < 200 && runner.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runner.join(10);
        }
        runner.join(5000);

        JSONObject kpis = new JSONObject(result.get());
        assertTrue(kpis.toString(), kpis.getBoolean("success"));
        // The watch URL given to the factory comes back in its short youtu.be form.
        assertEquals("https://youtu.be/dQw4w9WgXcQ", kpis.getString("youtube_url"));
        assertEquals(1, kpis.getInt("buffer_counter"));
        assertTrue(kpis.has("buffer_time_completed"));
        assertTrue(kpis.has("total_bytes"));
    }
}
