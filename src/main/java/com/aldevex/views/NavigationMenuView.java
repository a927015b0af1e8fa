package com.aldevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldevex.BaseApplication;
import com.aldevex.branding.AgentBranding;
import com.aldevex.config.AppConfig;
import com.aldevex.events.MenuSelectEvent;
import com.aldevex.events.NotificationEventBus;

/**
 * The app's navigation menu: one button per MenuButton. A tapped button is selected and posted
 * as a MenuSelectEvent; the screen that hosts the menu acts on it.
 */
public class NavigationMenuView extends LinearLayout {

    public enum MenuButton {
        Map("Map"),
        HomeSpotter("HomeSpotter"),
        Chat("Chat"),
        ActivityFeed("Activity"),
        SavedConsumer("Saved"),
        SavedMls("Saved"),
        AgentPicture("Agent"),
        More("More");

        private final String label;

        MenuButton(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private MenuButton selectedButton = MenuButton.Map;

    public NavigationMenuView(Context context) {
        this(context, null);
    }

    public NavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (final MenuButton menuButton : MenuButton.values()) {
            Button button = new Button(context);
            button.setText(menuButton.getLabel());
            button.setTag(menuButton);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(menuButton);
                    NotificationEventBus.post(new MenuSelectEvent(menuButton));
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refreshSelection();
    }

    /**
     * Marks the button as the current one.
     */
    public void select(MenuButton button) {
        setSelectedButton(button);
    }

    public void setSelectedButton(MenuButton button) {
        selectedButton = button;
        refreshSelection();
    }

    public MenuButton getSelectedButton() {
        return selectedButton;
    }

    /**
     * Shows the buttons that apply now (chat when enabled; saved homes for consumers, saved MLS
     * items for agents; the agent when the app has one, logged in or chosen) and marks the selected
     * one.
     */
    public void refreshSelection() {
        boolean loggedIn = BaseApplication.isLoggedIn();
        boolean chat = AppConfig.getInstance().getBoolean("mraEnableChat");
        boolean agent = loggedIn || AgentBranding.isAgentMode();
        for (int i = 0; i < getChildCount(); i++) {
            View button = getChildAt(i);
            MenuButton menuButton = (MenuButton) button.getTag();
            boolean shown = !(menuButton == MenuButton.Chat && !chat)
                    && !(menuButton == MenuButton.SavedConsumer && loggedIn)
                    && !(menuButton == MenuButton.SavedMls && !loggedIn)
                    && !(menuButton == MenuButton.AgentPicture && !agent);
            button.setVisibility(shown ? VISIBLE : GONE);
            button.setSelected(menuButton == selectedButton);
        }
    }

    /**
     * Keeps the menu below the status bar.
     */
    public void applyTopInset(int inset) {
        setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
