package uit.quocnguyen.autoclickerlite

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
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
 * Handles delete, rename and start for the saved-config list. The list and adapter change at once
 * on the UI thread, and the database write follows on a background thread.
 */
internal class ConfigAdapterListener(
    private val outer: WidgetClickService,
    private val dialogParams: Ref.ObjectRef<WindowManager.LayoutParams>,
    private val configsList: ArrayList<Config>,
    private val rvSavedConfig: Ref.ObjectRef<RecyclerView>,
    private val tvEmpty: Ref.ObjectRef<TextView>,
    private val loadSavedConfigDialog: AlertDialog,
    private val settingsDialog: AlertDialog
) :
    OnConfigListener {
    override fun onDeleteItem(position: Int) {
        val builder = AlertDialog.Builder(
            outer.applicationContext,
            R.style.MyOutsideDialog
        )
        builder.setTitle(
            outer.translatedContext(outer.applicationContext).resources
                .getString(R.string.confirm)
        )
        builder.setMessage(
            outer.translatedContext(outer.applicationContext).resources
                .getString(R.string.do_you_want_to_delete_this_item)
        )
        builder.setPositiveButton(
            outer.translatedContext(outer.applicationContext).resources
                .getString(R.string.delete)
        ) { dialog: DialogInterface, _: Int ->
            try {
                // Captured before removal so the background thread deletes this config even after
                // later items shift down.
                val config = configsList[position]
                configsList.removeAt(position)
                rvSavedConfig.element.adapter!!.notifyItemRemoved(position)
                // Rebinds the items from position onward so their bound positions shift down by
                // one after the removal.
                rvSavedConfig.element.adapter!!.notifyItemRangeChanged(position, configsList.size)
                // When the last config goes, the empty-state text replaces the list.
                if (configsList.size == 0) {
                    tvEmpty.element.visibility = View.VISIBLE
                    rvSavedConfig.element.visibility = View.GONE
                }
                dialog.dismiss()
                // Database work runs off the UI thread. If it fails, the item is already gone from
                // the list, so the list and the database can differ until they are loaded again.
                Thread {
                    try {
                        val database = WidgetDatabase.getAppDataBase(outer.applicationContext)
                        val configDao = database!!.configDao()
                        val widgetDao = database.widgetDao()
                        configDao.deleteConfig(config)
                        val widgets = widgetDao.getWidgets()
                        if (widgets != null && widgets.size > 0) {
                            for (widget in widgets) {
                                // Widgets link to a config by name, so every widget with the
                                // deleted config's name is removed with it.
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
        builder.setNegativeButton(
            outer.translatedContext(outer.applicationContext).resources
                .getString(R.string.cancel)
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        val dialog = builder.create()
        val window = dialog.window
        // All dialogs raised here share the window attributes held in dialogParams.
        window!!.attributes = dialogParams.element
        dialog.show()
    }

    @SuppressLint("InflateParams", "NotifyDataSetChanged")
    override fun onRenameItem(position: Int) {
        val dialogView =
            LayoutInflater.from(outer.applicationContext).inflate(R.layout.dialog_change_config_name, null, false)
        val builder = AlertDialog.Builder(
            outer.applicationContext,
            R.style.MyOutsideDialog
        )
        builder.setView(dialogView)
        val dialog = builder.create()
        val window = dialog.window
        window!!.attributes = dialogParams.element
        dialog.show()
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val edtNewName = dialogView.findViewById<EditText>(R.id.edtNewName)
        val btnSave = dialogView.findViewById<Button>(R.id.btnSave)
        btnCancel.text =
            outer.translatedContext(outer.applicationContext).resources.getString(
                R.string.cancel
            )
        btnCancel.setOnClickListener { dialog.dismiss() }
        // The old name is kept so the background update can find the widgets that still carry it.
        val configName = configsList[position].configName
        edtNewName.setText(configName)
        btnSave.text =
            outer.translatedContext(outer.applicationContext).resources.getString(R.string.save)
        btnSave.setOnClickListener(View.OnClickListener {
            // A blank or whitespace-only name is refused and the dialog stays open.
            if (edtNewName.text == null || edtNewName.text.toString().trim() == "") {
                edtNewName.error =
                    outer.translatedContext(outer.applicationContext).resources
                        .getString(R.string.config_name_can_not_empty)
                return@OnClickListener
            }
            val newName = edtNewName.text.toString().trim()
            var contain = false
            // Every entry is checked, including the one being renamed, so saving its current name
            // is refused as a duplicate.
            for (config in configsList) {
                if (config.configName == newName) {
                    contain = true
                    break
                }
            }
            if (contain) {
                Toast.makeText(
                    outer.applicationContext, outer.translatedContext(
                        outer.applicationContext
                    ).resources
                        .getString(
                            R.string.this_config_name_already_exists
                        ), Toast.LENGTH_SHORT
                )
                    .show()
                return@OnClickListener
            }
            configsList[position].configName = newName
            rvSavedConfig.element.adapter!!.notifyDataSetChanged()
            dialog.dismiss()
            Thread { // update db
                try {
                    val database = WidgetDatabase.getAppDataBase(outer.applicationContext)
                    val configDao = database!!.configDao()
                    val widgetDao = database.widgetDao()
                    configDao.updateConfig(configsList[position])
                    //update widget
                    val widgets = widgetDao.getWidgetByConfigName(configName)
                    // Widgets take the new name so they stay linked to the renamed config.
                    for (i in widgets.indices) {
                        widgets[i].configName = configsList[position].configName
                    }
                    widgetDao.updateWidgets(widgets)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Utils.onSendCrashToFireBase(e)
                }
            }.start()
        })
    }

    override fun onStartItem(position: Int) {
        loadSavedConfigDialog.dismiss()
        settingsDialog.dismiss()
        // Stored before stopSelf so the chosen name is already in preferences when the service is
        // started again.
        outer.sharedPreference.save("MULTIPLE_CONFIG_NAME_START_NOW", configsList[position].configName)
        outer.stopSelf()
        outer.startService(Intent(outer.applicationContext, WidgetClickService::class.java))
    }
}
