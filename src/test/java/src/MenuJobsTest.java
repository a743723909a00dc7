/*
 * Drives the MIDlet on a simulated phone to test the splash answer, the intro replay, the menu
 * cursor, the exit and more-games paths that close the MIDlet, pausing, the sound keys, help
 * paging, settings kept over a restart and the about page. Each test wipes storage first and keeps
 * its Emulator in emu for the @After hook to stop. Tests that close the MIDlet themselves set emu
 * to null so that stop is not called twice. Screen state is read by reflection through get and
 * getInt.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static src.Emulator.get;
import static src.Emulator.getInt;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs A1-A10 (launch, menu, more games, exit, pause, sound keys, help, settings, about). */
public class MenuJobsTest {
	/**
	 * The running phone of the current test, or null once the test has closed the MIDlet itself.
	 */
	private Emulator emu;

	@After
	public void tearDown() throws Exception {
		if (emu != null) {
			emu.stop();
			emu = null;
		}
	}

	@Test
	public void soundYesThenIntroReplayAndMenuCursorWraps() throws Exception {
		Emulator.wipe();
		// The test gives the splash answer itself, so the Emulator is built without going to the
		// menu; answering -6 leaves settings[0] at 1.
		emu = startAnswering(-6);
		assertEquals(1, emu.canvas.settings[0]);
		emu.waitState(2);
		final Object intro = get(emu.canvas, "introScreen");
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception { return getInt(intro, "spare") > 8; }
		});
		// Waits until the intro's spare counter passes 8. Key -8 then resets cursor and spare to
		// 0, and the second wait sees the intro run again.
		emu.key(-8);
		assertEquals(0, getInt(intro, "cursor"));
		assertEquals(0, getInt(intro, "spare"));
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception { return getInt(intro, "spare") > 8; }
		});
		// The menu object is read only after state 3 is reached, and its extra field must reach 1
		// before any cursor key is sent.
		emu.pressUntil(-5, 3);
		Object menu = get(emu.canvas, "menuScreen");
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception { return getInt(get(emu.canvas, "menuScreen"), "extra") == 1; }
		});
		// columnCount is the menu cursor: -1 from 0 wraps to 5, and three -2 presses step 5 to 0,
		// 1, 2.
		emu.key(-1);
		assertEquals(5, getInt(menu, "columnCount"));
		emu.keys(-2, -2, -2);
		assertEquals(2, getInt(menu, "columnCount"));
	}

	@Test
	public void moreGamesOpensTheSiteAndCloses() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		Emulator.requests.clear();
		emu.key(-2);
		// Entry 1 is chosen with press because that choice closes the MIDlet.
		press(-5);
		waitClosed();
		assertTrue(Emulator.requests.contains("http://portal.example/gamecms/go/more"));
		emu = null;
	}

	@Test
	public void exitPromptCancelsThenLogoThenCloses() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		Emulator.requests.clear();
		// -1 puts the cursor on entry 5, and -5 there raises the exit prompt. -7 cancels it and
		// leaves the canvas in state 3, and -5 reopens the prompt because the cursor has not
		// moved.
		emu.keys(-1, -5);
		assertTrue(GameCanvas.exitPrompt);
		emu.key(-7);
		assertFalse(GameCanvas.exitPrompt);
		assertEquals(3, emu.canvas.state);
		emu.key(-5);
		assertTrue(GameCanvas.exitPrompt);
		// The first -6 only sets showLogo and makes no request; the second -6 closes the MIDlet
		// and makes it.
		emu.key(-6);
		assertTrue(getStatic("showLogo"));
		assertTrue(Emulator.requests.isEmpty());
		press(-6);
		waitClosed();
		assertTrue(Emulator.requests.contains("http://portal.example/gamecms/go/more"));
		emu = null;
	}

	@Test
	public void hiddenPausesUntilRightSoftAndSoundKeysToggle() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		Object menu = get(emu.canvas, "menuScreen");
		// pauseApp goes through the MIDlet bridge. While paused, -2, -5 and -6 change neither the
		// cursor nor the flag, and only -7 resumes.
		MIDletBridge.getMIDletAccess(emu.midlet).pauseApp();
		assertTrue(GameCanvas.paused);
		emu.keys(-2, -5, -6);
		assertTrue(GameCanvas.paused);
		assertEquals(0, getInt(menu, "columnCount"));
		emu.key(-7);
		assertFalse(GameCanvas.paused);
		emu.key(-2);
		assertEquals(1, getInt(menu, "columnCount"));
		// From 0, -13 sets settings[0] to 2 and -14 then sets it back to 0.
		emu.key(-13);
		assertEquals(2, emu.canvas.settings[0]);
		emu.key(-14);
		assertEquals(0, emu.canvas.settings[0]);
	}

	@Test
	public void helpTopicsPageLeftRightAndBack() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		emu.keys(-2, -2, -5);
		emu.waitState(10);
		Object help = get(emu.canvas, "helpScreen");
		// Help is state 10. -2 then -5 opens topic 2, whose first page comes from HELP2_0.dat.
		emu.keys(-2, -5);
		assertEquals(2, getInt(help, "index"));
		assertEquals(read("/HELP2_0.dat"), get(help, "text"));
		// Seven -4 presses stop at page 5 instead of wrapping, and -3 goes back one page to
		// HELP2_4.
		for (int i = 0; i < 7; i++) {
			emu.key(-4);
		}
		assertEquals(5, getInt(help, "count"));
		assertEquals(read("/HELP2_5.dat"), get(help, "text"));
		emu.key(-3);
		assertEquals(read("/HELP2_4.dat"), get(help, "text"));
		// The first -7 goes from the page back to the topic list (index 0, flags 1). The second -7
		// returns to the menu with the cursor still on entry 2.
		emu.key(-7);
		assertEquals(0, getInt(help, "index"));
		assertEquals(1, getInt(help, "flags"));
		emu.key(-7);
		emu.waitState(3);
		assertEquals(2, getInt(get(emu.canvas, "menuScreen"), "columnCount"));
	}

	@Test
	public void settingsChangeSoundAndSpeedAndSurviveARestart() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		emu.keys(-2, -2, -2, -5);
		emu.waitState(11);
		emu.key(-5);
		assertEquals(1, emu.canvas.settings[0]);
		// On the row below, -4 sets settings[2] to 2 and a second -4 sets it to 0. The new
		// Emulator after stop must read that 0 back.
		emu.keys(-2, -4);
		assertEquals(2, emu.canvas.settings[2]);
		emu.key(-4);
		assertEquals(0, emu.canvas.settings[2]);
		emu.key(-7);
		emu.waitState(3);
		assertEquals(3, getInt(get(emu.canvas, "menuScreen"), "columnCount"));
		emu.stop();
		emu = Emulator.start();
		assertEquals(0, emu.canvas.settings[2]);
	}

	@Test
	public void aboutPageAndBack() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		// Entry 4 opens state 13, and -7 returns to the menu with the cursor kept on 4.
		emu.keys(-2, -2, -2, -2, -5);
		emu.waitState(13);
		emu.frames(3);
		emu.key(-7);
		emu.waitState(3);
		assertEquals(4, getInt(get(emu.canvas, "menuScreen"), "columnCount"));
	}

	// ---- helpers ----

	/** Starts the MIDlet and answers the splash with the given soft key. */
	private static Emulator startAnswering(int answer) throws Exception {
		// The private constructor is called by reflection so that the caller chooses the splash
		// key.
		Constructor<Emulator> c = Emulator.class.getDeclaredConstructor();
		c.setAccessible(true);
		final Emulator e = c.newInstance();
		e.key(answer);
		e.waitFor(new Emulator.Condition() {
			public boolean holds() { return e.current() instanceof GameCanvas; }
		});
		// canvas is set only after a GameCanvas is on screen, because the other helpers read it.
		e.canvas = (GameCanvas) e.current();
		return e;
	}

	/** Presses and releases a key without waiting for frames (the key may close the MIDlet). */
	private void press(int code) {
		emu.access().keyPressed(code);
		emu.access().keyReleased(code);
	}

	private void waitClosed() throws Exception {
		// The MIDlet is captured first. The wait ends when the bridge reports a different current
		// MIDlet.
		final BlueMarble m = emu.midlet;
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() { return MIDletBridge.getCurrentMIDlet() != m; }
		});
	}

	private String read(String name) {
		return emu.canvas.store.readText(name);
	}

	/**
	 * Reads private static boolean flags of GameCanvas, such as showLogo.
	 */
	private static boolean getStatic(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getBoolean(null);
	}
}
