/*
 * Checks the About screen reached from home's up button. Each of three images must start a view
 * intent for its own link. The mail image must start a chooser around an rfc822 message to a
 * single support address. When no app can take that chooser, the same click must show the
 * no-client toast instead.
 */
package com.valderix.dictacorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valderix.memomailer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutOpensLinksAndMail() throws Exception {
        MainActivity home = HomeTest.home();
        // Home's up button opens About; follow builds the activity that this click started.
        shadowOf(home).clickMenuItem(android.R.id.home);
        AboutActivity about = HomeTest.follow(home);

        int[] ids = {R.id.iv_logo, R.id.iv_privacy, R.id.iv_web};
        String[] links = {"http://www.company.example", "https://docs.example/privacy/view", "http://www.product.example"};
        for (int i = 0; i < ids.length; i++) {
            about.findViewById(ids[i]).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }

        about.findViewById(R.id.iv_mail).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"support@product.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // checkActivities(true) makes a start fail when no activity resolves the intent, so the
        // chooser now finds no handler and About must answer with the no-client toast.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.iv_mail).performClick();
        assertEquals(about.getString(R.string.no_email_clients), ShadowToast.getTextOfLatestToast());

        // About's own up button finishes it.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
