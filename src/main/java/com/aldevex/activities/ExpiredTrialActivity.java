package com.aldevex.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.aldevex.R;

/**
 * Tells an agent that the free trial has ended. Login opens it for result (request 6) and logs out
 * when it closes, whichever way it closes.
 */
public class ExpiredTrialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired_trial);
        setResult(RESULT_CANCELED);

        // Login passes "trialEmail"; the start with the expiredTrial extra passes "agentEmail".
        String email = getIntent().getStringExtra("trialEmail");
        if (TextUtils.isEmpty(email)) {
            email = getIntent().getStringExtra("agentEmail");
        }
        TextView message = findViewById(R.id.expired_message);
        message.setText(TextUtils.isEmpty(email) ? getString(R.string.trial_expired_message)
                : getString(R.string.trial_expired_message_email, email));

        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }
}
