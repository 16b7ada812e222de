/*
 * Walks the gesture-lock screens by dispatching touch events on the 3×3 pattern view. It sets a
 * pattern, confirms it, exhausts the allowed wrong attempts, and checks that returning from the
 * background asks for the pattern again. The stored pattern and the trade account are app-wide
 * state: each test clears the pattern first, and the last one clears both at the end.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.MainActivity;
import com.sollenex.android.MainActivityTest;
import com.sollenex.android.R;
import com.sollenex.android.StandInAppTest;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.trade.patternlock.PatternLockUtils;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.trade.patternlock.PatternView;
import com.sollenex.stub.api.TradeArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Setting, confirming and failing the trade gesture lock through its screens. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest extends StandInAppTest {

    /** Draws the cells (0..8, row by row) on the pattern view with one finger. */
    private static void draw(Activity activity, int... cells) {
        // All events share one timestamp, since the view is only given positions.
        PatternView view = (PatternView) activity.findViewById(R.id.pattern_view);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell n sits at column n % 3 and row n / 3. The finger goes to that cell's centre, so
            // cell 5 is at x = 2.5 × width / 3 and y = 1.5 × height / 3.
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            // The first cell starts the stroke, later cells extend it, and the last one also lifts
            // the finger.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Passes the request code as an extra. Callers use 2 to open the set screen and 1 to open the
     * confirm screen.
     */
    private static Activity start(Class<? extends Activity> type, int requestCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("extra_request_code", requestCode);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controller.visible();
        return controller.get();
    }

    @Test
    public void aGestureIsSetTwiceAlikeThenConfirmed() {
        PatternLockUtils.clearPattern(RuntimeEnvironment.getApplication());
        Activity set = start(SetPatternActivity.class, 2);
        // None of the first three draws finishes the screen: a three-cell draw, then two four-cell
        // draws that differ. Only two equal draws in a row finish it with RESULT_OK and store the
        // pattern.
        draw(set, 0, 1, 2);
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 4);
        assertFalse(set.isFinishing());
        draw(set, 0, 1, 2, 5, 8);
        draw(set, 0, 1, 2, 5, 8);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(set).getResultCode());
        assertTrue(PatternLockUtils.hasPattern(set));

        // The pattern just stored is accepted on the first try.
        Activity confirm = start(ConfirmPatternActivity.class, 1);
        draw(confirm, 0, 1, 2, 5, 8);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(confirm).getResultCode());
    }

    @Test
    public void aWrongGestureIsRefusedAndTooManyAskForLoginAgain() {
        PatternLockUtils.clearPattern(RuntimeEnvironment.getApplication());
        Activity set = start(SetPatternActivity.class, 2);
        draw(set, 6, 7, 8, 5);
        draw(set, 6, 7, 8, 5);
        Activity confirm = start(ConfirmPatternActivity.class, 1);
        // Four wrong draws leave the screen open, and the message then says one attempt is left.
        for (int i = 0; i < 4; i++) {
            draw(confirm, 6, 7, 8, 4);
            assertFalse(confirm.isFinishing());
        }
        assertEquals(confirm.getString(R.string.gesture_pass_wrong_left, 1),
                ((TextView) confirm.findViewById(R.id.pattern_message)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // The fifth wrong draw brings up the app's CommonDialog.
        draw(confirm, 6, 7, 8, 4);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    @Test
    public void comingBackFromTheBackgroundAsksForThePattern() throws Exception {
        // Opens an account on the base class's server and signs in with it. The token arrives
        // asynchronously, so the test waits for it before making it the current trade account.
        server.area(TradeArea.class).openAccount("U200", "123123");
        BrokerAccount[] account = {null};
        TradeApi.refreshAccessToken("read_access_token", "U200", "123123", new ResponseListener<BrokerAccount>() {
            public void onResponse(BrokerAccount response) {
                account[0] = response;
            }

            public void onErrorResponse(RequestError error) {
            }
        });
        await(() -> account[0] != null);
        SessionManager.AccountManager.getInstance().setAccount(account[0]);
        // Stores pattern 0-1-2-5 directly, skipping the set screen.
        PatternLockUtils.savePattern(RuntimeEnvironment.getApplication(), Arrays.asList(0, 1, 2, 5));
        MainActivityTest.bindMessageService();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ((LinearLayout) home.get().findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.get().findViewById(R.id.confirm_pattern_view));

        // Sends the broadcast the platform uses for a home press, reason "homekey", before the
        // activity is stopped. The confirm view only has to appear after the stop-restart cycle
        // that follows.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        home.pause().stop();
        home.restart().start().resume();
        await(() -> home.get().findViewById(R.id.confirm_pattern_view) != null);
        // Removes the pattern and the account so later tests start without them.
        PatternLockUtils.clearPattern(RuntimeEnvironment.getApplication());
        SessionManager.AccountManager.getInstance().exitTradeAccount();
    }
}
