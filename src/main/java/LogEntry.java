public final class LogEntry {
    public LogLevel level;
    public String message;
    public LogEntry(LogLevel level, String message) {
        set(level, message);
    }

    public final void set(LogLevel level, String message) {
        this.level = level;
        this.message = message;
        System.currentTimeMillis();
    }
	/**
	 * Formats as "[level] message"; a null level or message appears as "null".
	 */
	public final String toString() {
		return new StringBuffer("[").append(this.level).append("] ").append(this.message)
           .toString();
	}
}
