/*
 * Supplies the React host with one native module, the receipt PDF module, whenever the host builds
 * its modules.
 */
package com.privafen

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class AjmDevicePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(AjmReceiptPdfModule(reactContext))
}
