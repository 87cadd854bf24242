package com.re.mibandmaps

import android.view.View
import android.widget.RadioButton

/**
 * Classe de radiogroup voadora, permite juntar dois ou mais radio buttons no mesmo layout
 * (Diferente deles precisarem ser filhos diretos do view).
 */
class GRadioGroup{
    /** lista de radios controlados.  */
    var radios: MutableList<RadioButton>
    /** método utilizado com o intuito de refazer o comportamento de exclusividade entre os radio
     * buttons. Já que eles são obviamente inexclusivos entre si.  */
    internal var onClick: View.OnClickListener = object : View.OnClickListener {
        // Clicking one button unchecks every other button in the group; the clicked button keeps
        // its own checked state.
        override fun onClick(view: View?) {
            for (rb in radios) {
                if (view != rb)
                    rb.isChecked = false
            }
        }
    }

    /**
     * The ids are looked up under the given view, so the buttons can sit at any depth in it, not
     * just as direct children.
     */
    constructor(activity: View, vararg radiosIDs: Int) {
        this.radios = arrayListOf()
        for (i in radiosIDs) {
            val rb: RadioButton? = activity.findViewById<View>(i) as RadioButton?
            if (rb != null) {
                radios.add(rb)
                // This replaces any click listener the button already had.
                rb.setOnClickListener(onClick)
            }
        }
    }

    /**
     * Every button is given the shared listener, so each one clears the others when clicked.
     */
    constructor(vararg radios: RadioButton) {
        this.radios = arrayListOf()
        for (rb in radios) {
            this.radios.add(rb)
            rb.setOnClickListener(onClick)
        }
    }

    fun add(rb: RadioButton) {
        radios.add(rb)
        rb.setOnClickListener(onClick)
    }

    /**
     * Removed buttons keep the shared listener, but the listener only walks the current list, so
     * they neither clear nor are cleared.
     */
    fun clear(){
        radios.clear()
    }
}
