/*
 * Sets a ContactDetailFragment's field named client directly to the given ApolloClient, replacing
 * any earlier value.
 */
package com.aldevex.contacts.ui;

import com.apollographql.apollo.ApolloClient;

public final class ContactDetailFragmentInjector {
  public static void injectApolloClient(ContactDetailFragment instance, ApolloClient apolloClient) {
    instance.client = apolloClient;
  }
}
