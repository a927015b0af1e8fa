/*
 * Reads a listing's photo permissions and form setup from an MLS API JSON object and carries them
 * through a Parcel. The add and edit addresses double as flags: canAdd and canEdit are true only
 * when the address is present. The confirmation question comes from an optional object, and its
 * two buttons are kept in two-slot arrays read by index. Parcel writing and reading follow the
 * same field order.
 */
package com.aldevex.apis.mra.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What an agent may do with a listing's photos on the MLS: add and edit (the addresses those
 * actions are posted to), the title and description fields and whether each is required, and an
 * optional question asked before saving ({"title", "message", "buttons": [{"title", "value"}, x2]}).
 */
public class PhotoOptions implements Parcelable {

    private final String addAction;
    private final String editAction;
    private final PhotoField titleField;
    private final PhotoField descField;
    private final boolean titleRequired;
    private final boolean descriptionRequired;
    private final String dialogTitle;
    private final String dialogMessage;
    private final String[] dialogButtonTitles = new String[2];
    private final String[] dialogButtonValues = new String[2];

    public PhotoOptions(JSONObject json) {
        // A null fallback keeps a missing address null, which canAdd and canEdit read as not
        // allowed.
        addAction = json.optString("addAction", null);
        editAction = json.optString("editAction", null);
        // A field is parsed only when an object is present; otherwise it stays null.
        titleField = json.optJSONObject("titleField") != null ? new PhotoField(json.optJSONObject("titleField")) : null;
        descField = json.optJSONObject("descField") != null ? new PhotoField(json.optJSONObject("descField")) : null;
        titleRequired = json.optBoolean("titleRequired");
        descriptionRequired = json.optBoolean("descriptionRequired");
        JSONObject dialog = json.optJSONObject("confirmation");
        // Without a confirmation object the title is null; with one, a missing title becomes an
        // empty string, which is not null.
        dialogTitle = dialog != null ? dialog.optString("title") : null;
        dialogMessage = dialog != null ? dialog.optString("message") : null;
        for (int i = 0; dialog != null && i < 2; i++) {
            // Only the first two buttons are read; a missing array or index leaves that slot null,
            // since optJSONObject gives null out of range.
            JSONObject button = dialog.optJSONArray("buttons") != null ? dialog.optJSONArray("buttons").optJSONObject(i) : null;
            dialogButtonTitles[i] = button != null ? button.optString("title") : null;
            dialogButtonValues[i] = button != null ? button.optString("value") : null;
        }
    }

    public boolean canAdd() {
        return addAction != null;
    }

    public boolean canEdit() {
        return editAction != null;
    }

    public String getAddAction() {
        return addAction;
    }

    public String getEditAction() {
        return editAction;
    }

    public PhotoField getTitleField() {
        return titleField;
    }

    public PhotoField getDescField() {
        return descField;
    }

    public boolean isTitleRequired() {
        return titleRequired;
    }

    public boolean isDescriptionRequired() {
        return descriptionRequired;
    }

    /**
     * True whenever a confirmation object was present, since its title is never null then.
     */
    public boolean isConfirmationDialogRequired() {
        return dialogTitle != null;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public String getDialogButtonTitle1() {
        return dialogButtonTitles[0];
    }

    public String getDialogButtonTitle2() {
        return dialogButtonTitles[1];
    }

    public String getDialogButtonValue1() {
        return dialogButtonValues[0];
    }

    public String getDialogButtonValue2() {
        return dialogButtonValues[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addAction);
        dest.writeString(editAction);
        // writeParcelable records the class name before the content and accepts null, so a missing
        // field stays null after the trip.
        dest.writeParcelable(titleField, flags);
        dest.writeParcelable(descField, flags);
        dest.writeInt(titleRequired ? 1 : 0);
        dest.writeInt(descriptionRequired ? 1 : 0);
        dest.writeString(dialogTitle);
        dest.writeString(dialogMessage);
        dest.writeStringArray(dialogButtonTitles);
        dest.writeStringArray(dialogButtonValues);
    }

    protected PhotoOptions(Parcel in) {
        addAction = in.readString();
        editAction = in.readString();
        // PhotoField's class loader lets readParcelable find the class named in the Parcel.
        titleField = in.readParcelable(PhotoField.class.getClassLoader());
        descField = in.readParcelable(PhotoField.class.getClassLoader());
        titleRequired = in.readInt() != 0;
        descriptionRequired = in.readInt() != 0;
        dialogTitle = in.readString();
        dialogMessage = in.readString();
        // readStringArray fills the given arrays and needs the written length to match; both are
        // always two slots here.
        in.readStringArray(dialogButtonTitles);
        in.readStringArray(dialogButtonValues);
    }

    public static final Creator<PhotoOptions> CREATOR = new Creator<PhotoOptions>() {
        @Override
        public PhotoOptions createFromParcel(Parcel in) {
            return new PhotoOptions(in);
        }

        @Override
        public PhotoOptions[] newArray(int size) {
            return new PhotoOptions[size];
        }
    };
}
