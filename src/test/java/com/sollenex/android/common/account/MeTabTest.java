/*
 * Exercises the me tab and the screens it opens against the test server's account, me and trade
 * areas. Before each test, areas() clears the session and the broker account and binds the message
 * service. The helpers chain screens: next() takes the intent an activity just started and builds
 * that activity, and meTab() attaches a fresh UserInfoFragment to a MainActivity. logIn() walks
 * the SMS-code login, first with a wrong code and then with the one the server recorded. Broker
 * logins and trade-password dialogs are driven the same way through brokerLogIn and
 * typeTradePassword.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.MainActivity;
import com.sollenex.android.R;
import com.sollenex.android.StandInAppTest;
import com.sobot.chat.SobotApi;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.common.BrokerLoginActivity;
import com.sollenex.android.common.UserInfoFragment;
import com.sollenex.android.common.setting.StockColorSettingActivity;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshListView;
import com.sollenex.android.common.ui.widget.SwitchView;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.inbox.InboxCenterActivity;
import com.sollenex.android.inbox.InboxListActivity;
import com.sollenex.android.inbox.InboxSettingActivity;
import com.sollenex.android.inbox.MessageSummary;
import com.sollenex.android.trade.TradeHistoryActivity;
import com.sollenex.android.kotlin.TradeAccountManageActivity;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshExpandableListView;
import com.sollenex.android.stock.quotecenter.USETFRankActivity;
import com.sollenex.android.stock.quotecenter.fragment.QuotesCenterFragment;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockcolor.StockColorType;
import com.sollenex.android.trade.fragment.PasswordDialog;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.stub.api.AccountArea;
import com.sollenex.stub.api.MeArea;
import com.sollenex.stub.api.TradeArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The me tab against the stand-in: login by SMS code, inbox, broker accounts, stock colour, chat, US ETF after login, logout. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends StandInAppTest {
    /**
     * Handles to the server's account and me areas, fetched again before every test so assertions
     * read what the app sent.
     */
    private AccountArea accounts;
    private MeArea me;

    @Before
    public void areas() {
        accounts = server.area(AccountArea.class);
        me = server.area(MeArea.class);
        // Clearing the session and the broker account keeps a login from one test out of the next.
        SessionManager.clearSession();
        SessionManager.getInstance().setBrokerAccount(null);
        // The same binding MainActivityTest uses, done before any MainActivity is built in these
        // tests.
        com.sollenex.android.MainActivityTest.bindMessageService();
    }

    /**
     * Takes and removes the next intent started by from, fails unless it targets type, then builds
     * and sets up that activity with the intent so its extras reach it. Two calls on the same
     * activity read successive intents.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static UserInfoFragment meTab(MainActivity home) {
        // commitNow adds the fragment synchronously, so its view exists when this returns and
        // callers can use getView() at once.
        Fragment tab = new UserInfoFragment();
        home.getSupportFragmentManager().beginTransaction().add(R.id.main_content, tab).commitNow();
        return (UserInfoFragment) tab;
    }

    /** Taps the me tab's entry with this id and opens the screen it starts. */
    private static <T extends android.app.Activity> T fromMeTab(int entry, Class<T> type) {
        // A new MainActivity each time means the tab reflects the session as it is at this moment.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        meTab(home).getView().findViewById(entry).performClick();
        return next(home, type);
    }

    /** Opens the inbox settings from the inbox centre's action bar, as declared in the manifest. */
    private static InboxSettingActivity inboxSettings(InboxCenterActivity center) {
        ViewGroup bar = center.getSNBActionBar();
        // The settings entry is the last child of the action bar.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Intent intent = Shadows.shadowOf(center).peekNextStartedActivity();
        // Resolving through the package manager fails unless the manifest declares an activity
        // that matches the intent.
        assertNotNull(center.getPackageManager().resolveActivity(intent, 0));
        return next(center, InboxSettingActivity.class);
    }

    private static void brokerLogIn(BrokerLoginActivity login, String number, String password) throws Exception {
        ((TextView) login.findViewById(R.id.account)).setText(number);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // The login screen finishes itself once the broker login is done, so waiting on
        // isFinishing waits for the result.
        await(login::isFinishing);
    }

    private static void typeTradePassword(String password) throws Exception {
        // The click that needs the password opens the dialog asynchronously, so typing waits until
        // it exists and is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password)).setText(password);
        // the complete password goes off after 200 ms
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Logs in from the me tab with the code the stand-in sent to this phone. */
    private void logIn(String phone) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = (TextView) meTab(home).getView().findViewById(R.id.user_name);
        // The name row reads as the login prompt only while nobody is logged in; tapping it opens
        // the login options.
        assertEquals(home.getString(R.string.account_login), name.getText().toString());
        name.performClick();
        LoginOptionActivity options = next(home, LoginOptionActivity.class);
        options.findViewById(R.id.tv_login_by_phone_or_others).performClick();
        LoginActivity login = next(options, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        EditText code = (EditText) login.findViewById(R.id.et_code);
        // The code button is tapped only after the helper holds its token.
        await(() -> login.helper.token != null);
        login.findViewById(R.id.tv_get_code).performClick();
        // The server records the code it sent for country 86 and this phone; the test reads it
        // back instead of knowing it.
        await(() -> accounts.codeSentTo("86", phone) != null);
        String sent = accounts.codeSentTo("86", phone);

        // Types a code that surely differs from the sent one: 0000, or 1111 when the server itself
        // sent 0000.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        await(() -> login.helper.errorMessage != null);
        login.findViewById(R.id.tv_login).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failed attempt must leave no user in the account manager.
        assertNull(SessionManager.AccountManager.getInstance().user);

        code.setText(sent);
        // Index 2 is the right-hand compound drawable of the code field; login is tapped only once
        // it appears for the correct code.
        await(() -> code.getCompoundDrawables()[2] != null);
        login.findViewById(R.id.tv_login).performClick();
        await(() -> SessionManager.AccountManager.getInstance().user != null);
        // A successful login ends by starting MainActivity.
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsInWithTheIssuedCodeAndOutAgain() throws Exception {
        // The name registered here is what the me tab must show after login.
        accounts.addUser("雪球用户", "86", "13800000001", "pw");
        logIn("13800000001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfoFragment tab = meTab(home);
        assertEquals("雪球用户", ((TextView) tab.getView().findViewById(R.id.user_name)).getText().toString());

        tab.getView().findViewById(R.id.exit).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        // The right button confirms the logout.
        dialog.rightButton.performClick();
        // Logout clears the user at once and an anonymous user arrives later, so both checks are
        // needed, in this order.
        assertNull(SessionManager.AccountManager.getInstance().user);
        await(() -> SessionManager.AccountManager.getInstance().user != null);
        assertTrue(SessionManager.AccountManager.getInstance().user.anonymous);
        UserInfoFragment after = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(home.getString(R.string.account_login),
                ((TextView) after.getView().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theInboxHoldsTheBrokersFillsAndItsSettingsSaveAfterTheTradePassword() throws Exception {
        // Opens a broker account with trade password 246800, funds it and places a 10-share buy
        // and a 4-share sell, giving two orders.
        TradeArea broker = server.area(TradeArea.class);
        TradeArea.Account account = broker.openAccount("U610", "246800");
        broker.deposit(account, "USD", 50000);
        broker.place(account, "AAPL", "BUY", "MKT", 10, 0);
        broker.place(account, "AAPL", "SELL", "MKT", 4, 0);
        brokerLogIn(Robolectric.buildActivity(BrokerLoginActivity.class).setup().get(), "U610", "246800");

        InboxCenterActivity center = fromMeTab(R.id.user_inbox, InboxCenterActivity.class);
        ListView summaries = (ListView) center.findViewById(R.id.inboxCenterList);
        // Both orders fold into one unread summary whose digest shows the 4-share sell, the second
        // order placed.
        await(() -> summaries.getAdapter().getCount() == 1);
        MessageSummary summary = (MessageSummary) summaries.getAdapter().getItem(0);
        assertEquals("订单", summary.getMsgTypeName());
        assertTrue(summary.isUnread());
        assertEquals("AAPL 4股", summary.getDigest());

        Shadows.shadowOf(summaries).performItemClick(0);
        InboxListActivity list = next(center, InboxListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.inboxList)).getRefreshableView();
        // Counts only data rows by subtracting header and footer views from the list count; 2
        // means both orders arrived.
        await(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        // The first data row sits right after the headers; its info button opens the trade
        // history.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.item_inbox_info_button).performClick();
        next(list, TradeHistoryActivity.class);
        // onResume is called by hand so the centre reloads and shows the summary as read after the
        // list was opened.
        center.onResume();
        await(() -> !((MessageSummary) summaries.getAdapter().getItem(0)).isUnread());

        // Right after the broker login there is no write token: the trade password is asked first.
        SwitchView orders = (SwitchView) inboxSettings(center).findViewById(R.id.switchOrderView);
        // The switch becomes enabled once the settings have loaded, and order notices start
        // switched on.
        await(orders::isEnabled);
        assertTrue(orders.isOpened());
        orders.performClick();
        // 246800 is the password the account was opened with; the switch change goes through only
        // after it is typed.
        typeTradePassword("246800");
        // Key 1 for this account's aid on the server becomes 0 once the change is saved.
        await(() -> Integer.valueOf(0).equals(me.setting(account.aid, 1)));
        assertFalse(orders.isOpened());
        // Switching back on goes through without another password and stores 1.
        orders.performClick();
        await(() -> Integer.valueOf(1).equals(me.setting(account.aid, 1)));
        assertTrue(orders.isOpened());
    }

    @Test
    public void aBoundPhoneReachesThePriceAlertsAndTheChat() throws Exception {
        accounts.addUser("提醒", "86", "13800000002", "pw");
        logIn("13800000002");
        // A broker account with just an aid is put in the session before the inbox settings are
        // opened.
        BrokerAccount broker = new BrokerAccount();
        broker.setAid("A2");
        SessionManager.getInstance().setBrokerAccount(broker);
        InboxSettingActivity settings = inboxSettings(fromMeTab(R.id.user_inbox, InboxCenterActivity.class));
        settings.findViewById(R.id.inboxSettingPriceRemindLayout).performClick();
        Intent started = Shadows.shadowOf(settings).getNextStartedActivity();
        // With a bound phone, the price alert entry must not lead to the binding screen; started
        // may be null when the tap starts nothing.
        assertFalse(BindingPhoneNumActivity.class.getName().equals(
                started == null ? null : started.getComponent().getClassName()));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        meTab(home).getView().findViewById(R.id.user_customer_service).performClick();
        // The chat library's last recorded chat carries the user's phone and the app version as
        // custom info.
        assertEquals("13800000002", SobotApi.lastChat.tel);
        assertEquals("1.0", SobotApi.lastChat.customInfo.get("snowballapp"));

        // Clearing the phone on the live user makes the same entry send the user to bind a phone
        // instead.
        SessionManager.AccountManager.getInstance().user.telephone = null;
        settings.findViewById(R.id.inboxSettingPriceRemindLayout).performClick();
        assertEquals(BindingPhoneNumActivity.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBrokerAccountsEntrySwitchesBetweenTwoAccounts() throws Exception {
        // An empty stored account list means only the two logins below are listed.
        SettingsStore.getInstance().putString("key_account_list", "");
        TradeArea broker = server.area(TradeArea.class);
        broker.openAccount("U620", "135700");
        broker.openAccount("U630", "135711");
        brokerLogIn(Robolectric.buildActivity(BrokerLoginActivity.class).setup().get(), "U620", "135700");
        TradeAccountManageActivity manage = fromMeTab(R.id.user_broker_accounts, TradeAccountManageActivity.class);
        manage.findViewById(R.id.addAccountButton).performClick();
        // Adding an account opens the broker login; logging in there makes U630 the current
        // account.
        brokerLogIn(next(manage, BrokerLoginActivity.class), "U630", "135711");
        assertEquals("U630", SessionManager.getInstance().getBrokerAccount().getAccountNumber());

        ListView accountList = fromMeTab(R.id.user_broker_accounts, TradeAccountManageActivity.class).findViewById(R.id.accountList);
        assertEquals(2, accountList.getAdapter().getCount());
        // Tapping row 0 switches to U620 at once, then asks for its trade password to get a write
        // token.
        Shadows.shadowOf(accountList).performItemClick(0);
        assertEquals("U620", SessionManager.getInstance().getBrokerAccount().getAccountNumber());
        typeTradePassword("135700");
        await(() -> SessionManager.getInstance().getBrokerAccount().getWriteAccessToken() != null);
    }

    @Test
    public void stockColourIsSavedOnTheServerAndApplied() throws Exception {
        accounts.addUser("红绿", "86", "13800000003", "pw");
        logIn("13800000003");
        StockColorSettingActivity setting = fromMeTab(R.id.user_stock_color, StockColorSettingActivity.class);
        // Option 2 starts selected for a new user.
        assertTrue(setting.findViewById(R.id.setting_stock_color_item_2_select).isSelected());

        setting.findViewById(R.id.setting_stock_color_item_1).performClick();
        // The chosen colour type is applied only after the server round trip, so the test waits
        // for red-up.
        await(() -> StockColor.getInstance().getStockColorType() == StockColorType.RED_UP_AND_GREED_DOWN);
        assertEquals(setting.getResources().getColor(R.color.stock_color_red), StockColor.getInstance().raiseColor());
        // The choice is also kept in default shared preferences as the string "1".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(setting)
                .getString(setting.getString(R.string.key_stock_color), null));
    }

    @Test
    public void verificationLogsInWithoutPasswordAndSendsMailCodes() throws Exception {
        Intent phone = new Intent(RuntimeEnvironment.getApplication(), AccountVerificationActivity.class)
                .putExtra(AccountVerificationActivity.EXTRA_ACCOUNT, "13800000009");
        AccountVerificationActivity verify = Robolectric.buildActivity(AccountVerificationActivity.class, phone).setup().get();
        // A real sleep plus idling lets work started during setup finish before the code button is
        // tapped.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        verify.findViewById(R.id.tv_get_verify_code).performClick();
        await(() -> accounts.codeSentTo("86", "13800000009") != null);
        verify.verifyCodeInput.setText(accounts.codeSentTo("86", "13800000009"));
        await(() -> verify.findViewById(R.id.complete_verify).isEnabled());
        verify.findViewById(R.id.complete_verify).performClick();
        await(() -> SessionManager.AccountManager.getInstance().session != null
                && SessionManager.AccountManager.getInstance().session.loggedIn);
        // Logging in by code alone leaves thirdAuthPending set on the session, which is an
        // AccountInfo.
        assertTrue(((AccountInfo) SessionManager.AccountManager.getInstance().session).thirdAuthPending);

        // Mail mode sends the code through the me area and then shows the mail hint.
        Intent mail = new Intent(RuntimeEnvironment.getApplication(), AccountVerificationActivity.class)
                .putExtra(AccountVerificationActivity.EXTRA_INIT_MODE, AccountVerificationActivity.MODE_USE_MAIL)
                .putExtra(AccountVerificationActivity.EXTRA_MAIL_ACCOUNT, "me@example.com");
        AccountVerificationActivity byMail = Robolectric.buildActivity(AccountVerificationActivity.class, mail).setup().get();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        byMail.findViewById(R.id.tv_get_verify_code).performClick();
        await(() -> me.emailCodeSentTo("me@example.com") != null);
        await(() -> byMail.findViewById(R.id.tv_mail_hint).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void changesTheBoundPhoneAfterVerifyingTheOldOne() throws Exception {
        // The server's user record is kept so the last wait can read its updated telephone.
        AccountArea.User user = accounts.addUser("换号", "86", "13800000011", "pw");
        logIn("13800000011");
        BindingPhoneNumActivity binding = Robolectric.buildActivity(BindingPhoneNumActivity.class).setup().get();
        // The current phone label ends with the old number once the binding screen has loaded the
        // user.
        await(() -> ((TextView) binding.findViewById(R.id.tv_current_phone)).getText().toString().endsWith("13800000011"));
        binding.findViewById(R.id.tv_change_phone_num).performClick();
        AccountVerificationActivity verify = next(binding, AccountVerificationActivity.class);
        // The verification screen opens with the old number already filled in.
        assertEquals("13800000011", verify.accountInput.getText().toString());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        verify.findViewById(R.id.tv_get_verify_code).performClick();
        await(() -> accounts.codeSentTo("86", "13800000011") != null);
        verify.verifyCodeInput.setText(accounts.codeSentTo("86", "13800000011"));
        verify.findViewById(R.id.complete_verify).performClick();
        // Verifying the old phone starts the screen for the new one.
        await(() -> Shadows.shadowOf(verify).peekNextStartedActivity() != null);

        VerifyPhoneNumActivity newPhone = next(verify, VerifyPhoneNumActivity.class);
        ((EditText) newPhone.findViewById(R.id.et_phone)).setText("13900000022");
        newPhone.findViewById(R.id.tv_get_code).performClick();
        await(() -> accounts.codeSentTo("86", "13900000022") != null);
        ((EditText) newPhone.findViewById(R.id.et_code)).setText(accounts.codeSentTo("86", "13900000022"));
        newPhone.findViewById(R.id.tv_login).performClick();
        // Success is checked on the server's record, not in the app.
        await(() -> "13900000022".equals(user.telephone));
    }

    @Test
    public void aLoginAfterTheStartBringsTheUsEtfCategories() throws Exception {
        accounts.addUser("美股", "86", "13800000012", "pw");
        logIn("13800000012");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);   // the config loader's wait once a session exists
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment quotes = com.sollenex.android.MainActivityTest.openTab(home, R.string.tab_quotes_center, QuotesCenterFragment.class);
        ((ViewPager) quotes.getView().findViewById(R.id.pager)).setCurrentItem(2);   // 美股
        ShadowLooper.idleMainLooper();
        ExpandableListAdapter us = ranks(quotes.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView(), R.id.list);
        // Three groups must load; the third holds the ETF entry.
        await(() -> us.getGroupCount() == 3);
        // A fresh group view is built with a throwaway parent just to reach its more button.
        us.getGroupView(2, true, null, new LinearLayout(home)).findViewById(R.id.rank_more).performClick();   // ETF 更多
        USETFRankActivity etf = next(home, USETFRankActivity.class);
        assertFalse(etf.isFinishing());
        ExpandableListAdapter types = ranks(etf.getSupportFragmentManager().getFragments().get(0).getView(), R.id.stock_list);
        // The first fragment's list must fill with at least one group that has children.
        await(() -> types.getGroupCount() > 0 && types.getChildrenCount(0) > 0);
    }

    /**
     * Unwraps the pull-to-refresh wrapper to reach the inner ExpandableListView's adapter.
     */
    private static ExpandableListAdapter ranks(android.view.View page, int list) {
        return ((PullToRefreshExpandableListView) page.findViewById(list)).getRefreshableView().getExpandableListAdapter();
    }
}
