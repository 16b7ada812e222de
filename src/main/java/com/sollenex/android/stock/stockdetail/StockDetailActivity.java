package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.push.event.QuotecWrapper;
import com.sollenex.android.base.util.DinFontHelper;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.stock.StockBigChartActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.gesture.DragListener;
import com.sollenex.android.stockchart.gesture.PressListener;
import com.sollenex.android.stockchart.fragment.ChartFragment;
import com.sollenex.android.stockchart.util.TypefaceHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;

public class StockDetailActivity extends ThemedActivity implements DragListener, PressListener {
    private static final String TAG = StockDetailActivity.class.getSimpleName();
    public static final String EXTRA_CURRENT_INDEX = "extra_current_index";
    private static final int REFRESH_QUOTE_DELAY = 1000;
    public static final String EXTRA_STOCK_LIST = "extra_stock_list";
    public static final String EXTRA_STOCK = "extra_stock";
    private long mEnterTimestamp = 0L;
    public static final String EXTRA_TRACE_SOURCE = "extra_trace_source";
    public static final String EXTRA_STRING_SYMBOL = "extra_string_symbol";
    public static final String EXTRA_JSON_STOCK = "extra_json_stock";
    public static final String EXTRA_FROM_BROKER = "extra_from_broker";
    private ArrayList<StockQuote> mStockQuoteList = null;//行情数据
    private SNBPullToRefreshListView contentListView;
    private ViewGroup mActionBar = null;
    private int mCurrentIndex; //当前显示第几个股票
    private boolean isDragging = false;
    private StockDetailFragment mStockDetailFragment = null;
    private String mSelectedChartPeriod = null; //不会持久化

    public static void open(Context context, Stock stock) {
        Intent intent = new Intent(context, StockDetailActivity.class);
        intent.putExtra(EXTRA_STOCK, stock);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.activity_stock_detail);
        mNetworkStateBar = findViewById(R.id.network_state_bar);

        TypefaceHelper.typeface = DinFontHelper.getDinMediumTypeface(this);

        ArrayList<StockQuote> initTempQuoteList = new ArrayList<StockQuote>();//临时变量
        StockQuote intentQuote = getIntentParams();
        if (intentQuote != null) initTempQuoteList.add(intentQuote);
        mStockQuoteList = initTempQuoteList;
        //获取要显示的股票
        mCurrentIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        //如果有单个的股票数据
        if ((mStockQuoteList == null || mStockQuoteList.size() == 0) && getIntent().hasExtra(EXTRA_STOCK)) {
            Stock stock = getIntent().getParcelableExtra(EXTRA_STOCK);
            StockQuote stockQuote = new StockQuote(stock);
            initTempQuoteList = new ArrayList<StockQuote>();
            initTempQuoteList.add(stockQuote);
            mStockQuoteList = initTempQuoteList;
        }

        if (mStockQuoteList == null || mStockQuoteList.size() == 0 || mCurrentIndex < 0 || mCurrentIndex >= mStockQuoteList.size())
            finish();
        else //校正mCurrentIndex 从当前Intent中获取
        {
            mCurrentIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
            //初始化fragment
            ThreadPools.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    try {
                        if (StockDetailActivity.this != null && !StockDetailActivity.this.isDestroyed()) {
                            mStockDetailFragment = StockDetailFragment.newInstance(mStockQuoteList.get(mCurrentIndex));
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.stock_detail_fragment, mStockDetailFragment, mStockDetailFragment.getClass().getName());
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mActionBar = (ViewGroup) findViewById(R.id.stock_detail_action_bar);
            mActionBar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            SNBEvent event = new SNBEvent(1600, 1);
            event.addProperty("symbol", mStockQuoteList.get(mCurrentIndex).symbol);
            EventTracker.EventReporterProvider.getInstance();
            EventTracker.report(event);
        }
    }

    private StockQuote getIntentParams() {
        StockQuote quote = null;
        String symbol = getIntent().getStringExtra(EXTRA_STRING_SYMBOL);
        if (!TextUtils.isEmpty(symbol)) {
            quote = new StockQuote(new Stock(symbol));
        }

        if (quote == null && getIntent().getStringExtra(EXTRA_JSON_STOCK) != null) {
            quote = GsonProvider.getGson().fromJson(getIntent().getStringExtra(EXTRA_JSON_STOCK), StockQuote.class);//将json数据填充行情对象
        }

        if (quote == null && getIntent().getExtras() != null) {
            Stock stock = getIntent().getExtras().getParcelable(EXTRA_STOCK);
            if (stock != null) {//将打包来的东西取出来cast到Stock上
                quote = new StockQuote(stock);
            }
        }

        if (quote == null) {
            finish();
        }

        return quote;
    }

