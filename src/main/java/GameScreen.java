/*
 * Runs the screens shown before gameplay as a small state machine kept in one byte: a sound
 * prompt, a splash, a cover, a six-row main menu, a save list and a map intro. setState is the
 * single entry point for each state: it clears the per-screen image cache, does that state's setup
 * and repaints, and show reruns it for the current state. Input arrives through onAction, which
 * gives keys to an open TipDialog first. paint draws the current state and also advances the
 * splash and menu animations, while onShow steps the timed changes. Confirming a save entry hands
 * control to the shared GameView.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GamePanel
{
    /**
     * Holds images for the current screen only, keyed by resource path and filled through
     * ImageLoader.loadImage. setState clears it on every change so the previous screen's images
     * can be collected.
     */
    private Hashtable imageCache;
    // 12: sound prompt, 0: splash, 9: cover, 1: main menu, 10: save slots, 11: map intro
    private byte state;
    /**
     * Game view shared by the menu and both save-list paths. It is built on first need and then
     * reused.
     */
    public GameView gameMenu;
    /**
     * Main-menu row, 0 to 5 with wraparound. It also fixes the y of the bar, flag and label, at 30
     * px per row from y = 100.
     */
    private byte cursor;
    public MenuScreen subMenu;
    /**
     * Paused and resumed by hideNotify and showNotify, stopped on entering the save list, and
     * given the map tune in the intro.
     */
    public WofLoader music;
    /**
     * Read by onShow in the main menu. While it is set, fadeProgress rises by 10 per call and the
     * game view is shown once the value passes 100.
     */
    private boolean transitioning;
    private int fadeProgress;
    private IntroView mapScene;
    /**
     * Selects the layout of state 10. Value 1 follows menu row 0 through the map intro and gives
     * three slots plus a reset row. Value 0 follows menu row 1 and gives two entries.
     */
    private int mode;
    /**
     * Set while the display is hidden. onShow then skips all stepping and repainting.
     */
    private boolean paused;
    /**
     * Slide-in step of the main-menu bar, 0 to 5. paintMenu advances it once per paint and each
     * cursor move resets it to 0.
     */
    private int animFrame;
    /**
     * Counts paints during the splash. It picks the logo image and ends the splash at 50.
     */
    private int splashTimer;
    /**
     * Save-list row: 0 to 3 in mode 1, 0 or 1 in mode 0.
     */
    private int selection;

    public GameScreen()
    {
        this.state = 0;
        this.imageCache = new Hashtable(3);
        this.cursor = 0;
        this.subMenu = null;
        this.music = new WofLoader();
        this.transitioning = false;
        this.fadeProgress = 0;
        this.mapScene = null;
        this.mode = 0;
        this.paused = false;
        this.animFrame = 0;
        this.splashTimer = 0;
        this.selection = 0;
        setFullScreenMode(true);
        // show runs setState for the current state 0 first, which creates and starts the game loop
        // and registers this screen. Only after that does the sound prompt become the state.
        show();
        this.setState((byte)12);
        this.paused = false;
    }

    /**
     * Every state change passes here, including re-entering the same state from show. A state not
     * listed below only gets the cache cleared, a collection request and a repaint.
     */
    private void setState(final byte state) {
        this.state = state;
        this.imageCache.clear();
        switch (this.state) {
            case 0: {
                // GameState.loop is static, so the loop is created and configured once. Later
                // visits to the splash only call start.
                if (GameState.loop == null) {
                    GameState.loop = new GameLoop();
                    GameLoop.setScreen(this);
                    GameLoop.setFrameDelay(100);
                }
                GameState.loop.start();
                break;
            }
            case 1: {
                this.animFrame = 0;
                // A fresh TouchRegions replaces any earlier one and is installed as this panel's
                // pointerHandler.
                GameState.touchRegions = new TouchRegions();
                // Six touch rows on the drawn rows, 30 px apart from y = 100, each 172x29 and all
                // reported as keySelect. Row 2, for example, starts at y = 160.
                for (int i = 0; i < 6; ++i) {
                    GameState.touchRegions.addRegion(GamePanel.keySelect, 18, 100 + 30 * i, 172, 29);
                }
                this.pointerHandler = GameState.touchRegions;
                break;
            }
            case 10: {
                // Entering the save list always starts on row 0 and silences the music.
                this.selection = 0;
                this.music.stop();
                break;
            }
            case 11: {
                // An existing intro scene is kept. It is released and set to null when it finishes
                // or is skipped.
                if (this.mapScene == null) {
                    this.mapScene = new IntroView();
                }
                this.music.loadWof("mid/map.mid", -1);
                break;
            }
        }
        // Requests collection right after the cache is emptied, so the dropped images can be freed
        // before the new screen loads its own.
        System.gc();
        this.repaint();
    }

    /**
     * In the main menu a tap first moves the cursor to the touched row index and then runs the
     * tap's action through onAction, so tapping row 2 confirms the third entry directly. In other
     * states only the action is passed on.
     */
    @Override
    public final void onPointer(final int action, final int index) {
        switch (this.state) {
            case 1: {
                this.cursor = (byte)index;
                this.repaint();
                break;
            }
        }
        this.onAction(action);
    }

    @Override
    public final void onAction(final int action) 
    {
        // An open tip dialog takes every key, so the screen underneath does not react until the
        // dialog is dismissed. The repaint at the end still happens.
        if (TipDialog.instance != null) 
        {
            TipDialog.instance.handleKey(action);
        } 
        else 
        {
            switch (this.state) 
            {
                case 12: 
                {
                    // Soft key 1 turns sound on and soft key 2 turns it off, and both go on to the
                    // splash. Other keys are ignored.
                    if (action == GamePanel.keySoft1) 
                    {
                        WofLoader.setEnabled(true);
                        this.setState((byte)0);
                        break;
                    }
                    if (action == GamePanel.keySoft2) 
                    {
                        WofLoader.setEnabled(false);
                        this.setState((byte)0);
                        break;
                    }
                    break;
                }
                case 1: 
                {
                    this.navigateMenu(action);
                    break;
                }
                case 9: 
                {
                    // Any nonzero action leaves the cover for the main menu.
                    if (action != 0) 
                    {
                        this.setState((byte)1);
                        break;
                    }
                    break;
                }
                case 10: 
                {
                    // The literal codes 2 and 8 are accepted next to keyUp and keyDown, as in
                    // navigateMenu. In mode 1 the four rows wrap (0 up to 3, 3 down to 0). In mode
                    // 0 both directions toggle, because ++selection % 2 turns 0 into 1 and 1 into
                    // 0.
                    if (action == GamePanel.keyUp || action == 2) 
                    {
                        if (this.mode == 1) 
                        {
                            this.selection = ((this.selection == 0) ? 3 : (this.selection - 1));
                        } 
                        else 
                        {
                            this.selection = ++this.selection % 2;
                        }
                        break;
                    }
                    if (action == GamePanel.keyDown || action == 8) 
                    {
                        if (this.mode == 1) 
                        {
                            this.selection = ((this.selection == 3) ? 0 : (this.selection + 1));
                        } 
                        else 
                        {
                            this.selection = ++this.selection % 2;
                        }
                        break;
                    }
                    // Only keySelect, keySoft1 and the code 5 confirm. keySoft2 goes back to the
                    // main menu and anything else is ignored.
                    if (action != GamePanel.keySelect && action != GamePanel.keySoft1 && action != 5) 
                    {
                        if (action == GamePanel.keySoft2) 
                        {
                            this.setState((byte)1);
                        }
                        break;
                    }
                    if (this.gameMenu == null) {
                        this.gameMenu = new GameView(this);
                    }
                    // Mode 0 always plays slot 3 with level type 1. Row 1 first writes (0,0,0)
                    // with slot 3 selected and saves, while row 0 keeps the stored values.
                    if (this.mode == 0) {
                        if (this.selection == 0) {
                            this.gameMenu.setLevelType(1);
                            GameState.config.slot = 3;
                        } else {
                            GameState.config.slot = 3;
                            GameState.config.setValues(0, 0, 0);
                            GameState.config.saveData();
                            this.gameMenu.setLevelType(1);
                        }
                        // Once the game view is shown, this screen's images are no longer drawn,
                        // so the cache is emptied.
                        this.gameMenu.show();
                        this.clearImageCache();
                        break;
                    }
                    // The reset row writes slot 0 as (0,0,0) and slots 1 and 2 as (1,0,0), then
                    // saves once. It stays on this screen and leaves slot at 2.
                    if (this.selection == 3) {
                        for (int i = 0; i < 3; ++i) {
                            GameState.config.slot = i;
                            GameState.config.setValues((i == 0) ? 0 : 1, 0, 0);
                        }
                        GameState.config.saveData();
                        break;
                    }
                    // Slots 0..2 start level type 0 in the chosen slot.
                    this.gameMenu.setLevelType(0);
                    GameState.config.slot = this.selection;
                    this.gameMenu.show();
                    this.clearImageCache();
                    break;
                }
                case 11: {
                    // Soft key 2 skips the intro: the scene is released and the save list opens,
                    // the same path onShow takes when the intro finishes.
                    if (action == GamePanel.keySoft2) {
                        this.mapScene.release();
                        this.mapScene = null;
                        this.setState((byte)10);
                        break;
                    }
                    break;
                }
            }
        }
        this.repaint();
    }
    
    private void navigateMenu(final int action) {
        // Up from row 0 wraps to row 5 and down from row 5 wraps to row 0. Each move restarts the
        // bar slide-in.
        if (action == GamePanel.keyUp || action == 2) {
            this.cursor = (byte)((this.cursor == 0) ? 5 : (this.cursor - 1));
            this.animFrame = 0;
        } else if (action == GamePanel.keyDown || action == 8) {
            this.cursor = (byte)((this.cursor == 5) ? 0 : (this.cursor + 1));
            this.animFrame = 0;
        }
        // Rows 2 to 4 share one MenuScreen that is built on first use, and row 5 ends the MIDlet.
        if (action == GamePanel.keySelect || action == 5) {
            switch (this.cursor) {
                case 5: {
                    GamePanel.getMidlet().notifyDestroyed();
                    break;
                }
                case 4: {
                    if (this.subMenu == null) {
                        this.subMenu = new MenuScreen();
                    }
                    this.subMenu.enterAbout(this);
                    break;
                }
                case 3: {
                    if (this.subMenu == null) {
                        this.subMenu = new MenuScreen();
                    }
                    this.subMenu.enterHelp(this);
                    break;
                }
                case 2: {
                    if (this.subMenu == null) {
                        this.subMenu = new MenuScreen();
                    }
                    this.subMenu.enterBrief(this);
                    break;
                }
                case 1: {
                    if (this.gameMenu == null) {
                        this.gameMenu = new GameView(this);
                    }
                    // If getKeyAction(1) on the save data is below 2, the save data's open(1) runs
                    // instead of the save list. Otherwise the two-entry list (mode 0) opens.
                    if (this.gameMenu.saveData.getKeyAction(1) < 2) {
                        this.gameMenu.saveData.open(1);
                    } else {
                        this.mode = 0;
                        this.setState((byte)10);
                    }
                    break;
                }
                case 0: {
                    // Row 0 goes through the map intro, which ends in the four-row save list (mode
                    // 1).
                    this.mode = 1;
                    this.setState((byte)11);
                    break;
                }
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        // paint also drives the splash: each splash paint raises splashTimer, so the 50th paint
        // moves on to the cover.
        switch (this.state) {
            case 0: {
                this.paintSplash(graphics);
                if (++this.splashTimer == 50) {
                    this.setState((byte)9);
                    break;
                }
                break;
            }
            case 12: {
                paintSoundPrompt(graphics);
                break;
            }
            case 10: {
                this.paintSaveMenu(graphics);
                break;
            }
            case 11: {
                // setState(11) builds the scene before the state is painted, so it is present
                // here.
                this.mapScene.drawScene(graphics);
                break;
            }
            case 9: {
                this.paintCover(graphics);
                break;
            }
            case 1: {
                this.paintMenu(graphics);
                break;
            }
        }
        // A 1 px white frame is drawn on the screen edge over every state.
        graphics.setColor(16777215);
        graphics.drawRect(0, 0, GamePanel.screenWidth - 1, GamePanel.screenHeight - 1);
    }
    
    private void paintMenu(final Graphics graphics) {
        // Draws in layers: the background, a flag beside the current row, the highlight bar and
        // the row's text label. Every y follows the cursor at 30 px per row.
        ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/spl_bg.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/flag1.png"), 55, 102 + 30 * this.cursor, Graphics.TOP | Graphics.LEFT);
        // For the first 5 paints after a move, the two halves of the bar slide in from the edges
        // by 11 px per frame. At frame 3 the left half starts at x = 33 and the right half ends 33
        // px from the right edge. From frame 5 the whole 129 px bar sits at x = 55.
        if (this.animFrame < 5) {
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/kk.png"), 0, 29, 64, 29, 0, 11 * this.animFrame, 100 + 30 * this.cursor, 0);
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/kk.png"), 65, 29, 64, 29, 0, GamePanel.screenWidth - 11 * this.animFrame, 100 + 30 * this.cursor, Graphics.TOP | Graphics.RIGHT);
            ++this.animFrame;
        } else {
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/kk.png"), 0, 0, 129, 29, 0, 55, 100 + 30 * this.cursor, 0);
        }
        // menu.png holds one 16 px label per row, so row 4 uses source y 64 and is drawn at y =
        // 227.
        ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/menu.png"), 0, this.cursor * 16, 70, 16, 0, 85, 107 + this.cursor * 30, 0);
    }
    
    private void paintSplash(final Graphics graphics) {
        // The black fill comes first and the logo phase paints white over it. Counted in paints, 0
        // to 29 show logo.png on white, 30 to 32 logo0, 33 to 35 logo1, then logo2 until the
        // switch at 50.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
        Image image = null;
        if (this.splashTimer < 30) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
            image = ImageLoader.loadImage(this.imageCache, "/logo.png");
        } else if (this.splashTimer >= 30 && this.splashTimer < 33) {
            image = ImageLoader.loadImage(this.imageCache, "/logo0.png");
        } else if (this.splashTimer >= 33 && this.splashTimer < 36) {
            image = ImageLoader.loadImage(this.imageCache, "/logo1.png");
        } else {
            image = ImageLoader.loadImage(this.imageCache, "/logo2.png");
        }
        ImageDrawer.drawImage(graphics, image, GamePanel.screenWidth / 2, GamePanel.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
    
    public final void onShow() {
        // While hidden nothing steps or repaints, and only the collection request still runs.
        if (!this.paused) {
            switch (this.state) {
                case 1: {
                    if (this.transitioning) {
                        // With fadeProgress starting at 0, the view is created on the call that
                        // sees 30 and shown on the call that raises the value from 100 to 110.
                        if (this.fadeProgress == 30 && this.gameMenu == null) {
                            this.gameMenu = new GameView(this);
                        }
                        this.fadeProgress += 10;
                        if (this.fadeProgress > 100) {
                            this.transitioning = false;
                            this.gameMenu.show();
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                }
                case 11: {
                    if (this.mapScene != null) {
                        // A finished intro is released and replaced by the save list. Otherwise
                        // the intro advances one step.
                        if (this.mapScene.isFinished()) {
                            this.mapScene.release();
                            this.mapScene = null;
                            this.setState((byte)10);
                            break;
                        }
                        this.mapScene.update();
                        break;
                    } else {
                        break;
                    }
                }
            }
            this.repaint();
        }
        System.gc();
    }
    
    private void clearImageCache() {
        this.imageCache.clear();
    }
    
    public final void show() {
        // Rerunning setState for the current state redoes that state's setup (cache, touch rows,
        // music) each time the screen is shown again. This screen is then registered with the loop
        // before the panel is shown.
        this.setState(this.state);
        GameLoop.setScreen(this);
        super.show();
    }
    
    private void paintCover(final Graphics graphics) {
        ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/cover.png"), 0, 0, 0);
        // In the second half of each 600 ms cycle the prompt text appears and both figures move 3
        // px inward, which makes the text blink and the figures bob.
        if (System.currentTimeMillis() % 600L > 300L) {
            graphics.setColor(16777215);
            graphics.setFont(Fonts.smallFont);
            graphics.drawString("按任意键继续", GamePanel.screenWidth >> 1, GamePanel.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
            ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/f2.png"), 43, 130, 0);
            ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/f1.png"), GamePanel.screenWidth - 40 - 3, 130, Graphics.TOP | Graphics.RIGHT);
        } else {
            ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/f2.png"), 40, 130, 0);
            ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/f1.png"), GamePanel.screenWidth - 40, 130, Graphics.TOP | Graphics.RIGHT);
        }
    }
    
    private void paintSaveMenu(final Graphics graphics) {
        // The header and the key labels come from MenuScreen with id 3 and frame both layouts.
        MenuScreen.drawHeader(graphics, 3);
        if (this.mode == 1) {
            graphics.setColor(16777215);
            // Rows are 50 px apart from y = 80. Each row shows its slot's stored values as level
            // type 0 from values[3i] and values[3i+1], so slot 2 reads values[6] and values[7].
            for (int i = 0; i < 3; ++i) {
                ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/save.png"), 50, 80 + 50 * i, 0);
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 0, 16 * i, 43, 16, 0, 70, 80 + 50 * i, 0);
                drawScore(graphics, GamePanel.screenWidth >> 1, 105 + 50 * i, 0, GameState.config.values[i * 3], GameState.config.values[i * 3 + 1]);
                if (i == this.selection) {
                    ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 0, 48, 43, 16, 0, 68, 80 + 50 * i, 0);
                }
            }
            // The reset row sits at y = 230 and switches to its highlighted strip, source y 80
            // instead of 64, when it is selected.
            if (this.selection == 3) {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 68, 80, 32, 16, 0, 70, 230, 0);
            } else {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 68, 64, 32, 16, 0, 70, 230, 0);
            }
            // The marker follows 84 + 50 * selection, so selection 3 puts it at y = 234 beside the
            // reset row. It shifts 3 px every 300 ms.
            if (System.currentTimeMillis() % 600L > 300L) {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/flag.png"), 0, 7, 22, 7, 0, GamePanel.screenWidth - 80, 84 + 50 * this.selection, Graphics.TOP | Graphics.RIGHT);
            } else {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/flag.png"), 0, 7, 22, 7, 0, GamePanel.screenWidth - 80 - 3, 84 + 50 * this.selection, Graphics.TOP | Graphics.RIGHT);
            }
        } else {
            graphics.setColor(16777215);
            ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/save.png"), 50, 80, Graphics.TOP | Graphics.RIGHT);
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 43, 0, 57, 16, 0, 60, 80, Graphics.TOP | Graphics.LEFT);
            // Mode 0 shows two level-type-1 counts, from values[12] and values[9], above two
            // option strips at y = 190 and 220.
            drawScore(graphics, 130, 80, 1, GameState.config.values[12], 0);
            ImageDrawer.drawImage(graphics, ImageLoader.loadImage(this.imageCache, "/save.png"), 50, 130, Graphics.TOP | Graphics.RIGHT);
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 43, 16, 57, 16, 0, 60, 130, Graphics.TOP | Graphics.LEFT);
            drawScore(graphics, 130, 130, 1, GameState.config.values[9], 0);
            if (this.selection == 0) {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 0, 64, 57, 16, 0, GamePanel.screenWidth >> 1, 190, Graphics.TOP | Graphics.HCENTER);
            } else {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 43, 32, 57, 16, 0, GamePanel.screenWidth >> 1, 190, Graphics.TOP | Graphics.HCENTER);
            }
            if (this.selection == 1) {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 0, 80, 61, 16, 0, GamePanel.screenWidth >> 1, 220, Graphics.TOP | Graphics.HCENTER);
            } else {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/cundang.png"), 43, 48, 57, 16, 0, GamePanel.screenWidth >> 1, 220, Graphics.TOP | Graphics.HCENTER);
            }
            // Two flags frame the chosen option at y = 195 + 30 * selection and move 3 px inward
            // in the other half of each 600 ms cycle.
            if (System.currentTimeMillis() % 600L > 300L) {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/flag.png"), 0, 0, 22, 7, 0, 50, 195 + 30 * this.selection, 0);
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/flag.png"), 0, 7, 22, 7, 0, GamePanel.screenWidth - 50, 195 + 30 * this.selection, Graphics.TOP | Graphics.RIGHT);
            } else {
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/flag.png"), 0, 0, 22, 7, 0, 53, 195 + 30 * this.selection, 0);
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(this.imageCache, "/flag.png"), 0, 7, 22, 7, 0, GamePanel.screenWidth - 53, 195 + 30 * this.selection, Graphics.TOP | Graphics.RIGHT);
            }
        }
        MenuScreen.drawKeyLabels(graphics, 3, 2);
    }
    
    public final void showMainMenu() {
        // state is set directly, and show then runs setState(1), which resets the slide-in and
        // rebuilds the touch rows.
        this.state = 1;
        this.repaint();
        this.show();
    }
    
    /**
     * levelType 1 draws a label and then stage+1 right-aligned, ending at x+35 with 7 px per digit.
     * For stage 41 it shows 42: 2 at x+28 and 4 at x+21. Otherwise substage and stage-1 each pick a
     * single 7 px digit cell.
     */
    public static void drawScore(final Graphics graphics, final int x, final int y, final int levelType, final int stage, final int substage) {
        if (levelType == 1) {
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/liang.png"), 0, 62, 30, 14, 0, x, y, 0);
            int number = stage + 1;
            int digitX = x + 35;
            // digits are drawn right to left, at least one digit
            do {
                final int digit = number % 10;
                number /= 10;
                digitX -= 7;
                ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/cou.png"), 7 * digit, 0, 7, 10, 0, digitX, y + 3, 0);
            } while (number != 0);
            return;
        }
        // stage 0 uses the short 30 px label and one digit at x+30. Other values use the 38 px
        // label and two digits.
        if (stage == 0) {
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/liang.png"), 0, 76, 30, 14, 0, x, y, 0);
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/liang.png"), 7 * substage, 52, 7, 10, 0, x + 30, y + 2, 0);
        }
        else {
            // For stage 3 and substage 4, the code takes digit cells at source x 14 and 28 and
            // draws them at x+26 and x+38.
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/liang.png"), 0, 62, 38, 14, 0, x, y, 0);
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/liang.png"), 7 * (stage - 1), 52, 7, 10, 0, x + 26, y + 2, 0);
            ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/liang.png"), 7 * substage, 52, 7, 10, 0, x + 38, y + 2, 0);
        }
    }
    
    private static void paintSoundPrompt(final Graphics graphics) {
        // The question is centred at y = 130. The bottom-left and bottom-right labels mark the two
        // answers that onAction reads from keySoft1 and keySoft2.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
        graphics.setColor(16777215);
        graphics.setFont(Fonts.smallFont);
        graphics.drawString("是否开启音效？", GamePanel.screenWidth >> 1, 130, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("是", 2, GamePanel.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("否", GamePanel.screenWidth - 2, GamePanel.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    public final void hideNotify() {
        // Pausing the music and setting paused stop onShow from stepping while hidden, and
        // showNotify undoes both.
        this.music.pause();
        this.paused = true;
    }
    
    public final void showNotify() {
        this.music.resume();
        this.paused = false;
    }
}
