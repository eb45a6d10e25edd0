public final class Grid {
    public static int columnOf(int pos) {
        // Offset 18 rounds to nearest 36-wide column from 30.
        return (pos - 30 + 18) / 36;
    }

    public static int rowOf(int pos) {
        return (pos - 41) / 30;
    }
}
