/*
 * Launches MainActivity under Robolectric and checks what it wires up: the React delegate and its
 * settings, the host's package and module registration, the current activity after resume, and the
 * font scale taken from stored preferences.
 */
package com.privafen

import android.content.Context
import com.facebook.react.defaults.DefaultReactActivityDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun launchStartsTheHostWithTheReceiptModule() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val host = (activity.application as MainApplication).reactHost
    val delegate = activity.reactActivityDelegate as DefaultReactActivityDelegate

    assertEquals("PrivaFen", delegate.mainComponentName)
    assertTrue(delegate.fabricEnabled)
    assertTrue(host.packages.last() is AjmDevicePackage)
    assertTrue(host.nativeModules!!["AJMReceiptPdf"] is AjmReceiptPdfModule)
    // After resume, the host's context points at this activity.
    assertSame(activity, host.reactContext.currentActivity)
  }

  @Test
  fun storedTextScaleIsClampedAndDefaultsToOne() {
    val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("ajm_device_preferences", Context.MODE_PRIVATE)
    // An unset scale gives 1.0, and stored values outside 0.85 to 1.3 are clamped. The null case
    // comes first because nothing removes the preference between iterations.
    for ((stored, applied) in listOf(null to 1.0f, 1.2f to 1.2f, 2f to 1.3f, 0.5f to 0.85f)) {
      // commit() writes synchronously, so the value is stored before the next activity reads it.
      stored?.let { preferences.edit().putFloat("text_scale", it).commit() }
      val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
      // The comparison is exact, with zero tolerance.
      assertEquals(applied, activity.resources.configuration.fontScale, 0f)
    }
  }
}
