/*
 * Draws a full quote panel on the canvas: a background, a centred TITLE heading, then the items in
 * two columns. Each item has its title left-aligned and its value right-aligned to the column's
 * edge. After every four items it adds a 20dp gap and divider lines. onMeasure takes the height
 * from getViewHeight, which counts rows and gaps the same way drawTable advances its baseline.
 * Value colours follow the same rules as the lite view, except that a "%" is stripped before a
 * pankou_ratio is parsed.
 */
package com.sollenex.android.stock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DinFontHelper;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.stock.manager.StockDataZoneManager.DataZoneItem;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 行情数据自定义控件
 * 包括文字:行情数据
 * 行情表格
 */
@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public class QuoteInfoView extends View {

	/**
     * 标题
	 */
	public static final String TITLE = "行情数据";
	/**
	 * 每行的高度
	 */
	public static final int ROW_HEIGHT_DIP = 19;
	/**
	 * 标题字体
	 */
	public static final int FONT_SIZE_DIP = 12;
	public static final int TITLE_FONT_SIZE_DIP = 16;
	public static final int TITLE_TEXT_HEIGHT = 22;
	private static final String[] COLOR_COLUMNS_LAST_CLOSE = new String[]{
		"high", "low", "open", "limit_up", "limit_down",
		"last_close", "current"
	};
	private List<DataZoneItem> mData = null;
	/**
	 * The vertical step between successive pairs of items.
	 */
	private int mRowHeight = (int) ChartUtils.dpToPx(getContext(), ROW_HEIGHT_DIP);
	private int mFontSize = (int) ChartUtils.dpToPx(getContext(), FONT_SIZE_DIP);
	private int mTitleFontSize = (int) ChartUtils.dpToPx(getContext(), TITLE_FONT_SIZE_DIP);
	// 行情title高度系数，最终值为高度系数*当前dpi
	private int mTitleTextHeight = (int) ChartUtils.dpToPx(getContext(), TITLE_TEXT_HEIGHT);
	/**
	 * Space kept above the table for the heading: 28dp plus the heading text height, 50dp in all.
	 */
	private int mTitleHeight = (int) (ChartUtils.dpToPx(getContext(), 28) + mTitleTextHeight);
	private Canvas mCanvas = null;
	private TextPaint mTextPaint = null;
	private int mColumnWidth = 0;
	private final List<String> colorColumn = new ArrayList<String>();
	private List<String> colorColumnLastClose = new ArrayList<>();
	/**
	 * Index 0 colours the heading and default values, 1 the item titles, 2 the background fill and
	 * 3 the divider lines.
	 */
	public TypedArray typeArray = getContext().getTheme()
			.obtainStyledAttributes(new int[]{
				R.attr.attr_text_level1_color,
				R.attr.attr_text_level2_color,
				R.attr.attr_bg_color,
				R.attr.attr_background_color
			});

	private StockColor stockColor;
	private StockQuote quote;

	public QuoteInfoView(Context context, StockColor stockColor, StockQuote quote) {
		super(context);
		this.stockColor = stockColor;
		this.quote = quote;
		colorColumnLastClose = Arrays.asList(COLOR_COLUMNS_LAST_CLOSE);
	}

    /**
     * Only stores the list. The height set in onMeasure depends on it, so the view needs another
     * layout pass to resize.
     */
    @SuppressWarnings("unused")
	public void setData(List<DataZoneItem> data) {
		mData = data;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Without data the view keeps the size the superclass measured.
		if (mData != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = getViewHeight();
			
			setMeasuredDimension(width, height);
		}
	}
	
	/**
	 * A row is counted only after the second item of each pair, and a 20dp gap after every fourth
	 * item. With 8 items, counts 2, 4, 6 and 8 add four rows and counts 4 and 8 add two gaps. That
	 * gives mTitleHeight + mRowHeight/2 + 4 rows + 40dp, plus the trailing 10dp.
	 */
	private int getViewHeight() {
		int height = this.mTitleHeight;
		height += mRowHeight / 2;
		
		for (int i = 0, len = mData.size(); i < len; ++i) {
			if ((i + 1) % 2 == 0) {
				height += mRowHeight;
				if ((i + 1) % 4 == 0) {
					height += ChartUtils.dpToPx(getContext(), 20);
				}
			}
		}
		height += ChartUtils.dpToPx(getContext(), 10);
		return height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        mCanvas = canvas;
		
		if (mData != null) {
			drawBackground();
			drawTitle();
			drawTable();
		}
	}

	/**
	 * Fills the full width down to the computed content height, not getHeight().
	 */
	private void drawBackground() {
		int startX = 0;
		int startY = 0;
		int rightX = getWidth();
		int bottomY = getViewHeight();
		
		Paint p = new Paint();
		p.setColor(getResources().getColor(
				this.typeArray.getResourceId(2, 0)));
		
		mCanvas.drawRect(startX, startY, rightX, bottomY, p);
	}

	private void drawTitle() {
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(mTitleFontSize);
		textPaint.setColor(getResources().getColor(
				this.typeArray.getResourceId(0, 0)));
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Because the paint is centre-aligned, x is the middle of the view and the text is centred
		// on it.
		float startX = getWidth() / 2;
		float baseY = ChartUtils.dpToPx(getContext(), 16);
		baseY += mTitleTextHeight / 2;
		mCanvas.drawText(TITLE, startX, baseY, textPaint);
	}
	
	/**
	 * 绘制表格
	 */
	private void drawTable() {
		this.mTextPaint = new TextPaint();
		this.mTextPaint.setTextSize(this.mFontSize);
		this.mTextPaint.setTypeface(
			DinFontHelper.getDinMediumTypeface(getContext()));
		this.mTextPaint.setAntiAlias(true);
		
		Paint linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(0);
		linePaint.setAntiAlias(true);
		linePaint.setColor(getResources().getColor(
				this.typeArray.getResourceId(3, 0)));
		
		// 20dp goes to the left edge, between the columns and at the right edge. At width 1080
		// with 60px padding, each column is (1080 - 180) / 2 = 450px.
		int padding = (int) ChartUtils.dpToPx(getContext(), 20);
		this.mColumnWidth = (int) ((this.getWidth() - padding * 3) / 2);
		// The first baseline is half a row below the heading area.
		int baseLineY = (int) (mTitleHeight + mRowHeight / 2);
		int startX = padding;
		int length = mData.size();
		for (int dataIndex = 0; dataIndex < length; ++dataIndex) {
			DataZoneItem item = mData.get(dataIndex);
			
			// Odd 1-based positions go in the left column, and startX then moves to the right
			// column. Even positions go in the right column, after which the row advances and
			// startX returns to the left.
			if ((dataIndex + 1) % 2 != 0) {
				// 画单数序号数值
				drawColumn(item, startX, baseLineY);

				startX += this.mColumnWidth + padding;
			} else {
				// 画双数序号数值
				drawColumn(item, startX, baseLineY);

				// The gap is added before the divider's y is computed, so the lines sit relative
				// to the baseline after the gap. startX here is the right column's start, so
				// subtracting a column and a padding gives the left column's start.
				if ((dataIndex + 1) % 4 == 0) {
					baseLineY += ChartUtils.dpToPx(getContext(), 20);
					// Skipped for the last item so no divider is drawn below the final group.
					if (dataIndex != length - 1) {
						int lineStartX = startX - this.mColumnWidth - padding;
						int lineStartY = (int) (baseLineY 
								+ this.mRowHeight / 2
								- ChartUtils.dpToPx(getContext(), 10)
								- this.mFontSize / 2);

                        mCanvas.drawLine(lineStartX, lineStartY,
                                lineStartX + this.mColumnWidth, lineStartY, linePaint);
                        mCanvas.drawLine(startX, lineStartY,
                                startX + this.mColumnWidth, lineStartY, linePaint);
					}
				}
				baseLineY += this.mRowHeight;
				
				startX = padding;
			}
		}
	}

	/**
	 * 绘制每格内容，包括标题和值
	 * 
	 * @param startX
	 * @param baseLineY
	 */
	private void drawColumn(DataZoneItem dataItem,
			int startX, int baseLineY) {
		// An empty value is shown as "--".
		String title = dataItem.title;
		String value = dataItem.value.toString();
		value = TextUtils.isEmpty(value) ? "--" : value;
		// 绘制标题文字
		this.mTextPaint.setTextAlign(Paint.Align.LEFT);
		this.mTextPaint.setColor(getResources().getColor(	
				this.typeArray.getResourceId(1, 0)));
		this.mCanvas.drawText(title, startX, baseLineY, this.mTextPaint);
		// 绘制值
		startX += this.mColumnWidth;
		this.mTextPaint.setTextAlign(Paint.Align.RIGHT);
		this.mTextPaint.setColor(getColor(dataItem));
		this.mCanvas.drawText(value, startX, baseLineY, this.mTextPaint);
	}
	
	public void reDraw() {
		this.invalidate();
	}

    /**
     * Same colouring as the lite view, except pankou_ratio drops "%" before parsing, so "12.5%" is
     * read as 12.5. A non-numeric volume_ratio still falls through to the pankou_ratio check.
     */
    private int getColor(DataZoneItem item) {
		if (colorColumnLastClose.contains(item.fieldName)) {
			double value = 0;
			if (NumberUtils.isNumeric(item.value)) {
				value = Double.parseDouble(item.value.toString()) - quote.lastClose;
				if (quote.lastClose == 0) {
					value = 0;
				}
			}
			return stockColor.showColor(value);
		} else {
			switch (item.fieldName) {
				case "volume_ratio":
					if (NumberUtils.isNumeric(item.value)) {
						double value = Double.parseDouble(item.value.toString()) - 1;
						return stockColor.showColor(value);
					}
				case "pankou_ratio":
					String str = item.value.toString().replace("%", "");
					if (NumberUtils.isNumeric(str)) {

						double value = Double.parseDouble(str);
						return stockColor.showColor(value);
					}
			}
		}
		return getResources().getColor(
				this.typeArray.getResourceId(0, 0));
    }

}
