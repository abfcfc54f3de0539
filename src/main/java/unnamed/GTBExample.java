package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Shows one GTB across the screen; events 1, 2, 4 and 5 print their id and the text.
 */
public class GTBExample extends MIDlet implements GTBI
{
    public GTB box;

    public void startApp()
    {
	// startApp runs again after each resume from pauseApp; the guard keeps the first box and its
	// text.
	if (box == null)
	  box = new GTB(0, 0, 176, Font.getDefaultFont(), this);
	Display.getDisplay(this).setCurrent(box);
	box.show();
    }

    public void GTBEvent(int id)
    {
	box.repaint();
	if (id != 0)
	  System.out.println(id + " " + box.get());
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
