/*
 * Binds a list of Config entries to RecyclerView rows and forwards each button tap to an
 * OnConfigListener as a row index. The adapter only reads configs, so whoever changes the list
 * must notify the adapter, or the rows and the positions passed to the listener fall out of step.
 */
package uit.quocnguyen.autoclickerlite.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uit.quocnguyen.autoclickerlite.R
import uit.quocnguyen.autoclickerlite.listeners.OnConfigListener
import uit.quocnguyen.autoclickerlite.models.Config

/**
 * One row per saved config: its name and the start, rename and delete buttons, which call the
 * listener with the row's position. isFromService is true in the floating UI's narrow dialogs,
 * where the name is shown smaller.
 */
class ConfigAdapter(
    private val configs: List<Config>,
    private val onConfigListener: OnConfigListener,
    private val isFromService: Boolean
) : RecyclerView.Adapter<ConfigAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With attachToRoot false, RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_config, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvConfigName.text = configs[position].configName
        // The size is set on every bind, since a recycled holder keeps whatever size it last had.
        // TextView reads this float as sp.
        holder.tvConfigName.textSize = if (isFromService) 14f else 18f
        // holder.adapterPosition is read at tap time, not when bound, so a row that has moved
        // reports its current index. During removal it can be RecyclerView.NO_POSITION (-1), and
        // the listener receives that as is.
        holder.btnStart.setOnClickListener { onConfigListener.onStartItem(holder.adapterPosition) }
        holder.btnRename.setOnClickListener { onConfigListener.onRenameItem(holder.adapterPosition) }
        holder.btnDelete.setOnClickListener { onConfigListener.onDeleteItem(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = configs.size

    /**
     * Looks up the four child views once per holder, so binding does not repeat findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvConfigName: TextView = view.findViewById(R.id.tvConfigName)
        val btnStart: Button = view.findViewById(R.id.btnStart)
        val btnRename: Button = view.findViewById(R.id.btnRename)
        val btnDelete: Button = view.findViewById(R.id.btnDelete)
    }
}
