/*
 * Exercises recording and mailing end to end. Before each test a local SMTP server, an HTTP
 * endpoint that answers 200, and a temporary file that plays the microphone are created and handed
 * to the app through system properties. AsyncTasks run inline and touch() idles the main looper
 * after each event, so a send has reached the server or shown its status line by the time a
 * release returns. Each test then checks the received messages, the status line and whether the
 * recording file remains.
 */
package com.valderix.dictacorder;

import static com.valderix.dictacorder.HomeTest.follow;
import static com.valderix.dictacorder.HomeTest.home;
import static com.valderix.dictacorder.HomeTest.settings;
import static com.valderix.dictacorder.HomeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;
import com.valderix.memomailer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

/** Recording and sending, against a mail server and a connectivity check on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    /**
     * dynamicPort picks a free port each run; setUp passes it to EmailSender through
     * mail.smtp.port.
     */
    @Rule
    public final GreenMailRule mailServer = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());
    private HttpServer checkServer;
    private final byte[] voice = {'v', 'o', 'i', 'c', 'e', 0, 1, 2};
    /**
     * Reads MainActivity's private recording path by reflection so tests can see whether the 'me'
     * recording was kept or deleted.
     */
    private final File me = new File((String) ReflectionHelpers.getStaticField(MainActivity.class, "FILE_PATH_ME"));
    private File microphone;

    @Before
    public void setUp() throws Exception {
        // Registers the account the app logs in with; tests later change its password so the
        // server refuses the login.
        mailServer.setUser("YOUR_EMAIL_USERNAME@localhost", "YOUR_EMAIL_USERNAME", "YOUR_EMAIL_PASSWORD");
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mailServer.getSmtp().getPort()));
        // The local server speaks plain SMTP, so EmailSender's SSL default has to be turned off.
        System.setProperty("mail.smtp.ssl.enable", "false");
        // Port 0 lets the system pick a free port, read back below to build the check URL.
        checkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        checkServer.createContext("/", exchange -> {
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        checkServer.start();
        System.setProperty("dictacorder.check.url", "http://127.0.0.1:" + checkServer.getAddress().getPort() + "/");
        microphone = File.createTempFile("microphone", ".raw");
        microphone.deleteOnExit();
        Files.write(microphone.toPath(), voice);
        // ShadowMicrophone copies this file to the recorder's output on start(), so every
        // recording holds exactly these bytes.
        System.setProperty("dictacorder.microphone", microphone.getPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask bodies run on the calling thread, so a send completes inside the touch that
        // triggers it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The recording path stays the same from test to test, and a file left behind would be
        // taken as an unsent recording and offered for resend.
        me.delete();
    }

    @After
    public void tearDown() {
        // Frees the check server's port; the system properties remain set, and the next setUp
        // overwrites them.
        checkServer.stop(0);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        // Idling runs what the touch handler posted, including a finished send's result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void holdAndRelease(Activity home, int id) {
        touch(home.findViewById(id), MotionEvent.ACTION_DOWN);
        touch(home.findViewById(id), MotionEvent.ACTION_UP);
    }

    private static byte[] attachment(MimeMessage mail, String fileName) throws Exception {
        // Only the first body part is read, and its file name is checked against the note_N.mp3
        // form that EmailSender builds.
        BodyPart part = ((Multipart) mail.getContent()).getBodyPart(0);
        assertEquals(fileName, part.getFileName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        part.getDataHandler().writeTo(bytes);
        return bytes.toByteArray();
    }

    private static void assertStatus(Activity home, int message, int color) {
        TextView status = home.findViewById(R.id.tv_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(home.getString(message), status.getText().toString());
        // Compares colour values, since a TextView reports its current colour as an int, not a
        // resource id.
        assertEquals(home.getResources().getColor(color), status.getCurrentTextColor());
    }

    @Test
    public void holdRecordsAndReleaseMailsItToMe() throws Exception {
        settings().edit().putString("my_email", "me@localhost").apply();
        MainActivity home = home();
        touch(home.findViewById(R.id.iv_record_me), MotionEvent.ACTION_DOWN);
        assertEquals("release to send", text(home, R.id.tv_hold_release));
        touch(home.findViewById(R.id.iv_record_me), MotionEvent.ACTION_UP);
        assertEquals("press and hold to record", text(home, R.id.tv_hold_release));

        MimeMessage[] mails = mailServer.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("me@localhost", mails[0].getAllRecipients()[0].toString());
        assertEquals("Voice note", mails[0].getSubject());
        // The attachment bytes equal the microphone file and this first note is numbered 1; the
        // next hold gives note_2.
        assertArrayEquals(voice, attachment(mails[0], "note_1.mp3"));
        assertStatus(home, R.string.status_ok, R.color.blue);
        // A successful send deletes the recording.
        assertFalse(me.exists());

        holdAndRelease(home, R.id.iv_record_me);
        assertArrayEquals(voice, attachment(mailServer.getReceivedMessages()[1], "note_2.mp3"));

        // The status line hides on a timer; three seconds of looper time is enough for it to reach
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, home.findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    public void theAssistantButtonRecordsAndMailsToTheAssistant() throws Exception {
        settings().edit().putString("assistant_email", "bob@localhost").putString("assistant_name", "Bob")
                .putString("my_email", "me@localhost").apply();
        MainActivity home = home();
        // The note to me is sent, but its result comes only once the assistant button is held.
        touch(home.findViewById(R.id.iv_record_me), MotionEvent.ACTION_DOWN);
        home.findViewById(R.id.iv_record_me).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        touch(home.findViewById(R.id.iv_record_assist), MotionEvent.ACTION_DOWN);
        // The 'me' file is already gone when the assistant hold starts, so the first send has run
        // even though its result is still queued.
        assertFalse(me.exists());
        assertEquals("REC", text(home, R.id.tv_record_assist));
        // While the assistant records, the 'me' button shows the inactive background.
        assertEquals(R.drawable.btn_non_active,
                shadowOf(home.findViewById(R.id.iv_record_me).getBackground()).getCreatedFromResId());
        touch(home.findViewById(R.id.iv_record_assist), MotionEvent.ACTION_UP);

        assertEquals("TO BOB", text(home, R.id.tv_record_assist));
        // The assistant's note is the second message and is numbered 2, so note numbers run across
        // both buttons.
        assertEquals("bob@localhost", mailServer.getReceivedMessages()[1].getAllRecipients()[0].toString());
        assertArrayEquals(voice, attachment(mailServer.getReceivedMessages()[1], "note_2.mp3"));
    }

    @Test
    public void eachFailedSendKeepsTheRecordingWithARedLine() throws Exception {
        settings().edit().putString("my_email", "not an address").apply();
        MainActivity home = home();
        holdAndRelease(home, R.id.iv_record_me);
        // An unusable address gives the bad-email status in red, and the recording stays for a
        // later send.
        assertStatus(home, R.string.status_bad_email, R.color.red);
        assertTrue(me.exists());

        // Deleting the kept file between cases stops it from being offered for resend, which would
        // change what the next hold does.
        me.delete();
        settings().edit().putString("my_email", "me@localhost").apply();
        // A changed password makes the server refuse the login, which home shows as the
        // unknown-error status rather than a bad address.
        mailServer.setUser("YOUR_EMAIL_USERNAME@localhost", "YOUR_EMAIL_USERNAME", "another password");
        holdAndRelease(home, R.id.iv_record_me);
        assertStatus(home, R.string.status_unknown_error, R.color.red);
        assertTrue(me.exists());

        me.delete();
        // With no active network the send is stopped before any mail goes out, so across all three
        // cases the server receives nothing.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        holdAndRelease(home, R.id.iv_record_me);
        assertStatus(home, R.string.status_not_internet, R.color.red);
        assertTrue(me.exists());
        assertEquals(0, mailServer.getReceivedMessages().length);
    }

    @Test
    public void anUnsentRecordingIsResentOrDeleted() throws Exception {
        settings().edit().putString("my_email", "me@localhost").apply();
        mailServer.setUser("YOUR_EMAIL_USERNAME@localhost", "YOUR_EMAIL_USERNAME", "another password");
        MainActivity home = home();
        holdAndRelease(home, R.id.iv_record_me);
        // The account works again, but the failed recording still exists, so the next hold shows
        // the resend prompt instead of sending.
        mailServer.setUser("YOUR_EMAIL_USERNAME@localhost", "YOUR_EMAIL_USERNAME", "YOUR_EMAIL_PASSWORD");

        holdAndRelease(home, R.id.iv_record_me);
        assertEquals(0, mailServer.getReceivedMessages().length);
        assertEquals(home.getString(R.string.resend_text), text(home, R.id.tv_text));
        // btn_one resends the kept file, which keeps its number 1.
        home.findViewById(R.id.btn_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(voice, attachment(mailServer.getReceivedMessages()[0], "note_1.mp3"));
        assertFalse(me.exists());

        // A tap too short to hear anything keeps its empty file, and frees the microphone.
        Files.write(microphone.toPath(), new byte[0]);
        holdAndRelease(home, R.id.iv_record_me);
        // The second hold finds the empty file and shows the prompt; btn_two deletes it without
        // sending and removes the prompt.
        holdAndRelease(home, R.id.iv_record_me);
        home.findViewById(R.id.btn_two).performClick();
        assertFalse(me.exists());
        assertNull(home.findViewById(R.id.btn_two));
        assertEquals(1, mailServer.getReceivedMessages().length);
        Files.write(microphone.toPath(), voice);
        // This hold records and sends as note_2, which needs the microphone that the empty tap
        // released.
        holdAndRelease(home, R.id.iv_record_me);
        assertArrayEquals(voice, attachment(mailServer.getReceivedMessages()[1], "note_2.mp3"));
    }

    @Test
    public void withNoAddressSettingsAskForItAndHomeSendsTheRecording() throws Exception {
        MainActivity home = home();
        holdAndRelease(home, R.id.iv_record_me);
        // With no address saved, releasing keeps the recording and leaves home for settings.
        assertTrue(home.isFinishing());
        assertTrue(me.exists());

        SettingsActivity settings = follow(home);
        // The extra carries the id of the button that was held, which settings uses to focus that
        // address field.
        assertEquals(R.id.iv_record_me, settings.getIntent().getIntExtra(MainActivity.EMAIL_EXTRA, 0));
        EditText myEmail = settings.findViewById(R.id.et_my_email);
        assertTrue(myEmail.hasFocus());
        myEmail.setText("me@localhost");
        settings.findViewById(R.id.btn_save).performClick();

        MainActivity again = follow(settings);
        assertEquals("me@localhost", again.getIntent().getStringExtra(MainActivity.EMAIL_EXTRA));
        // Home sends the waiting recording on arrival; idling lets that send and its result run.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(voice, attachment(mailServer.getReceivedMessages()[0], "note_1.mp3"));
        assertFalse(me.exists());
    }
}
