package src;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/**
 * Issue "Saved progress and a saved match come back after a restart" (jobs.md part D, B2, B3, C1,
 * C27). Each test restarts the MIDlet on the same in-memory record stores (no wipe in between).
 */
public class SaveRestoreTest {
	private Emulator emu;

	@After
	public void tearDown() throws Exception {
		if (emu != null) {
			emu.stop();
		}
	}

	/** D: bread, characters, items, story progress and world-tour flags from the menus and two won matches. */
	@Test
	public void progressFromMenusAndSettlementSurvivesARestart() throws Exception {
		emu = Emulator.newPhone();
		go(-5, 4);
		emu.key(-3); // item shop
		go(-5, 9);
		emu.keys(-5, -5); // item 0 (10 bread), yes
		emu.frames(3);
		emu.key(-5);
		go(-7, 4);
		emu.key(-3); // from the shop icon back to exploration (slot 1)
		go(-5, 5);
		emu.keys(-4, -5, -5, -5); // character 1 (10 bread): buy, yes, ok
		go(-5, 7);
		go(35, 16); // skip the story
		playUntil(24);
		emu.canvas.player.scoreGoal = 0; // mission target reached at the end of this turn
		playUntil(19);
		go(-5, 5);
		go(-7, 4);
		emu.key(-3); // world tour (slot 2)
		go(-5, 5);
		go(-5, 8);
		emu.key(-5);
		go(-5, 16);
		playUntil(24);
		emu.canvas.partySlots[1] = -1; // the opponent is out at the end of this turn
		playUntil(19);
		go(-5, 5);
		GameCanvas c = emu.canvas;
		int coins = c.coins[0];
		int[] items = c.itemCounts[0].clone();
		int[] unlocked = c.cardsUnlocked.clone();
		assertEquals(1, items[0]);
		assertEquals(1, c.cardsUnlocked[1]);
		int owner = c.ownerIndex;
		assertEquals(1, c.savedItems[1]);
		assertEquals(2, c.savedFlags[0]);
		assertEquals(1, c.savedFlags[1]);

		restart();
		c = emu.canvas;
		assertEquals(coins, c.coins[0]);
		assertArrayEquals(items, c.itemCounts[0]);
		assertArrayEquals(unlocked, c.cardsUnlocked);
		assertEquals(owner, c.ownerIndex);
		assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0, 0, 0}, c.savedItems);
		assertEquals(1, c.savedStage);
		assertEquals(2, c.savedFlags[0]);
		assertEquals(1, c.savedFlags[1]);
		assertEquals(0, c.savedFlags[2]);
		assertArrayEquals(new int[] {0, 0, 0}, c.dieData);
	}

	/** C27 + B2 + C1: leave a classic match from the pause menu, restart, continue: the board is as it was. */
	@Test
	public void quitToMainMenuThenContinueBringsTheBoardBack() throws Exception {
		emu = Emulator.newPhone();
		emu.canvas.cardsUnlocked[0] = 1;
		go(-5, 4);
		go(-5, 5);
		go(-5, 6);
		emu.keys(-4, -1, -4); // P2 user, time limit 5 minutes
		go(-5, 16);
		final GameScreen gs = emu.canvas.player;
		playUntil(24);
		// Every roll is doubles (the dice-card effect), so P1 keeps the turn and buys as it goes.
		long end = System.currentTimeMillis() + 30000;
		do {
			gs.players[gs.currentPlayer].itemInUse = 3;
			emu.key(-5);
			playUntil(24);
			assertTrue(System.currentTimeMillis() < end);
		} while (ownedBy(gs, 1) == 0);
		assertEquals(0, gs.currentPlayer);
		assertTrue(gs.streak > 0);
		String before = board(emu.canvas);

		quitToMenu();
		restart();
		assertEquals(1, emu.canvas.dieData[0]);
		go(-5, 4);
		emu.key(-5);
		emu.frames(2);
		assertEquals(2, Emulator.getInt(Emulator.get(emu.canvas, "choiceScreen"), "state"));
		go(-5, 16);
		playUntil(24);
		assertEquals(before, board(emu.canvas));
		// and play goes on from there
		emu.key(-5);
		final GameScreen g2 = emu.canvas.player;
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return g2.state2 != 24; } });
	}

	/** B2 + B3: decline the saved world tour, delete it: match and stage progress are gone after a restart, a new match starts. */
	@Test
	public void declineThenDeleteClearsTheWorldTourAndANewMatchStarts() throws Exception {
		emu = Emulator.newPhone();
		emu.canvas.savedFlags[0] = 2; // stage 0 done, stage 1 open
		emu.canvas.savedFlags[1] = 1;
		go(-5, 4);
		emu.key(-4); // world tour
		go(-5, 5);
		emu.keys(-5, -5, -5); // buy character 0, yes, ok
		go(-5, 8);
		emu.keys(-4, -5); // stage 1
		go(-5, 16);
		playUntil(24);
		quitToMenu();

		restart();
		assertEquals(1, emu.canvas.dieData[2]);
		assertEquals(1, emu.canvas.savedLevel);
		go(-5, 4);
		emu.keys(-4, -5);
		Object choice = Emulator.get(emu.canvas, "choiceScreen");
		assertEquals(2, Emulator.getInt(choice, "state")); // continue?
		emu.keys(-4, -5); // no
		assertEquals(3, Emulator.getInt(choice, "state")); // delete?
		emu.key(-5); // yes
		emu.frames(2);
		assertEquals(5, Emulator.getInt(choice, "state")); // deleted
		emu.key(-5);
		assertEquals(0, Emulator.getInt(choice, "state"));

		restart();
		GameCanvas c = emu.canvas;
		assertEquals(0, c.dieData[2]);
		assertEquals(0, c.savedLevel);
		assertEquals(1, c.savedFlags[0]);
		assertEquals(0, c.savedFlags[1]);
		go(-5, 4);
		emu.key(-4);
		go(-5, 5); // no continue prompt
		go(-5, 8);
		go(-5, 16);
		playUntil(24);
		GameScreen gs = c.player;
		assertEquals(0, gs.currentPlayer);
		assertEquals(500, gs.players[0].funds);
		assertEquals(0, gs.players[0].cityLevel);
		assertEquals(0, ownedBy(gs, 1) + ownedBy(gs, 2));
	}

	/** A1: the default player name that a new phone's USERDATA is seeded with comes back after a restart. */
	@Test
	public void defaultPlayerNameSurvivesARestart() throws Exception {
		emu = Emulator.newPhone();
		assertEquals("\u84dd\u8272\u9ab0\u5b50", Emulator.get(emu.canvas, "profileName"));
		restart();
		assertEquals("\u84dd\u8272\u9ab0\u5b50", Emulator.get(emu.canvas, "profileName"));
	}

	// ---- helpers ----

	/** Stops the MIDlet and starts it again on the same record stores, as after switching the phone off and on. */
	private void restart() throws Exception {
		emu.stop();
		emu = Emulator.toMenu();
		emu.canvas.settings[2] = 2;
	}

	/** From the match: pause menu, main menu, and leave with the match saved (state 3). */
	private void quitToMenu() throws Exception {
		emu.key(-7);
		emu.waitState2(15);
		emu.keys(-2, -2, -2, -2, -5);
		emu.waitState2(141);
		go(-6, 3);
	}

	/** Presses a key, pressing again only if the canvas has not reached the state after a second. */
	private void go(int key, int state) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			emu.key(key);
			for (int i = 0; i < 50; i++) {
				if (emu.canvas.state == state) {
					return;
				}
				Thread.sleep(20);
			}
		}
		fail("state " + emu.canvas.state + " never became " + state);
	}

	/** Presses sel until the match shows the given sub-state; the look and the press run together on the event thread. */
	private void playUntil(final int s2) throws Exception {
		emu.waitState(16);
		final GameScreen gs = emu.canvas.player;
		final GameCanvas c = emu.canvas;
		long end = System.currentTimeMillis() + 30000;
		while (gs.state2 != s2) {
			assertTrue("state2 " + gs.state2 + " never became " + s2, System.currentTimeMillis() < end);
			Display.getDisplay(emu.midlet).callSerially(new Runnable() {
				public void run() {
					if (gs.state2 != s2) {
						c.keyPressed(-5);
						c.keyReleased(-5);
					}
				}
			});
			emu.frames(2);
		}
	}

	private static int ownedBy(GameScreen gs, int owner) {
		int n = 0;
		for (int i = 1; i < 40; i++) {
			if (gs.getGroup(i) == owner) {
				n++;
			}
		}
		return n;
	}

	/** What a player sees of the match: seats, turn, streak, time, fund, gold keys, lands and each seat. */
	private static String board(GameCanvas c) {
		GameScreen g = c.player;
		StringBuilder b = new StringBuilder();
		b.append("seats ").append(Arrays.toString(c.partySlots)).append(Arrays.toString(g.slotIds)).append(Arrays.toString(g.cellY))
				.append(" turn ").append(g.activeSlot).append('/').append(g.currentPlayer).append(" streak ").append(g.streak)
				.append(" time ").append(c.bonus).append('/').append(c.playerHp).append(" fund ").append(g.fund)
				.append(" keys ").append(Arrays.toString(g.goldKeyCard.eventIds)).append(Arrays.toString(g.goldKeyCard.cells))
				.append(" lands ").append(g.buffer);
		for (int i = 0; i < 4; i++) {
			PlayerSlot p = g.players[i];
			if (c.partySlots[i] != 0) {
				b.append("\np").append(i).append(" pos ").append(p.cityLevel).append(" island ").append(p.restTurns).append(" cash ").append(p.funds)
						.append(" tax ").append(p.taxRate).append(" ticket ").append(p.spaceTicket).append(" st ").append(p.state)
						.append(" cities ").append(p.cityCount).append(" v/b/h ").append(p.typeOneCount).append(p.typeTwoCount).append(p.typeThreeCount)
						.append(" fatigue ").append(p.fatigue).append(" mode ").append(p.mode).append(" bread ").append(p.bread).append(" item ").append(p.itemInUse)
						.append(" r/c ").append(p.effectTurns).append(p.effectId).append(" score ").append(p.score);
			}
		}
		return b.toString();
	}
}
