/*
 * Plays short clips through a SoundPool that is loaded once at construction, with four clips keyed
 * 1, 2, 10 and 20. playSound remembers the returned stream id, so pause and stop act only on the
 * most recently started stream. After release the pool can no longer be used.
 */
package com.garberia.bplower;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class PlayerServer {

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;

	private int streamId = 0;

	private Context context;

	private int streamVolume = 10;

	public PlayerServer(Context ctx) {
		this.context = ctx;
		initSounds();
	}

	public void initSounds() {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();

		soundPoolMap.put(1, soundPool.load(getContext(), R.raw.music1, 1));
		soundPoolMap.put(10, soundPool.load(getContext(), R.raw.music10, 1));
		soundPoolMap.put(2, soundPool.load(getContext(), R.raw.music2, 1));
		soundPoolMap.put(20, soundPool.load(getContext(), R.raw.music20, 1));

		AudioManager mgr = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		// Replaces the default of 10 with the current music-stream volume index, which playSound
		// passes as both left and right volume.
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

	}

	private Context getContext() {
		return context;
	}

	public void playSound(int sound) {
		// A key other than 1, 2, 10 or 20 yields null, and unboxing it throws; the clip plays
		// once, at normal rate, with priority 1.
		streamId = soundPool.play(soundPoolMap.get(sound), streamVolume,
				streamVolume, 1, 0, 1f);
	}

	public void pause() {
		soundPool.pause(streamId);
	}

	public void stop() {
		soundPool.stop(streamId);
	}

	public int getStreamVolume() {
		return streamVolume;
	}

	public void setStreamVolume(int streamVolume) {
		this.streamVolume = streamVolume;
	}

	public void release() {
		soundPool.release();
	}
}
