/*
 * Keeps an off-screen Image the size of BlueMarble.screenWidth by screenHeight and copies it to
 * the display whenever paint runs. run loops forever, asking for a repaint and then sleeping
 * frameDelay milliseconds, so it is meant to run on its own thread.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BufferedCanvas extends Canvas implements Runnable
{
    private Image buffer;
    private Graphics bufferGraphics;
    private int frameDelay;
    
    public BufferedCanvas() {
        this.buffer = Image.createImage(BlueMarble.screenWidth, BlueMarble.screenHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.frameDelay = 100;
    }
    
    public void run() {
        while (true) {
            super.repaint();
            try {
                Thread.sleep(this.frameDelay);
            }
            catch (InterruptedException ex) {}
        }
    }
    
    public void paint(final Graphics graphics) {
        System.out.println("ECanvas.....pain...");
        this.getHeight();
        if (this.bufferGraphics == null) {
            this.bufferGraphics = this.buffer.getGraphics();
        }
        // Anchor 20 is Graphics.TOP | LEFT, so the buffer's top-left corner lands on the screen's
        // (0, 0).
        graphics.drawImage(this.buffer, 0, 0, 20);
    }
}
