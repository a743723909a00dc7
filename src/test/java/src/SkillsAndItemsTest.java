package src;

import static org.junit.Assert.*;

import org.junit.Test;

public class SkillsAndItemsTest extends MatchCase {
	/** Story match with P1 playing character c; opens the skill screen (33) through '#'. */
	private GameScreen openSkill(final int c) throws Exception {
		final GameScreen gs = storyMatch();
		gs.players[0].index = c;
		gs.players[0].fatigue = 10;
		emu.key(35);
		emu.waitSub(39, 0);
		assertEquals(0, gs.menuIndex);
		emu.key(-5);
		emu.waitState2(33);
		return gs;
	}

	/** Waits until the board has left the given state (its transition done); returns the state entered. */
	private int waitLeft(final int from) throws Exception {
		final GameScreen gs = emu.canvas.player;
		final int[] to = {0};
		emu.waitFor(new Emulator.Condition() { public boolean holds() {
			int s = gs.state2;
			if (gs.phase == from && s != 18 && s != from) {
				to[0] = s;
				return true;
			}
			return false;
		} });
		return to[0];
	}

	/** Gives player p the cell, with a villa on it, as the program's counters keep it. */
	private void own(final int p, final int cell) throws Exception {
		final GameScreen gs = emu.canvas.player;
		emu.onUi(new Runnable() { public void run() {
			gs.setGroup(cell, p + 1);
			gs.setDigitAt(cell, 1, 1);
			gs.players[p].cityCount++;
			gs.players[p].typeOneCount++;
			gs.players[p].landValue += gs.getValue(cell);
		} });
	}

	/** Story match with both seats human; P1 opens the item screen (32) and uses the item in slot 0. */
	private GameScreen useItem(int id) throws Exception {
		final GameScreen gs = storyMatch();
		emu.canvas.partySlots[1] = 1;
		emu.canvas.itemCounts[0][0] = id;
		emu.key(35);
		emu.waitSub(39, 0);
		assertEquals(1, gs.menuIndex);
		emu.key(-5);
		emu.waitState2(32);
		emu.key(-5);
		emu.frames(2);
		assertEquals(0, emu.canvas.itemCounts[0][0]);
		assertEquals(id, gs.players[0].itemInUse);
		return gs;
	}

	// ---- special skills (state 33) ----

	@Test
	public void skillOfCharacter1DestroysTheChosenLand() throws Exception {
		final GameScreen gs = openSkill(1);
		own(1, 3);
		emu.key(-5);
		emu.keys(-3, -3, -3, -3, -4); // target 0 -> 3
		emu.key(-5);
		waitLeft(33);
		assertEquals(0, gs.getGroup(3));
		assertEquals(0, gs.getDigitAt(3, 1));
		assertEquals(0, gs.players[1].cityCount);
		assertEquals(0, gs.players[1].landValue);
		assertEquals(0, gs.players[0].fatigue);
	}

	@Test
	public void skillOfCharacter2MovesThePlayerToTheChosenCellAndLandsThere() throws Exception {
		final GameScreen gs = openSkill(2);
		emu.key(-5);
		emu.keys(-3, -3, -3, -3, -3);
		emu.key(-5);
		assertEquals(28, waitLeft(33)); // the landing on the new cell, not the end of the turn
		assertEquals(5, gs.players[0].cityLevel >> 1);
		assertEquals(0, gs.currentPlayer);
		assertEquals(0, gs.players[0].fatigue);
	}

	/** In stage 1 of character 3's story, the rival's move skill counts for the rival, whatever cell it picks. */
	@Test
	public void skillOfCharacter2CountsForTheUserInTheStageMission() throws Exception {
		final GameScreen gs = storyMatch();
		emu.canvas.partySlots[1] = 1;
		emu.canvas.savedStage = 1;
		gs.players[0].index = 3;
		gs.players[1].index = 2;
		gs.players[1].fatigue = 10;
		emu.endTurn();
		emu.waitState2(24);
		emu.key(35);
		emu.waitSub(39, 0);
		emu.key(-5);
		emu.waitState2(33);
		emu.key(-5);
		emu.keys(-3, -3, -3, -3, -3);
		emu.key(-5);
		assertEquals(28, waitLeft(33));
		assertEquals(1, gs.players[1].score);
		assertEquals(0, gs.players[0].score);
	}

	@Test
	public void skillOfCharacter3TakesARivalLandWithItsBuildings() throws Exception {
		final GameScreen gs = openSkill(3);
		own(1, 3);
		int value = gs.getValue(3);
		emu.key(-5);
		emu.frames(2);
		assertEquals(1, gs.getGroup(3));
		emu.key(-5);
		waitLeft(33);
		assertEquals(1, gs.players[0].cityCount);
		assertEquals(0, gs.players[1].cityCount);
		assertEquals(1, gs.players[0].typeOneCount);
		assertEquals(value, gs.players[0].landValue);
		assertEquals(0, gs.players[1].landValue);
	}

