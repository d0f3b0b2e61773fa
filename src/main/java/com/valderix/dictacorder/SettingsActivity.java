package com.valderix.dictacorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valderix.memomailer.R;

/**
 * Edits the three values of the "settings" file that MainActivity reads. Saving opens home again,
 * which picks its stage from them.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_my_email, et_assistant_email, et_assistant_name;
    private SharedPreferences sSettingsPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setActionBarTitle(getString(R.string.settings).toUpperCase());
        sSettingsPref = getSharedPreferences("settings", MODE_PRIVATE);
        et_my_email = (EditText) findViewById(R.id.et_my_email);
        et_assistant_email = (EditText) findViewById(R.id.et_assistant_email);
        et_assistant_name = (EditText) findViewById(R.id.et_assistant_name);
        et_my_email.setText(sSettingsPref.getString("my_email", ""));
        et_assistant_email.setText(sSettingsPref.getString("assistant_email", ""));
        et_assistant_name.setText(sSettingsPref.getString("assistant_name", ""));
        // Started by a record button with no address, the cursor goes to that button's address.
        switch (getIntent().getIntExtra(MainActivity.EMAIL_EXTRA, 0)) {
            case R.id.iv_record_me:
                et_my_email.requestFocus();
                break;
            case R.id.iv_record_assist:
                et_assistant_email.requestFocus();
                break;
        }
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String myEmail = et_my_email.getText().toString();
        sSettingsPref.edit()
                .putString("my_email", myEmail)
                .putString("assistant_email", et_assistant_email.getText().toString())
                .putString("assistant_name", et_assistant_name.getText().toString())
                .apply();
        Intent intent = new Intent(this, MainActivity.class);
        // The "me" recording waits for this address: home sends it as soon as it starts.
        if (getIntent().getIntExtra(MainActivity.EMAIL_EXTRA, 0) == R.id.iv_record_me) {
            intent.putExtra(MainActivity.EMAIL_EXTRA, myEmail);
        }
        startActivity(intent);
        finish();
    }
}
