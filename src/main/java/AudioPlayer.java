/*
 * Plays a bundled resource through an MMAPI Player on a background thread. setSource stores the
 * resource name and picks a MIME type from its extension; start stops and closes the current
 * player, opens the resource from the class path, creates a new player and starts a thread whose
 * run realizes, prefetches, applies loop count and volume, then starts playback. pause closes the
 * player and marks playback as interrupted, and resume rebuilds a player from the same resource on
 * a new thread. Loop count and volume are read only inside run, so changes take effect at the next
 * start or resume.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioPlayer implements Runnable {
	/**
	 * Null before the first start and after stop, which closes it and drops the reference.
	 */
	private Player player;

	private String resourceName;

	private String mimeType;

	/**
	 * Handed to Player.setLoopCount each time run executes, so set it before start.
	 */
	public int loopCount;

	/**
	 * Always 0 to 100 once setVolume has clamped it; 50 until then.
	 */
	private int volume;

	private Thread thread;

	/**
	 * Set by pause when there is a player to stop, and read by resume to decide whether to rebuild
	 * one; start and resume clear it.
	 */
	private boolean playing;

	public AudioPlayer() {
		resourceName = null;

		mimeType = "";

		loopCount = 0;

		volume = 50;

		playing = false;
	}

	public final void setSource(String resourceName) {
		this.resourceName = resourceName;

		// A null name throws NullPointerException inside getMimeType; an unknown extension leaves
		// the type as an empty string.
		mimeType = getMimeType(resourceName);
	}

	/**
	 * Synchronized, so overlapping runs on this instance go one at a time, and start and stop wait
	 * for a run that is still realizing the player.
	 */
	public synchronized void run() {
		// Null here when stop ran before this thread got the lock, so nothing plays.
		if (player != null) {
			try {
				player.realize();

				player.prefetch();

				player.setLoopCount(loopCount);

				VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
				volumeControl.setLevel(volume);

				player.start();
			} catch (MediaException me) {
				Log.error("AudioPlayer.run():can't play audio", me);
			}
		}
	}

	public final synchronized void start() throws Exception {
		// Cleared so a resume that follows start without a pause does nothing.
		playing = false;

		// The player being replaced is stopped and closed.
		stop();

		if (resourceName == null) {
			throw new NullPointerException("\u672a\u8bbe\u7f6e\u64ad\u653e\u6587\u4ef6");
		}

		// The name is resolved from the class-path root, e.g. "bgm.mid" becomes "/bgm.mid".
		InputStream is = getClass().getResourceAsStream("/" + resourceName);

		player = Manager.createPlayer(is, mimeType);

		if (thread != null) {
			thread = null;
		}

		// run is synchronized on this, like start, so the new thread waits until start returns.
		thread = new Thread(this);

		thread.start();
	}

	public final void pause() {
		// Player.CLOSED is the lowest MMAPI state, so any live player passes and a missing player
		// reports CLOSED and is skipped.
		if (getState() > Player.CLOSED) {
			playing = true;

			stop();
		}
	}

	public final void resume() {
		if (playing && resourceName != null) {
			playing = false;

			if (resourceName == null) {
				throw new NullPointerException("\u672a\u8bbe\u7f6e\u64ad\u653e\u6587\u4ef6");
			}

			InputStream is = getClass().getResourceAsStream("/" + resourceName);

			try {
				// On failure player stays null, and the new thread's run then does nothing.
				player = Manager.createPlayer(is, mimeType);
			} catch (IOException | MediaException ioe) {
				ioe.printStackTrace();
			}

			if (thread != null) {
				thread = null;
			}

			thread = new Thread(this);

			thread.start();
		}
	}

	public final synchronized void stop() {
		if (player != null) {
			try {
				// A closed player is not stopped again; close below still runs for any non-null
				// player.
				if (getState() != Player.CLOSED) {
					player.stop();
				}
			} catch (MediaException me) {
				Log.error("AudioPlayer.stop():can't stop audio", me);
			}

			player.close();

			player = null;
		}

		thread = null;
	}

	public final void setVolume(int volume) {
		// E.g. 150 is stored as 100 and -5 as 0.
		if (volume < 0) {
			volume = 0;
		}

		if (volume > 100) {
			volume = 100;
		}

		this.volume = volume;
	}

	public final int getState() {
		if (player != null) {
			return player.getState();
		}

		// With no player this returns Player.CLOSED, so pause does nothing.
		return Player.CLOSED;
	}

	private static String getMimeType(String filename) {
		String mimeType = "";

		String extension = "";

		// Only the text after the last dot counts, case-insensitively: "music/Theme.MID" gives
		// "mid" and "audio/midi". A name without a dot returns an empty type without tracing.
		int p = filename.lastIndexOf('.');
		if (p >= 0) {
			extension = filename.substring(p + 1);

			extension = extension.toLowerCase();

			if (extension.equals("mpg") ||
				extension.equals("avi")) {
				mimeType = "video/mpeg";

			} else if (extension.equals("mid") ||
				extension.equals("kar") ||
				extension.equals("wof")) {
				mimeType = "audio/midi";
			} else if (extension.equals("wav")) {
				mimeType = "audio/x-wav";
			} else if (extension.equals("jts")) {
				mimeType = "audio/x-tone-seq";
			} else if (extension.equals("txt")) {
				mimeType = "audio/x-txt";
			} else if (extension.equals("amr")) {
				mimeType = "audio/amr";
			} else if (extension.equals("awb")) {
				mimeType = "audio/amr-wb";
			} else if (extension.equals("gif")) {
				mimeType = "image/gif";
			} else {
				mimeType = "";

				Log.trace("\u64ad\u653e\u683c\u5f0f\u4e0d\u652f\u6301");
			}
		}

		return mimeType;
	}
}
