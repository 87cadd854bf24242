/*
 * Shows every distance step from BandData as a checkbox row and keeps checkedList in step with the
 * user's ticks. Each bind labels the row and checks it when its distance is already in
 * checkedList. It then attaches a handler that notifies meterSelectedListener and adds or removes
 * that distance. checkedList is the list passed in and is edited in place, so the caller sees the
 * changes.
 */
package com.re.mibandmaps.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.navigation.BandData
import com.re.mibandmaps.R

class MetersListAdapter(
    var context: Context,
    var checkedList: MutableList<Int>,
    var meterSelectedListener: OnMeterSelectedListener?
) :
    RecyclerView.Adapter<MetersListAdapter.MeterViewHolder>() {
    /**
     * Rows come from BandData's distance steps, while checkedList holds only the chosen distances.
     */
    val fullList = BandData.instance.distanceSteps

    interface OnMeterSelectedListener {
        fun onMeterSelected(meter: Int, isChecked: Boolean)
    }

    override fun getItemCount(): Int {
        return fullList.size
    }

    override fun onBindViewHolder(holder: MeterViewHolder, position: Int) {
        holder.bind()
    }


    override fun onCreateViewHolder(parent: ViewGroup, position: Int): MeterViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.meters_list_item, parent, false)
        return MeterViewHolder(view)
    }

    /**
     * Values below 1000 stay in meters. Larger values are divided as a Double, so 500 gives "500
     * m", 1500 gives "1.5 km" and 2000 gives "2.0 km".
     */
    private fun getTextByDistance(distance: Int): String {
        return if (distance < 1000) {
            "$distance m"
        } else {
            "${(distance / 1000.0)} km"

        }
    }

    inner class MeterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            (itemView as CheckBox).text = getTextByDistance(fullList[adapterPosition])
            (itemView as CheckBox).setOnCheckedChangeListener(null)
            (itemView as CheckBox).isChecked = checkedList.contains(fullList[adapterPosition])
            (itemView as CheckBox).setOnCheckedChangeListener { compoundButton: CompoundButton, check: Boolean ->

                if (meterSelectedListener != null) {
                    // The listener runs before checkedList is updated, so during this call the
                    // list does not yet reflect the new state.
                    meterSelectedListener!!.onMeterSelected(fullList[adapterPosition], check)
                }
                if (check)
                    checkedList.add(fullList[adapterPosition])
                else
                    checkedList.remove(fullList[adapterPosition])
            }
        }
    }
}
