/*
 * Plays one verse by one reciter. begin terminates whichever imam is alive, marks this one alive
 * and starts a worker thread that downloads the file if needed. The worker posts playback to the
 * main thread. On completion the player is kept and marked paused; revive starts it again, and
 * terminate releases it and clears the alive mark. play, revive and terminate share a lock, so a
 * terminate that comes during the download stops playback before it starts.
 */
package info.meltanix.salat.recitation.imam;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.salat.recitation.Dhikr;
import info.meltanix.salat.recitation.QuranReciter;

import java.io.File;
import java.io.IOException;

/**
 * Recites a dhikr by a reciter: downloads the verse's file when it is missing, then plays it. A
 * finished recitation stays alive as paused, so revive plays it again.
 */
public class DhikrImam extends Imam {
	private final Dhikr dhikr;
	private final QuranReciter reciter;
	/**
	 * Bound to the main looper, so play always runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written by terminate and read by play, possibly on different threads.
	 */
	private volatile boolean terminated = false;
	/**
	 * True only between completion and revive or terminate.
	 */
	private volatile boolean paused = false;
	private MediaPlayer player;

	public DhikrImam(final Dhikr dhikr, final QuranReciter reciter) {
		this.dhikr = dhikr;
		this.reciter = reciter;
	}

	public QuranReciter getReciter() {
		return reciter;
	}

	public boolean isPaused() {
		return paused;
	}

	public void begin() {
		// Ends the previous recitation so only one plays at a time.
		Imam alive = getAliveImam();
		if (alive != null) {
			alive.terminate();
		}
		setAlive(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = reciter.getFile(dhikr.getVerse());
				// A part file first, so a failed download leaves no file behind.
				File part = new File(file.getPath() + ".part");
				// An existing file is used as it is; otherwise the download must succeed and the
				// rename must work before playback.
				if (!file.exists() && !(IOEssentials.download(reciter.getAddress(dhikr.getVerse()), part)
						&& part.renameTo(file))) {
					// Clears the alive mark so callers see that nothing is reciting.
					terminate();
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						play(file);
					}
				});
			}
		}).start();
	}

	private synchronized void play(final File file) {
		// terminate may have run between the download and this posted call; the check stops a
		// player from starting after that.
		if (terminated) {
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion leaves the player prepared, so revive can start it again without
					// preparing.
					paused = true;
				}
			});
			player.prepare();
			player.start();
		} catch (IOException | RuntimeException e) {
			// A failed prepare or start ends this imam instead of leaving a half-made player.
			terminate();
		}
	}

	public synchronized void revive() {
		// Acts only after completion; a player that is playing or was released is left alone.
		if (player != null && paused) {
			paused = false;
			player.start();
		}
	}

	@Override
	public synchronized void terminate() {
		terminated = true;
		paused = false;
		if (player != null) {
			player.release();
			player = null;
		}
		// Clears the alive mark only if this imam still holds it.
		setAlive(false);
	}
}
