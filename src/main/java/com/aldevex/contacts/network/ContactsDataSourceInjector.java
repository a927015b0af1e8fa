/*
 * Sets a ContactsDataSourceFactory's apolloClient field directly to the given client, replacing
 * any earlier value.
 */
package com.aldevex.contacts.network;

import com.apollographql.apollo.ApolloClient;

public final class ContactsDataSourceInjector {
  public static void injectApolloClient(ContactsDataSourceFactory instance, ApolloClient apolloClient) {
    instance.apolloClient = apolloClient;
  }
}
