/*
 * Runs one email send in an AsyncTask. doInBackground first checks connectivity through
 * hasInternetConnect, using the listener as the Context. It then calls send() on the prepared
 * EmailSender and maps the outcome, or the type of exception, to a status code. Callers must fill
 * the public emailSender and file fields before execute(). The listener has to be a Context as
 * well, as MainActivity is.
 */
package com.valderix.dictacorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

/**
 * Sends off the main thread and returns one STATUS_ code, with the file it sent, to the listener on
 * the main thread.
 */
public class SendEmailTask extends AsyncTask<Void, Void, Integer> {

    /**
     * These values are what the listener switches on, so each must stay distinct.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_BAD_EMAIL = 1;
    public static final int STATUS_UNKNOWN_ERROR = 2;
    public static final int STATUS_NOT_INTERNET = 3;

    /**
     * Must be fully configured, with recipients, subject and attachment, before execute(), because
     * doInBackground uses it directly.
     */
    public EmailSender emailSender;
    public File file;
    private OnSendEmailListener mListener;

    public SendEmailTask(OnSendEmailListener listener) {
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer status;
        // The listener is cast to Context here, outside the try block. The no-network result skips
        // sending entirely.
        if (!hasInternetConnect((Context) mListener)) {
            return STATUS_NOT_INTERNET;
        }
        try {
            emailSender.send();
            status = STATUS_OK;
        } catch (AuthenticationFailedException e) {
            Log.e(SendEmailTask.class.getName(), "Bad account details");
            e.printStackTrace();
            status = STATUS_UNKNOWN_ERROR;
        } catch (MessagingException e) {
            Log.e(SendEmailTask.class.getName(), Arrays.toString(emailSender.get_to()) + " failed");
            e.printStackTrace();
            status = STATUS_BAD_EMAIL;
        } catch (Exception e) {
            e.printStackTrace();
            status = STATUS_UNKNOWN_ERROR;
        }
        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        // Runs on the main thread, so the listener can update views directly.
        super.onPostExecute(status);
        mListener.onSendEmailComplete(status, file);
    }

    public interface OnSendEmailListener {
        void onSendEmailComplete(int status, File file);
    }

    /**
     * Does network I/O, so it must not run on the main thread. Returns true only if an active
     * network is connected and the check URL (the system property dictacorder.check.url, by default
     * https://mail.google.com) answers 200 within the 1500 ms connect timeout. Any exception gives
     * false.
     */
    public static boolean hasInternetConnect (Context context) {
        boolean hasInternetConnect = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, and then no HTTP check
            // is made.
            if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                try {
                    HttpURLConnection urlc = (HttpURLConnection) (new URL(System.getProperty("dictacorder.check.url", "https://mail.google.com")).openConnection());
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    // Only an exact 200 counts as online; any other code, including other 2xx
                    // codes, gives false.
                    hasInternetConnect = (urlc.getResponseCode() == 200);
                    urlc.disconnect();
                } catch (IOException ignored) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasInternetConnect;
    }
}
