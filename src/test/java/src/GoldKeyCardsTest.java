/*
 * Plays single gold-key cards and the disaster cards in a classic match and checks funds, land
 * ownership, building digits and seat totals. The own helper hands a land to a seat on the event
 * thread and keeps that seat's counts and land value in step with the digits set. playCard lands
 * the current seat on a gold-key cell, plants the wanted card under the grid cursor and confirms
 * twice. Each test then waits for the card's confirm step (state 4 of 54), whose menuIndex differs
 * by card and case, and presses select until the roll screen returns.
 */
package src;

import static org.junit.Assert.*;

import org.junit.Test;

/** Gold-key cards (state 54) that act on items, lands and buildings, and the disaster cards. */
public class GoldKeyCardsTest extends MatchCase {
	/** Gives seat p the land with the three building digits, keeping the seat's totals in step. */
	private void own(final int cell, final int p, final int d1, final int d2, final int d3) throws Exception {
		final GameScreen gs = emu.canvas.player;
		emu.onUi(() -> {
			PlayerSlot s = gs.players[p];
			// Owner group is seat + 1, so 0 means unowned; own(3, 0, 1, 0, 0) gives cell 3 to seat
			// 0 with one type-one building.
			gs.setGroup(cell, p + 1);
			int[] d = {d1, d2, d3};
			for (int j = 0; j < 3; j++) {
				gs.setDigitAt(cell, j + 1, d[j]);
				if (d[j] == 1) s.typeOneCount++;
				if (d[j] == 2) s.typeTwoCount++;
				if (d[j] == 3) s.typeThreeCount++;
			}
			s.cityCount++;
			// Added after the digits are set, so the land value includes the buildings.
			s.landValue += gs.getValue(cell);
		});
	}

