/*
 * Holds three arrays that turn a FabMode constant's ordinal into a small case number, so a switch
 * on FabMode can index a plain int array. Each array is sized to the number of FabMode constants.
 * MESSAGE maps to 1, INVITE to 2 and NONE to 3, and any slot left unset stays 0.
 */
package com.aldevex.contacts.vm;

public final class ContactDetailViewModelFabModeMap {
  public static final int[] $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode = new int[ContactDetailViewModel.FabMode.values().length];
  public static final int[] $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$;
  public static final int[] $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$$;

  static {
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode[ContactDetailViewModel.FabMode.MESSAGE.ordinal()] = 1;
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode[ContactDetailViewModel.FabMode.INVITE.ordinal()] = 2;
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode[ContactDetailViewModel.FabMode.NONE.ordinal()] = 3;
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$ = new int[ContactDetailViewModel.FabMode.values().length];
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$[ContactDetailViewModel.FabMode.MESSAGE.ordinal()] = 1;
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$[ContactDetailViewModel.FabMode.INVITE.ordinal()] = 2;
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$[ContactDetailViewModel.FabMode.NONE.ordinal()] = 3;
    // This third array sets only MESSAGE and INVITE, so NONE keeps the default 0 and matches no
    // numbered case.
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$$ = new int[ContactDetailViewModel.FabMode.values().length];
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$$[ContactDetailViewModel.FabMode.MESSAGE.ordinal()] = 1;
    $SwitchMap$com$aldevex$contacts$vm$ContactDetailViewModel$FabMode$$[ContactDetailViewModel.FabMode.INVITE.ordinal()] = 2;
  }
}
