/*
 * Sets up GamePanel's global key codes, the 240 by 320 screen size, pointer support and
 * ImageLoader.encrypted, then creates the GameScreen. It also keeps the visible screen across
 * pause and resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SeigeMidlet extends MIDlet  {
    public Displayable pausedDisplayable;
    
	public SeigeMidlet() {
    	GamePanel.keyUp=-1;
    	GamePanel.keyDown=-2;
    	GamePanel.keyLeft=-3;
    	GamePanel.keyRight=-4;
    	GamePanel.keySelect=-5;
		GamePanel.keySoft1=-6;
		GamePanel.keySoft2=-7;
		GamePanel.keyDelete=-8;

		GamePanel.screenWidth = 240;
		GamePanel.screenHeight = 320;
		GamePanel.setMidlet(this);
		GamePanel.pointerEnabled=true;		

    	ImageLoader.encrypted=true;

    	//开始
    	GamePanel.setMidlet(this);

    	new GameScreen();
    	Log.setLevel(LogLevel.DEBUG);
	}


	public void destroyApp(boolean arg0) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */	
	public void pauseApp() {
		// Stored so that startApp can put it back. On the first start nothing is stored, and this
		// class sets no screen.
		pausedDisplayable = Display.getDisplay(this).getCurrent();
	}
	public void startApp() throws MIDletStateChangeException {
		if(pausedDisplayable!= null){
			Display.getDisplay(this).setCurrent(pausedDisplayable);
		}
	}
}
