/*
 * Draws two return series on one shared vertical scale, with points spread evenly across the
 * width. The index series is filled down to the bottom with a vertical gradient and stroked with a
 * horizontal one. The account series is stroked last so it stays on top. Callers set names, lists
 * and the percentage/value mode through setters. Only the color setters and refresh() invalidate,
 * so after the other setters a refresh() call is needed before the change shows.
 */
package com.sollenex.android.kotlin

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.sollenex.android.R
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.trade.view.EdgeScrollView

/**
 * The account's return curve against an index's over the same days: both series share one
 * vertical scale, the index drawn as a shaded area under its line, the account as a line on top,
 * with each name and its last value above the chart.
 */
class AssetChartView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private var assetInfoName = ""
    private var indexInfoName = ""
    private var assetInfoList = ArrayList<PointInfo>()
    private var indexInfoList = ArrayList<PointInfo>()
    private var isPercentageChart = true
    private var scrollView: EdgeScrollView? = null
    /**
     * Both gradients start as 0, which is transparent ARGB, so the index draws invisibly until
     * setIndexLineColor and setIndexAreaColor supply colors.
     */
    private var indexLineColors = intArrayOf(0, 0)
    private var indexAreaColors = intArrayOf(0, 0)
    /**
     * These are resolved once from the theme at construction; unlike the index colors, no setter
     * changes them.
     */
    private val assetLineColors = intArrayOf(
        ScreenUtils.getThemeColor(R.attr.attr_blue, context),
        ScreenUtils.getThemeColor(R.attr.attr_light_blue, context)
    )
    private val padding = ScreenUtils.dipToPx(context, 10f)
    /**
     * This space is reserved above the plot for the name/value labels, so plotting starts at
     * padding + legendHeight.
     */
    private val legendHeight = ScreenUtils.dipToPx(context, 24f)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = ScreenUtils.dipToPx(context, 12f)
        color = ScreenUtils.getThemeColor(R.attr.attr_text_level2_color, context)
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The stroke width is in raw pixels, not dp like the other sizes.
        strokeWidth = 4f
    }
    private val areaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    fun setScrollView(view: EdgeScrollView?) {
        scrollView = view
    }

    fun setAssetInfoName(name: String) {
        assetInfoName = name
    }

    fun setIndexInfoName(name: String) {
        indexInfoName = name
    }

    fun setPercentageChart(isPercentage: Boolean) {
        isPercentageChart = isPercentage
    }

    /**
     * The list is kept rather than copied, so the caller's later changes show on the next draw.
     */
    fun setAssetInfoList(list: ArrayList<PointInfo>) {
        assetInfoList = list
    }

    fun setIndexInfoList(list: ArrayList<PointInfo>) {
        indexInfoList = list
    }

    fun getAssetInfoList(): ArrayList<PointInfo> = assetInfoList

    /** The index line's gradient, from its start to its end. */
    fun setIndexLineColor(startColor: Int, endColor: Int) {
        indexLineColors = intArrayOf(startColor, endColor)
        invalidate()
    }

    /** The index area's gradient, from the top of the chart to its bottom. */
    fun setIndexAreaColor(topColor: Int, bottomColor: Int) {
        indexAreaColors = intArrayOf(topColor, bottomColor)
        invalidate()
    }

    fun refresh() {
        invalidate()
    }

    /**
     * Percentage mode plots PointInfo.percentage and otherwise PointInfo.value; the labels follow
     * the same choice.
     */
    private fun valueOf(point: PointInfo): Double = if (isPercentageChart) point.percentage else point.value

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no account points nothing is plotted, even if index points exist. The no-data text
        // is centred horizontally, with its baseline at mid-height.
        if (assetInfoList.isEmpty()) {
            val text = context.getString(R.string.analysis_no_data)
            canvas.drawText(text, (width - textPaint.measureText(text)) / 2f, height / 2f, textPaint)
            return
        }
        // Taking min and max over both series together puts them on one scale.
        val all = assetInfoList + indexInfoList
        val max = all.maxOf { valueOf(it) }
        val min = all.minOf { valueOf(it) }
        val top = padding + legendHeight
        val bottom = height - padding
        // A flat series would divide by zero. A span of 1 instead puts every point on the bottom
        // edge, because each value minus min is 0.
        val span = if (max == min) 1.0 else max - min
        fun path(list: List<PointInfo>): Path {
            val path = Path()
            // Points are spaced by index, not by date, and max(1, size-1) keeps a single point at
            // x = padding. For example, width 300, padding 10 and 5 points give a step of 280/4 =
            // 70.
            val step = (width - 2 * padding) / Math.max(1, list.size - 1)
            list.forEachIndexed { i, point ->
                val x = padding + i * step
                // Values map linearly to height, with min at the bottom and max at the top. For
                // example, with min 0, max 10, top 50 and bottom 250, the value 5 gives 250 -
                // 0.5*200 = 150.
                val y = (bottom - (valueOf(point) - min) / span * (bottom - top)).toFloat()
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            return path
        }
        if (indexInfoList.isNotEmpty()) {
            val line = path(indexInfoList)
            // The area copies the index line and closes it through the bottom-right and
            // bottom-left corners of the plot.
            val area = Path(line)
            area.lineTo(width - padding, bottom)
            area.lineTo(padding, bottom)
            area.close()
            // The area gradient runs vertically from the plot top to its bottom, while the line
            // gradients run horizontally across the plot.
            areaPaint.shader = LinearGradient(0f, top, 0f, bottom, indexAreaColors, null, Shader.TileMode.CLAMP)
            canvas.drawPath(area, areaPaint)
            linePaint.shader = LinearGradient(padding, 0f, width - padding, 0f, indexLineColors, null, Shader.TileMode.CLAMP)
            canvas.drawPath(line, linePaint)
        }
        // The shared linePaint shader is replaced before each stroke, so the account line never
        // keeps the index gradient.
        linePaint.shader = LinearGradient(padding, 0f, width - padding, 0f, assetLineColors, null, Shader.TileMode.CLAMP)
        canvas.drawPath(path(assetInfoList), linePaint)
        var x = padding
        // Labels go left to right, and each advances x by its text width plus two paddings; an
        // empty series gets no label. For example, the name "Index " with a last percentage of
        // 3.456 gives "Index 3.46%".
        for ((name, list) in listOf(assetInfoName to assetInfoList, indexInfoName to indexInfoList)) {
            if (list.isEmpty()) continue
            val text = String.format("%s%.2f%s", name, valueOf(list.last()), if (isPercentageChart) "%" else "")
            canvas.drawText(text, x, padding + textPaint.textSize, textPaint)
            x += textPaint.measureText(text) + padding * 2
        }
    }
}
