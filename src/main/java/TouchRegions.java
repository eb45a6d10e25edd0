// 画面触摸区域管理器 – 跟踪和命中测试矩形候选区域

public final class TouchRegions {
    // regions{id, x, y, width, height}
    public int[][] regions = null;
    public int lastHit = -1;

    // 查找包含像素坐标 (x, y) 的第一个区域
    //
    // @param x 像素 x 坐标
    // @param y 像素 y 坐标
    // @return 命中区域的 ID，如果未命中则为 0
    public final int findRegion(int x, int y) {
        if (regions == null) {
            return 0;
        }
        // Scans from the newest region back, so where regions overlap the one added last wins.
        // Edges are inclusive: x 10 with width 50 matches 10 to 60.
        for (int i = regions.length - 1; i >= 0; --i) {
            if (x >= regions[i][1] && y >= regions[i][2]
                    && x <= regions[i][1] + regions[i][3]
                    && y <= regions[i][2] + regions[i][4]) {
                lastHit = i;
                return regions[i][0];
            }
        }
        // A miss returns 0 and leaves lastHit unchanged, so a region with id 0 cannot be told
        // apart from a miss.
        return 0;
    }

    // 添加一个命中区域
    //
    // @param id 区域的唯一标识符
    // @param x  左上角 x 坐标
    // @param y  左上角 y 坐标
    // @param w  区域宽度
    // @param h  区域高度
    // @return 区域在内部数组中的索引
    public final int addRegion(int id, int x, int y, int w, int h) {
        // Overlap only produces a log line; the region is added regardless. IDs are not checked
        // for duplicates.
        checkOverlap(-1, x, y, w, h);
        if (regions == null) {
            regions = new int[1][5];
        } else {
            final int[][] previousRegions = regions;
            regions = null;
            // The array grows by exactly one row per call, copying the existing rows.
            regions = new int[previousRegions.length + 1][5];
            System.arraycopy(previousRegions, 0, regions, 0, previousRegions.length);
        }
        final int idx = regions.length - 1;
        regions[idx][0] = id;
        regions[idx][1] = x;
        regions[idx][2] = y;
        regions[idx][3] = w;
        regions[idx][4] = h;
        return idx;
    }

    // 检查新区域与已注册区域之间的重叠(仅在调试日志级别激活)
    //
    // @param index 跳过的索引(用于更新；添加时传 -1)
    // @param x     候选区域 x 坐标
    // @param y     候选区域 y 坐标
    // @param w     候选区域宽度
    // @param h     候选区域高度
    private void checkOverlap(int index, int x, int y, int w, int h) {
        if (Log.getLevel() != LogLevel.DEBUG) {
            return;
        }
        if (regions == null) {
            return;
        }
        for (int i = regions.length - 1; i >= 0; --i) {
            // Inclusive bounds mean regions that merely share an edge are reported as overlapping.
            if (index != i
                && y + h >= regions[i][2] && x + w >= regions[i][1]
                && y <= regions[i][2] + regions[i][4]
                && x <= regions[i][1] + regions[i][3]) {
                Log.trace(new StringBuffer(
                        "Panel.IsValid():")
                        .append(x).append(",").append(y).append(",").append(w).append(",").append(h)
                        .append("与其他按键触摸范围有一部分重叠").append(",范围为:")
                        .append(regions[i][1]).append(",").append(regions[i][2])
                        .append(",").append(regions[i][3]).append(",").append(regions[i][4])
                        .toString());
            }
        }
    }
}
