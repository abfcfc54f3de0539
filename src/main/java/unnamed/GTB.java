/*
 * Implements a single-line text box on a Canvas with multi-tap keypad entry. Digit keys step
 * through the characters in keyChars, star switches between lowercase, uppercase and digit modes,
 * and the arrow keys move the cursor. A tick thread started by show() blinks the caret every 500
 * ms and, after a digit press, commits the pending character by simulating a right key, so
 * keyPressed and the ticker share ticker.state, digit and lastDigit. Listener events go through
 * GTBI: 0 on each tick, 4 for pound, 5 for select, and 8 plus the key code for the soft keys.
 * paint draws a mode box, then the plain or masked text scrolled to keep the cursor visible, then
 * the caret through Ticking.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class GTB extends Canvas
{
    /**
     * Set to 1 by show() and back to 0 when a soft key closes the box.
     */
    public int status;
    		          
    boolean  caretShown = false;
    private  String text;
    /**
     * Multi-tap tables indexed by digit; each repeated press of one key moves to the next
     * character of its string, so key 2 pressed twice gives 'b'.
     */
    String[] keyChars = { " 0:;©®", ".,?!_1", "abc2'\"", "def3+-/=", "ghi4%&*", "jkl5@#$", "mno6()`", "pqrs7[]~", "tuv8{}^", "wxyz9<>\\|" };

    /**
     * Labels for the mode box, indexed by mode: 0 lowercase, 1 uppercase, 2 digits only.
     */
    String[] modeNames = {"ab", "AB", "01"};
    /**
     * Holds the last digit key and stays set until the pending character is committed by a right
     * key.
     */
    int digit;
    /**
     * Marks an open multi-tap sequence and is -1 once any non-digit key ends it.
     */
    int lastDigit;
    /**
     * Index into keyChars[digit] for the pending character.
     */
    int cycle;
    int cursor;
    int clip;
    int mode;
    /**
     * x and w describe only the text area; the mode box takes modeW pixels to its left and the
     * close glyph closeW pixels to its right.
     */
    int x, y, w, modeW, btnW, closeW, h;
    /**
     * Pixel width of the shown text left of the cursor, saved by paint for Ticking.
     */
    int textW;
    int constraints = 0;
    
    /**
     * Last Graphics passed to paint; Ticking draws the caret on it.
     */
    Graphics graphics;
    
    /**
     * Must implement GTBI when not null, since it is cast on every event.
     */
    Object listener;
    Font f;
    Thread thread;
    tick ticker;  

    public GTB(int x, int y, int w, Font f, Object listener)
    {
	this.f = f;
	
	// These widths must be set before setPos, which subtracts modeW and closeW from the given
	// area.
	btnW = f.stringWidth("o")+2;
	modeW = f.stringWidth("AB")+btnW+2;
	closeW = f.stringWidth("x");
	setPos(x, y, w, f.getHeight());
	
        lastDigit = -1;
        digit = -1;
        cycle = 0;
        cursor = 0;
        
        status = 0;
        
        mode = 0;
        
        textW=0;
        
        text = "";
	
	this.listener = listener;
	ticker = new tick(this);
	repaint();
    }

    public String get()
    {
	return text;
    }

    public void set(String s)
    {
	text = s;
	cursor = s.length();
    }

    public void insert(String s)
    {
	// Splices s in at the cursor and moves the cursor past it, e.g. text "abef", cursor 2 and s
	// "cd" give "abcdef" with cursor 4.
	text = text.substring(0, cursor) + s + text.substring(cursor);
	cursor += s.length();
    }
    
    public void setPos(int x, int y, int w, int h) 
    {
      this.x = x+modeW;
      this.y = y;
      this.w = w-modeW-closeW;
      this.h = h;
    }
    
    /**
     * Each call starts a new thread on the same ticker and the one before ends after its current
     * wait; the caret's blinking is driven from that thread.
     */
    public void show()
    {
       status=1;
       ticker.pause=false;
       thread = new Thread(ticker);
       thread.start();
    }
    
    public void setConstraints(int con)
    {
      constraints = con;
    }
    
    public void paint(Graphics g)
    {
      
      graphics = g;
        
      //Draw mode box
      g.setColor(0);
      // One outline spans the mode box, text area and close glyph.
      g.drawRect(x-modeW, y, w+modeW+closeW, h+3);
      g.fillRect(x-modeW+btnW, y, modeW, h+3);
      
      g.setColor(0xFF0000);
      g.drawString("o", x-modeW+2, y+1, 0);
      g.drawString("x", x+w, y+1, 0);
      
      g.setColor(0xffffff);
      g.drawString(modeNames[mode], x-modeW+btnW+2, y+1, 0);
      
      //Draw textv box
      g.fillRect(x, y+1, w, h+2);

      g.setClip(x, y, w, h+3);
      g.setFont(f);
      
      //Определяем скрытый текст   
      String shownText = "";
      // Masking applies only when constraints equals exactly TextField.PASSWORD or 0xffff; while a
      // character is pending, the one before the cursor is shown in clear.
      if ((constraints==TextField.PASSWORD) || (constraints==0xffff))
      {
        for (int i=0; i<text.length(); i++)
          if ((i==cursor-1)&&(ticker.state!=0))
            shownText+=text.charAt(cursor-1);
          else
            shownText+='*';
      } else
        shownText = text;
      
      // The width of this left part sets both the scroll offset and the caret position.
      String s = shownText.substring(0, cursor);
      
      //Определяем отступ от края чтобы видить курсор
      textW = f.stringWidth(s);
      
      int textX = x; 
      
      // Scrolls left so the cursor stays at the right edge, e.g. w=100, textW=130 gives textX = x-30.
      if (w < textW)
        textX = w + x - textW;

      if (ticker.state != 0)
      {
       //Highlight the last entered char
       g.setColor(0xCCCCCC);
       // At cursor 0 there is no character before the cursor, so the width of '\0' is used.
       int cw = f.charWidth(cursor==0?'\0':s.charAt(cursor-1));
       g.fillRect(textX + textW - cw, y+1, cw, f.getHeight());
      } else
      {
        // The caret is drawn only when no character is pending.
        if (caretShown)
        {
          Ticking();
        }
      }
   
      g.setColor(0x0);
      g.drawString(shownText, textX, y+1, 0);
    }

    /**
     * Draws the caret as a vertical line right after the text before the cursor, using textW and
     * the scroll offset from the last paint, so it relies on paint having run first.
     */
    public void Ticking()
    {
      int textX = x; 
      
      if (w < textW)
        textX = w + x - textW;
        
      if (caretShown&&(graphics!=null))
      {
        graphics.setColor(0x0);
        graphics.drawLine(textX+textW, y+1+1, textX+textW, y+h);
      }    
    }
    
    public void keyRepeated(int keyCode)
    {
	// Holding a key counts as repeated presses, so holding a digit cycles through its characters.
	keyPressed(keyCode);
    }

    /**
     * Timer loop shared with GTB: state 0 lets the caret blink, keyPressed sets 3 after a digit,
     * the next pass hides the caret and sets 1, and if no digit comes during the following wait
     * the character is committed, 500 to 1000 ms after the last digit.
     */
    public static class tick extends Thread 
    {
      private final GTB outer;
      public int state;
      public boolean pause;

      public tick(GTB outer) 
      {
        this.outer = outer;
        state = 0;
        pause = false;
      }

      public synchronized void run() 
      {
        try 
        {
          for (;;) 
          {
           if (state == 0) 
           {
        	outer.caretShown = !outer.caretShown;
        	outer.repaint();
           } else
        	{   
        	    outer.caretShown = false;
        	    state = 1;
        	}
        	
       	    // The listener gets event 0 on every pass, about every 500 ms.
       	    if (outer.listener != null )
       	       ((GTBI)(outer.listener)).GTBEvent(0);
       	                                                               			
            wait(500);
            // Locks on GTB, the monitor keyPressed holds, so the check and the simulated key
            // cannot interleave with a real key press.
            synchronized (outer) {
            if(state == 1)
            {
            	state = 0;
            	// simulate the right key to finish the current char
            	outer.keyPressed(-4);
            }
            }
            // pause is checked only after a wait, so closing takes effect within 500 ms; a thread
            // that a later show() replaced ends there too.
            if(pause || outer.thread != Thread.currentThread()) {
            	outer.caretShown = false;
            	break;
            }
          }
        } catch (Exception e) {}
      }
    }

    public synchronized void keyPressed(int keyCode)
    {
      boolean repeat = false;
                                                                                
      // soft keys close the box
      if((keyCode == -6) || (keyCode == -7))
      {
	  status = 0;
    	  lastDigit = -1;
    	  // Key -6 sends event 2 and key -7 sends event 1.
    	  if (listener != null)
    	  {
            ((GTBI)(listener)).GTBEvent(8 + keyCode);
    	  }
    		  
    	  // Only flags the ticker, which stops after its current wait.
    	  ticker.pause = true;
      }
      else if (keyCode >= KEY_NUM0  &&  keyCode <= KEY_NUM9)
      {                                                           
        // Marks a pending character so the ticker commits it later and paint highlights it.
        ticker.state = 3;                   
                                                           
        digit = keyCode - KEY_NUM0;
        // In digit mode repeat is never true, so pressing 2 twice gives "22".
        repeat = ((lastDigit == digit) && (mode != 2));
        if (repeat)
        {
          cycle ++;
        }
        else
        {
          lastDigit = digit;
          cycle = 0;
        }
          // Wraps the cycle, e.g. keyChars[1] has 6 characters, so the seventh press gets cycle 6,
          // resets it to 0 and gives '.'.
          if (cycle >= keyChars[digit].length())
            cycle = 0;
              
        char ch;
          
        if(mode == 2) ch = ("" + digit).charAt(0);
        else
          ch = keyChars[digit].charAt(cycle);
          
        if(mode == 1) ch = Character.toUpperCase(ch);
                                                                                          
          
        // A repeat replaces the pending character before the cursor instead of inserting, so the
        // cursor moves only on the first press.
        text = text.substring(0, repeat ? cursor - 1 : cursor) + ch + text.substring(cursor);
          
        if (!repeat) cursor ++;
         
       }
       else
       {
         // Any non-digit key ends the current multi-tap sequence and the ticker's pending mark; all
         // but right also commit the pending character, right itself commits it or moves.
         lastDigit = -1;
         ticker.state = 0;
         if (keyCode != -4) digit = -1;
                                                           
         if (keyCode == Canvas.KEY_STAR) 
         {
	   // Star cycles the mode through 0, 1, 2 and back to 0.
	   mode++;
	   if (mode > 2) mode = 0;
         } else
	 if(keyCode == -3 && cursor > 0) cursor--;          // left
         else
	 if(keyCode == -4)                                  // right
	   if(digit == -1 && text.length() > cursor) cursor++;
	   else digit = -1;
         else
	 if(keyCode == -1) cursor = 0;                      // up
         else
	 if(keyCode == -2) cursor = text.length();          // down
	 else
	 if(keyCode == Canvas.KEY_POUND)
	 {
	   if (listener != null)
	     ((GTBI)(listener)).GTBEvent(4);
	 } else
	 if(keyCode == -5)                                  // select
	 {
	   if (listener != null)
	     ((GTBI)(listener)).GTBEvent(5);
	 } else
         if(keyCode == -8 && cursor != 0)                   // clear
         {
            text = text.substring(0, cursor-1) + text.substring(cursor);
            cursor--;
         }
       }
	
      repaint();
    }
}
