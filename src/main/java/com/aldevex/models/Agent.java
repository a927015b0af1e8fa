/*
 * A mutable agent record with plain getters and setters, plus one derived value, getName. It is
 * Parcelable so it can be put into an Intent or Bundle. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, with the boolean carried as one byte. Any new field
 * must be added at the same position in both.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An agent as the app server gives it (the agent a chat or a link points at, or the app's branded
 * agent). Field names follow the server's JSON keys, so Gson reads it as it is.
 */
public class Agent implements Parcelable {

    private String agentId;
    private String mlsAgentId;
    private String firstName;
    private String lastName;
    private String photoUrl;
    private String email;
    private String phone;
    private String officeName;
    private String licenseNumber;
    private String mlsLogoUrl;
    private boolean idxDisabled;

    /**
     * The public no-argument constructor leaves every field null or false until its setter is
     * called.
     */
    public Agent() {
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getMlsAgentId() {
        return mlsAgentId;
    }

    public void setMlsAgentId(String mlsAgentId) {
        this.mlsAgentId = mlsAgentId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name, whichever are set.
     */
    public String getName() {
        // "Ann" with a null last name gives "Ann", an empty first name with "Lee" gives "Lee", and
        // both set give "Ann Lee". Both null or empty give "" rather than null.
        if (TextUtils.isEmpty(firstName)) {
            return lastName != null ? lastName : "";
        }
        return TextUtils.isEmpty(lastName) ? firstName : firstName + " " + lastName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getMlsLogoUrl() {
        return mlsLogoUrl;
    }

    public void setMlsLogoUrl(String mlsLogoUrl) {
        this.mlsLogoUrl = mlsLogoUrl;
    }

    /**
     * True when the agent's listings may not be shown (IDX display off).
     */
    public boolean isIdxDisabled() {
        return idxDisabled;
    }

    public void setIdxDisabled(boolean idxDisabled) {
        this.idxDisabled = idxDisabled;
    }

    /**
     * Parcel holds no field names, so reading in any other order than writeToParcel's would put
     * values into the wrong fields.
     */
    protected Agent(Parcel in) {
        agentId = in.readString();
        mlsAgentId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        photoUrl = in.readString();
        email = in.readString();
        phone = in.readString();
        officeName = in.readString();
        licenseNumber = in.readString();
        mlsLogoUrl = in.readString();
        // Any nonzero byte reads as true, matching the 1 and 0 that writeToParcel writes.
        idxDisabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readString and writeString carry null as null, so unset fields survive the round trip
        // unchanged.
        dest.writeString(agentId);
        dest.writeString(mlsAgentId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(photoUrl);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(officeName);
        dest.writeString(licenseNumber);
        dest.writeString(mlsLogoUrl);
        dest.writeByte((byte) (idxDisabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds the object from a Parcel, so
     * the name must stay as it is.
     */
    public static final Creator<Agent> CREATOR = new Creator<Agent>() {
        @Override
        public Agent createFromParcel(Parcel in) {
            return new Agent(in);
        }

        @Override
        public Agent[] newArray(int size) {
            // The array's elements start out null.
            return new Agent[size];
        }
    };
}
