import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PlayTest {
	@Test
	public void aPickedCardIsPlacedAndShootsTheWave() {
		final GameView view = Phone.playSlot(0);
		final GameBoard game = view.game;
		// The tutorial picks its card for itself; its hints come one by one.
		assertEquals(1, game.selectedCards.size());
		Phone.press(Phone.SELECT, Phone.LEFT);
		assertNotNull(TipDialog.instance);
		Phone.press(Phone.SELECT, '3');
		assertEquals(30, BattleView.cameraX);
		Phone.press(Phone.SELECT, '1');
		assertEquals(0, BattleView.cameraX);
		Phone.press(Phone.SELECT, Phone.SELECT);
		assertNotNull(view.heldCard);
		Phone.press('#');
		assertNull(view.heldCard);
		Phone.press(Phone.SELECT, Phone.DOWN);
		assertEquals(2, view.battleView.row);
		Phone.press(Phone.SELECT);
		assertNotNull(game.grid[2][3]);
		assertEquals(0, GameBoard.sun);
		UnitSprite card = (UnitSprite) game.selectedCards.elementAt(0);
		assertEquals(card.cardData.cooldown, card.cooldown);
		Phone.press(Phone.SELECT);
		// Once the bar is full, * sends five fire bombs down the field in the tutorial.
		Phone.hold(() -> {
			for (int i = 0; i < 60; i++) {
				Phone.rewind(game, "lastTick");
				view.onShow();
			}
		});
		assertEquals(10, Phone.num(view, "progress"));
		Phone.press('*');
		Phone.waitFor(() -> Phone.num(view, "progress") == 0 && Phone.num(view, "animTicks") == 0);
		// The first wave walks in lane 2, and the archer's arrows wear it down.
		Phone.rewind(Phone.get(game, "wave"), "lastTick");
		Phone.waitFor(() -> game.zombies.size() > 0);
		final ActorSprite enemy = (ActorSprite) game.zombies.elementAt(0);
		assertEquals(WaveScheduler.laneY(2), enemy.posY);
		enemy.posX = 220;
		Phone.waitFor(() -> enemy.hp < 100);
	}
}
