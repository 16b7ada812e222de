/*
 * Drives the watchlist screens end to end for a logged-in user. Before each test a user is added
 * to the server's account area and logged in, and the returned token is handed to the request
 * manager. Requests go through StockModuleClient, and next() polls the main looper until an answer
 * has arrived. Tests build real activities and fragments, click or drag their views, and then ask
 * the server for groups and followed symbols through group and symbols. Changes made on screen
 * reach the server asynchronously, so checks wait with waitFor instead of asserting at once.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sollenex.android.R;
import com.sollenex.android.StandInApiTest;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.search.StockSearchActivity;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.managegroup.AddPortfolioItemActivity;
import com.sollenex.android.stock.managegroup.ManagePortfolioFragment;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.util.GroupUtil;
import com.sollenex.android.stock.view.PortfolioListView;
import com.sollenex.stub.api.AccountArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The watchlist against the stand-in, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest extends StandInApiTest {

    /**
     * Runs before every test: adds a user, logs in with its password and reads the LoginResult.
     * Later requests then carry that token, and isAnonymous is cleared so the screens treat the
     * session as logged in.
     */
    @Before
    public void logIn() throws Exception {
        server.area(AccountArea.class).addUser("ann", "86", "13900000000", "pw");
        AccountApi.getInstance().loginByPassword("ann", "pw", null, listener());
        final String token = ((LoginResult) next()).accessToken;
        // The token is held in a final local, so the provider returns the same value on every
        // request.
        manager.setTokenProvider(() -> token);
        FoundationManager.getInstance().isAnonymous = false;
    }

    @Override
    protected Object next() throws Exception {
        waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /**
     * Checks up to 300 times. Each round advances the main looper by 16 ms and sleeps 10 ms, about
     * 3 s of sleep in all. The final assert checks once more, so a timeout fails here and not at a
     * later step. A condition such as group(...) != null makes a request and waits for its answer
     * on every check.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Lists all category-2 groups and returns the first whose name is exactly name, or null when
     * none matches. Each call is a fresh request, so it sees renames and deletions.
     */
    @SuppressWarnings("unchecked")
    private Portfolio group(String name) throws Exception {
        StockModuleClient.getPortfolioList(-1, null, 2, listener());
        for (Portfolio p : (List<Portfolio>) next()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Lists one group's symbols in the server's order, which the reorder checks compare as strings
     * such as [SH600519, 00700].
     */
    @SuppressWarnings("unchecked")
    private List<String> symbols(Portfolio group) throws Exception {
        StockModuleClient.getPortfolioStockList(-1, group.getId(), 2, group.getType(), listener());
        List<String> symbols = new ArrayList<>();
        for (PortfolioStock s : (List<PortfolioStock>) next()) {
            symbols.add(s.getSymbol());
        }
        return symbols;
    }

    /**
     * Builds the activity through Robolectric's setup, which runs it up to resumed, and returns
     * it.
     */
    private static <A extends Activity> A host(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aFollowedStockShowsInItsGroupWithAMovingPrice() throws Exception {
        // Follows in category 2; the answer is taken with next() so the later reads stay in step
        // with answers.
        StockModuleClient.followStock("SH600519", 2, listener());
        next();
        // The fragment is built here only for its arguments; SingleFragmentActivity gets the class
        // and these arguments and creates the page itself.
        Bundle args = PortfolioItemFragment.newInstance(2, -1, group("全部"), true, 0, true).getArguments();
        FragmentActivity activity = host(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PortfolioItemFragment.class, args));
        // The hosted page is the first fragment in the activity's manager.
        final PortfolioItemFragment page = (PortfolioItemFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Waits for both the row's price view and the symbol's quote, because the row can be laid
        // out before its quote arrives.
        waitFor(() -> activity.findViewById(R.id.currentPrice) != null && page.getStockQuotes().containsKey("SH600519"));
        assertEquals("贵州茅台", ((TextView) activity.findViewById(R.id.stockName)).getText().toString());
        assertTrue(page.shouldRefreshPrices());

        // the parent's HTTP fallback for the visible rows
        List<String> visible = new ArrayList<>();
        // Collects the symbols the page reports as visible, the rows whose prices it would ask for
        // itself.
        for (PortfolioStock s : page.getVisiblePortfolioStocks()) {
            visible.add(s.getSymbol());
        }
        assertEquals("[SH600519]", visible.toString());
        // Each symbol maps to a price array whose first element is the current price, which the
        // final check compares with the row.
        StockModuleClient.getStockQuoteSimplified(visible, false, this.<Map<String, JsonArray>>listener());
        Map<String, JsonArray> prices = (Map<String, JsonArray>) next();
        page.updatePrices(prices);
        // One looper pass lets the list redraw the row with the applied price.
        ShadowLooper.idleMainLooper();
        // the row shows the price just read (the stand-in moves it on every read, so other reads
        // in between may bring it back to the first one)
        assertEquals(prices.get("SH600519").get(0).getAsDouble(),
                Double.parseDouble(((TextView) activity.findViewById(R.id.currentPrice)).getText().toString()), 1e-9);
    }

    /**
     * Hosts ManagePortfolioFragment with these arguments in a new activity; each call builds a new
     * screen.
     */
    private static ManagePortfolioFragment manage(Bundle args) {
        FragmentActivity activity = host(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), ManagePortfolioFragment.class, args));
        // The managing fragment is the first in the manager; the fragments after it are its tab
        // pages.
        return (ManagePortfolioFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * The stock and group lists sit inside a PortfolioListView. This returns the inner ListView,
     * whose first getHeaderViewsCount() children are headers, not rows.
     */
    private static ListView list(Fragment fragment) {
        return (ListView) ((PortfolioListView) fragment.getView().findViewById(R.id.portfolio_list)).getRefreshableView();
    }

    /**
     * Depth-first search for a Button whose text is exactly text. It clicks the first one found
     * and returns performClick's result, or false if there is none.
     */
    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aGroupIsCreatedFilledReorderedAndEmptiedAndEmptyNamesAndRepeatsAreRefused() throws Exception {
        Bundle args = new Bundle();
        args.putInt(ManagePortfolioFragment.EXTRA_CATEGORY, 2);
        args.putParcelable(ManagePortfolioFragment.EXTRA_PORTFOLIO, group("全部"));
        ManagePortfolioFragment manage = manage(args);
        // Tab 1 switches to the groups tab. Fragment 2 in the manager is then the groups page,
        // while fragment 1 is the stock list used further down.
        manage.onTabClick(null, "", 1, true);
        ShadowLooper.idleMainLooper();
        // The parent of add_item takes the click, so the click goes to it.
        Fragment groups = manage.getFragmentManager().getFragments().get(2);
        ((View) groups.getView().findViewById(R.id.add_item).getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // bt_right confirms. An empty name is refused with a toast and the dialog stays open, so
        // the same dialog takes each later try.
        dialog.findViewById(R.id.bt_right).performClick();
        assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.dialog_input_text)).setText("A B");
        // A name containing a space is refused with a different toast.
        dialog.findViewById(R.id.bt_right).performClick();
        assertEquals("分组名称不能包含特殊字符", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.dialog_input_text)).setText("全部");
        // A name equal to an existing group is refused with a third toast.
        dialog.findViewById(R.id.bt_right).performClick();
        assertEquals("分组名重复", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.dialog_input_text)).setText("科技");
        // A valid name closes the dialog. The group appears on the server afterwards, so its
        // arrival is awaited before reading it.
        dialog.findViewById(R.id.bt_right).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> group("科技") != null);
        final Portfolio tech = group("科技");

        // two stocks found and added; an added one offers no second add
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddPortfolioItemActivity.class);
        // The add screen is opened directly on the new group in category 2.
        add.putExtra(AddPortfolioItemActivity.EXTRA_PORTFOLIO, tech);
        add.putExtra(AddPortfolioItemActivity.EXTRA_CATEGORY, 2);
        final AddPortfolioItemActivity adding = host(AddPortfolioItemActivity.class, add);
        for (String query : new String[]{"茅台", "00700"}) {
            ((EditText) adding.findViewById(R.id.search_input_text)).setText(query);
            // Search results arrive asynchronously, so each query waits for its add button. After
            // the click, the button is hidden and the added mark is shown.
            waitFor(() -> adding.findViewById(R.id.add_attention) != null && adding.findViewById(R.id.add_attention).isShown());
            adding.findViewById(R.id.add_attention).performClick();
            waitFor(() -> adding.findViewById(R.id.added).isShown());
            assertFalse(adding.findViewById(R.id.add_attention).isShown());
        }
        // The later-added 00700 comes first in the group.
        assertEquals("[00700, SH600519]", symbols(tech).toString());

        // the second moved to the top, then the other taken out of the group
        args.putParcelable(ManagePortfolioFragment.EXTRA_PORTFOLIO, tech);
        // Rows are addressed from getHeaderViewsCount(): +0 is the first stock and +1 the second,
        // here SH600519.
        final ListView rows = list(manage(args).getFragmentManager().getFragments().get(1));
        waitFor(() -> rows.getChildCount() == rows.getHeaderViewsCount() + 2);
        // top moves SH600519 to the head and action_close saves, so the server order becomes
        // [SH600519, 00700].
        rows.getChildAt(rows.getHeaderViewsCount() + 1).findViewById(R.id.top).performClick();
        rows.getRootView().findViewById(R.id.action_close).performClick();
        waitFor(() -> symbols(tech).toString().equals("[SH600519, 00700]"));

        // A new screen is built, so the rows follow the saved order and +1 is now 00700.
        final ListView again = list(manage(args).getFragmentManager().getFragments().get(1));
        waitFor(() -> again.getChildCount() == again.getHeaderViewsCount() + 2);
        // Tapping the container selects the row for move_out, which asks for an OK before taking
        // 00700 out of the group.
        again.getChildAt(again.getHeaderViewsCount() + 1).findViewById(R.id.container).performClick();
        again.getRootView().findViewById(R.id.move_out).performClick();
        assertTrue(clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitFor(() -> symbols(tech).toString().equals("[SH600519]"));

        // unfollowed from the whole list
        final Portfolio all = group("全部");
        args.putParcelable(ManagePortfolioFragment.EXTRA_PORTFOLIO, all);
        final ListView follows = list(manage(args).getFragmentManager().getFragments().get(1));
        waitFor(() -> follows.getChildCount() == follows.getHeaderViewsCount() + 2);
        // The whole list held both follows. The first row is selected and unfollowed after the OK,
        // which leaves one.
        follows.getChildAt(follows.getHeaderViewsCount()).findViewById(R.id.container).performClick();
        follows.getRootView().findViewById(R.id.cancel_follow).performClick();
        assertTrue(clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitFor(() -> symbols(all).size() == 1);

        // renamed, then deleted, on the groups tab
        args.putParcelable(ManagePortfolioFragment.EXTRA_PORTFOLIO, tech);
        // The groups tab is opened on a new screen. Renaming is inline: the name field is focused,
        // edited and left, and leaving it sends the rename.
        ManagePortfolioFragment last = manage(args);
        last.onTabClick(null, "", 1, true);
        ShadowLooper.idleMainLooper();
        final ListView groupRows = list(last.getFragmentManager().getFragments().get(2));
        // find returns the last shown EditText, which here must already show the group's current
        // name.
        waitFor(() -> find(groupRows, EditText.class) != null && "科技".equals(((EditText) find(groupRows, EditText.class)).getText().toString()));
        EditText name = (EditText) find(groupRows, EditText.class);
        name.requestFocus();
        name.setText("科技股");
        name.clearFocus();
        waitFor(() -> group("科技股") != null);
        ((View) name.getParent()).findViewById(R.id.group_opt).performClick();
        // group_opt next to the name field asks for an OK, and after it the group is gone from the
        // server.
        assertTrue(clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitFor(() -> group("科技股") == null);
    }

    @Test
    public void aDraggedStockAndADraggedGroupKeepTheirNewOrderAndACheckBoxStillTicks() throws Exception {
        // Two follows, SH600519 then 00700. The drag below has to end with the server listing
        // [SH600519, 00700].
        for (String symbol : new String[]{"SH600519", "00700"}) {
            StockModuleClient.followStock(symbol, 2, listener());
            next();
        }
        final Portfolio all = group("全部");
        // The group names are read before any drag, so the swap of the first two can be checked
        // against them.
        final List<String> groups = names();
        ManagePortfolioFragment manage = manage(wholeList(all));
        final ListView stocks = list(manage.getFragmentManager().getFragments().get(1));
        waitFor(() -> stocks.getChildCount() == stocks.getHeaderViewsCount() + 2);
        // The finger goes 2.1 row heights below the first row's top, past the second row. The
        // check box in the first row is then tapped to show that taps still work after a drag.
        touch(stocks.getChildAt(stocks.getHeaderViewsCount()), 0.4f, 1.6f);
        CheckBox box = stocks.getChildAt(stocks.getHeaderViewsCount()).findViewById(R.id.check);
        touch(box);
        assertTrue(box.isChecked());

        manage.onTabClick(null, "", 1, true);
        ShadowLooper.idleMainLooper();
        final ListView rows = list(manage.getFragmentManager().getFragments().get(2));
        waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount() + 1);
        // The first group row is dragged the same way, and action_close saves both lists.
        touch(rows.getChildAt(rows.getHeaderViewsCount()), 0.4f, 1.6f);
        rows.getRootView().findViewById(R.id.action_close).performClick();
        // Both reorders must reach the server: the stocks in the new order and the first two group
        // names exchanged.
        waitFor(() -> symbols(all).toString().equals("[SH600519, 00700]")
                && names().subList(0, 2).equals(java.util.Arrays.asList(groups.get(1), groups.get(0))));
    }

    /**
     * Names of all category-2 groups in the server's order.
     */
    @SuppressWarnings("unchecked")
    private List<String> names() throws Exception {
        StockModuleClient.getPortfolioList(-1, null, 2, listener());
        List<String> names = new ArrayList<>();
        for (Portfolio p : (List<Portfolio>) next()) {
            names.add(p.getName());
        }
        return names;
    }

    /** A finger put on the middle of view, moved down by each of dys (in view's heights) and lifted there. */
    static void touch(View view, float... dys) {
        // at receives the view's top-left corner in window coordinates. Events go to the root
        // view, so every touch handler on the way sees them.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float dy : dys) {
            // Each dy is measured from the top as 0.5 + dy heights: 0.4 puts the finger at 0.9 and
            // 1.6 at 2.1 heights below the view's top.
            y = at[1] + view.getHeight() * (0.5f + dy);
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets the work posted by the gesture run before the caller
        // looks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Arguments for the managing screen on a given group in category 2, here the whole list.
     */
    private static Bundle wholeList(Portfolio all) {
        Bundle args = new Bundle();
        args.putInt(ManagePortfolioFragment.EXTRA_CATEGORY, 2);
        args.putParcelable(ManagePortfolioFragment.EXTRA_PORTFOLIO, all);
        return args;
    }

    @Test
    public void theAddScreenOfTheWholeListShowsTheFollowsAndFollowsWhatIsSearched() throws Exception {
        // One follow beforehand, so the whole list has exactly one row and the add screen lists
        // it.
        StockModuleClient.followStock("SZ000001", 2, listener());
        next();
        ManagePortfolioFragment manage = manage(wholeList(group("全部")));
        final ListView rows = list(manage.getFragmentManager().getFragments().get(1));
        waitFor(() -> rows.getChildCount() == rows.getHeaderViewsCount() + 1);
        rows.getRootView().findViewById(R.id.add_item).performClick();
        // The add screen is built from the intent the managing screen started, so it carries that
        // screen's extras.
        final AddPortfolioItemActivity adding = host(AddPortfolioItemActivity.class, shadowOf(manage.getActivity()).getNextStartedActivity());
        waitFor(() -> adding.findViewById(R.id.stockName) != null
                && "平安银行".equals(((TextView) adding.findViewById(R.id.stockName)).getText().toString()));
        // Each query is typed, its add button is awaited and clicked, and the added mark is
        // awaited before the next query.
        for (String query : new String[]{"茅台", "00700"}) {
            ((EditText) adding.findViewById(R.id.search_input_text)).setText(query);
            waitFor(() -> adding.findViewById(R.id.add_attention).isShown());
            adding.findViewById(R.id.add_attention).performClick();
            waitFor(() -> adding.findViewById(R.id.added).isShown());
        }
        // The two adds come first in the whole list, latest first, ahead of the earlier follow.
        assertEquals("[00700, SH600519, SZ000001]", symbols(group("全部")).toString());
    }

    @Test
    public void twoSelectedStocksOfTheWholeListAreMovedIntoAGroup() throws Exception {
        StockModuleClient.createPortfolio(2, java.util.Arrays.asList("科技"), listener());
        next();
        for (String symbol : new String[]{"SH600519", "00700"}) {
            StockModuleClient.followStock(symbol, 2, listener());
            next();
        }
        final ListView rows = list(manage(wholeList(group("全部"))).getFragmentManager().getFragments().get(1));
        waitFor(() -> rows.getChildCount() == rows.getHeaderViewsCount() + 2);
        // check_all selects both rows, which reveals move_in.
        rows.getRootView().findViewById(R.id.check_all).performClick();
        assertTrue(rows.getRootView().findViewById(R.id.move_in).isShown());
        rows.getRootView().findViewById(R.id.move_in).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class) != null);
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class).getParent()).performClick();
        // The row holding the last shown check box is clicked before OK, ticking that group.
        assertTrue(clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        final Portfolio tech = group("科技");
        // Both selected stocks land in the group.
        waitFor(() -> symbols(tech).size() == 2);
    }

    @Test
    public void aGroupIsNotRenamedToNothingOrToAnotherGroupsName() throws Exception {
        StockModuleClient.createPortfolio(2, java.util.Arrays.asList("科技", "金融"), listener());
        next();
        ManagePortfolioFragment manage = manage(wholeList(group("全部")));
        manage.onTabClick(null, "", 1, true);
        ShadowLooper.idleMainLooper();
        final ListView groupRows = list(manage.getFragmentManager().getFragments().get(2));
        // find takes the last shown name field, which is the later-created group's.
        waitFor(() -> find(groupRows, EditText.class) != null && "金融".equals(((EditText) find(groupRows, EditText.class)).getText().toString()));
        EditText name = (EditText) find(groupRows, EditText.class);
        // Each pair is a name to try and the toast expected for it. The group keeps its name
        // through both, as the last check confirms.
        for (String[] rename : new String[][]{{"", "group name is empty"}, {"科技", "group exists: 科技"}}) {
            name.requestFocus();
            name.setText(rename[0]);
            name.clearFocus();
            waitFor(() -> rename[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(group("金融") != null);
    }

    /** The last shown view of the type under view. */
    private static View find(View view, Class<?> type) {
        // A match in any later child replaces an earlier one, so the result is the last shown
        // match in depth-first order, or null when there is none.
        View found = type.isInstance(view) && view.isShown() ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = find(((ViewGroup) view).getChildAt(i), type);
            found = inner != null ? inner : found;
        }
        return found;
    }

    @Test
    public void theGroupsOfAStockArePickedInItsGroupDialog() throws Exception {
        StockModuleClient.createPortfolio(2, java.util.Arrays.asList("科技"), listener());
        next();
        StockSearchActivity activity = host(StockSearchActivity.class, new Intent());
        // Opens the group picker for one symbol in category 2; it shows groups with check boxes in
        // a dialog.
        GroupUtil.showPortfolioGroups(activity, 2, new String[]{"SH600519"}, false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class) != null);
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class).getParent()).performClick();
        // Clicking the row's parent ticks its box, which is awaited before OK.
        waitFor(() -> ((CheckBox) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class)).isChecked());
        assertTrue(clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        final Portfolio tech = group("科技");
        // After OK the stock is in the picked group and also in the whole list.
        waitFor(() -> symbols(tech).contains("SH600519") && symbols(group("全部")).contains("SH600519"));
    }

    @Test
    public void searchFindsAStockByPartOfItsCodeOrNameAndHandsItBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockSearchActivity.class);
        intent.putExtra("extra_is_order", true);
        final StockSearchActivity search = host(StockSearchActivity.class, intent);
        final ListView results = (ListView) search.findViewById(R.id.search_result_list);
        ((EditText) search.findViewById(R.id.search_input_text)).setText("平安");
        // A partial name matches several stocks, and results arrive asynchronously, so the count
        // is awaited.
        waitFor(() -> results.getAdapter().getCount() > 1);
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            found.add(results.getAdapter().getItem(i));
        }
        // The stocks alone: none of their Hong Kong warrants.
        assertEquals(Arrays.asList("平安银行  SZ000001", "中国平安  SH601318", "中国平安  02318"), found);
        // Part of a code and part of a name each narrow the results to this one stock.
        for (String query : new String[]{"60051", "茅台"}) {
            ((EditText) search.findViewById(R.id.search_input_text)).setText(query);
            waitFor(() -> results.getAdapter().getCount() == 1);
            assertEquals("贵州茅台  SH600519", results.getAdapter().getItem(0));
        }
        // Clicking the result finishes the search. It hands the stock back both as a Parcelable
        // and as JSON containing its code.
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("SH600519", ((Stock) result.getParcelableExtra("extra_stock")).getSymbol());
        assertTrue(result.getStringExtra("result_json_stock").contains("\"code\":\"SH600519\""));
    }
}
