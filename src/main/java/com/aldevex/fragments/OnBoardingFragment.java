/*
 * Runs chat on-boarding as a scripted conversation. onViewCreated takes the config from its
 * arguments or fetches it. start says the greeting and opens the first step, and showStep posts
 * each step's prompt and puts its answer sheet in the action sheet container. A sheet's listener
 * calls answer, which echoes the answer, closes the sheet and submits it with the session token;
 * the server's reply picks the next step, repeats the refused step, or ends on Done. config,
 * session, currentAction and currentValue are the shared state, saved across re-creation so the
 * open sheet can be rebuilt.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aldevex.IdResources;
import com.aldevex.chat.ChatManager;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingConfig;
import com.aldevex.chat.on_boarding.models.OnBoardingStep;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Date;
import java.util.HashSet;

/**
 * Chat on-boarding as a conversation with the app: each step of ChatService's on-boarding config
 * is a prompt from the app, answered on its own sheet in the activity's action sheet container
 * (how to sign up, an agent's login, name and email, phone number, texted code). The chat server
 * checks each answer and names the next step; after the last the activity finishes with RESULT_OK.
 */
public class OnBoardingFragment extends ChatMessageFragment {
    public static final String TAG = OnBoardingFragment.class.getSimpleName();

    /**
     * Comes from the arguments or, when they hold none, from ChatManager. A fetched config is also
     * handed to ChatService.
     */
    private OnBoardingConfig config;
    private OnBoardingAction currentAction;
    private String currentValue;
    /**
     * The server's token for this on-boarding run. It stays null until a reply carries one, and it
     * is sent with every answer.
     */
    private String session;
    /**
     * The latest background fetch or submission. It is cancelled in onDestroy so its result never
     * reaches a destroyed screen.
     */
    private AsyncTask<?, ?, ?> stepTask;

