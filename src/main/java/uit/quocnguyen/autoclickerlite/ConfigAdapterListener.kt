/*
 * Handles the rename, delete and start actions raised from rows of a saved-config list shown in a
 * dialog. Each action works on the shared configsList by index and updates the RecyclerView in
 * rvSavedConfig at once. The matching database change then runs on a new background thread and is
 * carried over to widgets tied to the config by name. Views and window parameters arrive through
 * Ref holders, so each action reads whatever they hold when it fires.
 */
package uit.quocnguyen.autoclickerlite

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import uit.quocnguyen.autoclickerlite.commons.Utils
import uit.quocnguyen.autoclickerlite.listeners.OnConfigListener
import uit.quocnguyen.autoclickerlite.models.Config
import uit.quocnguyen.autoclickerlite.models.WidgetDatabase

/**
 * The Ref holders are dereferenced with !! inside every action, so their elements must be set
 * before any row callback runs; configsList is the list the adapter displays, so edits here change
 * what it shows.
 */
class ConfigAdapterListener(
        private val service: AutoClickService,
        private val dialogParams: Ref.ObjectRef<WindowManager.LayoutParams>,
        private val configsList: ArrayList<Config>,
        private val rvSavedConfig: Ref.ObjectRef<RecyclerView>,
        private val tvEmpty: Ref.ObjectRef<TextView>,
        private val loadSavedConfigDialog: AlertDialog,
        private val settingsDialog: AlertDialog
) : OnConfigListener {

    override fun onRenameItem(position: Int) {
        val dialogView = LayoutInflater
                .from(service.applicationContext)
                .inflate(R.layout.dialog_change_config_name, null, false)
        val builder = AlertDialog.Builder(service, R.style.MyOutsideDialog)
        builder.setView(dialogView)
        val dialog = builder.create()
        // Each dialog built here gets the shared layout parameters from dialogParams, replacing
        // its window's own attributes before it is shown.
        dialog.window!!.attributes = dialogParams.element
        dialog.show()

        val btnCancel: Button = dialogView.findViewById(R.id.btnCancel)
        val edtNewName: EditText = dialogView.findViewById(R.id.edtNewName)
        val btnSave: Button = dialogView.findViewById(R.id.btnSave)

        btnCancel.text = service.translatedContext(service.applicationContext).resources.getString(R.string.cancel)
        btnCancel.setOnClickListener { dialog.dismiss() }

        // The old name is kept because widgets link to a config by name; the background update
        // needs it to find them after the list entry is renamed.
        val oldConfigName = configsList[position].configName
        edtNewName.setText(oldConfigName)

        btnSave.text = service.translatedContext(service.applicationContext).resources.getString(R.string.save)
        btnSave.setOnClickListener {
            // A blank or whitespace-only name sets an inline error and leaves the dialog open.
            if (edtNewName.text == null || edtNewName.text.toString().trim() == "") {
                edtNewName.error = service.translatedContext(service.applicationContext).resources.getString(R.string.config_name_can_not_empty)
                return@setOnClickListener
            } else {
                val newName = edtNewName.text.toString().trim()
                var isTaken = false
                // The scan also covers the entry being renamed, so saving its unchanged name
                // counts as taken; names compare exactly, so "Game" and "game" differ.
                for (config in configsList) {
                    if (config.configName == newName) {
                        isTaken = true
                        break
                    }
                }
                if (isTaken) {
                    Toast.makeText(service.applicationContext, service.translatedContext(service.applicationContext).resources.getString(R.string.this_config_name_already_exists), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                } else {
                    // change config name
                    configsList[position].configName = newName
                    // The list and UI change first, then the database write runs on its own
                    // thread; failures there are only logged and reported, so the shown list and
                    // stored data can differ.
                    rvSavedConfig.element!!.adapter!!.notifyDataSetChanged()
                    dialog.dismiss()
                    Thread {
                        try {
                            val dataBase = WidgetDatabase.getAppDataBase(service.applicationContext)!!
                            val configDao = dataBase.configDao()
                            val widgetDao = dataBase.widgetDao()

                            configDao.updateConfig(configsList[position])

                            // Example: renaming "A" to "B" loads every widget stored under "A",
                            // sets each to "B" and saves them in one batch.
                            val widgetUpdated = widgetDao.getWidgetByConfigName(oldConfigName)
                            for (i in 0 until widgetUpdated.size) {
                                widgetUpdated[i].configName = configsList[position].configName
                            }

                            widgetDao.updateWidgets(widgetUpdated)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utils.onSendCrashToFireBase(e)
                        }
                    }.start()
                }
            }
        }


    }

    override fun onDeleteItem(position: Int) {
        val builder = AlertDialog.Builder(service, R.style.MyOutsideDialog)
        builder.setTitle(service.translatedContext(service.applicationContext).resources.getString(R.string.confirm))
        builder.setMessage(service.translatedContext(service.applicationContext).resources.getString(R.string.do_you_want_to_delete_this_item))
        builder.setPositiveButton(service.translatedContext(service.applicationContext).resources.getString(R.string.delete)) { dialog, _ ->
            try {
                // The entry is captured before removal so the background thread can still delete
                // it and match its widgets by name.
                val config = configsList[position]
                configsList.removeAt(position)

                rvSavedConfig.element!!.adapter!!.notifyItemRemoved(position)
                // Rebinds rows from the removed index onward so they pick up their shifted
                // positions; deleting index 1 of 4 leaves 3 items and refreshes from index 1.
                rvSavedConfig.element!!.adapter!!.notifyItemRangeChanged(position, configsList.size)

                // Once the last config is gone, the empty message replaces the list.
                if (configsList.size == 0) {
                    tvEmpty.element!!.visibility = View.VISIBLE
                    rvSavedConfig.element!!.visibility = View.GONE
                }

                dialog.dismiss()

                Thread {
                    try {
                        val dataBase = WidgetDatabase.getAppDataBase(service.applicationContext)!!
                        val configDao = dataBase.configDao()
                        val widgetDao = dataBase.widgetDao()
                        configDao.deleteConfig(config)
                        // All widgets are loaded and filtered by name here; a null or empty result
                        // skips the loop.
                        val widgets = widgetDao.getWidgets()
                        if (widgets != null && widgets.size > 0) {
                            for (widget in widgets) {
                                if (widget.configName == config.configName) {
                                    widgetDao.deleteWidget(widget)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Utils.onSendCrashToFireBase(e)
                    }
                }.start()
            } catch (e: Exception) {
                Utils.onSendCrashToFireBase(e)
                e.printStackTrace()
            }
        }
        builder.setNegativeButton(service.translatedContext(service.applicationContext).resources.getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.window!!.attributes = dialogParams.element
        dialog.show()
    }

    override fun onStartItem(position: Int) {
        // Both dialogs close, then the chosen name is saved under MULTIPLE_CONFIG_NAME_START_NOW
        // before the UI is rebuilt.
        loadSavedConfigDialog.dismiss()
        settingsDialog.dismiss()
        service.sharedPreference.save("MULTIPLE_CONFIG_NAME_START_NOW", configsList[position].configName)
        // When the shared autoClickService reference is set, its onClearAutoClicker and clear run
        // before onInitAutoClickerUI is called on this service.
        if (autoClickService != null) {
            autoClickService!!.onClearAutoClicker()
            autoClickService!!.clear()
        }
        service.onInitAutoClickerUI()
    }
}
