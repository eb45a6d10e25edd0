/*
 * Buys the endless mode from the second main-menu entry. The offer is declined once, then bought
 * with two messages, which leaves the title on the slot screen in mode 0. A saved round is then
 * continued from a slot, and the pause menu's restart entry clears that round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EndlessTest {
	@Test
	public void endlessModeIsBoughtThenContinuedOrRestarted() {
		final GameScreen title = Phone.toMenu();
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("开启无尽模式", PayRecordStore.recordName);
		Phone.press(Phone.SOFT2);
		assertSame(title, Phone.screen());
		// Declining returns to the title menu, state 1.
		assertEquals(1, Phone.num(title, "state"));
		Phone.press(Phone.SELECT);
		Phone.send(2);
		Phone.press(Phone.SOFT2, Phone.SELECT);
		// After two messages and soft2, the title shows its slot screen, state 10.
		assertEquals(10, Phone.num(title, "state"));
		assertEquals(0, Phone.num(title, "mode"));
		// Continue reads the endless record, values 9 to 11.
		GameState.config.slot = 3;
		GameState.config.setValues(5, 1, 0);
		GameState.config.saveData();
		final GameView view = Phone.enterSlot(title, 0);
		assertEquals(1, view.game.mode);
		assertEquals(5, view.game.stage);
		assertEquals("mid/bg3.wof", Phone.get(view.music, "resourceName"));
		Phone.pauseMenu(view, 5);
		// Restart zeroes the record first.
		Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
		// The record is zeroed before the board has gone back to round 0, which is only waited for
		// on the next line.
		assertEquals(0, new SaveData().values[9]);
		Phone.waitFor(() -> view.game.stage == 0 && Phone.num(view, "state") == 6);
		assertEquals(1, view.game.mode);
	}
}
