/*
 * Records voice memos with press-and-hold buttons and emails each recording. The layout depends on
 * whether an assistant address is saved in the "settings" preferences: stage one shows only the
 * "me" button, and stage two adds an assistant button. On ACTION_DOWN, onTouch starts a
 * MediaRecorder writing to a fixed external-storage file; on ACTION_UP it stops the recorder and
 * gives the file to sendEmail, which runs a SendEmailTask. onSendEmailComplete reports the result,
 * and on success it increments a note counter and deletes the file. A file still on disk from an
 * earlier unsent recording brings up a resend dialog instead of starting a new recording.
 */
package com.valderix.dictacorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderix.memomailer.R;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity implements View.OnTouchListener,
        SendEmailTask.OnSendEmailListener
{
    /**
     * One fixed file per recipient. The file is deleted only after a successful send, so a file
     * that still exists marks a recording that has not been sent yet.
     */
    private static final String FILE_PATH_ME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/me.mp3";
    private static final String FILE_PATH_ASSIST = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/assistant.mp3";
    public static final String EMAIL_EXTRA = "email_extra";
    private static final int ENTER_EMAIL_REQUEST = 5;
    private static final int SETTINGS_REQUEST = 6;
    private static final int STAGE_ONE = 1;
    private static final int STAGE_TWO = 2;
    /**
     * Recording runs at 44100 Hz sampling with AAC encoded at 96000 bits per second.
     */
    private static final int SAMPLING_RATE = 44100;
    private static final int ENCODING_BIT_RATE = 96000;
    /**
     * Key for a running memo number: it defaults to 1, is passed to addAttachment, and goes up by
     * one after each successful send.
     */
    private static final String NUMBER_OF_NOTE_PREF = "number_of_note";
    private static final String EMAIL_USERNAME = "YOUR_EMAIL_USERNAME";
    private static final String EMAIL_PASSWORD = "YOUR_EMAIL_PASSWORD";
    /**
     * Chosen once in onCreate and not changed afterwards; it decides the layout and whether the
     * assistant button's views exist.
     */
    private int mStage;
    private TextView tv_hold_release, tv_record_me, tv_record_assist;
    private SharedPreferences sPref;
    private SharedPreferences sSettingsPref;
    /**
     * The file of the button touched most recently. onTouch sets it, and the resend dialog's
     * callbacks send or delete it.
     */
    private File mSendFile;
    /**
     * A new MediaRecorder is created on each press and released when the press ends.
     */
    private MediaRecorder recorder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPreferences is private to this activity and holds the note counter. The addresses and
        // the assistant's name are read from the file named "settings", which any code using that
        // name also sees.
        sPref = getPreferences(MODE_PRIVATE);
        sSettingsPref = getSharedPreferences("settings", MODE_PRIVATE);
        // A missing assistant_email reads as "" as well, so both a missing and an empty address
        // select stage one.
        if (sSettingsPref.getString("assistant_email", "").equals("")) {
            setContentView(R.layout.activity_main_stage_one);
            mStage = STAGE_ONE;
        } else {
            setContentView(R.layout.activity_main_stage_two);
            mStage = STAGE_TWO;
        }
        setActionBarTitle(getString(R.string.home).toUpperCase());
        // Swaps the back arrow for an about icon; the home item opens AboutActivity instead of
        // navigating up.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_about);

        setupViews();

        // When started with an address, the "me" recording is sent to it at once, and not again
        // when the screen is recreated.
        if (savedInstanceState == null && getIntent().hasExtra(EMAIL_EXTRA)) {
            mSendFile = new File(FILE_PATH_ME);
            sendEmail(getIntent().getStringExtra(EMAIL_EXTRA), mSendFile);
        }
    }

    /**
     * MediaRecorder needs this order: audio source, then output format before encoder, then output
     * file, then prepare(). An IOException from prepare() is passed to the caller.
     */
    private void setupMediaRecorder(String filePath) throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioSamplingRate(SAMPLING_RATE);
        recorder.setAudioEncodingBitRate(ENCODING_BIT_RATE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(filePath);
        recorder.prepare();
    }

    private void setupViews() {
        tv_hold_release = (TextView) findViewById(R.id.tv_hold_release);
        tv_record_me = (TextView) findViewById(R.id.tv_record_me);
        tv_record_assist = (TextView) findViewById(R.id.tv_record_assist);
        ImageView iv_record_me = (ImageView) findViewById(R.id.iv_record_me);
        ImageView iv_record_assist = (ImageView) findViewById(R.id.iv_record_assist);
        iv_record_me.setOnTouchListener(this);
        setupRecordText(tv_record_me);
        // A null assistant image means the stage-one layout is showing, so only the "me" button
        // gets a listener.
        if (iv_record_assist != null) { //stage two
            iv_record_assist.setOnTouchListener(this);
            setupRecordText(tv_record_assist);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                // This instance is finished, so a MainActivity created later reads the settings
                // again in onCreate and picks its stage afresh.
                finish();
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event, including moves, and picks the file from the id of the
        // button that was touched.
        mSendFile = null;
        switch (v.getId()) {
            case R.id.iv_record_me:
                mSendFile = new File(FILE_PATH_ME);
                break;

            case R.id.iv_record_assist:
                mSendFile = new File(FILE_PATH_ASSIST);
                break;
        }

        // Only ACTION_DOWN and ACTION_UP do anything; returning true for every event keeps the
        // gesture with this view, so its ACTION_UP arrives.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (this) {
                // A leftover file means the earlier send did not succeed, so the user is offered a
                // resend instead of a new recording.
                if (mSendFile.exists()) {
                    showModalView(R.drawable.ic_resend, getString(R.string.resend_text),
                            getString(R.string.resend), getString(R.string.cancel), null);
                } else {
                    v.setBackgroundResource(R.drawable.btn_rec);
                    // In stage two the other button is dimmed and the pressed button's label
                    // changes to the upper-cased rec text while recording.
                    if (mStage == STAGE_TWO) {
                        switch (v.getId()) {
                            case R.id.iv_record_me:
                                findViewById(R.id.iv_record_assist).setBackgroundResource(R.drawable.btn_non_active);
                                tv_record_me.setText(getString(R.string.rec).toUpperCase());
                                break;
                            case R.id.iv_record_assist:
                                findViewById(R.id.iv_record_me).setBackgroundResource(R.drawable.btn_non_active);
                                tv_record_assist.setText(getString(R.string.rec).toUpperCase());
                                break;
                        }
                    }
                    tv_hold_release.setText(getString(R.string.release_to_send));
                    try {
                        String state = Environment.getExternalStorageState();
                        // Recording starts only when external storage reports MEDIA_MOUNTED;
                        // otherwise the IOException is caught, logged, and no recorder is started.
                        if (!state.equals(Environment.MEDIA_MOUNTED))  {
                            throw new IOException("SD Card is not mounted.  It is " + state + ".");
                        }
                        File directory = mSendFile.getParentFile();
                        // The parent directory is created only if it is missing, and failing to
                        // create it is reported the same way as unmounted storage.
                        if (!directory.exists() && !directory.mkdirs()) {
                            throw new IOException("Path to file could not be created.");
                        }

                        setupMediaRecorder(mSendFile.getPath());
                        recorder.start();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing restores both buttons' backgrounds and the pressed button's label,
            // whichever button was touched.
            v.setBackgroundResource(R.drawable.btn_non_pressed);
            if (mStage == STAGE_TWO) {
                switch (v.getId()) {
                    case R.id.iv_record_me:
                        findViewById(R.id.iv_record_assist).setBackgroundResource(R.drawable.btn_non_pressed);
                        setupRecordText(tv_record_me);
                        break;
                    case R.id.iv_record_assist:
                        findViewById(R.id.iv_record_me).setBackgroundResource(R.drawable.btn_non_pressed);
                        setupRecordText(tv_record_assist);
                        break;
                }
            }
            tv_hold_release.setText(getString(R.string.press_hold_record));
            try {
                // stop() throws RuntimeException if no audio was captured. The catch then skips
                // sending, releases the recorder and keeps the file.
                recorder.stop();
                recorder.release();
                // The recipient follows the button: my_email for the "me" button and
                // assistant_email for the assistant button.
                String email = "";
                switch (v.getId()) {
                    case R.id.iv_record_me:
                        email = sSettingsPref.getString("my_email", "");
                        break;
                    case R.id.iv_record_assist:
                        email = sSettingsPref.getString("assistant_email", "");
                        break;
                }
                // With no address saved, settings opens with the button id in EMAIL_EXTRA and this
                // screen finishes; the recording stays on disk, so the next press offers a resend.
                if (email.equals("")) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class)
                            .putExtra(EMAIL_EXTRA, v.getId()));
                    finish();
                } else {
                    sendEmail(email, mSendFile);
                }
            } catch (RuntimeException exception) {
                exception.printStackTrace();
                if (recorder != null) {
                    recorder.release();
                }
            }
        }
        return true;
    }

    /**
     * The "me" label reads press_hold in stage one and to_me in stage two. The assistant label
     * uses the saved name when there is one; for example, the name "Ann" gives the to string
     * upper-cased, a space, and "ANN".
     */
    private void setupRecordText(TextView v) {
        switch (v.getId()) {
            case R.id.tv_record_me:
                if (mStage == STAGE_ONE) {
                    v.setText(getString(R.string.press_hold).toUpperCase());
                } else {
                    v.setText(getString(R.string.to_me).toUpperCase());
                }
                break;
            case R.id.tv_record_assist:
                String assistantName = sSettingsPref.getString("assistant_name", "");
                if (assistantName.equals("")) {
                    v.setText(getString(R.string.to_assistant).toUpperCase());
                } else {
                    v.setText(getString(R.string.to).toUpperCase() + " " + assistantName.toUpperCase());
                }
                break;
        }
    }

    /**
     * Builds a new task on every call, because an AsyncTask instance can run only once.
     */
    private void sendEmail(String email, File file) {
        String[] recp = new String[] { email };
        SendEmailTask sendEmailTask = new SendEmailTask(this);
        sendEmailTask.file = file;
        sendEmailTask.emailSender = new EmailSender(EMAIL_USERNAME, EMAIL_PASSWORD);
        sendEmailTask.emailSender.set_to(recp);
        sendEmailTask.emailSender.set_from(EMAIL_USERNAME);
        sendEmailTask.emailSender.set_subject(getString(R.string.email_title));
        try {
            // The attachment is numbered with the stored counter; for example, with a counter of 3
            // this passes 3. A failure here is only logged, and the task still runs.
            sendEmailTask.emailSender.addAttachment(file, sPref.getInt(NUMBER_OF_NOTE_PREF, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The send runs off the main thread, and its result comes back through
        // onSendEmailComplete.
        sendEmailTask.execute();
    }

    @Override
    public void onSendEmailComplete(int status, File file) {
        switch (status) {
            case SendEmailTask.STATUS_OK:
                showStatusMessage(true, getString(R.string.status_ok));
                // The counter goes up only on STATUS_OK (for example from the default 1 to 2 after
                // the first success), and the file is deleted so that the next press records a new
                // memo.
                sPref.edit().putInt(NUMBER_OF_NOTE_PREF, sPref.getInt(NUMBER_OF_NOTE_PREF, 1) + 1).apply();
                file.delete();
                break;
            case SendEmailTask.STATUS_BAD_EMAIL:
                // Failed sends keep the file, so the next press on that button offers to resend
                // it.
                showStatusMessage(false, getString(R.string.status_bad_email));
                break;
            case SendEmailTask.STATUS_UNKNOWN_ERROR:
                showStatusMessage(false, getString(R.string.status_unknown_error));
                break;
            case SendEmailTask.STATUS_NOT_INTERNET:
                showStatusMessage(false, getString(R.string.status_not_internet));
                break;
        }
    }

    @Override
    protected void onModalOneButtonClick(int drawableResId) {
        switch (drawableResId) {
            case R.drawable.ic_resend:
                String email;
                // Picks the recipient from the file path still held in mSendFile, that is, from
                // the button pressed last.
                if (mSendFile.getPath().equals(FILE_PATH_ME)) {
                    email = sSettingsPref.getString("my_email", "");
                } else {
                    email = sSettingsPref.getString("assistant_email", "");
                }
                if (email.equals("")) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class)
                            .putExtra(EMAIL_EXTRA, R.id.iv_record_me));
                    finish();
                } else {
                    sendEmail(email, mSendFile);
                }
                break;
        }
    }

    @Override
    protected void onModalTwoButtonClick(int drawableResId) {
        switch (drawableResId) {
            // Cancel on the resend dialog deletes the leftover recording, so the next press
            // records a new one.
            case R.drawable.ic_resend:
                if (mSendFile != null) {
                    mSendFile.delete();
                    mSendFile = null;
                }
                break;
        }
    }
}
