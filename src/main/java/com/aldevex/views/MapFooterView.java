/*
 * Rebuilds its row of equal-width buttons from scratch whenever a mode flag changes. Each setter
 * stores its flag and calls rebuild, which removes all children and adds one button for each enum
 * constant that applies. In draw mode every DrawType is shown; otherwise the ButtonType constants
 * are filtered by listShowing, chatEnabled and drawEnabled. Click handlers read the listener field
 * when tapped, so setFooterListener may come before or after any rebuild.
 */
package com.aldevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The buttons under the map. Normally: the list or the map (whichever is not showing), drawing a
 * search area, HomeSpotter and chat. While an area is being drawn: apply, cancel, clear and the
 * list. Taps go to the FooterListener.
 */
public class MapFooterView extends LinearLayout {

    public enum ButtonType {
        Chat("Chat"), Draw("Draw"), HomeSpotter("HomeSpotter"), List("List"), Map("Map");

        private final String label;

        ButtonType(String label) {
            this.label = label;
        }
    }

    public enum DrawType {
        Apply("Apply"), Cancel("Cancel"), Clear("Clear"), List("List");

        private final String label;

        DrawType(String label) {
            this.label = label;
        }
    }

    public interface FooterListener {
        void onFooterButtonClicked(ButtonType type);

        void onDrawButtonClicked(DrawType type);
    }

    private FooterListener listener;
    private boolean drawMode;
    private boolean listShowing;
    private boolean chatEnabled;
    /**
     * Draw starts shown, while chat stays hidden until setChatEnabled(true), because chatEnabled
     * defaults to false.
     */
    private boolean drawEnabled = true;

    public MapFooterView(Context context) {
        this(context, null);
    }

    public MapFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Builds the first set of buttons here. With listShowing and chatEnabled false, a new
        // footer shows Draw, HomeSpotter and List, in that order.
        rebuild();
    }

    public void setFooterListener(FooterListener listener) {
        this.listener = listener;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
        rebuild();
    }

    public boolean isDrawMode() {
        return drawMode;
    }

    /**
     * The list is showing, so the footer offers the map instead.
     */
    public void setListShowing(boolean listShowing) {
        this.listShowing = listShowing;
        rebuild();
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
        rebuild();
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
        rebuild();
    }

    private void rebuild() {
        // Clearing first stops repeated setter calls from stacking duplicate buttons.
        removeAllViews();
        if (drawMode) {
            for (final DrawType type : DrawType.values()) {
                addButton(type.label, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onDrawButtonClicked(type);
                    }
                });
            }
            // Returning here keeps the normal buttons out while an area is being drawn.
            return;
        }
        for (final ButtonType type : ButtonType.values()) {
            // Exactly one of List and Map survives, chosen by listShowing. For example, with
            // listShowing true and chat and draw enabled, the footer shows Chat, Draw, HomeSpotter
            // and Map, in enum order.
            if ((type == ButtonType.List && listShowing) || (type == ButtonType.Map && !listShowing)
                    || (type == ButtonType.Chat && !chatEnabled) || (type == ButtonType.Draw && !drawEnabled))
                continue;
            addButton(type.label, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onFooterButtonClicked(type);
                }
            });
        }
    }

    private void addButton(String label, OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(onClick);
        // A zero width with weight 1 splits the footer evenly among however many buttons remain.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
