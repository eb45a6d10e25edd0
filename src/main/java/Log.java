/**
 * Filters messages by one global level, prints each kept message with its level and any stack
 * trace to standard error, and stores the level and text in a 25-slot ring buffer. A message
 * passes when the configured level's value does not exceed the message level's value; the level
 * starts at INFO. head and tail start at -1: the first write puts its entry in slot 0 and sets
 * head to 0. After slots 0 to 24 fill, the 26th write lands on slot 0 again, reuses that entry and
 * moves head to 1, so the latest 25 entries are kept.
 */
public final class Log {
	private static LogLevel level;

	private static LogEntry[] entries;

	private static int head;

	private static int tail;

	static {
		setLevel(LogLevel.INFO);

		initBuffer();
	}

	public static LogLevel getLevel() {
		return level;
	}

	public static void setLevel(LogLevel newLevel) {
		level = newLevel;
	}

	public static void trace(String message) {
		if (level.value <= LogLevel.DEBUG.value) {
			write(message, LogLevel.DEBUG, null);
		}
	}

	public static void traceException(String message, Throwable throwable) {
		if (level.value <= LogLevel.DEBUG.value) {
			write(message, LogLevel.DEBUG, throwable);
		}
	}

	public static void warn(String message, Throwable throwable) {
		if (level.value <= LogLevel.WARN.value) {
			write(message, LogLevel.WARN, throwable);
		}
	}

	public static void error(String message, Throwable throwable) {
		if (level.value <= LogLevel.ERROR.value) {
			write(message, LogLevel.ERROR, throwable);
		}
	}

	private static synchronized void write(String message, LogLevel logLevel, Throwable throwable) {
		if (message == null) {
			message = "";
		}

		String fullMessage = message;
		if (throwable != null) {
			fullMessage += "\n" + throwable.toString();
		}

		System.err.print("[");

		System.err.print(logLevel);
		System.err.print("] ");
		System.err.println(message);

		if (throwable != null) {
			throwable.printStackTrace();
		}

		// Ring buffer: when full, the oldest entry is reused
		tail = (tail + 1) % entries.length;

		if (tail == head) {
			entries[tail].set(logLevel, fullMessage);

			head = (head + 1) % entries.length;
		} else {
			entries[tail] = new LogEntry(logLevel, fullMessage);

			if (head < 0) {
				head = 0;
			}
		}

	}

	private static synchronized void initBuffer() {
		head = -1;

		tail = -1;

		entries = new LogEntry[25];
	}
}
