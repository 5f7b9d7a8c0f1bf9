/*
 * A single-choice list of language names. The checked row follows currentLanguagePosition, and a
 * tap moves the check to that row and redraws the list. Callers read currentLanguagePosition to
 * learn the choice and can set it through updateCurrentLanguagePosition.
 */
package uit.quocnguyen.autoclickerlite.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per language name; the row at currentLanguagePosition is checked, and a tap on a row
 * makes it current.
 */
class LanguageAdapter(private val countryNames: List<String>) :
    RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first row is checked until it is set. Nothing checks the value against
     * the list size, and an index outside it leaves no row checked.
     */
    var currentLanguagePosition = 0
        private set

    fun updateCurrentLanguagePosition(position: Int) {
        currentLanguagePosition = position
        // All rows are rebound because both the old and new checked rows change. A rebind of only
        // the new row would leave the old one still checked.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false)
        // The cast relies on the root of the platform single-choice layout being a
        // CheckedTextView.
        return ViewHolder(view as CheckedTextView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLanguage.text = countryNames[position]
        holder.tvLanguage.isChecked = position == currentLanguagePosition
        holder.tvLanguage.setOnClickListener {
            // If the tap arrives while the row is being removed, adapterPosition is -1, and that
            // unchecks every row.
            updateCurrentLanguagePosition(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = countryNames.size

    class ViewHolder(val tvLanguage: CheckedTextView) : RecyclerView.ViewHolder(tvLanguage)
}
