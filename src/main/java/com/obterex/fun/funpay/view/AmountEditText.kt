/*
 * Amount input field that checks each edit before it is applied and draws a small magnitude label
 * under the text. An InputFilter splices the proposed change into the current text, tests it
 * against the amount pattern in RegexPatterns and tells the OnAmountChangeListener whether a
 * positive amount is present. A TextWatcher then resizes the font and picks the unit label from
 * the numeric value, and onDraw paints a grey triangle with that label beneath it whenever the
 * label is not empty.
 */
package com.obterex.`fun`.funpay.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue

import com.obterex.`fun`.funbase.view.ClearEditText
import com.zhuge.CommonUtils
import com.zhuge.LogUtils
import com.zhuge.RegexPatterns

class AmountEditText : ClearEditText {
    // 上下文
    private lateinit var context: Context

    // 定义画笔、文本画笔和路径
    private lateinit var paint: Paint
    private lateinit var textPaint: Paint
    private lateinit var path: Path

    // 输入金额和监听器
    private var amountText: String = ""
    private var listener: OnAmountChangeListener? = null

    // 可显示的最大宽度和高度
    private val maxWidthDp = 200
    /**
     * Like maxWidthDp, this caps the size when the spec is AT_MOST and becomes the size when the
     * spec is UNSPECIFIED.
     */
    private val maxHeightDp = 80

    // 字符偏移量、间距、宽度等属性
    private val offsetX = 9
    private val tipWidth = 6
    private val tipGap = 4
    /**
     * bottomOffset is the y, in dp, of the triangle base and the top of the label band; tipGap is
     * the triangle's height.
     */
    private val bottomOffset = 65
    private val labelHeight = 15

    // 单位标签
    private var unitLabel = ""

