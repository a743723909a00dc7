package src;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Part C of jobs.md: a match from its loading screen to its winner, in the three modes. */
public class MatchJobsTest {
	private static final int CLASSIC = 0, WORLD = 1, EXPLORE = 2;

	private Emulator emu;
	private PrintStream oldErr;
	private final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	/** Keeps what the event thread prints on stderr, so a paint or update exception fails the test. */
	@Before
	public void watchStderr() {
		oldErr = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				errors.write(b);
				oldErr.write(b);
			}
		}, true));
	}

	@After
	public void checkStderrAndStop() throws Exception {
		System.setErr(oldErr);
		String printed = errors.toString("UTF-8");
		if (emu != null) {
			emu.stop();
			emu = null;
		}
		StringBuilder left = new StringBuilder();
		boolean skip = false;
		for (String line : printed.split("\n")) {
			// The missing MIDI device is reported once at start; everything else counts.
			if (line.contains("MidiUnavailableException")) {
				skip = true;
			} else if (skip && (line.startsWith("\t") || line.startsWith("Caused by"))) {
				continue;
			} else {
				skip = false;
				if (line.contains("Exception") || line.contains("Error")) {
					left.append(line).append('\n');
				}
			}
		}
		assertEquals("exceptions on stderr", "", left.toString());
	}

	private GameScreen board() {
		return emu.canvas.player;
	}

	private void waitState2(final int s) throws Exception {
		try {
			emu.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return emu.canvas.state == 16 && board() != null && board().state2 == s;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("state2 " + board().state2 + "/" + board().state + " (seat "
					+ board().currentPlayer + ") never became " + s);
		}
	}

	/** From a new phone through mode choice and character 0 to the board's opening screen. */
	private void toMatch(int mode, int... setupKeys) throws Exception {
		emu = Emulator.newPhone();
		emu.toModeChoice();
		for (int i = 0; i < mode; i++) {
			emu.key(-4);
		}
		emu.key(-5);
		emu.waitState(5);
		emu.key(-5);
		if (mode == CLASSIC) {
			emu.waitState(6);
			emu.keys(setupKeys);
			emu.key(-5);
		} else if (mode == EXPLORE) {
			emu.waitState(7);
			emu.key(35);
		} else {
			emu.waitState(8);
			emu.keys(-5, -5);
		}
		emu.waitState(16);
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return board().state2 == 22 || board().state2 == 23;
			}
		});
	}

	/** Opening screens away, then the human seat's roll screen. */
	private void toRoll() throws Exception {
		if (board().state2 == 22) {
			emu.key(-5);
			waitState2(23);
		}
		emu.key(-5);
		waitState2(24);
	}

	/** Rolls with a short press and lets the token walk to the given cell (13 or more, so it passes no start). */
	private void rollTo(int cell) throws Exception {
		emu.access().keyPressed(-5);
		emu.frames(1);
		emu.access().keyReleased(-5);
		waitState2(26);
		GameScreen b = board();
		b.players[b.currentPlayer].cityLevel = 2 * cell - 2 * (b.dice[0] + b.dice[1]);
		b.streak = 0; // a double would keep the seat; these tests want the turn to pass
		waitState2(27);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() {
				int s = board().state2;
				return s != 27 && s != 18 && s != 28 && s != 36;
			}
		});
	}

	private void waitStep(final int s) throws Exception {
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return board().state == s;
			}
		});
	}

	// C1: a new match loads seats and characters per mode, and saves its records.
	@Test
	public void loadingSetsSeatsAndCharactersPerMode() throws Exception {
		toMatch(CLASSIC, -2, -4); // P3 becomes a second user
		GameScreen b = board();
		assertEquals(23, b.state2);
		assertEquals(0, b.players[0].index);
		assertTrue(b.players[1].index != 0 && b.players[2].index != 0 && b.players[1].index != b.players[2].index);
		assertNull(b.players[3]);
		assertEquals(500, b.players[1].funds);
		int[] init = emu.canvas.store.loadInts("/PLAYINIT_0.RMS", 12);
		assertEquals(b.players[1].index, init[5]);
		assertEquals(1, init[8]);
		assertEquals(2, init[9]);
		assertEquals(1, init[10]);
		assertEquals(1, emu.canvas.dieData[0]);
	}

	@Test
	public void loadingExplorationTakesTheStoryOpponentAndMission() throws Exception {
		toMatch(EXPLORE);
		GameScreen b = board();
		assertEquals(22, b.state2);
		int[] story = emu.canvas.store.readFixedInts("/STORYPLAYER.dat", 64, 32);
		assertEquals(story[emu.canvas.savedStage], b.players[1].index);
		assertEquals(2, emu.canvas.partySlots[1]);
		assertEquals(1, b.scoreGoal);
		assertNotNull(b.ai);
	}

	@Test
	public void loadingWorldTourTakesTheStageCityAndFee() throws Exception {
		toMatch(WORLD);
		GameScreen b = board();
		assertEquals(22, b.state2);
		assertTrue(b.players[1].index != b.players[0].index);
		assertEquals(emu.canvas.store.readInts("/WORLDDATA.dat", 29)[0], b.amount);
		assertEquals(emu.canvas.store.readInts("/WORLDBREAD.dat", 29)[0], b.breadFee);
		assertEquals(1, emu.canvas.dieData[2]);
	}

	// C2: exploration opens with its mission text, then the start card, then the roll.
	@Test
	public void openingShowsMissionThenStartCardThenRoll() throws Exception {
		toMatch(EXPLORE);
		String[] mission = emu.canvas.store.readStrings("/MISSION[0][0].dat", 2);
		waitState2(22);
		emu.frames(2);
		assertEquals(mission[0], ((String[]) Emulator.get(board(), "labels"))[0]);
		emu.key(-5);
		waitState2(23);
		emu.frames(2);
		emu.key(-5);
		waitState2(24);
	}

	// C3: the danger ticker, the gauge that fills while the key is held, the roll on release, doubles.
	@Test
	public void rollFillsTheGaugeWhileHeldAndRollsOnRelease() throws Exception {
		toMatch(CLASSIC);
		board().setGroup(5, 2); // P2 owns the land five cells ahead
		toRoll();
		assertEquals("\u5371\u9669\u6570\u5b57! 5 \u662f. \u5c0f\u5fc3.", board().message);
		board().players[0].itemInUse = 3; // this roll comes out as doubles
		emu.access().keyPressed(-5);
		emu.frames(4);
		assertEquals(24, board().state2);
		assertEquals(1, board().state);
		assertTrue((Integer) Emulator.get(board(), "diceMode") > 0 && (Integer) Emulator.get(board(), "diceMode") < 15);
		emu.access().keyReleased(-5);
		waitState2(26);
		assertEquals(board().dice[0], board().dice[1]);
		assertTrue(board().dice[0] >= 1 && board().dice[0] <= 6);
		assertEquals(1, board().streak);
	}

	// C3: in a doubles streak, first-roll doubles that the 50 percent draw sends back are rolled again.
	@Test
	public void streakDoublesSentBackAreRolledAgain() throws Exception {
		toMatch(CLASSIC);
		toRoll();
		final GameScreen b = board();
		final java.lang.reflect.Field random = GameCanvas.class.getDeclaredField("random");
		random.setAccessible(true);
		// two face draws, doubles 1-1, the draw for a reroll (0 < 50), then 1-2
		final int[] script = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 120};
		emu.onUi(new Runnable() { public void run() {
			try {
				random.set(emu.canvas, new java.util.Random() {
					int n;
					public int nextInt() { return n < script.length ? script[n++] : super.nextInt(); }
				});
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			b.streak = 1;
			emu.canvas.keyPressed(-5);
			emu.canvas.keyReleased(-5);
		} });
		waitState2(26);
		assertEquals(1, b.dice[0]);
		assertEquals(2, b.dice[1]);
	}

	// C5, C6, C7: the result screen, the walk skipped with sel, the salary for passing start.
	@Test
	public void resultThenSkippedWalkPastStartPaysSalary() throws Exception {
		toMatch(CLASSIC);
		toRoll();
		emu.access().keyPressed(-5);
		emu.frames(1);
		emu.access().keyReleased(-5);
		waitState2(26);
		GameScreen b = board();
		int steps = 2 * (b.dice[0] + b.dice[1]);
		b.players[0].cityLevel = 78;
		emu.frames(5);
		emu.key(-5); // skips the rest of the result wait
		waitState2(27);
		assertEquals((78 + steps) % 80, Emulator.get(b, "focusPos"));
		emu.key(-5); // skips the walk
		assertEquals(Emulator.get(b, "focusPos"), b.players[0].cityLevel);
		waitState2(38);
		assertEquals(500, b.players[0].funds);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return board().state2 != 38 && board().state2 != 18;
			}
		});
		assertEquals(520, b.players[0].funds);
	}

	// C8: buying land, refused while cash is short, refused on land already owned.
	@Test
	public void buyLandWithItsRefusals() throws Exception {
		toMatch(CLASSIC, -4); // P2 is a second user
		toRoll();
		GameScreen b = board();
		b.players[0].funds = 0;
		rollTo(13);
		assertEquals(42, b.state2);
		emu.key(-5);
		waitState2(43);
		waitStep(1); // "cash short"
		emu.key(-5);
		waitState2(42);
		b.players[0].funds = 500;
		emu.key(-5);
		waitState2(46);
		assertEquals(500 - b.baseValue[13], b.players[0].funds);
		assertEquals(1, b.getGroup(13));
		assertEquals(1, b.players[0].cityCount);
		emu.keys(-1, -5); // "don't build"
		waitState2(24);
		b.setGroup(15, b.currentPlayer + 1); // the next seat's own land (P1 again after doubles)
		rollTo(15);
		assertEquals(42, b.state2);
		emu.keys(-1, -1, -5); // from "end turn" up to "buy land"
		waitState2(43);
		waitStep(2); // "already owned"
		emu.key(-5);
		waitState2(42);
	}

	// C9: building on own land, refused with three buildings and with cash short.
	@Test
	public void buildWithItsRefusals() throws Exception {
		toMatch(CLASSIC, -4);
		toRoll();
		GameScreen b = board();
		b.setGroup(13, 1);
		b.players[0].funds = 0;
		rollTo(13);
		assertEquals(46, b.state2);
		emu.key(-5);
		assertEquals(2, b.state); // "cash short"
		emu.key(-5);
		assertEquals(0, b.state);
		b.players[0].funds = 500;
		emu.key(-5);
		waitState2(29);
		assertEquals(500 - b.buyCostLow[13], b.players[0].funds);
		assertTrue(b.getDigitAt(13, 1) != 0);
		waitState2(24);
		b.setGroup(14, b.currentPlayer + 1);
		b.setDigitAt(14, 1, 1);
		b.setDigitAt(14, 2, 2);
		b.setDigitAt(14, 3, 3);
		rollTo(14);
		assertEquals(46, b.state2);
		emu.key(-5);
		assertEquals(1, b.state); // "can't build more"
		emu.keys(-5, -5);
		waitState2(24);
	}

	// C10: a toll paid to the computer owner.
	@Test
	public void tollIsPaidToTheOwner() throws Exception {
		toMatch(CLASSIC);
		toRoll();
		GameScreen b = board();
		b.setGroup(13, 2);
		rollTo(13);
		waitState2(52);
		waitStep(1);
		int toll = b.players[1].income;
		assertTrue(toll > 0);
		assertEquals(500 - toll, b.players[0].funds);
		assertEquals(500 + toll, b.players[1].funds);
		emu.key(-5);
		waitState2(24); // the next turn
	}

	// C11: the coupon skips the toll.
	@Test
	public void couponSkipsTheToll() throws Exception {
		toMatch(CLASSIC);
		toRoll();
		GameScreen b = board();
		b.setGroup(13, 2);
		b.players[0].state = 1; // one coupon
		rollTo(13);
		assertEquals(34, b.state2);
		waitStep(1);
		emu.key(-5); // yes
		assertEquals(2, b.state);
		emu.key(-5);
		waitState2(24); // the next turn
		assertEquals(0, b.players[0].state);
		assertEquals(500, b.players[0].funds);
		assertEquals(500, b.players[1].funds);
	}

	// C12: selling own land from the land menu.
	@Test
	public void sellLandOnRequest() throws Exception {
		toMatch(CLASSIC);
		toRoll();
		GameScreen b = board();
		b.setGroup(1, 1);
		b.players[0].cityCount = 1;
		b.players[0].landValue = b.baseValue[1];
		rollTo(13);
		assertEquals(42, b.state2);
		emu.keys(-2, -5); // "sell land"
		waitState2(44);
		waitStep(2);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return board().getGroup(1) == 0;
			}
		});
		assertTrue(b.players[0].funds > 500);
		assertEquals(0, b.players[0].cityCount);
	}

	/** Waits for the given seat's dice result and sends its walk to the given cell (13 or more). */
	private void steerSeat(final int seat, int cell) throws Exception {
		emu.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return board().state2 == 26 && board().currentPlayer == seat;
			}
		});
		GameScreen b = board();
		b.players[seat].cityLevel = 2 * cell - 2 * (b.dice[0] + b.dice[1]);
	}

	/** An unowned land from 13 on with no bonus seeded on it (slots 1 and 2 seed one per ten cells). */
	private int plainLand() {
		for (int c = 13; ; c++) {
			if (board().getGroup(c) == 0 && board().getBonusMark(c) == 0 && c != 15 && c != 17) {
				return c;
			}
		}
	}

	/** From the human seat's land menu (42), ends the turn. */
	private void endTurnFromLandMenu() throws Exception {
		assertEquals(42, board().state2);
		emu.keys(-1, -5);
	}

	// C13: cash short with land: the human sells land until the toll is covered.
	@Test
	public void forcedSaleCoversTheToll() throws Exception {
		toMatch(CLASSIC);
		toRoll();
		GameScreen b = board();
		b.setGroup(13, 2);
		b.setGroup(1, 1);
		b.players[0].cityCount = 1;
		b.players[0].landValue = b.baseValue[1];
		b.players[0].funds = 0;
		rollTo(13);
		waitState2(45);
		waitStep(3);
		emu.key(-5); // sell the land shown
		waitState2(52);
		waitStep(1);
		assertEquals(0, b.getGroup(1));
		assertTrue(b.players[0].active);
		assertTrue(b.players[1].funds > 500);
	}

	// C13, C29 (classic): bankruptcy of the only human ends the match on the lose screen, then
	// the settlement goes back to character select.
	@Test
	public void bankruptcyLosesTheClassicMatchAndSettles() throws Exception {
		toMatch(CLASSIC);
		toRoll();
		GameScreen b = board();
		b.setGroup(13, 2);
		b.players[0].funds = 1;
		rollTo(13);
		waitState2(52);
		waitStep(1);
		assertFalse(b.players[0].active);
		assertEquals(501, b.players[1].funds);
		emu.key(-5);
		waitState2(20);
		emu.frames(3); // the lose title and text are painted
		emu.key(-5);
		assertEquals(1, b.state);
		emu.frames(3);
		emu.key(-5);
		emu.waitState(5);
		assertEquals(0, emu.canvas.dieData[0]);
		assertEquals(0, emu.canvas.dieDataExtra[0]);
	}

	// C28, C29 (classic): the time limit runs out during a move, the richer human wins, and the
	// win adds the winner's cash to the classic record.
	@Test
	public void timeLimitEndsClassicMatchWithTheRicherSeatWinning() throws Exception {
		toMatch(CLASSIC, -1, -4); // time limit row: 5 minutes
		assertEquals(300, emu.canvas.bonus);
		toRoll();
		GameScreen b = board();
		b.players[0].landValue = 100;
		emu.access().keyPressed(-5);
		emu.frames(1);
		emu.access().keyReleased(-5);
		waitState2(26);
		emu.canvas.startTime -= 301000;
		waitState2(19);
		assertEquals(0, emu.canvas.playerHp);
		emu.frames(3);
		emu.keys(-5, -5);
		emu.waitState(5);
		assertEquals(500, emu.canvas.dieDataExtra[0]);
		assertEquals(0, emu.canvas.dieData[0]);
	}

	// C30, C29 (exploration): the story opponent plays its turn alone, buying and building through
	// AiController; when that reaches the mission target on its turn, the human loses.
	@Test
	public void explorationComputerPlaysAloneAndWinsOnReachingTheTarget() throws Exception {
		toMatch(EXPLORE);
		toRoll();
		GameScreen b = board();
		rollTo(plainLand());
		endTurnFromLandMenu();
		b.players[1].funds = 2000;
		int land = plainLand();
		steerSeat(1, land); // unowned land: bought, then a tower (the stage-0 target of 1)
		waitState2(20);
		assertEquals(2, b.getGroup(land));
		assertEquals(2, b.getDigitAt(land, 1));
		assertEquals(1, b.players[1].score);
	}

	// C29 (exploration): the human reaches the mission target; the settlement moves the story on,
	// pays the bread found in play and saves the stage record.
	@Test
	public void explorationMissionWinAdvancesTheStory() throws Exception {
		toMatch(EXPLORE);
		toRoll();
		GameScreen b = board();
		b.players[0].typeTwoCount = 1; // one tower: the stage-0 mission target of 1
		b.players[0].bread = 7; // bread collected in play
		int coins = emu.canvas.coins[0];
		rollTo(plainLand());
		endTurnFromLandMenu();
		waitState2(19);
		emu.frames(3);
		emu.keys(-5, -5);
		emu.waitState(5);
		assertEquals(1, emu.canvas.savedItems[0]);
		assertEquals(1, emu.canvas.savedStage);
		assertEquals(coins + 7, emu.canvas.coins[0]);
		int[] stage = emu.canvas.store.loadInts("/SAVESTAGE.RMS", 40);
		assertEquals(1, stage[0]);
		assertEquals(1, stage[3]);
	}

	// C30, C29 (world tour): the computer seat lands on the human's land without cash and goes
	// bankrupt; the human wins the stage, which is marked done, the next one opened, the reward paid.
	@Test
	public void worldTourComputerBankruptcyWinsTheStage() throws Exception {
		toMatch(WORLD);
		toRoll();
		GameScreen b = board();
		rollTo(plainLand());
		endTurnFromLandMenu();
		int land = plainLand();
		b.setGroup(land, 1);
		b.players[0].cityCount = 1;
		b.players[1].funds = 0;
		steerSeat(1, land);
		waitState2(19);
		assertEquals(-1, emu.canvas.partySlots[1]);
		int coins = emu.canvas.coins[0];
		emu.frames(3);
		emu.key(-5);
		emu.frames(3);
		emu.key(-5);
		assertEquals(2, b.state); // the world-tour bonus page
		emu.frames(3);
		emu.key(-5);
		emu.waitState(5);
		assertEquals(2, emu.canvas.savedFlags[0]);
		assertEquals(1, emu.canvas.savedFlags[1]);
		assertEquals(coins + b.breadFee, emu.canvas.coins[0]);
		int[] stage = emu.canvas.store.loadInts("/SAVESTAGE.RMS", 40);
		assertEquals(2, stage[11]);
		assertEquals(1, stage[12]);
	}
}
