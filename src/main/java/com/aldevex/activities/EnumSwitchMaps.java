/*
 * Builds fixed lookup arrays that turn an enum constant's ordinal into a small positive case
 * number: one array per enum, plus a second, narrower one for ContactMenuOption and for
 * UserAccountEvent.UserAccountAction. A switch reads table[constant.ordinal()] and branches on the
 * stored number, so the stored numbers do not depend on declaration order, since ordinals are
 * resolved when this class initialises. Each array is sized from values().length, so any ordinal
 * is in range, and constants never assigned read as 0, below every case number used here. The
 * static block fills all the arrays once, when the class is first used.
 */
package com.aldevex.activities;

import com.aldevex.events.AgentEvent;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.events.CommuteTimeEvent;
import com.aldevex.events.UserAccountEvent;
import com.aldevex.fragments.MraMapFragment;
import com.aldevex.fragments.MyAccountDialogFragment;
import com.aldevex.models.DeepLink;
import com.aldevex.search.HomeOptions;
import com.aldevex.views.ContactMenuOption;
import com.aldevex.views.MapFooterView;
import com.aldevex.views.NavigationMenuView;

// Ordinal-to-case lookup tables used by switch statements over these enums.
public final class EnumSwitchMaps
{
    /**
     * Created at its declaration rather than in the static block; Java runs field initialisers and
     * static blocks in textual order, so this array exists before the block writes into it.
     */
    public static final int[] $SwitchMap$com$aldevex$models$DeepLink$PathType = new int[DeepLink.PathType.values().length];
    /**
     * Declared final without an initialiser, so the static block must assign it exactly once; the
     * compiler rejects the class if any of these is left unassigned or assigned twice.
     */
    public static final int[] $SwitchMap$com$aldevex$search$HomeOptions$SearchType;
    public static final int[] $SwitchMap$com$aldevex$fragments$MraMapFragment$EventType;
    public static final int[] $SwitchMap$com$aldevex$views$MapFooterView$ButtonType;
    public static final int[] $SwitchMap$com$aldevex$views$MapFooterView$DrawType;
    public static final int[] $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton;
    public static final int[] $SwitchMap$com$aldevex$views$ContactMenuOption;
    /**
     * Trailing-$ twin of the ContactMenuOption table, over the same index space but numbering only
     * the four Show* options 1 to 4; a switch reading it sees 0 for every other option.
     */
    public static final int[] $SwitchMap$com$aldevex$views$ContactMenuOption$;
    public static final int[] $SwitchMap$com$aldevex$events$AnnotationEvent$Type;
    public static final int[] $SwitchMap$com$aldevex$events$CommuteTimeEvent$State;
    public static final int[] $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction;
    /**
     * Second table for UserAccountAction that numbers only LOGIN and REGISTER; LOGOUT keeps 0 here
     * while it is 2 in the table above.
     */
    public static final int[] $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction$;
    public static final int[] $SwitchMap$com$aldevex$fragments$MyAccountDialogFragment$MyAccountEvent;
    public static final int[] $SwitchMap$com$aldevex$events$AgentEvent$Type;
    public static final int[] $SwitchMap$com$aldevex$search$HomeOptions$SearchItem;

