/*
 * Reads the edit screen's three navigation arguments, contactId, name and vmKey, from a Bundle
 * into a private map. fromBundle checks them in that order and throws IllegalArgumentException at
 * the first key that is missing. contactId and name may map to null, but vmKey may not. The
 * getters cast the map entries back to String, and equals, hashCode and toString are built from
 * the same three values.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ContactDetailEditFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ContactDetailEditFragmentArgs() {
  }

  public static ContactDetailEditFragmentArgs fromBundle(Bundle bundle) {
    ContactDetailEditFragmentArgs __result = new ContactDetailEditFragmentArgs();
    bundle.setClassLoader(ContactDetailEditFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("contactId")) {
      String contactId;
      contactId = bundle.getString("contactId");
      // Only the key has to exist; a null contactId is stored as null.
      __result.arguments.put("contactId", contactId);
    } else {
      throw new IllegalArgumentException("Required argument \"contactId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("name")) {
      String name;
      name = bundle.getString("name");
      // As with contactId, a null name is accepted and stored.
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("vmKey")) {
      String vmKey;
      vmKey = bundle.getString("vmKey");
      // vmKey is the only argument checked for null, and a null value throws here.
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("vmKey", vmKey);
    } else {
      throw new IllegalArgumentException("Required argument \"vmKey\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public String getContactId() {
    return (String) arguments.get("contactId");
  }

  public String getName() {
    return (String) arguments.get("name");
  }

  public String getVmKey() {
    return (String) arguments.get("vmKey");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    ContactDetailEditFragmentArgs that = (ContactDetailEditFragmentArgs) object;
    // For each key, presence is compared first and then the value, null-safely; for example, two
    // instances whose contactId is null count as equal on that key.
    if (arguments.containsKey("contactId") != that.arguments.containsKey("contactId")) {
      return false;
    }
    if (getContactId() != null ? !getContactId().equals(that.getContactId()) : that.getContactId() != null) {
      return false;
    }
    if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    if (arguments.containsKey("vmKey") != that.arguments.containsKey("vmKey")) {
      return false;
    }
    if (getVmKey() != null ? !getVmKey().equals(that.getVmKey()) : that.getVmKey() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds the three hashes with a multiplier of 31, counting null as 0; with all three null the
    // result is 31·(31·(31·1)) = 29791.
    int result = 1;
    result = 31 * result + (getContactId() != null ? getContactId().hashCode() : 0);
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    result = 31 * result + (getVmKey() != null ? getVmKey().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Null values are printed as the text "null".
    return "ContactDetailEditFragmentArgs{"
        + "contactId=" + getContactId()
        + ", name=" + getName()
        + ", vmKey=" + getVmKey()
        + "}";
  }
}
