/*
 * Starts a new game from the title. The map intro, state 11 with map music, is skipped by soft2
 * into the slot screen, state 10. A second intro is then run to its end on the test thread while
 * the game loop is held.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void mapIntroIsSkippedOrEndsByItselfInTheSaveSlots() {
		final GameScreen title = Phone.toMenu();
		Phone.press(Phone.SELECT);
		assertEquals(11, Phone.num(title, "state"));
		assertEquals("mid/map.wof", Phone.get(title.music, "resourceName"));
		Phone.press(Phone.SOFT2);
		assertEquals(10, Phone.num(title, "state"));
		assertNull(Phone.get(title, "mapScene"));
		// Four rows: three slots and the reset row.
		Phone.press(Phone.UP);
		assertEquals(3, Phone.num(title, "selection"));
		Phone.press(Phone.SOFT2, Phone.SELECT);
		assertEquals(11, Phone.num(title, "state"));
		final IntroView scene = (IntroView) Phone.get(title, "mapScene");
		Phone.hold(() -> {
			while (!scene.isFinished()) {
				scene.update();
			}
			title.onShow();
		});
		assertEquals(10, Phone.num(title, "state"));
		// State 0 is Player.CLOSED, so the map music was closed when the intro ended by itself.
		assertEquals(0, title.music.getState());
	}
}
