/*
 * Drives a GameBoard directly rather than through the game loop. setUp resets what all boards
 * share: the static sun, the shot list, the game mode, the busy flag, the tip, the discount, the
 * view phase and the save slot. Each test steps the board itself with tick, update and
 * BattleView's drawing. Ticks and the wave scheduler wait on a lastTick clock, which is rewound
 * before each call. Enemies walk and bite only when drawn, while hits and removals happen in
 * update.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** The rules of GameBoard, WaveScheduler, FloatEffect and BattleView, on a board of its own. */
public class GameBoardTest {
	GameBoard board;

	@Before
	public void setUp() {
		Phone.start();
		board = new GameBoard();
		board.game = new GameView(null);
		board.setStage(1, 0, 0, 0);
		// Sun is static and set high, so costs block nothing unless a test lowers it.
		GameBoard.sun = 1000;
		// The shot list is static, so shots left by an earlier test would be counted here.
		GameBoard.projectiles.removeAllElements();
		GameState.mode = 0;
		GameState.busy = false;
		TipDialog.instance = null;
		FloatEffect.discounted = false;
		BattleView.setPhase(0);
		GameState.config.slot = 0;
	}

	/** Runs n of the board's 0.5 s ticks at once. */
	void tick(int n) {
		for (int i = 0; i < n; i++) {
			// Without the rewind, a tick this soon after the last would find nothing due.
			Phone.rewind(board, "lastTick");
			board.tick();
		}
	}

	/** Draws the field and the enemies once, which also walks and animates them. */
	void draw() {
		// Paints onto an offscreen image of the emulated 240 by 320 screen.
		Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		new BattleView(board).drawGrid(g, board.grid);
		BattleView.paintList(g, board.zombies);
	}

	ActorSprite enemyAt(int type, int x, int lane) {
		ActorSprite enemy = board.copyZombie(type);
		enemy.posX = x;
		// laneY gives the height that shots and lane checks compare against.
		enemy.posY = WaveScheduler.laneY(lane);
		enemy.setMoveSequence();
		board.zombies.addElement(enemy);
		return enemy;
	}

	void start(int mode, int stage, int substage) {
		board.setStage(mode, stage, substage, 0);
		board.loadScript();
		board.reset();
	}

	@Test
	public void setStageOpensCardsByProgress() {
		board.setStage(0, 0, 0, 0);
		// Status 0 means open and 2 locked; at stage 0, substage 0, only card 0 is open.
		assertEquals(0, board.armCards[0].status);
		assertEquals(2, board.armCards[1].status);
		board.setStage(0, 2, 3, 0);
		// At stage 2, substage 3, card 10 is open but 11 is not.
		assertEquals(0, board.armCards[10].status);
		assertEquals(2, board.armCards[11].status);
		board.setStage(1, 0, 0, 0);
		// Mode 1 opens cards up to the last one, 19.
		assertEquals(0, board.armCards[19].status);
	}

	@Test
	public void theHandTakesFreeCardsUpToItsLimit() {
		assertEquals(1, board.selectArm(0));
		assertEquals(0, board.selectArm(0));
		assertEquals(1, board.selectArm(1));
		assertEquals(1, board.selectArm(2));
		assertEquals(1, board.selectArm(3));
		// The hand takes four cards; a fifth returns -1, and a card already taken returns 0.
		assertEquals(-1, board.selectArm(4));
		assertTrue(board.deselectArm(0));
		assertEquals(0, board.armCards[0].status);
		assertFalse(board.deselectArm(3));
		board.clearBoard();
		// In stage 0 the first two cards can be picked even while locked.
		board.setStage(0, 0, 0, 0);
		assertEquals(1, board.selectArm(1));
		// Card 2 is refused with 0, the same code as a repeat.
		assertEquals(0, board.selectArm(2));
	}

