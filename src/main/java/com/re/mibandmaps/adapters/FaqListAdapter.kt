/*
 * Presents paired question and answer strings as a list of collapsible rows. onCreateViewHolder
 * inflates each faq_item row, and onBindViewHolder passes the question and answer that share an
 * index to FaqViewHolder. The holder fills both texts, hides the answer and wires the header to
 * toggle it. Expanded state lives only in the row's views, so nothing in the adapter remembers
 * which answers were open.
 */
package com.re.mibandmaps.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.re.mibandmaps.R

class FaqListAdapter(
    val context: Context, val questions: Array<String>,
    val answers: Array<String>,
) :
    RecyclerView.Adapter<FaqListAdapter.FaqViewHolder>() {

    override fun getItemCount(): Int {
        // Taking the smaller length keeps every bound index valid in both arrays. With 5 questions
        // and 4 answers the list shows 4 rows, and the fifth question is never displayed.
        return questions.size.coerceAtMost(answers.size)

    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        holder.bind(questions.get(position), answers.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.faq_item, parent, false)
        return FaqViewHolder(view)
    }


    /**
     * The click listener is reattached on every bind, and each bind starts collapsed, so a
     * recycled row does not keep the expanded state its previous item left.
     */
    class FaqViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(question: String, answer: String) {
            view.findViewById<TextView>(R.id.faq_question).text = question
            view.findViewById<TextView>(R.id.faq_answer).text = answer
            view.findViewById<TextView>(R.id.faq_answer).visibility = View.GONE
            view.findViewById<ImageView>(R.id.arrow_icon).rotation = 0f
            // Tapping the header toggles the answer and flips the arrow
            view.findViewById<ConstraintLayout>(R.id.faq_question_header).setOnClickListener {
                if (view.findViewById<TextView>(R.id.faq_answer).visibility == View.GONE) {
                    view.findViewById<TextView>(R.id.faq_answer).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.arrow_icon).rotation = 180f

                } else {
                    view.findViewById<TextView>(R.id.faq_answer).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.arrow_icon).rotation = 0f
                }
            }

        }
    }

}
