import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SelectionTest {
	@Test
	public void cardsArePickedIntoTheHandAndStartNeedsOne() {
		GameView view = Phone.playSlot(1);
		GameBoard game = view.game;
		assertEquals(6, Phone.num(view, "state"));
		// The enemies of stage 1, substage 0 stand on the field.
		ActorSprite[] items = (ActorSprite[]) Phone.get(view, "enemyPreviews");
		assertEquals(2, items.length);
		assertEquals(1, items[1].cardData.type);
		Phone.moveTo(view, 4, 5);
		Phone.press(Phone.SELECT);
		assertSame(view, Phone.screen());
		Phone.moveTo(view, 0, 0);
		Phone.press(Phone.SELECT, Phone.SELECT);
		assertEquals(1, game.selectedCards.size());
		assertEquals(1, game.armCards[0].status);
		// Card 3 is locked in this level: it shows its details but is not picked.
		Phone.moveTo(view, 0, 3);
		Phone.press(Phone.SELECT, Phone.SOFT1);
		assertEquals(1, game.selectedCards.size());
		assertEquals(3, ((UnitSprite) Phone.get(view, "overlayCard")).cardData.type);
		Phone.press(Phone.SOFT2);
		assertNull(Phone.get(view, "overlayCard"));
		Phone.moveTo(view, 0, 5);
		Phone.press(Phone.SOFT1);
		assertNotNull(Phone.get(view, "overlayEnemy"));
		Phone.press(Phone.SOFT2);
		Phone.moveTo(view, 0, 2);
		Phone.press(Phone.SELECT);
		assertEquals(2, game.selectedCards.size());
		// Slot 4 of the hand is locked until ten slots are bought.
		Phone.moveTo(view, 4, 4);
		Phone.press(Phone.SELECT);
		assertEquals("十个卡槽", PayRecordStore.recordName);
		Phone.press(Phone.SOFT2);
		Phone.moveTo(view, 4, 0);
		Phone.press(Phone.SELECT);
		assertEquals(1, game.selectedCards.size());
		assertEquals(0, game.armCards[0].status);
		Phone.moveTo(view, 5, 5);
		Phone.press(Phone.SELECT);
		assertEquals(0, game.selectedCards.size());
		// With a card, start asks for stage 1 to be bought.
		Phone.moveTo(view, 0, 0);
		Phone.press(Phone.SELECT);
		Phone.moveTo(view, 4, 5);
		Phone.press(Phone.SELECT);
		assertSame(view.saveData, Phone.screen());
		assertEquals(3, PayRecordStore.recordType);
	}
}
