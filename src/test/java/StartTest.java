/*
 * Starts the app and checks the title screen's states in turn: 12 for the sound prompt, 0 once it
 * is answered, 9 after repeated painting, and 1 after key 7, which also sets up six touch regions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
	@Test
	public void soundPromptLeadsThroughSplashAndCoverToTheMenu() {
		Phone.start();
		final GameScreen title = (GameScreen) Phone.screen();
		assertEquals(12, Phone.num(title, "state"));
		// Only the soft keys answer the prompt; soft2 turns music off.
		Phone.press(Phone.SELECT);
		assertEquals(12, Phone.num(title, "state"));
		Phone.press(Phone.SOFT2);
		assertFalse(WofLoader.getEnabled());
		assertEquals(0, Phone.num(title, "state"));
		Phone.paint(50);
		// The state advances over many paints, so the test polls for 9.
		Phone.waitFor(() -> Phone.num(title, "state") == 9);
		Phone.press('7');
		assertEquals(1, Phone.num(title, "state"));
		assertEquals(6, GameState.touchRegions.regions.length);
	}
}