    /**
     * The conversation holds the local participant, whose messages are the app's prompts, plus the
     * current participant when there is one. nextAction and nextValue let the caller start at a
     * chosen step, such as Login together with the reason a sign-in was refused.
     */
    public static OnBoardingFragment newInstance(final OnBoardingConfig config, final boolean showInRecentBar,
                                                 final OnBoardingAction nextAction, final String nextValue) {
        final OnBoardingFragment fragment = new OnBoardingFragment();
        final ChatConversation conversation = new ChatConversation();
        final HashSet<ChatParticipant> participants = new HashSet<>();
        participants.add(ChatService.getLocalParticipant());
        if (ChatService.getInstance().getCurrentParticipant() != null) {
            participants.add(ChatService.getInstance().getCurrentParticipant());
        }
        conversation.setParticipants(participants);

        final Bundle args = new Bundle();
        args.putParcelable("conversations", conversation);
        args.putBoolean("showRecentContacts", showInRecentBar);
        args.putBoolean("fromLdp", true);
        args.putParcelable("config", config);
        args.putParcelable("nextAction", nextAction);
        args.putString("nextValue", nextValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The answers are given on the sheets, not typed into the conversation.
        if (contactBar != null) contactBar.setVisibility(View.GONE);
        if (chatEditText != null) chatEditText.setVisibility(View.GONE);

        final Bundle args = getArguments();
        config = args.getParcelable("config");
        final OnBoardingAction nextAction = args.getParcelable("nextAction");
        final String nextValue = args.getString("nextValue");
        // On re-creation the saved state replaces the arguments. No greeting or prompt is said
        // again; only the current step's sheet is rebuilt.
        if (savedInstanceState != null) {
            config = savedInstanceState.getParcelable("config");
            session = savedInstanceState.getString("session");
            currentAction = savedInstanceState.getParcelable("currentAction");
            currentValue = savedInstanceState.getString("currentValue");
            final BaseDialogFragment sheet = currentAction != null ? createSheet(currentAction, currentValue) : null;
            if (sheet != null && getActivity() != null) {
                // Clears any sheets that showSheet pushed, such as forgot password, then puts a
                // fresh sheet for the current step in place. That fresh sheet's listener is bound
                // to this instance.
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getActivity().findViewById(IdResources.action_sheet_container).setVisibility(View.VISIBLE);
                getParentFragmentManager().beginTransaction()
                        .replace(IdResources.action_sheet_container, sheet, sheet.getFragmentTag())
                        .commit();
            }
            return;
        }
        // With a config from the arguments, the steps start at once. Otherwise the config is
        // fetched first, and a failed or empty fetch goes to onError instead of starting.
        if (config != null) {
            start(nextAction, nextValue);
        } else {
            stepTask = new AsyncTask<Void, Void, ChatResult<OnBoardingConfig>>() {
                @Override
                protected ChatResult<OnBoardingConfig> doInBackground(Void... voids) {
                    return ChatManager.getInstance().fetchOnBoardingConfig();
                }

                @Override
                protected void onPostExecute(ChatResult<OnBoardingConfig> result) {
                    if (result.hasError() || result.getData() == null) {
                        onError(result.getError() != null ? result.getError() : new IllegalStateException("No on-boarding"));
                        return;
                    }
                    config = result.getData();
                    ChatService.getInstance().setOnBoardingConfig(config);
                    start(nextAction, nextValue);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void start(final OnBoardingAction nextAction, final String nextValue) {
        if (config.getGreeting() != null) {
            say(config.getGreeting());
        }
        if (nextValue != null && nextAction == OnBoardingAction.Login) {
            // Sent here because the chat server refused the user: tell why.
            say(nextValue);
        }
        // The given step takes precedence over the config's first step, and nextValue goes with it
        // as the step's value. For example, VerifyPhone with a value builds its sheet from that
        // value.
        showStep(nextAction != null ? nextAction : config.getFirstAction(), nextValue);
    }

    /** A message from the app in the conversation. */
    private void say(final String text) {
        // The prompt gets a sent time equal to its last action time; the user's echoed answers in
        // answer are not given one.
        final ChatMessage message = new ChatMessage(ChatService.getLocalParticipant(), text, null, null, new Date(), null);
        message.setSentTime(message.getLastActionTime());
        addToConversation(message);
    }

    /**
     * Keeps the conversation model and the adapter in step, then scrolls so the new message is
     * visible.
     */
    private void addToConversation(final ChatMessage message) {
        conversation.addMessage(message);
        messageAdapter.addMessage(message);
        scrollToBottom();
    }

    private void showStep(final OnBoardingAction action, final String value) {
        // The step is recorded first, so that answer, a retry after refusal, and the saved state
        // all refer to it. A step with no prompt, or no sheet, shows only what it has.
        currentAction = action;
        currentValue = value;
        final String prompt = config.getPrompt(action);
        if (prompt != null) {
            say(prompt);
        }
        final BaseDialogFragment sheet = createSheet(action, value);
        if (sheet != null && getActivity() != null) {
            getActivity().findViewById(IdResources.action_sheet_container).setVisibility(View.VISIBLE);
            getParentFragmentManager().beginTransaction()
                    .replace(IdResources.action_sheet_container, sheet, sheet.getFragmentTag())
                    .commit();
        }
    }

    private BaseDialogFragment createSheet(final OnBoardingAction action, final String value) {
        // Each sheet's listener turns its result into the two parts answer needs: the text echoed
        // in the conversation and the JSON sent to the server. Actions with no sheet, such as
        // Done, get null.
        switch (action) {
            case ChooseAuthType:
                final ChooseAuthTypeFragment choose = ChooseAuthTypeFragment.newInstance();
                choose.setListener(authType -> answer(authType, new JsonPrimitive(authType)));
                return choose;
            case Login:
                final LoginFragment login = new LoginFragment();
                login.setListener(new LoginFragment.LoginCallback() {
                    @Override
                    public void onForgotPassword() {
                        // Pushed with showSheet, unlike step sheets, so it can be popped back to
                        // the login sheet.
                        showSheet(ForgotPasswordFragment.newInstance(false));
                    }

                    @Override
                    public void onChatRequired(OnBoardingAction onBoardingAction) {
                        // The login sheet can move on-boarding to another step itself. If it names
                        // none, on-boarding goes to CreateAccount, and no value is passed.
                        showStep(onBoardingAction != null ? onBoardingAction : OnBoardingAction.CreateAccount, null);
                    }

                    @Override
                    public void onLoginSuccess() {
                        // A successful login sends neither text nor a value; the server decides
                        // the next step.
                        answer(null, null);
                    }
                });
                return login;
            case CreateAccount:
                final CreateAccountFragment create = CreateAccountFragment.newInstance();
                // Echoes the full name while the whole payload object is sent. For example,
                // first-name "Ann" and last-name "Lee" show as "Ann Lee".
                create.setListener(payload -> answer(payload.getAsJsonObject().get("first-name").getAsString() + " "
                        + payload.getAsJsonObject().get("last-name").getAsString(), payload));
                return create;
            case ConfirmPhone:
                final ConfirmPhoneNumberFragment phone = ConfirmPhoneNumberFragment.newInstance();
                phone.setPhoneListener(number -> answer(number.getAsString(), number));
                return phone;
            case VerifyPhone:
                final VerifyPhoneNumberDialogFragment verify = VerifyPhoneNumberDialogFragment.newInstance(value);
                verify.setListener(code -> answer(code.getAsString(), code));
                return verify;
            default:
                return null;
        }
    }

    private void showSheet(final BaseDialogFragment sheet) {
        // Unlike showStep, this adds the sheet to the back stack and leaves the container's
        // visibility as it is.
        getParentFragmentManager().beginTransaction()
                .replace(IdResources.action_sheet_container, sheet, sheet.getFragmentTag())
                .addToBackStack(sheet.getFragmentTag())
                .commit();
    }

    private void closeSheet() {
        // Removes whatever sheet is in the container without touching the back stack, then hides
        // the container until showStep opens the next sheet.
        final FragmentManager manager = getParentFragmentManager();
        final Fragment sheet = manager.findFragmentById(IdResources.action_sheet_container);
        if (sheet != null) {
            manager.beginTransaction().remove(sheet).commit();
        }
        if (getActivity() != null) {
            getActivity().findViewById(IdResources.action_sheet_container).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the answer as the user's message (when it has text) and sends it to the chat server;
     * the server's next step follows, or the same step again with the reason it refused.
     */
    private void answer(final String shown, final JsonElement value) {
        // An answer with no text, such as a login success, is sent without adding a message.
        if (shown != null) {
            final ChatMessage message = new ChatMessage(ChatService.getInstance().getCurrentParticipant(), shown, null, null, new Date(), null);
            addToConversation(message);
        }
        closeSheet();
        // The answered step is captured now, so the submission and any retry refer to it even if
        // currentAction changes while the request runs.
        final OnBoardingAction action = currentAction;
        stepTask = new AsyncTask<Void, Void, ChatResult<OnBoardingStep>>() {
            @Override
            protected ChatResult<OnBoardingStep> doInBackground(Void... voids) {
                return ChatManager.getInstance().submitOnBoarding(session, action, value);
            }

            @Override
            protected void onPostExecute(ChatResult<OnBoardingStep> result) {
                if (getActivity() == null) {
                    return;
                }
                final OnBoardingStep step = result.getData();
                // A new session token is kept even when the reply refuses the answer, so the retry
                // continues the same run.
                if (step != null && step.getSession() != null) {
                    session = step.getSession();
                }
                // A failed request and a refused answer both say the reason and reopen the same
                // step with its earlier value. Done ends on-boarding; any other next step opens
                // with the value the server gave.
                if (result.hasError() || step == null) {
                    say(result.getError() != null ? result.getError().getMessage() : "");
                    showStep(action, currentValue);
                } else if (step.getError() != null) {
                    say(step.getError());
                    showStep(action, currentValue);
                } else if (step.getNext() == OnBoardingAction.Done) {
                    finishOnBoarding();
                } else {
                    showStep(step.getNext(), step.getValue());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finishOnBoarding() {
        // Nothing happens if the screen is already detached from its activity.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back leaves a sheet opened from another (forgot password) before it leaves on-boarding.
        return getParentFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves exactly what onViewCreated reads back to rebuild the current sheet; the keys must
        // match on both sides.
        super.onSaveInstanceState(outState);
        outState.putParcelable("config", config);
        outState.putString("session", session);
        outState.putParcelable("currentAction", currentAction);
        outState.putString("currentValue", currentValue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stepTask != null) {
            // cancel(true) stops the pending onPostExecute from running, so no step opens on a
            // destroyed screen.
            stepTask.cancel(true);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
