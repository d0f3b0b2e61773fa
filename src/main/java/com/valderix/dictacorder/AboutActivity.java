/*
 * Shows the about screen. Four image views each open something outside the app through an implicit
 * intent: three open web pages with ACTION_VIEW, and one opens a mail composer to the support
 * address with ACTION_SEND. The action bar's up button closes the screen. Action bar styling comes
 * from BaseActivity, so this class only sets the title text and the back arrow.
 */
package com.valderix.dictacorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.valderix.memomailer.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The RFC 822 message MIME type, so the chooser offers apps that accept email messages instead
     * of every app that can share plain text.
     */
    private static final String EMAIL_TYPE = "message/rfc822";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Written into the custom title view that BaseActivity installs, and upper-cased like the
        // home screen's title.
        setActionBarTitle(getString(R.string.about).toUpperCase());
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        findViewById(R.id.iv_logo).setOnClickListener(this);
        findViewById(R.id.iv_privacy).setOnClickListener(this);
        findViewById(R.id.iv_web).setOnClickListener(this);
        findViewById(R.id.iv_mail).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so that the item handled here is reported as consumed, while every other id
        // takes the superclass's answer.
        boolean success = true;
        switch (item.getItemId()) {
            // Up only finishes this activity, which returns to whichever screen started it rather
            // than to a fixed parent.
            case android.R.id.home:
                finish();
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_logo:
                Intent intentLogo = new Intent(Intent.ACTION_VIEW);
                intentLogo.setData(Uri.parse("http://www.company.example"));
                startActivity(intentLogo);
                break;
            case R.id.iv_privacy:
                Intent intentPrivacy = new Intent(Intent.ACTION_VIEW);
                intentPrivacy.setData(Uri.parse("https://docs.example/privacy/view"));
                startActivity(intentPrivacy);
                break;
            case R.id.iv_web:
                Intent intentWeb = new Intent(Intent.ACTION_VIEW);
                intentWeb.setData(Uri.parse("http://www.product.example"));
                startActivity(intentWeb);
                break;
            case R.id.iv_mail:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(EMAIL_TYPE);
                // EXTRA_EMAIL expects an array of recipient addresses, which here holds one.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@product.example"});

                try {
                    // The chooser lets the user pick a mail app each time; if no activity can be
                    // started, the exception is caught and a short toast is shown instead.
                    startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(AboutActivity.this, getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
