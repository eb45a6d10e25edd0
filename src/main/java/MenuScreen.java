/*
 * Shows one of three menu pages chosen by the static mode: a browsable catalog of arms and zombies
 * with a preview, a key-help text, or an about text. Each enter method records the screen to
 * return to, makes this panel the loop's active screen and shows it. The help and about pages also
 * replace the global touch regions with one soft-key area. The catalog is built lazily by onShow,
 * the per-frame callback, while a loading tip is showing. The right soft key returns to previous.
 */
import javax.microedition.lcdui.Graphics;

// 菜单画面 — 显示游戏简介、按键说明和关于界面
public final class MenuScreen extends GamePanel {


    /**
     * Static, so every MenuScreen instance shares the mode.
     */
    private static int mode = 0;   // 当前模式：0 简介、1 按键说明、2 关于
    /**
     * Arms are numbered page * 5 + cursor and zombies page * 3 + cursor; up and down keep page
     * within 0 to 3.
     */
    private int page = 0;         // 当前页码
    /**
     * A value of -1 means focus is on the tab selector at the left rather than on a list item.
     */
    private int cursor = 1;       // 当前光标位置
    private int tab = 0;           // 当前标签页
    private GameBoard catalog = null;  // 游戏数据目录
    private int tick = 0;         // 计时器
    public TextLayout textPanel = null;       // 文本面板
    private UnitSprite detailItem = null;       // 当前展示的道具/武器精灵
    private ActorSprite detailTarget = null;   // 当前展示的僵尸精灵
    public GamePanel previous = null;           // 上一个画面

    // 切换到简介显示模式
    // @param n 上一个画面
    public final void enterBrief(GamePanel n) {
        previous = n;
        GameLoop.setScreen(this);
        mode = 0;
        tick = 0;
        // The loading tip appears only when no catalog exists, so a catalog that was kept is
        // reused at once without waiting.
        if (catalog == null) {
            TipDialog.showLoading();
        }
        show();
    }

    // 切换到帮助（按键说明）模式
    // @param n 上一个画面
    public final void enterHelp(GamePanel n) {
        previous = n;
        GameLoop.setScreen(this);
        mode = 1;
        GameState.touchRegions = new TouchRegions();
        // Only the right soft key can be touched, through a 50x30 box in the bottom-right corner.
        GameState.touchRegions.addRegion(keySoft2, screenWidth - 50, screenHeight - 30, 50, 30);
        pointerHandler = GameState.touchRegions;
        if (textPanel == null) {
            textPanel = new TextLayout();
        }
        textPanel.layout("2或向上键：向上\n8或向下键：向下\n6或右键:向右\n4或左键:向左\n5或中键:确定\n左软键："
                + "查看/确定\n右软键：返回/系统"
                + "\n *键：释放必杀\n#键：重新选择道具", Fonts.smallFont, 50, 60, 180, 250, 2);
        textPanel.color = 0xF8E88A;
        show();
    }

    // 切换到关于模式
    // @param n 上一个画面
    public final void enterAbout(GamePanel n) {
        previous = n;
        GameLoop.setScreen(this);
        mode = 2;
        GameState.touchRegions = new TouchRegions();
        GameState.touchRegions.addRegion(keySoft2, screenWidth - 50, screenHeight - 30, 50, 30);
        pointerHandler = GameState.touchRegions;
        if (textPanel == null) {
            textPanel = new TextLayout();
        }
        textPanel.layout("客服电话：\n000-00000000 \n版本：V1.0\n"
                + "中国大陆地区由示例游戏公司发行", Fonts.smallFont, 40, 60, 180, 250, 2);
        textPanel.color = 0xF8E88A;
        show();
    }

    public final void paint(Graphics g) {
        switch (mode) {
            case 0: {
                paintBrief(g);
                break;
            }
            case 1: {
                paintHelp(g);
                break;
            }
            case 2: {
                paintAbout(g);
                break;
            }
            default: {
                break;
            }
        }
        // The loading tip is drawn after the page content so it sits on top; the white one-pixel
        // screen border is drawn last.
        if (TipDialog.instance != null && TipDialog.instance.isTypeShowing(2)) {
            TipDialog.instance.paintTip(g);
        }
        g.setColor(0xffffff);
        g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
    }

