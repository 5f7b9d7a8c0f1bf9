/*
 * Shows the introduction layout and wires its get-started button to open MainActivity.
 */
package uit.quocnguyen.autoclickerlite.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import uit.quocnguyen.autoclickerlite.MainActivity
import uit.quocnguyen.autoclickerlite.R

/**
 * The launcher: a short introduction whose button opens the main screen.
 */
class IntroduceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduce)
        findViewById<Button>(R.id.btnGetStarted).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing after startActivity removes this screen from the back stack, so pressing
            // Back from MainActivity does not come back to the introduction.
            finish()
        }
    }
}