    // 初始化输入过滤器并实现接口方法
    private val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        filterInput(this, source, start, end, dest, dstart, dend)
    }

    /**
     * Property initializers run before each constructor body, so inputFilter already exists when
     * setupListeners installs it; initView then sets the lateinit drawing fields.
     */
    constructor(context: Context) : super(context) {
        setupListeners()
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupListeners()
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupListeners()
        initView(context)
    }

    private fun initView(context: Context) {
        this.context = context
        // 定义填充画笔、文本画笔
        this.paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        this.path = Path()
        this.textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.style = Paint.Style.FILL
    }

    /**
     * Replaces the whole filter array, so the amount filter is re-added ahead of the new
     * LengthFilter, whose default is 12.
     */
    fun setInputFliterLength(length: Int) {
        setFilters(arrayOf<InputFilter>(inputFilter, InputFilter.LengthFilter(length)))
    }

    private fun setupListeners() {
        // 设置输入过滤器
        setFilters(arrayOf<InputFilter>(inputFilter, InputFilter.LengthFilter(12)))
        // 设置文本样式
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        // 添加文本变化监听
        addAmountWatcher()
    }

    // 辅助函数，用于替换范围内的字符，出错时返回原值
    private fun replaceRange(
        old: String,
        value: CharSequence,
        before: Int,
        after: Int
    ): String {
        // Example: old "123", value "9", before 1, after 2 gives "193"; out-of-range indices make
        // substring throw and old is returned.
        return try {
            old.substring(0, before) + value + old.substring(after, old.length)
        } catch (e: Exception) {
            old
        }

    }

    // 添加文本变化监听器，按内容调整文字大小和单位标签
    private fun addAmountWatcher() {
        // 添加文本变化监听器
        addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // 17sp is used only while the field is empty; any character switches to 37sp.
                if (charSequence.isEmpty()) {
                    // 当文本为空时设置文本大小
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                } else {
                    // 当文本不为空时设置文本大小
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 37f)
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Runs after the filter has decided, so the label follows the text actually shown.
            override fun afterTextChanged(s: Editable) {
                updateUnitLabel(s.toString())
            }

        })
    }

    // 通知金额改变监听器
    private fun notifyAmountChange(enableNext: Boolean) {
        listener?.onAmountChange(enableNext)
    }

    // 设置编辑改变监听器
    fun setOnEditChangeListener(listener: OnAmountChangeListener?) {
        this.listener = listener
    }

    // 自定义测量方法
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var widthSize: Int
        var heightSize: Int

        // 获取测量模式和尺寸
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // 根据测量模式设置宽度
        widthSize = when (widthMode) {
            // 如果设置成固定的尺寸或者match_parent
            MeasureSpec.EXACTLY -> widthSize

            // 如果设置成自适应
            MeasureSpec.AT_MOST -> Math.min(
                dpToPx(maxWidthDp.toDouble()),
                widthSize
            )

            else -> dpToPx(maxWidthDp.toDouble())
        }

        // 根据测量模式设置高度
        heightSize = when (heightMode) {
            // 如果设置成固定的尺寸或者match_parent
            MeasureSpec.EXACTLY -> heightSize
            // Example: with a 150dp AT_MOST limit the height becomes 80dp; with 50dp it stays
            // 50dp.
            MeasureSpec.AT_MOST -> Math.min(
                dpToPx(maxHeightDp.toDouble()),
                heightSize
            )

            else -> dpToPx(maxHeightDp.toDouble())
        }

        // 根据宽度高度设置布局
        setMeasuredDimension(widthSize, heightSize)
    }

    // 自定义绘图方法
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawDecorations(canvas)
    }

    // 绘制装饰方法
    private fun drawDecorations(canvas: Canvas) {
        // 绘制三角形和单位标签
        if (!TextUtils.isEmpty(unitLabel)) {
            // Both are skipped while unitLabel is empty, as for amounts below 1000.
            drawTriangle(canvas)
            drawUnitLabel(canvas)
        }
    }

    // dp转换为px
    private fun dpToPx(dp: Double): Int {
        return CommonUtils.dpToPx(context, dp)
    }

    // 绘制三角形
    private fun drawTriangle(canvas: Canvas) {
        paint.color = Color.parseColor("#D8D8D8")
        // In dp terms the apex is at (12, 61) over a base from (15, 65) to (9, 65); each term is
        // converted to px separately.
        path.moveTo(
            (dpToPx(offsetX.toDouble()) + dpToPx(tipWidth.toDouble()) * 0.5).toFloat(),
            (dpToPx(bottomOffset.toDouble()) - dpToPx(tipGap.toDouble())).toFloat()
        )
        path.lineTo(
            (dpToPx(offsetX.toDouble()) + dpToPx(tipWidth.toDouble())).toFloat(),
            dpToPx(bottomOffset.toDouble()).toFloat()
        )
        path.lineTo(dpToPx(offsetX.toDouble()).toFloat(), dpToPx(bottomOffset.toDouble()).toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }

    // 绘制单位标签
    private fun drawUnitLabel(canvas: Canvas) {
        // Moves the origin to the triangle's base line, so the baseline below lies inside the
        // labelHeight band.
        canvas.translate(0f, dpToPx(bottomOffset.toDouble()).toFloat())
        textPaint.color = Color.parseColor("#D8D8D8")
        textPaint.textSize = dpToPx(10.0).toFloat()
        // Half the amount by which the text is wider than the triangle base; subtracting it from
        // offsetX centers the text under the triangle. Example: text 20px, base 6px gives overhang
        // 7.
        val overhang: Float =
            (((textPaint.measureText(unitLabel) - dpToPx(tipWidth.toDouble())) * 0.5).toFloat())
        val fontMetrics: Paint.FontMetrics = textPaint.fontMetrics
        val fontHeight: Float = fontMetrics.bottom - fontMetrics.top
        // Centers the font box in the band: band 15, font height 12 and bottom 3 give 15 - 1.5 - 3
        // = 10.5.
        val baseline: Float =
            dpToPx(labelHeight.toDouble()) - (dpToPx(labelHeight.toDouble()) - fontHeight) / 2 - fontMetrics.bottom
        val textX: Float = dpToPx(offsetX.toDouble()) - overhang
        canvas.drawText(unitLabel, textX, baseline, textPaint)
    }

    // 更新单位标签
    private fun updateUnitLabel(amount: String) {
        // Empty or unparseable text keeps 0.0 and so an empty label. Example: 2500 gets the first
        // label, 12000 the second, and 100000000 or more the last.
        var amountObj = 0.0
        try {
            if (!TextUtils.isEmpty(amount)) {
                amountObj = amount.toDouble()
            }
        } catch (_: Exception) {
        }
        // 更新单位标签
        unitLabel = if (amountObj in 1000.0..9999.99) {
            "千"
        } else if (amountObj in 10000.0..99999.99) {
            "万"
        } else if (amountObj in 100000.0..999999.99) {
            "十万"
        } else if (amountObj in 1000000.0..9999999.99) {
            "百万"
        } else if (amountObj in 10000000.0..99999999.99) {
            "千万"
        } else if (amountObj >= 100000000) {
            "亿"
        } else {
            ""
        }
        // 刷新绘制
        invalidate()
    }

    /**
     * enableNext is true only when an accepted candidate parses to a value above zero.
     */
    interface OnAmountChangeListener {
        fun onAmountChange(enableNext: Boolean)
    }

    companion object {

        /**
         * Returns the replacement for source: source accepts the edit, an empty string drops
         * inserted characters. A deletion has an empty source, so it is applied whichever branch
         * is taken.
         */
        private fun filterInput(
            amountEditText: AmountEditText,
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {

            try {
                //眼睛看到的当前值 (dest: the text being replaced, empty on setText)
                val currentValue = dest?.toString() ?: ""
                // The candidate is stored before validation, so amountText holds it even when the
                // edit is refused.
                amountEditText.amountText = amountEditText.replaceRange(
                    old = currentValue,
                    value = source,
                    before = dstart,
                    after = dend
                )

                if (!TextUtils.isEmpty(amountEditText.amountText)) {

                    when {
                        (start == 0 && end == 0 && dstart == 0 && dend == 0) -> {
                            // An empty source at position 0 leaves the text unchanged; the
                            // listener gets false and control falls through to the final empty
                            // return.
                            amountEditText.notifyAmountChange(false)
                        }

                        RegexPatterns.matches(
                            amountEditText.amountText,
                            RegexPatterns.amount9Digits2Decimals
                        ) -> {
                            // After stripping trailing zeros the text is parsed; a value of zero
                            // or less disables next.
                            val newValue = CommonUtils.stripTrailingZeros(amountEditText.amountText)
                            val editValue = CommonUtils.parseDoubleSafe(newValue)
                            if (editValue > 0.0) {

                                amountEditText.notifyAmountChange(true)
                            } else {
                                amountEditText.notifyAmountChange(false)
                            }
                            return source
                        }

                        // A candidate that fails the pattern but contains a decimal point is
                        // refused and disables next.
                        amountEditText.amountText.contains(".") -> {
                            amountEditText.notifyAmountChange(false)
                            return ""
                        }

                        "." == source.toString() -> {
                            return source

                        }
                    }
                } else {
                    // The edit would empty the field; next is disabled, and since source is empty
                    // the deletion still happens.
                    amountEditText.notifyAmountChange(false)
                }
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
            // Reached by every path that did not return earlier, including failing candidates
            // without a decimal point and logged exceptions.
            return ""
        }

    }
}
