/*
 * Models each row of the activity feed list as one sealed hierarchy, where every subclass passes
 * its own layout resource up as its view type. Event-backed rows also implement FeedEventDetails
 * and FeedEventProvider, so callers can read the underlying event and its preformatted dates the
 * same way for every row kind. Visibility values for data binding are derived once at construction
 * from optional LiveData inputs: a missing input yields a fixed value, and a supplied one yields a
 * MediatorLiveData or map that follows it. Date strings are formatted once in the system default
 * zone, so a row keeps the text it was built with.
 */
package com.aldevex.activityfeed.vm

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.aldevex.BaseApplication
import com.aldevex.LayoutResources
import com.aldevex.StringResources2
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.MapPreview
import com.aldevex.feed.analytics.sendClickedAnalytics
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.util.dayOfWeekString
import com.aldevex.util.pastDateNoDayString
import com.aldevex.util.pastDateString
import dev.jaldalix.ktx.liveDataOf
import dev.jaldalix.ktx.mutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId

/**
 * viewType is a layout resource id, so a row kind and its layout always match.
 */
sealed class FeedUIItem private constructor(val viewType: Int) {

    abstract fun isSameItemAs(other: FeedUIItem): Boolean

    data class FeedHeaderItem(
        val text: LiveData<String>, val smallText: LiveData<String>, val visibility: LiveData<Int> = liveDataOf(0)
    ) : FeedUIItem(LayoutResources.component_feed_header) {
        /**
         * LiveData does not override equals, so two headers match only when they share the same
         * text and smallText instances; visibility is not compared.
         */
        override fun isSameItemAs(other: FeedUIItem): Boolean =
            other is FeedHeaderItem && other.text == text && other.smallText == smallText
    }

    /**
     * Carries no state of its own: the event and every date string are read through the wrapped
     * parent row.
     */
    data class FeedGroupItem(val parent: FeedEventItem) : FeedUIItem(LayoutResources.component_feed_event_group_parent),
        FeedEventDetails, FeedEventProvider {
        /**
         * Read once at construction, unlike the getters below, which read the parent on each
         * access.
         */
        override val eventDateTime = parent.feedEvent.timestampDateTime
        override val feedEvent: FeedEvent
            get() = parent.feedEvent
        override val dateToolbarText: String
            get() = parent.dateToolbarText
        override val dateHeaderText: String?
            get() = parent.dateHeaderText
        override val dateHeaderSmallText: String?
            get() = parent.dateHeaderSmallText

        /**
         * Identity is the event ID, and because the types differ, a group row never matches its
         * own parent FeedEventItem.
         */
        override fun isSameItemAs(other: FeedUIItem): Boolean = other is FeedGroupItem && other.feedEvent.eventID == feedEvent.eventID
    }

    data class FeedTutorialItem(
        private val event: FeedEvent,
        val title: LiveData<String>,
        val description: LiveData<String>? = null,
        val buttonText: LiveData<String?>? = null,
        val buttonVisibility: LiveData<Int> = if (buttonText != null) {
            // Hidden while the button text is blank
            MediatorLiveData<Int>().apply {
                // Starts visible before buttonText has emitted; the mediator only follows its
                // source while it is being observed.
                value = View.VISIBLE
                // Null, empty and whitespace-only text all hide the button.
                addSource(buttonText) { value = if (it.isNullOrBlank()) View.GONE else View.VISIBLE }
            }
        } else liveDataOf(View.GONE),
        override val dateToolbarText: String = event.timestampDateTime
            ?.atZoneSameInstant(ZoneId.systemDefault())
            ?.pastDateString(BaseApplication.app.applicationContext) ?: "",
        override val dateHeaderText: String? = event.timestampDateTime
            ?.atZoneSameInstant(ZoneId.systemDefault())
            ?.pastDateNoDayString(BaseApplication.app.applicationContext),
        override val dateHeaderSmallText: String? = event.timestampDateTime
            ?.atZoneSameInstant(ZoneId.systemDefault())
            ?.dayOfWeekString()
    ) : FeedUIItem(LayoutResources.component_feed_tutorial), FeedEventDetails, FeedEventProvider {
        // Always this event's own timestamp, which may be null, in which case the date strings
        // above fall back to "" or null.
        private val date = event.timestampDateTime

        override val eventDateTime: OffsetDateTime?
            get() = date
        override val feedEvent: FeedEvent
            get() = event

        override fun isSameItemAs(other: FeedUIItem): Boolean =
            other is FeedTutorialItem && other.event.eventID == event.eventID
    }

