/**
 * Named log levels with values rising from Debug at 1 to Error at 4; toString returns the name,
 * and the Off instance at 5 is never stored.
 */
public final class LogLevel {

	public static final LogLevel DEBUG = new LogLevel("Debug", 1);

	public static final LogLevel INFO = new LogLevel("Info", 2);

	public static final LogLevel WARN = new LogLevel("Warn", 3);
	
	public static final LogLevel ERROR = new LogLevel("Error", 4);

	private String name;

	public final int value;

	static {
		new LogLevel("Off", 5);
	}

	private LogLevel(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public final String toString() {
		return name;
	}
}
