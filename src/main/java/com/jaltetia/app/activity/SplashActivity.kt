package com.jaltetia.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.jaltetia.app.R
import com.mobile.b2brechargeforum.prefrence.PrefManager

class SplashActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash)

        // After 3 s, opens MainActivity if "pref_login" is set, otherwise LoginActivity. finish()
        // keeps the splash off the back stack. Leaving or rotating within the 3 s cancels it in
        // onDestroy, and a rotated splash starts its own delay.
        handler.postDelayed({
            if (PrefManager.getBoolean(this, "pref_login"))
                startActivity(Intent(this, MainActivity::class.java))
            else
                startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }, 3000) // 3000 ms = 3 seconds

        // Edge-to-edge draws under the system bars, so the root is padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
