package src;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class BoardEventsTest {
	private Emulator emu;

	@After
	public void tearDown() throws Exception {
		if (emu != null) {
			emu.stop();
		}
	}

	/** Classic mode, P2 as a user: two human seats, on the roll screen of P1. */
	private GameScreen classicMatch() throws Exception {
		Emulator.wipe();
		emu = Emulator.toMenu();
		emu.canvas.settings[2] = 2;
		emu.canvas.cardsUnlocked[0] = 1;
		emu.pressUntil(-5, 4); // start game -> mode choice
		emu.pressUntil(-5, 5); // classic
		emu.pressUntil(-5, 6); // character 0
		emu.keys(-4); // P2 -> user
		emu.pressUntil(-5, 16);
		final GameScreen gs = emu.canvas.player;
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.state2 == 22 || gs.state2 == 23 || gs.state2 == 24; } });
		if (gs.state2 != 24) {
			emu.key(-5);
		}
		waitState2(24);
		return gs;
	}

	private void waitState2(final int s) throws Exception {
		final GameScreen gs = emu.canvas.player;
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.state2 == s; } });
	}

	@Test
	public void explore() throws Exception {
		GameScreen gs = classicMatch();
		System.out.println("state2=" + gs.state2 + " slots=" + java.util.Arrays.toString(emu.canvas.partySlots) + " cur=" + gs.currentPlayer);
	}
}
