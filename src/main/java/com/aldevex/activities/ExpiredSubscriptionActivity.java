package com.aldevex.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.aldevex.R;

/**
 * Tells an agent that the subscription has ended. The login that was refused has already ended
 * the session; closing returns to the login screen.
 */
public class ExpiredSubscriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired_subscription);

        String email = getIntent().getStringExtra("trialEmail");
        TextView message = findViewById(R.id.expired_message);
        message.setText(TextUtils.isEmpty(email) ? getString(R.string.subscription_expired_message)
                : getString(R.string.subscription_expired_message_email, email));

        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }
}
