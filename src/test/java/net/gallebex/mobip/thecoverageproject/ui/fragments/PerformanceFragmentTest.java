/*
 * Robolectric tests of the performance screen on a 360 by 900 dp screen, covering selection, timed
 * page loads, scrolling, recreation and the walkthrough. LoadingWebView records every WebView
 * asked to load a URL, so loadPage can play onPageStarted and onPageFinished through that view's
 * own client and set each load's duration by really sleeping between them. idle moves the main
 * looper's clock, sleeps briefly in real time and drains the looper again. row reads a view from
 * the view holder at an adapter position, and shows searches the view tree for exact text.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobip.thecoverageproject.ui.customviews.showcase.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Performance screen, opened from the dashboard's menu: select all / none, then timed page loads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PerformanceFragmentTest.LoadingWebView.class, qualifiers = "w360dp-h900dp")
public class PerformanceFragmentTest {

    /** Keeps each WebView the test gets asked to load, so the test can play the page load. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * Static so the test can reach it without the shadow instance; tests that load pages clear
         * it first, since it otherwise carries entries from one test to the next.
         */
        static final List<WebView> loading = new CopyOnWriteArrayList<>();
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The real shadow behaviour runs first; the view is recorded only after that.
            super.loadUrl(url);
            loading.add(real);
        }
    }

    @Test
    public void selectedPagesAreTimedAndScoredPerRow() throws Exception {
        LoadingWebView.loading.clear();
        TcpPrefs.setWelcomeShown(RuntimeEnvironment.getApplication(), true);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.findViewById(R.id.tv_menu_performance).performClick();
        idle(50);
        RecyclerView list = activity.findViewById(R.id.rv_list_performance);
        TextView selectAll = activity.findViewById(R.id.tv_select_all);
        // At 900 dp tall the list binds four rows, all checked by default.
        assertEquals(4, list.getChildCount());
        assertTrue(row(list, 0, CheckBox.class, R.id.chkbx_item_selected).isChecked());

        // Unselect all, then Test: the screen says nothing is selected.
        selectAll.performClick();
        idle(50);
        assertEquals("Select all", selectAll.getText().toString());
        assertFalse(row(list, 3, CheckBox.class, R.id.chkbx_item_selected).isChecked());
        activity.findViewById(R.id.test_performance_layout).performClick();
        idle(50);
        // A Test tap with nothing checked shows the message and loads no page.
        assertTrue(shows(activity.getWindow().getDecorView(), "Select at least one test."));

        // Select all, uncheck the last two, confirm: the first two pages load.
        selectAll.performClick();
        idle(50);
        assertEquals("Unselect all", selectAll.getText().toString());
        // Each click toggles one row's checkbox, so after select all this leaves rows 0 and 1
        // checked.
        row(list, 2, CheckBox.class, R.id.chkbx_item_selected).performClick();
        row(list, 3, CheckBox.class, R.id.chkbx_item_selected).performClick();
        activity.findViewById(R.id.test_performance_layout).performClick();
        // Only the confirm dialog's OK starts the run.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();

        // Facebook (1000 ms expected) loads at once: 100; Whatsapp (500 ms) in 1.2 s: 60 to 80.
        loadPage(0, 0);
        // The first page finished instantly, so the second row's page is requested next and that
        // row shows its running state.
        awaitPage(1);
        idle(50);
        assertEquals("Executing…", row(list, 1, TextView.class, R.id.tv_prfrmnce_item_result_value).getText().toString());
        // Sleeps 1.2 s of real time between the callbacks, which the screen times as the load.
        loadPage(1, 1200);
        idle(1000);
        assertEquals("Excellent", row(list, 0, TextView.class, R.id.tv_prfrmnce_item_result_value).getText().toString());
        // The bar's private percent field stores a fraction, so 1 is a full bar.
        assertEquals(1f, (float) ReflectionHelpers.getField(row(list, 0, View.class, R.id.hpbar_prfrmnce_item), "percent"), 0.001f);
        assertEquals("Very good", row(list, 1, TextView.class, R.id.tv_prfrmnce_item_result_value).getText().toString());
        float bar = ReflectionHelpers.getField(row(list, 1, View.class, R.id.hpbar_prfrmnce_item), "percent");
        assertTrue(bar >= 0.6f && bar <= 0.8f);
        // An unchecked row gets no result text.
        assertEquals("", row(list, 2, TextView.class, R.id.tv_prfrmnce_item_result_value).getText().toString());
        // Only two pages were requested, one per checked row.
        assertEquals(2, LoadingWebView.loading.size());
        // Each timed page's WebView is destroyed once its load is timed.
        assertTrue(shadowOf(LoadingWebView.loading.get(0)).wasDestroyCalled());
        assertTrue(shadowOf(LoadingWebView.loading.get(1)).wasDestroyCalled());
    }

    @Test
    @Config(qualifiers = "w360dp-h260dp")
    public void rowsScrolledAwayAndBackKeepTheirCheckAndTheirScore() throws Exception {
        LoadingWebView.loading.clear();
        TcpPrefs.setWelcomeShown(RuntimeEnvironment.getApplication(), true);
        TcpPrefs.setIsAlreadyVisitedPerformance(RuntimeEnvironment.getApplication(), true);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.findViewById(R.id.tv_menu_performance).performClick();
        idle(50);
        RecyclerView list = activity.findViewById(R.id.rv_list_performance);
        row(list, 0, CheckBox.class, R.id.chkbx_item_selected).performClick();
        scrollAwayAndBack(list);
        // The unchecked state of row 0 must survive being scrolled away and rebound.
        assertFalse(row(list, 0, CheckBox.class, R.id.chkbx_item_selected).isChecked());

        // Whatsapp scored, Twitter loading: Whatsapp's row comes back with its score.
        activity.findViewById(R.id.test_performance_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // With row 0 unchecked, the first page requested belongs to row 1.
        loadPage(0, 0);
        idle(300);
        scrollAwayAndBack(list);
        list.scrollBy(0, 60);
        idle(20);
        // Row 1 scored Excellent on an instant load and must still show it after being scrolled
        // away and back.
        assertEquals("Excellent", row(list, 1, TextView.class, R.id.tv_prfrmnce_item_result_value).getText().toString());
        loadPage(1, 0);
        // Finishes the remaining loads so the run completes.
        loadPage(2, 0);
    }

    @Test
    public void afterTurningThePhoneTheScreenTalksToTheNewDashboard() throws Exception {
        TcpPrefs.setWelcomeShown(RuntimeEnvironment.getApplication(), true);
        TcpPrefs.setIsAlreadyVisitedPerformance(RuntimeEnvironment.getApplication(), true);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        controller.get().findViewById(R.id.tv_menu_performance).performClick();
        idle(50);
        // recreate destroys the activity and builds a new one, which controller.get() returns
        // afterwards.
        controller.recreate();
        idle(50);
        BaseActivity activity = controller.get();
        activity.findViewById(R.id.tv_select_all).performClick();
        activity.findViewById(R.id.test_performance_layout).performClick();
        idle(50);
        // The message must appear in the new activity's window, so the screen talks to the new
        // dashboard after the turn.
        assertTrue(shows(activity.getWindow().getDecorView(), "Select at least one test."));
    }

    private static void scrollAwayAndBack(RecyclerView list) throws InterruptedException {
        // Eight steps of 60 px down and then up, idling 20 ms each, moves 480 px away and returns
        // to the top.
        for (int i = 0; i < 8; i++) {
            list.scrollBy(0, 60);
            idle(20);
        }
        for (int i = 0; i < 8; i++) {
            list.scrollBy(0, -60);
            idle(20);
        }
    }

    @Test
    public void backWhileTheWalkthroughShowsClosesItAndStays() throws Exception {
        TcpPrefs.setWelcomeShown(RuntimeEnvironment.getApplication(), true);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.findViewById(R.id.tv_menu_performance).performClick();
        idle(50);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertTrue(activity.isShowcaseVisible());
        // While shown, the walkthrough is the last child of the window's decor view.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof ShowcaseView);

        activity.onBackPressed();
        idle(50);
        assertFalse(activity.isShowcaseVisible());
        // The first Back removes the walkthrough but leaves the performance screen in place.
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof ShowcaseView);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof PerformanceFragment);

        activity.onBackPressed();
        idle(50);
        // The second Back leaves the performance screen for the signal-level screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof SignalLevelFragment);
    }

    /** Waits for the n-th page to be asked for, then plays its load taking the given (real) time. */
    private static void loadPage(int n, long millis) throws InterruptedException {
        WebView web = awaitPage(n);
        // The callbacks are called directly with the placeholder URL "page", and the sleep between
        // them sets the measured time.
        shadowOf(web).getWebViewClient().onPageStarted(web, "page", null);
        Thread.sleep(millis);
        shadowOf(web).getWebViewClient().onPageFinished(web, "page");
        idle(50);
    }

    /** Waits for the n-th page to be asked for; its row's test has started by then. */
    private static WebView awaitPage(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, draining the main looper every 5 ms; on timeout, get throws
        // IndexOutOfBoundsException.
        while (LoadingWebView.loading.size() <= n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return LoadingWebView.loading.get(n);
    }

    private static void idle(long millis) throws InterruptedException {
        // idleFor moves the clock and runs tasks due by then; the sleep and the second idle run
        // work posted from other threads meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T row(RecyclerView list, int position, Class<T> type, int id) {
        // Returns null only if the row has no bound holder, which makes the lookup throw; a wrong
        // type makes cast throw ClassCastException.
        return type.cast(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    private static boolean shows(View view, String text) {
        // A depth-first search that needs an exact match of the whole text and stops at the first
        // hit.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
