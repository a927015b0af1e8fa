/*
 * Turns the widget JSON's "value" object into an ActionItem, then builds a view with the widget
 * title and one button whose label and optional left icon come from that item. Tapping the button
 * runs the item's Action, if it has one, with the tapped view's context. The item is written to a
 * Parcel after the base widget state and read back in that same order by the Parcel constructor.
 * hasContent reports whether parsing produced an item.
 */
package com.aldevex.listingdetails.widgets;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.aldevex.BaseApplication;
import com.aldevex.DimenRes;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.listingdetails.models.ActionItem;
import com.aldevex.search.HomeAnnotation;

/**
 * Model widget that displays a single action button
 */
public class ButtonActionWidget extends ListingDetailsWidget {

    /**
     * Set by loadFromJson or by the Parcel constructor; it stays null when the JSON has no "value"
     * key, which makes hasContent false.
     */
    ActionItem actionItem;

    public ButtonActionWidget(JsonObject json, HomeAnnotation annotation){
        super(json, annotation);
    }

    @Override
    public WidgetType getType() {
        return WidgetType.ButtonAction;
    }

    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation annotation) {
        // A missing "value" key leaves actionItem unset; the null check below only guards the
        // result of getAsJsonObject.
        if(json.has("value")) {
            JsonObject actionJson = json.get("value").getAsJsonObject();
            if(actionJson != null) {
                actionItem = new ActionItem(actionJson);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller decides where the returned root
        // goes.
        ViewGroup root = (ViewGroup) inflater.inflate(LayoutResources.view_detail_widget_button_action, null, false);
        TextView title = (TextView) root.findViewById(IdResources.widget_title);
        bindTitle(title);
        TextView buttonText = (TextView) root.findViewById(IdResources.btn_action_text);
        buttonText.setText(actionItem.getText());
        int iconResId = actionItem.getIconResId();
        // An icon id of zero means no icon; any other id is drawn left of the text, with
        // normal_padding between icon and text.
        if(iconResId != 0) {
            Resources r = BaseApplication.getAppResources();
            int iconPadding = r.getDimensionPixelSize(DimenRes.normal_padding);
            buttonText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            buttonText.setCompoundDrawablePadding(iconPadding);
        }
        root.findViewById(IdResources.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is fetched when the button is tapped and skipped when null, so an
                // item without an action gives a button that does nothing.
                Action action = actionItem.getAction();
                if(action != null) {
                    action.perform(v.getContext());
                }
            }
        });
        return root;
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state goes first because the Parcel constructor reads super state before the item;
        // both sides must keep this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(actionItem, flags);
    }

    @Override
    public boolean hasContent() {
        return (actionItem != null);
    }

    protected ButtonActionWidget(Parcel in) {
        super(in);
        this.actionItem = in.readParcelable(ActionItem.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ButtonActionWidget>() {
        @Override
        public ButtonActionWidget createFromParcel(Parcel source) {
            return new ButtonActionWidget(source);
        }

        @Override
        public ButtonActionWidget[] newArray(int size) {
            return new ButtonActionWidget[size];
        }
    };
}
