package com.aldevex.searchdetails

import android.content.Intent
import com.aldevex.BaseApplication
import com.aldevex.StandInRule
import com.aldevex.activities.ListingDetailsActionActivity
import com.aldevex.fragments.PdfViewerFragment
import com.aldevex.fragments.WebPageFragment
import com.aldevex.listingdetails.events.WidgetActionEvent
import com.aldevex.listingdetails.models.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A3 (documents): a widget action opens in the action screen, a "pdf-view" in the PDF viewer
 * with its document, any other link as a web page.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentActionTest {
    @get:Rule
    val standIn = StandInRule()

    private fun open(action: Action) = Robolectric.buildActivity(ListingDetailsActionActivity::class.java,
        Intent(BaseApplication.app, ListingDetailsActionActivity::class.java).putExtra("widgetAction", WidgetActionEvent(action)))
        .setup().get().supportFragmentManager.fragments.single()

    @Test
    fun aPdfActionOpensThePdfViewerAndALinkAWebPage() {
        val document = standIn.server.url() + "/listing/documents/3100101.pdf"
        val viewer = open(Action("pdf-view", document))
        assertTrue(viewer is PdfViewerFragment)
        assertEquals(document, viewer.requireArguments().getString("pdfUrl"))
        assertEquals("3100101.pdf", viewer.requireArguments().getString("pdfName"))

        assertTrue(open(Action(standIn.server.url() + "/listing/terms")) is WebPageFragment)
    }
}