    // 绘制简介界面：角色预览、物品目录和标签页选择器
    private void paintBrief(Graphics g) {
        // Nothing is drawn until onShow has built the catalog.
        if (catalog == null) {
            return;
        }
        // 绘制底部栏
        ImageDrawer.drawImage(g, ImageLoader.loadImage(GameState.cache, "/i_brief.png"), screenWidth - 1, screenHeight - 20, Graphics.BOTTOM | Graphics.RIGHT);
        // 绘制预览展示区
        if (tab == 0) {
            GameBoard.drawArmPreview(g, 40, 25, detailItem);
            // When focus is on the selector, -1 is passed so no item is highlighted.
            catalog.drawArms(g, 50, 117, (cursor == -1) ? -1 : (page * 5 + cursor));
        } else {
            GameBoard.drawZombiePreview(g, 37, 25, detailTarget);
            catalog.drawZombies(g, 48, 115, (cursor == -1) ? -1 : (page * 3 + cursor));
        }
        // 绘制标签页指示器
        ImageDrawer.drawRegion(g, ImageLoader.loadImage(GameState.cache, "/ill.png"), (cursor == -1) ? 63 : 34, 0, 29, 46, 0, 2, (tab == 0) ? 24 : 74, Graphics.TOP | Graphics.LEFT);
        ImageDrawer.drawRegion(g, ImageLoader.loadImage(GameState.cache, "/ill.png"), (cursor == -1) ? 17 : 0, tab * 33, 17, 33, 0, 9, (tab == 0) ? 32 : 81, Graphics.TOP | Graphics.LEFT);
        drawKeyLabels(g, -1, 2); // 底部栏
    }

    public final void onShow() //循环调用的方法
    {
        switch (mode) {
            case 0:
                // tick advances only while the loading tip is showing, so the comparison first
                // succeeds on the 16th such frame. At that point the board is built, the first arm
                // is previewed, tick is reset and the tip is dismissed.
                if (TipDialog.instance != null && TipDialog.instance.isTypeShowing(2) && tick++ == 15) {
                    cursor = 0;
                    page = 0;
                    tab = 0;
                    catalog = new GameBoard();       // 延迟加载目录
                    detailItem = catalog.takeArm(0); // 设置第一个展示条目
                    tick = 0;
                    TipDialog.dismissLoading();
                }
                break;
            default:
                break;
        }
        // Runs every frame in every mode, so the screen is redrawn continuously.
        repaint();
    }

    public final void onAction(int action) {
        super.onAction(action);
        switch (mode) {
            case 0:
                handleInput(action);
                break;
            case 1:
            case 2:
                // The help and about pages react only to the right soft key.
                if (action == keySoft2) {
                    previous.show();
                }
                break;
            default:
                break;
        }
    }

