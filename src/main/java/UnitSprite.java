/*
 * A game Sprite for a card unit, cut into equal-width frames from its CardData image strip. It
 * draws itself in a selection slot (drawAt, with cost digits, cooldown shade and lock), centred on
 * a tile, or as a linked stack through next. setIdle and setActive choose frame sequences by card
 * type, and variant records which of them was chosen. The static add*Effect methods turn a unit
 * into FloatEffect objects appended to GameBoard.projectiles, again by card type. All drawing of
 * overlays loads its images through the shared static imageCache.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UnitSprite
        extends Sprite {
    /**
     * Supplies the image, frameCount, cost, cooldown, health and type that every method here
     * reads.
     */
    public CardData cardData;
    /**
     * Shared by all instances and passed to ImageLoader.loadImage for the slot background, shade,
     * lock and digit images.
     */
    public static Hashtable imageCache = new Hashtable(3);
    /**
     * Read only by drawAt: 2 draws a full shade plus the lock, 1 a full shade, and 0 a partial
     * shade while cooldown is non-zero.
     */
    public int status = 0;
    /**
     * When positive, drawChain increments it on each call and paints only on odd values, so the
     * unit blinks.
     */
    public int delayTicks;
    /**
     * Remaining cooldown. resetCooldown sets it to cardData.cooldown, and drawAt shades a height
     * in proportion to it.
     */
    public int cooldown;
    public int phase;
    /**
     * Starts from cardData.health. For types 3 and 16, drawChain picks a damage frame from it.
     */
    public int health;
    /**
     * -1 until setIdle (0) or setActive (1) runs. setActive leaves it at 0 for types 1, 17 and 19.
     */
    public int variant;
    /**
     * Next unit in a singly linked stack. drawChain draws each one at the same coordinates.
     */
    public UnitSprite next;
    /**
     * Row and column offsets of a 3x3 neighbourhood, centre included; used by addAreaEffects.
     */
    private static int DIRECTIONS[][] =
            {{-1, -1},
                    {-1, 0},
                    {-1, 1},
                    {0, -1},
                    {0, 0},
                    {0, 1},
                    {1, -1},
                    {1, 0},
                    {1, 1}};

    static {
        // 各卡片的图片、数值、名称和说明
        String[][] cardInfo = {{"/a_gjc.png", "2", "\u5f13\u7bad\u5175", "\u53d1\u5c04\u5f13\u7bad\u5c04\u6740\u654c\u4eba"},
                {"/a_xhlcd.png", "3", "\u7cae\u8349\u888b",
                "\u81ea\u4ea7\u7cae\u8349\uff0c\u4fdd\u8bc1\u58eb\u5175\u4e0d\u997f\u809a\u5b50"},
                {"/a_tzzy.png", "2", "\u571f\u8d28\u70b8\u836f",
                "\u8f70\u70b8\u4e00\u7247\u533a\u57df\u7684\u654c\u4eba\uff0c\u653e\u4e0b\u5c31\u89c1\u6548"},
                {"/a_mz.png", "3", "\u6728\u6869\u5b50",
                "\u53ef\u4ee5\u62b5\u6321\u4e00\u9635\u5b50\u654c\u4eba\u7684\u8fdb\u653b"},
                {"/a_czdl.png", "2", "\u7c97\u5236\u5730\u96f7",
                "\u57cb\u4e0b\u5730\u96f7\uff0c\u751f\u6548\u540e\u8e29\u5230\u5b83\u5c31\u4f1a\u7206\u70b8"},
                {"/a_bjb.png", "3", "\u51b0\u7bad\u5175",
                "\u5c04\u6740\u654c\u4eba\uff0c\u5e76\u51cf\u7f13\u654c\u4eba\u884c\u8d70\u901f\u5ea6"},
                {"/a_mjs.png", "3", "\u6728\u67aa\u5175",
                "\u5c04\u51fa\u4e00\u4e2a\u4e2a\u6728\u67aa\uff0c\u5a01\u529b\u5f3a\u5927"},
                {"/a_hjs.png", "3", "\u706b\u7bad\u5175",
                "\u5c04\u51fa\u5e26\u706b\u7684\u7bad\u77e2(\u53ea\u80fd\u5728\u591c\u95f4\u4f7f\u7528)"},
                {"/a_yxw.png", "2", "\u591c\u5bb5\u7897",
                "\u591c\u95f4\u81ea\u4ea7\u5c11\u6570\u7cae\u8349(\u53ea\u80fd\u5728\u591c\u95f4\u4f7f\u7528)"},
                {"/a_dqd.png", "3", "\u6bd2\u6c14\u888b",
                "\u55b7\u51fa\u5177\u6709\u7a7f\u900f\u529b\u7684\u6bd2\u6c14(\u53ea\u80fd\u5728\u591c\u95f4\u4f7f\u7528)"},
                {"/a_ygzd.png", "1", "\u51dd\u56fa\u70b8\u5f39",
                "\u8ba9\u654c\u4eba\u51dd\u56fa\u5728\u539f\u5730\u4e0d\u52a8\u3002(\u53ea\u80fd\u5728\u591c\u95f4\u4f7f\u7528)"},
                {"/a_bjzc.png", "3", "\u51b0\u7bad\u6218\u8f66",
                "\u51b0\u4f4f\u5168\u90e8\u654c\u4eba(\u53ea\u80fd\u5728\u591c\u95f4\u4f7f\u7528)"},
                {"/a_zp.png", "1", "\u7af9\u6392",
                "\u6d6e\u5728\u6c34\u9762\u4e0a\uff0c\u4e0a\u9762\u53ef\u4ee5\u653e\u6b66\u5668\u88c5\u5907"},
                {"/a_hyzd.png", "2", "\u706b\u7130\u70b8\u5f39",
                "\u706b\u7130\u70e7\u6b7b\u4e00\u884c\u654c\u4eba\uff0c\u653e\u4e0b\u5c31\u89c1\u6548"},
                {"/a_yzj.png", "2", "\u91ce\u732a\u5939",
                "\u91ce\u732a\u5939\u9677\u9631\uff0c\u4f7f\u654c\u4eba\u9020\u6210\u81f4\u547d\u4f24\u5bb3"},
                {"/a_fhgh.png", "2", "\u9632\u62a4\u5149\u73af",
                "\u4fdd\u62a4\u6240\u5728\u4f4d\u7f6e\u6b66\u5668\u88c5\u5907\u4e0d\u53d7\u654c\u4eba\u4f24\u5bb3\uff0c\u9664\u975e\u9632\u62a4\u5149\u73af\u88ab\u6253\u6389"},
                {"/a_ccst.png", "3", "\u957f\u57ce\u77f3\u5757",
                "\u80fd\u591f\u62b5\u6321\u4efb\u4f55\u654c\u4eba\u4ece\u6b64\u8d8a\u8fc7\uff0c\u9664\u975e\u6253\u6389\u5b83"},
                {"/a_cdlcd.png", "3", "\u8d85\u5927\u7cae\u8349\u888b",
                "\u81ea\u4ea7\u7cae\u8349\uff0c\u4fdd\u8bc1\u58eb\u5175\u4e0d\u997f\u809a\u5b50\u4ea7\u91cf\uff1a\u666e\u901a\u7cae\u8349\u888b\u7684\u4e00\u500d"},
                {"/a_qlnjc.png", "3", "\u5f3a\u529b\u5f29\u7bad\u8f66",
                "\u7528\u5f29\u7bad\u653b\u51fb\u654c\u4eba(\u4f24\u5bb3\uff1a\u662f\u666e\u901a\u5f13\u7bad\u8f66\u7684\u56db\u500d)"},
                {"/a_xj.png", "3", "\u70c8\u706b\u9677\u9631",
                "\u8ba9\u654c\u4eba\u9677\u5165\u9677\u9631\uff0c\u4f7f\u654c\u4eba\u9020\u6210\u81f4\u547d\u4f24\u5bb3"}};
    }

    public UnitSprite(CardData d) {
        // Frame width is the strip width divided by frameCount: a 120-pixel strip with 4 frames
        // gives 30-pixel frames.
        super(d.image, d.image.getWidth() / d.frameCount, d.image.getHeight());

        cardData = null;
        next = null;
        delayTicks = 0;
        cooldown = 0;
        phase = 0;
        health = 100;
        variant = -1;
        cardData = d;
        // Overwrites the default of 100 set above, so the card's own health always wins.
        health = d.health;
    }

    /**
     * Draws a 31x40 selection slot: the sprite's first frame inset by one pixel, the slot
     * background over it, the cost, then a shade depending on status.
     */
    public final void drawAt(Graphics g, int x, int y) {
        setFrame(0);
        setPosition(x + 1, y + 1);
        paint(g);
        // Drawn after the sprite, so this image lies on top of it.
        ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/s_wbg.png"), x, y, 0);
        drawNumber(g, cardData.cost, x + 2, y + 29);
        // Clips to the slot so the shade and lock stay inside it. The clip is afterwards set to
        // the full screen, not restored to what it was.
        if (status == 2) {
            g.setClip(x, y, 31, 40);
            ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/tmbg.png"),
                    0, 0, 31, 36, 0, x, y + 1, 0);
            ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/lock.png"),
                    x + 4, y + 5, 0);
            g.setClip(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
        } else if (status == 1) {
            g.setClip(x, y, 31, 40);
            ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/tmbg.png"),
                    0, 0, 31, 36, 0, x, y + 1, 0);
            g.setClip(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
        } else if (status == 0 && cooldown != 0) {
            // Shade height scales 36 pixels by the cooldown left: 150 of 300 gives 18 pixels.
            // cardData.cooldown must be non-zero whenever cooldown is.
            ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/tmbg.png"),
                    0, 0, 31, cooldown * 36 / cardData.cooldown, 0, x, y + 1, 0);
        }
    }

    /**
     * Draws the same full shade as status 1, with no sprite, at a given slot.
     */
    public static void drawFrame(Graphics g, int x, int y) {
        g.setClip(x, y, 31, 40);
        ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/tmbg.png"),
                0, 0, 31, 36, 0, x, y + 1, 0);
        g.setClip(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
    }

    /**
     * Centres the current frame in a 58x58 tile: a 40x50 frame is offset by 9 and 4. The animation
     * advances one frame per call.
     */
    public final void drawCentered(Graphics g, int tileX, int tileY) {
        int w = getWidth();
        int h = getHeight();
        setPosition(tileX + (58 - w) / 2, tileY + (58 - h) / 2);
        paint(g);
        nextFrame();
    }

    /**
     * Paints this unit and then, recursively, each unit linked through next.
     */
    public final void drawChain(Graphics g, int pixelX, int pixelY) {
        // Units entirely off the left or right edge draw nothing, and neither does the rest of
        // their chain. The -36 margin keeps partly visible units drawn.
        if (pixelX < -36 || pixelX > GamePanel.screenWidth) {
            return;
        }
        // Type 12 is drawn at the given y, and every other type 5 pixels higher.
        if (cardData.type == 12) {
            setPosition(pixelX, pixelY);
        } else {
            setPosition(pixelX, pixelY - 5);
        }
        if (delayTicks > 0) {
            delayTicks++;
            // With delayTicks 1, this call makes it 2 and returns without painting this unit or
            // its chain. The next call makes it 3 and paints.
            if (delayTicks % 2 == 0) {
                return;
            }
            paint(g);
            // Frames advance only while GameState.mode is 0 and GameState.busy is false, so the
            // animation freezes otherwise.
            if (GameState.mode == 0 && !GameState.busy) {
                nextFrame();
            }
            if (next == null) {
                return;
            }

        } else {

            // Damage frames: health 50 to 99 shows frame 1, 0 to 49 frame 2, and anything else
            // (100 or more, or negative) frame 0.
            if (cardData.type == 3 ||
                    cardData.type == 16) {
                if (health < 100 && health >= 50) {
                    setFrameSequence(new int[]{1});
                } else if (health < 50 && health >= 0) {
                    setFrameSequence(new int[]{2});
                } else {
                    // new int[1] is the one-frame sequence {0}.
                    setFrameSequence(new int[1]);
                }
            }
            paint(g);
            if (GameState.mode == 0 && !GameState.busy) {
                nextFrame();
            }
            if (next == null) {
                return;
            }

        }
        next.drawChain(g, pixelX, pixelY);
    }

    /**
     * Draws at the exact position with no centring, and advances the animation.
     */
    public final void drawSimple(Graphics g, int x, int y) {
        setPosition(x, y);
        paint(g);
        nextFrame();
    }

    /**
     * Each frame is repeated three times in the sequence, so the idle animation changes frame
     * every third nextFrame call. Types not listed show frame 0 only.
     */
    public final void setIdle() {
        variant = 0;
        switch (cardData.type) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 11:
            case 14:
            case 15:
            case 18: {
                // Two-frame idle loop: frame 0 for three ticks, then frame 1 for three.
                setFrameSequence(new int[]{0, 0, 0, 1, 1, 1});
                break;
            }

            case 1:
            case 9:
            case 17:
            case 19: {
                setFrameSequence(new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2});
                break;
            }

            default: {
                setFrameSequence(new int[1]);
                break;
            }
        }
    }

    /**
     * Sets the active frame sequence for the card type. Types not listed show frame 0 only.
     */
    public final void setActive() {
        variant = 1;
        switch (cardData.type) {
            case 0:
            case 2:
            case 4:
            case 14: {
                setFrameSequence(new int[]{0, 0, 1, 1});
                break;
            }

            // These types keep the same three-frame loop as setIdle and reset variant to 0.
            case 1:
            case 17:
            case 19: {
                setFrameSequence(new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2});
                variant = 0;
                break;
            }

            case 5:
            case 6:
            case 8:
            case 11:
            case 18: {
                // Holds frame 1 for eleven ticks, then shows frame 2 for two.
                setFrameSequence(new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2});
                break;
            }

            case 9: {
                setFrameSequence(new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2});
                break;
            }

            default: {
                setFrameSequence(new int[1]);
                break;
            }
        }
    }

    /**
     * Draws the digits right-aligned, each a 6x7 cell of number.png taken at source x digit*6.
     */
    private static void drawNumber(Graphics g, int number, int x, int y) {
        int digitIndex = 0;
        // Right edge of the number: the lowest digit lands at x+14, so 25 draws '5' at x+14 and
        // '2' at x+8. A zero value draws nothing.
        x += 20;
        while (number != 0) {
            digitIndex = number % 10;
            number /= 10;
            Image numImage = ImageLoader.loadImage(imageCache, "/number.png");
            x -= 6;
            ImageDrawer.drawRegion(g, numImage, digitIndex * 6, 0, 6, 7, 0, x, y, 0);
        }

    }

    public final void resetCooldown() {
        cooldown = cardData.cooldown;
    }

    /**
     * Each call adds at most one projectile effect for the unit's type. Types 2, 3, 4, 10, 12, 13,
     * 14, 15, 16 and 19 add nothing here. Types 1, 7 and 17 also add sun first.
     */
    public static void addTypeEffect(UnitSprite s) {
        Vector proj;
        int cardType;
        int dx;
        int dy;
        int offset;
        switch (s.cardData.type) {
            case 3:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19: {
                return;
            }
            case 0: {
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                // Adds BattleView.cameraX to the sprite's x, the same offset addAreaEffects adds
                // before calling Grid.columnOf. The offset added to y below varies by type.
                dx = BattleView.cameraX + s.getX() + 10;
                dy = s.getY();
                offset = 7;
                break;
            }

            case 2: {
                return;
            }

            // Adds the amount FloatEffect.getAmount gives for this type to the sun total, then
            // adds an effect 5 pixels right and 10 pixels down.
            case 1: {
                GameBoard.addSun(FloatEffect.getAmount(s.cardData.type));
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 5;
                dy = s.getY();
                offset = 10;
                break;
            }

            case 4: {
                return;
            }

            case 5: {
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 10;
                dy = s.getY();
                offset = 10;
                break;
            }

            case 6: {
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 10;
                dy = s.getY();
                offset = 7;
                break;
            }

            case 8: {
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 10;
                dy = s.getY();
                offset = 10;
                break;
            }

            case 9: {
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 5;
                dy = s.getY();
                offset = 5;
                break;
            }

            case 10: {
                return;
            }

            case 11: {
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 10;
                dy = s.getY();
                offset = 10;
                break;
            }

            case 7:
            case 17: {
                GameBoard.addSun(FloatEffect.getAmount(s.cardData.type));
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 5;
                dy = s.getY();
                offset = 10;
                break;
            }
            // The default sits before case 18, but case order does not change matching: type 18
            // still takes its own branch.
            default: {
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 10;
                dy = s.getY();
                offset = 8;
                break;
            }
            case 18: {
                proj = GameBoard.projectiles;
                cardType = s.cardData.type;
                dx = BattleView.cameraX + s.getX() + 10;
                dy = s.getY();
                offset = 5;
                break;
            }

        }
        // The single point where the chosen type and position become a projectile effect.
        proj.addElement(FloatEffect.create(cardType, dx, dy + offset));
    }

    /**
     * Returns true only for types 2 and 13, after adding their spread of effects. Other types add
     * nothing and return false.
     */
    public static boolean addAreaEffects(UnitSprite s) {
        switch (s.cardData.type) {
            case 2: {
                // Grid cell of the unit, in the board's coordinate space.
                int centerRow = Grid.rowOf(s.getY());
                int centerCol = Grid.columnOf(s.getX() + BattleView.cameraX);
                int dx = 0;
                int dy = 0;
                for (int k = 0; k < DIRECTIONS.length; k++) {
                    dx = centerRow + DIRECTIONS[k][0];
                    dy = centerCol + DIRECTIONS[k][1];
                    // Keeps only cells in rows 0 to 4 and columns 0 to 8: a unit in row 0, column
                    // 8 gets 4 effects (rows 0 and 1, columns 7 and 8).
                    if (dx < 0 || dx > 4 || dy < 0 || dy > 8) {
                        continue;
                    }
                    // The effects are spaced 30 pixels per column and 36 pixels per row from the
                    // unit, with 2 pixels added to y.
                    GameBoard.projectiles.addElement(FloatEffect.create(s.cardData.type, BattleView.cameraX +
                            s.getX() + 30 * DIRECTIONS[k][1], s.getY() + 36
                            * DIRECTIONS[k][0] + 2));
                }

                return true;
            }

            // Type 13 adds nine effects across the unit's row at x 41, 71, …, 281, whatever column
            // the unit is in.
            case 13: {
                int x1 = 41;
                for (int l = 0; l < 9; l++) {
                    GameBoard.projectiles.addElement(FloatEffect.create(s
                            .cardData.type, x1, s.getY() + 2));
                    x1 += 30;
                }

                return true;
            }

            default: {
                return false;
            }
        }
    }

    /**
     * Types 4, 10, 14 and 19 add one effect at the unit's position and return true. Every other
     * type adds nothing and returns false.
     */
    public static boolean addSingleEffect(UnitSprite s) {
        switch (s.cardData.type) {
            case 4:
            case 10: {
                GameBoard.projectiles.addElement(FloatEffect.create(s.cardData.type,
                        BattleView.cameraX + s.getX(), s.getY() + 2));
                return true;
            }

            case 14: {
                System.out.println("野猪夹");
                GameBoard.projectiles.addElement(FloatEffect.create(s.cardData.type,
                        BattleView.cameraX + s.getX(), s.getY() + 2));
                return true;
            }

            case 19: {
                GameBoard.projectiles.addElement(FloatEffect.create(s.cardData.type,
                        BattleView.cameraX + s.getX(), s.getY() + 2));
                return true;
            }

            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            default: {
                return false;
            }
        }
    }

    /**
     * Counts a collision only when the other sprite is not to the left, that is, when other.getX()
     * is at least this sprite's x. The flag is passed to collidesWith unchanged.
     */
    public final boolean collidesAhead(Sprite other, boolean flag) {
        if (getX() > other.getX()) {
            return false;
        } else {
            return super.collidesWith(other, flag);
        }
    }

}
