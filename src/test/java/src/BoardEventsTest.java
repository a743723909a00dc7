/*
 * Plays board events of a running match inside the emulator and checks the board, the seats and
 * the saved records after each step. Each test starts from classicMatch (two human seats) or
 * storyMatch (a human against the computer) on P1's roll screen. It then places a seat with
 * landOn, endTurn or beginTurn on the event thread, presses keys and waits on state2/state pairs.
 * Positions are read as cityLevel >> 1, since landOn stores cell * 2. The space-travel, gold-key,
 * island, item, disaster, fund, tax, menu and repeat-visit events all follow this pattern.
 */
package src;

import static org.junit.Assert.*;

import org.junit.Test;

public class BoardEventsTest extends MatchCase {
	@Test
	public void spaceTravelBoardsThenFliesToTheCellPickedWithLeftRight() throws Exception {
		GameScreen gs = classicMatch();
		int funds = gs.players[0].funds;
		// Cell 30 asks about space travel: yes at sub-step 2 and a confirm at 3 cost P1 20 and
		// give one ticket, and play then passes to P2.
		emu.landOn(30);
		emu.waitSub(57, 2);
		emu.key(-5); // yes
		emu.waitSub(57, 3);
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		assertEquals(funds - 20, gs.players[0].funds);
		assertEquals(1, gs.players[0].spaceTicket);
		emu.endTurn(); // P2 passes; P1's next turn starts in the space-travel state
		emu.waitSub(57, 1);
		assertEquals(0, gs.currentPlayer);
		emu.key(-5);
		emu.waitSub(30, 1);
		// The flight cursor starts on the seat's own cell, 30, and each -3 moves it one cell on,
		// so three presses pick 33.
		assertEquals(30, gs.rollValue);
		emu.keys(-3, -3, -3);
		emu.key(-5);
		emu.waitSub(30, 3);
		assertEquals(33, gs.players[0].cityLevel >> 1);
		// Flying uses up the ticket taken on the earlier turn.
		assertEquals(0, gs.players[0].spaceTicket);
		emu.key(-5);
		// The flight is done once phase 30 has left the transition state 18.
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return emu.canvas.player.phase == 30 && emu.canvas.player.state2 != 18; } });
	}

	/** A computer seat in character 3's first stage flies to the free cell 39 of its bonus set. */
	@Test
	public void spaceTravelOfAComputerSeatGoesForTheFreeBonusCell() throws Exception {
		final GameScreen gs = storyMatch();
		// Seat 0 becomes character 3 in stage 0 with party slot 2, and no key is pressed before
		// sub-step 3, so the target is picked without input.
		gs.players[0].index = 3;
		emu.canvas.savedStage = 0;
		emu.canvas.partySlots[0] = 2;
		gs.players[0].spaceTicket = 1; // a space-travel ticket
		// beginTurn runs on the event thread so the jump into state 30 does not race a frame.
		emu.onUi(new Runnable() { public void run() { gs.beginTurn(30); } });
		emu.waitSub(30, 3);
		assertEquals(39, gs.players[0].cityLevel >> 1);
	}

	@Test
	public void landInfoCursorMovesTheMarkedCell() throws Exception {
		GameScreen gs = classicMatch();
		// Key 35 opens the action menu; in a classic match its cursor starts on entry 2, the
		// land-info cursor.
		emu.key(35);
		emu.waitSub(39, 0);
		assertEquals(2, gs.menuIndex);
		emu.key(-5);
		emu.waitSub(30, 1);
		int start = gs.players[0].cityLevel >> 1;
		assertEquals(start, gs.rollValue);
		// -3 steps the marked cell forward and -4 back, so from start the cursor goes to start +
		// 2, then start + 1.
		emu.keys(-3, -3);
		assertEquals(start + 2, gs.rollValue);
		emu.key(-4);
		assertEquals(start + 1, gs.rollValue);
		emu.key(-5);
		emu.waitState2(39);
		// Confirming only marks a cell: the seat stays where it was.
		assertEquals(start, gs.players[0].cityLevel >> 1);
	}

	@Test
	public void goldKeyCardIsPickedFromTheGridPaysOutAndTheDeckIsSaved() throws Exception {
		final GameScreen gs = classicMatch();
		int funds = gs.players[0].funds;
		emu.landOn(2);
		// The grid is ready for a pick at sub-step 1 with menuIndex 1.
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.state2 == 54 && gs.state == 1 && gs.menuIndex == 1; } });
		gs.goldKeyCard.eventIds[4] = 1; // lottery +20
		// -4 moves the cursor from cell 0 to cell 1 and -2 from cell 1 to cell 4; confirmCount
		// holds the cursor cell.
		emu.keys(-4, -2); // cell 0 -> 1 -> 4
		assertEquals(4, gs.confirmCount);
		emu.key(-5);
		// The picked cell is marked open in the nine-cell grid.
		assertEquals(1, gs.goldKeyCard.cells[4]);
		emu.waitSub(54, 3);
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		assertEquals(funds + 20, gs.players[0].funds);
		// Both records keep one int per grid cell, nine in all, and cell 4 reads 1 in each.
		int[] open = emu.canvas.store.loadInts("/OPENGOLDKEY_0.RMS", 9);
		int[] closed = emu.canvas.store.loadInts("/CLOSEGOLDKEY_0.RMS", 9);
		assertEquals(1, open[4]);
		assertEquals(1, closed[4]);
	}
	@Test
	public void goldKeyThreeInARowPaysAMillionAndTheGridIsReshuffled() throws Exception {
		final GameScreen gs = classicMatch();
		int funds = gs.players[0].funds;
		emu.landOn(12);
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.state2 == 54 && gs.state == 1 && gs.menuIndex == 1; } });
		// With cells 0 and 1 already open and the cursor on 2, the next pick completes the row
		// 0-1-2.
		emu.onUi(new Runnable() { public void run() {
			gs.goldKeyCard.cells[0] = gs.goldKeyCard.cells[1] = 1;
			gs.goldKeyCard.eventIds[2] = 30; // "nothing"
			gs.confirmCount = 2;
		} });
		emu.key(-5);
		emu.waitSub(54, 2);
		emu.keys(-5, -5);
		emu.waitSub(54, 3);
		// The row pays 100 before the card's own event, which is set to do nothing.
		assertEquals(funds + 100, gs.players[0].funds);
		emu.key(-5);
		emu.waitSub(54, 5);
		emu.pressUntil2(-5, 24);
		// The funds are the same after the card's event ran.
		assertEquals(funds + 100, gs.players[0].funds);
		emu.endTurn();
		emu.waitState2(24);
		emu.landOn(17);
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.state2 == 54 && gs.state == 1 && gs.menuIndex == 1; } });
		// The next gold-key landing, by P2 on cell 17, finds every grid cell closed again.
		assertArrayEquals(new int[9], gs.goldKeyCard.cells);
	}

	@Test
	public void goldKeyIslandCardSendsThePlayerToTheIslandAndSavesTheMatch() throws Exception {
		final GameScreen gs = classicMatch();
		emu.landOn(7);
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.state2 == 54 && gs.state == 1 && gs.menuIndex == 1; } });
		// The cursor is left on cell 0, so card 3 is what the pick reveals.
		gs.goldKeyCard.eventIds[0] = 3;
		emu.key(-5);
		emu.waitSub(54, 3);
		emu.key(-5);
		emu.waitState2(55);
		// The card puts the seat on cell 10 with 4 rest turns, one more than landing there.
		assertEquals(10, gs.players[0].cityLevel >> 1);
		assertEquals(4, gs.players[0].restTurns);
		int[] player = emu.canvas.store.loadInts("/PLAYER_0.RMS", 10);
		// The saved seat record holds cityLevel (20 for cell 10) at index 0 and the rest turns at
		// index 1.
		assertEquals(20, player[0]);
		assertEquals(4, player[1]);
	}
	/** Lands P1 on the desert island and confirms; P2 then passes, so P1's next turn begins. */
	private GameScreen strandP1() throws Exception {
		GameScreen gs = classicMatch();
		emu.landOn(10);
		emu.waitSub(55, 1);
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		// A plain landing on cell 10 leaves 3 rest turns after the confirm.
		assertEquals(3, gs.players[0].restTurns);
		emu.endTurn();
		return gs;
	}

	@Test
	public void desertIslandHoldsThePlayerUntilDoubles() throws Exception {
		final GameScreen gs = strandP1();
		emu.waitState2(24); // 55 sends a stranded human to the roll
		assertEquals(0, gs.currentPlayer);
		emu.key(-5);
		emu.waitState2(26);
		// Cleared while the dice roll (state 26), so the roll counts as no doubles and sub-step 2
		// ends the turn.
		gs.streak = 0; // no doubles
		emu.waitSub(55, 2);
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		// The failed roll costs one rest turn, 3 down to 2.
		assertEquals(2, gs.players[0].restTurns);
		emu.endTurn();
		emu.waitState2(24);
		gs.players[0].itemInUse = 3; // the program's forced-doubles roll
		emu.key(-5);
		emu.waitState2(27);
		// Reaching state 27 with the doubles roll ends the stay at once.
		assertEquals(0, gs.players[0].restTurns);
	}

	@Test
	public void islandEscapeTicketEndsTheStay() throws Exception {
		final GameScreen g = classicMatch();
		// taxRate 1 is the island escape ticket the gold-key card 2 gives.
		g.players[0].taxRate = 1;
		emu.landOn(10);
		emu.waitSub(55, 1);
		emu.key(-5);
		emu.waitState2(24);
		emu.endTurn();
		// On P1's next turn sub-step 1 of state 35 asks whether to use the ticket.
		emu.waitSub(35, 1);
		emu.key(-5); // yes
		emu.waitSub(35, 2);
		emu.key(-5);
		emu.waitState2(24);
		// Using it leaves P1 free to roll on this turn, with no rest turns and the ticket gone.
		assertEquals(0, g.currentPlayer);
		assertEquals(0, g.players[0].restTurns);
		assertEquals(0, g.players[0].taxRate);
	}

	@Test
	public void specialSkillSendsTheChosenRivalToTheIsland() throws Exception {
		final GameScreen gs = storyMatch();
		assertEquals(0, gs.players[0].index);
		// Fatigue 10 makes the skill usable; the story action menu opens on entry 0, the skill.
		gs.players[0].fatigue = 10;
		emu.key(35);
		emu.waitSub(39, 0);
		assertEquals(0, gs.menuIndex);
		emu.key(-5);
		emu.waitState2(33);
		emu.key(-4); // target: the rival
		emu.key(-5);
		// The rival lands on cell 10 (cityLevel 20) with 3 rest turns.
		assertEquals(20, gs.players[1].cityLevel);
		assertEquals(3, gs.players[1].restTurns);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.phase == 33 && gs.state2 != 18; } });
		// Using the skill resets the user's fatigue to 0.
		assertEquals(0, gs.players[0].fatigue);
	}

	@Test
	public void itemMoveCardTakesThePlayerToThePickedCellWithoutARestTurn() throws Exception {
		final GameScreen gs = storyMatch();
		// Item slot 0 holds item 7 and slot 1 is empty.
		emu.canvas.itemCounts[0][0] = 7;
		emu.canvas.itemCounts[0][1] = 0;
		emu.key(35);
		emu.waitSub(39, 0);
		assertEquals(1, gs.menuIndex);
		emu.key(-5);
		emu.waitState2(32);
		emu.key(-4); // an empty slot: select does nothing
		emu.key(-5);
		assertEquals(7, emu.canvas.itemCounts[0][0]);
		// Back to slot 0; confirming uses the item and empties the slot.
		emu.key(-3);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return emu.canvas.itemCounts[0][0] == 0; } });
		emu.frames(2);
		emu.key(-5);
		// Five steps forward from the seat's cell pick cell 5 as the move target.
		emu.keys(-3, -3, -3, -3, -3);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.phase == 32 && gs.state2 != 18; } });
		assertEquals(5, gs.players[0].cityLevel >> 1);
		// mode 0: the move costs no rest turn.
		assertEquals(0, gs.players[0].mode);
		// The item counts are saved, with slot 0 now 0.
		assertEquals(0, emu.canvas.store.loadInts("/ITEMDATA.RMS", 10)[0]);
	}

	/** Slot 1 with both seats human; P1 uses the item through '#' and its item entry. */
	private GameScreen useItem(int id, int disaster) throws Exception {
		final GameScreen gs = storyMatch();
		// Party slot 1 makes the second seat human, so the turn waits for its keys after the item.
		emu.canvas.partySlots[1] = 1;
		emu.canvas.itemCounts[0][0] = id;
		emu.key(35);
		emu.waitSub(39, 0);
		emu.key(-5);
		emu.waitState2(32);
		emu.key(-5);
		// Sub-step 3 of the disaster's own state2 waits for a confirm; the item id decides which
		// state2 runs.
		emu.waitSub(disaster, 3);
		return gs;
	}

	/** Puts player p on a cell inside the region the disaster struck. */
	private int intoRegion(GameScreen gs, int p) {
		// menuIndex holds the struck region, 0 to 3, ten cells each; for region 2 the cell is 25,
		// stored as cityLevel 50.
		int cell = gs.menuIndex * 10 + 5;
		gs.players[p].cityLevel = cell * 2;
		return cell;
	}

	@Test
	public void typhoonItemSendsPlayersInTheRegionToTheIslandAndRazesBuildings() throws Exception {
		final GameScreen gs = useItem(9, 59);
		intoRegion(gs, 1);
		final int cell = gs.menuIndex * 10 + 3;
		emu.onUi(new Runnable() { public void run() {
			// Group 1 gives the cell to seat 0, with building digit 1 set to 2.
			gs.setGroup(cell, 1);
			gs.setDigitAt(cell, 1, 2);
		} });
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		// The rival standing in the region is sent to cell 10, and the building in slot 1 is razed
		// to 0.
		assertEquals(10, gs.players[1].cityLevel >> 1);
		assertEquals(0, gs.getDigitAt(cell, 1));
	}

	@Test
	public void blizzardItemLowersBuildingsAndResetsRentInTheRegion() throws Exception {
		final GameScreen gs = useItem(10, 61);
		intoRegion(gs, 0);
		// The fatigue is set so the disaster can be seen clearing it.
		gs.players[0].fatigue = 6;
		final int cell = gs.menuIndex * 10 + 3;
		emu.onUi(new Runnable() { public void run() {
			gs.setGroup(cell, 1);
			gs.setDigitAt(cell, 1, 2);
		} });
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(0, gs.players[0].fatigue);
		// The building drops one level, 2 to 1.
		assertEquals(1, gs.getDigitAt(cell, 1));
	}

	@Test
	public void earthquakeItemCostsThePlayersInTheRegionATurn() throws Exception {
		final GameScreen gs = useItem(11, 60);
		intoRegion(gs, 0);
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		// mode 1 marks the seat in the region as losing a turn.
		assertEquals(1, gs.players[0].mode);
		emu.endTurn();
		// P1's next turn opens state 63, and confirming it passes play straight to P2 with mode
		// back at 0.
		emu.waitState2(63);
		assertEquals(0, gs.currentPlayer);
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		assertEquals(0, gs.players[0].mode);
	}

	@Test
	public void bonusCellGivesMoney() throws Exception {
		final GameScreen gs = storyMatch();
		int funds = gs.players[0].funds;
		emu.onUi(new Runnable() { public void run() {
			// Each cell takes six characters of the board string; offset 5 is the bonus mark that
			// getBonusMark reads.
			gs.buffer.setCharAt(3 * 6 + 5, '3'); // cell 3 holds a money bonus
		} });
		emu.landOn(3);
		emu.waitSub(37, 1);
		assertEquals(funds + 30, gs.players[0].funds);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.phase == 37 && gs.state2 != 18; } });
		// The bonus is taken once, so the mark is cleared.
		assertEquals(0, gs.getBonusMark(3));
	}

	@Test
	public void welfareFundIsPaidIntoAtCell38AndCollectedAtCell20() throws Exception {
		final GameScreen gs = classicMatch();
		int p1 = gs.players[0].funds;
		int p2 = gs.players[1].funds;
		emu.landOn(38);
		emu.waitSub(58, 0);
		emu.key(-5);
		emu.waitState2(53);
		// Cell 38 moves 15 from P1 into the fund.
		assertEquals(15, gs.fund);
		emu.pressUntil2(-5, 24);
		assertEquals(p1 - 15, gs.players[0].funds);
		assertEquals(1, gs.currentPlayer);
		emu.landOn(20);
		emu.waitSub(56, 1);
		emu.key(-5);
		emu.waitState2(52);
		// P2 on cell 20 collects the whole fund, 15, leaving it at 0.
		assertEquals(0, gs.fund);
		emu.pressUntil2(-5, 24);
		assertEquals(p2 + 15, gs.players[1].funds);
		assertEquals(0, gs.currentPlayer);
		emu.landOn(20);
		// Sub-step 2 is the empty-fund case: the turn ends and P1 gets nothing.
		emu.waitSub(56, 2); // the fund is empty
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(p1 - 15, gs.players[0].funds);
	}

	@Test
	public void passingStartWithMoreThanTwelveLandsPaysTheDonationTax() throws Exception {
		final GameScreen gs = storyMatch();
		// 13 lands is one more than the 12 the tax starts after, and paused marks the start cell
		// as passed.
		gs.players[0].cityCount = 13;
		gs.players[0].paused = true; // has passed the start cell
		int total = gs.players[0].landValue + gs.players[0].funds;
		int funds = gs.players[0].funds;
		emu.landOn(3);
		emu.waitSub(28, 2);
		emu.key(-5);
		emu.waitState2(53);
		// The tax is a tenth of land value plus funds, in integer division: 1505 gives 150.
		assertEquals(total / 10, gs.fund);
		emu.key(-5);
		emu.waitFor(new Emulator.Condition() { public boolean holds() { return gs.phase == 53 && gs.state2 != 18; } });
		assertEquals(funds - total / 10, gs.players[0].funds);
	}

	@Test
	public void pauseMenuContinuesOpensHelpAndSettingsAndReturnsToTheMatch() throws Exception {
		final GameScreen gs = classicMatch();
		emu.key(-7);
		emu.waitSub(15, 0);
		// The pause menu opens on entry 1, continue, which goes back to the roll screen.
		emu.key(-5); // 1. continue
		emu.waitState2(24);
		emu.key(-7);
		emu.waitSub(15, 0);
		emu.key(-2);
		emu.key(-5); // 2. help
		emu.waitState(10);
		emu.key(-7);
		// Leaving help returns to the board (state 16) with the pause menu still up.
		emu.waitState(16);
		assertEquals(15, gs.state2);
		emu.key(-2); // from entry 2 to 3. settings
		emu.key(-5);
		emu.waitState(11);
		emu.key(-7);
		emu.waitState(16);
		assertEquals(15, gs.state2);
		// The cursor stays on the settings entry, index 2.
		assertEquals(2, gs.menuIndex);
	}

	@Test
	public void giveUpEndsTheMatchAsALoss() throws Exception {
		final GameScreen gs = classicMatch();
		emu.key(-7);
		emu.waitSub(15, 0);
		// From entry 1, -1 wraps to entry 5 and the next -1 lands on entry 4, give up.
		emu.key(-1); // wraps to 5, then back to 4
		emu.key(-1);
		emu.key(-5);
		emu.waitState2(41);
		emu.key(-8); // no: back to the pause menu
		emu.waitState2(15);
		// Answering no returns to the pause menu with the cursor still on give up.
		assertEquals(3, gs.menuIndex);
		emu.key(-5);
		emu.waitState2(41);
		emu.key(-5); // yes
		emu.waitState2(20);
		// Giving up leaves P1 with no funds.
		assertEquals(0, gs.players[0].funds);
	}

	@Test
	public void quitToTheMainMenuKeepsTheMatchSaved() throws Exception {
		final GameScreen gs = classicMatch();
		emu.key(-7);
		emu.waitSub(15, 0);
		// From entry 1, -1 wraps to entry 5.
		emu.key(-1); // 5. main menu
		emu.key(-5);
		emu.waitState2(141);
		emu.key(-7);
		emu.waitState2(15);
		assertEquals(4, gs.menuIndex);
		emu.key(-5);
		emu.waitState2(141);
		emu.key(-5);
		emu.waitState(3);
		// Both the die data and index 20 of the saved card record read 1 after the quit.
		assertEquals(1, emu.canvas.dieData[0]);
		assertEquals(1, emu.canvas.store.loadInts("/SAVECARD.RMS", 26)[20]);
	}

	@Test
	public void propertyInfoAndVictoryConditionsOpenFromTheActionMenu() throws Exception {
		final GameScreen gs = classicMatch();
		emu.key(35);
		emu.waitSub(39, 0);
		// One -2 moves from the default entry 3 to entry 4.
		emu.key(-2); // 4. property info
		emu.key(-5);
		emu.waitState2(31);
		emu.key(-5); // asset details of the chosen seat: no land yet
		emu.waitSub(31, 3);
		emu.key(-5);
		emu.waitSub(31, 0);
		emu.key(-7);
		emu.waitState2(39);
		// Returning from a sub-screen keeps the action menu cursor where it was.
		assertEquals(3, gs.menuIndex);
		emu.key(-2); // 5. victory conditions
		emu.key(-5);
		emu.waitState2(40);
		emu.key(-7);
		emu.waitState2(39);
		assertEquals(4, gs.menuIndex);
		// -7 closes the action menu itself, back to the roll screen.
		emu.key(-7);
		emu.waitState2(24);
	}

	@Test
	public void repeatVisitsRaiseTheFeeAndTheGhostCouponWaivesIt() throws Exception {
		final GameScreen gs = storyMatch();
		// The second seat plays as a human.
		emu.canvas.partySlots[1] = 1;
		emu.onUi(new Runnable() { public void run() {
			gs.setGroup(3, 2); // the rival owns cell 3, visited once before
			// fieldFour counts earlier visits, 1 here.
			gs.setFieldFour(3, 1);
			gs.setDigitAt(3, 5, 0); // no bonus mark, which story mode places at random
		} });
		emu.landOn(3);
		emu.waitSub(64, 0);
		emu.key(-5);
		emu.waitState2(53); // the toll follows
		// The paid visit raises the count from 1 to 2.
		assertEquals(2, gs.getFieldFour(3));
		emu.pressUntil2(-5, 24);
		emu.endTurn();
		emu.waitState2(24);
		assertEquals(0, gs.currentPlayer);
		int funds = gs.players[0].funds;
		// effectId 18 is the coupon that waives the fee.
		gs.players[0].effectId = 18;
		// Story mode may place a bonus mark again, so cell 3's mark is cleared before the second
		// landing.
		emu.onUi(new Runnable() { public void run() { gs.setDigitAt(3, 5, 0); } });
		emu.landOn(3);
		// With the coupon the seat gets state 65 instead of the fee prompt, and its funds are
		// unchanged when play passes on.
		emu.waitSub(65, 0);
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		assertEquals(funds, gs.players[0].funds);
	}
}