    // 处理简介模式下的方向键和确认操作
    // @param action 触发的按键动作
    private void handleInput(int action) {
        // Input is ignored while any tip exists, which includes the loading phase; this keeps
        // catalog from being used while it is still null.
        if (TipDialog.instance != null) {
            return;
        }
        // The position is taken with the five-per-page formula for both tabs. Because cursor never
        // exceeds 4, any change to page or cursor changes this value, and the check after the key
        // handling then reloads the preview.
        int prevPos = page * 5 + cursor;
        if (action == keyLeft || action == 4) {
            // Left from the first item moves focus to the selector and previews the tab's first
            // entry. Left while already on the selector changes nothing.
            if (cursor == 0) {
                page = tab;
                if (tab == 0) {
                    detailItem = catalog.takeArm(0);
                } else if (tab == 1) {
                    detailTarget = catalog.takeZombie(0);
                }
                cursor = -1;
            } else if (cursor > 0) {
                --cursor;
            }
        } else if (action == keyRight || action == 6) {
            if (cursor != -1) {
                if (tab == 0) {
                    // Right wraps within a row: 0 to 4 for arms and 0 to 2 for zombies, so cursor
                    // 4 on arms goes to 0. From the selector, right enters the list at page 0,
                    // item 0.
                    cursor = (cursor == 4) ? 0 : (cursor + 1);
                } else if (tab == 1) {
                    cursor = (cursor == 2) ? 0 : (cursor + 1);
                }
            } else {
                page = (cursor = 0);
            }
        } else if (action == keyUp || action == 2) {
            // On the selector, up and down both toggle between the two tabs. In the list they step
            // page with wraparound, e.g. up from page 0 goes to 3.
            if (cursor == -1) {
                tab = ((tab == 1) ? 0 : 1);
                if (tab == 0) {
                    detailItem = catalog.takeArm(0);
                } else if (tab == 1) {
                    detailTarget = catalog.takeZombie(0);
                }
            } else {
                page = ((page == 0) ? 3 : (page - 1));
            }
        } else if (action == keyDown || action == 8) {
            if (cursor == -1) {
                tab = ((tab == 1) ? 0 : 1);
                if (tab == 0) {
                    detailItem = catalog.takeArm(0);
                } else if (tab == 1) {
                    detailTarget = catalog.takeZombie(0);
                }
            } else {
                page = ((page == 3) ? 0 : (page + 1));
            }
        }
        if (cursor != -1 && prevPos != page * 5 + cursor) {
            if (tab == 0) {
                detailItem = catalog.takeArm(page * 5 + cursor);
            } else {
                detailTarget = catalog.takeZombie(page * 3 + cursor);
            }
        }
        // The catalog is released on exit, so the next enterBrief shows the loading tip again and
        // rebuilds it.
        if (action == keySoft2) {
            previous.show();
            catalog = null; // 卸载数据：释放缓存资源
            System.gc();
        }
    }

    // 在屏幕底部绘制软键标签栏
    // @param g   画笔上下文
    // @param l   左软键图标索引（负数表示不显示）
    // @param r   右软键图标索引（负数表示不显示）
    public static void drawKeyLabels(Graphics g, int l, int r) {
        // Fills a 19-pixel bar just above the bottom border row. Each label is read from word.png
        // at row 14 * index, so index 2 reads rows 28 to 41.
        g.setColor(0xD6BC87);
        g.fillRect(1, screenHeight - 20, screenWidth - 2, 19);
        if (l >= 0) {
            ImageDrawer.drawImage(g, ImageLoader.loadImage(GameState.cache, "/bnbg.png"), 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            ImageDrawer.drawRegion(g, ImageLoader.loadImage(GameState.cache, "/word.png"), 0, 14 * l, 26, 14, 0, 10, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (r >= 0) {
            ImageDrawer.drawImage(g, ImageLoader.loadImage(GameState.cache, "/bnbg.png"), screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
            ImageDrawer.drawRegion(g, ImageLoader.loadImage(GameState.cache, "/word.png"), 0, 14 * r, 26, 14, 0, screenWidth - 10, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void paintHelp(Graphics g) {
        drawHeader(g, 1);
        drawKeyLabels(g, -1, 2);
        textPanel.draw(g);
    }

    private void paintAbout(Graphics g) {
        drawHeader(g, 2);
        drawKeyLabels(g, -1, 2);
        textPanel.draw(g);
    }

    // 在屏幕顶部绘制标题栏
    // @param g     画笔上下文
    // @param index 标题图标索引（1 按键说明、2 关于）
    public static void drawHeader(Graphics g, int index) {
        ImageDrawer.drawImage(g, ImageLoader.loadImage(GameState.cache, "/system.png"), 1, 1, 0);
        // Title strips are 19 pixels tall, so index 1 reads from y 19 and index 2 from y 38; the
        // strip is centred horizontally.
        ImageDrawer.drawRegion(g, ImageLoader.loadImage(GameState.cache, "/title.png"), 0, 19 * index, 47, 19, 0, screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
    }

    // 绘制背景纹理平铺
    // @param g 画笔上下文
    public static void drawBackground(Graphics g) {
        // Draws the tile at y 0, 36, 72 and so on while y is below screenHeight, so the last tile
        // may extend past the bottom.
        for (int y = 0; y < screenHeight; y += 36) {
            ImageDrawer.drawImage(g, ImageLoader.loadImage(GameState.cache, "/tmbg.png"), 0, y, 0);
        }
    }
}
