package com.solralio.payment_sdk.scanner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.drawable.DrawableCompat
import com.solralio.payment_sdk.R

/**
 * Button whose first relative compound drawable is tinted with [tintColor].
 */
class ActionButton @JvmOverloads
constructor(context: Context, attrs: AttributeSet?) :
    androidx.appcompat.widget.AppCompatButton(context, attrs) {

    private var color = 0
    var tintColor : Int
        get() = color
        set(value) {
            // The color is stored before the tint is applied, because applyTint reads the field
            // rather than the setter's value.
            color = value
            applyTint()
        }

    init {
        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme
            .obtainStyledAttributes(attrs, R.styleable.ActionButton, 0, 0)
        // Without a tint in the styled attributes, color stays at zero and no tint is applied; the
        // Color.WHITE default is then never used.
        if (typedArray.hasValue(R.styleable.ActionButton_tint)) {
            color = typedArray.getColor(R.styleable.ActionButton_tint, Color.WHITE)
            applyTint()
        }
    }

    private fun applyTint() {
        // Index 0 of the relative drawables is the start drawable; when none is set, this is null
        // and no tint is applied.
        var drawable = compoundDrawablesRelative[0] ?: return
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, color)
    }
}
