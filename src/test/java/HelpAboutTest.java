/*
 * Opens help, the fourth main-menu entry reached by wrapping up from the first, and about, the
 * entry after it, then returns from each: help by soft2 and about by a touch near the bottom right
 * corner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {
	@Test
	public void helpAndAboutGoBackBySoft2OrByTouch() {
		GameScreen title = Phone.toMenu();
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.SELECT);
		MenuScreen page = title.subMenu;
		assertSame(page, Phone.screen());
		assertEquals(1, Phone.num(page, "mode"));
		// The help text is laid out in at least eight lines.
		assertTrue(Phone.num(page.textPanel, "lineCount") >= 8);
		Phone.paint(1);
		Phone.press(Phone.SOFT2);
		assertSame(title, Phone.screen());
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals(2, Phone.num(page, "mode"));
		Phone.paint(1);
		Phone.touch(230, 310);
		assertSame(title, Phone.screen());
	}
}
