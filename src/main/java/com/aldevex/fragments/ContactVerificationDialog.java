/*
 * Walks a queue of chat participants one at a time and asks the user for a full name wherever a
 * name can't be accepted automatically, then hands the accepted list to the target fragment.
 * onCreate reads the participants, the mode flag and any server verification results from the
 * arguments, and the other methods read these fields. showNextParticipant moves every participant
 * that passes the automatic check into verifiedParticipants and shows the first one that fails.
 * Submit or skip moves that head participant across too, and the end of a short fade calls
 * showNextParticipant again. Once the queue is empty the listener receives the verified list.
 */
package com.aldevex.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.models.ContactVerification;
import com.aldevex.branding.AgentBranding;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.widgets.ProgressButton;

import java.util.ArrayList;
import java.util.List;

public class ContactVerificationDialog extends BaseDialogFragment {
    /**
     * Receives the accepted participants; the flag it gets is serverCheck || skipped, so it is
     * true in server mode or when the last button pressed was skip.
     */
    public interface VerificationListener {
        void onParticipantsVerified (List<ChatParticipant> participants, boolean serverCheck);
    }

    public static final String TAG = ContactVerificationDialog.class.getSimpleName();

    /**
     * pendingParticipants works as a queue whose index 0 is the participant on screen; entries
     * only move to verifiedParticipants through moveToVerified and never move back.
     */
    List<ChatParticipant> pendingParticipants, verifiedParticipants;
    List<ContactVerification> verifications;
    View rootView;
    boolean serverCheck;
    /**
     * Resolved from the target fragment in onCreate; while it is null an emptied queue notifies no
     * one.
     */
    VerificationListener listener9;
    /**
     * Only the last press counts: submit resets it to false, so skip then submit leaves it false.
     */
    boolean skipped;

    /**
     * Local mode. The generic bound makes the target both a Fragment and a VerificationListener,
     * so the cast in onCreate holds, and the target link lets getTargetFragment find it again
     * after recreation.
     */
    public static <F extends Fragment & VerificationListener> ContactVerificationDialog newInstance(List<ChatParticipant> participants, F listener) {
        ContactVerificationDialog dialog = new ContactVerificationDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("participants", new ArrayList<ChatParticipant>(participants));
        args.putBoolean("serverCheck", false);
        dialog.setArguments(args);
        dialog.setTargetFragment(listener, 0);

        return dialog;
    }

    public static <F extends Fragment & VerificationListener> ContactVerificationDialog newServerInstance(List<ChatParticipant> participants, List<ContactVerification> verifications, F listener) {
        ContactVerificationDialog dialog = new ContactVerificationDialog();
        Bundle args = new Bundle();
        args.putBoolean("serverCheck", true);
        args.putParcelableArrayList("participants", new ArrayList<ChatParticipant>(participants));
        // Stored under "contactVerfication", the same key onCreate reads back.
        args.putParcelableArrayList("contactVerfication", new ArrayList<ContactVerification>(verifications));
        dialog.setArguments(args);
        dialog.setTargetFragment(listener, 0);

        return dialog;
    }

    @Override
    public int getAlertContainerId() {
        return -9999;
    }