	/** The current seat lands on a gold-key cell, the pick reveals card id, and its text is read. */
	private void playCard(int cell, final int id) throws Exception {
		final GameScreen gs = emu.canvas.player;
		emu.landOn(cell);
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 1 && gs.menuIndex == 1);
		// The card goes under whatever cell the cursor is on, so the pick reveals it without
		// moving.
		emu.onUi(() -> gs.goldKeyCard.eventIds[gs.confirmCount] = id);
		emu.key(-5);
		emu.waitSub(54, 3);
		emu.key(-5); // card text read -> the event runs
	}

	@Test
	public void itemCardsGiveAnEscapeTicketACouponAndAFreeSpaceTrip() throws Exception {
		final GameScreen gs = classicMatch();
		playCard(2, 2); // P1: island escape ticket
		emu.waitSub(54, 5);
		emu.pressUntil2(-5, 24);
		// Card 2 gives the island escape ticket, kept in taxRate.
		assertEquals(1, gs.players[0].taxRate);
		assertEquals(1, gs.currentPlayer);

		playCard(7, 16); // P2: coupon
		emu.waitSub(54, 5);
		emu.pressUntil2(-5, 24);
		// Card 16 puts the coupon in the seat's state field.
		assertEquals(1, gs.players[1].state);
		assertEquals(0, gs.currentPlayer);

		int funds = gs.players[0].funds;
		playCard(35, 28); // P1 beyond cell 30: salary, then the free space trip
		emu.waitSub(54, 5);
		// From cell 35 the trip to cell 30 passes start, so salary 20 is paid before the ticket.
		assertEquals(30, gs.players[0].cityLevel >> 1);
		assertEquals(1, gs.players[0].spaceTicket);
		assertEquals(funds + 20, gs.players[0].funds);
		emu.pressUntil2(-5, 24);
	}

	@Test
	public void swapAssetsCardExchangesLandsAndCashWithTheRival() throws Exception {
		final GameScreen gs = classicMatch();
		own(1, 0, 0, 0, 0);
		own(3, 0, 1, 0, 0);
		own(6, 1, 0, 0, 0);
		gs.players[0].funds = 100;
		gs.players[1].funds = 700;
		playCard(2, 38);
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 1);
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		// Lands change owner both ways: P1's cells 1 and 3 go to group 2 and P2's cell 6 to group
		// 1.
		assertEquals(2, gs.getGroup(1));
		assertEquals(2, gs.getGroup(3));
		assertEquals(1, gs.getGroup(6));
		assertEquals(700, gs.players[0].funds);
		assertEquals(100, gs.players[1].funds);
		assertEquals(1, gs.players[0].cityCount);
		assertEquals(2, gs.players[1].cityCount);
		// The villa on cell 3 moves to P2's count along with the land.
		assertEquals(1, gs.players[1].typeOneCount);
	}

	@Test
	public void priceRiseCardLiftsTheMarketOfAnOwnedLand() throws Exception {
		final GameScreen gs = classicMatch();
		own(1, 0, 0, 0, 0);
		playCard(2, 47);
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 1);
		// The only owned land, cell 1, is chosen, and its market is already 4 before the confirm.
		assertEquals(1, gs.choice);
		assertEquals(4, gs.getFieldFour(1));
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		assertEquals(1, gs.currentPlayer);
	}

	@Test
	public void renovationCardTurnsTheLandsBuildingsIntoHotels() throws Exception {
		final GameScreen gs = classicMatch();
		own(1, 0, 1, 2, 0);
		playCard(2, 45);
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 1);
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		// Each building slot in use becomes a hotel (3); the empty third slot stays 0.
		assertEquals(3, gs.getDigitAt(1, 1));
		assertEquals(3, gs.getDigitAt(1, 2));
		assertEquals(0, gs.getDigitAt(1, 3));
		assertEquals(0, gs.players[0].typeOneCount);
		assertEquals(0, gs.players[0].typeTwoCount);
		assertEquals(2, gs.players[0].typeThreeCount);
		// own recorded the land at its old value, so equality shows landValue was recomputed.
		assertEquals(gs.getValue(1), gs.players[0].landValue); // total assets follow the hotels' price
	}

	@Test
	public void badConstructionCardTurnsTheLandsBuildingsIntoVillas() throws Exception {
		final GameScreen gs = classicMatch();
		own(1, 0, 2, 3, 1);
		playCard(2, 46);
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 2);
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		for (int j = 1; j < 4; j++) {
			// Every slot becomes a villa (1), whatever it held before.
			assertEquals(1, gs.getDigitAt(1, j));
		}
		assertEquals(3, gs.players[0].typeOneCount);
		assertEquals(0, gs.players[0].typeThreeCount);
		assertEquals(gs.getValue(1), gs.players[0].landValue);
	}

	@Test
	public void halfPriceSaleCardSellsTheDearestLandToTheBank() throws Exception {
		final GameScreen gs = classicMatch();
		own(1, 0, 0, 0, 0);
		own(3, 0, 3, 0, 0);
		final int value = gs.getValue(3);
		int funds = gs.players[0].funds;
		playCard(2, 26);
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 1);
		// ownedCount is 3 at the confirm step for these two lands.
		assertEquals(3, gs.players[0].ownedCount);
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		// Cell 3 with its hotel is sold for half its value in integer terms: 301 would give 150.
		assertEquals(funds + (value >> 1), gs.players[0].funds);
		assertEquals(0, gs.getGroup(3));
		assertEquals(1, gs.getGroup(1));
		assertEquals(1, gs.players[0].cityCount);
	}

	@Test
	public void priceCrashCardResetsTheMarketOfEveryOwnedLand() throws Exception {
		final GameScreen gs = classicMatch();
		own(1, 0, 0, 0, 0);
		own(3, 0, 0, 0, 0);
		own(6, 1, 0, 0, 0);
		emu.onUi(() -> {
			gs.setFieldFour(1, 3);
			gs.setFieldFour(3, 2);
			gs.setFieldFour(6, 4);
		});
		playCard(2, 48);
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 1);
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		assertEquals(0, gs.getFieldFour(1));
		assertEquals(0, gs.getFieldFour(3));
		// Only the playing seat's lands are reset.
		assertEquals(4, gs.getFieldFour(6)); // the rival's land keeps its market
	}

	@Test
	public void scholarshipCardDonatesTheDearestLandToTheFund() throws Exception {
		final GameScreen gs = classicMatch();
		own(3, 0, 1, 0, 0);
		final int value = gs.getValue(3);
		int funds = gs.players[0].funds;
		playCard(2, 49);
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 1);
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		assertEquals(0, gs.getGroup(3));
		assertEquals(0, gs.players[0].cityCount);
		assertEquals(value, gs.fund);
		// The land goes to the fund at full value, and the seat's funds do not change.
		assertEquals(funds, gs.players[0].funds);
	}

	@Test
	public void landCardsWithNoLandToActOnEndTheTurnUnchanged() throws Exception {
		final GameScreen gs = classicMatch();
		int funds = gs.players[0].funds;
		playCard(2, 45); // renovation
		// With no land to act on the confirm step comes with another menuIndex, and the turn
		// passes with nothing changed.
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 2);
		emu.pressUntil2(-5, 24);
		assertEquals(1, gs.currentPlayer);
		playCard(7, 46); // bad construction
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 3);
		emu.pressUntil2(-5, 24);
		assertEquals(0, gs.currentPlayer);
		playCard(12, 26); // half-price sale
		emu.waitFor(() -> gs.state2 == 54 && gs.state == 4 && gs.menuIndex == 2);
		emu.pressUntil2(-5, 24);
		assertEquals(1, gs.currentPlayer);
		assertEquals(funds, gs.players[0].funds);
	}

	/**
	 * Plays one disaster card with the other seat on the start cell, out of every region: the card
	 * saves the match, then the region disaster runs. Returns the struck region.
	 */
	private int disaster(int cell, int id, int state2) throws Exception {
		final GameScreen gs = emu.canvas.player;
		emu.onUi(() -> {
			for (int p = 0; p < 2; p++) {
				// Clears stays and lost turns, so earlier disasters do not hold a seat back.
				gs.players[p].restTurns = 0;
				gs.players[p].mode = 0;
			}
			// The other seat goes to cell 0, outside every region, so no seat is moved by the
			// disaster.
			gs.players[1 - gs.currentPlayer].cityLevel = 0;
			gs.updatePosition(1 - gs.currentPlayer);
		});
		playCard(cell, id);
		emu.waitSub(state2, 3); // the region message waits for the user
		int region = gs.menuIndex;
		int[] game = emu.canvas.store.loadInts("/SAVEGAME_0.RMS", 7);
		// Index 0 of the saved game holds the state it was saved in.
		assertEquals(54, game[0]); // saved by the card (the landing saved 28)
		emu.key(-5);
		emu.pressUntil2(-5, 24);
		return region;
	}

	@Test
	public void disasterCardsSaveTheMatchAndStartTyphoonEarthquakeAndBlizzard() throws Exception {
		final GameScreen gs = classicMatch();
		for (int r = 0; r < 4; r++) {
			// P2 gets cell 1 of each region with a hotel in slot 1, and each market is set to 2.
			own(r * 10 + 1, 1, 3, 0, 0);
		}
		emu.onUi(() -> {
			for (int r = 0; r < 4; r++) {
				gs.setFieldFour(r * 10 + 1, 2);
			}
		});
		int typhoon = disaster(2, 32, 59); // the region's oldest building is destroyed
		for (int r = 0; r < 4; r++) {
			// Only the struck region loses its hotel; three of the four remain.
			assertEquals(r == typhoon ? 0 : 3, gs.getDigitAt(r * 10 + 1, 1));
		}
		assertEquals(3, gs.players[1].typeThreeCount);
		int quake = disaster(7, 34, 60); // the region's market drops to 0
		for (int r = 0; r < 4; r++) {
			assertEquals(r == quake ? 0 : 2, gs.getFieldFour(r * 10 + 1));
		}
		int blizzard = disaster(12, 36, 61); // the region's buildings drop a level
		for (int r = 0; r < 4; r++) {
			// The blizzard turns a hotel into a 2, unless the typhoon already razed that region's
			// hotel.
			assertEquals(r == typhoon ? 0 : r == blizzard ? 2 : 3, gs.getDigitAt(r * 10 + 1, 1));
		}
		// If both struck the same region there is nothing left to lower, so no type-two building
		// is counted.
		assertEquals(blizzard == typhoon ? 0 : 1, gs.players[1].typeTwoCount);
	}
}
