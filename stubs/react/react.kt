// Stand-in for React Native's Android runtime (react-android is not served here, and its JS engine
// is native code): the host's part that joins the app's classes, without running any JavaScript.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

/** The old architecture's host, which the new architecture does not use. */
abstract class ReactNativeHost

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
    get() = throw UnsupportedOperationException("ReactNativeHost is not used by the new architecture")
  val reactHost: ReactHost
}

/** Builds one ReactApplicationContext and its packages' native modules, found by getName(). */
class ReactHost(context: Context, val packages: List<ReactPackage>) {
  val reactContext = ReactApplicationContext(context)
  var nativeModules: Map<String, NativeModule>? = null
    private set

  /**
   * Synchronous here, while React Native's start runs in the background.
   */
  fun start() {
    if (nativeModules == null) {
      nativeModules = packages.flatMap { it.createNativeModules(reactContext) }.associateBy { it.getName() }
    }
  }
}

/** The autolinked packages: none in this app. */
class PackageList(application: Application) {
  val packages = ArrayList<ReactPackage>()
}

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {
    DefaultNewArchitectureEntryPoint.fabricEnabled = true
  }
}

open class ReactActivityDelegate(private val activity: Activity, val mainComponentName: String?) {
  private val reactHost get() = (activity.application as ReactApplication).reactHost

  fun onCreate() = reactHost.start()

  fun onResume() {
    reactHost.reactContext.currentActivity = activity
  }

  fun onPause() {
    reactHost.reactContext.currentActivity = null
  }
}
