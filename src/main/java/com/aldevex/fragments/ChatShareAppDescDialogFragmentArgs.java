/*
 * Reads and writes the share dialog's single argument under the "source" key, so fromBundle and
 * toBundle round-trip it.
 */
package com.aldevex.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The share-the-app dialog's navigation argument: where the share started ("source", as the
 * activity feed's action sends it), kept as shareAppSource. It may be missing.
 */
public class ChatShareAppDescDialogFragmentArgs implements NavArgs {
  private String shareAppSource;

  private ChatShareAppDescDialogFragmentArgs() {
  }

  public static ChatShareAppDescDialogFragmentArgs fromBundle(Bundle bundle) {
    ChatShareAppDescDialogFragmentArgs result = new ChatShareAppDescDialogFragmentArgs();
    bundle.setClassLoader(ChatShareAppDescDialogFragmentArgs.class.getClassLoader());
    // getString returns null when the key is missing; shareAppSource is then null, and toBundle
    // writes that null back.
    result.shareAppSource = bundle.getString("source");
    return result;
  }

  public String getShareAppSource() {
    return shareAppSource;
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putString("source", shareAppSource);
    return bundle;
  }
}
