/*
 * Draws a filled line chart of a list of PointInfo entries, plotting either their value or their
 * percentage, with a five-line horizontal grid, dates along the bottom and the first and last
 * values written beside the curve. Each onDraw pass runs computeScale to pick round scale bounds
 * and labels, then drawYGrid, drawCurve and drawXLabels, which share the fields yStep, xStep,
 * yOffset, scaleMin and valuePerPixel that computeScale resets and fills. dispatchTouchEvent
 * consumes touches, and holding still for 300 ms sets longPressed through a Handler message. While
 * that mode is on, onDraw adds a dashed marker, a dot and a date and value caption at the point
 * nearest the finger, and lifting the finger ends it.
 */
package com.sollenex.android.kotlin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.sollenex.android.R
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.stock.stockcolor.StockColor
import com.sollenex.android.trade.view.EdgeScrollView

import java.text.DecimalFormat

/**
 * Horizontal layout uses the screen width read in init rather than the measured view width, so
 * points and labels assume the view spans the whole screen.
 */
class AssetValueChartView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs) {

    private var zeroOffset: Double = 0.0
    /**
     * Largest and smallest displayed value of the current list, found in computeScale.
     */
    private var maxValue: Double = 0.0
    private var minValue: Double = 0.0
    /**
     * Round bounds taken from scaleValues that enclose minValue and maxValue; the grid runs from
     * scaleMin on the bottom line to scaleMax on the top line.
     */
    private var scaleMax: Double = 0.0
    private var scaleMin: Double = 0.0
    /**
     * Pixel distance from paddingTop down to the bottom grid line, four grid bands; a value equal
     * to scaleMin is drawn at paddingTop + yOffset.
     */
    private var yOffset: Float = 0f
    /**
     * Value covered by one grid band, a quarter of scaleMax - scaleMin; a value's distance above
     * scaleMin divided by this gives how many bands up it is drawn.
     */
    private var valuePerPixel: Double = 0.0
    /**
     * Pixel height of one grid band, recomputed from the view height before each use; xStep is the
     * pixel distance between neighbouring points.
     */
    private var yStep = 100f
    private var xStep: Float = 0f
    private val paddingLeft = 20.0f
    private val paddingRight = 20.0f
    private val paddingTop = 50.0f
    private val paddingBottom = 50.0f
    private val pointRadius = 15.0f
    /**
     * Must stay sorted ascending, because computeScale takes the last entry below the data minimum
     * and the first entry above the maximum.
     */
    private val scaleValues: Array<Double> =
        arrayOf(
            -100000000.0,
            -80000000.0,
            -60000000.0,
            -50000000.0,
            -40000000.0,
            -20000000.0,
            -10000000.0,
            -8000000.0,
            -6000000.0,
            -5000000.0,
            -4000000.0,
            -2000000.0,
            -1000000.0,
            -800000.0,
            -600000.0,
            -500000.0,
            -400000.0,
            -200000.0,
            -100000.0,
            -80000.0,
            -60000.0,
            -50000.0,
            -40000.0,
            -20000.0,
            -10000.0,
            -8000.0,
            -6000.0,
            -5000.0,
            -4000.0,
            -2000.0,
            -1000.0,
            -800.0,
            -600.0,
            -500.0,
            -400.0,
            -200.0,
            -100.0,
            -80.0,
            -60.0,
            -50.0,
            -40.0,
            -20.0,
            -10.0,
            -8.0,
            -6.0,
            -5.0,
            -4.0,
            -2.0,
            -1.0,
            -0.8,
            -0.6,
            -0.5,
            -0.4,
            -0.2,
            -0.1,
            -0.08,
            -0.06,
            -0.05,
            -0.04,
            -0.02,
            -0.01,
            0.0,
            0.01,
            0.02,
            0.04,
            0.05,
            0.06,
            0.08,
            0.1,
            0.2,
            0.4,
            0.5,
            0.6,
            0.8,
            1.0,
            2.0,
            4.0,
            5.0,
            6.0,
            8.0,
            10.0,
            20.0,
            40.0,
            50.0,
            60.0,
            80.0,
            100.0,
            200.0,
            400.0,
            500.0,
            600.0,
            800.0,
            1000.0,
            2000.0,
            4000.0,
            5000.0,
            6000.0,
            8000.0,
            10000.0,
            20000.0,
            40000.0,
            50000.0,
            60000.0,
            80000.0,
            100000.0,
            200000.0,
            400000.0,
            500000.0,
            600000.0,
            800000.0,
            1000000.0,
            2000000.0,
            4000000.0,
            5000000.0,
            6000000.0,
            8000000.0,
            10000000.0,
            20000000.0,
            40000000.0,
            50000000.0,
            60000000.0,
            80000000.0,
            100000000.0,
            200000000.0,
            400000000.0,
            500000000.0,
            600000000.0,
            800000000.0,
            1000000000.0
        )
    /**
     * Both are rebuilt by computeScale on every draw: five y labels from top to bottom, and two or
     * three dates for the x axis.
     */
    private val yLabels = ArrayList<String>()
    private val xLabels = ArrayList<String>()
    /**
     * Points are plotted in list order from left to right; an empty list makes onDraw show the
     * no-data message instead.
     */
    var assetInfoList = ArrayList<PointInfo>()

