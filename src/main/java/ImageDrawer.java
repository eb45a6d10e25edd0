/*
 * Static helpers that route all image drawing through Graphics.drawRegion: drawRegion passes its
 * arguments straight through, and drawImage draws the whole image, untransformed (transform 0), at
 * the given point and anchor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDrawer {

    public static void drawRegion(Graphics g, Image src, int x_src, int y_src,
                                  int width, int height, int transform,
                                  int x_dest, int y_dest, int anchor) {
        //输出一张图片的一块区域
        g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest,
                anchor);
    }

    public static void drawImage(Graphics g, Image image, int x, int y,
                                 int anchor) {
        //输出一张完整的图片
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y,
                anchor);
    }
}
