/*
 * Maps layout resource ids to generated ViewDataBinding classes for the androidx data binding
 * framework. A static block fills a SparseIntArray that maps each layout id to a small local
 * constant. getDataBinder looks up that constant, switches on it and compares the root view's tag
 * string to choose the binding class, including separate classes for sw600dp variants. getLayoutId
 * goes the other way, from a tag to a layout id by reflection on R.layout, and accepts only ids in
 * the table. convertBrIdToString turns a BR id back into a field name by reflection. The table is
 * complete once the class is initialized, before any of these methods can run.
 */
package com.aldevex;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldevex.databinding.DialogBindingImpl;
import com.aldevex.databinding.ActivityFeedBinding2;
import com.aldevex.databinding.EpoxyLabelBinding;
import com.aldevex.databinding.ContactDetailBindingImpl;
import com.aldevex.databinding.TextItemBindingImpl;
import com.aldevex.databinding.ContactDetailEditLegacyBindingImpl;
import com.aldevex.databinding.ContactItemBindingImpl;
import com.aldevex.databinding.ContactDetailEditBindingImpl;
import com.aldevex.databinding.TextInputBinding;
import com.aldevex.databinding.ContactsListBinding;
import com.aldevex.databinding.TextInputBinding2;
import com.aldevex.databinding.SearchSuggestionsBinding2;
import com.aldevex.databinding.InputFieldBindingImpl;
import com.aldevex.databinding.AgentContactBindingImpl;
import com.aldevex.databinding.EpoxyTileBinding;
import com.aldevex.databinding.FeedRowBinding;
import com.aldevex.databinding.InviteToAppDialogBinding;
import com.aldevex.databinding.ListSuggestionRowBinding;
import com.aldevex.databinding.ViewEmptyFeedBinding;
import com.aldevex.databinding.ContactsSyncHeaderBindingImpl;
import com.aldevex.databinding.DialogContactsSyncBindingImpl;
import com.aldevex.databinding.FrameLayoutBindingImpl;
import com.aldevex.databinding.InsetFrameBindingImpl;
import com.aldevex.databinding.ActionButtonBindingImpl;
import com.aldevex.databinding.ActionButtonBindingImpl2;
import com.aldevex.databinding.FeedEventCardBinding;
import com.aldevex.databinding.FeedItemBinding;
import com.aldevex.databinding.FeedGroupPeekBinding;
import com.aldevex.databinding.FeedEventBinding2;
import com.aldevex.databinding.FeedEventItemLayoutBindingImpl;
import com.aldevex.databinding.FeedEventItemBindingImpl;
import com.aldevex.databinding.FeedItemTextBinding;
import com.aldevex.databinding.FeedItemBindingImpl;
import com.aldevex.databinding.ItemImageBindingImpl;
import com.aldevex.databinding.ImageClickBindingImpl;
import com.aldevex.databinding.ProgressBarBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state, so every instance answers alike and every method reads only the static
 * table or reflection.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids 1 to 35, one per layout, numbered in alphabetical order of layout name and used only
   * inside this class as switch labels. They start at 1 because SparseIntArray.get returns 0 for a
   * missing key, so 0 must mean "not ours". Any distinct positive values would work, since nothing
   * outside this class sees them.
   */
  private static final int LAYOUT_ACTIVITYCONTACTS = 1;

  private static final int LAYOUT_ACTIVITYFEED = 2;

  private static final int LAYOUT_COMPONENTBUTTONFILLED = 3;

  private static final int LAYOUT_COMPONENTBUTTONOUTLINED = 4;

  private static final int LAYOUT_COMPONENTCHATMESSAGE = 5;

  private static final int LAYOUT_COMPONENTFEEDEVENT = 6;

  private static final int LAYOUT_COMPONENTFEEDEVENTGROUPPARENT = 7;

  private static final int LAYOUT_COMPONENTFEEDEVENTWRAPPER = 8;

  private static final int LAYOUT_COMPONENTFEEDHEADER = 9;

  private static final int LAYOUT_COMPONENTFEEDTUTORIAL = 10;

  private static final int LAYOUT_COMPONENTICON = 11;

  private static final int LAYOUT_COMPONENTIMAGEPAGE = 12;

  private static final int LAYOUT_COMPONENTPROGRESSBAR = 13;

  private static final int LAYOUT_COMPONENTSECTIONHEADER = 14;

  private static final int LAYOUT_COMPONENTTEXT = 15;

  private static final int LAYOUT_COMPONENTTEXTCOUNT = 16;

  private static final int LAYOUT_COMPONENTTEXTEDITFILLEDBOX = 17;

  private static final int LAYOUT_COMPONENTTEXTEDITOUTLINEDBOX = 18;

  private static final int LAYOUT_COMPONENTTEXTEDITUNDERLINED = 19;

  private static final int LAYOUT_COMPONENTTEXTICON = 20;

  private static final int LAYOUT_DIALOGCONTACTSINVITETOAPP = 21;

  private static final int LAYOUT_DIALOGCONTACTSMLSSAVE = 22;

  private static final int LAYOUT_DIALOGCONTACTSMLSUPDATE = 23;

  private static final int LAYOUT_DIALOGCONTACTSSYNC = 24;

  private static final int LAYOUT_DIALOGFEEDENABLENOTIFICATIONS = 25;

  private static final int LAYOUT_FRAGMENTACTIVITYFEED = 26;

  private static final int LAYOUT_FRAGMENTCONTACTDETAIL = 27;

  private static final int LAYOUT_FRAGMENTCONTACTDETAILCREATE = 28;

  private static final int LAYOUT_FRAGMENTCONTACTDETAILEDIT = 29;

  private static final int LAYOUT_FRAGMENTCONTACTSLIST = 30;

  private static final int LAYOUT_FRAGMENTSEARCHSUGGESTIONS = 31;

  private static final int LAYOUT_LISTCONTACTROW = 32;

  private static final int LAYOUT_LISTSAVEDSEARCHITEM = 33;

  private static final int LAYOUT_LISTSUGGESTIONROW = 34;

  /**
   * The highest local id, 35, equals both the table size and the number of switch cases. Adding a
   * layout needs a new constant, a put in the static block and a case in getDataBinder.
   */
  private static final int LAYOUT_VIEWEMPTYFEED = 35;

  /**
   * Capacity 35 matches the puts below, so the arrays never grow while the static block runs. Keys
   * stay sorted and each lookup is a binary search over the layout ids.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(35);

  static {
    // Runs once at class initialization. Keys are the LayoutResources ids; put replaces an
    // existing key, so two layouts with the same id would leave only the later mapping.
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.activity_contacts, LAYOUT_ACTIVITYCONTACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.activity_feed, LAYOUT_ACTIVITYFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_button_filled, LAYOUT_COMPONENTBUTTONFILLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_button_outlined, LAYOUT_COMPONENTBUTTONOUTLINED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_chat_message, LAYOUT_COMPONENTCHATMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_feed_event, LAYOUT_COMPONENTFEEDEVENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_feed_event_group_parent, LAYOUT_COMPONENTFEEDEVENTGROUPPARENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_feed_event_wrapper, LAYOUT_COMPONENTFEEDEVENTWRAPPER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_feed_header, LAYOUT_COMPONENTFEEDHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_feed_tutorial, LAYOUT_COMPONENTFEEDTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_icon, LAYOUT_COMPONENTICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_image_page, LAYOUT_COMPONENTIMAGEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_progress_bar, LAYOUT_COMPONENTPROGRESSBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_section_header, LAYOUT_COMPONENTSECTIONHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_text, LAYOUT_COMPONENTTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_text_count, LAYOUT_COMPONENTTEXTCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_text_edit_filled_box, LAYOUT_COMPONENTTEXTEDITFILLEDBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_text_edit_outlined_box, LAYOUT_COMPONENTTEXTEDITOUTLINEDBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_text_edit_underlined, LAYOUT_COMPONENTTEXTEDITUNDERLINED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.component_text_icon, LAYOUT_COMPONENTTEXTICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.dialog_contacts_invite_to_app, LAYOUT_DIALOGCONTACTSINVITETOAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.dialog_contacts_mls_save, LAYOUT_DIALOGCONTACTSMLSSAVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.dialog_contacts_mls_update, LAYOUT_DIALOGCONTACTSMLSUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.dialog_contacts_sync, LAYOUT_DIALOGCONTACTSSYNC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.dialog_feed_enable_notifications, LAYOUT_DIALOGFEEDENABLENOTIFICATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.fragment_activity_feed, LAYOUT_FRAGMENTACTIVITYFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.fragment_contact_detail, LAYOUT_FRAGMENTCONTACTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.fragment_contact_detail_create, LAYOUT_FRAGMENTCONTACTDETAILCREATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.fragment_contact_detail_edit, LAYOUT_FRAGMENTCONTACTDETAILEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.fragment_contacts_list, LAYOUT_FRAGMENTCONTACTSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.fragment_search_suggestions, LAYOUT_FRAGMENTSEARCHSUGGESTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.list_contact_row, LAYOUT_LISTCONTACTROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.list_saved_search_item, LAYOUT_LISTSAVEDSEARCHITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.list_suggestion_row, LAYOUT_LISTSUGGESTIONROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.view_empty_feed, LAYOUT_VIEWEMPTYFEED);
  }

  /**
   * Returns a new list on every call: the mapper of the data binding adapters library, the only
   * library on the class path whose layouts bind (Epoxy's and Insetter's binding libraries are not
   * served).
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for the single mapper added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The layout a root view's tag ("layout/activity_contacts_0", "layout-sw600dp/...") names, or 0
   * when it is not one of this mapper's layouts.
   */
  @Override
  public int getLayoutId(String tag) {
    // Rejects null and any tag not shaped like a layout root tag. The tag must start with
    // "layout", which also admits qualified folders such as "layout-sw600dp", and must end with
    // the "_0" root suffix.
    if (tag == null || !tag.startsWith("layout") || !tag.endsWith("_0")) {
      return 0;
    }
    // Cuts the folder prefix and the "_0" suffix. For "layout-sw600dp/component_feed_header_0" the
    // slash is at index 14, so the name runs from 15 to length-2: "component_feed_header". The
    // bounds are always valid: "_0" ends the tag, so a slash can't sit in the last two characters,
    // and with no slash indexOf gives -1 and the cut starts at 0.
    String name = tag.substring(tag.indexOf('/') + 1, tag.length() - 2);
    try {
      // Reads the static int field of that exact name from R.layout. An unknown name throws
      // NoSuchFieldException, which is caught below.
      int layoutId = R.layout.class.getField(name).getInt(null);
      // Any layout id that the static block did not put yields 0, even though R.layout has a field
      // for it.
      return INTERNAL_LAYOUT_ID_LOOKUP.indexOfKey(layoutId) >= 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      // A missing field and an unreadable field both end here as 0, the same answer as for a
      // malformed tag.
      return 0;
    }
  }

  /**
   * The name of a binding variable id of BR, or null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Scans every public field of BR, inherited ones included. getFields gives no fixed order, so
    // if two int fields shared a value, which name came back would not be fixed.
    for (java.lang.reflect.Field field : BR.class.getFields()) {
      try {
        // The type check runs before getInt, so only int fields are read; getInt(null) reads a
        // static field's value.
        if (field.getType() == int.class && field.getInt(null) == localId) {
          return field.getName();
        }
      } catch (IllegalAccessException e) {
        // An unreadable field ends the whole search with null instead of moving on to the next
        // field.
        return null;
      }
    }
    return null;
  }

  /**
   * Builds the binding for a single-root layout. layoutId is first turned into a local id. An id
   * absent from the table gives 0, and the method returns null without touching the view. For a
   * known id the root view must carry its tag, and that tag picks the binding class. A tag naming
   * another layout or folder throws IllegalArgumentException rather than returning null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: a layoutId never put in the static block gives 0, so the method skips straight to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is an Object and each case calls equals on a string literal, so a non-String tag
      // fails every match and ends in that case's exception.
      final Object tag = view.getTag();
      if(tag == null) {
        // An untagged root is a hard error, not an unknown layout, because the id has already
        // matched the table.
        throw new RuntimeException("view must have a tag");
      }
      // Every constant from 1 to 35 has a case, and each case either returns or throws. Control
      // leaves the switch only for ids the table lacks; there is no default branch.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONTACTS: {
          // Each case accepts only the exact tags of its layout, and the binding class is chosen
          // per tag, not per layout name.
          if ("layout/activity_contacts_0".equals(tag)) {
            return new FrameLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_contacts is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEED: {
          if ("layout/activity_feed_0".equals(tag)) {
            return new InsetFrameBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_feed is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTBUTTONFILLED: {
          if ("layout/component_button_filled_0".equals(tag)) {
            return new ActionButtonBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_button_filled is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTBUTTONOUTLINED: {
          if ("layout/component_button_outlined_0".equals(tag)) {
            return new ActionButtonBindingImpl2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_button_outlined is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTCHATMESSAGE: {
          if ("layout/component_chat_message_0".equals(tag)) {
            return new FeedEventCardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_chat_message is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTFEEDEVENT: {
          if ("layout/component_feed_event_0".equals(tag)) {
            return new FeedItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_event is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTFEEDEVENTGROUPPARENT: {
          // Layouts with a sw600dp variant accept two tags and may build a different binding class
          // for each. The tags are exact strings, so the order of the two tests has no effect.
          if ("layout-sw600dp/component_feed_event_group_parent_0".equals(tag)) {
            return new FeedGroupPeekBinding(bindingComponent, view);
          }
          if ("layout/component_feed_event_group_parent_0".equals(tag)) {
            return new FeedEventBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_event_group_parent is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTFEEDEVENTWRAPPER: {
          if ("layout-sw600dp/component_feed_event_wrapper_0".equals(tag)) {
            return new FeedEventItemLayoutBindingImpl(bindingComponent, view);
          }
          if ("layout/component_feed_event_wrapper_0".equals(tag)) {
            return new FeedEventItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_event_wrapper is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTFEEDHEADER: {
          if ("layout/component_feed_header_0".equals(tag)) {
            return new FeedItemTextBinding(bindingComponent, view);
          }
          // Both folders of component_feed_header build FeedItemTextBinding, so callers get one
          // class whichever variant was inflated.
          if ("layout-sw600dp/component_feed_header_0".equals(tag)) {
            return new FeedItemTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_header is invalid. Received: " + tag);
        }
        // Both tags yield FeedItemBindingImpl: the two variants hold the same views.
        case  LAYOUT_COMPONENTFEEDTUTORIAL: {
          if ("layout-sw600dp/component_feed_tutorial_0".equals(tag)) {
            return new FeedItemBindingImpl(bindingComponent, view);
          }
          if ("layout/component_feed_tutorial_0".equals(tag)) {
            return new FeedItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTICON: {
          if ("layout/component_icon_0".equals(tag)) {
            return new ItemImageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTIMAGEPAGE: {
          if ("layout/component_image_page_0".equals(tag)) {
            return new ImageClickBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_image_page is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTPROGRESSBAR: {
          if ("layout/component_progress_bar_0".equals(tag)) {
            return new ProgressBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_progress_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTSECTIONHEADER: {
          if ("layout/component_section_header_0".equals(tag)) {
            return new EpoxyLabelBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_section_header is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXT: {
          if ("layout/component_text_0".equals(tag)) {
            return new TextItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_text is invalid. Received: " + tag);
        }
        // component_text_count builds ContactItemBindingImpl. Binding class names do not follow
        // layout names, so find a layout's class from these cases, not from its name.
        case  LAYOUT_COMPONENTTEXTCOUNT: {
          if ("layout/component_text_count_0".equals(tag)) {
            return new ContactItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_text_count is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTEDITFILLEDBOX: {
          if ("layout/component_text_edit_filled_box_0".equals(tag)) {
            return new TextInputBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_text_edit_filled_box is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTEDITOUTLINEDBOX: {
          if ("layout/component_text_edit_outlined_box_0".equals(tag)) {
            return new TextInputBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_text_edit_outlined_box is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTEDITUNDERLINED: {
          if ("layout/component_text_edit_underlined_0".equals(tag)) {
            return new InputFieldBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_text_edit_underlined is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTICON: {
          if ("layout/component_text_icon_0".equals(tag)) {
            return new EpoxyTileBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for component_text_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTACTSINVITETOAPP: {
          if ("layout/dialog_contacts_invite_to_app_0".equals(tag)) {
            return new InviteToAppDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contacts_invite_to_app is invalid. Received: " + tag);
        }
        // mls_save and mls_update keep separate local ids and tags, yet both build
        // ContactsSyncHeaderBindingImpl, so a change to that class affects both dialogs.
        case  LAYOUT_DIALOGCONTACTSMLSSAVE: {
          if ("layout/dialog_contacts_mls_save_0".equals(tag)) {
            return new ContactsSyncHeaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contacts_mls_save is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTACTSMLSUPDATE: {
          if ("layout/dialog_contacts_mls_update_0".equals(tag)) {
            return new ContactsSyncHeaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contacts_mls_update is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTACTSSYNC: {
          if ("layout/dialog_contacts_sync_0".equals(tag)) {
            return new DialogContactsSyncBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contacts_sync is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFEEDENABLENOTIFICATIONS: {
          if ("layout/dialog_feed_enable_notifications_0".equals(tag)) {
            return new DialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_feed_enable_notifications is invalid. Received: " + tag);
        }
        // fragment_activity_feed builds ActivityFeedBinding2, while activity_feed builds
        // InsetFrameBindingImpl; the two feed layouts share no binding class.
        case  LAYOUT_FRAGMENTACTIVITYFEED: {
          if ("layout/fragment_activity_feed_0".equals(tag)) {
            return new ActivityFeedBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_activity_feed is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTDETAIL: {
          if ("layout/fragment_contact_detail_0".equals(tag)) {
            return new ContactDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTDETAILCREATE: {
          if ("layout/fragment_contact_detail_create_0".equals(tag)) {
            return new ContactDetailEditLegacyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail_create is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTDETAILEDIT: {
          if ("layout/fragment_contact_detail_edit_0".equals(tag)) {
            return new ContactDetailEditBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTSLIST: {
          if ("layout/fragment_contacts_list_0".equals(tag)) {
            return new ContactsListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contacts_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHSUGGESTIONS: {
          if ("layout/fragment_search_suggestions_0".equals(tag)) {
            return new SearchSuggestionsBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_suggestions is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTCONTACTROW: {
          if ("layout/list_contact_row_0".equals(tag)) {
            return new AgentContactBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for list_contact_row is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTSAVEDSEARCHITEM: {
          if ("layout/list_saved_search_item_0".equals(tag)) {
            return new FeedRowBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for list_saved_search_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTSUGGESTIONROW: {
          if ("layout/list_suggestion_row_0".equals(tag)) {
            return new ListSuggestionRowBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for list_suggestion_row is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWEMPTYFEED: {
          if ("layout/view_empty_feed_0".equals(tag)) {
            return new ViewEmptyFeedBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_empty_feed is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in the table, so callers get null, not an exception, for
    // an unknown layout.
    return null;
  }

  /**
   * Multi-root variant: null or empty views give null at once. For a known layoutId only the first
   * view's tag is checked. No case builds a binding here, so the call either throws for an
   * untagged first view or returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // views[0] is read only after the emptiness check above, so index 0 exists.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here with null, whether the layout is known or not.
    return null;
  }
}