    data class FeedEventItem(
        private val event: FeedEvent,
        val timestamp: LiveData<String>,
        val title: LiveData<String>,
        val description: LiveData<String>? = null,
        val source: LiveData<String?>? = null,
        val sourceVisibility: LiveData<Int> = if (source != null) {
            // Hidden while the source is blank
            MediatorLiveData<Int>().apply {
                // Same rule as the tutorial button: visible until source emits, then hidden for
                // null or blank values.
                value = View.VISIBLE
                addSource(source) { value = if (it.isNullOrBlank()) View.GONE else View.VISIBLE }
            }
        } else liveDataOf(View.GONE),
        val buttonText: LiveData<String?>? = null,
        val buttonVisibility: LiveData<Int> = if (buttonText != null) {
            // Hidden while the button text is blank
            MediatorLiveData<Int>().apply {
                value = View.VISIBLE
                addSource(buttonText) { value = if (it.isNullOrBlank()) View.GONE else View.VISIBLE }
            }
        } else liveDataOf(View.GONE),
        val expanded: MutableLiveData<Boolean>? = null,
        val isParentOfGroup: Boolean = false,
        private val groupParent: FeedEvent? = null,
        val itemVisibility: LiveData<Int> = if (!isParentOfGroup && expanded != null) {
            // Collapsible items are only shown while expanded
            MediatorLiveData<Int>().apply {
                // A collapsible row starts hidden and appears only once expanded emits true; a
                // group parent or a row without expanded is always visible.
                value = View.GONE
                addSource(expanded) { value = if (it) View.VISIBLE else View.GONE }
            }
        } else liveDataOf(View.VISIBLE),
        val imageUrls: List<String>? = null,
        private val imageClicked: ((View) -> Unit)? = null,
        val imageDragging: MutableLiveData<Boolean> = mutableLiveData(),
        val initializeImage: LiveData<Boolean> =
            if (!isParentOfGroup && expanded != null) expanded else MutableLiveData(true),
        val imageVisibility: Int = if (imageUrls.isNullOrEmpty()) View.GONE else View.VISIBLE,
        val initializeMap: LiveData<Boolean> = if (!isParentOfGroup && expanded != null) expanded else liveDataOf(true),
        val mapPreview: MapPreview? = event.savedSearchPreview,
        val mapVisibility: Int = if (mapPreview == null) View.GONE else View.VISIBLE,
        override val dateToolbarText: String = (groupParent ?: event).timestampDateTime
            ?.atZoneSameInstant(ZoneId.systemDefault())
            ?.pastDateString(BaseApplication.app.applicationContext) ?: "",
        override val dateHeaderText: String? = (groupParent ?: event).timestampDateTime
            ?.atZoneSameInstant(ZoneId.systemDefault())
            ?.pastDateNoDayString(BaseApplication.app.applicationContext),
        override val dateHeaderSmallText: String? = (groupParent ?: event).timestampDateTime
            ?.atZoneSameInstant(ZoneId.systemDefault())
            ?.dayOfWeekString()
    ) : FeedUIItem(LayoutResources.component_feed_event_wrapper), FeedEventDetails, FeedEventProvider {
        // eventDateTime reports this event's own time, whereas the three date strings use
        // groupParent's time when one is given, so a grouped child shows its parent's date while
        // still sorting by its own.
        private val date = event.timestampDateTime

        override val eventDateTime: OffsetDateTime?
            get() = date
        override val feedEvent: FeedEvent
            get() = event

        // The inverse of expanded: visible while collapsed, and always gone for rows that cannot
        // expand.
        val expandedVisibility: LiveData<Int> = expanded?.map { if (it) View.GONE else View.VISIBLE } ?: liveDataOf(View.GONE)

        val groupVisibility: Int = if (isParentOfGroup) View.VISIBLE else View.GONE

        // Holds string resource ids for the toggle label; null when the row has no expanded state.
        val expandIcon: LiveData<Int>? =
            expanded?.map { if (it) StringResources2.activity_feed_event_collapse else StringResources2.activity_feed_event_expand }

        // The pending drag-state update, kept so a newer change can cancel it.
        var updateJob: Job? = null

        val imageDraggingHandler: (View, Boolean) -> Unit =
            { view: View, isDraggingImage: Boolean -> // Update with some delay back to not dragging.
                if (imageDragging.value != isDraggingImage) { // only perform if changing
                    // Cancels an earlier update that has not finished before scheduling the new
                    // value.
                    updateJob?.let { if (it.isActive) it.cancel() }
                    updateJob = GlobalScope.launch(Dispatchers.Default) {
                        if (!isDraggingImage) { // only delay if becoming false
                            // Only the change back to not-dragging waits: with a 2_000 ms delay,
                            // releasing at t=0 leaves imageDragging true until about t=2s, while
                            // starting a drag applies at once.
                            delay(2_000L)
                        }
                        // LiveData.value must be set on the main thread, and the transition on the
                        // parent, with the image view excluded, animates siblings such as the dots
                        // as they appear or disappear.
                        withContext(Dispatchers.Main) {
                            (view.parent as? ViewGroup)
                                ?.let { TransitionManager.beginDelayedTransition(it, AutoTransition().excludeTarget(view, true)) }
                            imageDragging.value = isDraggingImage
                        }
                    }
                }
            }

        // Dots show only when the row has images and no drag is in progress; a null dragging value
        // counts as not dragging.
        val dotsVisibility = imageDragging.map { if (imageVisibility == View.VISIBLE && it != true) View.VISIBLE else View.GONE }

        // A null list counts as zero, so the counter needs at least two images.
        val imageCountVisibility: Int = if ((imageUrls?.size ?: 0) > 1) View.VISIBLE else View.GONE

        // Visible only when the listing preview badge has non-empty text; any null along the chain
        // hides it.
        val badgeVisibility: Int =
            if (event.listingPreview?.badge?.text?.isNotEmpty() == true) View.VISIBLE else View.GONE

        // Per-instance flag, so a newly built or copied item logs its first click again.
        private var loggedView = false

        // Passes this row, not the clicked view's data, to onItemClick; nothing happens when the
        // handler has no onItemClick.
        fun makeImageClickListener(handler: ItemHandlers<FeedUIItem>): (View) -> Unit = { handler.onItemClick?.invoke(it, this) }

        override fun isSameItemAs(other: FeedUIItem): Boolean = other is FeedEventItem && other.event.eventID == event.eventID

        // Toggles expanded for collapsible rows; a null current value stays null, and rows without
        // expanded are not toggled.
        fun onViewClicked(view: View) {
            // If expandable, update expanded state
            expanded?.run { this.value = this.value?.not() }
            // Click analytics are sent only on the first click of this instance.
            if (!loggedView) {
                feedEvent.sendClickedAnalytics()
                loggedView = true
            }
        }

    }
}
