/*
 * Plays two card sound effects through a SoundPool of two streams. init builds the pool and loads
 * both sounds only when sound is enabled, and play records the stream ids that come back. stop,
 * pause, resume and setVolume act only on streams whose id is no longer SE_NONE. release frees the
 * pool, and init calls it first when it is run again.
 */
package com.game.good.hearts;

import android.media.AudioManager;
import android.media.SoundPool;

import com.viptpt.card.R;

public class SoundManager {

	public static final int SE_NONE = 0;
	public static final int SE_CARD1 = 1;
	public static final int SE_CARD2 = 2;

	public static final int SOUND_POOL = 2;
	SoundPool pool;

	Main main;
	boolean init;
	int se1;
	int se2;

	int streamSe1;
	int streamSe2;

	public SoundManager(Main main) {
		this.main = main;
		init = false;
		init();
	}

	public void init() {
		// Running init again releases the previous pool before a new one is loaded.
		if (init) {
			release();
			init = false;
		}
		
		if (!main.settings.getSound()) {
			return;
		}
		
		pool = new SoundPool(SOUND_POOL, AudioManager.STREAM_MUSIC, 0);
		se1 = pool.load(main.context, R.raw.se_card1, 1);
		se2 = pool.load(main.context, R.raw.se_card2, 1);

		streamSe1 = SE_NONE;
		streamSe2 = SE_NONE;
		init = true;
	}

	public void play(int sound) {
		play(sound, 0);
	}

	public void play(int sound, int loop) {
		// Playback is skipped when animation is disabled, and while the panel is stopped, saving
		// or skipping a replay.
		if (!main.settings.getSound() || (main.settings.getAnimation() == GameSettings.ANIMATION_DISABLE)) {
			return;
		}
		if ((main.vPanel.state == GeneralPanelView.STATE_STOP)
			|| (main.vPanel.saveFlg)
			|| (main.vPanel.skipReplayFlg)) {
			return;
		}

		float volume = getVolume();

		if (sound == SE_CARD1) {
			// The stream id is kept so that stop, pause, resume and setVolume can act on the
			// latest playback of each sound.
			streamSe1 = pool.play(se1, volume, volume, 0, loop, 1.0f);
		} else if (sound == SE_CARD2) {
			streamSe2 = pool.play(se2, volume, volume, 0, loop, 1.0f);
		}
	}

	public void stop() {
		if (!main.settings.getSound()) {
			return;
		}
		if (streamSe1 != SE_NONE) {
			pool.stop(streamSe1);
		}
		if (streamSe2 != SE_NONE) {
			pool.stop(streamSe2);
		}
	}

	public void pause() {
		if (!main.settings.getSound()) {
			return;
		}

		if (streamSe1 != SE_NONE) {
			pool.pause(streamSe1);
		}
		if (streamSe2 != SE_NONE) {
			pool.pause(streamSe2);
		}
	}

	public void resume() {
		if (!main.settings.getSound()) {
			return;
		}
		if (streamSe1 != SE_NONE) {
			pool.resume(streamSe1);
		}
		if (streamSe2 != SE_NONE) {
			pool.resume(streamSe2);
		}
	}

	public float getVolume() {
		// Settings store the volume as a percentage: 80 becomes 0.8, which is applied to both
		// channels.
		return (float) main.settings.getSoundVolume() / 100.0f;
	}

	public void setVolume() {
		if (!main.settings.getSound()) {
			return;
		}

		float volume = getVolume();

		if (streamSe1 != SE_NONE) {
			pool.setVolume(streamSe1, volume, volume);
		}
		if (streamSe2 != SE_NONE) {
			pool.setVolume(streamSe2, volume, volume);
		}
	}

	public void release() {
		if (pool == null) {
			return;
		}
		pool.release();
		pool = null;
	}

}