    /**
     * Switches getDisplayValue between each point's percentage and value; nothing is invalidated
     * here, so the change shows at the next draw.
     */
    fun setPercentageChart(isPercentage: Boolean) {
        isPercentageChart = isPercentage
    }

    private val stockColor = StockColor.getInstance()
    private val textPaint: Paint
    private val circlePaint: Paint
    private val labelPaint: Paint
    private val valuePaint: Paint

    /**
     * Setting the name measures it with valuePaint into textWidth, which the long-press caption
     * later overwrites with its own width.
     */
    var assetInfoName = ""
        set(value) {
            field = value
            textWidth = valuePaint.measureText(field)
        }
    private var textWidth = 0f

    /**
     * Set by the long-press Handler message and cleared on release or cancel; onDraw draws the
     * highlight only while it is true.
     */
    private var longPressed = false
    private var isPercentageChart = false
    /**
     * Screen width read once in init; chartWidth is that width minus the left and right padding,
     * and it is the span the points are spread across.
     */
    private val viewWidth: Int
    private var chartWidth: Float

    init {
        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.textSize = ScreenUtils.dipToPx(context, 10f)
        circlePaint = Paint()
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeWidth = 3f
        labelPaint = Paint()
        labelPaint.isAntiAlias = true
        labelPaint.textSize = ScreenUtils.dipToPx(context, 10f)
        labelPaint.color = ScreenUtils.getThemeColor(R.attr.attr_text_level2_color, context)
        valuePaint = Paint()
        valuePaint.isAntiAlias = true
        valuePaint.textSize = ScreenUtils.dipToPx(context, 12f)
        valuePaint.color = ScreenUtils.getThemeColor(R.attr.attr_text_level2_color, context)
        viewWidth = ScreenUtils.getScreenWidth(context)
        chartWidth = viewWidth - paddingLeft - paddingRight
    }

    private val gridPaint = Paint().apply {
        color = ScreenUtils.getThemeColor(R.attr.attr_bg, context)
        strokeWidth = 1f
    }
    private val linePaint = Paint().apply {
        strokeWidth = 5f
        style = Paint.Style.STROKE
        isDither = true
        pathEffect = CornerPathEffect(10f)
    }
    /**
     * False until fillPaint's vertical gradient has been built against a nonzero height;
     * resetGradient clears it so the next draw rebuilds the gradient.
     */
    private var gradientReady = false
    /**
     * Colour pair for the curve's gradient; the first colour also fills the long-press dot.
     */
    private val lineColors = intArrayOf(
        ScreenUtils.getThemeColor(R.attr.attr_blue, context),
        ScreenUtils.getThemeColor(R.attr.attr_light_blue, context)
    )

