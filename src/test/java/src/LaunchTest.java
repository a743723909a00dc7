/*
 * Drives a wiped phone through Emulator.toMenu and checks that the canvas ends in state 3 with
 * settings[0] at 0.
 */
package src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void splashAnswerLeadsThroughTheIntroToTheMainMenu() throws Exception {
		Emulator.wipe();
		Emulator emu = Emulator.toMenu();
		assertEquals(3, emu.canvas.state);
		assertEquals(0, emu.canvas.settings[0]);
		emu.stop();
	}
}
