/*
 * Follows a level's stage music, which loops without end (loopCount -1). It is closed while the
 * purchase panel covers the level and starts again when the level returns. Pause entry 3 turns
 * sound off, so resuming leaves the player closed, and turning it back on lets resuming start the
 * music again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
	@Test
	public void stageMusicPausesWhileHiddenAndTheToggleSilencesIt() {
		final GameView view = Phone.playSlot(0);
		assertTrue(WofLoader.getEnabled());
		assertEquals("mid/bg0.wof", Phone.get(view.music, "resourceName"));
		assertEquals(-1, view.music.loopCount);
		Phone.waitFor(() -> view.music.getState() == Player.STARTED);
		// Hidden behind the purchase panel the music pauses, and it comes back with the level.
		view.saveData.open(3);
		Phone.flush();
		assertEquals(Player.CLOSED, view.music.getState());
		Phone.press(Phone.SOFT2);
		Phone.waitFor(() -> view.music.getState() == Player.STARTED);
		Phone.press(Phone.SELECT);
		Phone.pauseMenu(view, 3);
		assertFalse(WofLoader.getEnabled());
		Phone.pauseMenu(view, 0);
		Phone.sleep(300);
		// The 300 ms wait gives a player time to start, had the resume started one.
		assertEquals(Player.CLOSED, view.music.getState());
		Phone.pauseMenu(view, 3);
		Phone.pauseMenu(view, 0);
		Phone.waitFor(() -> view.music.getState() == Player.STARTED);
	}
}
