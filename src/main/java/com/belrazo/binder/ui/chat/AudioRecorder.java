/*
 * Records microphone audio into an MPEG-4 file with AAC encoding, through one shared instance from
 * getInstance. Callers may set a base directory, then call createFilePath to choose a new
 * timestamped file, then start, optionally pause and resume, and finally stop, which can also
 * delete the file. recordAbsPath links createFilePath, start and stop, so createFilePath must run
 * before start or the recorder has no output target. recorder is non-null only between a
 * successful start and the next stop.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private static final String TAG = "AudioRecorder";

    private String recordPath;// 录音文件路径
    private String recordAbsPath;
    private MediaRecorder recorder;
    /**
     * Lazily created by getInstance and shared by every caller, so recording state is global.
     */
    private static volatile AudioRecorder instance = null;

    private AudioRecorder() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setRecordPath(String path) {
        this.recordPath = path;
    }

    public String getRecordAbsPath() {
        return recordAbsPath;
    }

    // 定义录音文件的具体路径
    public void createFilePath() {
        // A null or empty base falls back to the app temp folder, and the fallback is stored so
        // later calls reuse it.
        if (recordPath == null || TextUtils.isEmpty(recordPath)) {
            recordPath = ApplicationDelegate.getTempFolder();
        }
        // The name holds a subfolder, so 1234 millis gives "chat/voice1234.m4a" under the base,
        // and mkdirs below creates the chat folder.
        String path = "chat/voice" + String.valueOf(System.currentTimeMillis()) + ".m4a";
        File file = new File(recordPath, path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Set even when creating the file failed, so start still aims the recorder at this path.
        recordAbsPath = file.getAbsolutePath();
    }

    /**
     * Returns true only when prepare and start both succeed; on any caught exception the new
     * recorder is released and cleared, so pause, resume and stop then do nothing.
     */
    public boolean start() {
        // 创建一个MediaRecorder对象
        boolean error = false;
        recorder = new MediaRecorder();
        try {
            // 设置音频源类型为MediaRecorder.AudioSource.MIC
            // 这个类型一般以麦克风为音频源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置输出格式为MediaRecorder.OutputFormat.MPEG_4
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 设置音频编码格式为MediaRecorder.AudioEncoder.AAC
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // 设置保存到文件
            recorder.setOutputFile(recordAbsPath);
            // 这里要注意的先后顺序，不能换
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            error = true;
            Log.e(TAG, "start recording error", e);
        } catch (IOException e) {
            error = true;
            Log.e(TAG, "start recording error", e);
        } catch (RuntimeException e) {
            error = true;
            Log.e(TAG, "start recording error", e);
        } finally {
            if (error) {
                recorder.release();
                recorder = null;
            }
        }
        return !error;
    }

    /**
     * Pausing needs API level N or higher; on older devices the call is ignored and recording goes
     * on.
     */
    public void pause() {
        if (recorder == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
        }
    }

    public void resume() {
        if (recorder == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
        }
    }

    /**
     * If no recording is active this returns early, so delete has no effect and the file stays.
     */
    public void stop(boolean delete) {
        if (recorder == null) {
            return;
        }

        try {
            recorder.stop();
        } catch (Throwable e) {
            Log.e(TAG, "AudioRecorder", "stop()", e);
        } finally {
            // Runs even when stop threw, so the recorder is always released and cleared.
            recorder.release();
            recorder = null;
        }

        // The file is deleted only after release, once the recorder no longer writes to it, and
        // only when a path was set.
        if (delete && !TextUtils.isEmpty(recordAbsPath)) {
            File file = new File(recordAbsPath);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }
}
