/*
 * Drives two flows through real activities under Robolectric against the test server: sharing a
 * picture as a post, and checking for an upgrade from the about screen. The share test starts
 * without a session, so the share button sends a guest to the login options. It then logs in
 * through AccountApi, stores the session and taps again, expecting the post screen with the
 * uploaded image's URL and file name. The upgrade test opens the about screen from the me tab and
 * publishes first an older, then a newer version in the server's config area. It checks the toast
 * for the first and the dialog that starts the download for the second.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.MainActivity;
import com.sollenex.android.R;
import com.sollenex.android.StandInAppTest;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.common.account.LoginOptionActivity;
import com.sollenex.android.common.account.MeTabTest;
import com.sollenex.android.common.account.Session;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.kotlin.StatusCommentActivity;
import com.sollenex.stub.api.AccountArea;
import com.sollenex.stub.api.ConfigArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAndUpgradeTest extends StandInAppTest {
    @Test
    public void sharingAsAPostUploadsThePictureOrAsksAGuestToLogIn() throws Exception {
        // Starting with no session is what makes the first tap go to LoginOptionActivity instead
        // of uploading.
        SessionManager.clearSession();
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ShareHelper.ShareContent content = new ShareHelper.ShareContent();
        content.text = "看看这只股票";
        // An 8x8 ARGB bitmap is enough to give the share dialog a picture to upload.
        content.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new ShareDialog(activity, content).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_share_button_xueqiu).performClick();
        // getNextStartedActivity removes the intent it returns, so the later peek only sees what
        // the second tap starts.
        assertEquals(LoginOptionActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        server.area(AccountArea.class).addUser("sharer", "86", "13900000001", "pw");
        // The session reaches the account manager only from this success callback, which runs
        // later, so the next step waits instead of asserting at once.
        AccountApi.getInstance().loginByPassword("sharer", "pw", null, new ResponseListener<LoginResult>() {
            public void onResponse(LoginResult result) {
                Session session = new Session();
                session.accessToken = result.accessToken;
                session.loggedIn = true;
                SessionManager.AccountManager.getInstance().setSession(session);
            }

            public void onErrorResponse(RequestError error) {
            }
        });
        await(() -> !SessionManager.AccountManager.getInstance().anonymous);
        new ShareDialog(activity, content).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_share_button_xueqiu).performClick();
        // The upload finishes asynchronously and only then is the post screen started; peek leaves
        // the intent in place for the next line to take.
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent post = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusCommentActivity.class.getName(), post.getComponent().getClassName());
        // The expected URL is built from the server's port because the image URL comes back from
        // the local server.
        assertEquals("http://127.0.0.1:" + server.port() + "/photo", post.getStringExtra("extra_image_url"));
        assertEquals("p0.jpg", post.getStringExtra("extra_image_filename"));
    }

    @Test
    public void aboutFromTheMeTabShowsTheVersionAndOffersOnlyANewerOne() throws Exception {
        com.sollenex.android.MainActivityTest.bindMessageService();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeTabTest.meTab(home).getView().findViewById(R.id.user_about).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_us_version)).getText().toString());
        JsonObject upgrade = new JsonObject();
        // 0.0.1 is below the 1.0 shown on screen, so the check must answer with the already-latest
        // toast and no dialog.
        upgrade.addProperty("version", "0.0.1");
        server.area(ConfigArea.class).putConfig("android_upgrade_config_xueying", upgrade);
        about.findViewById(R.id.about_us_upgrade).performClick();
        await(() -> about.getString(R.string.upgrade_latest).equals(ShadowToast.getTextOfLatestToast()));

        // Putting the same JsonObject again replaces the config; 99.1 is above 1.0, so this time a
        // dialog appears whose right button opens the url.
        upgrade.addProperty("version", "99.1");
        upgrade.addProperty("url", "http://127.0.0.1/app.apk");
        upgrade.addProperty("description", "更快更稳");
        server.area(ConfigArea.class).putConfig("android_upgrade_config_xueying", upgrade);
        about.findViewById(R.id.about_us_upgrade).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ((CommonDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        // The confirm button starts an intent whose data is the APK URL from the config.
        assertEquals("http://127.0.0.1/app.apk", Shadows.shadowOf(about).getNextStartedActivity().getDataString());
    }
}