	@Test
	public void placingFollowsTheWaterRowAndTheLayers() {
		start(1, 0, 0);
		board.selectArm(0);
		board.selectArm(12);
		// tryPick returns the type of the picked card when it can be used.
		assertEquals(0, board.tryPick(0));
		// Row 2 is the water row: card 0 can't stand on it, and card 12 can stand only there.
		assertFalse(board.placeArm(board.copyArm(0), 2, 1));
		assertFalse(board.placeArm(board.copyArm(12), 1, 1));
		assertTrue(board.placeArm(board.copyArm(0), 1, 1));
		// Card 0 costs 100; the two refused placements took nothing.
		assertEquals(900, GameBoard.sun);
		assertEquals(board.armCards[0].cardData.cooldown, ((UnitSprite) board.selectedCards.elementAt(0)).cooldown);
		// On water, 12 is the base layer and 0 may stack on it; 15 needs a unit below it, and 5 is
		// refused as a second layer.
		assertTrue(board.placeArm(board.copyArm(12), 2, 2));
		assertFalse(board.placeArm(board.copyArm(15), 2, 2));
		assertTrue(board.placeArm(board.copyArm(0), 2, 2));
		assertNotNull(board.grid[2][2].next);
		assertFalse(board.placeArm(board.copyArm(5), 2, 2));
		assertTrue(board.placeArm(board.copyArm(15), 2, 2));
		assertEquals(15, board.grid[2][2].next.next.cardData.type);
		// 15 also tops a unit on land.
		assertTrue(board.placeArm(board.copyArm(15), 1, 1));
		assertEquals(15, board.grid[1][1].next.cardData.type);
		// A bomb is not kept on the field: it leaves blasts on the cells around it.
		UnitSprite bomb = board.copyArm(2);
		// This is the pixel origin of row 3, column 4: columns are 30 px wide from x 41, rows 36
		// px high from y 30.
		bomb.setPosition(41 + 30 * 4, 30 + 36 * 3);
		assertTrue(board.placeArm(bomb, 3, 4));
		assertNull(board.grid[3][4]);
		// Nine blasts, one for each cell of the 3 by 3 block centred on the bomb.
		assertEquals(9, GameBoard.projectiles.size());
		board.game.infiniteFlag = true;
		int sun = GameBoard.sun;
		assertTrue(board.placeArm(board.copyArm(0), 4, 4));
		// With infiniteFlag set, placing costs no sun.
		assertEquals(sun, GameBoard.sun);
	}

	@Test
	public void pickingNeedsNoCooldownEnoughSunAndNightForNightCards() {
		board.selectArm(0);
		board.selectArm(7);
		// Card 7 is a night card, so by day tryPick refuses it with -3 and opens a tip.
		assertEquals(-3, board.tryPick(1));
		assertNotNull(TipDialog.instance);
		// Stage 2 counts as night.
		board.stage = 2;
		assertEquals(7, board.tryPick(1));
		((UnitSprite) board.selectedCards.elementAt(0)).cooldown = 3;
		// A card still cooling returns -1, and 99 sun, one short of card 0's cost of 100, returns
		// -2.
		assertEquals(-1, board.tryPick(0));
		((UnitSprite) board.selectedCards.elementAt(0)).cooldown = 0;
		GameBoard.sun = 99;
		assertEquals(-2, board.tryPick(0));
	}

	@Test
	public void aClearedWaveUnlocksItsCardOrWinsTheLastLevel() {
		start(0, 0, 0);
		// With no card pending, a field without enemies still gives 0.
		assertEquals(0, board.checkWaveEnd());
		board.pendingType = 1;
		ActorSprite enemy = enemyAt(0, 300, 2);
		assertEquals(0, board.checkWaveEnd());
		board.zombies.removeElement(enemy);
		// With a card pending and no enemies left, it returns 1 and opens that card.
		assertEquals(1, board.checkWaveEnd());
		assertEquals(0, board.armCards[1].status);
		board.setStage(0, 3, 4, 0);
		board.pendingType = 17;
		// On stage 3, substage 4, the last level, it returns 100 instead.
		assertEquals(100, board.checkWaveEnd());
	}

