/*
 * Builds NavDirections for the two navigations out of the contact detail screen, one to the create
 * screen and one to the edit screen. Each static factory passes its strings to a nested action
 * class, which stores them in a private map. getArguments copies them into a new Bundle under the
 * keys that the matching Args classes read in fromBundle, and getActionId returns the IdResources
 * action id. A null vmKey is rejected at construction, so the receiving side's non-null check on
 * vmKey passes.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.aldevex.IdResources;

import java.util.HashMap;

public class ContactDetailFragmentDirections {
  /**
   * Throws IllegalArgumentException when vmKey is null.
   */
  public static ActionContactDetailFragmentToContactDetailCreateFragment actionContactDetailFragmentToContactDetailCreateFragment(
      String vmKey) {
    return new ActionContactDetailFragmentToContactDetailCreateFragment(vmKey);
  }

  /**
   * contactId and name may be null, but a null vmKey throws IllegalArgumentException.
   */
  public static ActionContactDetailFragmentToContactDetailEditFragment actionContactDetailFragmentToContactDetailEditFragment(
      String contactId, String name, String vmKey) {
    return new ActionContactDetailFragmentToContactDetailEditFragment(contactId, name, vmKey);
  }

  public static class ActionContactDetailFragmentToContactDetailCreateFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionContactDetailFragmentToContactDetailCreateFragment(String vmKey) {
      // Checked before storing, so no instance ever holds a null vmKey.
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vmKey", vmKey);
    }

    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // After construction the key is always present; the guard only skips keys that were never
      // put.
      if (arguments.containsKey("vmKey")) {
        String vmKey = (String) arguments.get("vmKey");
        __result.putString("vmKey", vmKey);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The action id tells the navigation controller which route to take, and it also takes part
      // in equals and hashCode.
      return IdResources.action_contactDetailFragment_to_contactDetailCreateFragment;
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
      ActionContactDetailFragmentToContactDetailCreateFragment that = (ActionContactDetailFragmentToContactDetailCreateFragment) object;
      // Compares the argument first and then the action id, so only instances of the same action
      // with equal vmKey are equal.
      if (arguments.containsKey("vmKey") != that.arguments.containsKey("vmKey")) {
        return false;
      }
      if (getVmKey() != null ? !getVmKey().equals(that.getVmKey()) : that.getVmKey() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getVmKey() != null ? getVmKey().hashCode() : 0);
      // Adds the action id to the hash after vmKey, matching what equals compares.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionContactDetailFragmentToContactDetailCreateFragment(actionId=" + getActionId() + "){"
          + "vmKey=" + getVmKey()
          + "}";
    }
  }

  public static class ActionContactDetailFragmentToContactDetailEditFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionContactDetailFragmentToContactDetailEditFragment(String contactId, String name,
        String vmKey) {
      // contactId and name are stored before the vmKey check, but when vmKey is null the
      // constructor throws and no instance is returned.
      this.arguments.put("contactId", contactId);
      this.arguments.put("name", name);
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vmKey", vmKey);
    }

    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // A null contactId or name is still put into the Bundle, and
      // ContactDetailEditFragmentArgs.fromBundle accepts it because it checks only that the key
      // exists.
      if (arguments.containsKey("contactId")) {
        String contactId = (String) arguments.get("contactId");
        __result.putString("contactId", contactId);
      }
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __result.putString("name", name);
      }
      if (arguments.containsKey("vmKey")) {
        String vmKey = (String) arguments.get("vmKey");
        __result.putString("vmKey", vmKey);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return IdResources.action_contactDetailFragment_to_contactDetailEditFragment;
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
      ActionContactDetailFragmentToContactDetailEditFragment that = (ActionContactDetailFragmentToContactDetailEditFragment) object;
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
      // The action id is compared last, after all three arguments.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getContactId() != null ? getContactId().hashCode() : 0);
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + (getVmKey() != null ? getVmKey().hashCode() : 0);
      // The hash covers the three arguments and then the action id, in the same order as equals.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The action id is shown in parentheses before the argument values.
      return "ActionContactDetailFragmentToContactDetailEditFragment(actionId=" + getActionId() + "){"
          + "contactId=" + getContactId()
          + ", name=" + getName()
          + ", vmKey=" + getVmKey()
          + "}";
    }
  }
}
