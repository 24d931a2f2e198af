/*
 * Coordinates a caller thread and a recording thread through volatile fields. setRecording flips
 * the recording flag and stamps the start and stop times, while run polls those flags, drives
 * MediaRecorder from prepare to stop, and always signals the handler at the end. getSeconds reads
 * the same timestamps, so it can be called from any thread.
 */
package com.bridetra.unrayo.audio;

import android.media.MediaRecorder;
import android.os.Handler;

import com.bridetra.unrayo.tools.Logger;

/**
 * Records the microphone into an AMR file on its own thread. The thread is started before
 * setRecording(true) and waits for it; setRecording(false) ends the clip, and the handler gets
 * an empty message once the file is written (or the recording failed).
 */
public class VoiceRecorder implements Runnable {
	private static final Logger logger = Logger.getLogger(VoiceRecorder.class.getName());

	private final String path;
	private final Handler handler;
	private volatile boolean recording;
	private volatile long startTime;
	private volatile long stopTime;

	public VoiceRecorder(String path, Handler handler) {
		this.path = path;
		this.handler = handler;
	}

	/**
	 * true starts the clip, false ends it; the length counts from one call to the other.
	 */
	public void setRecording(boolean recording) {
		if (recording) {
			startTime = System.currentTimeMillis();
			// Clears any earlier stop so that getSeconds and run see a clip in progress.
			stopTime = 0;
		} else {
			stopTime = System.currentTimeMillis();
		}
		// The flag is written after the times, so the recording thread that sees the change also
		// sees the new times.
		this.recording = recording;
	}

	/**
	 * The whole seconds recorded, counted up to setRecording(false) or, while recording, up to now.
	 */
	public int getSeconds() {
		// Returns 0 before the first setRecording(true).
		if (startTime == 0) {
			return 0;
		}
		long end = stopTime != 0 ? stopTime : System.currentTimeMillis();
		// Integer division truncates, so 2999 ms gives 2 seconds.
		return (int) ((end - startTime) / 1000);
	}

	@Override
	public void run() {
		// Waits for setRecording(true), or for an end that came before the thread ran.
		while (!recording && stopTime == 0) {
			pause(20);
		}
		MediaRecorder recorder = null;
		try {
			// If setRecording(false) came first, recording is false here and nothing is recorded,
			// but the handler is still told.
			if (recording) {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(path);
				recorder.prepare();
				recorder.start();
				// Polled every 100 ms, so the clip can run up to about 100 ms past
				// setRecording(false).
				while (recording) {
					pause(100);
				}
				recorder.stop();
			}
		} catch (Exception e) {
			// No microphone, no permission, or a clip too short to stop cleanly.
			logger.debug("record failed: " + e);
		} finally {
			if (recorder != null) {
				recorder.release();
			}
		}
		// Sent after both success and failure; the message itself says nothing about which one
		// happened.
		handler.sendEmptyMessage(0);
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// checks the flags again at once
		}
	}
}