	/** 4 (and 7, the same path with colCount 18, the ghost coupon) mark the user; 5 marks the rival. */
	@Test
	public void skillsOfCharacters4And5SetAFourTurnTollEffectOnTheUserOrTheRival() throws Exception {
		final GameScreen gs = openSkill(4);
		emu.canvas.partySlots[1] = 1;
		emu.key(-7); // back to the action menu, nothing used
		emu.waitSub(39, 0);
		assertEquals(10, gs.players[0].fatigue);
		emu.key(-5);
		emu.waitState2(33);
		emu.key(-5);
		waitLeft(33);
		assertEquals(4, gs.players[0].effectTurns);
		assertEquals(17, gs.players[0].effectId);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		gs.players[1].index = 5;
		gs.players[1].fatigue = 10;
		emu.key(35);
		emu.waitSub(39, 0);
		emu.key(-5);
		emu.waitState2(33);
		emu.key(-5);
		waitLeft(33);
		assertEquals(4, gs.players[0].effectTurns);
		assertEquals(19, gs.players[0].effectId);
		assertEquals(0, gs.players[1].effectId);
		assertEquals(0, gs.players[1].fatigue);
		emu.waitState2(24); // P1's turn start counts the effect down
		assertEquals(0, gs.currentPlayer);
		assertEquals(3, gs.players[0].effectTurns);
	}

	@Test
	public void skillOfCharacter6SwapsTheUsersWorstLandForTheRivalsBest() throws Exception {
		final GameScreen gs = openSkill(6);
		own(0, 1);
		own(1, 39);
		int cheap = gs.getValue(1);
		int dear = gs.getValue(39);
		assertTrue(cheap < dear);
		emu.key(-5);
		emu.frames(2);
		emu.key(-5);
		waitLeft(33);
		assertEquals(2, gs.getGroup(1));
		assertEquals(1, gs.getGroup(39));
		assertEquals(dear, gs.players[0].landValue);
		assertEquals(cheap, gs.players[1].landValue);
	}

	@Test
	public void skillOfCharacter6OnAComputerSeatMovesThePopulationWithTheLands() throws Exception {
		swapOnAComputerSeat(openSkill(6), 33);
	}

	/** On a computer seat the roles turn: P1's best land for P2's worst, and each side gains what it receives. */
	private void swapOnAComputerSeat(GameScreen gs, int state) throws Exception {
		own(0, 39);
		own(1, 1);
		emu.canvas.partySlots[0] = 2;
		waitLeft(state);
		assertEquals(1, gs.getGroup(1));
		assertEquals(2, gs.getGroup(39));
		assertEquals(gs.getValue(1), gs.players[0].landValue);
		assertEquals(gs.getValue(39), gs.players[1].landValue);
	}

	// ---- items (state 32) ----

	@Test
	public void diceCardFixesTheNextRoll() throws Exception {
		final GameScreen gs = useItem(3); // doubles; 1 (sum <= 7) and 2 (sum >= 7) take the same path
		emu.key(-5);
		emu.waitState2(24);
		assertEquals(1, gs.currentPlayer);
		assertEquals(3, gs.players[0].itemInUse);
		emu.endTurn();
		emu.waitState2(24);
		assertEquals(0, gs.currentPlayer);
		emu.key(-5);
		emu.waitState2(26);
		assertEquals(gs.dice[0], gs.dice[1]);
		assertTrue(gs.dice[0] >= 1);
		assertEquals(0, gs.players[0].itemInUse);
	}

	/** Money cards 4, 6 and 12 pay the DIUR sum; cards 5 and 8 add the DIUR fatigue, capped at 10. */
	@Test
	public void moneyCardPaysItsSumAndFatigueCardChargesTheSkill() throws Exception {
		final GameScreen gs = useItem(6);
		int funds = gs.players[0].funds;
		emu.canvas.itemCounts[0][0] = 8;
		emu.key(-5);
		emu.waitState2(52);
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		assertEquals(funds + 10, gs.players[0].funds);
		assertEquals(1, gs.currentPlayer);
		emu.endTurn();
		emu.waitState2(24);
		gs.players[0].fatigue = 9;
		emu.key(35);
		emu.waitSub(39, 0);
		emu.key(-5);
		emu.waitState2(32);
		emu.key(-8); // back to the action menu, nothing used
		emu.waitSub(39, 0);
		assertEquals(8, emu.canvas.itemCounts[0][0]);
		emu.key(-5);
		emu.waitState2(32);
		emu.key(-5);
		emu.frames(2);
		emu.key(-5);
		waitLeft(32);
		assertEquals(10, gs.players[0].fatigue);
	}

