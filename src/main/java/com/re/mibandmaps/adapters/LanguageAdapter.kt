/*
 * Lists locales as radio-button rows and reports the one the user picks through
 * onLanguageSelected. The selected field holds the index of the checked row. Bind checks only the
 * row whose position equals it, and a user check writes the new index there before calling the
 * listener. Every created row's RadioButton is also added to the shared radioGroup.
 */
package com.re.mibandmaps.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.re.mibandmaps.GRadioGroup
import com.re.mibandmaps.R
import java.util.Locale

class LanguageAdapter(val context: Context, val languages: ArrayList<Locale>, var selected :Int) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {
        var onLanguageSelected: OnLanguageSelected?=null
        var radioGroup = GRadioGroup()

    interface OnLanguageSelected {
        fun onLanguageSelected(item: Locale, position: Int)
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(languages.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): LanguageViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.language_item, parent, false)
        return LanguageViewHolder(view)
    }

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // This runs once per created holder, not once per bind, so the group gains one button
            // for each row view that RecyclerView creates.
            radioGroup.add(itemView as RadioButton)
        }

        fun bind(item: Locale) {
            (itemView as RadioButton).text = item.displayName.capitalize()
            (itemView as RadioButton).setOnCheckedChangeListener (null)
            (itemView as RadioButton).isChecked=selected==adapterPosition
            // If no listener is set when the row is bound, the row gets no check handler at all,
            // so rows bound earlier ignore a listener assigned later until they are rebound.
            // Unchecks are never reported.
            onLanguageSelected?.let { listener ->
            (itemView as RadioButton).setOnCheckedChangeListener { _: CompoundButton, check: Boolean ->
                if (check) {
                    selected=adapterPosition
                    Log.e("selected", adapterPosition.toString())
                    listener.onLanguageSelected(languages[adapterPosition], adapterPosition)

                }
            }
            }
        }

    }

}
