/*
 * Writes the given Apollo client straight into the detail model's package-visible client field.
 */
package com.aldevex.contacts.vm;

@SuppressWarnings("unused")
public final class ContactDetailViewModelInjector {
  public static void setClient(ContactDetailViewModel model, com.apollographql.apollo.ApolloClient client) {
    model.client = client;
  }
}
