/*
 * Shows queued modal tips over the game. Static methods append TipEntry items to a shared queue,
 * and instance is the dialog for the head entry: it is created when an entry arrives with no
 * dialog open and set back to null when the queue empties. Entries stay queued while shown and are
 * removed only on dismissal, by key for most types and by dismissLoading for the loading type 2.
 * GameState.busy is raised when a dialog opens or the next entry is taken from a non-empty queue,
 * and lowered on each key dismissal.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TipDialog
{
    /**
     * Pending and current entries in arrival order, with the shown entry at the head.
     */
    private static Vector tipQueue;
    public static TipDialog instance;
    private TipEntry current;
    private TextLayout tipView;

    static {
        TipDialog.tipQueue = new Vector(2);
    }

    private TipDialog(final TipEntry current) {
        this.current = current;
        // Text is laid out only when the entry has some, and a loading entry has none.
        if (current != null && current.text != null) {
            (this.tipView = new TextLayout()).layout(current.text, Fonts.smallFont, 30, 110, 200, 60, 1);
        }
        GameState.busy = true;
    }
    
    /**
     * The number is stored as text and parsed back in paintTip to pick a 40 px row in word1.png.
     * icon picks a 62 px icon column.
     */
    public static void showNumber(final int number, final int icon) {
        // For example, showNumber(3, 2) queues the text "3" as type 5, drawn from word1.png source
        // y 120 and icontip.png source x 124.
        enqueueTipWithSub(new StringBuffer().append(number).toString(), (byte)5, null, null, icon);
    }
    
    private static void enqueueTip(final String text, final byte type, final GamePanel callback, final int index) {
        enqueueTipWithSub(text, type, callback, null, index);
    }
    
    private static void enqueueTipWithSub(final String text, final byte type, final GamePanel callback, final String subText, final int index) {
        // A current loading tip is dropped before the new entry is added, so the new tip replaces
        // it. The dialog is created only when none is open; otherwise the entry waits until
        // dismissCurrent reaches it.
        dismissLoading();
        final TipEntry tipEntry = new TipEntry(text, type, callback, subText, index);
        TipDialog.tipQueue.addElement(tipEntry);
        if (TipDialog.instance == null) {
            TipDialog.instance = new TipDialog(tipEntry);
        }
    }
    
    public static void showLoading() {
        // Avoids queuing a second loading entry while one is already current.
        if (TipDialog.instance == null || TipDialog.instance.current.type != 2) {
            enqueueTip(null, (byte)2, null, -1);
        }
    }
    
    public static void dismissLoading() {
        if (TipDialog.instance != null && TipDialog.instance.current != null && TipDialog.instance.current.type == 2) {
            TipDialog.tipQueue.removeElement(TipDialog.instance.current);
            TipDialog.instance.current = nextTip();
            if (TipDialog.instance.current == null) {
                TipDialog.instance = null;
            }
        }
    }
    
    private static TipEntry nextTip() {
        // Peeks at the head without removing it, and returns null when the queue is empty.
        TipEntry tipEntry = null;
        if (TipDialog.tipQueue.size() > 0) {
            tipEntry = (TipEntry)TipDialog.tipQueue.elementAt(0);
            GameState.busy = true;
        }
        return tipEntry;
    }
    
    public final void paintTip(final Graphics graphics) {
        graphics.setClip(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
        if (this.current != null) {
            switch (this.current.type) {
                case 2: {
                    paintLoading(graphics);
                    return;
                }
                case 5: {
                    MenuScreen.drawBackground(graphics);
                    ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/icontip.png"), 62 * this.current.index, 0, 62, 54, 0, 5, 120, Graphics.BOTTOM | Graphics.LEFT);
                    ImageDrawer.drawImage(graphics, ImageLoader.loadImage(GameState.cache, "/tip.png"), 3, 120, 0);
                    // The 5.png prompt shows only when the time mod 600 ms is above 200, which
                    // makes it blink.
                    if (System.currentTimeMillis() % 600L > 200L) {
                        ImageDrawer.drawImage(graphics, ImageLoader.loadImage(GameState.cache, "/5.png"), GamePanel.screenWidth >> 1, 180, Graphics.TOP | Graphics.HCENTER);
                    }
                    ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/word1.png"), 0, 40 * Integer.parseInt(this.current.text), 208, 40, 0, GamePanel.screenWidth >> 1, 130, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
            }
        }
    }
    
    public final String handleKey(final int key) {
        if (this.current != null) {
            // Type 4 dismisses on soft key 1, select or soft key 2. Types 5, 3 and 1 dismiss on
            // soft key 1, select or code 5. Other types, including loading, ignore keys and return
            // null.
            if (this.current.type == 4) {
                if (key == GamePanel.keySoft1 || key == GamePanel.keySelect) {
                    return this.dismissCurrent();
                }
                if (key == GamePanel.keySoft2) {
                    return this.dismissCurrent();
                }
            } else if (this.current.type == 5 || this.current.type == 3 || this.current.type == 1) {
                if (key == GamePanel.keySoft1 || key == GamePanel.keySelect || key == 5) {
                    return this.dismissCurrent();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the dismissed entry's subText, shows its callback panel and moves to the next queued
     * entry, closing the dialog when none is left.
     */
    private String dismissCurrent() {
        final String subText = this.current.subText;
        TipDialog.tipQueue.removeElement(this.current);
        GameState.busy = false;
        if (this.current.callback != null) {
            this.current.callback.show();
        }
        this.current = nextTip();
        if (this.current == null) {
            TipDialog.instance = null;
        }
        return subText;
    }
    
    private static void paintLoading(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GamePanel.screenWidth, GamePanel.screenHeight);
        graphics.setColor(13421772);
        graphics.setFont(Fonts.smallFont);
        // Alternates the two 30 px frames of the loading icon every 100 ms.
        final int frame = (System.currentTimeMillis() % 200L > 100L) ? 1 : 0;
        ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(GameState.cache, "/a_cdlcd.png"), 30 * frame, 0, 30, 32, 0, GamePanel.screenWidth >> 1, 200, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("数据载入中...", GamePanel.screenWidth >> 1, 230, Graphics.BOTTOM | Graphics.HCENTER);
    }
    
    public final boolean isTypeShowing(final int type) {
        return TipDialog.instance != null && this.current != null && this.current.type == type;
    }
    
    public final void clearAll() {
        // Releases the current entry and empties the whole queue.
        if (this.current != null) {
            this.current.release();
            this.current = null;
        }
        TipDialog.tipQueue.removeAllElements();
    }
}
