/*
 * Full-screen Canvas base for the game's screens, with key codes and screen size held in static
 * fields that every panel shares. A key press is turned into an action number by getGameAction and
 * fired on release through onAction, which subclasses override; touches go through the
 * TouchRegions handler and reach onAction via onPointer. The configurable key fields start at the
 * sentinel 9999999 and should be assigned before the first panel is built, or the debug-level
 * check reports them. setMidlet must come before show, which makes the panel current on that
 * MIDlet's display.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GamePanel extends Canvas {
	/**
	 * Makes the key check and size capture in checkKeyConfig run once per class load, and only at
	 * DEBUG log level.
	 */
	private static boolean initialized = false;

	/**
	 * 9999999 means the key has no device code yet; a configured code must not fall in 1 to 12,
	 * which getKeyName treats as keypad actions.
	 */
	public static int keyDelete = 9999999;

	public static int keyUp = 9999999;

	public static int keyDown = 9999999;

	public static int keyLeft = 9999999;

	public static int keyRight = 9999999;

	public static int keySelect = 9999999;

	public static int keySoft1 = 9999999;

	public static int keySoft2 = 9999999;

	public static boolean pointerEnabled = false;

	public boolean fullScreen = true;

	private int lastGameAction = 0;

	public TouchRegions pointerHandler;

	/**
	 * Filled from the first panel's getWidth only at DEBUG log level; otherwise it keeps whatever
	 * value was assigned.
	 */
	public static int screenWidth = 0;

	public static int screenHeight = 0;

	private static MIDlet midlet;

	public GamePanel() {
		checkKeyConfig();

		if (fullScreen) {
			setFullScreenMode(true);
		}
	}

	public static void setMidlet(MIDlet midlet) {
		GamePanel.midlet = midlet;
	}

	public static MIDlet getMidlet() {
		return midlet;
	}

	public void show() {
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void paint(Graphics graphicsContext) {
	}

	public void onShow()
	{
	}

	/**
	 * Only records the action; it fires on release, so a held key triggers once.
	 */
	public void keyPressed(int code) {
		lastGameAction = getGameAction(code);
	}

	public void keyReleased(int code) {
		// Codes that map to 0 fire nothing.
		if (lastGameAction != 0) {
			onAction(lastGameAction);
		}

		lastGameAction = 0;
	}

	public void onAction(int code) {
	}

	public void keyRepeated(int code) {
		lastGameAction = getGameAction(code);

		lastGameAction = 0;
	}

	public void pointerPressed(int intX, int intY) {
		if (hasPointerEvents()) {
			if (!pointerEnabled) {
				return;
			}

			if (pointerHandler == null) {
				return;
			}

			lastGameAction = 0;

			// A region hit fires only when findRegion returns a non-zero id and the handler
			// recorded a hit index other than -1.
			lastGameAction = pointerHandler.findRegion(intX, intY);

			if (lastGameAction != 0) {
				if (pointerHandler.lastHit != -1) {
					onPointer(lastGameAction, pointerHandler.lastHit);
				}
			}
		}
	}

	public void onPointer(int intAction, int intIndex) {
		// A touched region acts as the key whose code is its id.
		onAction(intAction);
	}

	public void pointerReleased(int intX, int intY) {
		if (pointerHandler == null) {
			return;
		}

		if (hasPointerEvents()) {
			if (pointerEnabled) {
				lastGameAction = 0;
				return;
			}
		}
	}

	/**
	 * Inverse of getGameAction: 1 to 9 are the digit keys, 10 is "0", 11 and 12 are star and
	 * pound, and configured codes are matched by value.
	 */
	public String getKeyName(int num) {
		switch (num) {
		case 1:
			return "1";

		case 2:
			return "2";

		case 3:
			return "3";

		case 4:
			return "4";

		case 5:
			return "5";

		case 6:
			return "6";

		case 7:
			return "7";

		case 8:
			return "8";

		case 9:
			return "9";

		case 10:
			return "0";

		case 11:
			return "ASTERISK";

		case 12:
			return "POUND";
		}

		if (num == 0) {
			Log.traceException("Panel.getKeyName(int): gameAction=0 ", new IllegalArgumentException("自定义按键不存在,详细查看按键配置信息"));

			return "";
		} else if (num == keyDelete) {
			return "DELETE";
		} else if (num == keyUp) {
			return "UP";
		} else if (num == keyDown) {
			return "DOWN";
		} else if (num == keyLeft) {
			return "LEFT";
		} else if (num == keyRight) {
			return "RIGHT";
		} else if (num == keySoft1) {
			return "SOFT1";
		} else if (num == keySoft2) {
			return "SOFT2";
		} else if (num == keySelect) {
			return "SELECT";
		} else {
			Log.traceException("Panel.getKeyName(int): gameAction==" + num, new IllegalArgumentException("自定义按键不存在,详细查看按键配置信息"));

			return "";
		}
	}

	/**
	 * Keypad keys become 1 to 12, e.g. KEY_NUM0 gives 10 and KEY_STAR 11; a configured key code is
	 * returned unchanged, and anything else yields 0.
	 */
	public int getGameAction(int num) {
		switch (num) {
		case KEY_NUM1:
			return 1;

		case KEY_NUM2:
			return 2;

		case KEY_NUM3:
			return 3;

		case KEY_NUM4:
			return 4;

		case KEY_NUM5:
			return 5;

		case KEY_NUM6:
			return 6;

		case KEY_NUM7:
			return 7;

		case KEY_NUM8:
			return 8;

		case KEY_NUM9:
			return 9;

		case KEY_NUM0:
			return 10;

		case KEY_STAR:
			return 11;

		case KEY_POUND:
			return 12;

		default:
			if (num == keyDelete || num == keyUp || num == keyDown || num == keyLeft || num == keySoft1
					|| num == keyRight || num == keySoft2 || num == keySelect) {
				return num;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Only the first unset key, in the order listed below, is reported.
	 */
	private void checkKeyConfig() {
		if (Log.getLevel() != LogLevel.DEBUG) {
			return;
		}

		if (!initialized) {
			String s = null;

			if (keyDelete == 9999999) {
				s = "DELETE 键未定义键值";
			} else if (keyUp == 9999999) {
				s = "UP 键未定义键值";
			} else if (keyDown == 9999999) {
				s = "DOWN 键未定义键值";
			} else if (keyLeft == 9999999) {
				s = "LEFT 键未定义键值";
			} else if (keyRight == 9999999) {
				s = "RIGHT 键未定义键值";
			} else if (keySelect == 9999999) {
				s = "SELECT 键未定义键值";
			} else if (keySoft1 == 9999999) {
				s = "SOFT1 键未定义键值";
			} else if (keySoft2 == 9999999) {
				s = "SOFT2 键未定义键值";
			}

			if (s != null) {
				Log.traceException("PanelPanel.IsConfig():" + s, new NullPointerException());
			}

			if (screenWidth == 0) {
				screenWidth = getWidth();
			}

			if (screenHeight == 0) {
				screenHeight = getHeight();
			}

			initialized = true;
		}
	}
}