	@Test
	public void advancingMovesThroughSubstagesAndStagesAndSaves() {
		start(0, 0, 0);
		int waves = ((WaveScheduler) Phone.get(board, "wave")).waveLimit;
		board.advanceStage();
		assertEquals(0, board.stage);
		assertEquals(1, board.substage);
		// The stage counter is set to the script's waveLimit plus one.
		assertEquals(waves + 1, board.stageCounter);
		// Progress is saved at once, with value 1 holding the new substage.
		assertEquals(1, new SaveData().values[1]);
		board.advanceStage();
		// Stage 0 ends after substage 1, and stage 1 only after substage 4.
		assertEquals(1, board.stage);
		assertEquals(0, board.substage);
		assertEquals(0, board.stageCounter);
		board.setStage(0, 1, 4, 30);
		board.advanceStage();
		assertEquals(2, board.stage);
		assertEquals(0, board.substage);
		board.setStage(0, 3, 4, 30);
		board.advanceStage();
		// Stage 3, substage 4 is the last level, so advancing leaves it where it is.
		assertEquals(3, board.stage);
		assertEquals(4, board.substage);
		// The endless mode counts its rounds in stage and wraps its substages.
		GameState.config.slot = 3;
		board.setStage(1, 5, 4, 30);
		board.advanceStage();
		// In endless mode, stage 5 becomes 6, substage 4 wraps to 0, and the new round is saved as
		// the best in value 12.
		assertEquals(6, board.stage);
		assertEquals(0, board.substage);
		assertEquals(6, new SaveData().values[12]);
	}

	@Test
	public void ticksGiveSunRunUnitsCoolCardsAndCountEnemiesAtTheCastle() {
		start(0, 1, 0);
		int sun = GameBoard.sun;
		// Thirty ticks bring no sun; by tick 38 the field has given 10.
		tick(30);
		assertEquals(sun, GameBoard.sun);
		tick(8);
		assertEquals(sun + 10, GameBoard.sun);
		// At night only units make sun: type 1 gives 25 once per period.
		board.stage = 2;
		UnitSprite sack = board.copyArm(1);
		board.grid[0][0] = sack;
		sun = GameBoard.sun;
		tick(sack.cardData.period + 1);
		assertEquals(sun + 25, GameBoard.sun);
		board.selectArm(0);
		board.tryPick(0);
		board.placeArm(board.copyArm(0), 1, 1);
		UnitSprite card = (UnitSprite) board.selectedCards.elementAt(0);
		// Placing put the hand card on cooldown; cardData.cooldown ticks bring it to 0 and drop it
		// from the cooldowns list.
		tick(card.cardData.cooldown);
		assertEquals(0, card.cooldown);
		assertFalse(board.cooldowns.contains(card));
		enemyAt(0, 30, 0);
		enemyAt(0, 30, 1);
		// Enemies at x 30 have reached the castle; two only raise the view's phase to 2.
		tick(2);
		assertEquals(2, BattleView.getPhase());
		assertEquals(0, GameState.mode);
		enemyAt(0, 30, 2);
		tick(1);
		// A third sets mode 3, the lost state, and switches to the fail music.
		assertEquals(3, GameState.mode);
		assertEquals("mid/fail.wof", Phone.get(board.game.music, "resourceName"));
	}

	@Test
	public void enemiesBiteUnitsAndFallToShots() {
		start(0, 1, 0);
		UnitSprite archer = board.copyArm(0);
		board.grid[1][3] = archer;
		// x 136 is 5 px into column 3, the archer's cell, so the enemy starts biting at the next
		// update.
		ActorSprite enemy = enemyAt(0, 41 + 30 * 3 + 5, 1);
		draw();
		board.update();
		assertEquals(2, enemy.state);
		for (int i = 0; i < 10; i++) {
			draw();
		}
		// Health starts at 100, and ten frames bring exactly one bite.
		assertEquals(100 - enemy.cardData.damage, archer.health);
		// A bite that falls due while the game is busy lands once it goes on.
		GameState.busy = true;
		for (int i = 0; i < 10; i++) {
			draw();
		}
		GameState.busy = false;
		draw();
		assertEquals(100 - 2 * enemy.cardData.damage, archer.health);
		// A type 0 shot 5 px behind the enemy, at lane 1's height of 32 + 36, hits it, deals 10
		// and is removed.
		GameBoard.projectiles.addElement(FloatEffect.create(0, enemy.posX - 5, 32 + 36));
		board.update();
		assertEquals(enemy.cardData.hp - 10, enemy.hp);
		assertEquals(0, GameBoard.projectiles.size());
		enemy.hp = 10;
		GameBoard.projectiles.addElement(FloatEffect.create(0, enemy.posX - 5, 32 + 36));
		board.update();
		// Another 10 against 10 hp leaves nothing, and state 3 marks the enemy as fallen.
		assertEquals(3, enemy.state);
		// A unit worn to nothing blinks for a few frames and is taken off.
		archer.health = 0;
		board.update();
		for (int i = 0; i < 4; i++) {
			draw();
		}
		board.update();
		assertNull(board.grid[1][3]);
	}

