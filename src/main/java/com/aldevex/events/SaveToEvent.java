/*
 * Parcelable result of a save flow, carrying an annotation, a result code, source and target names
 * and an optional error. The shorter constructors leave the error null, and no constructor sets
 * targetName; only its setter does. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.aldevex.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.search.HomeAnnotation;

public class SaveToEvent implements Parcelable {
    public enum Type {
        SaveTaskFinished,
        SelectCart,
        SelectContact
    }

    Exception error;
    HomeAnnotation annotation;
    int resultCode;
    String sourceName;
    String targetName;

    /**
     * Short form with no source name and no error.
     */
    public SaveToEvent(HomeAnnotation annotation, int resultCode) {
        this(annotation, null, resultCode);
    }

    public SaveToEvent(HomeAnnotation annotation, String sourceName, int resultCode) {
        this.annotation = annotation;
        this.sourceName = sourceName;
        this.resultCode = resultCode;
    }

    public SaveToEvent(Exception error, String sourceName, HomeAnnotation annotation, int resultCode) {
        this.error = error;
        this.sourceName = sourceName;
        this.annotation = annotation;
        this.resultCode = resultCode;
    }

    public SaveToEvent(Parcel in){
        // Reads resultCode, sourceName, annotation and error in exactly the order writeToParcel
        // writes them, so a change to one method must be mirrored in the other.
        resultCode = in.readInt();
        sourceName = in.readString();
        annotation = in.readParcelable(HomeAnnotation.class.getClassLoader());
        error = (Exception) in.readSerializable();
    }

    public HomeAnnotation getAnnotation() {
        return annotation;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public Exception getError() {
        return error;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public static final Parcelable.Creator<SaveToEvent> CREATOR = new Parcelable.Creator<SaveToEvent>() {

        @Override
        public SaveToEvent createFromParcel(Parcel in) {
            return new SaveToEvent(in);
        }

        @Override
        public SaveToEvent[] newArray(int size) {
            return new SaveToEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(resultCode);
        out.writeString(sourceName);
        out.writeParcelable(annotation, 0);
        // The error goes through Java serialization, so everything it holds must be Serializable;
        // a null error is written and read back as null.
        out.writeSerializable(error);
    }
}