	@Test
	public void islandCardSendsTheChosenPlayerToTheIsland() throws Exception {
		final GameScreen gs = useItem(13);
		emu.key(-4); // the rival
		emu.key(-5);
		assertEquals(10, gs.players[1].cityLevel >> 1);
		assertEquals(3, gs.players[1].restTurns);
		assertEquals(0, gs.players[0].restTurns);
		emu.key(-5);
		emu.waitState2(55); // the rival's turn begins on the island
		assertEquals(1, gs.currentPlayer);
	}

	@Test
	public void swapCardSwapsTheUsersWorstLandForTheRivalsBest() throws Exception {
		final GameScreen gs = useItem(14);
		own(0, 1);
		own(1, 39);
		int cheap = gs.getValue(1);
		int dear = gs.getValue(39);
		emu.key(-5);
		emu.frames(2);
		assertEquals(2, gs.getGroup(1));
		assertEquals(1, gs.getGroup(39));
		emu.key(-5);
		waitLeft(32);
		assertEquals(dear, gs.players[0].landValue);
		assertEquals(cheap, gs.players[1].landValue);
	}

	@Test
	public void swapCardOnAComputerSeatMovesThePopulationWithTheLands() throws Exception {
		swapOnAComputerSeat(useItem(14), 32);
	}

	@Test
	public void takeoverCardTakesARivalLand() throws Exception {
		final GameScreen gs = useItem(15);
		own(1, 3);
		int value = gs.getValue(3);
		emu.key(-5);
		emu.frames(2);
		emu.key(-5);
		waitLeft(32);
		assertEquals(1, gs.getGroup(3));
		assertEquals(1, gs.players[0].cityCount);
		assertEquals(0, gs.players[1].cityCount);
		assertEquals(1, gs.players[0].typeOneCount);
		assertEquals(value, gs.players[0].landValue);
	}

	@Test
	public void demolitionCardDestroysTheChosenLand() throws Exception {
		final GameScreen gs = useItem(16);
		own(1, 3);
		emu.key(-5);
		emu.keys(-3, -3, -3);
		emu.key(-5);
		waitLeft(32);
		assertEquals(0, gs.getGroup(3));
		assertEquals(0, gs.players[1].cityCount);
		assertEquals(0, gs.players[1].landValue);
	}

	/** Cards 17, 18 and 19 take the same path, each setting its own id as the four-turn effect. */
	@Test
	public void effectCardSetsAFourTurnTollEffectOnTheUser() throws Exception {
		final GameScreen gs = useItem(18);
		emu.key(-5);
		waitLeft(32);
		assertEquals(4, gs.players[0].effectTurns);
		assertEquals(18, gs.players[0].effectId);
	}

	@Test
	public void renovationCardTurnsTheUsersBuildingsIntoHotels() throws Exception {
		final GameScreen gs = useItem(20);
		own(0, 3);
		int population = gs.players[0].landValue;
		emu.key(-5);
		emu.frames(2);
		emu.key(-5);
		waitLeft(32);
		assertEquals(3, gs.getDigitAt(3, 1));
		assertEquals(0, gs.players[0].typeOneCount);
		assertEquals(1, gs.players[0].typeThreeCount);
		assertEquals(population - gs.buyCostLow[3] + gs.buyCostHigh[3], gs.players[0].landValue);
	}

	// ---- bonus cells (state 37) ----

	@Test
	public void bonusCellsGiveAnItemOrBread() throws Exception {
		final GameScreen gs = storyMatch();
		emu.canvas.partySlots[1] = 1;
		emu.onUi(new Runnable() { public void run() {
			gs.buffer.setCharAt(3 * 6 + 5, '1'); // cell 3: an item
			gs.buffer.setCharAt(4 * 6 + 5, '2'); // cell 4: bread
		} });
		emu.landOn(3);
		emu.waitSub(37, 1);
		int item = emu.canvas.itemCounts[0][0];
		assertTrue(item >= 1 && item <= 17);
		assertEquals(item, emu.canvas.store.loadInts("/ITEMDATA.RMS", 10)[0]);
		emu.key(-5);
		waitLeft(37);
		assertEquals(0, gs.getBonusMark(3));
		emu.pressUntil2(-5, 24);
		emu.endTurn();
		emu.waitState2(24);
		assertEquals(0, gs.currentPlayer);
		int bread = gs.players[0].bread;
		emu.landOn(4);
		emu.waitSub(37, 1);
		assertEquals(bread + 5 * (emu.canvas.savedStage + 1), gs.players[0].bread);
		emu.key(-5);
		waitLeft(37);
		assertEquals(0, gs.getBonusMark(4));
	}

}
