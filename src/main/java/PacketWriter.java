// 网络包构造器 – 用于编码发送给服务器的数据包
//
// 编码规则:
//   所有多字节值均以 MSB(大端/网络字节序)编码。
//   每个数据包以 8 字节头部开始:
//     bytes 0-1: length(整个数据包长度，含头部)
//     bytes 2-3: flat(命令码)
//     bytes 4-5: state(状态，总是 0)
//     bytes 6-7: 序列号(循环计数，每包递增)
public final class PacketWriter extends IndexTriple {

    /**
     * Set once getData has run writeHeader, so later calls return the same buffer without taking
     * another sequence number.
     */
    private boolean built = false;

    public byte[] buffer = null;
    /**
     * Static, so every PacketWriter draws from one shared counter.
     */
    public static short sequence = 1;


    public PacketWriter() {
        built = false;
        buffer = null;
    }

    // 使用序列号填充 8 字节头部
    private void writeHeader() {
        if (-1 == command) {
            Log.traceException("ProtocolResponse.createHead():"+"发送指令不能为空", new NullPointerException());
            return;
        }
        // The length is taken from the buffer at header time, header included; one writeInt gives
        // 12. Every write must therefore happen before the first getData.
        writeField("length", (short)(buffer == null ? 8 : buffer.length));
        writeField("Flat", command);
        writeField("State", (short)0);
        writeField("Sequence", nextSequence());
    }
    private void writeField(String fieldType, short value) {
        if (buffer == null) {
            // A null buffer is first given its 8 bytes of header space.
            ensureCapacity(0);
        }
        if (fieldType == "length") {
            position = 0;
        } else if (fieldType == "Flat") {
            position = 2;
        } else if (fieldType == "State") {
            position = 4;
        } else if (fieldType == "Sequence") {
            position = 6;
        }
        // Writes big-endian, high byte first, so 0x0102 is stored as 01 02.
        for (int i = 1; i >= 0; i--) {
            buffer[position++] = (byte)((value >>> (8 * i)) & 0xff);
        }
        position = -1;
    }
    // 返回完整的数据包字节(必要时构建头部)
    public final byte[] getData() {
        if (!built) {
            writeHeader();
            built = true;
        }
        return buffer;
    }

    // 向数据包中写入 4 字节(无符号, MSB 序)
    public final void writeInt(int value) {
        ensureCapacity(4);
        for (int i = 3; i >= 0; i--) {
            // position points at the last written byte, so the first int lands at bytes 8 to 11.
            // Example: 258 is written as 00 00 01 02.
            buffer[++position] = (byte)((value >>> (8 * i)) & 0xff);
        }
    }

    // 扩展缓冲区以容纳预留的字节数
    // 如果 buffer 为 null，将创建一个新 buffer
    private void ensureCapacity(int size) {
        if (size < 0) {
            Log.traceException("ProtocolResponse.addArray(int): " +"添加的数组长度必须大于0", new IllegalArgumentException());
        }
        if (null == buffer) {
            // A new buffer holds only the header, and position 7 marks its last byte so data is
            // appended from index 8.
            buffer = new byte[8];
            position = 7;
        }
        if (0 == size) {
            return;
        }
        // The buffer grows by exactly size bytes, so each writeInt copies the whole existing
        // buffer into a new array.
        int newSize = size + buffer.length;

        if (newSize > 1500) {
            Log.traceException("ProtocolResponse.addArray(int): "+"发送包数据超出包的最大长度限度", new IllegalArgumentException());
        }
        byte[] newBuffer = new byte[newSize];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        buffer = null;
        buffer = newBuffer;
    }

    // 自增序列号(循环计数，到 30000 时归零)
    private static short nextSequence() {
        // Returns 1 to 29999 on the first cycle. When 30000 is reached it becomes 0 before being
        // returned, so later cycles run 0 to 29999 and 30000 is never sent.
        if (sequence == 30000) {
            sequence = 0;
        }
        return sequence++;
    }
}
