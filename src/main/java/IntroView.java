/*
 * Plays a scripted intro: a background panned and cropped to the screen, seven strips of jian.png
 * revealed and pulled back, fire clusters appearing one after another, and two text passages typed
 * line by line. update advances a stage counter and per-stage timers once per call, and drawScene
 * renders whatever the current stage shows. The caller alternates the two until isFinished reports
 * the stage past 11, then calls release.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class IntroView {
	private Hashtable imageCache = null;
	private int scrollX = 0;
	private int scrollY = 0;
	private int stage = 0;
	/**
	 * Current visible size of each strip in pixels. It moves in steps of 6 toward 0 or toward its
	 * swordLimits entry, the full size.
	 */
	private int swordOffsets[] = new int[7];
	private final int swordLimits[] = {39,45,51,46,42,48,57};
    /**
     * Frame of each flame, cycled 0..7 by update. FireEffect reads the first five, and the source
     * x is 11 times the frame.
     */
    private int[] fireFrames = { 0, 1, 2, 3, 4, 5};
    public FireEffect fireEffect;
	/**
	 * Calls spent in the current timed stage.
	 */
	private int tick;
	/**
	 * Finished lines of the passage being typed. panelX is how much of the current line is shown,
	 * in pixels.
	 */
	private int panelCount;
	private int panelX;
	/**
	 * Draws five 11 by 32 flames around (posX, posY), each on its own frame. The whole cluster is
	 * skipped once its origin is right of the screen or below screenHeight - 53.
	 */
	private final class FireEffect{
		public final void draw(Graphics graphics, int posX, int posY) {
			if (posX > GamePanel.screenWidth || posY > GamePanel.screenHeight - 28 - 25)
					return;
			ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(imageCache, "/fire5.png"),
					11 * fireFrames[0], 0, 11, 32, 0, posX, posY + 20, 0);
			ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(imageCache, "/fire5.png"),
					11 * fireFrames[1], 0, 11, 32, 0, posX + 20, posY + 10, 0);
			ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(imageCache, "/fire5.png"),
					11 * fireFrames[2], 0, 11, 32, 0, posX + 16, posY + 40, 0);
			ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(imageCache, "/fire5.png"),
					11 * fireFrames[3], 0, 11, 32, 0, posX - 5, posY + 30, 0);
			ImageDrawer.drawRegion(graphics, ImageLoader.loadImage(imageCache, "/fire5.png"),
					11 * fireFrames[4], 0, 11, 32, 0, posX + 35, posY + 25, 0);
		}
	}
	public IntroView() {
		fireEffect = new FireEffect();
		tick = 1;
		stage = 0;
		panelCount=0;
		panelX=0;
		imageCache = new Hashtable(2);
	}
	/**
	 * Strip and fire positions subtract scrollX and scrollY, so they stay fixed to the panned
	 * background.
	 */
	public final void drawScene(Graphics graphics) {
		Graphics g=graphics;
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache,"/xingshi.png"), scrollX, scrollY, 
                GamePanel.screenWidth - 2, GamePanel.screenHeight - 2, 0, 1, 0, 0);
		int k=100,j=0;
		j=0-scrollX;
		k=100-scrollY;
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache,"/jian.png"), 0,  0, 34,
                                swordOffsets[0], 0, j + 24, k + 7, 0);
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache,"/jian.png"), 34,  0, 30,
                                swordOffsets[1], 0, j + 70, k + 20, 0);
		// This strip's source and target x both shift by limit - offset, so it grows leftward from
		// its right edge. At offset 6 of 51 it shows source x 109..114 at j+128.
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache,"/jian.png"), 64 + swordLimits[2] - swordOffsets[2],
                                0, swordOffsets[2], 29, 0, j + 83 + swordLimits[2]- swordOffsets[2],
                                k + 72, 0);
		// The same idea applied vertically: this strip grows upward from its bottom edge.
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache,"/jian.png"), 88, 29 + swordLimits[3] - swordOffsets[3],
                                27, swordOffsets[3], 0, j + 55, k + 101 + swordLimits[3] - swordOffsets[3], 0);
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache,"/jian.png"), 0, 45, swordOffsets[4], 29,
                                 0, j + 6, k + 86, 0);
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache,"/jian.png"), 46, 45, swordOffsets[5], 23,
                                 0, j + 0, k + 46, 0);
		if(stage>=2)
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache,"/jian.png"), 115 + swordLimits[6] - swordOffsets[6],
                                0, swordOffsets[6],
				53, 0, j + 100 + swordLimits[6] - swordOffsets[6], k + 6, 0);
		int n = -scrollY;
		// Fire clusters build up over the stages. The first shows only in stages 2..4, and one
		// more is added for each stage above 5 up to 10, so stage 11 shows six.
		if(stage>=2&&stage<=4){
		fireEffect.draw(graphics, -scrollX + 36,
                                n + (100 + 40) - 20);
		}
		if(stage>5)
		fireEffect.draw(graphics, -scrollX + 125,
                                n + (95 + 20) - 20);
		if(stage>6)
		fireEffect.draw(graphics, -scrollX + 235,
                                n + (112 + 8) - 8);
		if(stage>7)
		fireEffect.draw(graphics, -scrollX + 295,
                                n + 50 - 28);
		if(stage>8)
		fireEffect.draw(graphics, -scrollX + 330,
                                n + 135 - 28);
		if(stage>9)
		fireEffect.draw(graphics, -scrollX + 195,
                                n + 210 - 35);
		if(stage>10)
		fireEffect.draw(graphics, -scrollX + 215,
                                n + 270 - 28);
		ImageDrawer.drawImage(g, ImageLoader.loadImage(GameState.cache, "/bnbg.png"), GamePanel.screenWidth-1, GamePanel.screenHeight-1, Graphics.RIGHT|Graphics.BOTTOM);
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(GameState.cache, "/word.png"), 0, 56, 26, 14, 0, GamePanel.screenWidth-10,GamePanel.screenHeight-3,Graphics.RIGHT|Graphics.BOTTOM);
		// Stages 0 and 1 show passage 0 with three lines, and stage 3 shows passage 1 with four.
		// These counts match the panelCount limits in update.
		if(stage<=1){
		drawStory(g,0,3);
		}else if(stage==3){
		drawStory(g,1,4);
		}
		g.drawRect(0, 0, GamePanel.screenWidth - 1, GamePanel.screenHeight - 1);

	}
	/**
	 * Timers count calls rather than time, so pacing follows the caller's frame rate.
	 */
	public final void update() {
		for (int j = 0; j < 6; j++)
			fireFrames[j] = (fireFrames[j] == 7) ? 0 : fireFrames[j] + 1;
		
			switch(stage){
			// In stage 2 the first six strips grow by 6 per call; strip 0 (limit 39) is full after
			// 7 calls. After 20 calls the typing state is reset for passage 1.
			case 2:
				for (int k = 0; k < 6; k++)
					swordOffsets[k] = ((swordOffsets[k] + 6) <= swordLimits[k]) ? (swordOffsets[k] + 6) : swordLimits[k];		
				if (++tick == 20){
					stage++;
					tick = 0;
					panelX=0;					
					panelCount=0;
				}
				break;
			// Stage 4 lasts 15 calls: strip 6 grows toward 57 while the other six shrink.
			case 4:
				if (++tick == 15) {
					stage++;
					tick = 0;
				}
				swordOffsets[6] = ((swordOffsets[6] + 6) <= swordLimits[6]) ? (swordOffsets[6] + 6) : swordLimits[6];				
				for (int k = 0; k < 6; k++)
					swordOffsets[k] = ((swordOffsets[k] - 6) >= 0) ? (swordOffsets[k] - 6)
							: 0;
				break;
			case 1:
				stage++;
				break;
			case 3:
				// Stage 3 types 10 pixels per call, so one line of a 240-pixel screen takes 24
				// calls, and the stage ends after four lines.
				panelX+=10;
				if(panelX>=GamePanel.screenWidth){
					panelCount++;
					panelX=0;
				}
				if(panelCount==4){
					stage++;
					tick = 0;
				}
				break;
			// Stage 0 types passage 0 the same way but ends after three lines. Stage 1 then passes
			// straight to stage 2.
			case 0:
				if(panelX>=GamePanel.screenWidth){
					panelCount++;
					panelX=0;
				}
				if(panelCount==3){
					stage++;
					tick = 0;
					break;
				}
				panelX+=10;
				break;
			// Stages 5 to 11 last 20 calls each while strip 6 shrinks and the view pans. It moves
			// right by 3 to scrollX 187, then down by 2 to scrollY 24, then left by 3 until
			// scrollX is 100.
			case 5:
			default:
				if (++tick == 20) {
					stage++;
					tick = 0;
				}
				swordOffsets[6] = ((swordOffsets[6] - 6) >= 0) ? (swordOffsets[6] - 6)
						: 0;
				if (scrollY == 24) {
					scrollX = ((scrollX - 100) > 0) ? (scrollX - 3) : 100;
				} else if (scrollX == 187) {
					scrollY = ((scrollY + 2) <= 24) ? (scrollY + 2) : 24;
				} else {
					scrollX = ((scrollX + 3) < 187) ? (scrollX + 3) : 187;
				}
				break;
			case 15: 
				System.out.println("跳过");
				break;
			}			
		
		
	}

	public final boolean isFinished() {
		if (stage > 11) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Nothing re-creates the cache or fireEffect, so call this after isFinished, when no more
	 * drawScene calls follow.
	 */
	public final void release() {
		imageCache.clear();
		imageCache = null;
		fireEffect = null;
	}

	/**
	 * Paints three 30-pixel bands at y 100, 130 and 160, then the finished 18-pixel lines of
	 * story<type>.png from y 110. While fewer than panel lines are done, it also draws the current
	 * line cut to panelX wide.
	 */
	private void drawStory(Graphics g,int type,int panel){
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/tmbg.png"), 0, 0, GamePanel.screenWidth, 30, 0, 0, 100, 0);		
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/tmbg.png"), 0, 0, GamePanel.screenWidth, 30, 0, 0, 130, 0);		
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/tmbg.png"), 0, 0, GamePanel.screenWidth, 30, 0, 0, 160, 0);
		ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/story"+type+".png"), 0, 0, GamePanel.screenWidth, panelCount*18, 0, 0, 110, 0);		
		if(panel>panelCount){
			ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/story"+type+".png"), 0, panelCount*18, panelX, 18, 0, 0, 110+panelCount*18, 0);
		}
	}	

}
