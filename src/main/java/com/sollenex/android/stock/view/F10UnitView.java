/*
 * Renders one F10 section as a title row above a table built from a JSON template. format() parses
 * the template into F10Unit, then sets the title row and the table styling. It must run first,
 * because both setData methods read the stored format. setData then fills the table: a template
 * cell starting with "*" is replaced by the value found under the rest of that cell as a key, and
 * every other cell is shown as written. A JSON object fills the template rows once, while a JSON
 * array repeats the first template row once per element. A tap on a linked title is passed to the
 * registered listener.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.stock.model.F10Unit;

public class F10UnitView  extends FrameLayout{
    /**
     * Receives the section's title when a linked title row is tapped.
     */
    public interface OnF10UnitTitleClickListener {
        void onF10UnitTitleClick(String title);
    }
    private TextView mainTitle;
    private TextView timeTitle;
    private TextView subTitle;
    private View titleWrapper;
    private View arrowView;
    private SNBTableView tableView;
    private OnF10UnitTitleClickListener onF10UnitTitleClickListener;
    /**
     * Parsed template from the last format() call; while it is null, setData(JsonObject) returns
     * without doing anything.
     */
    private F10Unit format;
    /**
     * Key of the child of the incoming object that holds this section's data; empty means the
     * whole object is used.
     */
    private String rootKey;

    public F10UnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.stock_detail_f10_hs_tab_unit_view, this);
        titleWrapper = this.findViewById(R.id.title_wrapper);
        mainTitle = (TextView)this.findViewById(R.id.main_title);
        timeTitle = (TextView)this.findViewById(R.id.title_time);
        subTitle = (TextView)this.findViewById(R.id.title_sub);
        arrowView = this.findViewById(R.id.title_arrow);
        tableView = (SNBTableView)this.findViewById(R.id.table_view);
    }
    /**
     * If content parses to null, only rootKey and format change, and later setData(JsonObject)
     * calls return early.
     */
    public void format(String rootKey, String content) {
        this.rootKey = rootKey;
        this.format = GsonProvider.getGson().fromJson(content, F10Unit.class);
        if (format != null) {
            // With no title, the title row and its divider are removed from layout.
            if (TextUtils.isEmpty(format.getTitle())) {
                titleWrapper.setVisibility(View.GONE);
                this.findViewById(R.id.title_wrapper_divider).setVisibility(View.GONE);
            } else {
                mainTitle.setText(format.getTitle());
                // Only makes the time view visible; its text comes later from setData or
                // setTimeTitle.
                if (!TextUtils.isEmpty(format.getTime())) {
                    timeTitle.setVisibility(View.VISIBLE);
                }
                // A link turns the title row into a tap target; the listener is read at click
                // time, so it may be registered after format().
                if (!TextUtils.isEmpty(format.getLink())) {
                    arrowView.setVisibility(View.VISIBLE);
                    titleWrapper.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onF10UnitTitleClickListener != null) {
                                onF10UnitTitleClickListener.onF10UnitTitleClick(format.getTitle());
                            }
                        }
                    });
                }
            }
            // Each table setting is applied only when the template gives it, so otherwise the
            // table keeps its own value; the font size is passed on unconditionally.
            if (format.getHeader() != null) {
                tableView.setHeadNames(format.getHeader());
            }
            if (format.getWidth() != null) {
                tableView.setColumnsWidth(format.getWidth());
            }
            if (format.getAlign() != null) {
                tableView.setColumnsAlign(format.getAlign());
            }
            tableView.setFontSize(format.getTextsize());

            if (format.getTextstyle() != null) {
                tableView.setTextStyle(format.getTextstyle());
            }
            if (format.getSingleLine() != null) {
                tableView.setSingleLineConfig(format.getSingleLine());
            }
        }
    }

    public void hideContentView() {
        tableView.setVisibility(View.GONE);
    }

    /**
     * Fills the table from one response object; returns early when either data or the template is
     * missing, so format() must be called first.
     */
    public void setData(JsonObject data) {
        if (data == null || format == null) {
            return;
        }
        JsonElement jsonElement = data;
        // With rootKey "a", data {"a": {...}} yields the inner value; a missing key gives null,
        // and then nothing below runs.
        if (!TextUtils.isEmpty(rootKey)) {
            jsonElement = data.get(rootKey);
        }
        String[][] rowData = format.getRowdata();
        if (jsonElement != null) {
            if (jsonElement instanceof JsonObject) {
                JsonObject root = jsonElement.getAsJsonObject();
                // The template's time entry is a key carrying a one-character prefix, which is
                // dropped before the lookup.
                if (!TextUtils.isEmpty(format.getTime())) {
                    String time = format.getTime();
                    String timeValue = JsonUtils.getStringOrDefault(root, time.substring(1, time.length()), "");
                    // An eight-character value is split into 4-2-2 groups, so "12345678" becomes
                    // "1234-56-78"; the dash at 6 goes in first so it does not shift the index-4
                    // insert.
                    if (timeValue.length() == 8) {
                        StringBuilder builder = new StringBuilder(timeValue);
                        builder.insert(6, "-");
                        builder.insert(4, "-");
                        timeValue = builder.toString();
                    }
                    timeTitle.setText(timeValue);
                }

                // The subtitle key is used as given, with no marker stripped; a non-empty value
                // shows as "(value)", and an empty one leaves the subtitle view as it was.
                if (!TextUtils.isEmpty(format.getSubtitle())) {
                    String subTitleValue = JsonUtils.getStringOrDefault(root, format.getSubtitle(), "");
                    if (!TextUtils.isEmpty(subTitleValue)) {
                        subTitleValue = String.format("(%s)", subTitleValue);
                        subTitle.setText(subTitleValue);
                        subTitle.setVisibility(View.VISIBLE);
                    }
                }

                // Without template rows, the time and subtitle above still apply, but the table is
                // neither filled nor redrawn.
                if (rowData == null) {
                    return;
                }
                // formatData writes the values into a copy of the template rows, so the "*" keys
                // held by format stay in place for later calls.
                String[][] cells = new String[rowData.length][];
                for (int i = 0; i < rowData.length; i++) {
                    cells[i] = rowData[i].clone();
                }
                formatData(cells, root);
                tableView.setData(cells);

            } else if (jsonElement instanceof JsonArray) {
                if (rowData == null) {
                    return;
                }
                JsonArray dataArray = jsonElement.getAsJsonArray();
                String[][] formattedData = new String[dataArray.size()][rowData[0].length];
                String[] rawText = rowData[0];
                for (int i = 0; i < dataArray.size(); i++) {
                    String[] tableRowData = new String[rawText.length];//新建副本，不然每行都用相同数据了。
                    JsonObject itemObj = dataArray.get(i).getAsJsonObject();
                    for (int j = 0; j < rawText.length; j++) {
                        String key = rawText[j];
                        if (key.startsWith("*")) {
                            // Here "--" comes only from getStringOrDefault's default, whereas
                            // formatData also turns an empty value into "--".
                            tableRowData[j] = JsonUtils.getStringOrDefault(itemObj, key.substring(1, key.length()), "--");
                        } else {
                            tableRowData[j] = rawText[j];
                        }
                    }
                    formattedData[i] = tableRowData;
                }
                tableView.setData(formattedData);
            }

            // Runs after either branch; an element that is neither an object nor an array reaches
            // here with the table data unchanged.
            tableView.reDraw();

        }

    }

    /**
     * Fills the table straight from an array of records, mapping each element through the first
     * template row as the array branch of setData(JsonObject) does. rootKey, time and subtitle are
     * not used here, and format() must have been called before.
     */
    public void setData(JsonArray array) {
        String[][] rowData = format.getRowdata();
        if (rowData != null) {
            String[][] formattedData = new String[array.size()][rowData[0].length];
            String[] rawText = rowData[0];
            // Template row {"Name", "*v"} with [{"v":1},{"v":2}] gives the rows {"Name","1"} and
            // {"Name","2"}.
            for (int i = 0; i < array.size(); i++) {
                String[] tableRowData = new String[rawText.length];//新建副本，不然每行都用相同数据了。
                JsonObject itemObj = array.get(i).getAsJsonObject();
                for (int j = 0; j < rawText.length; j++) {
                    String key = rawText[j];
                    if (key.startsWith("*")) {
                        tableRowData[j] = JsonUtils.getStringOrDefault(itemObj, key.substring(1, key.length()), "--");
                    } else {
                        tableRowData[j] = rawText[j];
                    }
                }
                formattedData[i] = tableRowData;
            }
            tableView.setData(formattedData);
            tableView.reDraw();
        }
    }

    /**
     * Overrides any time text set by setData and shows the view even when the template has no time
     * entry.
     */
    public void setTimeTitle(String timeTitle) {
        this.timeTitle.setText(timeTitle);
        this.timeTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces each "*key" cell of rowData in place, which is why setData passes it a copy.
     */
    private void formatData(String[][] rowData, JsonObject root) {
        for (int i = 0; i < rowData.length; i++) {
            formatDataItem(i, rowData, root);
        }
    }
    /**
     * Looks up each "*"-prefixed cell in root by the text after the star; a missing or empty value
     * becomes "--", and cells without the star stay literal.
     */
    private void formatDataItem(int index, String[][] rowData, JsonObject root) {
        for (int i = 0; i < rowData[index].length; i++) {
            String cell = rowData[index][i];
            if (cell.startsWith("*")) {
                String value = JsonUtils.getStringOrDefault(root, cell.substring(1, cell.length()), null);
                if (TextUtils.isEmpty(value)) {
                    value = "--";
                }
                rowData[index][i] = value;
            }

        }
    }

    public void setOnF10UnitTitleClickListener(OnF10UnitTitleClickListener listener) {
        this.onF10UnitTitleClickListener = listener;
    }
}
