/*
 * Sets up React Native for the process. The host is built from the generated package list plus
 * AjmDevicePackage, and onCreate loads the native runtime.
 */
package com.privafen

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.ReactNativeHost
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost
    get() = super.reactNativeHost
  /**
   * The host, along with its package list, is created on first access.
   */
  override val reactHost: ReactHost by lazy {
    val packages = PackageList(this).packages
    packages.add(AjmDevicePackage())
    getDefaultReactHost(applicationContext, packages)
  }

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