    private void switchStock() {
        if (mCurrentIndex >= mStockQuoteList.size())
            mCurrentIndex = 0;
        if (mCurrentIndex < 0)
            mCurrentIndex = mStockQuoteList.size() - 1;
        mStockDetailFragment = StockDetailFragment.newInstance(mStockQuoteList.get(mCurrentIndex));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.replace(R.id.stock_detail_fragment, mStockDetailFragment, mStockDetailFragment.getClass().getName());
        fragmentTransaction.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            int ori = getResources().getConfiguration().orientation;
            boolean isLandscape;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            } else {
                isLandscape = false;
            }
            if (isLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                if (getCurrentFragment() != null && getCurrentFragment().onBackPressed()) return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Boolean shouldSupportSwipeBack() {
        if (isDragging)
            return false;
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "onConfigurationChanged");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPressStart(float x, float y) {
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.content_listview);
        listView.getRefreshableView().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPress(float x, float y) {

    }

    @Override
    public void onPressUp(float x, float y) {

    }

    @Override
    public void onPressEnd() {
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.content_listview);
        if (listView != null)
            listView.getRefreshableView().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onDragEventStart(float x, float y) {
        this.isDragging = true;
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.content_listview);

        listView.getRefreshableView().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDragEvent(float x, float y) {
        if (contentListView == null)
            contentListView = (SNBPullToRefreshListView) findViewById(R.id.content_listview);

        contentListView.getRefreshableView().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDragEventEnd(float x, float y) {
        this.isDragging = false;
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.content_listview);
        listView.getRefreshableView().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSwitchStockDelayTaskExecute ) {
            mSwitchStockDelayTaskExecute = false;
            switchStock();
        }
        mIsActivityPaused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        SNBEvent event = new SNBEvent(1600, 56);
        mEnterTimestamp = System.currentTimeMillis();
        event.addProperty("timestamp", String.valueOf(mEnterTimestamp));
        EventTracker.EventReporterProvider.getInstance();
        EventTracker.report(event);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SNBEvent event = new SNBEvent(1600, 57);
        long timestamp = System.currentTimeMillis();
        event.addProperty("timestamp", String.valueOf(timestamp));
        event.addProperty("duration", String.valueOf((timestamp - mEnterTimestamp)));
        EventTracker.EventReporterProvider.getInstance();
        EventTracker.report(event);
        EventBus.getDefault().unregister(this);
    }

    private boolean mSwitchStockDelayTaskExecute = false;
    private boolean mIsActivityPaused = true;

    @Override
    public void onPause() {
        super.onPause();
        mIsActivityPaused = true;
    }

    private boolean isEqualWithCurrentQuote(String symbol) {
        String currentSymbol = getCurrentStock().symbol;
        return TextUtils.equals(currentSymbol, symbol);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuotecWrapper quotecWrapper){
        if (getCurrentFragment() != null && isEqualWithCurrentQuote(quotecWrapper.quotec.symbol)) {
            getCurrentFragment().onPriceRefreshed(quotecWrapper.quotec);
        }
    }

    @Subscribe
    public void onFullScreenClick(QuoteFragment.EventChartFullScreen e) {
        if (mIsActivityPaused) return;
        ChartFragment quoteChartFragment = mStockDetailFragment.quoteFragment.getSmallChartFragment();
        Intent intent = new Intent(this, StockBigChartActivity.class);
        intent.putParcelableArrayListExtra("extra.stock_list", mStockQuoteList);
        intent.putExtra("extra.chart_period", quoteChartFragment.getPeriod());
        intent.putExtra("extra.stock_index", mCurrentIndex);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && data != null) {
            int index = data.getIntExtra("extra.stock_index", 0);
            if (index != mCurrentIndex) {
                mCurrentIndex = index;
                mSwitchStockDelayTaskExecute = true;
            }
            String period = data.getStringExtra("extra.chart_period");
            if (!TextUtils.equals(mSelectedChartPeriod, period)) {
                mSelectedChartPeriod = period;
            }
            if (mStockDetailFragment != null && mStockDetailFragment.quoteFragment != null) {
                mStockDetailFragment.quoteFragment.reloadChartConfig(period);
            }
        }
    }

    private StockQuote getCurrentStock() {
        return mStockQuoteList.get(mCurrentIndex);
    }

    public String getSelectedChartPeriod() {
        return mSelectedChartPeriod;
    }

    public void setSelectedChartPeriod(String mSelectedChartPeriod) {
        this.mSelectedChartPeriod = mSelectedChartPeriod;
    }

    private StockDetailFragment getCurrentFragment(){
        return mStockDetailFragment;
    }

    @Override
    public void refreshPage(){
        super.refreshPage();
        if(mStockDetailFragment != null)
            mStockDetailFragment.refreshPage();
    };
}
