package com.sollenex.android.stock.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.widget.FullHeightListView;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.model.F10Table;
import com.sollenex.android.stock.view.TableFixHeaders;
import com.sollenex.stub.api.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(0).start();
        System.setProperty("sollenex.environment", server.environment());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the F10 page as the finance / trade-data entries do and taps the titled table's link. */
    private static Activity follow(String symbol, int page, int table) throws Exception {
        Router.getInstance().registerRoute("router://stock_financial_data", FinancialDataActivity.class);
        Router.getInstance().registerRoute("router://stock_lhb_data", LHBActivity.class);
        Router.getInstance().registerRoute("router://stock_rzrq_data", RZRQActivity.class);
        F10PageFragment.startWithSinglePage(Robolectric.setupActivity(Activity.class), symbol, page, symbol);
        Activity host = start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = (FullHeightListView) host.findViewById(R.id.f10_table_list);
        await(() -> list.getAdapter().getCount() > table);
        F10Table t = (F10Table) list.getAdapter().getItem(table);
        list.getAdapter().getView(table, null, list).findViewById(R.id.table_title_container).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(symbol, next.getStringExtra("extra_string_symbol"));
        return start(next);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void financeTableOpensItsStatementByReportDate() throws Exception {
        Activity activity = follow("SH600519", 2, 0);
        TableFixHeaders table = (TableFixHeaders) activity.findViewById(R.id.table);
        await(() -> table.getAdapter() != null);
        // eight quarters, newest first; the first row is the date header
        assertEquals(8, table.getAdapter().getColumnCount());
        assertEquals(3, table.getAdapter().getRowCount());
    }

    @Test
    public void tradeDataOpensLhbPairsAndMarginBalances() throws Exception {
        // SH600519 moved 3% or more on one day of its history: one pair (buying / selling seats)
        ListView lhb = (ListView) follow("SH600519", 3, 0).findViewById(R.id.list_view);
        await(() -> lhb.getAdapter().getCount() == 1);
        assertEquals(2, ((java.util.List<?>) lhb.getAdapter().getItem(0)).size());
        ListView rzrq = (ListView) follow("SH600519", 3, 1).findViewById(R.id.list_view);
        await(() -> rzrq.getAdapter().getCount() == 1);
        String[][] rows = ((F10Table) rzrq.getAdapter().getItem(0)).getRowdata();
        assertEquals(10, rows.length);
        assertTrue(rows[0][0].compareTo(rows[9][0]) > 0);
        // a fund that never moved 3%: an empty list
        ListView none = (ListView) follow("SZ161725", 3, 0).findViewById(R.id.list_view);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, none.getAdapter().getCount());
    }
}
