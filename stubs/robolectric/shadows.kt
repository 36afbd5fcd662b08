// Test stand-ins for two host parts that Robolectric lacks, registered in robolectric.properties.
package com.privafen.shadows

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.webkit.WebView
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** WebView's renderer: a visual-state request completes at once. */
@Implements(WebView::class)
class ShadowVisualStateWebView : ShadowWebView() {
  @Implementation
  protected fun postVisualStateCallback(requestId: Long, callback: WebView.VisualStateCallback) =
    callback.onComplete(requestId)
}

/** Android's PDF backend: pages at their PageInfo sizes, written through PDFBox; the canvas draws nothing. */
@Implements(PdfDocument::class)
class ShadowPdfBoxDocument {
  private val pdf = PDDocument()

  @Implementation
  protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
    pdf.addPage(PDPage(PDRectangle(pageInfo.pageWidth.toFloat(), pageInfo.pageHeight.toFloat())))
    return ReflectionHelpers.callConstructor(
      PdfDocument.Page::class.java,
      ClassParameter.from(Canvas::class.java, Canvas()),
      ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo)
    )
  }

  /**
   * Android's finishPage renders the page's drawing; here it does nothing, so saved pages stay
   * blank.
   */
  @Implementation
  protected fun finishPage(page: PdfDocument.Page) {}

  @Implementation
  protected fun writeTo(output: OutputStream) = pdf.save(output)

  @Implementation
  protected fun close() = pdf.close()
}
