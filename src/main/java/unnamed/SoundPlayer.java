package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The SoundPlayer class is responsible for playing and controlling audio files in the game.
 * It has methods for stopping and restarting the player.
 */
public final class SoundPlayer {
	public Player player = null;

	/**
	 * stop() - stops the currently playing audio file.
	 */
	public final void stop() {
		// Calls before a player is assigned do nothing.
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				// Media errors are only printed; callers cannot tell whether playback changed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * play() - stops and restarts the currently loaded audio file.
	 * If the player has not been initialized yet, nothing will happen.
	 */
	public final void play() {
	    if (player == null) return;
	    try {
	        // Stopping first means start is always issued on a stopped player.
	        player.stop();
	        player.start();
	    } catch (MediaException e) {
	        e.printStackTrace();
	    }
	}

}
