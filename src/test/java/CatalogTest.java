/*
 * Checks the catalog page opened from the third main-menu entry. Arms are shown in a grid, with
 * the chosen card's data in detailItem. Left of the first column is a tab selector that switches
 * to the enemies, shown in detailTarget. Soft2 leaves the page back to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CatalogTest {
	static int arm(MenuScreen page) {
		return ((UnitSprite) Phone.get(page, "detailItem")).cardData.type;
	}

	static int enemy(MenuScreen page) {
		return ((ActorSprite) Phone.get(page, "detailTarget")).cardData.type;
	}

	@Test
	public void armsAndEnemiesArePagedWithAPreview() {
		GameScreen title = Phone.toMenu();
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		final MenuScreen page = title.subMenu;
		// Waits until the catalog is built and no tip dialog is showing, so the arrow keys reach
		// the grid.
		Phone.waitFor(() -> Phone.get(page, "catalog") != null && TipDialog.instance == null);
		assertEquals(0, arm(page));
		// From 0, right then down lands on 6, so a row holds five cards.
		Phone.press(Phone.RIGHT, Phone.DOWN);
		assertEquals(6, arm(page));
		// From 6, one up goes to 1 and the next wraps to 16, the last row of column 1 among the
		// twenty arms.
		Phone.press(Phone.UP, Phone.UP);
		assertEquals(16, arm(page));
		// Left of the first column is the tab selector; up or down there changes the tab.
		Phone.press(Phone.LEFT, Phone.LEFT, Phone.DOWN);
		assertEquals(-1, Phone.num(page, "cursor"));
		assertEquals(0, enemy(page));
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
		// The fifth right leaves the selector at cursor 0, and down then shows enemy type 3.
		assertEquals(0, Phone.num(page, "cursor"));
		assertEquals(3, enemy(page));
		Phone.press(Phone.UP, Phone.UP);
		assertEquals(9, enemy(page));
		Phone.paint(1);
		Phone.press(Phone.SOFT2);
		assertSame(title, Phone.screen());
		// Leaving the page drops its catalog.
		assertNull(Phone.get(page, "catalog"));
	}
}
