/*
 * Checks the title menu's reset row and the start of a saved slot. Values are saved to slot 2, and
 * after the reset key sequence the first nine stored values read back as shown. Slot 2 is then
 * saved at 2, 3, 0, and choosing it opens gameMenu at stage 2, substage 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SaveSlotsTest {
	@Test
	public void theResetRowSavesTheSlotsAndASlotStartsItsLevel() {
		GameScreen title = Phone.toMenu();
		GameState.config.slot = 2;
		GameState.config.setValues(3, 2, 9);
		GameState.config.saveData();
		Phone.press(Phone.SELECT, Phone.SOFT2, Phone.UP, Phone.SELECT);
		assertEquals(10, Phone.num(title, "state"));
		int[] saved = new SaveData().values;
		assertArrayEquals(new int[] {0, 0, 0, 1, 0, 0, 1, 0, 0}, java.util.Arrays.copyOf(saved, 9));
		GameState.config.slot = 2;
		GameState.config.setValues(2, 3, 0);
		GameState.config.saveData();
		Phone.press(Phone.UP, Phone.SELECT);
		GameView view = title.gameMenu;
		assertSame(view, Phone.screen());
		assertEquals(2, GameState.config.slot);
		// The game is built after the screen switches, so the test polls until its stage is set.
		Phone.waitFor(() -> view.game != null && view.game.stage == 2);
		assertEquals(3, view.game.substage);
	}
}
