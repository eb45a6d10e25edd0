/*
 * Keeps six per-slot counters in one RMS record and loads slot data from two bundled resources.
 * selectSlot reads the header resource, reloads the counters, reads that slot's entries into the
 * static record fields, and sets currentPay from the slot's stored count. getCode then bumps
 * currentPay and writes it back through saveCount. loadCounts and saveCount share payCounts, so
 * every save rewrites all six values as they were last loaded or set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PayRecordStore
{
	private static String authKey = "J 236";
	private static long authCode = 106610985L;
	private String storedId = null;
	private String loadStatus = null;
	public static int currentPay = 1;
	public static int recordType = 1;
	public static String recordName = null;
	public static String recordValue = null;
	public static String recordExtra = null;
	private int slot = 0;
	public static final String[] messages = { "原因可能如下:", "并非中国移动用户", 
		"电话卡已经过期", "余额不足", "信号不足", "其它" };
	private static String notice = "十月围城之兵临城下";

	static
	{
		// builds the payment help text; the result is not kept
		StringBuffer sb = new StringBuffer("如果按支付后,直接转到用户取消页面,请按下面步骤设置:");
		sb.append("^完全退出游戏,然后游戏->").append(notice).append("->右软键更多->权限->信息功能->选择'每次询问',");
		sb.append("再重新打开'").append(notice).append("'就可以付费,并进行游戏.");
		sb.append("^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650");
		sb.toString();
	}

	/**
	 * Loads the stored counters first, so a later saveCount writes the real values of the other
	 * slots rather than zeros.
	 */
	public PayRecordStore()
	{
		loadCounts();
	}

	/**
	 * Slots are 1-based, so slots 1 to 6 use payCounts index 0 to 5. Any other value throws at the
	 * array access below.
	 */
	public final void selectSlot(int slot)
	{
		loadStatusFile();
		loadCounts();
		this.slot = slot;
		this.readRecords(this.slot);
		// loadCounts returns the same shared array, so this reads what was just loaded. A negative
		// stored count is clamped to 0.
		currentPay = loadCounts()[(this.slot - 1)];
		if (currentPay < 0)
		{
			currentPay = 0;
		}
	}

	private void loadStatusFile()
	{
		String str = null;
		if ((str = readHeader()) != null)
		{
			this.loadStatus = str;
		}
		else
		{
			this.storedId = "NOFILE";
			this.loadStatus = "NOFILE";
		}
	}
	/**
	 * Reads three ints, a UTF string and a long. It returns the decimal text of the three ints
	 * joined together, so 12, 3 and 45 give "12345". If the resource is absent it returns null. If
	 * a read fails partway, it also returns null, but storedId and the auth fields may already be
	 * overwritten.
	 */
	private String readHeader()
	{
		String id = null;
		InputStream is = getClass().getResourceAsStream("/w.w");
		// Wrapping a null stream does not throw, and the null check below guards every read.
		DataInputStream dis = new DataInputStream(is);
		if (is != null)
		{
			try
			{
				this.storedId = String.valueOf(dis.readInt());
				id = this.storedId + dis.readInt() + dis.readInt();
				authKey = dis.readUTF();
				authCode = dis.readLong();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return id;
	}

	/**
	 * After skipping one leading byte, it reads count entries in order, each a byte and three UTF
	 * strings. Only the last entry stays in the static fields: slot 3 reads three entries and
	 * keeps the third. A count of 0 or less leaves the fields unchanged.
	 */
	private void readRecords(int count)
	{
		InputStream is = getClass().getResourceAsStream("/u.u");
		DataInputStream dis = new DataInputStream(is);
		if (is != null)
		{
			try
			{
				dis.skipBytes(1);
				for (int i = 0; i < count; i++)
				{
					recordType = dis.readByte();
					recordName = dis.readUTF();
					recordValue = dis.readUTF();
					recordExtra = dis.readUTF();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
			System.out.println("u.u==null");
	}

	public final byte getCode()
	{
		// Always returns 0, after advancing and saving the current slot's count.
		return advancePay(authCode, authKey);
	}

	/**
	 * selectSlot must run first, since slot 0 makes saveCount index payCounts at -1.
	 */
	private byte advancePay(long pay, String message)
	{
		currentPay += 1;
		saveCount(slot, currentPay);
		return 0;
	}

	public int[] payCounts = new int[6];
	public static final String RECORDNAME = "seige_001_payRecode";
	/**
	 * Opens the store, creating it if needed. When the store holds no record, the shared array
	 * keeps its previous contents (zeros at first).
	 */
	private int[] loadCounts()
	{
		RecordStore payStore = null;
		try
		{
			payStore = RecordStore.openRecordStore(RECORDNAME, true);
			if (payStore.getNumRecords() > 0)
			{
				byte[] bs = payStore.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(bs);
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 0; i < 6; i++)
					payCounts[i] = dis.readInt();
				dis.close();
				bais.close();
			}
			if (payStore != null)
				payStore.closeRecordStore();
		}
		catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return payCounts;
	}

	public final void saveCount(int slot, int newValue)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try
		{
			// The shared array is updated before serializing, so the record always holds all six
			// counters.
			payCounts[(slot - 1)] = newValue;
			for (int i = 0; i < payCounts.length; i++)
			{
				d.writeInt(payCounts[i]);
			}
			d.flush();
			byte[] bs = b.toByteArray();
			RecordStore payStore = null;
			payStore = RecordStore.openRecordStore(RECORDNAME, true);
			// The first save adds the record, and later saves overwrite record 1, the one
			// loadCounts reads.
			if (payStore.getNumRecords() > 0)
			{
				payStore.setRecord(1, bs, 0, bs.length);
			}
			else
			{
				payStore.addRecord(bs, 0, bs.length);
			}
			b.close();
			d.close();
			payStore.closeRecordStore();
		}
		catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
		catch (InvalidRecordIDException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
