/*
 * Maps each MatchStrategy ordinal to a case number, ANY to 1 and ALL to 2, in an array sized to
 * the enum.
 */
package com.aldevex.contacts.vm;

public final class ContactsListViewModelMatchStrategyMap {
  public static final int[] $SwitchMap$com$aldevex$contacts$vm$ContactsListViewModel$MatchStrategy = new int[ContactsListViewModel.MatchStrategy.values().length];

  static {
    $SwitchMap$com$aldevex$contacts$vm$ContactsListViewModel$MatchStrategy[ContactsListViewModel.MatchStrategy.ANY.ordinal()] = 1;
    $SwitchMap$com$aldevex$contacts$vm$ContactsListViewModel$MatchStrategy[ContactsListViewModel.MatchStrategy.ALL.ordinal()] = 2;
  }
}
