/*
 * Builds its rows in code, one TextView per option, and keeps the selected option as its only
 * state. reload rebuilds the rows and then calls refresh. refresh reapplies visibility from the
 * login status and the selected mark from that state. select changes the state and refreshes. Rows
 * do not follow login changes by themselves, so refresh must be called after a login or logout.
 */
package com.aldevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.BaseApplication;
import com.aldevex.events.NotificationEventBus;

/**
 * The main screen's contact menu (the side drawer): one row per ContactMenuOption. A tapped row
 * is selected and its option posted on the NotificationEventBus. Agent-only options are listed
 * only while an agent is logged in.
 */
public class ContactMenuView extends LinearLayout {

    private ContactMenuOption selected;

    public ContactMenuView(Context context) {
        this(context, null);
    }

    public ContactMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        reload();
    }

    /**
     * Builds the rows again.
     */
    public void reload() {
        removeAllViews();
        // 12 dp converted to pixels, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (final ContactMenuOption option : ContactMenuOption.values()) {
            if (option == ContactMenuOption.SELECT_DEFAULT)
                continue;
            TextView row = new TextView(getContext());
            row.setText(option.getLabel());
            // The tag carries the option so refresh can read it back for each row.
            row.setTag(option);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is marked selected before the option is posted.
                    select(option);
                    NotificationEventBus.post(option);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    /**
     * Shows the rows that apply to the current login and marks the selected one.
     */
    public void refresh() {
        boolean loggedIn = BaseApplication.isLoggedIn();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            ContactMenuOption option = (ContactMenuOption) row.getTag();
            // Rows are only hidden with GONE, never removed, so a login change needs no rebuild.
            row.setVisibility(!option.isAgentOnly() || loggedIn ? VISIBLE : GONE);
            row.setSelected(option == selected);
        }
    }

    /**
     * SELECT_DEFAULT (or null) clears the selection.
     */
    public void select(ContactMenuOption option) {
        // Storing null for SELECT_DEFAULT leaves every row unselected, since no row is tagged with
        // it.
        selected = option == ContactMenuOption.SELECT_DEFAULT ? null : option;
        refresh();
    }

    public ContactMenuOption getSelectedOption() {
        return selected;
    }
}
