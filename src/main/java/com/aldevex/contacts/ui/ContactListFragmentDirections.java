/*
 * Packages the arguments for the navigation action that goes from the contact list to the contact
 * detail screen. A static factory builds an action object that keeps contactId, name and vmKey in
 * a raw map. The navigation component reads getActionId for the target and getArguments for a
 * Bundle holding the same three strings. equals, hashCode and toString all read those map values
 * plus the action id, so two actions built from equal strings compare equal.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.aldevex.IdResources;

import java.util.HashMap;

public class ContactListFragmentDirections {
  /**
   * The private constructor makes this the only way to build the action; contactId and name may be
   * null, but vmKey may not.
   */
  public static ActionContactListFragmentToContactDetailFragment actionToContactDetail(
      String contactId, String name, String vmKey) {
    return new ActionContactListFragmentToContactDetailFragment(contactId, name, vmKey);
  }

  public static class ActionContactListFragmentToContactDetailFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * All three keys are put and none is ever removed, so each later containsKey check is true. A
     * null vmKey throws IllegalArgumentException, and no object escapes even though contactId and
     * name were already stored.
     */
    private ActionContactListFragmentToContactDetailFragment(String contactId,
        String name, String vmKey) {
      this.arguments.put("contactId", contactId);
      this.arguments.put("name", name);
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vmKey", vmKey);
    }

    /**
     * Each stored value is copied into a new Bundle with putString under the same key, so a null
     * contactId or name is present in the Bundle with a null value.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (this.arguments.containsKey("contactId")) {
        String contactId = (String) this.arguments.get("contactId");
        __outBundle.putString("contactId", contactId);
      }
      if (this.arguments.containsKey("name")) {
        String name = (String) this.arguments.get("name");
        __outBundle.putString("name", name);
      }
      if (this.arguments.containsKey("vmKey")) {
        String vmKey = (String) this.arguments.get("vmKey");
        __outBundle.putString("vmKey", vmKey);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return IdResources.action_contactListFragment_to_contactDetailFragment;
    }

    public String getContactId() {
      return (String) this.arguments.get("contactId");
    }

    public String getName() {
      return (String) this.arguments.get("name");
    }

    public String getVmKey() {
      return (String) this.arguments.get("vmKey");
    }

    /**
     * Equal only when the class matches, each key has the same presence and a null-safe equal
     * value, and the action ids match.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionContactListFragmentToContactDetailFragment that = (ActionContactListFragmentToContactDetailFragment) object;
      if (this.arguments.containsKey("contactId") != that.arguments.containsKey("contactId")) {
        return false;
      }
      if (getContactId() != null ? !getContactId().equals(that.getContactId()) : that.getContactId() != null) {
        return false;
      }
      if (this.arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
        return false;
      }
      if (this.arguments.containsKey("vmKey") != that.arguments.containsKey("vmKey")) {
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

    /**
     * Uses the multiply-by-31 scheme with null counting as 0. With all three strings null and
     * action id A, the result is 31^4 + A, which is 923521 + A.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getContactId() != null ? getContactId().hashCode() : 0);
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + (getVmKey() != null ? getVmKey().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionContactListFragmentToContactDetailFragment(actionId=" + getActionId() + "){"
          + "contactId=" + getContactId()
          + ", name=" + getName()
          + ", vmKey=" + getVmKey()
          + "}";
    }
  }
}
