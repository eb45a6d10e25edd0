/*
 * Full-screen panel that walks the user through sending the text messages tracked by
 * PayRecordStore and shows the outcome. open selects the item's slot and shows the panel in state
 * 1; paint and keyPressed both dispatch on state, where 1 shows the sent count, 0 a waiting
 * screen, 29 a cancelled screen, 27 a retry screen and 30 the result text. Key -6 moves to state 0
 * and runs sendMessage on a new thread, which maps model.getCode() to the next state and repaints.
 * Key -7 returns to state 1 or hands control back to the GameView callback with the selected
 * index. Progress comes from PayRecordStore's static fields, shared by all instances.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SmsSendPanel extends GamePanel
{	
	public PayRecordStore model;

    /**
     * One of 0, 1, 27, 29 or 30; paint and keyPressed ignore any other value.
     */
    private byte state;

	/**
	 * Index into lines of the first line drawn.
	 */
	private byte scrollOffset;

	/**
	 * Lines drawn per screen, 26 pixels apart from the top edge.
	 */
	private byte pageSize;

	/**
	 * Rebuilt by splitLines on every paint, so the scroll-down bound uses the text of the last
	 * painted screen.
	 */
	private String lines[];

	private int lineCount;

	public GameView callback;

	/**
	 * Item index passed to open; the model slot is one higher.
	 */
	private int selectedIndex;

    public SmsSendPanel(GameView callback)
    {
        state = 1;
        scrollOffset = 0;
        pageSize = 10;
        selectedIndex = 0;
        setFullScreenMode(true);

        this.callback = callback;
        model = new PayRecordStore();
    }

    public final void open(int i)
    {
        selectedIndex = i;
        scrollOffset = 0;
        // E.g. open(0) selects slot 1.
        model.selectSlot(i + 1);
        state = 1;
        show();
    }


    public final void paint(Graphics graphicsContext)
    {
    	graphicsContext.setFont(Fonts.smallFont);
        switch(state)
        {
            case 1: // '\001'
                // Once currentPay reaches recordType, e.g. both equal 2, paint itself switches to
                // state 30, so the result screen appears without a key press.
                if(PayRecordStore.currentPay < PayRecordStore.recordType)
                	drawSending(graphicsContext);
                else
                {
                	// All messages sent: switch to the result screen
                	state = 30;
                	drawResult(graphicsContext);
                }
                
                return;

            case 0: // '\0'
            	drawSendingWait(graphicsContext);
                return;

            case 29: // '\035'
            	drawCancelled(graphicsContext);
                return;

            case 27: // '\033'
            	drawRetry(graphicsContext);
                return;

            case 30: // '\036'
            	drawResult(graphicsContext);
                return;

            default:
                return;
        }
    }

    public final void onShow()
    {
    }

    public final void keyPressed(int keyCode)
    {
        switch(state)
        {		
            case 1: // '\001'
            	handleKeyMain(keyCode);
                return;

            // In state 30 only key -7 acts, handing control back to the callback.
            case 30: // '\036'
            	handleKeyRetry(keyCode);
            	break;
            	
            case 29: // '\035'
            	handleKeyCancelled(keyCode);
                return;

            // In state 27 key -6 sends again and key -7 goes back to state 1.
            case 27: // '\033'
            	handleKeyResult(keyCode);
                return;

            default:
                return;
        }
    }    
    
    /**
     * Runs on a worker thread, so state is written here and read by paint on the event thread.
     * Code 0 goes to state 1, 1 to 29, 2 and -1 to 27; any other code leaves state 0 and the wait
     * screen stays up.
     */
    private void sendMessage()
    {
        scrollOffset = 0;
        state = 0;
        
        switch(model.getCode())
        {
            case 0: // '\0'
                state = 1;
                break;

            case 1: // '\001'
            	state = 29;
                break;

            case 2: // '\002'
                state = 27;
                lines = PayRecordStore.messages;
                break;

            case -1: 
            	state = 27;
                break;
        }
        repaint();
    }

    private void drawSending(Graphics graphicsContext)
    {
        graphicsContext.setColor(0);
        graphicsContext.fillRect(0, 0, 240, 320);
        graphicsContext.setColor(0xffffff);
        
        // The text is recordName followed by the count sent so far, split into 13-character lines.
        lines = splitLines(new StringBuffer(String.valueOf(PayRecordStore.recordName)).append("已发送").append(PayRecordStore.currentPay).append("条信息").toString());
        
        for(int i = 0; i < pageSize; i++)
            if(i < lineCount)
                graphicsContext.drawString(lines[i + scrollOffset], 10, i * 26, 0);

        // Layout assumes a 240 by 320 screen, with labels anchored to the bottom at y 318 rather
        // than derived from screenWidth or screenHeight.
        graphicsContext.drawString("发送", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        graphicsContext.drawString("退出", 240 - 2, 318, Graphics.BOTTOM | Graphics.RIGHT);
        graphicsContext.drawString("上/下", 100, 318, Graphics.BOTTOM | Graphics.LEFT);
    }

    private static void drawSendingWait(Graphics graphicsContext)
    {
        graphicsContext.setColor(0);
        graphicsContext.fillRect(0, 0, 240, 320);
        graphicsContext.setColor(0xffffff);
        graphicsContext.drawString("正在发送信息...", 240 / 2, 152, Graphics.TOP | Graphics.HCENTER);
        graphicsContext.drawString("发送", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
    }

    private static void drawCancelled(Graphics graphicsContext)
    {
        graphicsContext.setColor(0);
        graphicsContext.fillRect(0, 0, 240, 320);
        graphicsContext.setColor(0xffffff);
        graphicsContext.drawString("已取消发送短信", 240 / 2, 320 / 2, Graphics.TOP | Graphics.HCENTER);
        graphicsContext.drawString("返回", 240 - 2, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void drawResult(Graphics graphicsContext)
    {
        graphicsContext.setColor(0);
        graphicsContext.fillRect(0, 0, 240, 320);
        graphicsContext.setColor(0xffffff);
        lines = splitLines(PayRecordStore.recordValue);
        
        for(int i = 0; i < pageSize; i++)
            if(i < lineCount)
                graphicsContext.drawString(lines[i + scrollOffset], 10, i * 26, 0);

        graphicsContext.drawString("返回", 240 - 2, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void drawRetry(Graphics graphicsContext)
    {
        graphicsContext.setColor(0);
        graphicsContext.fillRect(0, 0, 240, 320);
        graphicsContext.setColor(0xffffff);
        lines = splitLines(PayRecordStore.recordExtra);

        for(int i = 0; i < pageSize; i++)
            if(i < lineCount)
                graphicsContext.drawString(lines[i + scrollOffset], 10, i * 26, 0);

        graphicsContext.drawString("重试", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        graphicsContext.drawString("返回", 240 - 2, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }    
    
    private void handleKeyMain(int keyCode)
    {
        // Repainting in state 0 before starting the thread lets the wait screen show while
        // model.getCode() runs off the event thread.
        if(keyCode == -6)
        {
            state = 0;
            repaint();
            new Thread(){
            	public final void run()
            	{
            		runSendResult(SmsSendPanel.this);
            	}
            }.start();
            return;
        }
        
        if(keyCode == -7)
        {
            // The callback is shown first, then told which item this panel was opened for.
            callback.show();
            callback.onMenuAction(selectedIndex);
        }
        
        if(keyCode == -1 && scrollOffset > 0)
        {
            scrollOffset--;
            repaint();
        }
        
        // Scrolls only while a full page remains: 12 lines with a page size of 10 allow offsets 0
        // to 2.
        if(keyCode == -2 && scrollOffset + pageSize < lines.length)
        {
            scrollOffset++;
            repaint();
        }
    }

    private void handleKeyCancelled(int keyCode)
    {
        if(keyCode == -7)
        {
            state = 1;
            repaint();
        }
    }

    private void handleKeyRetry(int keyCode)
    {
        if(keyCode == -7)
        {
            callback.show();
            callback.onMenuAction(selectedIndex);
        }
    }   
    
    private void handleKeyResult(int keyCode)
    {
        if(keyCode == -6)
        {
            state = 0;
            repaint();
            
            new Thread(){
            	public final void run()
            	{
            		runSendResult(SmsSendPanel.this);
            	}
            }.start();
            
            return;
        }
        
        if(keyCode == -7)
        {
            state = 1;
            repaint();
        }
    }

    // Splits the text into lines of at most 13 characters
    private String[] splitLines(String s)
    {
        // E.g. 30 characters give lines of 13, 13 and 4; an empty string gives no lines and
        // lineCount 0.
        Vector vector = new Vector();
        
        int j = 0;
        
        for(int k = s.length(); j < k;)
        {
        	int x = j + 13;
			if (x > k) {
				x = k;
			}
			
            vector.addElement(s.substring(j, x));
            j += 13;
        }

        String result[];
		// Sets lineCount as a side effect, which the draw loops use to stop early.
		vector.copyInto(result = new String[lineCount = vector.size()]);
		
		return result;
    }

    /**
     * Index 5 maps a pay count of 2 to 10 and any other count to 4; every other index returns its
     * pay count as is.
     */
    public final int getKeyAction(int i)
    {
        if(i == 5)
        {
            if(model.payCounts[i] == 2)
                return 10;
            else
                return 4;
        } else
        {
            
            return model.payCounts[i];
        }
    }
    
    /**
     * Static entry point through which both anonymous send threads reach sendMessage.
     */
    public static void runSendResult(SmsSendPanel smssendpanel)
    {
        smssendpanel.sendMessage();
        return;
    }
}
