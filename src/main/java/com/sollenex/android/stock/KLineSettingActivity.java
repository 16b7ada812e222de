/*
 * Settings screen for the candle chart. Two rows open single-choice dialogs for candle style and
 * type, and two drag-and-drop lists hold the main and sub chart indicator settings. Style is
 * stored as the chosen index in text form. Type is stored as an entry of a value array and shown
 * through the parallel name array. Each indicator list is read from a JSON preference, or from
 * ChartPrefs defaults when that preference is empty, and onPause writes the adapters' current
 * items back as JSON.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.storage.prefs.ChartPrefs;
import com.sollenex.android.base.storage.prefs.DefaultPrefs;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.stock.adapter.KLineSettingItemAdapter;
import com.sollenex.android.stockchart.model.IndicatorSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KLineSettingActivity extends ThemedActivity implements View.OnClickListener {

    private View mKlineStyleView;
    private View mKlineTypeView;
    private TextView mKlineStyleValueTv;
    private TextView mKlineTypeValueView;

    /**
     * Set in initView. onPause skips a null adapter, so nothing is written if the screen was never
     * built.
     */
    private KLineSettingItemAdapter primarySettingAdapter = null;
    private KLineSettingItemAdapter secondarySettingAdapter = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("K线指标设置");
        setContentView(R.layout.activity_stock_kline_setting);
        initView();
    }

    private void initView() {
        mKlineStyleView = findViewById(R.id.kline_style);
        mKlineTypeView = findViewById(R.id.kline_type);
        mKlineStyleValueTv = (TextView) findViewById(R.id.kline_style_value);
        mKlineTypeValueView = (TextView) findViewById(R.id.kline_type_value);

        String defKlineStyle = ResourceHelper
                .getString(R.string.value_setting_kline_style_hollow);
        String currentStyle = DefaultPrefs
                .getString(ResourceHelper.getString(R.string.key_setting_kline_style),
                        defKlineStyle, this);
        // The stored style is an index into labels_setting_kline_style, since changeKlineStyle
        // saves the chosen position as text. A non-numeric value would throw here.
        setKlineStyleValueText(Integer.parseInt(currentStyle));

        // The default "before" must appear in labels_setting_kline_type_value for its name to be
        // found.
        String currentKlineType = DefaultPrefs
                .getString("key_kline_type", "before", this);
        setKlineTypeValueText(currentKlineType);

        mKlineStyleView.setOnClickListener(this);
        mKlineTypeView.setOnClickListener(this);

        initPrimaryChartEnableItemsList();
        initSecondaryChartEnableItemsList();
    }

    /**
     * 初始化主图可选指标 包括开关和排序
     * */
    private void initPrimaryChartEnableItemsList() {
        List<IndicatorSetting> mPrimaryChartSettingList = null;
        // An empty string means nothing has been saved yet, and it selects the defaults.
        String primaryChartSettingString = DefaultPrefs.getString(
                getString(R.string.key_primary_chart_setting), "", this);
        if (!TextUtils.isEmpty(primaryChartSettingString)) {
            // Parses the same ArrayList<IndicatorSetting> JSON shape that onPause writes.
            mPrimaryChartSettingList = GsonProvider.getGson().fromJson(
                    primaryChartSettingString,
                    new TypeToken<ArrayList<IndicatorSetting>>() {
                    }.getType());
        } else {
            mPrimaryChartSettingList = ChartPrefs.getPrimaryChartDefaultSetting(getApplicationContext());
        }
        DynamicListView dynamicListView = (DynamicListView) findViewById(R.id.primary_chart_items);
        dynamicListView.setDivider(null);
        dynamicListView.enableDragAndDrop();
        // Returning true lets a drag start from any point of any row.
        dynamicListView.setDraggableManager((view, position, x, y) -> true);
        primarySettingAdapter = new KLineSettingItemAdapter(this);
        primarySettingAdapter.setKLineSettingItems(mPrimaryChartSettingList);
        dynamicListView.setAdapter(primarySettingAdapter);

        // Nothing is done on each move. onPause reads the order from the adapter's items.
        dynamicListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int orginalPosition, int newPosition) {
            }
        });
    }

    /**
     * 初始化副图可选指标 包括开关和排序
     * */
    private void initSecondaryChartEnableItemsList() {
        // Same steps as the main chart list, with its own preference key, defaults and list view.
        List<IndicatorSetting> mSecondaryChartSettingList = null;
        String secondaryChartSettingString = DefaultPrefs
                .getString(getString(R.string.key_secondary_chart_setting), "", this);
        if (!TextUtils.isEmpty(secondaryChartSettingString)) {
            mSecondaryChartSettingList = GsonProvider.getGson().fromJson(
                    secondaryChartSettingString,
                    new TypeToken<ArrayList<IndicatorSetting>>() {
                    }.getType());
        } else {
            mSecondaryChartSettingList = ChartPrefs.getSecondarytChartDefaultSetting(getApplicationContext());
        }
        DynamicListView dynamicListView = (DynamicListView) findViewById(R.id.secondary_chart_items);
        dynamicListView.setDivider(null);
        dynamicListView.enableDragAndDrop();
        dynamicListView.setDraggableManager((view, position, x, y) -> true);
        secondarySettingAdapter = new KLineSettingItemAdapter(this);
        secondarySettingAdapter.setKLineSettingItems(mSecondaryChartSettingList);
        dynamicListView.setAdapter(secondarySettingAdapter);

        dynamicListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int orginalPosition, int newPosition) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both rows share this listener, and the clicked view's id picks the dialog.
        switch (v.getId()) {
            case R.id.kline_type:
                changeKlineType();
                break;
            case R.id.kline_style:
                changeKlineStyle();
                break;
        }
    }

    /**
     * 修改K线样式
     */
    private void changeKlineStyle() {
        final String key = ResourceHelper.getString(R.string.key_setting_kline_style);
        String defValue = ResourceHelper.getString(R.string.value_setting_kline_style_hollow);
        // The stored value preselects the dialog entry, so it must be a valid position in the
        // labels array.
        String currentValue = DefaultPrefs.getString(key, defValue, this);

        new MaterialDialog.Builder(this)
                .title(R.string.kline_style_label)
                .items(R.array.labels_setting_kline_style)
                .itemsCallbackSingleChoice(Integer.parseInt(currentValue),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog,
                                    View view,
                                    int which, CharSequence text) {
                                // which is the chosen position, saved as text. For example,
                                // picking the second entry stores "1", and setKlineStyleValueText
                                // then uses it to label the row.
                                DefaultPrefs.putString(key, String.valueOf(which),
                                        KLineSettingActivity.this);
                                setKlineStyleValueText(which);
                                dialog.dismiss();
                                return true;
                            }
                        }).show();
    }

    /**
     * 修改K线类型（前复权/不复权）
     */
    private void changeKlineType() {
        String currentValue = DefaultPrefs
                .getString("key_kline_type", "before", this);
        // Finds the stored value's position in the value array and preselects the same position in
        // the name list. The two arrays must have the same order and length.
        int index = Arrays.asList(
                ResourceHelper.getTextArray(R.array.labels_setting_kline_type_value))
                .indexOf(currentValue);
        new MaterialDialog.Builder(this)
                .title(R.string.kline_type_label)
                .items(R.array.labels_setting_kline_type_name)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog,
                            View view,
                            int which, CharSequence text) {
                        // which indexes the name list, and the value at the same position is
                        // stored. For example, picking name 1 stores value 1.
                        CharSequence selectedKlineType = ResourceHelper
                                .getTextArray(R.array.labels_setting_kline_type_value)[which];
                        String value = selectedKlineType.toString();
                        DefaultPrefs.putString("key_kline_type", value,
                                KLineSettingActivity.this);
                        setKlineTypeValueText(value);
                        dialog.dismiss();
                        return true;
                    }
                }).show();
    }

    /**
     * 显示K线样式
     */
    private void setKlineStyleValueText(int index) {
        CharSequence[] labels = ResourceHelper.getTextArray(R.array.labels_setting_kline_style);
        // index comes straight from the preference, so it must lie within the labels array.
        mKlineStyleValueTv.setText(labels[index]);
    }

    /**
     * 显示K线类型（前复权/不复权）
     */
    private void setKlineTypeValueText(String value) {
        mKlineTypeValueView.setText(getKlineTypeNameByValue(value));
    }

    /**
     * 根据value 获取klinetype name
     */
    private String getKlineTypeNameByValue(String value) {
        // Maps a value to a name by shared position: a value at position 1 of the value array
        // returns the name at position 1. The value must be present, because indexOf gives -1
        // otherwise.
        List<CharSequence> types = Arrays
                .asList(ResourceHelper.getTextArray(R.array.labels_setting_kline_type_value));
        List<CharSequence> names = Arrays
                .asList(ResourceHelper.getTextArray(R.array.labels_setting_kline_type_name));
        return names.get(types.indexOf(value)).toString();
    }

    @Override
    public void applyTheme() {
        // In night mode this sets the night style; otherwise the base class picks the theme.
        ThemeManager.init();
        if (ThemeManager.isNightTheme()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    public void onPause() {
        if (null != primarySettingAdapter) {
            // Serialized with the same type token used for reading, so initView can parse it back
            // next time.
            String primaryChartSettingString = GsonProvider.getGson()
                    .toJson(primarySettingAdapter.getKLineSettingItems(),
                            new TypeToken<ArrayList<IndicatorSetting>>() {}.getType());
            DefaultPrefs.putStringSync(getString(R.string.key_primary_chart_setting),
                    primaryChartSettingString, this);
        }
        if (null != secondarySettingAdapter) {
            String secondaryChartSettingString = GsonProvider.getGson()
                    .toJson(secondarySettingAdapter.getKLineSettingItems(),
                            new TypeToken<ArrayList<IndicatorSetting>>() {

                            }.getType());
            DefaultPrefs.putStringSync(getString(R.string.key_secondary_chart_setting),
                    secondaryChartSettingString, this);
        }
        // Both lists are saved before super.onPause is called.
        super.onPause();
    }

    /**
     * Joins indicator keys with commas and no trailing comma. Keys A and B give "A,B", and an
     * empty list gives "".
     */
    private String getIndicatorOrderList(List<IndicatorSetting> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).key);
            if (i < list.size() - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }
}
