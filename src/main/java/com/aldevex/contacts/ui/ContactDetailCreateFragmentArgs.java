/*
 * Typed reader for the create screen's navigation arguments. fromBundle checks a Bundle for the
 * single string vmKey and copies it into a private map, and getVmKey reads it back. equals,
 * hashCode and toString are all built from that one value.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ContactDetailCreateFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ContactDetailCreateFragmentArgs() {
  }

  public static ContactDetailCreateFragmentArgs fromBundle(Bundle bundle) {
    ContactDetailCreateFragmentArgs __result = new ContactDetailCreateFragmentArgs();
    // The bundle's class loader is set before any value is read from it.
    bundle.setClassLoader(ContactDetailCreateFragmentArgs.class.getClassLoader());
    // vmKey must be present and non-null; either failure throws IllegalArgumentException, so any
    // instance returned holds a non-null vmKey.
    if (bundle.containsKey("vmKey")) {
      String vmKey;
      vmKey = bundle.getString("vmKey");
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("vmKey", vmKey);
    } else {
      throw new IllegalArgumentException("Required argument \"vmKey\" is missing and does not have an android:defaultValue");
    }
    return __result;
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
    ContactDetailCreateFragmentArgs that = (ContactDetailCreateFragmentArgs) object;
    // Key presence is compared before the value, so a missing key and a key mapped to null are
    // told apart.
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
    // Starts from 1 and folds in the vmKey hash with a multiplier of 31, counting null as 0.
    int result = 1;
    result = 31 * result + (getVmKey() != null ? getVmKey().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ContactDetailCreateFragmentArgs{"
        + "vmKey=" + getVmKey()
        + "}";
  }
}