	@Test
	public void wavesFollowTheScriptRowByRow() {
		start(0, 0, 1);
		board.setStage(0, 0, 1, 4);
		board.reset();
		WaveScheduler wave = (WaveScheduler) Phone.get(board, "wave");
		assertEquals(4, wave.waveLimit);
		wave.tick();
		// The scheduler's clock isn't due yet, so nothing spawns.
		assertEquals(0, board.zombies.size());
		Phone.rewind(wave, "lastTick");
		wave.tick();
		ActorSprite enemy = (ActorSprite) board.zombies.elementAt(0);
		assertEquals(WaveScheduler.laneY(1), enemy.posY);
		// Spawned enemies start just past the right side, with x from 315 to 334.
		assertTrue(enemy.posX >= 315 && enemy.posX < 335);
		Phone.rewind(wave, "lastTick");
		wave.tick();
		assertEquals(WaveScheduler.laneY(3), ((ActorSprite) board.zombies.elementAt(1)).posY);
		// A one-entry row is a tip, and nothing comes while it is open.
		Phone.rewind(wave, "lastTick");
		wave.tick();
		assertEquals("6", ((TipEntry) Phone.get(TipDialog.instance, "current")).text);
		Phone.rewind(wave, "lastTick");
		wave.tick();
		assertEquals(2, board.zombies.size());
		// Key 5 closes the tip, and the next row brings two enemies at once.
		TipDialog.instance.handleKey(5);
		Phone.rewind(wave, "lastTick");
		wave.tick();
		assertEquals(4, board.zombies.size());
		Phone.rewind(wave, "lastTick");
		wave.tick();
		// After the last enemy row, pendingType names the card that checkWaveEnd opens, here card
		// 2.
		assertEquals(2, board.pendingType);
	}

	@Test
	public void shotsHitOnlyJustAheadInTheirLane() {
		ActorSprite enemy = board.copyZombie(0);
		enemy.posY = WaveScheduler.laneY(1);
		enemy.posX = 105;
		assertTrue(FloatEffect.create(0, 100, 68).hits(enemy));
		// The same x at y 32 is in another lane.
		assertFalse(FloatEffect.create(0, 100, 32).hits(enemy));
		// Type 1 is a sun drop worth 25, not a shot, and does not hit.
		assertFalse(FloatEffect.create(1, 100, 68).hits(enemy));
		enemy.posX = 115;
		assertFalse(FloatEffect.create(0, 100, 68).hits(enemy));
		// At 15 px ahead, type 0 falls short but type 13 still reaches.
		assertTrue(FloatEffect.create(13, 100, 68).hits(enemy));
		enemy.posX = 95;
		// An enemy behind the shot is not hit.
		assertFalse(FloatEffect.create(2, 100, 68).hits(enemy));
		assertEquals(25, FloatEffect.getAmount(1));
		FloatEffect.discounted = true;
		// The discount halves 25 to 12, rounding down; negative amounts are damage, 7 for type 6
		// and 10 for type 0.
		assertEquals(12, FloatEffect.getAmount(1));
		assertEquals(-7, FloatEffect.getAmount(6));
		assertEquals(-10, FloatEffect.getAmount(0));
	}

	@Test
	public void theCameraStaysOnTheField() {
		BattleView.cameraX = 0;
		assertFalse(BattleView.canScrollLeft());
		assertTrue(BattleView.moveCamera(100));
		// 100 + 30 passes the limit of 122, so the camera stops there and the move returns false.
		assertFalse(BattleView.moveCamera(30));
		assertEquals(122, BattleView.cameraX);
		assertFalse(BattleView.canScrollRight());
		// A move past 0 stops at 0 and likewise returns false.
		assertFalse(BattleView.moveCamera(-200));
		assertEquals(0, BattleView.cameraX);
	}
}
