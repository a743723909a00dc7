package src;

import org.junit.After;

/** Base of the in-match test classes: each test gets a new phone and a match, stopped after it. */
abstract class MatchCase {
	Emulator emu;

	@After
	public void tearDown() throws Exception {
		if (emu != null) {
			emu.stop();
			emu = null;
		}
	}

	/** Classic mode, P2 as a user: two human seats, on the roll screen of P1. */
	GameScreen classicMatch() throws Exception {
		emu = Emulator.newPhone();
		return emu.classicMatch();
	}

	/** Exploration mode (slot 1): P1 human against a computer, on P1's roll screen. */
	GameScreen storyMatch() throws Exception {
		emu = Emulator.newPhone();
		return emu.storyMatch();
	}
}
