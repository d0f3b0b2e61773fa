/*
 * Stand-in for the microphone: a Robolectric shadow of MediaRecorder, registered in
 * src/test/resources/robolectric.properties. What the microphone hears is the file that the
 * system property dictacorder.microphone names: start() writes its bytes to the output file. stop()
 * throws IllegalStateException when nothing is being recorded, as a device does.
 */
package com.valderix.dictacorder.stubs;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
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
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called while not recording");
        }
        super.stop();
    }
}
