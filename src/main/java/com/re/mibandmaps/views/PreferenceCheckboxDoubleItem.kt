/*
 * A settings row view that shows two lines of text and a checkbox. The init block reads the text
 * and checked state from XML attributes, then inflates the layout and fills it from them. Tapping
 * anywhere on the row toggles the checkbox, and callers hear the changes through
 * setOnCheckedChangedListener.
 */
package com.re.mibandmaps.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.re.mibandmaps.R

class PreferenceCheckboxDoubleItem(context: Context, attrs: AttributeSet?, defStyleAttr: Int):FrameLayout(context,
    attrs,
    defStyleAttr
){

    var primaryText: String? = null
    var secondaryText: String? = null
    var checked: Boolean? = null
        set(value) {
            field = value
            // Before the layout is inflated, this lookup finds nothing, so the safe call skips it;
            // a null value throws.
            findViewById<CheckBox>(R.id.preference_checkbox_double_item_check)?.isChecked = value!!
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null): this(context, attrs, 0)

    init {
        val attrsTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCheckboxDoubleItem, 0, 0)
        try {

            primaryText = attrsTypedArray.getString(R.styleable.PreferenceCheckboxDoubleItem_primaryText)
            secondaryText = attrsTypedArray.getString(R.styleable.PreferenceCheckboxDoubleItem_secondaryText)
            checked = attrsTypedArray.getBoolean(R.styleable.PreferenceCheckboxDoubleItem_checked, false)

        } finally {
            // The typed array is recycled even if reading an attribute fails.
            attrsTypedArray.recycle()
        }
        // This runs after the attributes are read, so the inflated views get their values.
        init()
    }

    private fun init() {

        var view = LayoutInflater.from(context).inflate(R.layout.preference_checkbox_double_item, this, false)
        addView(view)

        findViewById<TextView>(R.id.preference_checkbox_double_item_primary_text).text = primaryText
        findViewById<TextView>(R.id.preference_checkbox_double_item_secondary_text).text = secondaryText
        findViewById<CheckBox>(R.id.preference_checkbox_double_item_check).isChecked = checked!!

        // Toggling the checkbox fires the listener set through setOnCheckedChangedListener, so
        // taps on the row report changes too.
        findViewById<ConstraintLayout>(R.id.preference_checkbox_double_item_layout).setOnClickListener {
            findViewById<CheckBox>(R.id.preference_checkbox_double_item_check).toggle()
        }

    }

    fun setOnCheckedChangedListener(l: CompoundButton.OnCheckedChangeListener){
        findViewById<CheckBox>(R.id.preference_checkbox_double_item_check).setOnCheckedChangeListener(l)
    }

}
