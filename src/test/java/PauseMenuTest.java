/*
 * Walks a level's pause menu, which sets GameState.busy while open. Entry 0 resumes and clears the
 * flag, entries 2 and 4 open pages of the title's sub menu, and entry 1 restarts the level through
 * state 15 back to 5. Entry 5 returns to the title menu and entry 6 quits the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest {
	@Test
	public void pauseMenuResumesRestartsOpensPagesAndLeaves() {
		final GameView view = Phone.playSlot(0);
		Phone.press(Phone.SELECT, Phone.SOFT2);
		assertTrue(GameState.busy);
		Phone.press(Phone.UP);
		// Up from the first entry wraps to 6, the last of seven.
		assertEquals(6, Phone.num(view, "menuIndex"));
		Phone.pauseMenu(view, 0);
		assertFalse((Boolean) Phone.get(view, "inMenu"));
		assertFalse(GameState.busy);
		Phone.pauseMenu(view, 2);
		MenuScreen page = view.app.subMenu;
		assertSame(page, Phone.screen());
		Phone.waitFor(() -> TipDialog.instance == null);
		Phone.press(Phone.SOFT2);
		assertSame(view, Phone.screen());
		Phone.pauseMenu(view, 4);
		assertSame(page, Phone.screen());
		// Entry 4 opens the sub menu in mode 1, the help page.
		assertEquals(1, Phone.num(page, "mode"));
		Phone.press(Phone.SOFT2);
		Phone.pauseMenu(view, 1);
		assertEquals(15, Phone.num(view, "state"));
		Phone.waitFor(() -> Phone.num(view, "state") == 5);
		Phone.press(Phone.SELECT);
		Phone.pauseMenu(view, 5);
		assertSame(view.app, Phone.screen());
		assertEquals(1, Phone.num(view.app, "state"));
		Phone.press(Phone.SELECT, Phone.SOFT2);
		// From the title, the slot screen is entered again to reach a level for the quit entry.
		Phone.enterSlot(view.app, 0);
		Phone.press(Phone.SELECT);
		Phone.pauseMenu(view, 6);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
	}
}
