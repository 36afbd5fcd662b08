/*
 * Drives the receipt PDF module the way the app's JavaScript and its page would, on Robolectric's
 * main looper, and reads the written file back with PDFBox. Each test calls create, may report a
 * content height through the page's JavaScript interface, and then advances the clock. It then
 * checks the single settled result, the size of the PDF's one page, and that the WebView was taken
 * down.
 */
package com.privafen

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.facebook.react.bridge.Promise
import java.io.File
import java.time.Duration
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AjmReceiptPdfModuleTest {
  /**
   * setup() runs the activity through resume, so the React host has started and its native modules
   * exist before any test calls create.
   */
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  /**
   * Holds resolve values and reject codes alike, so one list shows which path settled and how many
   * times.
   */
  private val settled = mutableListOf<Any?>()
  private lateinit var webView: WebView
  private lateinit var bridge: Any

  /** Calls create as the app's JavaScript would, then plays the page finishing its load. */
  private fun create(fileName: String) {
    val module = (activity.application as MainApplication).reactHost.nativeModules!!["AJMReceiptPdf"] as AjmReceiptPdfModule
    module.create("<div class=\"receipt\">Total</div>", fileName, object : Promise {
      override fun resolve(value: Any?) {
        settled += value
      }

      override fun reject(code: String, throwable: Throwable?) {
        settled += code
      }
    })
    // Runs the work that create posted to the main looper, which puts the WebView into the window.
    advance(0)
    val root = activity.window.decorView as ViewGroup
    // The module's WebView is taken to be the window's last child view.
    webView = root.getChildAt(root.childCount - 1) as WebView
    // No page really loads, so the finish is delivered by hand; the AJMReceipt interface is
    // expected to be registered by then.
    shadowOf(webView).webViewClient.onPageFinished(webView, null)
    bridge = shadowOf(webView).getJavascriptInterface("AJMReceipt")
  }

  private fun ready(height: Double) {
    // The bridge's type is not visible here, so its ready(Double) is called by reflection, as
    // JavaScript would call it.
    bridge.javaClass.getMethod("ready", Double::class.java).invoke(bridge, height)
  }

  private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  /**
   * Exactly one result must have settled: the file's absolute path in the cache directory, holding
   * a one-page PDF 720 points wide.
   */
  private fun assertPdf(name: String, pageHeight: Float) {
    val file = File(activity.cacheDir, name)
    assertEquals(listOf(file.absolutePath), settled)
    Loader.loadPDF(file).use {
      assertEquals(1, it.numberOfPages)
      assertEquals(720f, it.getPage(0).mediaBox.width)
      assertEquals(pageHeight, it.getPage(0).mediaBox.height)
    }
  }

  private fun assertWebViewRemoved() {
    assertNull(webView.parent)
    assertTrue(shadowOf(webView).wasDestroyCalled())
  }

  @Test
  fun readyHeightSizesTheSinglePage() {
    // The space and slash become underscores, and .pdf is appended.
    create("my receipt/01")
    ready(1000.0)
    advance(1)
    // A reported height of 1000 yields a 2385-point page.
    assertPdf("my_receipt_01.pdf", 2385f)
    assertWebViewRemoved()
  }

  @Test
  fun withoutReadyTheFallbackHeightIsUsedOnce() {
    // A name already ending in .PDF keeps that ending unchanged.
    create("Receipt.PDF")
    // Without ready, nothing has settled after 7 seconds; by 9 seconds the fallback height has
    // produced a 2146-point page.
    advance(7)
    assertEquals(0, settled.size)
    advance(2)
    assertPdf("Receipt.PDF", 2146f)
    // A late ready must not settle the promise a second time.
    ready(1000.0)
    advance(1)
    assertEquals(1, settled.size)
  }

  @Test
  fun unwritableFileRejectsAndStillRemovesTheWebView() {
    // A directory at the target path makes writing the PDF fail.
    File(activity.cacheDir, "blocked.pdf").mkdirs()
    create("blocked")
    ready(500.0)
    advance(1)
    // Rejection carries this code.
    assertEquals(listOf<Any?>("RECEIPT_PDF_CREATE"), settled)
    assertWebViewRemoved()
  }
}
