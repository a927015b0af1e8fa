/*
 * Keeps the recipient chips, the text field and the add-contact button of a chat "To:" bar in step
 * with a caller-supplied Listener. The bar only reports events: each text change goes out for
 * suggestions, and "done" on a long enough number reports a phone participant. Chip taps report
 * removals, and the add button reports a contact-pick request. The caller pushes state back
 * through setParticipants, addParticipant and the mode and label setters. Read-only mode hides the
 * field and the button and drops the removal mark from every chip.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;

import java.util.Set;

/**
 * The "To:" bar of a conversation: the recipients as chips, a field to type a name or number
 * (each change asks for suggestions; "done" on a phone number adds it) and a button to pick from
 * the contacts. A saved conversation's recipients are read-only.
 */
public class ChatContactBar extends LinearLayout {

    public interface Listener {
        void filterAutocomplete(CharSequence filter);

        void onParticipantSelected(ChatParticipant participant);

        void onAddContact();

        void onParticipantRemoved(String participantId);

        void focusInput();
    }

    private LinearLayout chips;
    private EditText input;
    private View addContactButton;
    private TextView label;
    private Listener listener;
    private boolean readOnly;
    /**
     * Set when the contact picker is requested and cleared by addParticipant; isAddingFromContact
     * exposes it to the caller.
     */
    private boolean addingFromContact;

    public ChatContactBar(Context context) {
        super(context);
        init();
    }

    public ChatContactBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_contact_bar, this, true);
        chips = findViewById(R.id.contact_bar_participants);
        input = findViewById(R.id.contact_bar_input);
        label = findViewById(R.id.contact_bar_label);
        addContactButton = findViewById(R.id.btn_add_contact);
        addContactButton.setOnClickListener(v -> {
            addingFromContact = true;
            if (listener != null) {
                listener.onAddContact();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.filterAutocomplete(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            String typed = v.getText().toString().trim();
            // The text needs at least ten characters from ChatParticipant.digits. Other actions or
            // shorter text return false, so the editor's default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE && ChatParticipant.digits(typed).length() >= 10) {
                if (listener != null) {
                    // No chip is added here; one appears only when the caller calls addParticipant
                    // or setParticipants.
                    listener.onParticipantSelected(ChatParticipant.fromPhone(null, typed));
                }
                return true;
            }
            return false;
        });
    }

    public void setContactBarListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isAddingFromContact() {
        return addingFromContact;
    }

    /** Shows the recipients (every participant but the user). */
    public void setParticipants(Set<ChatParticipant> participants, ChatParticipant currentUser) {
        // Rebuilds every chip from the given set, skipping the user and the placeholder
        // participant.
        chips.removeAllViews();
        for (ChatParticipant participant : participants) {
            if (participant.equals(currentUser) || participant.equals(ChatParticipant.getPlaceholderParticipant())) {
                continue;
            }
            addChip(participant);
        }
    }

    /** Adds one recipient and clears the field. */
    public void addParticipant(ChatParticipant participant, ChatParticipant currentUser) {
        addingFromContact = false;
        // Unlike setParticipants, this skips only the user, not the placeholder.
        if (!participant.equals(currentUser)) {
            addChip(participant);
        }
        // Clearing the field also fires onTextChanged, so the listener's filter runs again with
        // empty text.
        input.setText("");
        if (listener != null) {
            listener.focusInput();
        }
    }

    private void addChip(final ChatParticipant participant) {
        TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_chat_contact_chip, chips, false);
        // The two spaces and × mark a removable chip. setReadOnlyMode strips or appends exactly
        // this suffix, so both places must use the same text.
        chip.setText(readOnly ? participant.getDisplayName() : participant.getDisplayName() + "  \u00d7");
        chip.setTag(participant.getId());
        chip.setOnClickListener(v -> {
            // readOnly is checked at tap time, so chips made before a switch to read-only stop
            // reporting removals.
            if (!readOnly && listener != null) {
                listener.onParticipantRemoved(participant.getId());
            }
        });
        chips.addView(chip);
    }

    /** Recipients of a conversation the server holds cannot change. */
    public void setReadOnlyMode(ChatConversation conversation) {
        // Read-only applies only to a non-null, non-placeholder conversation with a non-empty id.
        // A conversation whose id is empty stays editable.
        setReadOnlyMode(conversation != null && !conversation.isPlaceholderConversation() && !TextUtils.isEmpty(conversation.getId()));
    }

    public void setReadOnlyMode(boolean readOnly) {
        this.readOnly = readOnly;
        input.setVisibility(readOnly ? GONE : VISIBLE);
        addContactButton.setVisibility(readOnly ? GONE : VISIBLE);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = (TextView) chips.getChildAt(i);
            // Stripping the suffix before adding it back stops it from doubling when the same mode
            // is set twice.
            chip.setText(chip.getText().toString().replace("  \u00d7", "") + (readOnly ? "" : "  \u00d7"));
        }
    }

    /** A new message: the field asks for recipients. */
    public void showInitialState() {
        label.setText(R.string.chat_contact_bar_to);
        // Leaves read-only mode, which brings back the field, the add button and the removal
        // marks.
        setReadOnlyMode(false);
    }

    public void showNewConversationState() {
        showInitialState();
        input.requestFocus();
    }

    public void showGroupState() {
        // Changes only the label; the mode and the chips stay as they are.
        label.setText(R.string.group_chat);
    }
}
