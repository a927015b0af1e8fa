/*
 * Builds the navigation actions that leave the activity feed screen: one action with no arguments
 * to the contacts screen, and two action classes that keep String arguments in a private map, copy
 * them into a Bundle in getArguments, and compare by both arguments and action ID. The static
 * factories are the only way to create the argument-carrying actions, because their constructors
 * are private. Arguments marked non-null are checked in the constructors, so a null vmKey or
 * source fails at once with IllegalArgumentException instead of when the Bundle is read.
 */
package com.aldevex.activityfeed.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.aldevex.R;

import java.util.HashMap;

public class ActivityFeedFragmentDirections {
  @NonNull
  public static NavDirections actionToContactsActivity() {
    // The action carries an empty argument set, and its resource ID alone selects the destination.
    return new androidx.navigation.ActionOnlyNavDirections(R.id.action_activityFeedFragment_to_contactsActivity);
  }

  /**
   * contactId and name may be null, but vmKey must not be; the constructor throws for a null
   * vmKey.
   */
  @NonNull
  public static ActionActivityFeedFragmentToContactDetail actionToContactDetail(
      @Nullable String contactId, @Nullable String name, @NonNull String vmKey) {
    return new ActionActivityFeedFragmentToContactDetail(contactId, name, vmKey);
  }

  @NonNull
  public static ActionActivityFeedFragmentToShareAppFragment actionToShareAppFragment(
      @NonNull String source) {
    return new ActionActivityFeedFragmentToShareAppFragment(source);
  }

  public static class ActionActivityFeedFragmentToContactDetail implements NavDirections {
    /**
     * Maps each Bundle key to its value; the constructor puts all three keys, including null
     * values for contactId and name.
     */
    private final HashMap arguments = new HashMap();

    private ActionActivityFeedFragmentToContactDetail(@Nullable String contactId, @Nullable String name,
        @NonNull String vmKey) {
      arguments.put("contactId", contactId);
      arguments.put("name", name);
      // The check runs after contactId and name are stored, but the exception leaves the
      // constructor, so no half-filled instance ever reaches the caller.
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      arguments.put("vmKey", vmKey);
    }

    /**
     * Each containsKey test passes because the constructor always stores all three keys; a null
     * contactId or name is therefore written as a null String entry, not left out of the Bundle.
     */
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("contactId")) {
        String contactId;
        contactId = (String) arguments.get("contactId");
        __result.putString("contactId", contactId);
      }
      if (arguments.containsKey("name")) {
        String name;
        name = (String) arguments.get("name");
        __result.putString("name", name);
      }
      if (arguments.containsKey("vmKey")) {
        String vmKey;
        vmKey = (String) arguments.get("vmKey");
        __result.putString("vmKey", vmKey);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_activityFeedFragment_to_contactDetail;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getContactId() {
      return (String) arguments.get("contactId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getName() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getVmKey() {
      return (String) arguments.get("vmKey");
    }

    /**
     * Compares key presence and then value for contactId, name and vmKey in turn, and finally the
     * action ID; two actions built from equal strings are equal.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(@Nullable Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionActivityFeedFragmentToContactDetail that = (ActionActivityFeedFragmentToContactDetail) object;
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Folds contactId, name, vmKey and the action ID in that order with multiplier 31, counting
     * null strings as 0, so equal instances always produce equal hashes.
     */
    @SuppressWarnings("unchecked")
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
      return "ActionActivityFeedFragmentToContactDetail(actionId=" + getActionId() + "){"
          + "contactId=" + getContactId()
          + ", name=" + getName()
          + ", vmKey=" + getVmKey()
          + "}";
    }
  }

  public static class ActionActivityFeedFragmentToShareAppFragment implements NavDirections {
    /**
     * Holds only the "source" entry, which the constructor always stores after checking it is
     * non-null.
     */
    private final HashMap arguments = new HashMap();

    private ActionActivityFeedFragmentToShareAppFragment(@NonNull String source) {
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      arguments.put("source", source);
    }

    /**
     * Puts the source into a fresh Bundle on each call, so changes to a returned Bundle do not
     * affect this action.
     */
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("source")) {
        String source;
        source = (String) arguments.get("source");
        __result.putString("source", source);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_activityFeedFragment_to_shareAppFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSource() {
      return (String) arguments.get("source");
    }

    /**
     * Two share actions are equal only if their source strings match and their action IDs agree.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(@Nullable Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionActivityFeedFragmentToShareAppFragment that = (ActionActivityFeedFragmentToShareAppFragment) object;
      if (arguments.containsKey("source") != that.arguments.containsKey("source")) {
        return false;
      }
      if (getSource() != null ? !getSource().equals(that.getSource()) : that.getSource() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Starting from 1, the hash is 31 * (31 + source hash) + action ID, so it follows the same
     * fields that equals checks.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getSource() != null ? getSource().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionActivityFeedFragmentToShareAppFragment(actionId=" + getActionId() + "){"
          + "source=" + getSource()
          + "}";
    }
  }
}
