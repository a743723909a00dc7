package src;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatchJobsTest {
	private Emulator toMatch(int mode) throws Exception {
		Emulator.wipe();
		final Emulator emu = Emulator.toMenu();
		emu.canvas.settings[2] = 2;
		emu.canvas.cardsUnlocked[0] = 1;
		emu.pressUntil(-5, 4);
		for (int i = 0; i < mode; i++) emu.key(-4);
		emu.key(-5);
		emu.waitState(5);
		emu.key(-5);
		return emu;
	}

	@Test
	public void explore() throws Exception {
		final Emulator emu = toMatch(0);
		emu.waitState(6);
		emu.key(-5);
		emu.waitState(16);
		int last = -99;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			GameScreen p = emu.canvas.player;
			if (p != null && p.state2 != last) { last = p.state2; System.out.println("state2=" + last + " cur=" + p.currentPlayer + " st=" + p.state + " pos=" + (p.players==null||p.players[p.currentPlayer]==null?-1:p.players[p.currentPlayer].cityLevel)); }
			emu.frames(3);
			if (p != null && p.state2 != 17 && p.state2 != 18) emu.key(-5);
		}
		emu.stop();
	}
}
