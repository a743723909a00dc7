/*
 * MIDlet entry point. The constructor builds the GameCanvas, stores itself as the static instance
 * and shows a SplashScreen first. initDisplay later switches to the canvas in full-screen mode.
 * The screen size defaults to 240 by 320 in the static initializer.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BlueMarble extends MIDlet {
	private GameCanvas canvas;
	private SplashScreen splash;
	Display display;
	public static int screenWidth;
	public  static int screenHeight;
	private static BlueMarble instance;
	public static boolean ready;
	public BlueMarble() {
		canvas = new GameCanvas(this);
		instance = this;
		display = Display.getDisplay(instance);
		splash = new SplashScreen(this, canvas);
		if (splash != null) {
		    display.setCurrent(splash);
		}
	}
	
	public final void initDisplay() {
		Display display = Display.getDisplay(this);
		canvas.setFullScreenMode(true);
		display.setCurrent(canvas);
		System.out.println("111111111");
		// The static ready flag is copied into settings[0] as 1 or 0.
		if(ready){
			canvas.settings[0] = 1;
		}else{
			canvas.settings[0] = 0;
		}
		
	}
	public void startApp() {
		if (canvas != null && canvas.state == 16) {
		    System.out.println("bbbbbbbbb");
		}
	}

	public void pauseApp() {
		System.out.println("aaaaaaaaaaaa");
		// Pausing is forwarded to the canvas's hideNotify.
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void reset() {
	}

	static {
		screenWidth = 240;
		screenHeight = 320;
	}
	
}
