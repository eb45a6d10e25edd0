public final class LogEntry {
    public LogLevel owner;
    public String message;
    public LogEntry(LogLevel owner, String message) {
        set(owner, message);
    }

    public final void set(LogLevel owner, String message) {
        this.owner = owner;
        this.message = message;
        System.currentTimeMillis();
    }
	/**
	 * Formats as "[owner] message"; a null owner or message appears as "null".
	 */
	public final String toString() {
		return new StringBuffer("[").append(this.owner).append("] ").append(this.message)
           .toString();
	}
}
