/*
 * Hosts the React Native "PrivaFen" component. Before the base context is attached, it replaces
 * the font scale with a user-stored text scale.
 */
package com.privafen

import android.content.Context
import android.content.res.Configuration
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {
  override fun attachBaseContext(newBase: Context) {
    val preferences = newBase.getSharedPreferences("ajm_device_preferences", Context.MODE_PRIVATE)
    // A missing key gives 1.0. Stored values are clamped, so 2.0 becomes 1.3 and 0.5 becomes 0.85.
    val scale = preferences.getFloat("text_scale", 1.0f).coerceIn(0.85f, 1.3f)
    val configuration = Configuration(newBase.resources.configuration).apply { fontScale = scale }
    super.attachBaseContext(newBase.createConfigurationContext(configuration))
  }

  override fun getMainComponentName(): String = "PrivaFen"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
