/*
 * Declares the read-only face of an MLS contact, passed in a Parcel and implemented by MraContact;
 * getCarts reads the same list as getObjects(Carts).
 */
package com.aldevex.apis;

import android.os.Parcelable;

import java.util.List;

/**
 * A contact of the agent's MLS account. Two contacts are equal when their ids are.
 */
public interface IMraContact extends Parcelable {

    /** The kinds of listing lists a contact has in the MLS. */
    enum Type { Carts, SavedSearches, AutoEmails }

    String getId();

    String getDisplayName();

    String getFirstName();

    String getLastName();

    String getEmailAddress();

    String getCellPhone();

    String getOfficePhone();

    String getPrimaryPhone();

    /** The contact's carts; empty until the contact's details are loaded. */
    List<MraCartInfo> getCarts();

    /**
     * MraContact keeps a list for every Type, empty when none of that kind came.
     */
    List<MraCartInfo> getObjects(Type type);
}
