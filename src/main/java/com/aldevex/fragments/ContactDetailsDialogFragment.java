/*
 * Fills a dialog with one chat participant's name, avatar and phone numbers, and lets the user
 * pick one of those numbers. newInstance stores the participant and the conversation as
 * parcelables under "contact" and "conversation". createContentView reads the participant back,
 * builds the number rows, and attaches a tap listener. A tap writes the chosen number onto that
 * same participant object, posts a PhoneSelected ChatContactEvent with the conversation on the
 * NotificationEventBus, and records an analytics event.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.events.ChatContactEvent;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailsDialogFragment extends BaseDialogFragment {
    public static final String TAG = ContactDetailsDialogFragment.class.getSimpleName();

    /**
     * The bundle keys set here must match the ones read in createContentView and in the row tap
     * handler.
     */
    public static ContactDetailsDialogFragment newInstance(ChatParticipant participant, ChatConversation conversation) {
        ContactDetailsDialogFragment fragment = new ContactDetailsDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("contact", participant);
        args.putParcelable("conversation", conversation);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, so the caller decides where the view
        // goes.
        View view = inflater.inflate(LayoutResources.fragment_chat_contact_details, container, false);
        if (view == null) {
            return null;
        }

        // With no arguments or no contact, the inflated layout is returned with none of its views
        // filled in.
        Bundle args = getArguments();
        if (args == null) {
            return view;
        }

        final ChatParticipant contact = args.getParcelable("contact");
        if (contact == null) {
            return view;
        }

        TextView contactName = (TextView)view.findViewById(IdResources.contact_name);
        if (contactName != null) {
            contactName.setText(contact.getName());
        }

        WebImage contactAvatar = (WebImage)view.findViewById(IdResources.contact_avatar);
        if (contactAvatar != null) {
            // A null avatar URL is passed to loadImage as an empty string.
            contactAvatar.loadImage(contact.getAvatarUrl() != null ? contact.getAvatarUrl() : "");
        }

        ListView contactInfoList = (ListView)view.findViewById(IdResources.contact_info_list);
        if (contactInfoList != null) {
            // Populate a list adapter with the contact info
            // First add the default phone number from the participant, then add the remaining
            // numbers from the participants 'other' map.  The 'other' map sometimes contains
            // a duplicate of the phone number.
            // The 'label' and 'phone' keys are mapped to standard Android ListView 'text1' and 'text2'
            //  fields in list_chat_contact_detail layout resource.
            List<Map<String,String>> numbers = new ArrayList<Map<String, String>>();
            String defaultNumber = contact.getPhoneNumber();
            if (defaultNumber != null) {
                // Each row is a two-entry map, one entry for each key named in the adapter's from
                // array.
                Map<String,String> map = new HashMap<String,String>(2);
                map.put("label", getString(StringResources2.phone));
                map.put("phone", defaultNumber);
                numbers.add(map);
            }

            Map<String,String> otherNumbers = contact.getOtherPhoneNumbers();
            // For example, default "555-1234" and others {"Work":"555-1234","Home":"555-9876"}
            // give two rows: Phone/555-1234 and Home/555-9876. The check uses exact string
            // equality, so the same number written in a different format is kept.
            for(Map.Entry<String,String> e : otherNumbers.entrySet()) {
                // Skip duplicate phone numbers
                if (defaultNumber != null && e.getValue().equals(defaultNumber)) {
                    continue;
                }

                Map<String,String> map = new HashMap<String,String>(2);
                map.put("label", e.getKey());
                map.put("phone", e.getValue());
                numbers.add(map);
            }

            Activity activity = getActivity();
            // Without an attached activity, no adapter or listener is set and the list stays
            // empty.
            if (activity != null) {
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), numbers,
                                            LayoutResources.list_chat_contact_detail,
                                            new String[] {"label", "phone"},
                                            new int[] {android.R.id.text1, android.R.id.text2});
                contactInfoList.setAdapter(adapter);
                contactInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                           @Override
                                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                               Bundle args = getArguments();
                                                               ChatConversation conversation = args.getParcelable("conversation");
                                                               // The number comes from the tapped row's "phone"
                                                               // entry. It overwrites the phone number of the
                                                               // contact captured above, so the event carries the
                                                               // chosen number rather than the default one.
                                                               contact.setPhoneNumber((String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("phone"));
                                                               // The conversation is read from the arguments at tap
                                                               // time and may be null if none was passed to
                                                               // newInstance.
                                                               NotificationEventBus.post(new ChatContactEvent(contact, conversation, ChatContactEvent.EventType.PhoneSelected, null));
                                                               HsAnalytics.trackEvent("chat", "select contact", "from contact list");
                                                           }
                                                       });
            }
        }

        return view;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
