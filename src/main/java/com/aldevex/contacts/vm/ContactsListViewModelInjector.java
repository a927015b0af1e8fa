/*
 * Assigns the Apollo client directly to the list model's client field.
 */
package com.aldevex.contacts.vm;

public final class ContactsListViewModelInjector {
  public static void setClient(ContactsListViewModel model, com.apollographql.apollo.ApolloClient client) {
    model.client = client;
  }
}
