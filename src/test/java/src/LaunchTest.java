package src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void splashAnswerLeadsThroughTheIntroToTheMainMenu() throws Exception {
		Emulator.wipe();
		Emulator emu = Emulator.start();
		assertEquals(0, emu.canvas.settings[0]);
		emu.waitState(2);
		emu.pressUntil(-5, 3);
		emu.stop();
	}
}
