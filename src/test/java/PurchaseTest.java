/*
 * Drives the SMS purchase panel through the Phone test harness, checking how many sends each item
 * needs before it counts as paid and what each paid item grants. The buy helper opens an item,
 * sends one message short of the required number, checks the panel is still in state 1, sends the
 * last one, then checks the pay count and state 30 before leaving with soft2. The test first
 * checks that backing out of an unpaid item grants nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest {
	/** Opens item i's panel, sends until it is paid, checks the count and paid text, and goes back. */
	static void buy(SmsSendPanel panel, int item, int messages) {
		panel.open(item);
		Phone.flush();
		assertSame(panel, Phone.screen());
		// recordType holds the number of messages the opened item needs, so item 0 here needs 3.
		assertEquals(messages, PayRecordStore.recordType);
		Phone.send(messages - 1);
		Phone.paint(1);
		assertEquals(1, Phone.num(panel, "state"));
		Phone.send(1);
		assertEquals(messages, panel.model.payCounts[item]);
		Phone.paint(1);
		assertEquals(30, Phone.num(panel, "state"));
		Phone.press(Phone.SOFT2);
	}

	@Test
	public void sendsCountUntilPaidAndBackGrantsOnlyWhatWasPaid() {
		GameView view = Phone.playSlot(0);
		Phone.press(Phone.SELECT);
		SmsSendPanel panel = view.saveData;
		panel.open(3);
		Phone.flush();
		Phone.press(Phone.SOFT2);
		assertSame(view, Phone.screen());
		assertFalse(view.infiniteFlag);
		// A long text scrolled down and left does not carry its offset to a shorter one.
		panel.open(0);
		Phone.flush();
		// A string of 150 identical characters makes a text long enough to scroll; the DOWN
		// presses below move its offset before item 2 is opened.
		PayRecordStore.recordName = new String(new char[150]).replace('\0', '城');
		Phone.paint(1);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT2);
		panel.open(2);
		Phone.flush();
		Phone.paint(1);
		Phone.press(Phone.SOFT2);
		assertSame(view, Phone.screen());
		buy(panel, 0, 3);
		assertEquals(3, panel.getKeyAction(0));
		buy(panel, 1, 2);
		assertEquals(2, panel.getKeyAction(1));
		// Paying for item 1 leaves the screen on view.app rather than the game view.
		assertSame(view.app, Phone.screen());
		buy(panel, 2, 1);
		assertTrue(Phone.num(view, "animTicks") > 0);
		assertEquals(0, panel.getKeyAction(2));
		buy(panel, 3, 2);
		assertTrue(view.infiniteFlag);
		// Item 3 both sets infiniteFlag and sets sun to 9999.
		assertEquals(9999, GameBoard.sun);
		assertEquals(0, panel.getKeyAction(3));
		buy(panel, 4, 2);
		assertTrue(GameView.optionFlag);
		buy(panel, 5, 2);
		assertEquals(10, panel.getKeyAction(5));
		// A freshly built PayRecordStore reads payCounts[5] as 2, so the counts outlive the
		// panel's own model.
		assertEquals(2, new PayRecordStore().payCounts[5]);
	}
}
