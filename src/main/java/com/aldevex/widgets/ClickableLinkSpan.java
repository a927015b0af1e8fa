package com.aldevex.widgets;

import android.text.style.ClickableSpan;
import android.view.View;

import com.aldevex.widgets.links.LinkClickListener;

/**
 * A link in a text that hands its url to a listener instead of opening it.
 */
public class ClickableLinkSpan extends ClickableSpan {

    private final String url;
    private final LinkClickListener listener;

    public ClickableLinkSpan(String url, LinkClickListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onLinkClick(url);
        }
    }
}
