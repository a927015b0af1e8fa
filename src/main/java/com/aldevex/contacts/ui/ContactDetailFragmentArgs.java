/*
 * Parses the detail screen's navigation arguments, contactId, name and vmKey, from a Bundle. Each
 * key must be present, or fromBundle throws IllegalArgumentException, and vmKey alone must also be
 * non-null. The values sit in a private map that the getters, equals, hashCode and toString all
 * read.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ContactDetailFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ContactDetailFragmentArgs() {
  }

  public static ContactDetailFragmentArgs fromBundle(Bundle bundle) {
    ContactDetailFragmentArgs __result = new ContactDetailFragmentArgs();
    bundle.setClassLoader(ContactDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("contactId")) {
      String contactId;
      contactId = bundle.getString("contactId");
      // A present key with a null value is accepted and stored as null.
      __result.arguments.put("contactId", contactId);
    } else {
      throw new IllegalArgumentException("Required argument \"contactId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("name")) {
      String name;
      name = bundle.getString("name");
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("vmKey")) {
      String vmKey;
      vmKey = bundle.getString("vmKey");
      // A null vmKey throws even though the key exists.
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
    ContactDetailFragmentArgs that = (ContactDetailFragmentArgs) object;
    // The keys are compared in the same order as in fromBundle, each by presence and then by
    // null-safe value equality.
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
    // Starts at 1 and applies the multiplier 31 for each argument, with null adding 0.
    int result = 1;
    result = 31 * result + (getContactId() != null ? getContactId().hashCode() : 0);
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    result = 31 * result + (getVmKey() != null ? getVmKey().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // A null argument is printed as "null".
    return "ContactDetailFragmentArgs{"
        + "contactId=" + getContactId()
        + ", name=" + getName()
        + ", vmKey=" + getVmKey()
        + "}";
  }
}
