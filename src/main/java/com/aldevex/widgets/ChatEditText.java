package com.aldevex.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldevex.R;

/**
 * The message input of a conversation: the text field and the send button, and while a listing
 * waits to be shared (property draft mode) a button that drops it. The send button is live when
 * there is text or a listing to send.
 */
public class ChatEditText extends LinearLayout {

    public interface Listener {
        void onSendMessage(CharSequence message, boolean checkContacts);

        void onPropertyDraftRemoved();
    }

    private EditText input;
    private View sendButton;
    private View removeDraftButton;
    private Listener listener;
    private boolean propertyDraftMode;

    public ChatEditText(Context context) {
        super(context);
        init();
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_edit_text, this, true);
        input = findViewById(R.id.chat_input);
        sendButton = findViewById(R.id.btn_send_message);
        removeDraftButton = findViewById(R.id.btn_remove_draft);
        sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSendMessage(getMessage(), true);
            }
        });
        removeDraftButton.setOnClickListener(v -> {
            setPropertyDraftMode(false);
            if (listener != null) {
                listener.onPropertyDraftRemoved();
            }
        });
        input.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton();
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        updateSendButton();
    }

    private void updateSendButton() {
        sendButton.setEnabled(propertyDraftMode || !TextUtils.isEmpty(input.getText().toString().trim()));
    }

    public void setChatEditTextListener(Listener listener) {
        this.listener = listener;
    }

    public void setPropertyDraftMode(boolean draftMode) {
        propertyDraftMode = draftMode;
        removeDraftButton.setVisibility(draftMode ? VISIBLE : GONE);
        updateSendButton();
    }

    public CharSequence getMessage() {
        return input.getText().toString().trim();
    }

    public void setText(CharSequence text) {
        input.setText(text);
        input.setSelection(input.getText().length());
    }
}
