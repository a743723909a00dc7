package src;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Runs BlueMarble inside MicroEmulator in this JVM, at 240x320 with in-memory record stores. */
final class Emulator {
	static final List<String> requests = new ArrayList<String>();
	private static Common common;

	final BlueMarble midlet;
	GameCanvas canvas;

	private static synchronized void init() {
		if (common != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent component = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return component; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}
			public boolean platformRequest(String url) {
				requests.add(url);
				return false;
			}
		};
		common = new Common(context);
		List<String> args = new ArrayList<String>();
		String[] params = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320"};
		for (int i = 0; i < params.length; i++) {
			args.add(params[i]);
		}
		common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
	}

	/** Empties every record store, as on a new phone. */
	static void wipe() {
		init();
		((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
	}

	private Emulator() throws Exception {
		init();
		// A phone runs one canvas per process; these statics outlive a stopped MIDlet here.
		GameCanvas.paused = false;
		GameCanvas.exitPrompt = false;
		java.lang.reflect.Field logo = GameCanvas.class.getDeclaredField("showLogo");
		logo.setAccessible(true);
		logo.setBoolean(null, false);
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		midlet = new BlueMarble();
		MIDletBridge.setCurrentMIDlet(midlet);
		MIDletBridge.setThreadMIDletContext(null);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		waitFor(new Condition() { public boolean holds() { return current() != null; } });
	}

	/** Starts the MIDlet and answers its sound question with no. */
	static Emulator start() throws Exception {
		Emulator emu = new Emulator();
		emu.key(-7);
		emu.waitFor(new Condition() { public boolean holds() { return emu.current() instanceof GameCanvas; } });
		emu.canvas = (GameCanvas) emu.current();
		return emu;
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	private DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases a key, then lets the frame loop take it. */
	void key(int code) throws Exception {
		access().keyPressed(code);
		access().keyReleased(code);
		frames(2);
	}

	void keys(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			key(codes[i]);
		}
	}

	/** Lets the frame loop run n times. */
	void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			final Object done = new Object();
			final boolean[] ran = {false};
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						ran[0] = true;
						done.notifyAll();
					}
				}
			});
			synchronized (done) {
				long end = System.currentTimeMillis() + 10000;
				while (!ran[0] && System.currentTimeMillis() < end) {
					done.wait(100);
				}
			}
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Presses a key again and again until the canvas shows the given state. */
	void pressUntil(int code, int state) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (canvas.state != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + canvas.state + " never became " + state);
			}
			key(code);
		}
	}

	/** Starts the game and goes through the intro to the main menu. */
	static Emulator toMenu() throws Exception {
		Emulator emu = start();
		emu.waitState(2);
		emu.pressUntil(-5, 3);
		return emu;
	}

	/** Waits until the canvas shows the given state. */
	void waitState(final int state) throws Exception {
		waitFor(new Condition() { public boolean holds() { return canvas.state == state; } });
	}

	/** Stops the MIDlet; its frame loop idles in a state with no work, so it writes no more records. */
	void stop() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		if (canvas != null) {
			canvas.state = 12;
		}
	}
}
