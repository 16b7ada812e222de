/*
 * Drives MainActivity under Robolectric against the API server that StandInAppTest starts. The
 * first test waits for a guest session and taps each tab from last to first, checking that it is
 * selected. It then collects the visible texts of the window, prints them and draws the window
 * into target/start-screen.png. The second test waits until the index ticker holds three rows with
 * no zero price. bindMessageService must run before MainActivity is built, so that the service
 * binding gets a real binder; openTab is shared with other test classes.
 */
package com.sollenex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.base.SessionManager;
import com.sollenex.android.message.client.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher does, against the stand-in API server. It also serves as the start
 * command: it prints the texts the first screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends StandInAppTest {

    @Test
    public void startsTheHomeShellWithAGuestSessionAndSwitchesTabs() throws Exception {
        bindMessageService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 50 times at 100 ms, about five seconds, idling the main looper so that
        // posted callbacks run; the assert below fails if no session arrives.
        for (int i = 0; i < 50 && !SessionManager.AccountManager.getInstance().hasSession; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("guest session from the API", SessionManager.AccountManager.getInstance().hasSession);

        LinearLayout tabBar = (LinearLayout) activity.findViewById(R.id.main_tab_bar);
        for (int i = tabBar.getChildCount() - 1; i >= 0; i--) {
            // Idling after the click lets any posted work run before the tab's selection is
            // checked.
            tabBar.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(tabBar.getChildAt(i).isSelected());
        }

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("First screen shows: " + texts);
        // Sized to the laid-out decor view; createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        // The community tab label must be among the visible texts collected above.
        assertTrue(texts.contains(activity.getString(R.string.main_tab_community)));
    }

    @Test
    public void theWatchlistsIndexTickerShowsEachIndexWithAPrice() throws Exception {
        bindMessageService();
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup ticker = (ViewGroup) c.get().findViewById(R.id.stock_index_quote_view);
        // Stays false while any row text contains "\n0.00 ", a price not yet filled in, and
        // becomes true only with exactly three rows; await gives it about five seconds.
        await(() -> {
            for (int i = 0; i < ticker.getChildCount(); i++) {
                if (((TextView) ticker.getChildAt(i)).getText().toString().contains("\n0.00 ")) {
                    return false;
                }
            }
            return ticker.getChildCount() == 3;
        });
        c.pause().stop().destroy();
    }

    /** Robolectric hands bound services a null binder unless told which one to give. */
    public static void bindMessageService() {
        Application app = RuntimeEnvironment.getApplication();
        // The binder of a freshly created MessageService is registered for that component, so a
        // later bindService by the app receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                Robolectric.buildService(MessageService.class).create().get().onBind(null));
    }

    /** Taps the main tab with this label, as a user would, and returns the fragment of that type it shows. */
    public static <T extends Fragment> T openTab(MainActivity main, int label, Class<T> type) {
        LinearLayout tabBar = (LinearLayout) main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Clicks every tab whose text equals the label; if none matches, nothing is clicked.
            if (((TextView) tabBar.getChildAt(i)).getText().equals(main.getString(label))) {
                tabBar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        T tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last fragment of the type in the manager's list; the result is null if
            // there is none.
            tab = type.isInstance(f) ? type.cast(f) : tab;
        }
        return tab;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; texts are added in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
