/*
 * Builds a tabbed US ETF ranking screen from a JSON config read from default shared preferences
 * under "us_etf_category". onCreate parses the config's US.ETF array into tab titles and
 * USETFCategory objects. renderTabs then creates one USETFRankFragment per category, binds the
 * fragments to a pager with a tab indicator, and marks the selected fragment as shown. The title
 * list, category list and fragment array are filled in that order and indexed in parallel. Any
 * failure while parsing or building tabs reports the error and closes the activity.
 */
package com.sollenex.android.stock.quotecenter;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ui.widget.PageVisibleListener;
import com.sollenex.android.common.ui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.stock.base.ModuleBaseActivity;
import com.sollenex.android.stock.model.USETFCategory;
import com.sollenex.android.stock.quotecenter.fragment.USETFRankFragment;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class USETFRankActivity extends ModuleBaseActivity {

    private Fragment[] mTabFragments = null;
    private ArrayList<String> mTabTitles = new ArrayList<String>();
    private ArrayList<USETFCategory> mEtfCategory = new ArrayList<USETFCategory>();

    private SwitchSwipeEnableViewPager mViewPager = null;
    private TabPageIndicator pagerIndicator = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_us_etf_rank);
        setTitle("ETF");
        getEtfCategoryConfig();
    }

    private void getEtfCategoryConfig() {
        // When the key is absent the empty default makes the JSONObject constructor throw, so the
        // catch below closes the screen.
        String configData = PreferenceManager.getDefaultSharedPreferences(this).getString("us_etf_category", "");
        try {
            JSONObject config = new JSONObject(configData);
            JSONArray etfConfig = config.getJSONObject("US").getJSONArray("ETF");

            for (int i = 0, len = etfConfig.length(); i < len; i++) {
                JSONObject obj = etfConfig.getJSONObject(i);
                // One array element may hold several keys, and each key becomes its own tab; e.g.
                // {"A":["x","y"]} yields tab "A" with categories x and y.
                Iterator<String> it = obj.keys();
                while (it.hasNext()){
                    String key = it.next();
                    mTabTitles.add(key);

                    // getJSONArray throws if a key's value is not an array, which aborts the whole
                    // screen rather than skipping that tab.
                    JSONArray value = obj.getJSONArray(key);
                    int valueCount = value.length();
                    String[] categories = new String[valueCount];
                    for (int j = 0; j < valueCount; j++){
                        categories[j] = value.getString(j);
                    }
                    //获取ETF 组合信息
                    mEtfCategory.add(new USETFCategory(key, categories));
                }
            }
            // renderTabs runs inside the try, so an empty ETF list (where indexing
            // mTabFragments[0] throws) also ends in finish.
            renderTabs();
        } catch (Exception e){
            ErrorHandler.handleError(e);
            finish();
        }
    }

    private void renderTabs() {
        int tabCount = mEtfCategory.size();
        mTabFragments = new Fragment[tabCount];

        for (int i = 0; i < tabCount; i++) {
            mTabFragments[i] = USETFRankFragment.newInstance(mEtfCategory.get(i));
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        // A limit equal to the tab count keeps every tab's page retained, so swiping between tabs
        // does not tear fragments down.
        mViewPager.setOffscreenPageLimit(mTabFragments.length);

        pagerIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        pagerIndicator.setViewPager(mViewPager);
        final View editGroupShadowView = (View) findViewById(R.id.edit_group_shadow);
        pagerIndicator.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Direction 1 checks rightward scrolling; the shadow is shown only while more tabs
                // lie off to the right.
                boolean canScroll = pagerIndicator.canScrollHorizontally(1);
                int visibility = editGroupShadowView.getVisibility();
                if (visibility == View.VISIBLE && !canScroll) {
                    editGroupShadowView.setVisibility(View.INVISIBLE);
                } else if (visibility == View.INVISIBLE && canScroll) {
                    editGroupShadowView.setVisibility(View.VISIBLE);
                }
            }
        });
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The casts hold because every slot was filled by USETFRankFragment.newInstance in
            // renderTabs.
            @Override
            public void onPageSelected(int position) {
                ((PageVisibleListener) mTabFragments[position]).onPageVisible();
                ((USETFRankFragment) mTabFragments[position]).setIsCurrentShow(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //激活第一个fragment
        ((USETFRankFragment) mTabFragments[0]).setIsCurrentShow(true);
    }

    @Override
    public Boolean shouldSupportSwipeBack() {
        // The swipe-back gesture is allowed only on the first tab, so on later tabs a horizontal
        // swipe pages back instead.
        return mViewPager.getCurrentItem() == 0;
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both lists hold one entry per key, so getCount equals the array length and the
            // modulo leaves in-range positions unchanged; e.g. 3 tabs, position 2 maps to 2.
            return mTabFragments[position % mTabFragments.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles.get(position % mTabFragments.length);
        }

        @Override
        public int getCount() {
            return mTabTitles.size();
        }
    }
}