    /**
     * Runs once, when the class is first initialised; each ordinal() call here forces the
     * referenced enum to initialise first, so its constants exist before they are used as indexes.
     */
    static
    {
        // Case numbers in every table run from 1 upward with no gaps, in the order the constants
        // are listed here, not their declaration order; e.g. if ChatConversation were the enum's
        // third constant, slot 2 of this array would hold 1.
        $SwitchMap$com$aldevex$models$DeepLink$PathType[DeepLink.PathType.ChatConversation.ordinal()] = 1;
        $SwitchMap$com$aldevex$models$DeepLink$PathType[DeepLink.PathType.Menu.ordinal()] = 2;
        $SwitchMap$com$aldevex$models$DeepLink$PathType[DeepLink.PathType.ListingSearch.ordinal()] = 3;
        $SwitchMap$com$aldevex$models$DeepLink$PathType[DeepLink.PathType.ShareApp.ordinal()] = 4;
        $SwitchMap$com$aldevex$models$DeepLink$PathType[DeepLink.PathType.Tutorial.ordinal()] = 5;
        // Each remaining table is allocated just before it is filled; sizing from values().length
        // means a constant added to the enum later gets a slot automatically, holding 0 until a
        // line here assigns it.
        $SwitchMap$com$aldevex$search$HomeOptions$SearchType = new int[HomeOptions.SearchType.values().length];
        $SwitchMap$com$aldevex$search$HomeOptions$SearchType[HomeOptions.SearchType.REGION_MAP.ordinal()] = 1;
        $SwitchMap$com$aldevex$search$HomeOptions$SearchType[HomeOptions.SearchType.REGION_LIST.ordinal()] = 2;
        $SwitchMap$com$aldevex$search$HomeOptions$SearchType[HomeOptions.SearchType.LIST.ordinal()] = 3;
        $SwitchMap$com$aldevex$search$HomeOptions$SearchType[HomeOptions.SearchType.LAST_MAP.ordinal()] = 4;
        $SwitchMap$com$aldevex$search$HomeOptions$SearchType[HomeOptions.SearchType.GPS.ordinal()] = 5;
        // The numbers here must agree with the case labels of the switch that reads this table;
        // renumbering one side alone sends an event type to a different branch.
        $SwitchMap$com$aldevex$fragments$MraMapFragment$EventType = new int[MraMapFragment.EventType.values().length];
        $SwitchMap$com$aldevex$fragments$MraMapFragment$EventType[MraMapFragment.EventType.CommuteTime.ordinal()] = 1;
        $SwitchMap$com$aldevex$fragments$MraMapFragment$EventType[MraMapFragment.EventType.DrawTool.ordinal()] = 2;
        $SwitchMap$com$aldevex$fragments$MraMapFragment$EventType[MraMapFragment.EventType.Info.ordinal()] = 3;
        $SwitchMap$com$aldevex$fragments$MraMapFragment$EventType[MraMapFragment.EventType.MyLocation.ordinal()] = 4;
        $SwitchMap$com$aldevex$fragments$MraMapFragment$EventType[MraMapFragment.EventType.Satellite.ordinal()] = 5;
        // ButtonType and DrawType get separate arrays even though both enums have a constant named
        // List, because each table is indexed by its own enum's ordinals; List happens to map to 4
        // in both, but the two slots are unrelated.
        $SwitchMap$com$aldevex$views$MapFooterView$ButtonType = new int[MapFooterView.ButtonType.values().length];
        $SwitchMap$com$aldevex$views$MapFooterView$ButtonType[MapFooterView.ButtonType.Chat.ordinal()] = 1;
        $SwitchMap$com$aldevex$views$MapFooterView$ButtonType[MapFooterView.ButtonType.Draw.ordinal()] = 2;
        $SwitchMap$com$aldevex$views$MapFooterView$ButtonType[MapFooterView.ButtonType.HomeSpotter.ordinal()] = 3;
        $SwitchMap$com$aldevex$views$MapFooterView$ButtonType[MapFooterView.ButtonType.List.ordinal()] = 4;
        $SwitchMap$com$aldevex$views$MapFooterView$ButtonType[MapFooterView.ButtonType.Map.ordinal()] = 5;
        $SwitchMap$com$aldevex$views$MapFooterView$DrawType = new int[MapFooterView.DrawType.values().length];
        $SwitchMap$com$aldevex$views$MapFooterView$DrawType[MapFooterView.DrawType.Apply.ordinal()] = 1;
        $SwitchMap$com$aldevex$views$MapFooterView$DrawType[MapFooterView.DrawType.Cancel.ordinal()] = 2;
        $SwitchMap$com$aldevex$views$MapFooterView$DrawType[MapFooterView.DrawType.Clear.ordinal()] = 3;
        $SwitchMap$com$aldevex$views$MapFooterView$DrawType[MapFooterView.DrawType.List.ordinal()] = 4;
        // A MenuButton constant absent from this list would read 0 and match none of the numbers 1
        // to 8.
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton = new int[NavigationMenuView.MenuButton.values().length];
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton[NavigationMenuView.MenuButton.AgentPicture.ordinal()] = 1;
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton[NavigationMenuView.MenuButton.Chat.ordinal()] = 2;
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton[NavigationMenuView.MenuButton.ActivityFeed.ordinal()] = 3;
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton[NavigationMenuView.MenuButton.HomeSpotter.ordinal()] = 4;
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton[NavigationMenuView.MenuButton.Map.ordinal()] = 5;
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton[NavigationMenuView.MenuButton.More.ordinal()] = 6;
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton[NavigationMenuView.MenuButton.SavedConsumer.ordinal()] = 7;
        $SwitchMap$com$aldevex$views$NavigationMenuView$MenuButton[NavigationMenuView.MenuButton.SavedMls.ordinal()] = 8;
        // Largest table, numbering 27 ContactMenuOption constants 1 to 27; the Show* options also
        // appear in the twin table, so each has two numbers, e.g. ShowEula is 24 here and 1 there,
        // and the value depends on which array is read.
        $SwitchMap$com$aldevex$views$ContactMenuOption = new int[ContactMenuOption.values().length];
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.AgentRoster.ordinal()] = 1;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.FindAnAgent.ordinal()] = 2;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.BookAShowing.ordinal()] = 3;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.Chat.ordinal()] = 4;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.Messages.ordinal()] = 5;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.ContactUs.ordinal()] = 6;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.EditProfile.ordinal()] = 7;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.Favorites.ordinal()] = 8;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.HiddenListings.ordinal()] = 9;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.HomeSpotter.ordinal()] = 10;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.Intercom.ordinal()] = 11;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.Logout.ordinal()] = 12;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.MlsCarts.ordinal()] = 13;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.MyContacts.ordinal()] = 14;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.HSContacts.ordinal()] = 15;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.MyListings.ordinal()] = 16;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.MyListingsIdx.ordinal()] = 17;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.MortgageCalculator.ordinal()] = 18;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.SavedSearches.ordinal()] = 19;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.EditableSavedSearches.ordinal()] = 20;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.SearchNearby.ordinal()] = 21;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.ShareApp.ordinal()] = 22;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.ShowAgentProfile.ordinal()] = 23;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.ShowEula.ordinal()] = 24;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.ShowDisclosure.ordinal()] = 25;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.ShowPrivacyPolicy.ordinal()] = 26;
        $SwitchMap$com$aldevex$views$ContactMenuOption[ContactMenuOption.ShowTermsOfUse.ordinal()] = 27;
        // Allocated with the same length as the table above so both share ContactMenuOption's
        // ordinal space; only four slots are set and the rest stay 0.
        $SwitchMap$com$aldevex$views$ContactMenuOption$ = new int[ContactMenuOption.values().length];
        $SwitchMap$com$aldevex$views$ContactMenuOption$[ContactMenuOption.ShowEula.ordinal()] = 1;
        $SwitchMap$com$aldevex$views$ContactMenuOption$[ContactMenuOption.ShowDisclosure.ordinal()] = 2;
        $SwitchMap$com$aldevex$views$ContactMenuOption$[ContactMenuOption.ShowPrivacyPolicy.ordinal()] = 3;
        $SwitchMap$com$aldevex$views$ContactMenuOption$[ContactMenuOption.ShowTermsOfUse.ordinal()] = 4;
        // The DeepLink key in this table is AnnotationEvent.Type's own constant, unrelated to the
        // DeepLink model class whose PathType table is filled first.
        $SwitchMap$com$aldevex$events$AnnotationEvent$Type = new int[AnnotationEvent.Type.values().length];
        $SwitchMap$com$aldevex$events$AnnotationEvent$Type[AnnotationEvent.Type.SavedSearch.ordinal()] = 1;
        $SwitchMap$com$aldevex$events$AnnotationEvent$Type[AnnotationEvent.Type.DeepLink.ordinal()] = 2;
        $SwitchMap$com$aldevex$events$AnnotationEvent$Type[AnnotationEvent.Type.Selected.ordinal()] = 3;
        $SwitchMap$com$aldevex$events$AnnotationEvent$Type[AnnotationEvent.Type.SelectedFavorite.ordinal()] = 4;
        $SwitchMap$com$aldevex$events$AnnotationEvent$Type[AnnotationEvent.Type.MortgageCalculator.ordinal()] = 5;
        $SwitchMap$com$aldevex$events$AnnotationEvent$Type[AnnotationEvent.Type.UpdateMarker.ordinal()] = 6;
        // Only Apply and Clear get numbers; any other CommuteTimeEvent.State constant would read
        // 0.
        $SwitchMap$com$aldevex$events$CommuteTimeEvent$State = new int[CommuteTimeEvent.State.values().length];
        $SwitchMap$com$aldevex$events$CommuteTimeEvent$State[CommuteTimeEvent.State.Apply.ordinal()] = 1;
        $SwitchMap$com$aldevex$events$CommuteTimeEvent$State[CommuteTimeEvent.State.Clear.ordinal()] = 2;
        // Both UserAccountAction tables index the same enum, but REGISTER is 3 here and 2 in the
        // twin, so a number taken from one must never be matched against the other's cases.
        $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction = new int[UserAccountEvent.UserAccountAction.values().length];
        $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction[UserAccountEvent.UserAccountAction.LOGIN.ordinal()] = 1;
        $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction[UserAccountEvent.UserAccountAction.LOGOUT.ordinal()] = 2;
        $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction[UserAccountEvent.UserAccountAction.REGISTER.ordinal()] = 3;
        $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction$ = new int[UserAccountEvent.UserAccountAction.values().length];
        $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction$[UserAccountEvent.UserAccountAction.LOGIN.ordinal()] = 1;
        $SwitchMap$com$aldevex$events$UserAccountEvent$UserAccountAction$[UserAccountEvent.UserAccountAction.REGISTER.ordinal()] = 2;
        // Like the other short tables, these numbers only identify branches and carry no meaning
        // outside the switch that reads this array.
        $SwitchMap$com$aldevex$fragments$MyAccountDialogFragment$MyAccountEvent = new int[MyAccountDialogFragment.MyAccountEvent.values().length];
        $SwitchMap$com$aldevex$fragments$MyAccountDialogFragment$MyAccountEvent[MyAccountDialogFragment.MyAccountEvent.FAVORITES.ordinal()] = 1;
        $SwitchMap$com$aldevex$fragments$MyAccountDialogFragment$MyAccountEvent[MyAccountDialogFragment.MyAccountEvent.SAVED_SEARCH.ordinal()] = 2;
        $SwitchMap$com$aldevex$fragments$MyAccountDialogFragment$MyAccountEvent[MyAccountDialogFragment.MyAccountEvent.HIDDEN_HOMES.ordinal()] = 3;
        $SwitchMap$com$aldevex$events$AgentEvent$Type = new int[AgentEvent.Type.values().length];
        $SwitchMap$com$aldevex$events$AgentEvent$Type[AgentEvent.Type.BRANDED.ordinal()] = 1;
        $SwitchMap$com$aldevex$events$AgentEvent$Type[AgentEvent.Type.SELECTED.ordinal()] = 2;
        // The final modifier fixes each array reference, but elements stay writable, so the values
        // set in this block hold only as long as no other code stores into these arrays.
        $SwitchMap$com$aldevex$search$HomeOptions$SearchItem = new int[HomeOptions.SearchItem.values().length];
        $SwitchMap$com$aldevex$search$HomeOptions$SearchItem[HomeOptions.SearchItem.CURRENT_LOCATION.ordinal()] = 1;
        $SwitchMap$com$aldevex$search$HomeOptions$SearchItem[HomeOptions.SearchItem.FILTER.ordinal()] = 2;
        $SwitchMap$com$aldevex$search$HomeOptions$SearchItem[HomeOptions.SearchItem.LISTING.ordinal()] = 3;
        $SwitchMap$com$aldevex$search$HomeOptions$SearchItem[HomeOptions.SearchItem.SERVER_AREA.ordinal()] = 4;
    }
}
