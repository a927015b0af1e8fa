package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aldevex.R;

import java.util.List;

/**
 * Up to three avatars side by side, one per URL; a missing URL shows the placeholder.
 */
public class MultiAvatarView extends LinearLayout {

    private static final int MAX_AVATARS = 3;

    public MultiAvatarView(Context context) {
        super(context);
    }

    public MultiAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarUrls(List<String> urls) {
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.chat_avatar_size);
        for (int i = 0; i < urls.size() && i < MAX_AVATARS; i++) {
            WebImage avatar = new WebImage(getContext());
            avatar.setErrorDrawable(getContext().getDrawable(R.drawable.ic_avatar_placeholder));
            avatar.setImageUrl(urls.get(i));
            addView(avatar, new LayoutParams(size, size));
        }
    }
}
