package com.aldevex.widgets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatManager;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;

import java.util.Date;
import java.util.Map;

/**
 * A one-line message to an agent, sent in a chat conversation with the agent (by the agent's chat
 * id). Shown only while the user has a chat account and the agent has an id.
 */
public class InlineMessageView extends LinearLayout {

    public interface MessageListener {
        /**
         * Whether messaging the agent is possible; the view hides itself when not.
         */
        default void onLoaded(boolean success) {
        }

        default void onInlineMessagingEnabled(boolean enabledInlineMessaging) {
        }

        /**
         * wasBadWord: the server refused the text.
         */
        void onMessageSent(boolean wasBadWord);
    }

    private final EditText messageText;
    private final Button sendButton;
    private String agentId;
    private MessageListener listener;
    private String analyticsCategory;
    private String analyticsAction;
    private String analyticsLabel;
    private Map<String, ?> analyticsParams;

    public InlineMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        messageText = new EditText(context);
        addView(messageText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(context);
        sendButton.setText("Send");
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void setRecipient(String agentId, String mlsAgentId, MessageListener listener) {
        this.agentId = !TextUtils.isEmpty(agentId) ? agentId : mlsAgentId;
        this.listener = listener;
        boolean enabled = !TextUtils.isEmpty(this.agentId) && ChatService.getInstance().getCurrentUser() != null;
        setVisibility(enabled ? VISIBLE : GONE);
        if (listener != null) {
            listener.onLoaded(enabled);
            listener.onInlineMessagingEnabled(enabled);
        }
    }

    public void setSendToHint(String name) {
        messageText.setHint(TextUtils.isEmpty(name) ? "Message" : "Message " + name);
    }

    public void setAnalyticsEvent(String category, String action, Map<String, ?> params) {
        analyticsCategory = category;
        analyticsAction = action;
        analyticsParams = params;
    }

    public void setAnalyticsInfo(String category, String action, String label) {
        analyticsCategory = category;
        analyticsAction = action;
        analyticsLabel = label;
    }

    void send() {
        final String text = messageText.getText().toString().trim();
        if (text.isEmpty() || agentId == null) {
            return;
        }
        sendButton.setEnabled(false);
        new SendTask().execute(text);
    }

    class SendTask extends AsyncTask<String, Void, ChatResult<ChatMessage>> {

        @Override
        protected ChatResult<ChatMessage> doInBackground(String... params) {
            ChatConversation conversation = new ChatConversation();
            conversation.addParticipant(new ChatParticipant(agentId, null));
            ChatMessage message = new ChatMessage(ChatService.getInstance().getCurrentUser(), params[0], null, null, new Date(), null);
            return ChatManager.getInstance().sendMessage(conversation, message);
        }

        @Override
        protected void onPostExecute(ChatResult<ChatMessage> result) {
            sendButton.setEnabled(true);
            if (!result.hasError()) {
                messageText.setText("");
                if (analyticsCategory != null) {
                    HsAnalytics.logEvent(analyticsCategory, analyticsAction, analyticsLabel, null, analyticsParams);
                }
            }
            if (listener != null) {
                listener.onMessageSent(result.hasError());
            }
        }
    }
}
