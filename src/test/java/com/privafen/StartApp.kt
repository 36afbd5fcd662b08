package com.privafen

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start command (README): launches MainActivity as Android does and prints what came up. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    // setup() runs create through resume, so the host has built its modules before anything
    // prints.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    println("application: ${activity.application.javaClass.name}")
    println("component: ${activity.reactActivityDelegate.mainComponentName}")
    println("font scale: ${activity.resources.configuration.fontScale}")
    println("native modules: ${(activity.application as MainApplication).reactHost.nativeModules?.keys}")
  }
}
