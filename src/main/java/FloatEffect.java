/*
 * Holds short-lived effects that either slide right across the field or play a short animation in
 * place, and paints each one according to its type. create builds an effect. paintEffect advances
 * and draws it on each call, shifted left by a scroll offset. hits tests it against an actor on
 * the same grid row, and isExpired reports when it has reached x 300. Step and amount per type
 * come from effectParams, indexed by type, and some amounts are halved while discounted is set.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// 飘字与图片特效
public final class FloatEffect {

    /**
     * Static, so every effect shares it; it is passed to ImageLoader.loadImage together with an
     * image path on each paint call.
     */
    public static Hashtable imageCache = new Hashtable(2);

    // 为真时类型 1、6、17 的数值减半
    public static boolean discounted = false;

    // 飘字效果参数, 每个效果配置: 移动步长, 数值
    // 使用下标对应特效类型
    public static int[][] effectParams = {
        {4, -10},
        {0, 25},
        {4, -100},
        {4, 0},
        {4, -10},
        {4, -5},
        {4, -15},
        {0, 25},
        {4, -15},
        {4, -10},
        {4, -100},
        {4, -10},
        {4, -10},
        {4, -200},
        {0, -100},
        {4, 0},
        {4, 0},
        {0, 40},
        {4, -10},
        {4, -100},
        {4, -10},
        {4, -10},
    };

    // 特效类型
    public int type = 0;

    // 特效坐标
    private int posX = 0, posY = 0;

    // 特效时间计数
    public int timer = 0;


    /**
     * Private, so instances are made only through create; timer keeps its initial 0.
     */
    private FloatEffect(int type, int posX, int posY) {
        this.type = type;
        this.posX = posX;
        this.posY = posY;
    }

    public static FloatEffect create(int type, int posX, int posY) {
        return new FloatEffect(type, posX, posY);
    }

    /**
     * Types 1, 7 and 17 are rising number text and never hit. For other types, both positions must
     * give the same Grid.rowOf value. actor.posX must also lie strictly right of posX, within
     * 30 px for types 2 and 13 or 10 px for the rest. Example: with posX 100, an actor at 105 is
     * hit by any such type, and one at 115 only by types 2 and 13.
     */
    public final boolean hits(ActorSprite actor) {
        int effectRow = Grid.rowOf(posY);
        int actorRow = Grid.rowOf(actor.posY);
        if (type != 1
                && type != 7
                && type != 17) {
            if (effectRow == actorRow) {
                if (type == 13 || type == 2) {
                    // Both bounds are strict, so with posX 100 an actor at exactly 100 or at 130
                    // is missed.
                    if (posX < actor.posX && posX + 30 > actor.posX) {
                        return true;
                    }
                } else if (posX < actor.posX && posX + 10 > actor.posX) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * There is no range check: effectParams has 22 rows, so any type outside 0 to 21 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int getStep(int type) {
        return effectParams[type][0];
    }

    /**
     * Returns column 1 of the type's row. While discounted is set, types 1, 6 and 17 use integer
     * division, which truncates toward zero: 25 becomes 12, -15 becomes -7 and 40 becomes 20.
     */
    public static int getAmount(int type) {
        if (discounted) {
            switch (type) {
                case 1:
                case 6:
                case 17:
                    // 折扣时数值减半
                    return effectParams[type][1] / 2;
                default:
                    break;
            }
        }
        return effectParams[type][1];
    }

    /**
     * Only posX is checked. In-place types never change posX and instead mark the end with timer
     * 100, so they expire here only if created at x 300 or more.
     */
    public final boolean isExpired() {
        if (posX >= 300) {
            return true;
        }
        return false;
    }

    /**
     * Moving types advance inside this call, so it must run exactly once per frame per effect. All
     * drawing subtracts offsetX, so effects scroll with the view; a null effect is ignored.
     */
    public static void paintEffect(Graphics g, FloatEffect n, int offsetX) {
        if (n == null) {
            return;
        }
        switch (n.type) {
            case 0:
                // Every moving type has step 4 in effectParams, so an effect created at x 100
                // reaches 300, and expires, after 50 paints.
                n.posX += getStep(n.type);
                ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/w_gjb.png"), n.posX - offsetX, n.posY, 0);
                break;
            case 1:
                g.setColor(0xff0000);
                // Rising text: timer is post-incremented, so y climbs one pixel per paint for 12
                // paints, and then timer is set to 100 as a finished marker. With
                // GameView.optionFlag the shown amount is doubled, e.g. type 1 shows +50, or +24
                // when discounted is also set.
                if (n.timer < 12) {
                    if (GameView.optionFlag) {
                        g.drawString("+" + String.valueOf(getAmount(n.type) * 2), n.posX - offsetX, n.posY - n.timer++, 0);
                    } else {
                        g.drawString("+" + String.valueOf(getAmount(n.type)), n.posX - offsetX, n.posY - n.timer++, 0);
                    }
                } else {
                    n.timer = 100;
                }
                break;
            case 2:
                if (n.timer < 12) {
                    // The frame index is timer / 3, so timers 0 to 11 show four 31-pixel frames,
                    // each held for three paints, with source x 0, 31, 62 and 93.
                    ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/w_bz.png"), 31 * (n.timer++ / 3), 0, 31, 32, 0, n.posX - offsetX, n.posY - 2, 0);
                } else {
                    n.timer = 100;
                }
                break;
            case 3:

                break;
            case 4:
                if (n.timer < 12) {
                    ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/w_bz.png"), 31 * (n.timer++ / 3), 0, 31, 32, 0, n.posX - offsetX, n.posY - 2, 0);
                } else {
                    n.timer = 100;
                }
                break;
            case 5:
                n.posX += getStep(n.type);
                ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/w_bjs.png"), n.posX - offsetX, n.posY, 0);
                break;
            case 6:
                n.posX += getStep(n.type);
                ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/w_mj.png"), n.posX - offsetX, n.posY, 0);
                break;
            case 7:
                g.setColor(0xff0000);
                if (n.timer < 12) {
                    if (GameView.optionFlag) {
                        g.drawString("+" + String.valueOf(getAmount(n.type) * 2), n.posX - offsetX, n.posY - n.timer++, 0);
                    } else {
                        g.drawString("+" + String.valueOf(getAmount(n.type)), n.posX - offsetX, n.posY - n.timer++, 0);
                    }
                } else {
                    n.timer = 100;
                }
                break;
            case 8:
                n.posX += getStep(n.type);
                ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/w_hj.png"), n.posX - offsetX, n.posY, 0);
                break;
            case 9:
                n.posX += getStep(n.type);
                // Cycles a three-frame strip, one frame per paint, via timer % 3. Resetting at 90,
                // a multiple of 3, keeps the cycle in step and stops timer from growing without
                // bound.
                ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/z_dq.png"), 24 * (n.timer++ % 3), 0, 24, 15, 0, n.posX + 2 - offsetX, n.posY - 2, 0);
                if (n.timer == 90) {
                    n.timer = 0;
                }
                break;
            case 10:
                if (n.timer < 12) {
                    ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/z_bz.png"), 26 * (n.timer++ / 3), 0, 26, 36, 0, n.posX + 2 - offsetX, n.posY - 2, 0);
                } else {
                    n.timer = 100;
                }
                break;
            case 11:
                n.posX += getStep(n.type);
                ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/w_bj.png"), n.posX - offsetX, n.posY - 2, 0);
                break;
            case 12:

                break;
            case 13:
                if (n.timer < 12) {
                    ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/w_bz.png"), 31 * (n.timer++ / 3), 0, 31, 32, 0, n.posX - offsetX, n.posY - 2, 0);
                } else {
                    n.timer = 100;
                }
                break;
            case 14:
                if (n.timer < 12) {
                    // The increment comes before the draw, so the image shows on 12 paints before
                    // timer becomes 100.
                    n.timer++;
                    ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/jz.png"), n.posX - offsetX, n.posY - 2, 0);
                } else {
                    n.timer = 100;
                }
                break;
            case 15:
                break;
            case 16:
                break;
            case 17:
                g.setColor(0xff0000);
                if (n.timer < 12) {
                    if (GameView.optionFlag) {
                        g.drawString("+" + String.valueOf(getAmount(n.type) * 2), n.posX - offsetX, n.posY - n.timer++, 0);
                    } else {
                        g.drawString("+" + String.valueOf(getAmount(n.type)), n.posX - offsetX, n.posY - n.timer++, 0);
                    }
                } else {
                    n.timer = 100;
                }
                break;
            case 18:
                n.posX += getStep(n.type);
                ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/w_nj.png"), n.posX - offsetX, n.posY, 0);
                break;

            case 19:
                if (n.timer < 12) {
                    ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/z_hy.png"), 30 * (n.timer++ / 3), 0, 30, 37, 0, n.posX - offsetX, n.posY - 2, 0);
                } else {
                    n.timer = 100;
                }
                break;
            case 20:
                break;

            default:
                break;
        }
    }
}
