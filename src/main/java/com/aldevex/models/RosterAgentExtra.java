/*
 * Parcelable key and value pair whose tap behaviour is worked out from the value on every call.
 * getAction classifies the value, getActionTarget strips it down to what the action opens, and
 * isLink says whether it is drawn as a link. The constructor turns a null key or value into an
 * empty string, so neither the methods nor the parcel ever see null.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One more line of an agent's roster entry (a phone, an email, a web site, ...), with what a tap on
 * it does: the action is taken from the value (a web address, an email address, else a phone
 * number when it has at least seven digits).
 */
public class RosterAgentExtra implements Parcelable {

    public enum Action {
        NONE, PHONE, EMAIL, HTTP, HTTPS
    }

    private final String key;
    private final String value;

    public RosterAgentExtra(String key, String value) {
        this.key = key != null ? key : "";
        this.value = value != null ? value : "";
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Action getAction() {
        // The value is trimmed and lower-cased only for these checks. The web prefixes are tested
        // before "@", so a web address that contains "@" stays HTTP or HTTPS.
        String lower = value.trim().toLowerCase();
        if (lower.startsWith("https://")) {
            return Action.HTTPS;
        }
        if (lower.startsWith("http://")) {
            return Action.HTTP;
        }
        if (lower.contains("@")) {
            return Action.EMAIL;
        }
        // Example: "(208) 555-0147" keeps ten digits, at least seven, so it is PHONE; "Suite 12"
        // keeps two digits and is NONE.
        return value.replaceAll("[^0-9]", "").length() >= 7 ? Action.PHONE : Action.NONE;
    }

    /**
     * What the action opens: the number's digits for a phone, else the value itself.
     */
    public String getActionTarget() {
        // Digits and plus signs are kept: "+1 208-555-0147" becomes "+12085550147".
        return getAction() == Action.PHONE ? value.replaceAll("[^0-9+]", "") : value.trim();
    }

    /**
     * Web addresses and email addresses are shown as links.
     */
    public boolean isLink() {
        Action action = getAction();
        return action == Action.HTTP || action == Action.HTTPS || action == Action.EMAIL;
    }

    protected RosterAgentExtra(Parcel in) {
        // Reads the key and then the value, the order writeToParcel writes them.
        this(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RosterAgentExtra> CREATOR = new Creator<RosterAgentExtra>() {
        @Override
        public RosterAgentExtra createFromParcel(Parcel in) {
            return new RosterAgentExtra(in);
        }

        @Override
        public RosterAgentExtra[] newArray(int size) {
            return new RosterAgentExtra[size];
        }
    };
}
