package com.solralio.payment_sdk.scanner

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

/**
 * A [TextureView] that can be adjusted to a specified aspect ratio.
 */
class AutoFitTextureView @JvmOverloads
constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TextureView(context, attrs, defStyle) {

	private var ratioWidth = 0
	private var ratioHeight = 0

	/**
	 * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
	 * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
	 * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
	 *
	 * @param width  Relative horizontal size
	 * @param height Relative vertical size
	 */
	fun setAspectRatio(width: Int, height: Int) {
		if (width < 0 || height < 0) {
			throw IllegalArgumentException("Size cannot be negative.")
		}
		ratioWidth = width
		ratioHeight = height
		requestLayout()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		val width = MeasureSpec.getSize(widthMeasureSpec)
		val height = MeasureSpec.getSize(heightMeasureSpec)
		// A zero in either part means no ratio has been set, so the measured spec is used as it
		// is; this also keeps the next divisions from dividing by zero.
		if (ratioWidth == 0 || ratioHeight == 0) {
			setMeasuredDimension(width, height)
		} else {
			// Picks the larger size that still fits. For example, with a 1080x1920 spec and a 3:4
			// ratio, 1080 < 1920*3/4 = 1440, so the result is 1080x1440.
			if (width < height * ratioWidth / ratioHeight) {
				setMeasuredDimension(width, width * ratioHeight / ratioWidth)
			} else {
				setMeasuredDimension(height * ratioWidth / ratioHeight, height)
			}
		}
	}

	companion object {
		private val TAG = AutoFitTextureView::class.java.simpleName
	}
}
