package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * First screen: asks whether to play sound. The left soft key (-6) answers yes and the right soft
 * key (-7) answers no; the answer goes to BlueMarble.ready and the game canvas then takes over.
 */
public final class SplashScreen extends Canvas {
	private BlueMarble midlet;

	public SplashScreen(BlueMarble midlet, GameCanvas canvas) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		g.setFont(Font.getDefaultFont());
		g.drawString("开启声音?", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("是", 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("否", getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			BlueMarble.ready = keyCode == -6;
			midlet.initDisplay();
		}
	}
}
