package com.zalnera.onetimer.common;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * PCM to MP3 for the voice clips: the input is raw 16-bit little-endian mono PCM at SAMPLE_RATE
 * (what views.AudioRecorder writes), encoded with jump3r, a Java port of LAME.
 */
public class AudioEncoder {
    public static final int SAMPLE_RATE = 16000;

    public static void convertPCMtoMP3(String pcmPath, String mp3Path) {
        LameEncoder encoder = new LameEncoder(new AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOWEST, false);
        try (InputStream in = new FileInputStream(pcmPath); OutputStream out = new FileOutputStream(mp3Path)) {
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int length;
            while ((length = in.read(pcm)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, length, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException ex) {
            ex.printStackTrace();
            new File(mp3Path).delete(); // a failed conversion leaves no MP3
        } finally {
            encoder.close();
        }
    }
}
