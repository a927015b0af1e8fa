/*
 * Assigns a view model's Apollo client field from outside the class; because the parameter is
 * nullable, it can also clear that field.
 */
package com.aldevex.activityfeed.vm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apollographql.apollo.ApolloClient;

public final class ActivityFeedViewModelFields {

  public static void setApolloClient(
      @NonNull ActivityFeedViewModel object,
      @Nullable ApolloClient apolloClient) {
    object.client = apolloClient;
  }
}
