/*
 * Captures microphone audio on a background thread started by startRecording. That thread writes
 * each buffer to the .pcm file and posts its peak level until stopRecoding clears the flag, waits
 * for the thread and frees the AudioRecord. Call setAudioFileName before startRecording, because
 * the file name is built from it.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zalnera.onetimer.activity.OneTimerApplication;
import com.zalnera.onetimer.common.AudioEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone for TimingActivity as raw 16-bit mono PCM at AudioEncoder.SAMPLE_RATE into
 * OneTimerApplication.audioPath + name + ".pcm", and reports the input level (0 to 20) to the
 * handler given to it as a Message with what = level and arg1 = 1.
 */
public class AudioRecorder {
    private final Handler handler;
    private String audioFileName;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean recording;
    private long startTime;

    public AudioRecorder(Handler handler) {
        this.handler = handler;
    }

    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    public void startRecording(Context context) {
        // The minimum buffer for this rate and format is also the read size, so each loop pass
        // writes at most that many bytes and posts one level message.
        int bufferSize = AudioRecord.getMinBufferSize(AudioEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        File file = new File(OneTimerApplication.audioPath, audioFileName + ".pcm");
        // Creates the audio folder when it is absent, so FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        audioRecord.startRecording();
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try (FileOutputStream out = new FileOutputStream(file)) {
                while (recording) {
                    int length = audioRecord.read(buffer, 0, buffer.length);
                    // A read of 0 or a negative error code is skipped without writing or
                    // reporting.
                    if (length <= 0) {
                        continue;
                    }
                    out.write(buffer, 0, length);
                    int max = 0;
                    // Samples are little-endian 16-bit pairs: the low byte is masked to 0..255 and
                    // the high byte is shifted up keeping its sign. An odd trailing byte is left
                    // out of the peak.
                    for (int i = 0; i + 1 < length; i += 2) {
                        max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
                    }
                    Message message = new Message();
                    // Scales the peak to 0..20. abs of -32768 is 32768, and 32768 * 20 / 32768 =
                    // 20; a peak of 16384 gives 10.
                    message.what = max * 20 / 32768;
                    message.arg1 = 1;
                    handler.sendMessage(message);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        recordThread.start();
    }

    /** Stops recording and returns its length in seconds (0 when it was not recording). */
    public long stopRecoding() {
        if (!recording) {
            return 0;
        }
        // The flag is volatile, so the loop sees it and ends after its current read.
        recording = false;
        try {
            // Waits until the thread has stopped reading and closed the file, so no read runs on
            // an AudioRecord that is stopped and released below.
            recordThread.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        // Whole seconds, rounded down: 2999 ms gives 2.
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }
}
