/*
 * Holds Android MediaPlayer objects under random non-negative int IDs, so a caller prepares a raw
 * resource once and then uses the returned ID to play, pause, fade or release it. Controllers
 * exist only through getNewInstance, which records each one in a static list; setEnabled(false)
 * clears every listed controller, and removeInstance drops one and clears it. An optional listener
 * stored under the same ID is told when its player is released by completion auto-removal,
 * removeSound or clear. pauseAll records what it paused so that resumeAll restarts only those
 * players.
 */
package com.pelvatix.android.framework.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Audio controller to bring audio local control
 * 
 */
public class AudioController {

	public static interface OnAudioChangedListener {
		public void onReleased();
	}

	/**
	 * Seeded from the clock; used only to draw new sound IDs in prepareSound.
	 */
	private final Random mRandom;
	/**
	 * Static, so it applies to every controller: while false, prepareSound creates no player and
	 * returns -1.
	 */
	private static boolean mEnabled = true;
	private SparseArray<MediaPlayer> mMediaPlayers;
	
	private AudioController() {
		mRandom = new Random(System.currentTimeMillis());
		mMediaPlayers = new SparseArray<MediaPlayer>();
	}
	
	private static List<AudioController> mControllers = new ArrayList<AudioController>();
	private SparseArray<OnAudioChangedListener> mListeners = new SparseArray<OnAudioChangedListener>();
	/**
	 * Filled by pauseAll and emptied by resumeAll, so a player paused some other way is not
	 * restarted.
	 */
	private List<MediaPlayer> mPausedPlayers = new ArrayList<MediaPlayer>();

	public static AudioController getNewInstance() {
		AudioController c = new AudioController();
		mControllers.add(c);
		return c;
	}

	public static void removeInstance(AudioController c) {
		if (mControllers.contains(c)) {
			mControllers.remove(c);
		}
		// Runs even when c was not in the list, so its players are still released.
		c.clear();
	}

	public static boolean isEnabled() {
		return mEnabled;
	}
	
	public static void setEnabled(boolean isEnabled) {
		mEnabled = isEnabled;
		if (!isEnabled) 
			for (AudioController p : mControllers) {
				p.clear();
			}
	}

	public int prepareSound(Context context, int res, boolean autoRemove,
			OnAudioChangedListener listener) {
		int key =  prepareSound(context, res, autoRemove);
		mListeners.put(key, listener);
		return key;
	}
	
