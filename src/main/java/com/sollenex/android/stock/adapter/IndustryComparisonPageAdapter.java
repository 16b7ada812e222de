/*
 * Provides one ViewPager page per financial metric. Each page inflates a layout holding a ListView
 * and binds it to a new `IndustryComparisonListAdapter` for the column at the same index. The
 * titles and column keys are parallel arrays; the page count comes from the titles.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.R;

public class IndustryComparisonPageAdapter extends PagerAdapter {
    private static final String[] TABS_TITLE = new String[]{"每股收益", "每股净资产", "每股现金流", "净利润", "营业收入", "总资产", "总股本", "净资产收益率", "毛利率"};
    /**
     * Index i here must match index i of `TABS_TITLE`, since the count comes from the titles while
     * the column is looked up by the same position; both hold nine entries.
     */
    public static final String[] COLUMNS = new String[]{"basiceps", "naps", "opercashpershare", "netprofit", "mainbusiincome", "totalassets", "totalshare", "weightedroe", "salegrossprofitrto"};

    private Context mContext;

    public IndustryComparisonPageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return TABS_TITLE.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.stock_industry_comparison_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        // The list adapter starts empty, and no data is added to it here.
        IndustryComparisonListAdapter adapter = new IndustryComparisonListAdapter(mContext, COLUMNS[position]);
        listView.setAdapter(adapter);
        // The page must be added to the container before it is returned; the returned key is the
        // view itself, which `isViewFromObject` and `destroyItem` rely on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TABS_TITLE[position];
    }
}
