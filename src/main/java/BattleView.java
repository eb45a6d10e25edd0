/*
 * Draws a playfield 360 pixels wide seen through a 238-pixel window that scrolls sideways.
 * drawBackground composes the fixed terrain once into an offscreen buffer. Each frame, drawField
 * copies the visible slice and layers animated sprites on top, and the other draw methods add
 * units, cursor, menus and effects, all shifted by the shared static cameraX. setPhase picks the
 * left-edge overlay drawField shows and starts a screen shake that drawField and drawFire count
 * down together. onKey moves a cursor over a 9 by 5 grid and scrolls the camera with it.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleView {
	/**
	 * Per-view image cache. drawBackground clears it after composing, so images used only for the
	 * buffer are dropped and later draws load what they need again.
	 */
	private Hashtable imageCache;
	public int column;
	public int row;
	/**
	 * Horizontal scroll offset into the buffer, shared by every instance and by the static paint
	 * helpers. moveCamera keeps it within 0..122, and 122 plus the 238-pixel window spans the
	 * buffer's 360 pixels.
	 */
	public static int cameraX = 0;
	private int mapX;
	private int mapY;
	private Image buffer;
	/**
	 * Selects the left-edge overlay in drawField: 0, 1, or 2 and 3 drawn alike. It is changed
	 * through setPhase.
	 */
	private static int animPhase = 0;
	/**
	 * Frames of shake left. setPhase sets it to 10, and drawField and drawFire each take one off
	 * per call while it is non-zero.
	 */
	private static int shakeTicks;
	/**
	 * Animation counter for drawField, advanced once per drawField call and reset to 0 when it
	 * reaches 100.
	 */
	private int flameFrame;
	public GameBoard game;
	/**
	 * Advanced once per flame drawn in drawFire, so flames drawn in the same call show different
	 * frames.
	 */
	private int fireTick;

	public BattleView(GameBoard g){
		imageCache = new Hashtable(3);
		column=0;
		row=0;
		// The grid starts 41 pixels from the buffer's left edge, just after the 41-pixel strip
		// drawn from chengq.png, and 30 pixels down.
		mapX=41;
		mapY=30;
		buffer = null;
		flameFrame = 0;
		new Random();
		fireTick=0;
		game = g;
		// 360 = the 238-pixel view plus the largest camera offset of 122.
		buffer = Image.createImage(360,210);
	}
	/**
	 * drawField only copies this buffer, so this must run before the field shows anything. It also
	 * resets the camera and the phase, so each rebuild starts at the left edge in phase 0.
	 */
	public final void drawBackground(){
		Graphics bg=buffer.getGraphics();
		ImageDrawer.drawRegion(bg,ImageLoader.loadImage(imageCache,"/chengq.png"),0, 0, 41, 210, 0, 0, 0, 0);
		bg.drawImage(ImageLoader.loadImage(imageCache,"/map1.png"), mapX, 0, 0);
		if(game.mode==1||game.stage==3){
			// In mode 1 or stage 3, row 2 (mapY+72) gets a strip. It is a 70-pixel piece, then
			// four 50-pixel pieces from source x 20 at +70, +120, +170 and +220, then a piece from
			// source x 43 at +250, ending at mapX+300.
			ImageDrawer.drawRegion(bg,ImageLoader.loadImage(imageCache, "/mp_sl.png"),0,0,70,36,0,mapX,mapY+72,0);
			ImageDrawer.drawRegion(bg,ImageLoader.loadImage(imageCache, "/mp_sl.png"),20,0,50,36,0,mapX+70,mapY+72,0);
			ImageDrawer.drawRegion(bg,ImageLoader.loadImage(imageCache, "/mp_sl.png"),20,0,50,36,0,mapX+70+50,mapY+72,0);
			ImageDrawer.drawRegion(bg,ImageLoader.loadImage(imageCache, "/mp_sl.png"),20,0,50,36,0,mapX+70+100,mapY+72,0);
			ImageDrawer.drawRegion(bg,ImageLoader.loadImage(imageCache, "/mp_sl.png"),20,0,50,36,0,mapX+70+150,mapY+72,0);
			ImageDrawer.drawRegion(bg,ImageLoader.loadImage(imageCache, "/mp_sl.png"),43,0,50,36,0,mapX+100+150,mapY+72,0);
		}else if(game.stage==0){
			// In stage 0, rows 0 and 4 (offsets 0 and 144) get three 90-pixel tiles: 270 pixels,
			// all nine 30-pixel columns. In substage 0, rows 1 and 3 are covered too. These tiles
			// use the shared GameState cache, which the clear below leaves alone.
			for(int i=0;i<3;i++){
				ImageDrawer.drawRegion(bg, ImageLoader.loadImage(GameState.cache, "/tmbg.png"), 0, 0, 90, 36, 0, mapX+90*i, mapY+0, 0);
				ImageDrawer.drawRegion(bg, ImageLoader.loadImage(GameState.cache, "/tmbg.png"), 0, 0, 90, 36, 0, mapX+90*i, mapY+144, 0);
			}
			if(game.substage==0){
				for(int i=0;i<3;i++){
					ImageDrawer.drawRegion(bg, ImageLoader.loadImage(GameState.cache, "/tmbg.png"), 0, 0, 90, 36, 0, mapX+90*i, mapY+36, 0);
					ImageDrawer.drawRegion(bg, ImageLoader.loadImage(GameState.cache, "/tmbg.png"), 0, 0, 90, 36, 0, mapX+90*i, mapY+108, 0);
				}
			}
		}
		imageCache.clear();
		cameraX =0;
		animPhase=0;
	}

	/**
	 * Layers run buffer slice, phase overlay, blinking strip, then the qz.png sprite, so later
	 * layers cover earlier ones. gWX and gWY place the 238 by 210 window on the target.
	 */
	public final void drawField(Graphics g,int gWX,int gWY){
		// shake the view vertically while shakeTicks counts down
		if (shakeTicks != 0) {
			// While shaking, gWY is replaced rather than offset: 3 when shakeTicks % 3 is 1, -3
			// when it is 2, and left as passed when it is 0. Each shaken frame also scrolls 20
			// pixels left, clamped at 0, so from cameraX 122 the camera reaches 0 on the seventh
			// tick.
			moveCamera(20 * -1);
			int k;
			if ((k = shakeTicks % 3) == 1)
				gWY = 3;
			else if (k == 2)
				gWY = -3;
			shakeTicks--;
		}
		ImageDrawer.drawRegion(g, buffer,cameraX, 0, 238, 210, 0, gWX, gWY, 0);
		// Overlays sit at x = -cameraX, so they scroll with the map and slide off the left edge as
		// the camera advances.
		switch(animPhase){
		case 1:
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/chengq.png"), 41, 0, 41, 210, 0, -cameraX, gWY, 0);
			// flameFrame / 3 % 3 holds each of three 26-pixel frames for three calls. Counts 0-2
			// show frame 0, 3-5 frame 1 and 6-8 frame 2.
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/chengqfire.png"), 26*(flameFrame/ 3 % 3), 0, 26, 40, 0, -cameraX+2, gWY + 85, 0);
			// Splitting each 600 ms of the clock at 300 swaps the two cqb.png pieces about every
			// 300 ms, whatever the frame rate.
			if (System.currentTimeMillis() % 600L > 300L) {
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 0,0,21,36,0,-cameraX+2,gWY+130,0);
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 21,36,21,31,0,-cameraX+2,gWY+60,0);
			}else{
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 21,0,21,36,0,-cameraX+2,gWY+130,0);
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 0,36,21,31,0,-cameraX+2,gWY+60,0);
			}
			break;

		case 2:
		case 3:
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/chengq.png"), 82, 0, 41, 210, 0, -cameraX, gWY, 0);
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/chengqfire.png"), 26*(flameFrame/ 3 % 3), 0, 26, 40, 0, -cameraX+2, gWY + 85, 0);
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/chengqfire.png"), 26*(flameFrame/ 3 % 3), 0, 26, 40, 0, -cameraX+2, gWY + 85, 0);
			break;
		case 0:
			if(System.currentTimeMillis()%600L>300L){ 
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 21,0,21,36,0,-cameraX+2,gWY+40,0);
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 0,0,21,36,0,-cameraX+2,gWY+130,0);
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 21,36,21,31,0,-cameraX+2,gWY+60,0);
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 0,36,21,31,0,-cameraX+2,gWY+170,0);
			}else{
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 0,0,21,36,0,-cameraX+2,gWY+40,0);
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 21,0,21,36,0,-cameraX+2,gWY+130,0);
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 0,36,21,31,0,-cameraX+2,gWY+60,0);
				ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/cqb.png"), 21,36,21,31,0,-cameraX+2,gWY+170,0);
			}
			break;
		}
		if(game.mode==1||game.stage==3){
			// The mp_sl2 strip repeats the background strip's layout. It is drawn only in the
			// upper 200 ms of every 400 ms, so it blinks over that strip.
			if(System.currentTimeMillis()%400L>200L){
				ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/mp_sl2.png"),0,0,70,36,0,gWX-cameraX+mapX,gWY+mapY+72,0);
				ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/mp_sl2.png"),20,0,50,36,0,gWX-cameraX+mapX+70,gWY+mapY+72,0);
				ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/mp_sl2.png"),20,0,50,36,0,gWX-cameraX+mapX+70+50,gWY+mapY+72,0);
				ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/mp_sl2.png"),20,0,50,36,0,gWX-cameraX+mapX+70+100,gWY+mapY+72,0);
				ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/mp_sl2.png"),20,0,50,36,0,gWX-cameraX+mapX+70+150,gWY+mapY+72,0);
				ImageDrawer.drawRegion(g,ImageLoader.loadImage(imageCache, "/mp_sl2.png"),43,0,50,36,0,gWX-cameraX+mapX+100+150,gWY+mapY+72,0);
			}
		}
		// flameFrame is incremented before use, and / 3 % 2 alternates two 33-pixel frames every
		// three calls.
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/qz.png"), 33*(++flameFrame / 3 % 2), 0, 33, 36, 0, gWX -cameraX, gWY , 0);
		flameFrame = flameFrame==100?0:flameFrame;

	}
	/**
	 * Draws up to ten flames stacked upward from y 190 in 19-pixel steps, the tenth at y 19, 22
	 * pixels right of the scrolled map edge. They jitter with the same shake as drawField, and
	 * because both methods decrement shakeTicks, calling both in one frame shortens the shake.
	 */
	public final void drawFire(Graphics g, int fireNum) {
		int k = 0;
		if (shakeTicks != 0) {
			int showed;
			if ((showed = shakeTicks % 3) == 1)
				k = 3;
			else if (showed == 2)
				k = -3;
			shakeTicks--;
		}
		if (fireNum >= 10)
			fireNum = 10;
		for (int i = 0; i < fireNum; i++) {
			ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache,"/pfire.png"), 12*(fireTick++ / 3 % 3) , 0, 12, 20, 0, -cameraX+22, k+190-i*19, 0);
		}
	}
	/**
	 * Returns false whenever the step would pass either edge, after pinning the camera to that
	 * edge. For example, from 110 a step of +30 sets 122 and returns false.
	 */
	public static boolean moveCamera(int deltaX){
		if(cameraX +deltaX>122){
			cameraX =122;
			return false;
		}else if(cameraX +deltaX<0){
			cameraX =0;
			return false;
		}else{
			cameraX += deltaX;
		}
		return true;
	}
	/**
	 * True unless cameraX sits at 0. canScrollRight below makes the same test against 122.
	 */
	public static boolean canScrollLeft(){
		if(cameraX!=0) return true;
		else return false;
	}
	public static boolean canScrollRight(){
		if(cameraX!=122) return true;
		else return false;
	}

	public final void drawCursor(Graphics g,UnitSprite m){
		if(m!=null){
			// A cell is 30 by 36 pixels; column ranges over 0..8 and row over 0..4.
			ImageDrawer.drawImage(g,ImageLoader.loadImage(imageCache,"/movebg.png"),-cameraX +mapX+30*column,mapY+36*row,0);
			m.drawSimple(g,-cameraX +mapX+30*column,mapY+36*row);
		}
	}
	/**
	 * actors is indexed [row][column], and each unit is drawn at the cell origin given by
	 * drawCursor's formula. Every row is taken to be as long as row 0.
	 */
	public final void drawGrid(Graphics graphics,UnitSprite[][] actors){
		if(actors==null) return;
    	
		for(int i=0;i<actors.length;i++){
    		for(int j=0;j<actors[0].length;j++){
    			if(actors[i][j]!=null)
    			actors[i][j].drawChain(graphics,-cameraX +mapX+30*j,mapY+36*i);    			    			
    		}
    	}    	
	}
	/**
	 * Each element must be an ActorSprite. The shared cameraX is passed so each sprite shifts
	 * itself.
	 */
	public static void paintList(Graphics g,Vector v){
		if(v==null)return;
		ActorSprite m=null;
		Enumeration em=v.elements();
		while(em.hasMoreElements()){
			m=(ActorSprite)em.nextElement();
    		m.paintScrolling(g,cameraX );
    	}
	}
	/**
	 * In mode 0 stage 0, vertical keys move the cursor only in substage 1, cycling over rows 1..3
	 * (down from 3 goes to 1, up from 1 goes to 3). Those are the rows drawBackground leaves
	 * without tmbg tiles in that substage. Everywhere else rows wrap over 0..4.
	 */
	public final void onKey(int keyCode){
		if(keyCode==GamePanel.keyDown){
			if(game.mode==0&&game.stage==0){
				if(game.substage==1)
					row=(row==3)?1:row+1;
			}else row=(row==4)?0:row+1;
		}else if(keyCode==GamePanel.keyUp){
			if(game.mode==0&&game.stage==0){
				if(game.substage==1)
					row=(row==1)?3:row-1;
			}else row=(row==0)?4:row-1;
		}else if (keyCode == GamePanel.keyLeft) {
			// The camera step and column are clamped separately, so at either edge one can stop
			// while the other still moves.
			BattleView.moveCamera(-30);
			column = (column == 0) ? 0 : column - 1;
    		}else if(keyCode==GamePanel.keyRight){
    			BattleView.moveCamera(30);
    			column=(column==8)?8:column+1;
    		}
	}
	/**
	 * Each element must be a FloatEffect and is painted through the static FloatEffect.paintEffect
	 * with the shared camera offset.
	 */
	public static void paintSprites(Graphics g,Vector l) {
        if(l==null&&GameState.busy) return;
        FloatEffect b=null;
        Enumeration em=l.elements();
        while(em.hasMoreElements()){
        	b=(FloatEffect)em.nextElement();
        	FloatEffect.paintEffect(g, b,cameraX);
        	if(b==null){
        		System.out.println("Screen.paint().b==null");
        	}
        }
	}
	/**
	 * A center past the last index is pulled down to it, so an out-of-range high value marks the
	 * last entry. The pointer is drawn 10 pixels right of that entry's position, shifted by the
	 * camera.
	 */
	public final void drawMenu(Graphics graphics,ActorSprite[] mapMenu,int center){
		if(center>mapMenu.length-1){
			center=mapMenu.length-1;
		}
		if(mapMenu!=null){
			for(int i=0;i<mapMenu.length;i++){
				mapMenu[i].paintOffset(graphics,cameraX);
				if(center==i){
					ImageDrawer.drawImage(graphics,ImageLoader.loadImage(imageCache,"/mouse.png"),-cameraX +mapMenu[i].posX+10,mapMenu[i].posY,0);
				}
			}
		}
	}
	public static int getPhase() {
		return animPhase;
	}

	/**
	 * Every call restarts a ten-tick shake, even when the phase does not change.
	 */
	public static void setPhase(int phase) {
		animPhase = phase;
		shakeTicks = 10;
	}
}
