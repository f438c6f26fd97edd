// Stand-in for MP3Recorder (com.czt.mp3recorder), which no registry serves here; the real one
// encodes MP3 with a native LAME library. This one records the microphone with MediaRecorder
// (AAC in an ADTS stream, which MediaPlayer plays whatever the file name) into the given file.
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {

    private final File mRecordFile;
    private MediaRecorder mRecorder;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    public void start() throws IOException {
        if (mRecorder != null) {
            return;
        }
        File dir = mRecordFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(mRecordFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        mRecorder = recorder;
    }

    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no audio to write; the file is then left empty.
        }
        mRecorder.release();
        mRecorder = null;
    }

    /** Peak amplitude since the last call, 0..32767. */
    public int getRealVolume() {
        return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
    }
}
