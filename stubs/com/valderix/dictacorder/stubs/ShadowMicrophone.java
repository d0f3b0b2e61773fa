/*
 * Stand-in for the microphone: a Robolectric shadow of MediaRecorder, registered in
 * src/test/resources/robolectric.properties. What the microphone hears is the file that the
 * system property dictacorder.microphone names: start() writes its bytes to the output file. As on a
 * device, stop() throws IllegalStateException when nothing is being recorded or no audio was heard,
 * and one recorder at a time holds the microphone, from start() until a stop() that succeeds or
 * release().
 */
package com.valderix.dictacorder.stubs;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private static ShadowMicrophone holder;

    @Implementation
    @Override
    protected void start() {
        if (holder != null) {
            throw new IllegalStateException("the microphone is in use");
        }
        super.start();
        holder = this;
        try {
            Files.copy(Paths.get(System.getProperty("dictacorder.microphone")), Paths.get(getOutputPath()),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        if (getState() != STATE_RECORDING || new File(getOutputPath()).length() == 0) {
            throw new IllegalStateException("stop called while not recording, or nothing was heard");
        }
        super.stop();
        holder = null;
    }

    @Implementation
    @Override
    protected void release() {
        if (holder == this) {
            holder = null;
        }
        super.release();
    }
}
