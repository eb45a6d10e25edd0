/*
 * Runs one level as a small state machine: 15 loads, 4 pans the camera, 6 is card selection and 5
 * is play. setLevelType enters 15, where onShow counts ticks while the loading tip shows, builds
 * the stage through startLevel and then moves to 4. State 4 scrolls out to selection (or
 * auto-picks cards) and scrolls back into play. In play, onShow advances the board until
 * checkWaveEnd reports a result, and the next select key reloads through 15. paint and onAction
 * dispatch on the same state, and the pause menu (inMenu) takes over drawing and keys in 5 and 6.
 * The statics GameState.mode, GameBoard.sun and TipDialog.instance are shared with other classes.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GamePanel {
	/**
	 * Images fetched through ImageLoader.loadImage for this view; clearCache empties it before
	 * control returns to the app.
	 */
	private Hashtable imageCache = new Hashtable(3);
	
	/**
	 * Current state (15, 4, 5 or 6). It is changed only through setState, which runs the entry
	 * steps for the target before storing it.
	 */
	private int state = 1;
	
	public BattleView battleView;
	
	public GameBoard game;
	
	/**
	 * Sign of the camera step in state 4: 1 pans out, -1 pans back, 10 pixels per tick either way.
	 */
	private byte scrollDirection = 1;
	
	/**
	 * In selection, rows 0-3 with columns 0-4 address the 20 arm cards as row*5+col, rows 4-5
	 * address the hand, and column 5 holds the enemy previews (rows 0-3) and the two buttons (rows
	 * 4, 5). In play, only rows 0-1 and columns 0-4 are used, for the 10 hand slots.
	 */
	private int cursorRow = 0;
	private int cursorCol = 0;
	
	public WofLoader music = new WofLoader();
	
	/**
	 * Copy of the card picked from the hand during play. It follows the board cursor until placed
	 * or dropped and is null when nothing is held.
	 */
	public UnitSprite heldCard = null;
	
	public GameScreen app;
	
	/**
	 * Stays 0 while the wave runs. A positive value from checkWaveEnd stops the board updates and
	 * makes handleGameKey wait for a select key.
	 */
	private int resultCode = 0;
	
	/**
	 * Tutorial tip counter: tips 1 and 2 appear while the cursor sits on slot 0, tip 3 on picking
	 * a card and tip 4 after placing one.
	 */
	private int hintStep = 0;
	
	private int levelType = 0;
	/**
	 * Counts onShow ticks in state 15 while the loading tip is showing.
	 */
	private int loadTicks = 0;
	
	/**
	 * Ticks left in the sweep started by key 11 or by onMenuAction(2); 24 ticks give five sweep
	 * steps.
	 */
	private int animTicks = 0;
	/**
	 * Board progress divided by 4, frozen once it reaches 10. For example, getProgress 40 gives
	 * 10, which lights the flag and lets key 11 start the sweep.
	 */
	private int progress = 0;
	/**
	 * Board progress when the last sweep began, so progress counts again from 0 afterwards.
	 */
	private int startOffset = 0;
	
	/**
	 * Enemies shown in column 5 of the selection screen, rebuilt by setState(4).
	 */
	private ActorSprite[] enemyPreviews = null;
	
	/**
	 * While true, drawScore shows 9999 whatever the sun count is.
	 */
	public boolean infiniteFlag = false;
	public static boolean optionFlag = false;
	
	/**
	 * Its getKeyAction values gate hand slots, cards and level options, and open(n) is called for
	 * item n when a gate is not met; the outcome comes back through onMenuAction.
	 */
	public SmsSendPanel saveData = null;

	// 辅助菜单
	private int menuIndex = 0;
	
	/**
	 * Pause menu flag. While set, states 5 and 6 draw the menu and send keys to handleMenuKey.
	 */
	private boolean inMenu = false;
	
	/**
	 * Runs 0..100 and wraps, advancing once per drawPlayerPanel call while no tip is open.
	 */
	private int animFrame = 0;
	
	// 辅助详情数据
	private ActorSprite overlayEnemy = null;
	/**
	 * Detail overlay on the selection screen. While either overlay is non-null, only soft key 2
	 * (which closes both) has any effect.
	 */
	private UnitSprite overlayCard = null;

	public GameView(GameScreen app) {
		super();
		this.setFullScreenMode(true);
		
		this.app = app;
		if (saveData == null) {
			saveData = new SmsSendPanel(this);
		}

		// The static flag is read from key action 4 each time a view is built.
		optionFlag = (saveData.getKeyAction(4) == 2);
	}

	// 启动关卡场景
	private void startLevel() {
		// The board is made once and linked back to this view; later levels reuse it.
		if (game == null) {
			game = new GameBoard();
			game.game = this;
		}
		// The discount is cleared for every level and is turned on again only when the first
		// config value is 2.
		FloatEffect.discounted = false;
		GameState.mode = 0;
		// levelType 1 takes its stage arguments from config values 9, 10 and 11; other types take
		// the first three entries of getValues.
		if (levelType == 1) {
			FloatEffect.discounted = false;
			game.setStage(levelType, GameState.config.values[9], GameState.config.values[10], GameState.config.values[11]);
		} else {
			int[] arg = GameState.config.getValues();
			
			game.setStage(levelType, arg[0], arg[1], arg[2]);
			
			if (arg[0] == 2) {
				FloatEffect.discounted = true;
			} 
		}
		// The battle view is created once and reused; each level draws its field again and puts the
		// camera back.
		if (battleView == null) {
			battleView = new BattleView(game);
		}
		battleView.drawBackground();
		// Resets the fire and sweep progress for the new level.
		progress = 0;
	}

	/**
	 * Entry point for a new level: it stores the type and starts the loading sequence of state 15.
	 */
	public final void setLevelType(int type) {
		this.levelType = type;
		setState(15);
	}

	/**
	 * Called on every game tick. It advances the current state and then asks for a repaint.
	 */
	public final void onShow() {
		boolean flag;
		switch (this.state) {
		case 15:
			// Loading only advances while the type-2 loading tip is showing, which setState(15)
			// opens.
			if ((TipDialog.instance != null)
					&& (TipDialog.instance.isTypeShowing(2))) {
				this.loadTicks += 1;
				// Loading is spread over ticks so the tip is painted in between. Tick 5 builds the
				// stage, and tick 8 clears the board, loads its script, closes the tip and enters
				// state 4.
				if (this.loadTicks == 5) {
					startLevel();
				} else if (this.loadTicks == 8) {
					this.game.clearBoard();
					this.game.loadScript();
					this.loadTicks = 0;
					TipDialog.dismissLoading();
					setState(4);
				}
			}
			break;
		case 4:
			// The camera moves 10 per tick while scrollDirection is 1 and -10 while it is -1. It
			// leaves state 4 only once moveCamera returns false on the way back.
			if ((!(flag = battleView.moveCamera(scrollDirection * 10))) && (scrollDirection == -1)) {
				setState(5);
			} else if ((!flag) && (scrollDirection != -1)) {
				// In the first tutorial stage cards are picked automatically and the selection
				// screen is skipped. Setting scrollDirection to -1 scrolls the camera straight back.
				if ((levelType == 0) && (this.game.stage == 0)) {
					this.game.selectArm(0);
					if (this.game.substage == 1) {
						this.game.selectArm(1);
					}
				} else {
					setState(6);
				}
				scrollDirection = -1;
			}
			break;
		case 5:

			// With no sweep running, progress follows the board. Once it reaches 10 it is held
			// there until a sweep lowers it.
			if (animTicks == 0) {
				if (progress != 10) {
					if (startOffset != 0) {
						progress = (this.game.getProgress() - startOffset) / 4;
					} else {
						progress = (this.game.getProgress() / 4);
					}
				}
			} else if (animTicks != 0) {
				animTicks -= 1;
				// Steps fall on animTicks 22, 17, 12, 7 and 2, five steps of -2 taking progress
				// from 10 to 0. The y value 66+(4-progress/2)*36 gives 30, 66, 102, 138 and 174 in
				// turn, one sprite of arm 13 per step.
				if (animTicks % 5 == 2) {
					UnitSprite sprite = this.game.copyArm(13);
					sprite.setPosition(0, 66 + (4 - progress / 2) * 36);
					UnitSprite.addAreaEffects(sprite);
					progress -= 2;
				}
			}
			// The wave end is checked only until a positive result arrives; after that the board
			// is no longer updated and state 5 just waits for a key.
			if (resultCode <= 0) {
				resultCode = this.game.checkWaveEnd();
				if ((resultCode > 0) && (GameState.mode == 0)) {
					// 成功 或者 失败
					if (resultCode == 100) {
						GameState.mode = 4;
					} 
					else if (resultCode == 1)
						TipDialog
								.showNumber(19, 2);
					else if (resultCode == 2) {
						TipDialog
								.showNumber(20, 2);
					}
					// After substage 4 of stages 1 to 3 an extra tip follows. For example, stage 2
					// shows tip 14 with argument 4.
					if ((this.game.substage == 4) && (this.game.stage < 4)) {
						TipDialog.showNumber((this.game.stage - 1) * 2 + 12, this.game.stage * 2);
					}
					this.game.advanceStage();
					// Mode 2 with a result other than 100 makes drawGame call drawResult.
					if (GameState.mode == 0) {
						GameState.mode = 2;
					}
					this.music.loadWof("mid/win.mid", 1);
					// Skips the board update on the tick that the result arrives.
					break;
				}
				if (this.game != null) {
					this.game.update();

					this.game.tick();
				}
			}
			break;
		default:
			break;
		}
		this.repaint();
	}

	private void drawResult(Graphics g) {
		// The result screen waits until no tip is open. The 5.png prompt is visible for about 400
		// ms of each 600 ms cycle.
		if (TipDialog.instance == null) {
			MenuScreen.drawBackground(g);

			ImageDrawer.drawImage(g, ImageLoader.loadImage(
					GameState.cache, "/tip.png"), GamePanel.screenWidth >> 1,
					100, Graphics.TOP | Graphics.HCENTER);
			if (System.currentTimeMillis() % 600L > 200L) {
				ImageDrawer.drawImage(g, ImageLoader.loadImage(
						GameState.cache, "/5.png"), GamePanel.screenWidth >> 1,
						170, Graphics.BOTTOM | Graphics.HCENTER);
			}
			if (levelType == 1) {
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(
						GameState.cache, "/word1.png"), 0, 680, 208, 40, 0,
						GamePanel.screenWidth >> 1, 105, Graphics.TOP | Graphics.HCENTER);
			} else {

				ImageDrawer.drawRegion(g, ImageLoader.loadImage(
						GameState.cache, "/word1.png"), 0, 720, 208, 40, 0,
						GamePanel.screenWidth >> 1, 105, Graphics.TOP | Graphics.HCENTER);
				// For levels other than type 1 it shows the card from pendingType and its label,
				// which comes from a 15-pixel row strip in arm0.png.
				this.game.armCards[this.game.pendingType].drawAt(g,
						GamePanel.screenWidth - 55, 105);

				ImageDrawer.drawRegion(g, ImageLoader.loadImage(
						this.imageCache, "/arm0.png"), 0,
						15 * this.game.pendingType, 74, 15, 0,
						GamePanel.screenWidth - 45, 150, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * The screen is cleared to black, the current state is drawn, and a 1-pixel white border goes
	 * on top.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
		switch (this.state) {
		case 4:
			// battleView does not exist until startLevel has run.
			if (battleView == null) {
				return;
			}
			battleView.drawField(g, 1, 1);
			// Stage 2 lays six 36-pixel tmbg rows over the field, clipped to the top 210 pixels,
			// and then restores the full clip.
			if (this.game.stage == 2) {
				g.setClip(0, 0, GamePanel.screenWidth, 210);
				for (int i = 0; i < 6; i++) {
					ImageDrawer.drawImage(g, ImageLoader.loadImage(
							this.imageCache, "/tmbg.png"), 0, i * 36, 0);
				}
				g.setClip(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
			}
			drawHand(g, -1);

			drawPlayerPanel(g, GamePanel.screenWidth - 50,
					GamePanel.screenHeight - 100);

			break;
		case 5:
			drawGame(g);
			break;
		case 6:
			drawSelect(g);
			break;
		case 15:
			if ((TipDialog.instance != null)
					&& (TipDialog.instance.isTypeShowing(2))) {
				TipDialog.instance.paintTip(g);
			}
			break;
		}
		g.setColor(16777215);
		g.drawRect(0, 0, GamePanel.screenWidth - 1, GamePanel.screenHeight - 1);
	}

	private void drawGame(Graphics g) {
		if (inMenu) {
			drawMenu(g);
			return;
		}
		g.setColor(0);
		g.fillRect(1, 1, GamePanel.screenWidth - 2, GamePanel.screenHeight - 2);
		// Draw order sets layering: field, grid, projectiles, hand, progress, panel, arrows or
		// cursor, enemies, flag, fire, stage-2 overlay, banners, tip and result.
		battleView.drawField(g, 1, 1);
		battleView.drawGrid(g, game.grid);
		BattleView.paintSprites(g, GameBoard.projectiles);
		drawHand(g,
				heldCard == null ? (cursorRow * 5 + cursorCol) : -1);
		drawProgressBar(g, 61, 303);

		drawPlayerPanel(g, GamePanel.screenWidth - 50,
				GamePanel.screenHeight - 100);
		if (heldCard == null) {
			// The scroll arrows blink by shifting 3 pixels inward for half of each 600 ms cycle.
			if (System.currentTimeMillis() % 600L > 300L) {
				if (BattleView.canScrollLeft()) {
					ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/t13.png"), 0, 0, 20, 17, 0, 20, 5, 0);
				}
				if (BattleView.canScrollRight()) {
					ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/t13.png"), 20, 0, 20, 17, 0, GamePanel.screenWidth - 20, 5, Graphics.TOP | Graphics.RIGHT);
				}
			} else {
				if (BattleView.canScrollLeft()) {
					ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/t13.png"), 0, 0, 20, 17, 0, 23, 5, 0);
				}
				if (BattleView.canScrollRight()) {
					ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/t13.png"), 20, 0, 20, 17, 0, GamePanel.screenWidth - 23, 5, Graphics.TOP | Graphics.RIGHT);
				}
			}
		} else {
			battleView.drawCursor(g, heldCard);
		}
		BattleView.paintList(g, game.zombies);
		// The flag blinks while progress is held at 10, the point where key 11 becomes active.
		if ((progress == 10) && (System.currentTimeMillis() % 600L > 300L)) {
			ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache,
					"/xing.png"), GamePanel.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
		}

		battleView.drawFire(g, progress);
		if (game.stage == 2) {
			g.setClip(0, 0, GamePanel.screenWidth, 210);
			for (int i = 0; i < 6; i++) {
				ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache,
						"/tmbg.png"), 0, i * 36, 0);
			}
			g.setClip(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
		}
		// Modes 3 and 4 place a banner from result.png, row 0 or row 48, over the field;
		// handleGameKey leaves the view on the next key in either mode.
		switch (GameState.mode) {
		case 3:
			ImageDrawer.drawImage(g, ImageLoader.loadImage(
					this.imageCache, "/tip.png"), GamePanel.screenWidth >> 1,
					100, Graphics.TOP | Graphics.HCENTER);
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(
					this.imageCache, "/result.png"), 0, 0, 100, 24, 0,
					GamePanel.screenWidth >> 1, 120, Graphics.TOP | Graphics.HCENTER);
			break;
		case 4:
			ImageDrawer.drawImage(g, ImageLoader.loadImage(
					this.imageCache, "/tip.png"), GamePanel.screenWidth >> 1,
					100, Graphics.TOP | Graphics.HCENTER);
			ImageDrawer
					.drawRegion(g, ImageLoader.loadImage(this.imageCache,
							"/result.png"), 0, 48, 100, 24, 0,
							GamePanel.screenWidth >> 1, 120, 17);
		}
		if (TipDialog.instance != null) {
			TipDialog.instance.paintTip(g);
		}
		if ((resultCode > 0) && (resultCode != 100) && (GameState.mode == 2)) {
			drawResult(g);
		}
	}

	/**
	 * Seven entries are spaced 30 pixels apart from y 60. The selected one uses the right part of
	 * sytemw.png (x 71, width 76) and the others the left part (width 71). Entry 3 switches to the
	 * row at y 112 while music is disabled.
	 */
	private void drawMenu(Graphics g) {
		if (!inMenu) {
			return;
		}
		MenuScreen.drawHeader(g, 0);
		
		g.setColor(0);
		g.setFont(Fonts.smallFont);

		int centerX = GamePanel.screenWidth >> 1;
		for (int i = 0; i < 7; i++) {
			if (menuIndex == i)
				if ((menuIndex == 3) && (!WofLoader.getEnabled()))
					ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/sytemw.png"), 71, 112, 76, 16, 0, centerX - 4, 60 + 30 * menuIndex, Graphics.TOP | Graphics.HCENTER);
				else
					ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/sytemw.png"), 71, 16 * menuIndex, 76, 16, 0, centerX - 4, 60 + 30 * menuIndex, Graphics.TOP | Graphics.HCENTER);
			else if ((i == 3) && (!WofLoader.getEnabled()))
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/sytemw.png"), 0, 112, 71, 16, 0, centerX, 60 + 30 * i, Graphics.TOP | Graphics.HCENTER);
			else {
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/sytemw.png"), 0, 16 * i, 71, 16, 0, centerX, 60 + 30 * i, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// The side flags move 3 pixels inward for half of each 600 ms cycle.
		if (System.currentTimeMillis() % 600L > 300L) {
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/flag.png"), 0, 0, 22, 7, 0, 50, 64 + 30 * menuIndex, 0);

			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/flag.png"), 0, 7, 22, 7, 0, GamePanel.screenWidth - 50, 64 + 30 * menuIndex, Graphics.TOP | Graphics.RIGHT);
		} else {
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/flag.png"), 0, 0, 22, 7, 0, 53, 64 + 30 * menuIndex, 0);

			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/flag.png"), 0, 7, 22, 7, 0, GamePanel.screenWidth - 53, 64 + 30 * menuIndex, Graphics.TOP | Graphics.RIGHT);
		}

		MenuScreen.drawKeyLabels(g, 3, 2);
	}

	private void drawPlayerPanel(Graphics g, int x, int y) {
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(
				this.imageCache, "/liang.png"), 0, 0, 40, 40, 0, x, y, Graphics.TOP | Graphics.LEFT);

		if (TipDialog.instance == null) {
			// The three frames at x 0, 13 and 26 are each held for 4 counts. For example, 5 % 12 /
			// 4 * 13 = 13.
			this.animFrame = (this.animFrame == 100 ? 0 : this.animFrame + 1);
		}
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(
				this.imageCache, "/liang.png"),
				this.animFrame % 12 / 4 * 13, 40, 13, 12, 0, x + 12, y + 28,
				Graphics.TOP | Graphics.LEFT);

		drawScore(g, GameBoard.sun, x - 2, y + 43);

		GameScreen.drawScore(g, x, y + 60, levelType, this.game.stage,
				this.game.substage);
	}

	/**
	 * Draws the digits right to left, each 6 pixels wide, starting at x+35 and taken from
	 * number.png at x 6*digit. The loop alternates between taking a digit and drawing it. For
	 * example, 305 draws 5 at x+29, 0 at x+23 and 3 at x+17. A negative value draws nothing.
	 */
	private void drawScore(Graphics g, int value, int x, int y) {
		if (value < 0) {
			return;
		}
		if (infiniteFlag) {
			value = 9999;
		}
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(
				this.imageCache, "/liang.png"), 0, 90, 43, 16, 0, x, y, Graphics.TOP | Graphics.LEFT);

		boolean flag = true;
		x += 35;
		Graphics g2 = null;
		Image img = null;
		int x2 = 0;
		// 数值为 0 时仍画出一个 0
		if (value == 0) {
			g2 = g;
			img = ImageLoader.loadImage(this.imageCache, "/number.png");
			x2 = 0;
			flag = false;
		}
		while (true) {
			if (flag) {
				if (value == 0) {
					break;
				}
				int r = value % 10;
				value /= 10;

				g2 = g;
				img = ImageLoader.loadImage(this.imageCache, "/number.png");
				x2 = 6 * r;
				flag = false;
			} else {
				x -= 6;
				ImageDrawer.drawRegion(g2, img, x2, 0, 6, 7, 0, x, y + 5, 0);

				flag = true;
			}
		}
	}

	private void drawSelect(Graphics g) {
		if (inMenu) {
			drawMenu(g);
			return;
		}
		battleView.drawField(g, 1, 1);
		// Enemy previews are highlighted only in column 5, rows 0-3.
		battleView.drawMenu(g, enemyPreviews, cursorCol == 5 && cursorRow < 4 ? cursorRow : -1);

		if (game.stage == 2) {
			g.setClip(0, 0, GamePanel.screenWidth, 210);
			for (int i = 0; i < 6; i++) {
				ImageDrawer.drawImage(g,
						ImageLoader.loadImage(imageCache, "/tmbg.png"), 0, i * 36, 0);
			}
			g.setClip(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
		}
		ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/s_bg.png"), 1, 1, 0);
		// Subtracting 20 maps hand rows to hand slots. For example, row 5, column 2 gives 27 and
		// slot 7. Arm rows give negative values, so no slot is highlighted.
		int index = cursorCol < 5 ? cursorRow * 5 + cursorCol : -1;
		game.drawArms(g, 10, 30, index);
		drawHand(g, cursorCol == 5 ? -1 : index - 20);
		// Button 0 (row 4) starts the level and button 2 (row 5) empties the hand, as
		// handleSelectKey shows.
		drawButton(g, 0, 187, 227, cursorRow == 4 && cursorCol == 5);
		drawButton(g, 2, 187, 265, cursorRow == 5 && cursorCol == 5);

		// A card overlay takes precedence over an enemy overlay. With neither open, the method
		// returns before the word.png label.
		if (overlayCard != null) {
			ImageDrawer.drawImage(g,
					ImageLoader.loadImage(imageCache, "/s_sm.png"), 1, 100, 0);
			GameBoard.drawArmPreview(g, 10, 120, overlayCard);
		} else {
			if (overlayEnemy == null) {
				return;
			}
			ImageDrawer.drawImage(g,
					ImageLoader.loadImage(imageCache, "/s_sm.png"), 1, 100, 0);
			GameBoard.drawZombiePreview(g, 10, 120, overlayEnemy);
		}
		
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(
				this.imageCache, "/word.png"), 0, 28, 26, 14, 0,
				GamePanel.screenWidth - 15, 220, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Ten slots in two rows of five, 35 pixels apart, starting at (11, 215); the second row sits
	 * at y 257.
	 */
	private void drawHand(Graphics g, int selected) {
		ImageDrawer.drawImage(g, ImageLoader.loadImage(
				this.imageCache, "/d_d.png"), 1, GamePanel.screenHeight - 19,
				Graphics.BOTTOM | Graphics.LEFT);

		int count = game.selectedCards == null
				? 0
				: game.selectedCards.size();

		int x = 11;
		int y = 215;
		for (int i = 0; i < 10; i++) {
			if (count > i) {
				UnitSprite sprite = (UnitSprite) this.game.selectedCards
						.elementAt(i);
				sprite.drawAt(g, x, y);
				// A card gets a frame during play when it costs more than the current sun, and in
				// any state when it is locked and the discount is off.
				if (((this.state == 5) && (sprite.cardData.cost > GameBoard.sun))
						|| ((!FloatEffect.discounted) && (sprite.cardData.locked == 1))) {
					UnitSprite.drawFrame(g, x, y);
				}
			}
			if (selected == i) {
				ImageDrawer.drawImage(g, ImageLoader
						.loadImage(imageCache, "/s_szk.png"),
						x - 3, y - 1, 0);
			}
			// Key action 5 is the number of open slots: slot i is shown locked once i reaches it.
			if (saveData.getKeyAction(5) <= i) {
				ImageDrawer.drawImage(g, ImageLoader
						.loadImage(imageCache, "/lock.png"),
						x + 4, y + 5, 0);
			}
			x += 35;
			if (i == 4) {
				y += 42;
				x = 11;
			}
		}
		MenuScreen.drawKeyLabels(g, state == 6 ? 0 : 3, 1);
		drawMenu(g);
	}

	private void drawButton(Graphics g, int index, int x, int y, boolean pressed) {
		ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/n_ks.png"), x, y, 0);
		// kssd.png holds 14-pixel rows, and index+1 is used when pressed, so button 0 uses rows
		// 0/1 and button 2 uses rows 2/3.
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/kssd.png"), 0, (index + (pressed ? 1 : 0)) * 14, 30, 14, 0, x + 6, y + 7, 0);
		if (pressed) {
			ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/sbutton.png"), x - 1, y - 2, 0);
		}
	}
	
	/**
	 * Runs the entry steps for targetState first and stores it last, so code inside a case still
	 * sees the previous state in this.state.
	 */
	private void setState(int targetState) {
		switch (targetState) {
		case 15:
			// Level load resets the counters, result, progress, infinite sun and tips, then opens
			// the loading tip that onShow waits for.
			loadTicks = 0;
			resultCode = 0;
			progress = 0;
			startOffset = 0;
			GameState.mode = 0;
			infiniteFlag = false;
			// Every level load starts with 100 sun and no card held.
			GameBoard.sun = 100;
			heldCard = null;
			if (TipDialog.instance != null) {
				TipDialog.instance.clearAll();
			}
			GameState.mode = 2;
			TipDialog.showLoading();
			
			break;
		case 4:
			// Coming from card selection, the camera only scrolls back. Any other entry scrolls
			// out first and starts the stage music, with stages from 4 on reusing track 3.
			if (this.state == 6) {
				scrollDirection = -1;
			} else {
				// Every level except the first tutorial stage calls saveData.open(3), whose answer
				// can switch on infinite sun through onMenuAction(3).
				if ((levelType != 0) || (this.game.stage != 0)) {
					this.infiniteFlag = false;
					saveData.open(3);
				}
				scrollDirection = 1;
				// For example, stage 1 plays mid/bg1.mid and stage 5 plays mid/bg3.mid, looping
				// with -1.
				this.music.loadWof(
						new StringBuffer()
								.append("mid/bg")
								.append(this.game.stage >= 4 ? 3 : this.game.stage)
								.append(".mid").toString(), -1);
			}
			if (levelType == 1) {
				// Enemy previews for levelType 1 come from table 3 indexed by substage mod 5.
				// Other levels use table stage-1, and stage 0 leaves enemyPreviews unchanged.
				int len = ActorSprite.stageEnemyTypes[3][(this.game.substage % 5)].length;
				this.enemyPreviews = new ActorSprite[len];
				for (int i = 0; i < len; i++) {
					ActorSprite z = this.game
							.copyZombie(ActorSprite.stageEnemyTypes[3]
									[(this.game.substage % 5)][i]);
					// Each preview gets a random x and lane i, so preview i sits in lane i.
					z.posX = WaveScheduler.randomSpawnX();
					z.posY = WaveScheduler.laneY(i);
					this.enemyPreviews[i] = z;
				}
			}

			else if (this.game.stage >= 1) {
				int len = ActorSprite.stageEnemyTypes[(this.game.stage - 1)]
						[this.game.substage].length;
				this.enemyPreviews = new ActorSprite[len];
				for (int i = 0; i < len; i++) {
					ActorSprite z = this.game
							.copyZombie(ActorSprite.stageEnemyTypes[(this.game.stage - 1)]
									[this.game.substage][i]);
					z.posX = WaveScheduler.randomSpawnX();
					z.posY = WaveScheduler.laneY(i);
					this.enemyPreviews[i] = z;
				}
			}
			break;
		case 5:
			if (levelType == 0) {
				if (this.game.stage == 0) {
					if (this.game.substage == 0) {
						// hintStep becomes 1 after tip 0, so handleGameKey shows tips 1 and 2
						// next.
						hintStep = 0;
						hintStep += 1;
						TipDialog
								.showNumber(0, 2);
					} else {
						TipDialog
								.showNumber(21, 2);
					}
				}

				else if (this.game.substage == 0) {
					// Later stages show a tip on substage 0. For example, stage 3 shows tip 15
					// with argument 5.
					TipDialog.showNumber(
							11 + (this.game.stage - 1) * 2, this.game.stage * 2 - 1);
				}
			}
			// Play starts with slot 1 of the hand selected, and the board is reset.
			cursorRow = 0;
			cursorCol = 1;
			this.game.reset();
			break;
		case 6:
			cursorRow = 0;
			// resetCursor then moves this to column 2 and clears any held card.
			cursorCol =1;
			resetCursor();
			this.game.armCards[0].setIdle();
			break;
		default:
			break;
		}

		this.state = targetState;
	}

	/**
	 * Keys are handled only in play (5) and selection (6); loading and camera panning ignore
	 * input.
	 */
	public final void onAction(int action) {
		switch (this.state) {
		case 5:
			handleGameKey(action);
			break;
		case 6:
			handleSelectKey(action);
		}
	}

	// 处理选卡界面按键
	private void handleSelectKey(int key) {
		if (inMenu) {
			handleMenuKey(key);
			return;
		}
		// Soft key 1 opens the detail overlay for the item under the cursor. Opening it also skips
		// the cursor handling below in the same call.
		if ((overlayCard == null) && (overlayEnemy == null)) {
			if (key == GamePanel.keySoft1) {
				if ((cursorCol == 5) && (cursorRow < 4)) {
					// Preview rows beyond the number of previews show the last preview.
					if (cursorRow < enemyPreviews.length) {
						overlayEnemy = game.takeZombie(enemyPreviews[cursorRow].cardData.type);
					} else {
						overlayEnemy = game.takeZombie(enemyPreviews[enemyPreviews.length - 1].cardData.type);
					}
				} else if (cursorCol < 5) {
					if (cursorRow < 4) {
						overlayCard = game.takeArm(cursorRow * 5 + cursorCol);
					} else if (game.selectedCards != null) {
						int idx = (cursorRow - 4) * 5 + cursorCol;
						if (idx < game.selectedCards.size()) {
							overlayCard = game.takeArm(((UnitSprite) game.selectedCards.elementAt(idx)).cardData.type);
						}
					}
				}
			}
		} else if (key == GamePanel.keySoft2) {
			overlayCard = null;
			overlayEnemy = null;
			return;
		}
		if ((overlayCard == null) && (overlayEnemy == null)) {
			// 光标移动
			if ((key == GamePanel.keyUp) || (key == 2)) {
				cursorRow = (cursorRow == 0 ? 5 : cursorRow - 1);
			} else if ((key == GamePanel.keyDown) || (key == 8)) {
				cursorRow = (cursorRow == 5 ? 0 : cursorRow + 1);
			} else if ((key == GamePanel.keyLeft) || (key == 4)) {
				cursorCol = (cursorCol == 0 ? 5 : cursorCol - 1);
			} else if ((key == GamePanel.keyRight) || (key == 6)) {
				cursorCol = (cursorCol == 5 ? 0 : cursorCol + 1);
			}

			// 选择键
			if ((key == GamePanel.keySelect) || (key == 5)) {
				// 点选
				if ((cursorRow < 4) && (cursorCol < 5)) {
					int idx = cursorRow * 5 + cursorCol;
					// Cards with status 2 cannot be picked.
					if (game.armCards[idx].status != 2) {
						// Cards 1, 7 and 17 call saveData.open(4) while key action 4 is below 2,
						// and selectArm still runs after that call.
						if ((idx == 1) || (idx == 7) || (idx == 17)) {
							if (saveData.getKeyAction(4) < 2) {
								saveData.open(4);
							}
						}
						game.selectArm(cursorRow * 5 + cursorCol);
					}
					return;
				}
				// 桌选
				else if ((cursorRow >= 4) && (cursorCol < 5)) {
					int idx = (cursorRow - 4) * 5 + cursorCol;
					// Slots at or past the open-slot count call open(5) instead of removing the
					// card.
					if (idx >= saveData.getKeyAction(5)) {
						saveData.open(5);
					}
					else {
						game.deselectArm(idx);
					}
					return;
				}
				else if ((cursorCol == 5) && (cursorRow == 4)) {
					// Starting needs at least one card in the hand, and setState(4) from state 6
					// makes the camera pan straight back into play.
					if ((game != null) && (game.selectedCards != null)
							&& (game.selectedCards.size() > 0)) {
						if (levelType == 0) {
							// Stage 1, substage 0 calls open(0) until key action 0 reaches 3.
							if ((game.substage == 0) && (game.stage == 1)
									&& (saveData.getKeyAction(0) < 3)) {
								saveData.open(0);
							} else {
								this.setState(4);
							}
						} else if (levelType == 1) {
							if ((game.substage == 0) && (saveData.getKeyAction(1) < 2)) {
								saveData.open(1);
								return;
							}
							this.setState(4);
						}
						return;
					}
				}
				else if ((cursorCol == 5) && (cursorRow == 5))
				{
					
				// Removes the first card until deselectArm returns false, which empties the hand.
				while (game.deselectArm(0))
						;
					return;
				}
			} else if (key == GamePanel.keySoft2) {
				// Soft key 2 opens the pause menu at its first entry and stops the music.
				inMenu = true;
				menuIndex = 0;
				music.stop();
			}
		}
	}

	/**
	 * Runs before handing control back to the app: it drops this view's images, resets the mode
	 * and stops the music.
	 */
	private void clearCache() {
		this.imageCache.clear();

		GameState.mode = 0;

		System.gc();

		this.music.stop();
	}

	// 处理游戏界面按键
	private void handleGameKey(int key) {
		// Input priority: pause menu, open tip, end banners (modes 3, 4), the result wait, and
		// only then play keys.
		if (inMenu) {
			handleMenuKey(key);
			return;
		}
		if (TipDialog.instance != null) {
			TipDialog.instance.handleKey(key);
			return;
		}
		if (GameState.mode == 3) {
			clearCache();
			app.show();
			return;
		}
		if (GameState.mode == 4) {
			clearCache();
			app.show();
			return;
		}
		// While a result is shown, select reloads through state 15 and every other key is
		// swallowed.
		if ((resultCode > 0) && (GameState.mode == 2)) {
			if ((key == GamePanel.keySelect) || (key == 5)) {
				setState(15);
			}

			return;
		}
		// Key 11 acts only while progress is held at 10. The tutorial stage starts the 24-tick
		// sweep at once; elsewhere open(2) is called, and onMenuAction(2) starts the same sweep
		// when key action 2 is 1.
		if ((key == 11) && (progress == 10)) {
			if ((levelType == 0) && (game.stage == 0)) {
				animTicks = 24;
				startOffset = game.getProgress();
			} else {
				saveData.open(2);
			}
		} else if (heldCard != null) {
			// While a card is held, movement keys go to the board cursor.
			battleView.onKey(key);
			// Key 12 drops the held card and puts the board cursor back at row 2, column 3, the same
			// start used when a card is picked.
			if (key == 12) {
				heldCard = null;
				battleView.row = 2;
				battleView.column = 3;
			}
		} else {
			if ((key == GamePanel.keyLeft) || (key == 4)) {
				// The hand cursor wraps columns 0..4, and up or down toggles between rows 0 and 1.
				// Keys 3 and 1 pan the camera 30 pixels.
				cursorCol = cursorCol == 0 ? 4 : cursorCol - 1;
			} else if ((key == GamePanel.keyRight) || (key == 6)) {
				cursorCol = cursorCol == 4 ? 0 : cursorCol + 1;
			} else if ((key == GamePanel.keyUp) || (key == GamePanel.keyDown)
					|| (key == 2) || (key == 8)) {
				cursorRow = cursorRow == 1 ? 0 : 1;
			} else if (key == 3) {
				BattleView.moveCamera(30);
			} else if (key == 1) {
				BattleView.moveCamera(-30);
			}
			// In the first tutorial substage, reaching slot 0 shows tips 1 and then 2, and each
			// tip consumes the key.
			if ((levelType == 0) && (game.stage == 0) && (game.substage == 0)
					&& (cursorRow == 0)
					&& (cursorCol == 0)) {
				if ((hintStep == 1) || (hintStep == 2)) {
					TipDialog.showNumber(hintStep++, 2);
					return;
				}
			}
		}
		if ((key == GamePanel.keySelect) || (key == 5)
				|| (key == GamePanel.keySoft1)) {
			if (heldCard != null) {
				// A placement that placeArm refuses keeps the card held.
				if (game.placeArm(heldCard, battleView.row, battleView.column)) {
					heldCard = null;
					if ((levelType == 0) && (game.stage == 0)
							&& (game.substage == 0)
							&& (cursorRow == 0)
							&& (cursorCol == 0)
							&& (hintStep == 4)) {
						TipDialog.showNumber(hintStep++, 2);
						return;
					}
				}
			} else {
				// The board cursor starts at row 2, column 3 for each pick.
				battleView.row = 2;
				battleView.column = 3;
				int idx = cursorRow * 5 + cursorCol;
				// Empty slots are ignored, and tryPick returns a negative value when the card
				// cannot be taken.
				if (idx < game.selectedCards.size()) {
					int armIndex = game.tryPick(idx);
					if (armIndex >= 0) {
						if ((levelType == 0) && (game.stage == 0)
								&& (hintStep == 3)) {
							TipDialog.showNumber(hintStep++, 2);
						}
						// The held card is a fresh copy of the arm, not the hand card itself.
						heldCard = game.copyArm(armIndex);
						heldCard.setActive();
					}
				}
			}
		} else if (key == GamePanel.keySoft2) {
			inMenu = true;
			menuIndex = 0;
			music.stop();
			// The game is marked busy on pause only in mode 0.
			if (GameState.mode == 0) {
				GameState.busy = true;
			}
		}
	}

	private void resetCursor() {
		heldCard = null;
		cursorRow = 0;
		cursorCol = 2;
	}


	/**
	 * Up and down wrap over entries 0..6. Select acts on the entry: 0 resumes with the stage
	 * music, 1 reloads the level, 2 and 4 open screens in the shared sub-menu, 3 toggles music, 5
	 * goes to the main menu and drops the tip, and 6 ends the MIDlet. Soft key 2 resumes like
	 * entry 0.
	 */
	private void handleMenuKey(int key) {
		if ((key == GamePanel.keyUp) || (key == 2)) {
			menuIndex = menuIndex == 0 ? 6 : menuIndex - 1;
		} else if ((key == GamePanel.keyDown) || (key == 8)) {
			menuIndex = menuIndex == 6 ? 0 : menuIndex + 1;
		} else {
			if ((key == GamePanel.keySelect) || (key == GamePanel.keySoft1)
					|| (key == 5)) {
				switch (menuIndex) {
				case 0:
					inMenu = false;
					GameState.busy = false;

					this.music.loadWof(
							new StringBuffer().append("mid/bg")
									.append(this.game.stage >= 4 ? 3 : this.game.stage)
									.append(".mid").toString(), -1);

					break;
				case 1:
					inMenu = false;
					setState(15);
					GameState.busy = false;
					break;
				case 2:
					if (app.subMenu == null) {
						app.subMenu = new MenuScreen();
					}
					app.subMenu.enterBrief(this);
					break;
				case 3:
					WofLoader.setEnabled(!WofLoader.getEnabled());

					break;
				case 4:
					if (app.subMenu == null) {
						app.subMenu = new MenuScreen();
					}
					app.subMenu.enterHelp(this);
					break;
				case 5:
					app.showMainMenu();
					inMenu = false;
					GameState.busy = false;
					if (TipDialog.instance != null) {
						TipDialog.instance.clearAll();
						TipDialog.instance = null;
					}
					break;
				case 6:
					GamePanel.getMidlet().notifyDestroyed();
					break;
				}
				return;
			}
			if (key == GamePanel.keySoft2) {
				inMenu = false;
				menuIndex = 0;
				GameState.busy = false;

				this.music.loadWof(
						new StringBuffer().append("mid/bg")
								.append(this.game.stage >= 4 ? 3 : this.game.stage)
								.append(".mid").toString(), -1);
			}
		}
	}

	private void drawProgressBar(Graphics g, int x, int y) {
		int width = this.game.getProgress();
		// The fill width is the progress capped at 100, scaled to 116 pixels. For example, 50
		// gives 58.
		int len = width > 100 ? 100 : width;

		// Two rectangles one pixel apart leave a lighter edge on the right and bottom.
		g.setColor(8614995);
		g.fillRect(x, y, 118, 13);
		g.setColor(5655347);
		g.fillRect(x, y, 117, 12);

		ImageDrawer.drawRegion(
				g,
				ImageLoader.loadImage(this.imageCache, "/process.png"), 0, 0,
				len * 116 / 100, 11, 0, x + 1, y + 1, 0);
	}

	public final void show() {
		super.show();
		// Registers this view with GameLoop as part of showing it.
		GameLoop.setScreen(this);
	}

	/**
	 * Platform callback when the screen is hidden: the music pauses and the game is marked busy.
	 */
	public final void hideNotify() {
		music.pause();
		GameState.busy = true;
	}

	public final void showNotify() {
		music.resume();
		// The pause menu keeps the game busy until it is closed.
		if (!inMenu) {
			GameState.busy = false;
		}
	}

	public final void playFailMusic() {
		this.music.loadWof("mid/fail.mid", 1);
	}

	/**
	 * Handles the answer for item i after saveData.open(i). Item 1 returns to the app, item 2
	 * starts the sweep, item 3 grants 9999 sun with the infinite display, and item 4 sets
	 * optionFlag. Items 2 and 3 reset their count through saveCount(i+1, 0).
	 */
	public final void onMenuAction(int i) {
		switch (i) {
		case 1:
			app.show();
			break;
		case 2:
			if (saveData.getKeyAction(i) == 1) {
				this.animTicks = 24;
				this.startOffset = this.game.getProgress();
				saveData.model.saveCount(i + 1, 0);
				return;
			}

			break;
		case 3:
			if (saveData.getKeyAction(i) == 2) {
				GameBoard.sun = 9999;
				this.infiniteFlag = true;
				saveData.model.saveCount(i + 1, 0);
				return;
			}

			this.infiniteFlag = false;
			break;
		case 4:
			if (saveData.getKeyAction(i) == 2) {
				optionFlag = true;
				return;
			}

			optionFlag = false;
		}
	}
}
