/*
 * Immutable, parcelable record of one roster agent. The constructor fixes every field and replaces
 * a null extras list with an empty one, so getExtras never returns null. getName and getInitials
 * build their text from the two name parts on every call. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so the agent can be passed between screens in a
 * Bundle or Intent.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent of the brokerage's roster, as the agent details screen shows it.
 */
public class RosterAgent implements Parcelable {

    private final String agentId;
    private final String hsAgentId;
    private final String mlsAgentId;
    private final String firstName;
    private final String lastName;
    private final String photoUrl;
    private final String licenseNumber;
    private final String location;
    private final String officeName;
    private final boolean brandingAllowed;
    private final boolean myListingsEnabled;
    private final List<RosterAgentExtra> extras;

    public RosterAgent(String agentId, String hsAgentId, String mlsAgentId, String firstName, String lastName,
                       String photoUrl, String licenseNumber, String location, String officeName,
                       boolean brandingAllowed, boolean myListingsEnabled, List<RosterAgentExtra> extras) {
        this.agentId = agentId;
        this.hsAgentId = hsAgentId;
        this.mlsAgentId = mlsAgentId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.photoUrl = photoUrl;
        this.licenseNumber = licenseNumber;
        this.location = location;
        this.officeName = officeName;
        this.brandingAllowed = brandingAllowed;
        this.myListingsEnabled = myListingsEnabled;
        // This also covers a parcel whose extras were written as null, since the Parcel
        // constructor passes its list through here.
        this.extras = extras != null ? extras : new ArrayList<RosterAgentExtra>();
    }

    public String getAgentId() {
        return agentId;
    }

    /**
     * The agent's id on the chat server.
     */
    public String getHsAgentId() {
        return hsAgentId;
    }

    public String getMlsAgentId() {
        return mlsAgentId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name, whichever are set.
     */
    public String getName() {
        // Example: "Ana" and "Ruiz" give "Ana Ruiz"; "Ana" with an empty last name gives "Ana";
        // with neither part the result is an empty string, never null.
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            name.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            // The space goes in only between two parts, so a lone last name has no leading blank.
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        return name.toString();
    }

    /**
     * The first letters of the first and last name, upper case.
     */
    public String getInitials() {
        // Example: "ana" and "ruiz" give "AR". A missing part is skipped, so a last name alone
        // gives one letter and no name at all gives "".
        StringBuilder initials = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            initials.append(firstName.charAt(0));
        }
        if (!TextUtils.isEmpty(lastName)) {
            initials.append(lastName.charAt(0));
        }
        // toUpperCase uses the device's default locale.
        return initials.toString().toUpperCase();
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getLocation() {
        return location;
    }

    public String getOfficeName() {
        return officeName;
    }

    /**
     * Whether a user may make this agent the app's agent.
     */
    public boolean isBrandingAllowed() {
        return brandingAllowed;
    }

    public boolean isMyListingsEnabled() {
        return myListingsEnabled;
    }

    public List<RosterAgentExtra> getExtras() {
        return extras;
    }

    /**
     * Nine strings, two booleans as bytes, then the extras. This order must match writeToParcel
     * field for field, or every later value lands in the wrong field.
     */
    protected RosterAgent(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readByte() != 0, in.readByte() != 0,
                in.createTypedArrayList(RosterAgentExtra.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agentId);
        dest.writeString(hsAgentId);
        dest.writeString(mlsAgentId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(photoUrl);
        dest.writeString(licenseNumber);
        dest.writeString(location);
        dest.writeString(officeName);
        // Each boolean travels as one byte, 1 for true, and is read back as "not zero".
        dest.writeByte((byte) (brandingAllowed ? 1 : 0));
        dest.writeByte((byte) (myListingsEnabled ? 1 : 0));
        dest.writeTypedList(extras);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild agents from a parcel; newArray lets it
     * make typed arrays of them.
     */
    public static final Creator<RosterAgent> CREATOR = new Creator<RosterAgent>() {
        @Override
        public RosterAgent createFromParcel(Parcel in) {
            return new RosterAgent(in);
        }

        @Override
        public RosterAgent[] newArray(int size) {
            return new RosterAgent[size];
        }
    };
}
