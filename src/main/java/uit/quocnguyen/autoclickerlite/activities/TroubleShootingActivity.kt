package uit.quocnguyen.autoclickerlite.activities

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import uit.quocnguyen.autoclickerlite.R
import uit.quocnguyen.autoclickerlite.WidgetClickService
import uit.quocnguyen.autoclickerlite.commons.HOUR_LIMIT_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.INTERVAL_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.MENU_SIZE_INDEX_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.MINUTE_LIMIT_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.NUMBER_CIRCLE_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.SECOND_LIMIT_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.TARGET_SIZE_INDEX_DEFAULT
import uit.quocnguyen.autoclickerlite.commons.Utils

class TroubleShootingActivity : BaseBackActivity() {

    private val PERMISSION_CODE = 110

    lateinit var btnActiveSystemAlertWindowPermission: Button
    lateinit var btnActiveAccessibilityService: Button
    lateinit var btnAllowAlwaysRunBackgroundService: Button
    lateinit var btnFixIt: Button
    lateinit var btnResetAllSettings: Button

    lateinit var linActiveSystemAlertWindowPermission: LinearLayout
    lateinit var linFixIt: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trouble_shooting)

        // This throws if the activity theme provides no action bar.
        supportActionBar!!.title = resources.getString(R.string.trouble_shooting)

        //gán các thành phần trên màn hình với 1 biến tương đương để sử dụng code chức năng
        btnActiveSystemAlertWindowPermission = findViewById(R.id.btnActiveSystemAlertWindowPermission)
        linActiveSystemAlertWindowPermission = findViewById(R.id.linActiveSystemAlertWindowPermission)
        btnResetAllSettings = findViewById(R.id.btnResetAllSettings)
        btnActiveAccessibilityService = findViewById(R.id.btnActiveAccessibilityService)
        btnAllowAlwaysRunBackgroundService = findViewById(R.id.btnAllowAlwaysRunBackgroundService)
        btnFixIt = findViewById(R.id.btnFixIt)
        linFixIt = findViewById(R.id.linFixIt)

        // kiểm tra nếu trên các ứng dụng khác --> thì cho phép yêu cầu quyền của các ứng dụng khác
        if (Utils.isUseDrawTopOverlay(sharedPreference)) {
            //bấm vào btnActiveSystemAlertWindowPermission, sẽ cho gọi intent và yêu cầu startActivity với mã kèm PERMISSION_CODE
            btnActiveSystemAlertWindowPermission.setOnClickListener {
                // Request code 110 tags the result when the overlay permission screen returns.
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ), PERMISSION_CODE
                )
            }
        } else {
            // Without overlay mode the permission row is hidden, and its button never gets a click
            // handler.
            linActiveSystemAlertWindowPermission.visibility = View.GONE
        }

        // nhấn vào btnActiveAccessibilityService, sẽ gọi phương thức requestAccessibilityPermission của lớp Utils, để yêu cầu quyền truy cập
        btnActiveAccessibilityService.setOnClickListener {
            Utils.requestAccessibilityPermission(this)
        }

        // The fix section is hidden on Samsung, on Android 12, or once the launch count reaches 10
        // or more.
        if (Utils.isSamsung() || Utils.isAndroid12() || appRate.launchCount() >= 10) {
            linFixIt.visibility = View.GONE
        } else {
            linFixIt.visibility = View.VISIBLE
            // đổi chế độ vẽ lớp phủ rồi mở lại ứng dụng từ màn hình giới thiệu
            btnFixIt.setOnClickListener {
                try {
                    if (Utils.isUseDrawTopOverlay(sharedPreference)) {
                        // The service is stopped only in overlay mode, and any failure is ignored
                        // so the mode switch below still runs.
                        stopService(Intent(this, WidgetClickService::class.java))
                    }
                } catch (e: Exception) {
                }
                // This flips the overlay flag, so it must come after the stop above, which reads
                // the current value.
                sharedPreference.save("MULTIPLE_USE_DRAW_OVERLAY", !Utils.isUseDrawTopOverlay(sharedPreference))
                try {
                    // This closes every activity in the task, and any failure is ignored so the
                    // restart below still happens.
                    finishAffinity()
                } catch (e: Exception) {
                }
                // The app restarts from the intro screen so it comes back up in the new overlay
                // mode.
                startActivity(Intent(this, IntroduceActivity::class.java))
            }
        }

        //mở màn hình thông tin ứng dụng trong cài đặt, để người dùng cho phép ứng dụng luôn chạy nền
        btnAllowAlwaysRunBackgroundService.setOnClickListener {
            // This replaces the activity's own intent property with the settings intent.
            intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:$packageName")
            // The flags open the app details screen in its own task, kept out of the back stack
            // and recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(intent)
        }

        //nếu nhấn vào nút reset setting, sẽ cho hiện thanh cảnh báo hiện tại đang có xác nhận khởi tạo lại các setting của ứng dụng ko
        btnResetAllSettings.setOnClickListener {

            // AlertDialog là 1 hộp thoại hiển thị thông điệp
            // để xây dựng AlertDialog dùng lớp AlertDialog.Builder
            // nó là lớp con tĩnh của alertDialog.
            var builder = AlertDialog.Builder(this)
            //thiết lập tiêu đề cho alertDialog
            builder.setTitle(resources.getString(R.string.confirm))

            //thiết lập nội dung cho alertDialog
            builder.setMessage(resources.getString(R.string.do_you_want_to_reset_all_settings))

            //thiết lập sự kiện cho nút yes: đặt lại các setting về giá trị mặc định
            builder.setPositiveButton(android.R.string.yes) { _, _ ->
                sharedPreference.save("MULTIPLE_MODE_INTERVAL_VALUE", INTERVAL_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_INTERVAL_UNIT", 0)
                sharedPreference.save("MULTIPLE_MODE_STOP_CONDITION_INDEX", 0)
                sharedPreference.save("MULTIPLE_MODE_ACCORDING_TO_THE_ORDER_NUMBER", true)
                sharedPreference.save("MULTIPLE_HIDE_TARGETED_VIEWS_WHILE_AUTO_CLICKING", false)
                // The defaults are 10 cycles and a time limit of 0 h 5 min 0 s, which is 300
                // seconds.
                sharedPreference.save("MULTIPLE_MODE_NUMBER_CIRCLE", NUMBER_CIRCLE_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_HOUR_LIMIT", HOUR_LIMIT_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_MINUTE_LIMIT", MINUTE_LIMIT_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_SECOND_LIMIT", SECOND_LIMIT_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_TARGET_SIZE_INDEX", TARGET_SIZE_INDEX_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_MENU_SIZE_INDEX", MENU_SIZE_INDEX_DEFAULT)
                sharedPreference.save("MULTIPLE_MODE_SHOW_HOME_BUTTON_IN_MENU", false)
                sharedPreference.save("MULTIPLE_MODE_SHOW_DRAG_BUTTON_IN_MENU", true)
                sharedPreference.save("MULTIPLE_MODE_SHOW_SETTINGS_BUTTON_IN_MENU", true)
                sharedPreference.save("MULTIPLE_SHOW_VISION_BUTTON_IN_MENU", false)
                sharedPreference.save("MULTIPLE_SHOW_DELETE_BUTTON_IN_MENU", true)
                sharedPreference.save("MULTIPLE_SHOW_EXIT_BUTTON_IN_MENU", true)
                // This is sent only after every default is saved, and it reaches receivers in this
                // app's process only.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("RESET_ALL_SETTINGS_ACTION"))
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.finish_resetting_all_your_settings),
                    Toast.LENGTH_LONG
                ).show()
            }

            // nếu chọn không --> đóng hộp thoại
            builder.setNegativeButton(android.R.string.no) { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()
        }
    }
}
