/*
 * Robolectric tests of `ListingDetailsActionActivity` for document actions. `open` builds the
 * activity for an `Action` and returns its only fragment. A "pdf-view" action gives a
 * `PdfViewerFragment` that loads from the `documentsUrl()` of the standIn rule's server. A plain
 * link gives a `WebPageFragment`, and a missing document ends in the viewer's retry alert.
 */
package com.aldevex.searchdetails

import android.content.Intent
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.ListingDetailsActionActivity
import com.aldevex.fragments.PdfViewerFragment
import com.aldevex.fragments.WebPageFragment
import com.aldevex.listingdetails.events.WidgetActionEvent
import com.aldevex.listingdetails.models.Action
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * A3 (documents): a widget action opens in the action screen, a "pdf-view" in the PDF viewer,
 * which downloads the document over HTTPS and shows its pages (or an error when it is missing),
 * any other link as a web page.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentActionTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Builds the activity from a widget action and returns its only fragment. `single` throws if
     * the activity holds none or several.
     */
    private fun open(action: Action) = Robolectric.buildActivity(ListingDetailsActionActivity::class.java,
        Intent(BaseApplication.app, ListingDetailsActionActivity::class.java).putExtra("widgetAction", WidgetActionEvent(action)))
        .setup().get().supportFragmentManager.fragments.single()

    @Test
    fun aPdfActionShowsTheDocumentsPagesAndALinkAWebPage() {
        val document = standIn.server.documentsUrl() + "/listing/documents/3100101.pdf"
        val viewer = open(Action("pdf-view", document))
        assertTrue(viewer is PdfViewerFragment)
        // The viewer is given the last path segment of the URL as the PDF's name.
        assertEquals("3100101.pdf", viewer.requireArguments().getString("pdfName"))
        val pdfView = viewer.requireView().findViewById<PDFView>(R.id.pdf_view)
        // The document loads asynchronously and has one page.
        waitFor("the document's pages") { pdfView.pageCount == 1 }

        // An action built from just a URL is shown as a web page.
        assertTrue(open(Action(standIn.server.url() + "/listing/terms")) is WebPageFragment)
    }

    @Test
    fun aMissingDocumentShowsTheViewersError() {
        // No document exists for 3100111, so the download fails and the viewer raises its alert.
        open(Action("pdf-view", standIn.server.documentsUrl() + "/listing/documents/3100111.pdf"))
        waitFor("the error") { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Uh oh, an error occurred while downloading the PDF. Would you like to retry?",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
