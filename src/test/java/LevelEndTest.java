import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

public class LevelEndTest {
	/** Spawns the level's waves at once and takes their enemies off, as if all were beaten. */
	static void beatWaves(final GameView view) {
		final Object wave = Phone.get(view.game, "wave");
		Phone.waitFor(() -> {
			if (TipDialog.instance != null) {
				Phone.press(Phone.SELECT);
			}
			Phone.rewind(wave, "lastTick");
			view.game.zombies.removeAllElements();
			return view.game.pendingType > 0;
		});
		Phone.waitFor(() -> Phone.num(view, "resultCode") > 0);
	}

	@Test
	public void clearingUnlocksACardAndSavesTheCastleLosesAndStage3Wins() {
		final GameView view = Phone.playSlot(0);
		final GameBoard game = view.game;
		Phone.press(Phone.SELECT);
		Phone.waitFor(() -> view.music.getState() == Player.STARTED);
		final Player stageMusic = (Player) Phone.get(view.music, "player");
		beatWaves(view);
		assertEquals(1, Phone.num(view, "resultCode"));
		assertEquals(0, game.armCards[1].status);
		assertEquals(2, GameState.mode);
		assertEquals("mid/win.wof", Phone.get(view.music, "resourceName"));
		assertEquals(1, view.music.loopCount);
		// The stage's player is closed once the win music takes its place.
		Phone.waitFor(() -> stageMusic.getState() == Player.CLOSED);
		SaveData saved = new SaveData();
		assertEquals(0, saved.values[0]);
		assertEquals(1, saved.values[1]);
		// The next level loads from the saved progress.
		Phone.press(Phone.SELECT, Phone.SELECT);
		Phone.waitFor(() -> game.substage == 1 && Phone.num(view, "state") == 5);
		// Three enemies at the castle lose the level.
		Phone.press(Phone.SELECT);
		Phone.waitFor(() -> {
			Phone.rewind(Phone.get(game, "wave"), "lastTick");
			if (TipDialog.instance != null) {
				Phone.press(Phone.SELECT);
			}
			return game.zombies.size() >= 3;
		});
		for (int i = 0; i < game.zombies.size(); i++) {
			((ActorSprite) game.zombies.elementAt(i)).posX = 30;
		}
		Phone.waitFor(() -> GameState.mode == 3);
		assertEquals("mid/fail.wof", Phone.get(view.music, "resourceName"));
		Phone.press(Phone.SELECT);
		assertSame(view.app, Phone.screen());
		// Substage 4 of stage 3 is the last level: clearing it wins the game.
		GameBoard script = new GameBoard();
		script.setStage(0, 3, 0, 0);
		script.loadScript();
		int row = 0;
		for (int u = 0; u < 4; u++) {
			row += script.scriptData[row][0] + 1;
		}
		GameState.config.slot = 2;
		GameState.config.setValues(3, 4, row);
		GameState.config.saveData();
		Phone.enterSlot(view.app, 2);
		Phone.moveTo(view, 0, 0);
		Phone.press(Phone.SELECT);
		Phone.moveTo(view, 4, 5);
		Phone.press(Phone.SELECT);
		Phone.waitFor(() -> Phone.num(view, "state") == 5);
		beatWaves(view);
		assertEquals(100, Phone.num(view, "resultCode"));
		assertEquals(4, GameState.mode);
		Phone.press(Phone.SELECT, Phone.SELECT);
		assertSame(view.app, Phone.screen());
	}
}
