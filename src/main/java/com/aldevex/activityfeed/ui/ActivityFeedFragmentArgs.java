/*
 * Rebuilds a fragment's navigation arguments from a Bundle and exposes them as a single nullable
 * event ID with value equality. fromBundle always stores an "eventID" entry, null when the Bundle
 * lacks the key, so every instance it builds has the same key set for the getter, equals and
 * hashCode to read.
 */
package com.aldevex.activityfeed.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ActivityFeedFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ActivityFeedFragmentArgs() {
  }

  @NonNull
  public static ActivityFeedFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ActivityFeedFragmentArgs __result = new ActivityFeedFragmentArgs();
    // The Bundle's class loader is set before any lookup, so the Bundle unparcels its contents
    // with this class's loader.
    bundle.setClassLoader(ActivityFeedFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("eventID")) {
      String eventID;
      eventID = bundle.getString("eventID");
      __result.arguments.put("eventID", eventID);
    } else {
      // A missing key and an explicit null both end as a stored null, so getEventID cannot tell
      // the two cases apart.
      __result.arguments.put("eventID", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getEventID() {
    return (String) arguments.get("eventID");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(@Nullable Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    ActivityFeedFragmentArgs that = (ActivityFeedFragmentArgs) object;
    if (arguments.containsKey("eventID") != that.arguments.containsKey("eventID")) {
      return false;
    }
    if (getEventID() != null ? !getEventID().equals(that.getEventID()) : that.getEventID() != null) {
      return false;
    }
    return true;
  }

  /**
   * Only the event ID feeds the hash, with a null ID contributing 0; for example, a null ID gives
   * 31 * 1 + 0 = 31.
   */
  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getEventID() != null ? getEventID().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ActivityFeedFragmentArgs{"
        + "eventID=" + getEventID()
        + "}";
  }
}
