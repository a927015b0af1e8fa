/*
 * Parses a uri into a path type and one value. fromUri collects the host (for the app's own
 * scheme) and the path segments, maps the first segment to a PathType through fromPath and keeps
 * the second as the value; the whole uri is kept for query lookups. fromProperty builds a listing
 * link with no uri, so getQueryParameter answers null for it. toString shows all three parts.
 */
package com.aldevex.models;

import android.net.Uri;

import com.aldevex.chat.models.ChatProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A link into the app: what it opens (its path type) and the value that follows the path, such as
 * a listing key, a conversation id or a menu name. Links look like {@code aldevex://listing/KEY}
 * or {@code https://host/listing/KEY}; the query parameters stay on the link's uri.
 */
public class DeepLink {

    /**
     * Each type's path is the lower-case word that a link's first segment is matched against.
     */
    public enum PathType {
        Listing("listing"),
        ChatConversation("chat"),
        Menu("menu"),
        ListingSearch("search"),
        ShareApp("share"),
        Tutorial("tutorial");

        private final String path;

        PathType(final String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        /**
         * The type a link's first path segment names, or null when it names none.
         */
        public static PathType fromPath(final String path) {
            for (PathType type : values()) {
                // The segment is lower-cased with Locale.US before the compare, so "Listing" and
                // "LISTING" both give Listing whatever the device's language.
                if (type.path.equals(path.toLowerCase(Locale.US))) {
                    return type;
                }
            }
            return null;
        }
    }

    private final PathType pathType;
    private final String value;
    private final Uri uri;

    public DeepLink(final PathType pathType, final String value, final Uri uri) {
        this.pathType = pathType;
        this.value = value;
        this.uri = uri;
    }

    public PathType getPathType() {
        return pathType;
    }

    /**
     * The path segment after the type (listing key, conversation id, menu name, ...), or null.
     */
    public String getValue() {
        return value;
    }

    public Uri getUri() {
        return uri;
    }

    public String getQueryParameter(final String name) {
        return uri != null ? uri.getQueryParameter(name) : null;
    }

    /**
     * The link that a uri makes, or null when its path names nothing the app opens. With a web
     * scheme the path starts the link; with the app's own scheme the host does.
     */
    public static DeepLink fromUri(final Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> segments = new ArrayList<>();
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && uri.getHost() != null) {
            segments.add(uri.getHost());
        }
        segments.addAll(uri.getPathSegments());
        if (segments.isEmpty()) {
            return null;
        }
        PathType type = PathType.fromPath(segments.get(0));
        if (type == null) {
            return null;
        }
        return new DeepLink(type, segments.size() > 1 ? segments.get(1) : null, uri);
    }

    /**
     * The link to a listing shared in a chat message.
     */
    public static DeepLink fromProperty(final ChatProperty property) {
        return new DeepLink(PathType.Listing, property.getListingKey(), null);
    }

    @Override
    public String toString() {
        return "DeepLink{" + pathType + ", " + value + ", " + uri + "}";
    }
}
