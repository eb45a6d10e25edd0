/*
 * Keeps thirteen ints of game progress as record 1 of a record store. The constructor opens the
 * store, writes the defaults as a new record if the store is empty or reads all thirteen back
 * otherwise, and then closes it; saveData reopens the store, overwrites record 1 and closes it
 * again. PacketWriter and ProtocolRequest pack and unpack the values in array order under command
 * 9992, so both sides depend on the same count and order. setValues and getValues work on a group
 * of three values chosen by slot.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData
{
    /**
     * Indices 0 to 8 hold slots 0 to 2 in groups of three, 9 to 11 hold slot 3, and 12 holds the
     * highest stage written for slot 3.
     */
    public int values[];
    
    public int slot;
    
    /**
     * Open only inside the constructor and saveData, null otherwise.
     */
    public RecordStore recordStore;
    
    public String storeName;

    public SaveData()
    {
        values = new int[13];
        slot = 0;
        recordStore = null;
        storeName = "";
        // Defaults that are written to a new store and overwritten when a record already exists.
        values[3] = 1;
        values[6] = 1;
        storeName = "siege_abcd_1234_wmapay";
        openStore();
        loadData();
        closeStore();
    }

    private void loadData()
    {
        try
        {
        	int size = recordStore.getNumRecords();
        	// The first record added to a new store gets ID 1, which is the ID read below and
        	// overwritten by saveData.
        	if(size == 0)
        	{
                PacketWriter packetwriter = new PacketWriter();
                packetwriter.command = 9992;
                for(int i = 0; i < values.length; i++)
                    packetwriter.writeInt(values[i]);

                byte data[] = packetwriter.getData();
                recordStore.addRecord(data, 0, data.length);
        	}
        	else
        	{
            	// Assumes record 1 holds at least as many ints as values has slots.
            	byte record[] = recordStore.getRecord(1);
                ProtocolRequest protocolrequest;
                (protocolrequest = new ProtocolRequest()).receive(new ByteArrayInputStream(record));
                for(int m = 0; m < values.length; m++)
                    values[m] = protocolrequest.readInt();
        	}
        	
            return;
        }
        catch(RecordStoreNotOpenException rsnoe)
        {
            rsnoe.printStackTrace();
        }
        catch(RecordStoreFullException rsfe)
        {
            rsfe.printStackTrace();
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
    }

    public final void saveData()
    {
        PacketWriter packetwriter;
        (packetwriter = new PacketWriter()).command = 9992;
        for(int i = 0; i < values.length; i++)
            packetwriter.writeInt(values[i]);

        byte data[] = packetwriter.getData();
        
        try
        {
        	if(recordStore == null)
        	{
        		openStore();
        	}
        	
        	// setRecord replaces an existing record, so this relies on the constructor having
        	// created record 1.
        	recordStore.setRecord(1, data, 0, data.length);
        }
        catch(RecordStoreNotOpenException rsnoe)
        {
            rsnoe.printStackTrace();
        }
        catch(InvalidRecordIDException irie)
        {
            irie.printStackTrace();
        }
        catch(RecordStoreFullException rsfe)
        {
            rsfe.printStackTrace();
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
        
    	closeStore();
    }

    private void openStore()
    {
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
        }
        catch(RecordStoreNotOpenException rsnoe)
        {
            rsnoe.printStackTrace();
        }
        catch(RecordStoreFullException rsfe)
        {
            rsfe.printStackTrace();
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
    }

    private void closeStore()
    {
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException ex)
        {
            ex.printStackTrace();
        }
        
        // Cleared so the next saveData reopens the store.
        recordStore = null;
    }

    public final void setValues(int stage, int substage, int stageCounter)
    {
        // Slot 3 writes values 9 to 11 and keeps the largest stage in values[12].
        if(slot == 3)
        {
            if(stage > values[12])
                values[12] = stage;
            values[9] = stage;
            values[10] = substage;
            values[11] = stageCounter;
        } 
        else
        {
            // Slots 0 to 2 use three values each, e.g. slot 2 writes 6, 7 and 8; a slot above 3
            // runs past the array.
            int l = slot * 3;
            values[l++] = stage;
            values[l++] = substage;
            values[l] = stageCounter;
        }
    }

    public final int[] getValues()
    {
        // Slot 1 returns values 3, 4 and 5; values[12] is never returned.
        int i = slot * 3;
        return (new int[] {
            values[i], values[i + 1], values[i + 2]
        });
    }
}
