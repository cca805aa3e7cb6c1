package com.zalnera.onetimer.views.voicerecorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnera.onetimer.activity.OneTimerApplication;
import com.zalnera.onetimer.views.AudioRecorder;

/**
 * The chat's press-to-talk recorder: shown while the press lasts, it records the microphone to
 * PCM through AudioRecorder (under OneTimerApplication.audioPath), and on release hands the file
 * and its length in seconds to the callback. A release above the pressed view (the hint says
 * "release to cancel" there), a cancelled press, or one shorter than a second sends nothing.
 */
public class VoiceRecorderView extends FrameLayout {

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    private AudioRecorder recorder;
    private String fileName, recordingName;

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A custom name (relative to the audio folder, without ".pcm"), else one made from the time. */
    public void setCustomNamingFile(boolean isCustomNamingFile, String customNamingFile) {
        fileName = isCustomNamingFile ? customNamingFile : "voice_" + System.currentTimeMillis();
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && recorder == null) {
            setVisibility(View.VISIBLE);
            recorder = new AudioRecorder(new Handler(Looper.getMainLooper()));
            recordingName = fileName;
            recorder.setAudioFileName(recordingName);
            recorder.startRecording(getContext());
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && recorder != null) {
            setVisibility(View.GONE);
            int length = (int) recorder.stopRecoding();
            recorder = null;
            if (action == MotionEvent.ACTION_UP && event.getY() >= 0 && length > 0)
                callback.onVoiceRecordComplete(OneTimerApplication.audioPath + recordingName + ".pcm", length);
        }
        return true;
    }
}
