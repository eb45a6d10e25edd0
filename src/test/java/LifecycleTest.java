/*
 * Pauses the MIDlet and shows another screen while it is paused. Starting it again must make the
 * title screen that was current at the pause the shown screen once more.
 */
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LifecycleTest {
	@Test
	public void startAppBringsBackTheScreenShownAtPause() throws Exception {
		GameScreen title = Phone.toMenu();
		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		Display.getDisplay(Phone.midlet).setCurrent(new MenuScreen());
		Phone.flush();
		MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
		Phone.flush();
		assertSame(title, Phone.screen());
	}
}
