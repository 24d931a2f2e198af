/*
 * Creates a fresh MediaPlayer for each play. play releases any earlier player, prepares the new
 * one asynchronously and starts it once it is prepared. The mediaPlayer field marks the current
 * player, and every callback checks against it, so callbacks from a released or replaced player do
 * nothing.
 */
package com.bridetra.unrayo.audio;

import android.media.MediaPlayer;
import android.os.Handler;

import com.bridetra.unrayo.tools.Logger;

/**
 * Plays one clip, a local path or a URL (a letter's voice_url). Each play() starts it from the
 * beginning. When the clip ends by itself, or cannot be played, the handler gets a message whose
 * obj is this player; stop() sends nothing.
 */
public class VoicePlayer {
	private static final Logger logger = Logger.getLogger(VoicePlayer.class.getName());

	private final String path;
	private Handler handler;
	private MediaPlayer mediaPlayer;

	public VoicePlayer(String path) {
		this.path = path;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void play() {
		// The previous clip is released first, so at most one player is ever held.
		stop();
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		player.setOnPreparedListener(mp -> {
			// If stop() or a newer play() replaced this player during preparation, it must not
			// start.
			if (mediaPlayer == mp) {
				mp.start();
			}
		});
		player.setOnCompletionListener(mp -> finish(mp));
		player.setOnErrorListener((mp, what, extra) -> {
			finish(mp);
			// Returning true marks the error as handled, so the completion listener does not also
			// fire.
			return true;
		});
		try {
			player.setDataSource(path);
			// A URL streams, so it is prepared in the background.
			player.prepareAsync();
		} catch (Exception e) {
			logger.debug("play failed: " + e);
			// A bad path fails here at once; finish still releases the player and notifies the
			// handler.
			finish(player);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			MediaPlayer player = mediaPlayer;
			mediaPlayer = null;
			// release() stops the clip in any state, also while it is still preparing.
			player.release();
		}
	}

	/**
	 * Releases the clip that ended and tells the handler, unless stop() or a newer play() has
	 * already replaced it.
	 */
	private void finish(MediaPlayer player) {
		if (mediaPlayer != player) {
			return;
		}
		mediaPlayer = null;
		player.release();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(0, this));
		}
	}
}
