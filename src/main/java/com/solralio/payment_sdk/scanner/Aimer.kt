package com.solralio.payment_sdk.scanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.solralio.payment_sdk.R

/**
 * Aimer view, drawing a cross in the middle of its bounds
 */
class Aimer
constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs) {

    companion object {
        // color (int) : #ff0000
        // strokeWidth (dimension) : 4dp
        private const val DEF_STROKE_WIDTH = 4.0F
    }

    var color: Int
        get() = paint.color
        set(value) { paint.color = value }
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var strokeWidth: Float
        get() = paint.strokeWidth
        set(value) { paint.strokeWidth = value }

    private val rect = RectF()

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.MITER
        // A shadow layer on a Paint is drawn only with software rendering, which is why the layer
        // type is set from this paint next.
        paint.setShadowLayer(5f, 0f, 0f, Color.WHITE)

        // Allow shadow
        setLayerType(LAYER_TYPE_SOFTWARE, paint)

        setupAttributes(attrs)
    }

    // Called once size of this view has been determined
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Padding is taken out here only, so a change to padding after layout is not seen until
        // the size changes again.
        rect.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            w - paddingRight.toFloat(),
            h - paddingBottom.toFloat()
        )
    }

    /**
     * Draws the cross
     *
     * @param canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw path
        canvas?.drawPath(createPath(), paint)
    }

    // Set options defined in the corresponding styles file
    private fun setupAttributes(attrs: AttributeSet?)
    {
        var typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.Bracket, 0, 0)

        // Reads the Bracket styleable, so one set of attributes configures both this view and
        // Bracket; only the default color differs, red here.
        color = typedArray.getColor(R.styleable.Bracket_color, Color.RED)
        strokeWidth = typedArray.getDimension(R.styleable.Bracket_strokeWidth, DEF_STROKE_WIDTH)
    }

    // Create the path for the cross
    private fun createPath(): Path {

        val path = Path()
        val widthSize = 100

        val boundingBox = RectF(rect)
        // Insets the box by a fixed 100 pixels on each side, so a 400x400 view gives arms 100
        // pixels long; a view smaller than 200 pixels in either direction inverts the box.
        boundingBox.inset(widthSize.toFloat(), widthSize.toFloat())

        val centerX = boundingBox.centerX()
        val centerY = boundingBox.centerY()

        // top
        path.moveTo(centerX, centerY)
        path.lineTo(centerX, boundingBox.top)

        // bottom
        path.moveTo(centerX, centerY)
        path.lineTo(centerX, boundingBox.bottom);

        // left
        path.moveTo(centerX, centerY)
        path.lineTo(boundingBox.left, centerY)

        // right
        path.moveTo(centerX, centerY)
        path.lineTo(boundingBox.right, centerY);

        return path
    }
}