    init {
        // horizontal color gradient along the curve
        linePaint.shader = LinearGradient(0f, 0f, chartWidth + paddingLeft, 0f, lineColors, null, Shader.TileMode.CLAMP)
    }

    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL
        pathEffect = CornerPathEffect(10f)
    }
    /**
     * The fill under the curve fades from light blue at the top to transparent at 90 percent of
     * the view height.
     */
    private val fillColors = intArrayOf(
        ScreenUtils.getThemeColor(R.attr.attr_light_blue, context),
        Color.TRANSPARENT
    )
    /**
     * Pixel distance between the long-press caption and its point: the caption goes below the
     * point in the top half of the view and above it in the bottom half.
     */
    private val labelOffset = 150f

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // computeScale reads the first item, so an empty list must skip all scale work; the
        // message is centred on the screen width and half the view height.
        if (assetInfoList.isEmpty()) {
            // The 14dp size stays on the shared valuePaint; drawCurve sets it back to 12dp before
            // it writes values.
            valuePaint.textSize = ScreenUtils.dipToPx(context, 14f)
            val length = valuePaint.measureText(context.getString(R.string.analysis_no_data))
            canvas?.drawText(
                context.getString(R.string.analysis_no_data),
                (viewWidth - length)/2f, height/2f,
                valuePaint
            )
        } else {
            // The fill gradient depends on height, which is zero before layout, so it is built on
            // the first draw that has a real height.
            if (height != 0 && !gradientReady) {
                fillPaint.shader = LinearGradient(
                    0f,
                    0f, 0f, (height) * 0.9f, fillColors, null, Shader.TileMode.CLAMP
                )
                gradientReady = true
            }
            // Order matters here: computeScale fills yLabels, the scale bounds and yOffset that
            // the grid and curve need, and drawCurve sets the xStep used by the long-press code
            // below.
            computeScale()
            drawYGrid(canvas)
            drawCurve(canvas, fillPaint, linePaint, assetInfoList)
            drawXLabels(canvas)
            if (longPressed) {
                // Maps the finger's x to the nearest point. With xStep 100 and paddingLeft 20, a
                // touch at 270 gives round(2.5) = 3; results past either end are clamped to the
                // first or last index.
                var index: Int = Math.round((touchDownX - paddingLeft) / xStep)
                if (assetInfoList.isNotEmpty() && index >= assetInfoList.size) {
                    index = assetInfoList.size-1
                }
                if (index < 0) {
                    index = 0
                }
                // Distance of the highlighted value above the bottom of the scale, turned into
                // pixels below with the same formula drawCurve uses.
                val scaleValue = if (assetInfoList.isEmpty()) {
                    0.0
                } else {
                    getDisplayValue(assetInfoList[index]) - scaleMin
                }
                // The dashed marker fades in and out vertically; the shader is removed after
                // drawing so later text on valuePaint is a solid colour.
                valuePaint.shader = LinearGradient(
                    0f, 0f, 0f, height.toFloat(),
                    intArrayOf(
                        Color.TRANSPARENT,
                        ScreenUtils.getThemeColor(R.attr.attr_text_level2_color, context),
                        Color.TRANSPARENT
                    ),
                    null,
                    Shader.TileMode.CLAMP
                )
                valuePaint.pathEffect = DashPathEffect(floatArrayOf(5f, 5f, 5f, 5f), 1f)
                valuePaint.strokeWidth = 3f
                valuePaint.style = Paint.Style.STROKE
                val path = Path()
                path.moveTo(paddingLeft + index * xStep, paddingTop)
                path.lineTo(paddingLeft + index * xStep, height - paddingBottom)
                canvas!!.drawPath(path, valuePaint)
                valuePaint.shader = null
                if (assetInfoList.isNotEmpty()) {
                    // Draws a filled dot in the curve colour, then a stroked ring in the content
                    // background colour at 0.65 of the radius on top of it.
                    circlePaint.color = lineColors.first()
                    circlePaint.style = Paint.Style.FILL
                    canvas?.drawCircle(
                        paddingLeft + index * xStep,
                        paddingTop + yOffset - ((yStep * scaleValue / valuePerPixel)).toFloat(),
                        pointRadius,
                        circlePaint
                    )
                    circlePaint.style = Paint.Style.STROKE
                    circlePaint.color = ScreenUtils.getThemeColor(R.attr.attr_bg_content, context)
                    canvas?.drawCircle(
                        paddingLeft + index * xStep,
                        paddingTop + yOffset - ((yStep * scaleValue / valuePerPixel)).toFloat(),
                        pointRadius * 0.65f,
                        circlePaint
                    )
                }
                // The caption is the point's date followed by its value with grouping and two
                // decimals, so 12345.6 becomes 12,345.60.
                val decimalFormat = DecimalFormat("#,##0.00")
                val text = String.format("%s  %s", assetInfoList[index].date, decimalFormat.format(getDisplayValue(assetInfoList[index])))
                valuePaint.textSize = ScreenUtils.dipToPx(context, 12f)
                valuePaint.style = Paint.Style.FILL
                textWidth = valuePaint.measureText(text)
                valuePaint.color = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context)
                // Centres the caption on the point, then shifts it so it never starts left of the
                // chart or ends past the chart's right edge.
                var xPos = paddingLeft + index * xStep - textWidth / 2
                if (xPos < paddingLeft)
                    xPos = paddingLeft
                if (xPos > paddingLeft + chartWidth - textWidth)
                    xPos = paddingLeft + chartWidth - textWidth
                // Moving the caption away from the edge nearest the point keeps it inside the view
                // at both the top and the bottom of the chart.
                var yPos = paddingTop + yOffset - ((yStep * scaleValue / valuePerPixel)).toFloat()
                if (yPos < height / 2)
                    yPos += labelOffset
                else
                    yPos -= labelOffset
                canvas!!.drawText(text, xPos, yPos, valuePaint)
            }
        }
    }

    /**
     * Spreads the labels evenly so the first starts at paddingLeft and the last starts one label
     * width before the chart's right end, measured on the first label; they sit a third of
     * paddingBottom above the bottom edge.
     */
    private fun drawXLabels(canvas: Canvas?) {
        if (xLabels.isNotEmpty()) {
            val textWidth = labelPaint.measureText(xLabels[0])
            var offset = (chartWidth - textWidth) / (xLabels.size - 1)
            xLabels.forEach { label ->
                canvas!!.drawText(
                    String.format("%s", label),
                    xLabels.indexOf(label) * offset + paddingLeft, height - paddingBottom / 3f, labelPaint
                )
            }
        }
    }

    /**
     * Builds one path through every point, fills that path closed down to the bottom grid line,
     * strokes the curve over the fill, then writes the first value at its point and the last
     * ending at its point. It needs computeScale to have run and draws nothing if the points or
     * the y labels are empty.
     */
    private fun drawCurve(
        canvas: Canvas?,
        fillPaint: Paint,
        linePaint: Paint,
        assetInfoList: ArrayList<PointInfo>
    ) {
        if (assetInfoList.isNotEmpty() && yLabels.isNotEmpty()) {
            // Points are spread over chartWidth, so n points leave n - 1 gaps; a single point gets
            // a step of 0 and sits at paddingLeft.
            xStep = if (assetInfoList.size > 1) chartWidth / (assetInfoList.size - 1) else 0f
            yStep = getYStep(yLabels.size)
            val curvePath = Path()
            for (i in assetInfoList.indices) {
                val item = assetInfoList[i]
                val x = paddingLeft + i * xStep
                // Worked example: scaleMin 1000, valuePerPixel 750, yStep 125, yOffset 500 and
                // paddingTop 50 place a value of 2500 at 50 + 500 - 125 * 2 = 300.
                val y = paddingTop + yOffset - ((yStep * (getDisplayValue(item) - scaleMin))/valuePerPixel).toFloat()
                if (i == 0) {
                    curvePath.moveTo(x, y)
                } else {
                    curvePath.lineTo(x, y)
                }
            }
            val fillPath = Path()
            fillPath.addPath(curvePath)
            // The fill is closed along the bottom grid line, paddingTop plus four bands, running
            // to the chart's right end and back to the left edge.
            fillPath.lineTo(paddingLeft + chartWidth, paddingTop + yStep * (yLabels.size - 1))//closePath of shadow
            fillPath.lineTo(paddingLeft, paddingTop + yStep * (yLabels.size - 1))
            fillPath.close()
            canvas!!.drawPath(fillPath, fillPaint)
            canvas.drawPath(curvePath, linePaint)
            for (i in assetInfoList.indices) {
                val item = assetInfoList[i]
                val x = i * xStep + paddingLeft
                val y = paddingTop + yOffset - ((yStep * (getDisplayValue(item) - scaleMin))/valuePerPixel).toFloat()
                valuePaint.textSize = ScreenUtils.dipToPx(context, 12f)
                // Values are written 50 pixels below a point in the top half of the view and 50
                // above it in the bottom half; the last value is shifted left by its own width so
                // it ends at its point.
                if (item == assetInfoList.first()) {
                    valuePaint.color = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context)
                    canvas.drawText(DecimalFormat("#,##0.00").format(getDisplayValue(item)), x,
                            if (y < height / 2) y + 50f else y - 50f, valuePaint)
                }
                if (item == assetInfoList.last()) {
                    val length = valuePaint.measureText(DecimalFormat("#,##0.00").format(getDisplayValue(item)))
                    valuePaint.color = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context)
                    canvas.drawText(DecimalFormat("#,##0.00").format(getDisplayValue(item)), x - length,
                            if (y < height / 2) y + 50f else y - 50f, valuePaint)
                }
            }
        }
    }

    /**
     * Draws one horizontal line per y label, yStep apart starting at paddingTop, across the screen
     * width minus the padding; the label text itself is not drawn.
     */
    private fun drawYGrid(canvas: Canvas?) {
        if (yLabels.isNotEmpty()) {
            gridPaint.textSize = ScreenUtils.dipToPx(context, 12f)
            yStep = getYStep(yLabels.size)
            yLabels.forEach { label ->
                canvas!!.drawLine(
                    paddingLeft, paddingTop + yStep * yLabels.indexOf(label),
                    viewWidth - paddingRight, paddingTop + yStep * yLabels.indexOf(label), gridPaint
                )
            }
        }
    }

    /**
     * Splits the plot height into size - 1 bands: with height 600 and five labels, each band is
     * (600 - 50 - 50) / 4 = 125 pixels. size must be greater than 1.
     */
    private fun getYStep(size: Int): Float {
        return (height - paddingTop - paddingBottom) / (size - 1)
    }

    /**
     * Marks the fill gradient for rebuilding at the current height and requests the redraw that
     * does it.
     */
    fun resetGradient() {
        gradientReady = false
        invalidate()
    }

    /**
     * Finds the data range, picks round bounds from scaleValues, and derives five labels, the
     * value per band and the bottom offset. For values from 1200 to 3500 it picks 1000 and 4000,
     * which gives the labels 4000.00, 3250.00, 2500.00, 1750.00 and 1000.00 and 750 per band. The
     * list must not be empty.
     */
    private fun computeScale() {
        // Every field is reset first so nothing from the previous draw carries over; the scaleMax
        // search below depends on scaleMax starting at 0.0.
        zeroOffset = 0.0
        maxValue = 0.0
        minValue = 0.0
        scaleMax = 0.0
        scaleMin = 0.0
        yOffset = 0f
        valuePerPixel = 0.0
        yStep = 100f
        xStep = 0f

        maxValue = getDisplayValue(assetInfoList.first())
        assetInfoList.forEach {
            if (getDisplayValue(it) > maxValue) {
                maxValue = getDisplayValue(it)
            }
        }
        minValue = getDisplayValue(assetInfoList.first())
        assetInfoList.forEach {
            if (getDisplayValue(it) < minValue) {
                minValue = getDisplayValue(it)
            }
        }
        // The scan is ascending, so scaleMin ends as the last entry strictly below the minimum (a
        // minimum of exactly 1000 gives 800) and scaleMax as the first entry strictly above the
        // maximum. A scaleMax of exactly 0.0 still passes the zero test and is replaced by the
        // next larger entry.
        for (i in scaleValues.indices) {
            if (scaleValues[i] < minValue) {
                scaleMin = scaleValues[i]
            }
            if (scaleValues[i] > maxValue && scaleMax == 0.0) {
                scaleMax = scaleValues[i]
            }
        }
        //computeScaleAndGrid
        val stepList = ArrayList<Double>()
        // Each sign case builds the same five labels, from scaleMax down to scaleMin in quarter
        // steps, with yOffset at four bands and a quarter of the range per band.
        if (scaleMax >= 0 && scaleMin >= 0) {
            val step = (scaleMax - scaleMin)
            stepList.add(scaleMin + step / 4 * 4)
            stepList.add(scaleMin + step / 4 * 3)
            stepList.add(scaleMin + step / 4 * 2)
            stepList.add(scaleMin + step / 4 * 1)
            stepList.add(scaleMin)
            yOffset = 4f * getYStep(stepList.size)
            valuePerPixel = Math.abs(step) / 4.0
        } else if (scaleMax >= 0 && scaleMin <= 0) {
            val step = (scaleMax - scaleMin)
            stepList.add(scaleMin + step / 4 * 4)
            stepList.add(scaleMin + step / 4 * 3)
            stepList.add(scaleMin + step / 4 * 2)
            stepList.add(scaleMin + step / 4 * 1)
            stepList.add(scaleMin)
            yOffset = 4f * getYStep(stepList.size)
            valuePerPixel = Math.abs(step) / 4.0
        } else if (scaleMax <= 0 && scaleMin <= 0) {
            val step = (scaleMax - scaleMin)
            stepList.add(scaleMin + step / 4 * 4)
            stepList.add(scaleMin + step / 4 * 3)
            stepList.add(scaleMin + step / 4 * 2)
            stepList.add(scaleMin + step / 4 * 1)
            stepList.add(scaleMin)
            yOffset = 4f * getYStep(stepList.size)
            valuePerPixel = Math.abs(step) / 4.0
        }
        // Labels always have at least one integer digit, exactly two decimals and no grouping, so
        // -0.5 becomes -0.50.
        yLabels.clear()
        for (i in stepList.indices) {
            val decimalFormat = DecimalFormat("######0.00")
            yLabels.add(decimalFormat.format(stepList[i]))
        }
        if (assetInfoList.isNotEmpty()) {
            xLabels.clear()
            // Two or four points get only the first and last dates; any other count also gets the
            // date at size / 2, which is index 2 for five points.
            when (assetInfoList.size) {
                2, 4 -> {
                    xLabels.add(assetInfoList[0].date)
                    xLabels.add(assetInfoList.last().date)
                }
                else -> {
                    xLabels.add(assetInfoList[0].date)
                    xLabels.add(assetInfoList[assetInfoList.size / 2].date)
                    xLabels.add(assetInfoList.last().date)
                }
            }
        }
    }

    /**
     * This is the single place that chooses which field is plotted, scaled and printed.
     */
    private fun getDisplayValue(assetInfo: PointInfo): Double {
        return if (isPercentageChart) assetInfo.percentage else assetInfo.value
    }

    /**
     * Message code for the delayed long-press trigger; touchDownX and touchDownY hold the latest
     * finger position, which the highlight follows.
     */
    private val longPressWhat = 1000
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var moved = false
    /**
     * When the long-press message arrives, it stops the scroll view from taking over the gesture,
     * turns on long-press mode and redraws.
     */
    private val longPressHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == longPressWhat) {
                scrollView?.requestDisallowInterceptTouchEvent(true)
                longPressed = true
            }
            invalidate()
            super.handleMessage(msg)
        }
    }

    /**
     * Consumes every event and redraws after each one. A press arms a 300 ms long-press timer, and
     * a move of more than 10 pixels before it fires cancels the timer. That distance is measured
     * from the previous event, since the position is updated on every move, which also lets the
     * highlight track the finger once the mode is on.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                moved = false
                longPressHandler.sendEmptyMessageDelayed(longPressWhat, 300)
                touchDownX = event.x
                touchDownY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (!moved) {
                    val distance = Math.sqrt(
                            Math.pow((touchDownX - event.x).toDouble(), 2.0) + Math.pow((touchDownY - event.y).toDouble(), 2.0)
                    ).toInt()
                    if (distance > 10) {
                        longPressHandler.removeMessages(longPressWhat)
                        moved = true
                    }
                }
                touchDownX = event.x
                touchDownY = event.y
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_UP
            -> {
                // Release, cancel or a second finger lifting ends long-press mode, lets the scroll
                // view intercept touches again and drops any pending timer.
                scrollView?.requestDisallowInterceptTouchEvent(false)
                longPressed = false
                longPressHandler.removeMessages(longPressWhat)
            }
        }
        invalidate()
        return true
    }

    /**
     * Optional parent scroller that is told to stop or resume intercepting touches around a long
     * press; while it is null, that step is skipped.
     */
    private var scrollView : EdgeScrollView? = null
    fun setScrollView(view: EdgeScrollView?) {
        scrollView = view
    }

}
