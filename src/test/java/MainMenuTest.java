/*
 * Walks the title menu's six entries, which wrap so that up from 0 gives 5, with key 8 moving down
 * like the down key. A touch on a row selects and opens that entry, and the last row quits the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
	@Test
	public void entriesWrapTouchOpensARowAndTheLastExits() {
		GameScreen title = Phone.toMenu();
		Phone.press(Phone.UP);
		assertEquals(5, Phone.num(title, "cursor"));
		Phone.press(Phone.DOWN, '8', '8');
		assertEquals(2, Phone.num(title, "cursor"));
		// A touch on the fourth drawn row picks entry 3 and opens it: help.
		Phone.touch(100, 100 + 30 * 3 + 10);
		assertEquals(3, Phone.num(title, "cursor"));
		assertTrue(Phone.screen() instanceof MenuScreen);
		Phone.press(Phone.SOFT2);
		assertSame(title, Phone.screen());
		// Row 5 is the last entry; opening it exits, so the MIDlet's context goes away.
		Phone.touch(100, 100 + 30 * 5 + 10);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
	}
}
