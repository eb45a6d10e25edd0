/*
 * An enemy sprite whose frames, speed, damage and starting hp come from a CardData, advanced and
 * drawn by one paintScrolling call per frame. The state field selects what that call does: 0 only
 * animates, 1 walks left, 2 hits a UnitSprite target, 3 blinks during a fall sequence.
 * setMoveSequence, setNormalSequence, setFallSequence and engage each set state and a matching
 * frame sequence together. Movement, animation in states 1 and 2, and damage all pause unless
 * GameState.mode is 0 and GameState.busy is false.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ActorSprite extends Sprite {
    public CardData cardData = null;
    public int state = 0;
    /**
     * posX and posY are world coordinates; the sprite is drawn at posX minus the view offset.
     */
    public int posX = 0, posY = 0, hp = 100;

    private UnitSprite target = null;
    /**
     * ticks counts frames toward the next hit; timer counts down the type 11 relocation.
     */
    private int ticks = 0, timer = 0;
    public int waitMode = 0, waitCount = 0;

    static {
        new Hashtable(3);
    }

    public static int[][][] stageEnemyTypes = new int[][][]{
            {{0, 1}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3}},
            {{0, 4}, {0, 1, 3, 4}, {1, 2, 5, 0}, {1, 2, 5, 6}, {7, 2, 5, 6}},
            {{0, 1, 8, 9}, {6, 4, 8, 7}, {1, 5, 8, 9}, {6, 4, 8, 7}, {6, 4, 8, 11}},
            {{0, 1, 8, 9}, {6, 4, 8, 7}, {1, 5, 8, 9}, {6, 4, 8, 7}, {6, 4, 8, 11}}
    };

    public ActorSprite(CardData cardData) {
        // Frames sit side by side in one row, so a 120-wide image with frameCount 4 gives 30-pixel
        // frames.
        super(cardData.image, cardData.image.getWidth() / cardData.frameCount, cardData.image.getHeight());
        this.cardData = cardData;
        this.hp = cardData.hp;
    }

    public final void paintPreview(Graphics g, int x, int y) {
        g.setColor(0x8f511c);
        g.fillRect(x, y, 50, 40);

        // The clip keeps the sprite inside the 50 by 40 box; it is reset to the full screen before
        // the overlay image is drawn.
        g.setClip(x, y, 50, 40);

        setFrame(0);
        int w = getWidth();
        int h = getHeight();
        // A 30 by 20 frame at x 10, y 5 lands at 20, 15, centred in the box.
        setPosition(x + (50 - w) / 2, y + (40 - h) / 2);
        paint(g);

        g.setClip(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
        ImageDrawer.drawImage(g, ImageLoader.loadImage(GameState.cache, "/s_wbg1.png"), x, y, 0);
    }

    public final void paintCentered(Graphics g, int x, int y) {
        int w = getWidth();
        int h = getHeight();
        setPosition(x + (58 - w) / 2, y + (58 - h) / 2);
        paint(g);
        // Advancing after painting makes each call show the next frame.
        nextFrame();
    }

    public final void paintScrolling(Graphics g, int viewX) {
        // Type 8 is drawn 18 pixels above posY, every other type 10.
        if (this.cardData.type == 8)
            setPosition(-viewX + this.posX, this.posY - 18);
        else
            setPosition(-viewX + this.posX, this.posY - 10);

        switch (this.state) {
            case 0:
                nextFrame();
                // Paints only when some part of the sprite overlaps the horizontal range 0 to
                // screenWidth.
                if (getX() <= GamePanel.screenWidth && getX() + getWidth() > 0)
                    paint(g);
                break;
            case 1:
                if (GameState.mode == 0 && !GameState.busy) {
                    // Wait mode 1 moves only on every third count and mode 2 holds still; both
                    // return to mode 0 when waitCount reaches 0. With waitCount 9, mode 1 steps at
                    // counts 6, 3 and 0, three steps over nine frames.
                    if (this.waitMode == 1) {
                        this.waitCount--;
                        if (this.waitCount % 3 == 0) this.posX -= this.cardData.step;
                        if (this.waitCount == 0) this.waitMode = 0;

                    } else if (this.waitMode == 2) {
                        this.waitCount--;
                        if (this.waitCount == 0) this.waitMode = 0;

                    } else {
                        this.posX -= this.cardData.step;
                    }
                }
                if (GameState.mode == 0 && !GameState.busy) nextFrame();

                // type 11 jumps to a random spot when its timer runs out or it gets too far left
                if (this.cardData.type == 11 && (--this.timer == -1 || this.posX < 70)) {
                    int r = Math.abs((new Random()).nextInt());
                    // r % 240 puts posX between 70 and 309, and r % 5 picks one of five lanes.
                    this.posX = 70 + r % 240;
                    this.posY = WaveScheduler.laneY(r % 5);
                    this.timer = 50;
                    setMoveSequence();
                }

                if (getX() <= GamePanel.screenWidth && getX() + getWidth() > 0)
                    paint(g);
                break;
            case 2:
                if (this.target != null) {
                    this.ticks++;
                    // Damage lands once every 10 ticks, and only while mode is 0 and nothing is
                    // busy; one that fell due while busy lands on the first tick after.
                    if (this.ticks >= 10 && GameState.mode == 0 && !GameState.busy) {
                        this.ticks = 0;
                        // Damage is taken only from positive health; once health is 0 or less the
                        // actor drops its target and walks on.
                        if (this.target.health > 0) this.target.health -= this.cardData.damage;
                        if (this.target.health <= 0) {
                            setMoveSequence();
                            this.target = null;
                        }
                        // Type 9 starts its fall sequence after every hit, whether or not the
                        // target survived.
                        if (this.cardData.type == 9) setFallSequence();
                    }
                } else {
                    // Without a target, state 2 falls back to walking.
                    setMoveSequence();
                }

                if (GameState.mode == 0 && !GameState.busy) nextFrame();

                if (this.cardData.type == 11 && (--this.timer == -1 || this.posX < 70)) {
                    int r = Math.abs((new Random()).nextInt());
                    this.posX = 70 + r % 240;
                    this.posY = WaveScheduler.laneY(r % 5);
                    this.timer = 50;
                    setMoveSequence();
                }

                if (getX() <= GamePanel.screenWidth && getX() + getWidth() > 0)
                    paint(g);
                break;
            case 3:
                // Painted only in the later half of each 400 ms cycle, so the sprite blinks.
                long m = System.currentTimeMillis() % 400L;
                if (m > 200L) {
                    if (getX() <= GamePanel.screenWidth && getX() + getWidth() > 0)
                        paint(g);

                    // This condition holds whenever mode is 0 or busy is false.
                    if (GameState.mode == 0 || (!GameState.busy && GameState.mode != 0))
                        nextFrame();
                }
                break;
        }
    }

    public final void paintOffset(Graphics g, int viewX) {
        // Shows frame 0, 15 pixels above posY.
        setPosition(-viewX + this.posX, this.posY - 15);
        setFrame(0);
        paint(g);
    }

    public final void setMoveSequence() {
        this.state = 1;
        // Clearing the target keeps a later engage from reusing an old one.
        this.target = null;
        switch (this.cardData.type) {
            case 0:
                setFrameSequence(new int[]{0, 0, 1, 1});
                break;
            case 8:
                setFrameSequence(new int[]{1, 1, 2, 2});
                break;
            default:
                setFrameSequence(new int[]{0, 0, 1, 1});
                break;
        }
    }

    public final void setNormalSequence() {
        this.state = 0;
        switch (this.cardData.type) {
            case 0:
                setFrameSequence(new int[]{0, 0, 1, 1});
                break;
            case 8:
                setFrameSequence(new int[]{0, 0});
                break;
            default:
                setFrameSequence(new int[]{0, 0, 1, 1});
                break;
        }
    }

    public final void setFallSequence() {
        this.state = 3;
        if (this.cardData.type == 8) {
            setFrameSequence(new int[]{1, 1, 1});
        } else if (this.cardData.type == 9) {
            setFrameSequence(new int[]{2, 2, 3, 3, 4, 4, 5, 5});
        } else {
            // new int[3] is {0, 0, 0}, holding frame 0 for three frames.
            setFrameSequence(new int[3]);
        }
    }

    public final void engage(UnitSprite t) {
        // Damage to t is then applied by paintScrolling in state 2.
        this.state = 2;
        this.target = t;
        if (this.cardData.type == 9) {
            setFrameSequence(new int[]{0, 0, 1, 1});
        } else if (this.cardData.type == 8) {
            setFrameSequence(new int[]{2, 2, 3, 3});
        } else if (this.cardData.type == 10) {
            setFrameSequence(new int[]{0, 0, 1, 1});
        } else {
            setFrameSequence(new int[]{1, 1, 2, 2});
        }
    }
}
