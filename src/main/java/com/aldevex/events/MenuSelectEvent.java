/*
 * Wraps the chosen NavigationMenuView.MenuButton for subscribers. The button never changes after
 * construction.
 */
package com.aldevex.events;

import com.aldevex.views.NavigationMenuView;

/**
 * A button of the navigation menu was chosen.
 */
public class MenuSelectEvent {

    private final NavigationMenuView.MenuButton button;

    public MenuSelectEvent(NavigationMenuView.MenuButton button) {
        this.button = button;
    }

    public NavigationMenuView.MenuButton getButton() {
        return button;
    }
}
