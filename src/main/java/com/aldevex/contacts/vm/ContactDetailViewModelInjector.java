package com.aldevex.contacts.vm;

@SuppressWarnings("unused")
public final class ContactDetailViewModelInjector {
  /**
   * Writes the client straight into the model's apolloClient field; null is not rejected.
   */
  public static void setClient(ContactDetailViewModel model, com.apollographql.apollo.a client) {
    model.apolloClient = client;
  }
}
