package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the example MIDlet in MicroEmulator's windowless host and drives boxes as a MIDlet does.
 */
public class GTBTest
{
    static GTBExample midlet;

    @BeforeClass
    public static void startHost()
    {
	// The cast below succeeds only if the MIDlet class came from the same class loader as this
	// test.
	Headless.main(new String[] {"--usesystemclassloader", "unnamed.GTBExample"});
	midlet = (GTBExample) MIDletBridge.getCurrentMIDlet();
    }

    /** A new box, made as the example makes its own, with the example as listener. */
    static GTB box(String text)
    {
	GTB b = new GTB(0, 0, 176, Font.getDefaultFont(), midlet);
	b.set(text);
	return b;
    }

    static void keys(GTB b, int... codes)
    {
	for (int c : codes)
	  b.keyPressed(c);
    }

    @Test
    public void multiTapStepsThroughKeyAndWraps()
    {
	GTB b = box("");
	keys(b, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
	assertEquals("b", b.get());
	// Seven presses of key 2 in all must wrap back to "a".
	keys(b, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
	assertEquals("a", b.get());
	keys(b, Canvas.KEY_NUM3);
	assertEquals("ad", b.get());
    }

    @Test
    public void starCyclesModes()
    {
	GTB b = box("");
	keys(b, Canvas.KEY_STAR, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
	assertEquals("B", b.get());
	// Each star steps the mode: first capitals, then digits, and the third returns to small
	// letters.
	keys(b, Canvas.KEY_STAR, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
	assertEquals("B22", b.get());
	keys(b, Canvas.KEY_STAR, Canvas.KEY_NUM3);
	assertEquals("B22d", b.get());
    }

    @Test
    public void tickerBlinksCaretThroughPaintAndCommitsPendingCharacter() throws InterruptedException
    {
	GTB b = box("ab");
	// the caret goes only to the Graphics that paint is given, never to one kept from before
	painted(b, 0);
	b.caretShown = true;
	int[] caret = painted(b, 0);
	b.caretShown = false;
	Image kept = Image.createImage(176, 30);
	b.paint(kept.getGraphics());
	int[] first = rgb(kept);
	// Caret pixels must differ from a plain paint, or the check after show would pass even if the
	// ticker drew into kept.
	assertFalse(Arrays.equals(first, caret));
	b.show();
	Thread.sleep(200);
	assertArrayEquals(first, rgb(kept));
	// -1 jumps to the start, so "gg" and "j" end up in front of "ab".
	keys(b, -1, Canvas.KEY_NUM4);
	Thread.sleep(1500);
	// a new press after the ticker's commit, then right commits it and the ticker moves nothing
	keys(b, Canvas.KEY_NUM4, -4);
	Thread.sleep(1500);
	keys(b, Canvas.KEY_NUM5);
	assertEquals("ggjab", b.get());
    }

    @Test
    public void arrowsMoveCursorAndTypingInsertsThere()
    {
	GTB b = box("ac");
	keys(b, -3, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
	assertEquals("abc", b.get());
	// -1 jumps to the start and -2 to the end; the pending "b" stays as typed.
	keys(b, -1, Canvas.KEY_NUM3, -2, Canvas.KEY_NUM4);
	assertEquals("dabcg", b.get());
    }

    @Test
    public void clearDeletesBeforeCursor()
    {
	GTB b = box("ab");
	keys(b, -8);
	assertEquals("a", b.get());
	// At the start nothing lies before the cursor, so clear leaves the text unchanged.
	keys(b, -1, -8);
	assertEquals("a", b.get());
    }

    @Test
    public void keysSendEventsToListener()
    {
	PrintStream out = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	System.setOut(new PrintStream(printed, true));
	try
	{
	  midlet.box.set("hi");
	  keys(midlet.box, -6, Canvas.KEY_POUND, -5, -7);
	} finally
	{
	  System.setOut(out);
	}
	assertEquals(0, midlet.box.status);
	// -6, pound, -5 and -7 give events 2, 4, 5 and 1, each printing one line with the text.
	assertEquals(Arrays.asList("2 hi", "4 hi", "5 hi", "1 hi"),
	             Arrays.asList(printed.toString().trim().split("\\R")));
    }

    @Test
    public void setInsertAndGet()
    {
	GTB b = box("ac");
	keys(b, -3);
	b.insert("b");
	keys(b, Canvas.KEY_NUM3);
	assertEquals("abdc", b.get());
    }

    @Test
    public void passwordConstraintMasksText()
    {
	// Different texts must paint differently unmasked, so equal pixels under PASSWORD show masking
	// rather than a blank paint.
	assertFalse(Arrays.equals(painted(box("abc"), 0), painted(box("xyz"), 0)));
	assertArrayEquals(painted(box("abc"), TextField.PASSWORD), painted(box("xyz"), TextField.PASSWORD));
    }

    static int[] painted(GTB b, int constraints)
    {
	b.setConstraints(constraints);
	Image image = Image.createImage(176, 30);
	b.paint(image.getGraphics());
	return rgb(image);
    }

    static int[] rgb(Image image)
    {
	int[] rgb = new int[176 * 30];
	image.getRGB(rgb, 0, 176, 0, 0, 176, 30);
	return rgb;
    }

    @Test
    public void firstPressOfKeyZeroAddsSpace()
    {
	GTB b = box("abc");
	keys(b, Canvas.KEY_NUM0);
	assertEquals("abc ", b.get());
    }

    @Test
    public void rightKeyCommitsPendingCharacterOrMoves()
    {
	GTB b = box("abc");
	keys(b, -3, -4, Canvas.KEY_NUM2);
	assertEquals("abca", b.get());
	// at the end, right commits the "a" as the ticker does; left, right then returns past it
	keys(b, -4, -3, -4, Canvas.KEY_NUM3);
	assertEquals("abcad", b.get());
	// right after a key press commits without moving
	keys(b, -3, Canvas.KEY_NUM2, -4, Canvas.KEY_NUM2);
	assertEquals("abcaaad", b.get());
    }
}