	public int prepareSound(Context context, int res, boolean autoRemove) {
		int soundID = -1;
		if (mEnabled) {
			MediaPlayer player = MediaPlayer.create(context, res);
			if (player != null) {
				if (autoRemove) {
					// With autoRemove, the player frees itself when playback ends. Its ID is found
					// by value, its listener is fired and dropped, and the entry is removed, so
					// later calls with that ID do nothing.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							int index = mMediaPlayers.indexOfValue(mp);
							if (index >= 0) {
								int id = mMediaPlayers.keyAt(index);
								OnAudioChangedListener l = mListeners.get(id, null);
								if (l != null) {
									l.onReleased();
									mListeners.remove(id);
								}
								mMediaPlayers.removeAt(index);
							}
						}
					});
				}
				// nextInt(Integer.MAX_VALUE) returns 0 to MAX_VALUE-1, so the loop test always
				// holds and the free-ID break is the only exit; a successful prepare therefore
				// never returns -1.
				while ((soundID = mRandom.nextInt(Integer.MAX_VALUE)) >= 0) {
					if (mMediaPlayers.get(soundID, null) == null) {
						break;
					}
				}
				mMediaPlayers.put(soundID, player);
			}
		}
		return soundID;
	}
	
	public void playSound(int soundID) {
		playSound(soundID, true);
	}
	
	public void playSound(int soundID, boolean resetToStart) {
		MediaPlayer player = mMediaPlayers.get(soundID, null);
		if (player != null) {
			if (player.isPlaying()) {
				// A playing sound is rewound instead of restarted; with resetToStart false it just
				// keeps playing.
				if(resetToStart) player.seekTo(0);
			} else {
				player.start();
			}
		}
	}
	
	public void pauseSound(int soundID) {
		MediaPlayer player = mMediaPlayers.get(soundID, null);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}
	
	public void removeSound(int soundID) {
		MediaPlayer player = mMediaPlayers.get(soundID, null);
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			OnAudioChangedListener l = mListeners.get(soundID, null);
			if (l != null) {
				l.onReleased();
				mListeners.remove(soundID);
			}
			mMediaPlayers.remove(soundID);
		}
	}

	public void clear() {
		for (int i = 0; i < mMediaPlayers.size(); i++) {
			MediaPlayer player = mMediaPlayers.valueAt(i);
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			// Read by key before the maps are cleared, so each listener hears about its own player
			// once.
			OnAudioChangedListener l = mListeners.get(mMediaPlayers.keyAt(i), null);
			if (l != null) l.onReleased();
		}
		mMediaPlayers.clear();
		mListeners.clear();
	}

	public void pauseAll() {
		// Resetting first means resumeAll restarts only what the latest pauseAll paused.
		mPausedPlayers.clear();
		for (int i = 0; i < mMediaPlayers.size(); i++) {
			MediaPlayer player = mMediaPlayers.valueAt(i);
			if (player.isPlaying()) {
				player.pause();
				mPausedPlayers.add(player);
			}
		}
	}
	
	// Starts again only the sounds that pauseAll paused and that are still held.
	public void resumeAll() {
		for (int i = 0; i < mMediaPlayers.size(); i++) {
			if (mPausedPlayers.contains(mMediaPlayers.valueAt(i))) {
				mMediaPlayers.valueAt(i).start();
			}
		}
		mPausedPlayers.clear();
	}
	
	public void muteAll(boolean mute) {
		// Unmuting always sets full volume 1.0, not the volume a player had before muting.
		float vol = mute ? 0f : 1f;
		for (int i = 0; i < mMediaPlayers.size(); i++) {			
			mMediaPlayers.valueAt(i).setVolume(vol, vol);
		}
	}
	
	public void fadeOut(int soundID, long duration) {
		MediaPlayer player = mMediaPlayers.get(soundID, null);
		if (player != null && player.isPlaying()) {
			// Only a playing sound fades; the fader pauses and rewinds at the end, while
			// fadeOutStop stops and re-prepares instead.
			new FadeOutMediaPlayer(player, duration, false);
		}
	}
	
	public void fadeOutStop(int soundID, long duration) {
		MediaPlayer player = mMediaPlayers.get(soundID, null);
		if (player != null && player.isPlaying()) {
			new FadeOutMediaPlayer(player, duration, true);
		}
	}
	
	private class FadeOutMediaPlayer {
		
		private float mCurrentVolume = 1.0f;
		
		public FadeOutMediaPlayer(final MediaPlayer mediaPlayer, long duration, final boolean isToStop) {
			// duration/100 is the number of 100 ms ticks, using integer division; for 2000 ms that
			// is 20 ticks, so the volume drops by 0.05 each tick.
			final float volumnDecrement = 1.0f / (duration / 100);

			CountDownTimer timer = new CountDownTimer(duration, 100) {

				@Override
				public void onTick(long millisUntilFinished) {
					try {
						if (mediaPlayer.isPlaying()) {
							mCurrentVolume -= volumnDecrement;
							mediaPlayer.setVolume(mCurrentVolume,
									mCurrentVolume);
						}
					} catch (IllegalStateException e) {
						// The player can be released while fading, for example by removeSound; the
						// timer then stops ticking.
						this.cancel();
					}
				}

				@Override
				public void onFinish() {
					try {
					if (mediaPlayer.isPlaying()) {
						// Unless stopping is asked for, pause the mediaPlayer
						// instead of stopping it, so readying the mediaPlayer
						// is not needed again. Rewind the media and restore
						// original volumn for next start.
							if (isToStop) {
								// A stopped player must be prepared again before the next
								// start, and plays at full volume then.
								mediaPlayer.stop();
								mediaPlayer.prepare();
								mediaPlayer.setVolume(1f, 1f);
							} else {
								mediaPlayer.pause();
								mediaPlayer.seekTo(0);
								mediaPlayer.setVolume(1f, 1f);
							}
						}
					}catch (IllegalStateException e) {
					}catch (IOException e) {
					}
				}
			};
			// The timer keeps the fade going on its own; the FadeOutMediaPlayer object is not
			// stored by the controller.
			timer.start();
		}
	}

}
