public final class Grid {
    public static int rowOf(int y) {
        // Offset 18 rounds to the nearest 36-high row from 30.
        return (y - 30 + 18) / 36;
    }

    public static int columnOf(int x) {
        return (x - 41) / 30;
    }
}
