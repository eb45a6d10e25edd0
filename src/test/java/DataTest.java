/*
 * Exercises the storage and wire formats on the emulator, which is started once for the class. A
 * PacketWriter packet is read back by ProtocolRequest, and so is the shipped /arms.bin. SaveData
 * values go through the record store by slot, and PayRecordStore keeps purchase counts per slot.
 * ImageLoader shares one Image per path within the table it is given.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Saved progress, packets, purchase counts and the image key. */
public class DataTest {
	@BeforeClass
	public static void setUp() {
		Phone.start();
	}

	@Test
	public void packetsCarryTheirLengthCommandAndValues() {
		PacketWriter writer = new PacketWriter();
		writer.command = 9992;
		writer.writeInt(258);
		writer.writeInt(-7);
		byte[] data = writer.getData();
		// Eight header bytes plus two four-byte ints give 16, and byte 1 of the header holds that
		// total.
		assertEquals(16, data.length);
		assertEquals(16, data[1]);
		// 258 is 0x00000102, written big-endian as the first value after the header.
		assertArrayEquals(new byte[] {0, 0, 1, 2}, java.util.Arrays.copyOfRange(data, 8, 12));
		ProtocolRequest request = new ProtocolRequest();
		request.receive(new ByteArrayInputStream(data));
		assertEquals(9992, request.command);
		assertEquals(258, request.readInt());
		assertEquals(-7, request.readInt());
		// A packet with no payload is its header alone, and reads back as such.
		writer = new PacketWriter();
		writer.command = 9992;
		request = new ProtocolRequest();
		request.receive(new ByteArrayInputStream(writer.getData()));
		assertEquals(9992, request.command);
		// A length under the header's eight bytes is no packet.
		request = new ProtocolRequest();
		request.receive(new ByteArrayInputStream(new byte[] {0, 4, 0, 1}));
		// A command of -1 is how a rejected packet reads.
		assertEquals(-1, request.command);
		// The shipped card data reads as such packets, with length-prefixed strings.
		request = new ProtocolRequest();
		request.receive(new ByteArrayInputStream(ImageLoader.readResource("/arms.bin")));
		// The file opens with the int 20, then strings for the first entry, starting with its
		// image path.
		assertEquals(20, request.readInt());
		assertEquals("/a_gjc.png", request.readString());
		assertEquals("2", request.readString());
		assertEquals("弓箭兵", request.readString());
	}

	@Test
	public void savedValuesAreReadBackBySlot() {
		SaveData data = new SaveData();
		data.slot = 1;
		data.setValues(2, 3, 4);
		// saveData writes the record, so a fresh SaveData on the same slot reads the same three
		// values.
		data.saveData();
		SaveData read = new SaveData();
		read.slot = 1;
		assertArrayEquals(new int[] {2, 3, 4}, read.getValues());
		// The endless record keeps its best round in value 12.
		read.slot = 3;
		read.setValues(5, 1, 2);
		read.setValues(3, 0, 0);
		// Round 3 set after round 5 leaves the best at 5, while getValues returns the latest
		// values.
		assertEquals(5, read.values[12]);
		assertArrayEquals(new int[] {3, 0, 0}, read.getValues());
	}

	@Test
	public void purchaseCountsAreKeptPerSlot() {
		PayRecordStore store = new PayRecordStore();
		store.selectSlot(2);
		assertEquals(2, PayRecordStore.recordType);
		assertEquals("开启无尽模式", PayRecordStore.recordName);
		assertEquals(0, PayRecordStore.currentPay);
		store.getCode();
		// Selecting 2 and calling getCode stores one purchase at index 1, so slot n is kept at
		// index n - 1, as saveCount(6, 2) at index 5 also shows.
		assertEquals(1, new PayRecordStore().payCounts[1]);
		store.saveCount(6, 2);
		assertEquals(2, new PayRecordStore().payCounts[5]);
		store.selectSlot(6);
		// currentPay follows the count stored for the selected slot.
		assertEquals(2, PayRecordStore.currentPay);
	}

	@Test
	public void imagesAreReadWithTheirKeyAndCachedPerTable() {
		Hashtable cache = new Hashtable();
		Image flag = ImageLoader.loadImage(cache, "/flag.png");
		assertEquals(22, flag.getWidth());
		assertEquals(14, flag.getHeight());
		// A second load of the same path returns the cached object rather than reading the file
		// again.
		assertSame(flag, ImageLoader.loadImage(cache, "/flag.png"));
		assertSame(flag, cache.get("/flag.png"));
	}
}