    @Override
    public int getPlainContainerId() {
        return -9999;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate( LayoutResources.fragment_contact_verification, container, false);
        if( rootView != null ) {

            final EditText contactFullName = (EditText)rootView.findViewById( IdResources.contact_full_name );
            final ProgressButton button = (ProgressButton)rootView.findViewById(IdResources.btn_submit);
            // Stays disabled until the text watcher sees a name that passes its rule.
            button.setEnabled(false);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty queue nothing is updated, but the field is still cleared and
                    // the animation still runs.
                    if( pendingParticipants.size() > 0 ) {
                        skipped = false;
                        String fullNameValue = contactFullName.getEditableText().toString();
                        ChatParticipant participant = pendingParticipants.get(0);
                        // The typed text replaces the participant's name and is marked confirmed,
                        // which goes with it to the listener.
                        participant.setFullName(fullNameValue);
                        participant.setNameConfirmed( true );

                        moveToVerified(participant);
                    }
                    contactFullName.setText("");

                    // The next participant is shown from the animation's end callback, not here.
                    dismissWithAnimation();
                }
            });

            Button skipButton = (Button)rootView.findViewById( IdResources.btn_skip );
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( pendingParticipants.size() > 0 ) {
                        skipped = true;
                        ChatParticipant participant = pendingParticipants.get(0);
                        // Skip accepts the participant without a new name and leaves nameConfirmed
                        // false.
                        participant.setNameConfirmed( false );

                        moveToVerified(participant);
                    }
                    contactFullName.setText("");
                    dismissWithAnimation();
                }
            });

            contactFullName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A name is accepted only if, after trimming, it is at least 4 characters and
                    // contains an inner space; "Al B" passes, "Alice" fails, and "  Al  " trims to
                    // "Al" and fails.
                    String fullName = s.toString().trim();
                    boolean hasSpace = fullName.contains(" ");
                    button.setEnabled(fullName.length() >= 4 && hasSpace);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            TextView rationale = (TextView)rootView.findViewById( IdResources.rationale );
            if( AgentBranding.isAgentApp() ){
                rationale.setText(StringResources2.contact_verification_rationale_agent);
            }
            else {
                rationale.setText(StringResources2.contact_verification_rationale_idx);
            }

            // This first call may already empty the queue and notify the listener before the view
            // is returned.
            showNextParticipant();
        }

        return rootView;
    }

    /**
     * With no dialog or no window nothing runs, so no next participant is shown. Otherwise the
     * decor view fades out over 100 ms; the fade's end restores opacity and advances, then the
     * view slides in from its right edge over 100 ms.
     */
    void dismissWithAnimation() {
        if(getDialog()==null) return;
        if( getDialog().getWindow() != null ) {
            final View decorview = getDialog().getWindow().getDecorView();
            final AnimatorSet animatorSet = new AnimatorSet();

            final ObjectAnimator fade = ObjectAnimator.ofFloat(decorview, "alpha", 1f, 0f);
            fade.setDuration(100);
            fade.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Opacity goes back to 1 before the slide so the new participant is visible as
                    // it slides in.
                    decorview.setAlpha(1);
                    if (!showNextParticipant()) {
                        // When the queue is empty the set is cancelled so the slide doesn't play.
                        animatorSet.cancel();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // The start offset is the decor view width measured when the animation is built.
            ObjectAnimator translate = ObjectAnimator.ofFloat(decorview, "translationX", decorview.getWidth(), 0f);
            translate.setDuration(100);

            animatorSet.playSequentially(fade, translate);
            animatorSet.start();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * In local mode any participant who already has a full name is accepted; the rest get REJECT,
     * which stops the loop and puts them on screen.
     */
    ContactVerification.VerificationStatus checkWithoutServer(ChatParticipant participant) {
        if( participant.hasFullName() ) {
            moveToVerified(participant);
            return ContactVerification.VerificationStatus.OK;
        }
        return ContactVerification.VerificationStatus.REJECT;
    }

    /**
     * An unconfirmed participant is looked up by exact full name, and the first matching entry
     * gives the status. No match, or a confirmed name, counts as OK, and only OK is moved to
     * verified. For example an unconfirmed "Ann Lee" with a VERIFY entry stays pending and is
     * shown pre-filled.
     */
    ContactVerification.VerificationStatus checkWithServer(ChatParticipant participant) {

        String fullName = participant.getFullName();
        ContactVerification.VerificationStatus status = null;
        if( !participant.isNameConfirmed() ) {
            for (ContactVerification contactVerification : verifications) {
                if (fullName.equals(contactVerification.getFullName())) {
                    status = contactVerification.getStatus();
                    break;
                }
            }
        }

        if( status == null ) {
            status = ContactVerification.VerificationStatus.OK;
        }

        if( status == ContactVerification.VerificationStatus.OK ) {
            moveToVerified(participant);
        }

        return status;
    }

    /**
     * Moves a participant from pending to verified
     */
    void moveToVerified(ChatParticipant participant) {
        pendingParticipants.remove(participant);
        verifiedParticipants.add(participant);
    }


    /**
     * Shows the verification screen for the next participant that is not checked yet
     * @return false if all participants have been checked, true otherwise to show the next participant
     */
    boolean showNextParticipant() {
        // Starting at OK makes the loop check the head at least once. Each OK removes the head, so
        // the loop stops at the first non-OK status or at an empty queue.
        ContactVerification.VerificationStatus status = ContactVerification.VerificationStatus.OK;
        while( pendingParticipants.size() > 0 && status == ContactVerification.VerificationStatus.OK ) {
            if( !serverCheck ) {
                status = checkWithoutServer(pendingParticipants.get(0));
            }
            else {
                status = checkWithServer(pendingParticipants.get(0));
            }
            // If status is OK, move onto the next participant
        }

        if( pendingParticipants.size() == 0 ) {
            // No more participants, notify the listener
            if( listener9 != null ) {
                // The keyboard is hidden and the submit button is put into its loading state
                // before the listener is called; the dialog isn't dismissed here.
                SoftKeyboardPadding.hideKeyboard( rootView );
                ProgressButton button = (ProgressButton)rootView.findViewById(IdResources.btn_submit);
                button.setIsLoading(true);
                button.setText(getStringOrNull(StringResources2.submitting));
                listener9.onParticipantsVerified(verifiedParticipants, serverCheck || skipped);
            }
            return false;
        }

        // Show participant
        ChatParticipant participant = pendingParticipants.get(0);

        TextView phoneNumber = (TextView)rootView.findViewById( IdResources.phone_number );
        // Shows the phone number followed by a question mark.
        phoneNumber.setText( String.format("%s?", participant.getPhoneNumber()) );

        EditText contactFullName = (EditText)rootView.findViewById( IdResources.contact_full_name );

        // Setting the text fires the watcher, so a pre-filled name that passes its rule enables
        // submit straight away.
        if( status == ContactVerification.VerificationStatus.VERIFY ) {
            // Pre-fill in full name
            contactFullName.setText(participant.getFullName());
        }
        else {
            contactFullName.setText("");
        }

        TextView verificationQuestion = (TextView)rootView.findViewById( IdResources.contact_verification_question );
        // Only server mode tells VERIFY apart from other statuses; local mode always asks whose
        // number it is.
        if( serverCheck ) {
            if( status == ContactVerification.VerificationStatus.VERIFY ) {
                verificationQuestion.setText( StringResources2.actual_first_and_last_name );
            }
            else {
                verificationQuestion.setText( StringResources2.whats_the_full_name );
            }
        }
        else {
            verificationQuestion.setText( StringResources2.whos_number );
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        listener9 = (VerificationListener)getTargetFragment();
        serverCheck = args.getBoolean("serverCheck");
        // The bundle's list object is used as the queue and is changed in place by moveToVerified.
        pendingParticipants = args.getParcelableArrayList("participants");
        verifications = args.getParcelableArrayList("contactVerfication");

        verifiedParticipants = new ArrayList<>();

    }
}
