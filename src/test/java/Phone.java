import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the game in MicroEmulator inside the test JVM, as org.microemu.app.Headless does, and
 * drives its current screen. Each test class runs in a JVM of its own.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

	static SeigeMidlet midlet;

	static SeigeMidlet start() {
		if (midlet == null) {
			final DisplayComponent component = new NoUiDisplayComponent();
			final InputMethod input = new J2SEInputMethod();
			final FontManager fonts = new J2SEFontManager();
			EmulatorContext context = new EmulatorContext() {
				private final DeviceDisplay display = new J2SEDeviceDisplay(this);

				public DisplayComponent getDisplayComponent() { return component; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return display; }
				public FontManager getDeviceFontManager() { return fonts; }
				public InputStream getResourceAsStream(String name) {
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}
				public boolean platformRequest(String url) { return false; }
			};
			Common common = new Common(context);
			common.initParams(new ArrayList(Arrays.asList(new String[] {"--usesystemclassloader", "--rms", "memory",
					"--resizableDevice", "240", "320", "SeigeMidlet"})),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
					J2SEDevice.class);
			common.initMIDlet(true);
			midlet = (SeigeMidlet) MIDletBridge.getCurrentMIDlet();
			while (screen() == null) {
				sleep(20);
			}
		}
		return midlet;
	}

	static GamePanel screen() {
		return (GamePanel) Display.getDisplay(midlet).getCurrent();
	}

	/** Sends keys through the display's event queue, as the phone does, and waits for each. */
	static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			display.keyPressed(keys[i]);
			display.keyReleased(keys[i]);
			flush();
		}
	}

	static void touch(int x, int y) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
		flush();
	}

	/** Waits until the events queued so far, and those they queue, have run. */
	static void flush() {
		for (int i = 0; i < 2 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			long end = System.currentTimeMillis() + 15000;
			while (done.getCount() > 0 && MIDletBridge.getMIDletContext(midlet) != null) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the display's events stopped");
				}
				sleep(5);
			}
		}
	}

	/** Paints the current screen n times, as the display does once per repaint. */
	static Image paint(int n) {
		Image image = Image.createImage(240, 320);
		for (int i = 0; i < n; i++) {
			screen().paint(image.getGraphics());
		}
		return image;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Finds a field of the game, private ones included; a class stands for its static fields. */
	static Field field(Object object, String name) {
		Class start = object instanceof Class ? (Class) object : object.getClass();
		for (Class type = start; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}

	static Object get(Object object, String name) {
		try {
			return field(object, name).get(object instanceof Class ? null : object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static int num(Object object, String name) {
		return ((Number) get(object, name)).intValue();
	}

	/** Moves a private clock back, so what waits on it is due at once. */
	static void rewind(Object object, String name) {
		try {
			field(object, name).setLong(object, 1L);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(20);
		}
		flush();
	}

	/** Runs frames on this thread while the game loop itself is held on a blank panel. */
	static void hold(Runnable frames) {
		GamePanel screen = screen();
		GameLoop.setScreen(new GamePanel());
		sleep(250);
		frames.run();
		GameLoop.setScreen(screen);
	}

	/** Answers the sound prompt with soft1 and goes through the splash and cover to the main menu. */
	static GameScreen toMenu() {
		start();
		final GameScreen title = (GameScreen) screen();
		press(SOFT1);
		paint(50);
		waitFor(() -> num(title, "state") == 9);
		press(SELECT);
		return title;
	}

	/** New game, intro skipped, then save slot n; returns the level once it is in selection or play. */
	static GameView playSlot(int slot) {
		GameScreen title = toMenu();
		press(SELECT, SOFT2);
		return enterSlot(title, slot);
	}

	/** Picks slot n on the slot screen, declines the purchase offered at the start of a level and
	 * waits for the card selection or, in the tutorial, for play. */
	static GameView enterSlot(GameScreen title, int slot) {
		while (num(title, "selection") != slot) {
			press(DOWN);
		}
		press(SELECT);
		final GameView view = title.gameMenu;
		waitFor(() -> {
			if (screen() instanceof SmsSendPanel) {
				press(SOFT2);
			}
			return screen() == view && (num(view, "state") == 6 || num(view, "state") == 5);
		});
		return view;
	}

	/** Moves the cursor of the card selection or of the hand in play. */
	static void moveTo(GameView view, int row, int col) {
		while (num(view, "cursorRow") != row) {
			press(DOWN);
		}
		while (num(view, "cursorCol") != col) {
			press(RIGHT);
		}
	}

	/** Opens the pause menu of a level, if it is not open, and picks entry n. */
	static void pauseMenu(GameView view, int entry) {
		if (!((Boolean) get(view, "inMenu")).booleanValue()) {
			press(SOFT2);
		}
		while (num(view, "menuIndex") != entry) {
			press(DOWN);
		}
		press(SELECT);
	}

	/** Sends n messages from the purchase panel that is showing. */
	static void send(int n) {
		for (int i = 0; i < n; i++) {
			final int sent = PayRecordStore.currentPay + 1;
			press(SOFT1);
			waitFor(() -> PayRecordStore.currentPay == sent);
		}
	}
}
