/*
 * Each test calls one piece of screen code directly instead of playing through a game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tip queue, text layout, touch regions, key mapping and the log's ring buffer. */
public class ScreenRulesTest {
	@BeforeClass
	public static void setUp() {
		// Started once for the whole class, so the tests share the static TipDialog and Log state
		// it leaves.
		Phone.start();
	}

	/**
	 * Phone.get reads the dialog's current entry by field name.
	 */
	static String tip() {
		return ((TipEntry) Phone.get(TipDialog.instance, "current")).text;
	}

	@Test
	public void tipsShowOneAtATimeAndAnyTipReplacesLoading() {
		TipDialog.showLoading();
		// Loading shows as a type 2 tip and marks GameState.busy.
		assertTrue(TipDialog.instance.isTypeShowing(2));
		assertTrue(GameState.busy);
		TipDialog.showNumber(3, 1);
		TipDialog.showNumber(4, 2);
		assertEquals("3", tip());
		// Key 7 leaves the tip up, select advances to the queued "4", and key 5 then closes the
		// last tip, clearing both the instance and busy.
		TipDialog.instance.handleKey(7);
		assertEquals("3", tip());
		TipDialog.instance.handleKey(GamePanel.keySelect);
		assertEquals("4", tip());
		TipDialog.instance.handleKey(5);
		assertNull(TipDialog.instance);
		assertTrue(!GameState.busy);
		TipDialog.showNumber(1, 0);
		TipDialog.showNumber(2, 0);
		TipDialog instance = TipDialog.instance;
		// clearAll drops the current entry but keeps the instance, so the test nulls it at the end
		// to leave no dialog for later tests.
		instance.clearAll();
		assertSame(instance, TipDialog.instance);
		assertNull(Phone.get(instance, "current"));
		TipDialog.instance = null;
	}

	@Test
	public void textBreaksAtNewlinesAndAtTheWidth() {
		TextLayout text = new TextLayout();
		Vector lines = text.layout("ab\ncd", Fonts.smallFont, 0, 0, 200, 100, 2);
		assertEquals(2, lines.size());
		assertEquals("ab", lines.elementAt(0));
		assertEquals("cd", lines.elementAt(1));
		// The box fits three glyphs across (plus one pixel) and two lines down at font height plus
		// spacing 2; nine glyphs need three lines, one more than fits, so maxScroll is 1.
		int width = Fonts.smallFont.stringWidth("一二三") + 1;
		int twoLines = 2 * (Fonts.smallFont.getHeight() + 2);
		lines = text.layout("一二三四五六七八九", Fonts.smallFont, 0, 0, width, twoLines, 2);
		assertEquals(3, lines.size());
		assertEquals("四五六", lines.elementAt(1));
		assertEquals(1, Phone.num(text, "maxScroll"));
	}

	@Test
	public void theNewestRegionWinsAndEdgesCount() {
		TouchRegions regions = new TouchRegions();
		regions.addRegion(7, 10, 10, 50, 50);
		regions.addRegion(9, 40, 40, 50, 50);
		// (45, 45) lies in both regions; the later one, 9, wins and lastHit is its index 1.
		assertEquals(9, regions.findRegion(45, 45));
		assertEquals(1, regions.lastHit);
		// Region 7 spans x from 10 to 60, so x = 60 on its edge still hits; a miss returns 0 and
		// resets lastHit.
		assertEquals(7, regions.findRegion(60, 10));
		assertEquals(0, regions.findRegion(200, 200));
		assertEquals(0, regions.lastHit);
	}

	@Test
	public void keysMapToActionsDeliveredOnRelease() {
		final int[] got = {0};
		GamePanel panel = new GamePanel() {
			public void onAction(int code) {
				got[0] = code;
			}
		};
		// Digits map to their value, '0' to 10, '*' to 11, '#' to 12, -7 to keySoft2 and unknown
		// codes to 0.
		assertEquals(5, panel.getGameAction('5'));
		assertEquals(10, panel.getGameAction('0'));
		assertEquals(11, panel.getGameAction('*'));
		assertEquals(12, panel.getGameAction('#'));
		assertEquals(GamePanel.keySoft2, panel.getGameAction(-7));
		assertEquals(0, panel.getGameAction(99));
		// The action fires on release, not press, and a repeat between them cancels it.
		panel.keyPressed('8');
		assertEquals(0, got[0]);
		panel.keyReleased('8');
		assertEquals(8, got[0]);
		got[0] = 0;
		panel.keyPressed('8');
		panel.keyRepeated('8');
		panel.keyReleased('8');
		assertEquals(0, got[0]);
	}

	@Test
	public void theLogKeepsTheLast25Messages() {
		Log.setLevel(LogLevel.DEBUG);
		// Twenty-six messages into a 25-entry ring overwrite m1, so tail holds the newest, m26,
		// and head the oldest left, m2.
		for (int i = 1; i <= 26; i++) {
			Log.trace("m" + i);
		}
		LogEntry[] entries = (LogEntry[]) Phone.get(Log.class, "entries");
		assertEquals("m26", entries[Phone.num(Log.class, "tail")].message);
		assertEquals("m2", entries[Phone.num(Log.class, "head")].message);
	}
}
