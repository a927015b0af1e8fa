/*
 * Sets a ContactDetailEditFragment's apolloClient field directly to the given client, overwriting
 * whatever it held.
 */
package com.aldevex.contacts.ui;

import com.apollographql.apollo.ApolloClient;

public final class ContactDetailEditFragmentInjector {
  public static void injectApolloClient(ContactDetailEditFragment instance, ApolloClient apolloClient) {
    instance.apolloClient = apolloClient;
  }
}
