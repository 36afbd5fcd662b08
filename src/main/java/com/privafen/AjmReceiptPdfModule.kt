/*
 * Renders receipt HTML into a one-page PDF in the app cache directory and resolves the JavaScript
 * promise with the file path. create builds an off-screen WebView on the UI thread and loads the
 * HTML. It then waits for one of two signals: the page's script reports a height through
 * ReadyBridge, or an 8-second fallback fires. An AtomicBoolean lets only the first signal
 * continue. prepareAndWritePdf resizes and lays out the view to that height and waits for a
 * visual-state callback plus 120 ms, then writePdf draws the view onto a 720-point-wide page.
 * finish destroys the WebView on the UI thread before it settles the promise.
 */
package com.privafen

import android.graphics.Color
import android.graphics.pdf.PdfDocument
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.max

class AjmReceiptPdfModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "AJMReceiptPdf"

  @ReactMethod
  fun create(html: String, fileName: String, promise: Promise) {
    UiThreadUtil.runOnUiThread {
      try {
        val webView = WebView(reactContext)
        val completed = AtomicBoolean(false)
        val mainHandler = Handler(Looper.getMainLooper())
        val density = reactContext.resources.displayMetrics.density
        // The width is 302 dp in device pixels; at density 2.75 it is ceil(830.5) = 831 px.
        // prepareAndWritePdf computes the same value again.
        val viewWidth = ceil(302f * density).toInt() // 80mm paper width

        webView.settings.javaScriptEnabled = true
        webView.settings.loadsImagesAutomatically = true
        webView.setBackgroundColor(Color.WHITE)
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.isVerticalScrollBarEnabled = false

        // Attach the WebView to the activity's view tree, positioned off-screen to the left.
        val rootView = reactContext.currentActivity?.window?.decorView as? ViewGroup
        // If there is no current activity, rootView is null and the WebView stays unattached. The
        // negative left margin equal to the view width pushes it entirely off screen.
        rootView?.addView(
          webView,
          FrameLayout.LayoutParams(viewWidth, ceil(900f * density).toInt()).apply { leftMargin = -viewWidth }
        )

        // Both the bridge callback and the delayed fallback call this on the main thread;
        // compareAndSet lets only the first caller start the PDF work.
        val finishOnce: (Double) -> Unit = { measuredHeight ->
          if (completed.compareAndSet(false, true)) {
            // The first call drops the pending fallback, so it never touches the destroyed WebView.
            mainHandler.removeCallbacksAndMessages(null)
            prepareAndWritePdf(webView, measuredHeight, fileName, promise)
          }
        }

        // The name "AJMReceipt" must match the AJMReceipt.ready call in the injected script and
        // the removeJavascriptInterface call in finish.
        webView.addJavascriptInterface(ReadyBridge(finishOnce), "AJMReceipt")
        webView.webViewClient = object : WebViewClient() {
          // The reported height is in CSS pixels. It is the bottom edge of the .receipt element
          // plus 12, or the body's scrollHeight if no such element exists.
          override fun onPageFinished(view: WebView, url: String?) {
            // Wait for all images to settle, then report the receipt height.
            view.evaluateJavascript(
              "(function(){\n" +
              "  var images=Array.prototype.slice.call(document.images);\n" +
              "  Promise.all(images.map(function(image){\n" +
              "    if(image.complete)return Promise.resolve();\n" +
              "    return new Promise(function(done){image.onload=done;image.onerror=done;});\n" +
              "  })).then(function(){\n" +
              "    var receipt=document.querySelector('.receipt');\n" +
              "    var height=receipt ? receipt.getBoundingClientRect().bottom + 12 : document.body.scrollHeight;\n" +
              "    AJMReceipt.ready(Math.ceil(height));\n" +
              "  });\n" +
              "})();",
              null
            )
          }
        }

        // Fall back to the current content height if the page never reports ready.
        mainHandler.postDelayed({ finishOnce(max(900.0, webView.contentHeight.toDouble())) }, 8_000)
        // The load starts only after the bridge, client and fallback are in place, so
        // onPageFinished always finds them set.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
      } catch (error: Exception) {
        promise.reject("RECEIPT_PDF_CREATE", error)
      }
    }
  }

  /**
   * contentHeight is in CSS pixels and is scaled by density here. The view is never shorter than
   * it is wide. At density 2.75, 600 gives 1650 px, but 200 gives 550, which is raised to 831.
   */
  private fun prepareAndWritePdf(webView: WebView, contentHeight: Double, fileName: String, promise: Promise) {
    val density = reactContext.resources.displayMetrics.density
    val viewWidth = ceil(302f * density).toInt()
    val viewHeight = max(viewWidth, ceil(contentHeight * density).toInt())

    // This reuses the params from addView when the view is attached; otherwise it creates new
    // ones.
    webView.layoutParams = webView.layoutParams?.apply {
      width = viewWidth
      height = viewHeight
    } ?: FrameLayout.LayoutParams(viewWidth, viewHeight)

    // Measuring and laying out explicitly applies the new size at once, instead of waiting for the
    // next layout pass.
    webView.measure(
      View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
    )
    webView.layout(0, 0, viewWidth, viewHeight)

    // onComplete runs once the content as of this request is ready to draw. The extra 120 ms delay
    // happens before drawing.
    webView.postVisualStateCallback(System.nanoTime(), object : WebView.VisualStateCallback() {
      override fun onComplete(requestId: Long) {
        webView.postDelayed({ writePdf(webView, viewWidth, viewHeight, fileName, promise) }, 120)
      }
    })
  }

  private fun writePdf(webView: WebView, viewWidth: Int, viewHeight: Int, fileName: String, promise: Promise) {
    // Every character outside letters, digits, dot, underscore and hyphen becomes "_", and ".pdf"
    // is added unless already present in any case. For example, "Receipt #12" becomes
    // "Receipt__12.pdf". An existing file with that name is overwritten.
    val safeName = fileName.replace(Regex("[^A-Za-z0-9._-]"), "_").let { if (it.endsWith(".pdf", true)) it else "$it.pdf" }
    val file = File(reactContext.cacheDir, safeName)

    try {
      // Fixed PDF page width; the height keeps the view's aspect ratio.
      val pdfWidth = 720
      // With viewWidth 831 and viewHeight 1650, this gives ceil(1650 × 720 / 831) = 1430.
      val pdfHeight = ceil(viewHeight * (pdfWidth.toDouble() / viewWidth)).toInt()
      val document = PdfDocument()
      val pageInfo = PdfDocument.PageInfo.Builder(pdfWidth, pdfHeight, 1).create()
      val page = document.startPage(pageInfo)
      val scale = pdfWidth.toFloat() / viewWidth
      page.canvas.scale(scale, scale)
      webView.draw(page.canvas)
      document.finishPage(page)

      // The document is closed even if writing fails. The exception still reaches the outer catch,
      // which rejects the promise.
      try {
        FileOutputStream(file).use { output -> document.writeTo(output) }
      } finally {
        document.close()
      }
      finish(webView) { promise.resolve(file.absolutePath) }
    } catch (error: Exception) {
      finish(webView) { promise.reject("RECEIPT_PDF_CREATE", error) }
    }
  }

  /**
   * finish unregisters the bridge, detaches and destroys the WebView on the UI thread, and only
   * after that runs completion. Callers therefore settle the promise after teardown.
   */
  private fun finish(webView: WebView, completion: () -> Unit) {
    UiThreadUtil.runOnUiThread {
      webView.stopLoading()
      webView.removeJavascriptInterface("AJMReceipt")
      (webView.parent as? ViewGroup)?.removeView(webView)
      webView.destroy()
      completion()
    }
  }

  /**
   * JavascriptInterface methods run on a WebView background thread, so ready posts onReady to the
   * main looper. It returns whether the post was queued.
   */
  private class ReadyBridge(private val onReady: (Double) -> Unit) {
    @JavascriptInterface
    fun ready(contentHeight: Double): Boolean {
      return Handler(Looper.getMainLooper()).post { onReady(contentHeight) }
    }
  }
}
