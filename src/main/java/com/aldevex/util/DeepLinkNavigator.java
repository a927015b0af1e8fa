/*
 * Turns a deep link URI into a DeepLink and delivers it through NotificationEventBus. A link seen
 * at launch is only stored in pendingLink, while a later link is delivered at once. Listing links
 * need a search request, so they run on a new thread and post an AnnotationEvent from that thread.
 * Other path types are posted straight from the calling thread.
 */
package com.aldevex.util;

import android.net.Uri;

import com.aldevex.FilterCriteria;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.http.PropertySearchWebService;
import com.aldevex.models.DeepLink;
import com.aldevex.search.HomeAnnotation;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Opens what a deep link names. A listing is looked up on the search server and handed on as an
 * {@link AnnotationEvent} of type DeepLink (with no annotation when it is not found); every other
 * link is posted as it is, for the main screen to open. A link that starts the app is kept until
 * the main screen takes it with {@link #consumePendingLink()}.
 */
public class DeepLinkNavigator {

    private static DeepLink pendingLink;

    public static void navigate(final Uri uri, final boolean fromLaunch) {
        DeepLink link = DeepLink.fromUri(uri);
        Timber.d("Deep link %s: %s", uri, link);
        // A URI that DeepLink.fromUri can't read is dropped without an event.
        if (link == null) {
            return;
        }
        if (fromLaunch) {
            // A second launch link replaces the first if the first was not yet taken.
            pendingLink = link;
        } else {
            navigate(link);
        }
    }

    public static void navigate(final DeepLink link) {
        if (link.getPathType() != DeepLink.PathType.Listing) {
            NotificationEventBus.post(link);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationEventBus.post(new AnnotationEvent(AnnotationEvent.Type.DeepLink, findListing(link.getValue())));
            }
        }).start();
    }

    /**
     * The link the app was started with, once; null when there was none or it was taken.
     */
    public static synchronized DeepLink consumePendingLink() {
        DeepLink link = pendingLink;
        pendingLink = null;
        return link;
    }

    private static HomeAnnotation findListing(final String listingKey) {
        if (listingKey == null) {
            return null;
        }
        try {
            // The key is the only listing key in the criteria, and the first hit is used.
            FilterCriteria criteria = SearchIntentsKt.buildSearchCriteria(null, Collections.singletonList(listingKey), null);
            List<HomeAnnotation> listings = new PropertySearchWebService().search(criteria);
            return listings.isEmpty() ? null : listings.get(0);
        } catch (Exception e) {
            Timber.e(e, "Could not look up listing %s", listingKey);
            return null;
        }
    }
}
