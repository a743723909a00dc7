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
import org.microemu.device.DeviceFactory;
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

	/** The MIDlet's display access, for raw key presses and releases. */
	DisplayAccess access() {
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

	/** Starts the game, goes to the main menu and waits until the menu has settled (its extra flag is 1). */
	static Emulator menu() throws Exception {
		final Emulator e = toMenu();
		e.waitFor(new Condition() {
			public boolean holds() throws Exception { return getInt(get(e.canvas, "menuScreen"), "extra") == 1; }
		});
		return e;
	}

	/** Wipes the record stores and goes to the main menu, with speed setting 2 (30 ms frames in a match). */
	static Emulator newPhone() throws Exception {
		wipe();
		Emulator emu = toMenu();
		emu.canvas.settings[2] = 2;
		return emu;
	}

	/** From the main menu to the mode choice (state 4), with character 0 unlocked. */
	void toModeChoice() throws Exception {
		canvas.cardsUnlocked[0] = 1;
		pressUntil(-5, 4);
	}

	/** From the main menu: classic mode, character 0, P2 as a user (two human seats); returns the board on P1's roll screen. */
	GameScreen classicMatch() throws Exception {
		toModeChoice();
		key(-5); // classic
		waitState(5);
		key(-5); // character 0
		waitState(6);
		key(-4); // P2 -> user
		key(-5);
		waitState(16);
		final GameScreen gs = canvas.player;
		waitFor(new Condition() { public boolean holds() { return gs.state2 == 22 || gs.state2 == 23 || gs.state2 == 24; } });
		if (gs.state2 != 24) {
			key(-5);
		}
		waitState2(24);
		return gs;
	}

	/** From the main menu: exploration mode (slot 1), P1 human against a computer; returns the board on P1's roll screen. */
	GameScreen storyMatch() throws Exception {
		toModeChoice();
		keys(-4, -4); // exploration
		key(-5);
		waitState(5);
		key(-5);
		waitState(7);
		key(35); // skip the story
		waitState(16);
		final GameScreen gs = canvas.player;
		waitFor(new Condition() { public boolean holds() { return gs.state2 == 22 || gs.state2 == 24; } });
		pressUntil2(-5, 24);
		return gs;
	}

	/** Waits until the board shows the given sub-state (state2). */
	void waitState2(final int s) throws Exception {
		final GameScreen gs = canvas.player;
		try {
			waitFor(new Condition() { public boolean holds() { return gs.state2 == s; } });
		} catch (AssertionError e) {
			throw new AssertionError("state2 " + gs.state2 + "/" + gs.state + " never became " + s);
		}
	}

	/** Waits until the board shows the given sub-state (state2) and step (state). */
	void waitSub(final int state2, final int state) throws Exception {
		final GameScreen gs = canvas.player;
		try {
			waitFor(new Condition() { public boolean holds() { return gs.state2 == state2 && gs.state == state; } });
		} catch (AssertionError e) {
			throw new AssertionError("state2 " + gs.state2 + "/" + gs.state + " never became " + state2 + "/" + state);
		}
	}

	/** Presses the key until the board shows state2 (one key per two frames; only frames during a transition, 18). */
	void pressUntil2(int code, int state2) throws Exception {
		GameScreen gs = canvas.player;
		long end = System.currentTimeMillis() + 20000;
		while (gs.state2 != state2) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state2 " + gs.state2 + "/" + gs.state + " never became " + state2);
			}
			if (gs.state2 == 18) {
				frames(1); // a transition: a key now could land on the state after it
			} else {
				key(code);
			}
		}
	}

	/** Runs r on the game's event thread, between frames; rethrows what it throws. */
	void onUi(final Runnable r) throws Exception {
		final Throwable[] err = {null};
		final boolean[] done = {false};
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					err[0] = t;
				}
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			while (!done[0]) {
				done.wait(100);
			}
		}
		if (err[0] != null) {
			throw new AssertionError(err[0]);
		}
	}

	/** Puts the current player on the cell and lets the program resolve the landing (state 28). */
	void landOn(final int cell) throws Exception {
		final GameScreen gs = canvas.player;
		onUi(new Runnable() { public void run() {
			gs.players[gs.currentPlayer].cityLevel = cell * 2;
			gs.updatePosition(gs.currentPlayer);
			gs.beginTurn(28);
		} });
	}

	/** Ends the current seat's turn (state 29) with no doubles streak. */
	void endTurn() throws Exception {
		final GameScreen gs = canvas.player;
		onUi(new Runnable() { public void run() {
			gs.streak = 0;
			gs.beginTurn(29);
		} });
	}

	/** Reads a field, private or not, of an object. */
	static Object get(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Reads an int field, private or not, of an object. */
	static int getInt(Object o, String name) throws Exception {
		return ((Integer) get(o, name)).intValue();
	}

	/** The colour of one pixel of the last painted frame. */
	int pixel(final int x, final int y) throws Exception {
		final int[] out = {0, 0};
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				int[] d = new int[1];
				((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(d, 0, 1, x, y, 1, 1);
				synchronized (out) {
					out[0] = d[0] & 0xFFFFFF;
					out[1] = 1;
					out.notifyAll();
				}
			}
		});
		synchronized (out) {
			long end = System.currentTimeMillis() + 10000;
			while (out[1] == 0 && System.currentTimeMillis() < end) {
				out.wait(100);
			}
		}
		return out[0];
	}

	/** Stops the MIDlet; its frame loop idles in a state with no work, so it writes no more records. */
	void stop() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		if (canvas != null) {
			canvas.state = 12;
		}
	}
}
