package src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void splashAnswerReachesTheMainMenu() throws Exception {
		Emulator.wipe();
		Emulator emu = Emulator.start();
		assertEquals(0, emu.canvas.settings[0]);
		emu.key(-5);
		emu.waitState(3);
		emu.stop();
	}
}
