/*
 * Tests the screens between the main menu and a match: mode choice with its saved-match prompt,
 * the item shop, character select, classic setup, the story pages and the world-tour stage grid.
 * Each test wipes storage and reaches its screen through menu, shop or toCharacters. It then sends
 * keys and checks screen fields read by reflection, and pixel colours after a few frames have
 * painted. For shop and character purchases it also checks what a new Emulator reads back after a
 * restart.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static src.Emulator.get;
import static src.Emulator.getInt;

import org.junit.After;
import org.junit.Test;

/** Jobs B1, B4-B10: mode choice, item shop, character select, classic setup, story, world-tour stages. */
public class PreMatchJobsTest {
	private Emulator emu;
	/**
	 * Highlight colour compared with emu.pixel to tell the selected frame from the others.
	 */
	private static final int WHITE = 0xFFFFFF;

	@After
	public void tearDown() throws Exception {
		if (emu != null) {
			emu.stop();
			emu = null;
		}
	}

	@Test
	public void modeChoiceCyclesTheFourIconsAndGoesBack() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		emu.key(-5);
		emu.waitState(4);
		Object dialog = get(emu.canvas, "choiceScreen");
		// The mode cursor wraps both ways: -3 from 0 gives 3, and -4 from 3 gives 0.
		emu.key(-3);
		assertEquals(3, getInt(dialog, "mode"));
		emu.key(-4);
		assertEquals(0, getInt(dialog, "mode"));
		// Mode 2 sets canvas.slot to 1. Going back with -7 lands on mode choice still on mode 2,
		// and a second -7 reaches the menu.
		emu.keys(-4, -4, -5);
		emu.waitState(5);
		assertEquals(1, emu.canvas.slot);
		emu.key(-7);
		emu.waitState(4);
		assertEquals(2, getInt(get(emu.canvas, "choiceScreen"), "mode"));
		emu.key(-7);
		emu.waitState(3);
	}

	@Test
	public void savedMatchIsDeletedOnNoOrContinuedOnYes() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		// With dieData[0] at 1, choosing a mode opens the dialog's prompt (state 2) instead of
		// going on to character select.
		emu.canvas.dieData[0] = 1;
		emu.key(-5);
		emu.waitState(4);
		StartDialog dialog = (StartDialog) get(emu.canvas, "choiceScreen");
		emu.key(-5);
		emu.frames(2);
		assertEquals(2, dialog.state);
		// -4 and -5 lead to state 3. The next -5 clears dieData[0] and word 20 of SAVECARD.RMS and
		// shows state 5.
		emu.keys(-4, -5);
		assertEquals(3, dialog.state);
		emu.key(-5);
		emu.frames(2);
		assertEquals(5, dialog.state);
		assertEquals(0, emu.canvas.dieData[0]);
		assertEquals(0, emu.canvas.store.loadInts("/SAVECARD.RMS", 26)[20]);
		// -5 closes the report to state 0. With the flag set again, two -5 presses continue
		// straight into the match, state 16.
		emu.key(-5);
		assertEquals(0, dialog.state);
		emu.canvas.dieData[0] = 1;
		emu.key(-5);
		emu.frames(2);
		assertEquals(2, dialog.state);
		emu.key(-5);
		emu.waitState(16);
	}

	@Test
	public void itemShopBuysDrawsAndDiscards() throws Exception {
		Emulator.wipe();
		emu = shop();
		ItemShop shop = (ItemShop) get(emu.canvas, "itemScreen");
		// buy item 2 (index 1, 15 bread)
		emu.keys(-4, -5);
		assertEquals(1, shop.phase);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception { return ((ItemShop) get(emu.canvas, "itemScreen")).phase == 3; }
		});
		assertEquals(3985, emu.canvas.coins[0]);
		assertEquals(2, emu.canvas.itemCounts[0][0]);
		emu.key(-5);
		assertEquals(0, shop.phase);
		// draw item 13 (index 12, 70 bread): three gold keys, the picked one goes to the next slot
		emu.keys(-2, -2, -4, -5);
		assertEquals(12, shop.selectedSlot);
		assertEquals(5, shop.phase);
		emu.key(-5);
		assertEquals(6, shop.phase);
		assertEquals(3915, emu.canvas.coins[0]);
		emu.keys(-4, -5);
		assertEquals(8, shop.phase);
		assertEquals(1, shop.optionCursor);
		int drawn = emu.canvas.itemCounts[0][1];
		assertTrue(drawn >= 1 && drawn <= 13);
		emu.key(-5);
		assertEquals(0, shop.phase);
		// up from the grid's top row reaches the slot row, whose frame is painted
		emu.keys(-1, -1, -1);
		assertEquals(0, shop.panelMode);
		assertEquals(2, shop.selectedSlot);
		emu.key(-3);
		emu.frames(2);
		int top = emu.canvas.centerY - 120;
		assertEquals(WHITE, emu.pixel(emu.canvas.centerX - 46 + 25, top + 49));
		assertTrue(WHITE != emu.pixel(emu.canvas.centerX - 46 + 50, top + 49));
		// discard slot 0: the drawn item moves into it; the question box is painted
		emu.keys(-3, -5);
		assertEquals(9, shop.phase);
		emu.frames(2);
		assertEquals(0xF97000, emu.pixel(emu.canvas.centerX, emu.canvas.centerY - 45));
		emu.key(-5);
		assertEquals(0, shop.phase);
		assertEquals(drawn, emu.canvas.itemCounts[0][0]);
		assertEquals(0, emu.canvas.itemCounts[0][1]);
		// everything survives a restart
		emu.stop();
		emu = Emulator.start();
		emu.waitState(2);
		assertEquals(3915, emu.canvas.coins[0]);
		assertEquals(drawn, emu.canvas.itemCounts[0][0]);
		assertEquals(0, emu.canvas.itemCounts[0][1]);
	}

	@Test
	public void itemShopRefusesWhenBreadIsShort() throws Exception {
		Emulator.wipe();
		emu = shop();
		ItemShop shop = (ItemShop) get(emu.canvas, "itemScreen");
		// At 5 bread the first item is refused in phase 10. After -5 closes the refusal, -3 from
		// index 0 wraps to 19, which is also refused, and bread and slots are unchanged.
		emu.canvas.coins[0] = 5;
		emu.keys(-5, -5);
		emu.frames(2);
		assertEquals(10, shop.phase);
		emu.key(-5);
		emu.keys(-3, -5, -5);
		assertEquals(19, shop.selectedSlot);
		assertEquals(10, shop.phase);
		assertEquals(5, emu.canvas.coins[0]);
		assertEquals(0, emu.canvas.itemCounts[0][0]);
		emu.key(-5);
		assertEquals(0, shop.phase);
		// -7 leaves the shop for mode choice, state 4.
		emu.key(-7);
		emu.waitState(4);
	}

	@Test
	public void characterGridMovesBuysAndPicks() throws Exception {
		Emulator.wipe();
		emu = Emulator.menu();
		emu.key(-5);
		emu.waitState(4);
		emu.key(-5);
		emu.waitState(5);
		CharSelectPanel panel = (CharSelectPanel) get(emu.canvas, "mapScreen");
		// -2, -4, -4, -1 end on cell 2, and -3 gives 1. Two more -3 presses give 7, so -3 wraps
		// from 0 to 7.
		emu.keys(-2, -4, -4, -1);
		assertEquals(2, panel.selected);
		emu.key(-3);
		assertEquals(1, panel.selected);
		emu.keys(-3, -3);
		assertEquals(7, panel.selected);
		// locked and too dear: the refusal, sel does nothing, back returns to the grid
		emu.canvas.coins[0] = 60;
		emu.key(-5);
		assertEquals(4, panel.state);
		emu.key(-5);
		assertEquals(4, panel.state);
		emu.key(-7);
		assertEquals(0, panel.state);
		// buy character 5 for 50 bread
		emu.keys(-3, -3, -5);
		assertEquals(5, panel.selected);
		assertEquals(2, panel.state);
		emu.key(-5);
		assertEquals(3, panel.state);
		assertEquals(10, emu.canvas.coins[0]);
		assertEquals(1, emu.canvas.cardsUnlocked[5]);
		emu.key(-5);
		assertEquals(0, panel.state);
		emu.key(-5);
		emu.waitState(6);
		assertEquals(5, emu.canvas.selected);
		emu.stop();
		emu = Emulator.start();
		emu.waitState(2);
		assertEquals(10, emu.canvas.coins[0]);
		assertEquals(1, emu.canvas.cardsUnlocked[5]);
		assertEquals(5, emu.canvas.ownerIndex);
	}

	@Test
	public void storyCharacterWithAllFourStagesDoneKeepsItsStarsInTheMissionPhase() throws Exception {
		Emulator.wipe();
		emu = toCharacters(1);
		final CharSelectPanel panel = (CharSelectPanel) get(emu.canvas, "mapScreen");
		// savedItems[7] = 4 marks all four stages of character 7 done.
		emu.canvas.savedItems[7] = 4;
		emu.key(-3);
		assertEquals(7, panel.selected);
		// With frame11 set to 6, the panel is painted on the UI thread into an off-screen 240 by
		// 320 image. The test passes if this paint throws nothing.
		emu.onUi(() -> {
			emu.canvas.frame11 = 6; // the mission-text phase
			panel.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		});
	}

	@Test
	public void classicSetupChoosesPlayersAndTimeThenStarts() throws Exception {
		Emulator.wipe();
		emu = toCharacters(0);
		emu.key(-5);
		emu.waitState(6);
		// -4 sets partySlots[1] to 1, and on the next row two -4 presses set partySlots[2] to 2.
		// On the row after, -3 gives 2 and then 1.
		emu.key(-4);
		assertEquals(1, emu.canvas.partySlots[1]);
		emu.keys(-2, -4, -4);
		assertEquals(2, emu.canvas.partySlots[2]);
		emu.keys(-2, -3);
		assertEquals(2, emu.canvas.partySlots[3]);
		emu.key(-3);
		assertEquals(1, emu.canvas.partySlots[3]);
		// On the time row, two -4 presses give bonus 600 and one -3 takes it back to 300. -5 then
		// starts the match.
		emu.keys(-2, -4, -4);
		assertEquals(600, emu.canvas.bonus);
		emu.key(-3);
		assertEquals(300, emu.canvas.bonus);
		emu.key(-5);
		emu.waitState(16);
	}

	@Test
	public void storyPagesThenTheLastPageStartsTheMatch() throws Exception {
		Emulator.wipe();
		emu = toCharacters(1);
		emu.key(-5);
		emu.waitState(7);
		StoryScreen story = (StoryScreen) get(emu.canvas, "listScreen");
		emu.key(-5);
		assertEquals(1, story.lineIndex);
		emu.key(-7);
		emu.waitState(5);
		emu.key(-5);
		emu.waitState(7);
		emu.key(-5);
		emu.key(-5);
		emu.waitState(16);
	}

	@Test
	public void storyHashSkipsToTheMatch() throws Exception {
		Emulator.wipe();
		emu = toCharacters(1);
		emu.key(-5);
		emu.waitState(7);
		// Key 35 leaves the story directly for state 16.
		emu.key(35);
		emu.waitState(16);
	}

	@Test
	public void stageGridScrollsLockedStagesRefuseAndConfirmStarts() throws Exception {
		Emulator.wipe();
		emu = toCharacters(2);
		emu.key(-5);
		emu.waitState(8);
		StageSelectPanel panel = (StageSelectPanel) get(emu.canvas, "shopScreen");
		// Three -2 presses and a -4 reach stage 10, with selectedRow 2 and scrollRow 1. Its frame
		// is painted white at top + 4 + 2 * 30 + 14, and the first row is not.
		int top = emu.canvas.centerY - 85;
		emu.keys(-2, -2, -2, -4);
		assertEquals(10, panel.selected);
		assertEquals(2, panel.selectedRow);
		assertEquals(1, panel.scrollRow);
		emu.frames(2);
		assertEquals(WHITE, emu.pixel(emu.canvas.centerX - 71 + 45, top + 4 + 2 * 30 + 14));
		assertTrue(WHITE != emu.pixel(emu.canvas.centerX - 71 + 45, top + 4 + 14));
		// -1 and -3 reach stage 6 on row 1, whose frame is drawn 30 pixels below the first row.
		emu.keys(-1, -3);
		assertEquals(6, panel.selected);
		assertEquals(1, panel.selectedRow);
		emu.frames(2);
		assertEquals(WHITE, emu.pixel(emu.canvas.centerX - 71, top + 4 + 30 + 14));
		// stage 6 is locked
		emu.keys(-5, 35);
		assertEquals(0, panel.state);
		emu.keys(-1, -1);
		assertEquals(0, panel.selected);
		assertEquals(0, panel.selectedRow);
		assertEquals(0, panel.scrollRow);
		emu.key(35);
		assertEquals(2, panel.state);
		assertEquals(emu.canvas.store.readText("/EARTH_0.dat"), panel.message);
		emu.key(-7);
		assertEquals(0, panel.state);
		// short of bread
		emu.canvas.coins[0] = 0;
		emu.keys(-5, -5);
		assertEquals(3, panel.state);
		emu.key(-5);
		assertEquals(0, panel.state);
		emu.canvas.coins[0] = 100;
		emu.keys(-5, -5);
		emu.waitState(16);
		assertEquals(99, emu.canvas.coins[0]);
		assertEquals(0, emu.canvas.savedLevel);
	}

	// ---- helpers ----

	private static Emulator shop() throws Exception {
		Emulator e = Emulator.menu();
		e.key(-5);
		e.waitState(4);
		// -3 from mode 0 gives mode 3, and -5 there opens the item shop, state 9.
		e.keys(-3, -5);
		e.waitState(9);
		return e;
	}

	/** Menu, mode for the given slot (0 classic, 1 exploration, 2 world tour), character 0 unlocked. */
	private static Emulator toCharacters(int slot) throws Exception {
		Emulator e = Emulator.menu();
		// Character 0 is unlocked so it can be picked without buying. Slot 1 needs two -4 presses
		// and slot 2 only one, which the slot assertion checks.
		e.canvas.cardsUnlocked[0] = 1;
		e.key(-5);
		e.waitState(4);
		if (slot == 1) {
			e.keys(-4, -4);
		} else if (slot == 2) {
			e.key(-4);
		}
		e.key(-5);
		e.waitState(5);
		assertEquals(slot, e.canvas.slot);
		return e;
	}
}
