/*
 * Lists the user's saved configurations and lets them delete, rename or start one. onCreate hands
 * savedConfigList to ConfigAdapter and opens the DAOs. It then loads the configs on a background
 * thread. The OnConfigListener callbacks receive a list position. Delete and rename first change
 * savedConfigList and the adapter on the UI thread. They then write to configDao and widgetDao on
 * a new thread, and also touch the widgets whose configName matches. Start saves the chosen name
 * to preferences and finishes with RESULT_OK.
 */
package uit.quocnguyen.autoclickerlite.activities

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import uit.quocnguyen.autoclickerlite.R
import uit.quocnguyen.autoclickerlite.adapters.ConfigAdapter
import uit.quocnguyen.autoclickerlite.commons.Utils
import uit.quocnguyen.autoclickerlite.listeners.OnConfigListener
import uit.quocnguyen.autoclickerlite.models.Config
import uit.quocnguyen.autoclickerlite.models.ConfigDao
import uit.quocnguyen.autoclickerlite.models.WidgetDao
import uit.quocnguyen.autoclickerlite.models.WidgetDatabase

class SavedConfigsActivity : BaseBackActivity(), OnConfigListener {
    lateinit var tvEmpty: TextView
    lateinit var rvSavedConfig: RecyclerView
    /**
     * This is the same list object the adapter displays, so every change to it is made on the UI
     * thread and followed by a notify call on configAdapter.
     */
    lateinit var savedConfigList: ArrayList<Config>
    lateinit var configAdapter: ConfigAdapter
    lateinit var configDao: ConfigDao
    lateinit var widgetDatabase: WidgetDatabase
    lateinit var widgetDao: WidgetDao

    companion object {
        const val SAVED_CONFIG_REQUEST_CODE = 3434
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_configs)
        supportActionBar!!.setTitle(R.string.saved_configs)
        tvEmpty = findViewById(R.id.tvEmpty)
        rvSavedConfig = findViewById(R.id.rvSavedConfig)

        savedConfigList = ArrayList()
        configAdapter = ConfigAdapter(savedConfigList, this, false)
        rvSavedConfig.layoutManager = LinearLayoutManager(this)
        rvSavedConfig.adapter = configAdapter
        // If getAppDataBase returns null, the !! throws here and the DAOs stay unset. The loading
        // thread below then throws on configDao, which its catch turns into finish().
        try {
            widgetDatabase = WidgetDatabase.getAppDataBase(this.applicationContext)!!
            configDao = widgetDatabase.configDao()
            widgetDao = widgetDatabase.widgetDao()
        } catch (e: Exception) {
            Utils.onSendCrashToFireBase(e)
            e.printStackTrace()
        }
        // DAO calls run off the main thread, and changes to the list and views are posted back with
        // runOnUiThread.
        Thread {
            try {
                val configs = configDao.getConfigs()
                // A null or empty result shows the empty-state text instead of the list.
                if (configs == null || configs.size <= 0) {
                    runOnUiThread {
                        tvEmpty.visibility = View.VISIBLE
                        rvSavedConfig.visibility = View.GONE
                    }
                } else {
                    // The list is reversed in place before it is handed to the UI thread, so a
                    // result of [A, B, C] is shown as C, B, A.
                    Collections.reverse(configs)
                    runOnUiThread {
                        savedConfigList.addAll(configs)
                        tvEmpty.visibility = View.GONE
                        rvSavedConfig.visibility = View.VISIBLE
                        configAdapter.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.onSendCrashToFireBase(e)
                // Any failure while loading closes the screen rather than leaving it half-filled.
                runOnUiThread { finish() }
            }
        }.start()
    }

    override fun onDeleteItem(position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(this.resources.getString(R.string.confirm))
        builder.setMessage(this.resources.getString(R.string.do_you_want_to_delete_this_item))
        builder.setPositiveButton(android.R.string.yes) { dialog, _ ->
            try {
                // The config is captured before removal so the background delete still has the
                // object once its row is gone.
                val config = savedConfigList[position]
                savedConfigList.removeAt(position)
                configAdapter.notifyItemRemoved(position)
                // The rows from position onward have each moved up by one, so they are rebound
                // rather than keeping their old positions.
                configAdapter.notifyItemRangeChanged(position, savedConfigList.size)
                if (savedConfigList.isEmpty()) {
                    tvEmpty.visibility = View.VISIBLE
                    rvSavedConfig.visibility = View.GONE
                }
                dialog.dismiss()
                // The row leaves the screen before the database delete runs. A failure there is
                // only reported and does not bring the row back.
                Thread {
                    try {
                        configDao.deleteConfig(config)
                        val widgets = widgetDao.getWidgets()
                        if (widgets != null && widgets.isNotEmpty()) {
                            for (w in widgets) {
                                // Widgets are tied to a config only by name, so every widget with
                                // the deleted config's name is removed.
                                if (w.configName == config.configName) {
                                    widgetDao.deleteWidget(w)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Utils.onSendCrashToFireBase(e)
                        e.printStackTrace()
                    }
                }.start()
            } catch (e: Exception) {
                Utils.onSendCrashToFireBase(e)
                e.printStackTrace()
            }
        }

        builder.setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    override fun onRenameItem(position: Int) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_config_name, null, false)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val dialog = builder.show()
        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        var configName: String
        // The old name is kept here because the widget lookup after saving must search by the name
        // held before the rename.
        configName = savedConfigList[position].configName
        dialogView.findViewById<EditText>(R.id.edtNewName).setText(configName)
        dialogView.findViewById<Button>(R.id.btnSave).setOnClickListener {
            var isTaken = false
            val edtNewName = dialogView.findViewById<EditText>(R.id.edtNewName)
            // Empty or whitespace-only input marks the field with an error and leaves the dialog
            // open.
            if (edtNewName.text == null || edtNewName.text.toString().trim().equals("")) {
                dialogView.findViewById<EditText>(R.id.edtNewName)
                    .error = resources.getString(R.string.config_name_can_not_empty)
                return@setOnClickListener
            }
            val newName: String = edtNewName.text.toString().trim()
            // The check covers every entry, the one being renamed included. Saving "Alpha"
            // unchanged as "Alpha" therefore counts as taken and shows the toast.
            for (config in savedConfigList) {
                if (config.configName == newName) {
                    isTaken = true
                    break
                }
            }
            if (isTaken) {
                Toast.makeText(
                    this@SavedConfigsActivity,
                    resources.getString(R.string.this_config_name_already_exists),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // The Config in the list is changed in place, and the background thread saves that
            // same object.
            savedConfigList[position].configName = newName
            configAdapter.notifyDataSetChanged()
            dialog.dismiss()
            Thread {
                try {
                    configDao.updateConfig(savedConfigList[position])
                    // Widgets found under the old name are given the new name, which keeps the
                    // name-based match used on delete working.
                    val widgets = widgetDao.getWidgetByConfigName(configName)
                    for (w in widgets.indices) {
                        widgets[w].configName = savedConfigList[position].configName
                    }
                    widgetDao.updateWidgets(widgets)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Utils.onSendCrashToFireBase(e)
                }
            }.start()
        }
    }

    override fun onStartItem(position: Int) {
        // The chosen name is stored under this key, and the activity then returns RESULT_OK
        // without any result Intent.
        sharedPreference.save(
            "MULTIPLE_CONFIG_NAME_START_NOW",
            savedConfigList[position].configName
        )
        setResult(Activity.RESULT_OK)
        finish()
    }
}
