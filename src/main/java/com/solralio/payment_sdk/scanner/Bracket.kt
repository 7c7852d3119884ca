/*
 * Draws four L-shaped corner marks inside the view's padded bounds, styled by a shared stroke
 * paint whose color and width come from XML attributes or the public properties. The padded
 * rectangle is recomputed on each size change and read by onDraw, which builds a new path every
 * frame with 100-pixel arms.
 */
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
 * Bracket view, drawing the four corners of its bounds
 */
class Bracket
constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs) {

    companion object {
        // color (int) : #ffffff
        // strokeWidth (dimension) : 4dp
        private const val DEF_STROKE_WIDTH = 4.0F
    }

    var color: Int
        get() = paint.color
        set(value) { paint.color = value }
    // Backing store for color and strokeWidth, so setting either property changes the next draw
    // directly.
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var strokeWidth: Float
        get() = paint.strokeWidth
        set(value) { paint.strokeWidth = value }

    private val rect = RectF()

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.MITER
        // The shadow only renders because of the software layer set just below.
        paint.setShadowLayer(7f, 0f, 0f, Color.BLACK)

        // Allow shadow
        setLayerType(LAYER_TYPE_SOFTWARE, paint)

        // Runs after the paint is configured, so XML values override the paint's default color and
        // stroke width.
        setupAttributes(attrs)
    }

    // Called once size of this view has been determined
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Padding is subtracted in view coordinates; for example, w=500 with 20 padding on each
        // side gives left 20 and right 480.
        rect.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            w - paddingRight.toFloat(),
            h - paddingBottom.toFloat()
        )
    }

    /**
     * Draws the bracket corners
     *
     * @param canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw path
        canvas?.drawPath(
            createCornersPath(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom,
                100.0f),
            paint)
    }

    // Set options defined in the corresponding styles file
    private fun setupAttributes(attrs: AttributeSet?)
    {
        var typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.Bracket, 0, 0)

        // Missing attributes fall back to white and DEF_STROKE_WIDTH, which getDimension returns
        // unconverted as pixels.
        color = typedArray.getColor(R.styleable.Bracket_color, Color.WHITE)
        strokeWidth = typedArray.getDimension(R.styleable.Bracket_strokeWidth, DEF_STROKE_WIDTH)
    }

    // Create the path for the bracket
    private fun createCornersPath(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        cornerLength: Float): Path {

        val path = Path()

        // Top left
        path.moveTo(left, top + cornerLength)
        // With left=20, top=20 and arm 100, this corner runs (20,120)→(20,20)→(120,20); each
        // moveTo starts a separate, unjoined subpath.
        path.lineTo(left, top)
        path.lineTo(left + cornerLength, top)

        // Top right
        path.moveTo(right - cornerLength, top)
        path.lineTo(right, top)
        path.lineTo(right, top + cornerLength)

        // Bottom left
        path.moveTo(left, bottom - cornerLength)
        path.lineTo(left, bottom)
        path.lineTo(left + cornerLength, bottom)

        // Bottom right
        path.moveTo(right - cornerLength, bottom)
        path.lineTo(right, bottom)
        path.lineTo(right, bottom - cornerLength)

        return path
    }
}
