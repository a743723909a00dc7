/*
 * Turn-phase screens for a board game, each run as a small state machine over the shared state
 * field. An update method advances the state each frame, a paint method draws the dialog for the
 * current state, and a key method moves the state on user input. Player data sits in the players
 * array, indexed either by currentPlayer (0-based) or by mode (1-based). game.partySlots decides
 * for each player whether input comes from keys (1) or from a timed automatic path (2). Each phase
 * ends by calling beginTurn with the next phase code.
 */
package src;

import javax.microedition.lcdui.Graphics;

final class GameScreen {

	String message;
	/**
	 * Sub-step within the current phase; the update, paint and key handlers of a phase all branch
	 * on it, so they must agree on its numbering.
	 */
	int state;
	/**
	 * Set to 53, together with state reset to 0, when a debt is cleared during phase 28, instead
	 * of calling beginTurn directly.
	 */
	int state2;
	int choice;
	int phase;
	/**
	 * Direction passed to findNext when picking another plot to sell: 0 from the left keys, 1 from
	 * the right keys.
	 */
	int amount;
	int menuIndex;
	/**
	 * Plot index shown and sold in the land-sale dialog; the coupon and escape-card panels also
	 * pass it to drawYesNo as the yes/no cursor.
	 */
	int confirmCount;
	int buyCostLow[];
	int buyCostHigh[];
	int buildingPrices[];
	int[] arrears;
	int siteIdx;
	/**
	 * 1-based index of the player paying off a debt in updateBankruptcy, so every lookup uses mode
	 * - 1.
	 */
	int mode;
	int currentPlayer;
	/**
	 * Frames counted up to 20 before an automatic step fires; it paces AI moves so they stay
	 * visible.
	 */
	int waitCounter;
	int frame;
	int activeSlot;
	GameCanvas game;
	SoundPlayer sound;
	Coordinates panel;
	MapRenderer hud;
	PlayerSlot[] players;
	int[] bonuses;
	int[] counts;
	int[] diceY;
	int[] buildings;
	int[][] grid;
	int[][] buildingGrid;
	int cursor;
	/**
	 * Build-menu row that was confirmed, kept because menuIndex is reset to 0 right after a
	 * choice.
	 */
	int lastSelected;
	// 1-based index of the player who receives the money, 0 for none
	int payee;
	String[] landNames;
	int[] baseValues;
	int[] eventTimer;
	int cellY[];
	int cellWidths[];
	int[] cellYs;
	int streak;
	int counter;
	StringBuffer buffer;

	/**
	 * Handles a player (mode, 1-based) who cannot pay what he owes.
	 * If even selling every plot is not enough he goes bankrupt and his
	 * remaining money goes to the payee; otherwise plots are sold one by one
	 * until the debt can be paid.
	 */
	private void updateBankruptcy() {
		// State 0 chooses between bankruptcy and selling: with population 30 and funds 10 against
		// a debt (timer) of 50, 40 < 50 leads to state 1; against a debt of 35, state 2.
		if (state == 0) {

			if (players[mode - 1].population + players[mode - 1].funds < players[mode - 1].timer) {
				state = 1;
			} else
				state = 2;
		} else if (state == 1) {
			// Sells every board index from 1 to 39 whose getGroup owner equals this player and
			// adds each sale's proceeds to funds; index 0 is never checked.
			for (int i = 1; i < 40; i++) {
				if (getGroup(i) == mode) {
					players[mode - 1].funds += remove(i);
					// Only in slot 1, with the first player's index at 6 and savedStage at 1, does
					// each sale also raise the current player's score.
					if (this.game.slot == 1 && players[0].index == 6 && game.savedStage == 1) {
						players[currentPlayer].score++;
					}

				}

			}

			// After selling everything, the debt is lowered to what the player now holds, so the
			// payee's turn field receives exactly the remaining funds.
			players[mode - 1].population = 0;
			players[mode - 1].timer = players[mode - 1].funds;
			if (payee > 0) {
				players[payee - 1].turn = players[mode - 1].timer;
				message = (new StringBuffer("支付金额不足 ")).append(players[mode - 1].label).append("破产了. 剩下的所持金 ")
						.append(players[mode - 1].funds).append("万元 ").append(players[payee - 1].label).append("支付给.")
						.toString();
			} else {
				message = (new StringBuffer("支付金额不足 ")).append(players[mode - 1].label).append("破产了. 剩下的所持金 ")
						.append(players[mode - 1].funds).append("万元 支付给.").toString();
			}
			// The bankrupt player is marked inactive before phase 53 starts, and that phase shows
			// the message built above.
			players[mode - 1].active = false;
			beginTurn(53);
		} else if (state == 2) {
			// Keyed players step from the current plot to the next one they own, in direction
			// choice; automatic players get the plot chosen by selectBest, which is read back from
			// their arrears field.
			if (this.game.partySlots[mode - 1] == 1) {
				confirmCount = findNext(mode - 1, confirmCount, choice);
			} else if (this.game.partySlots[mode - 1] == 2) {

				selectBest(mode - 1);
				confirmCount = players[mode - 1].arrears;

			}
			// Repaints at once so the chosen plot is on screen before state 3 starts waiting.
			this.game.repaintNow();
			state = 3;
		} else if (state == 3) {
			// Only automatic players wait 20 frames here and then sell; keyed players stay in
			// state 3 until handleDisposalKey moves them to state 2 or 4.
			if (this.game.partySlots[mode - 1] == 2) {
				if (waitCounter < 20) {
					waitCounter++;
					return;
				}
				waitCounter = 0;
				state = 4;
			}
		} else if (state == 4) {
			// Sells one plot and checks the debt again. With funds 20, debt 50 and a sale of 40,
			// funds become 60 ≥ 50 and the phase ends; with a sale of 20, funds are 40 < 50, so
			// state 2 picks another plot.
			players[mode - 1].funds += remove(confirmCount);
			if (this.game.slot == 1 && players[0].index == 6 && game.savedStage == 1) {
				players[currentPlayer].score++;
			}
			if (players[mode - 1].funds >= players[mode - 1].timer) {
				if (phase == 28) {
					state = 0;
					state2 = 53;
				} else {
					beginTurn(53);
				}
			} else {
				state = 2;
			}

		}
	}

	/**
	 * Paint handler for the land-sale dialog shown while a debt is being paid off.
	 */
	private void drawLandDisposal(Graphics g) {
		// State 2 is drawn by paint2; state 3 shows the plot card, its sale price from getValue,
		// the funds and the shortfall.
		if (state == 2) {
			paint2(g);
		} else if (state == 3) {
			game.panelY = game.screenHeight - 75;
			game.drawTopPanel(g, 135);
			game.text.reset();
			game.drawText(g, "土地 处置", game.centerX - 22, game.panelY + 10);
			hud.drawCityCard(g, confirmCount, game.centerX - 65, game.panelY + 50);
			hud.drawCityName(g, game.centerX - 28, game.panelY + 60, confirmCount);
			g.setColor(74, 27, 143);
			GameCanvas.fillClipRectAlt(g, game.centerX - 65, game.panelY + 95, 130, 65);
			game.drawText(g, landNames[confirmCount], game.centerX - 60, game.panelY + 100);
			game.drawText(g, (new StringBuffer("处置金 ")).append(getValue(confirmCount)).append("万元").toString(),
					game.centerX - 60, game.panelY + 115);
			game.drawText(g, (new StringBuffer("所持金 ")).append(players[currentPlayer].funds).append("万元").toString(),
					game.centerX - 60, game.panelY + 130);
			// Shortfall is the indebted player's debt minus funds: a debt of 50 with funds of 20
			// shows 30.
			game.drawText(g,
					(new StringBuffer("不足金额 ")).append(players[mode - 1].timer - players[mode - 1].funds).append("万元")
							.toString(),
					game.centerX - 60, game.panelY + 145);
			// A keyed player gets the cursor and OK key; an automatic player sees a progress label
			// in the same place.
			if (game.partySlots[mode - 1] == 1) {
				game.drawText(g, "进行处置", game.centerX + 21, game.panelY + 60);
				game.drawText(g, ">", (game.centerX + 15) - game.blink, game.panelY + 60 + menuIndex * 15);
				game.drawOkKey(g);
			} else {
				game.drawText(g, "处置中..", (game.centerX + 15) - game.blink, game.panelY + 60 + menuIndex * 15);
			}
		}
	}

	/**
	 * Key handler for the land-sale dialog: left/right pick another plot,
	 * OK sells the selected one.
	 */
	private void handleDisposalKey(int key) {
		if (state == 3) {
			switch (key) {
			default:
				break;

			case -6: // '\uFFFA'
			case -5: // '\uFFFB'
			case 53: // '5'
				// OK sells at once for a keyed player; for an automatic player it sets waitCounter
				// to 20, so the next update skips the rest of the wait and goes to state 4.
				game.sound.play(55, false);
				if (this.game.partySlots[mode - 1] == 1)
					state = 4;
				else
					waitCounter = 20;
				break;

			case -4: // '\uFFFC'
			case 54: // '6'
				// Changing plots works only for keyed players: it sets the direction and returns
				// to state 2, where updateBankruptcy calls findNext.
				if (this.game.partySlots[mode - 1] == 1) {
					game.sound.play(2, false);
					choice = 1;
					state = 2;
				}
				break;

			case -3: // '\uFFFD'
			case 52: // '4'
				if (this.game.partySlots[mode - 1] == 1) {
					game.sound.play(2, false);
					choice = 0;
					state = 2;
				}
				break;
			}
		}
	}

	/**
	 * Paint handler for the building purchase menu: 别墅 (villa), 大厦 (high-rise),
	 * 旅馆 (hotel), 不购买 (skip), showing cost and expected income (预期收入).
	 */
	private void drawBuildMenu(Graphics graphics) {
		game.panelY = game.screenHeight - 75;
		game.drawTopPanel(graphics, 120);
		game.text.reset();
		game.drawText(graphics, "购买建筑", game.centerX - 22, game.panelY + 10);
		// The plot index is cityLevel shifted right by one, so cityLevel 14 and 15 both show plot
		// 7.
		if (state == 0) {
			graphics.setColor(74, 27, 143);
			GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 95, 130, 50);
			int cityIndex = players[currentPlayer].cityLevel >> 1;
			hud.drawCityCard(graphics, cityIndex, game.centerX - 65, game.panelY + 50);
			hud.drawCityName(graphics, game.centerX - 28, game.panelY + 60, cityIndex);
			game.drawText(graphics, "购买别墅", game.centerX + 22, game.panelY + 30);
			game.drawText(graphics, "购买大厦", game.centerX + 22, game.panelY + 45);
			game.drawText(graphics, "购买旅馆", game.centerX + 22, game.panelY + 60);
			game.drawText(graphics, "不购买", game.centerX + 22, game.panelY + 75);
			game.drawText(graphics, ">", game.centerX + 13 - game.blink, game.panelY + 30 + menuIndex * 15);
			game.drawText(graphics, landNames[cityIndex], game.centerX - 60, game.panelY + 100);
			// Rows 0, 1 and 2 take their price from buyCostLow, buildingPrices and buyCostHigh
			// respectively; row 3 shows fixed text.
			if (menuIndex == 0)
				game.drawText(graphics, (new StringBuffer("购买费用 ")).append(buyCostLow[cityIndex])
						.append("万元").toString(), game.centerX - 60, game.panelY + 115);
			else if (menuIndex == 1)
				game.drawText(graphics, (new StringBuffer("购买费用 ")).append(buildingPrices[cityIndex])
						.append("万元").toString(), game.centerX - 60, game.panelY + 115);
			else if (menuIndex == 2)
				game.drawText(graphics, (new StringBuffer("购买费用 ")).append(buyCostHigh[cityIndex])
						.append("万元").toString(), game.centerX - 60, game.panelY + 115);
			else if (menuIndex == 3)
				game.drawText(graphics, "\u6ca1\u6709\u8d2d\u4e70\u8d39\u7528", game.centerX - 60, game.panelY + 115);
			// calcWeight gets the building type as menuIndex + 1, so types 1 to 3 match the rows
			// and the skip row passes 4.
			game.drawText(graphics, (new StringBuffer("预期收入 ")).append(calcWeight(cityIndex, menuIndex + 1))
					.append("万元").toString(), game.centerX - 60, game.panelY + 130);
		} else if (state == 1) {
			drawSprite(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
			game.drawText(graphics, "不能再造建筑了.", game.centerX - 65, game.panelY + 70);
		} else if (state == 2) {
			drawSprite(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
			game.drawText(graphics, "\u6240\u6301\u91d1\u4e0d\u8db3\u4e0d\u80fd\u9020\u5efa\u7b51.", game.centerX - 65,
					game.panelY + 70);
		}
		game.drawOkKey(graphics);
	}

	/**
	 * Key handler for the building purchase menu.
	 */
	private void handleBuildKey(int key) {
		switch (key) {
		default:
			break;

		// Moving up from row 0 wraps to row 3.
		case -1: // '\uFFFF'
		case 50: // '2'
			if (state == 0) {
				game.sound.play(2, false);
				if (menuIndex == 0)
					menuIndex = 3;
				else
					menuIndex--;
			}
			break;

		// Moving down from row 3 wraps to row 0.
		case -2: // '\uFFFE'
		case 56: // '8'
			if (state == 0) {
				game.sound.play(2, false);
				if (menuIndex == 3)
					menuIndex = 0;
				else
					menuIndex++;
			}
			break;

		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
		case 53: // '5'
			if (state == 0) {
				// every building type already stands on this plot
				if (getDigitAt(players[currentPlayer].cityLevel >> 1, 1) != 0
						&& getDigitAt(players[currentPlayer].cityLevel >> 1, 2) != 0
						&& getDigitAt(players[currentPlayer].cityLevel >> 1, 3) != 0) {
					game.sound.play(55, false);
					// On a plot that already has all three types, the skip row moves on to phase
					// 29; any other row vibrates and shows the refusal in state 1.
					if (menuIndex == 3) {
						menuIndex = 0;
						lastSelected = 0;
						beginTurn(29);
						return;
					}
					game.sound.vibrate();
					menuIndex = 0;
					state = 1;
					break;
				}
				// Purchase phases 48, 49 and 50 match rows 0, 1 and 2, and each starts only if
				// funds cover that row's price; otherwise state 2 shows the lack of funds.
				lastSelected = menuIndex;
				menuIndex = 0;
				cursor = 0;
				if (lastSelected == 0) {
					if (players[currentPlayer].funds >= buyCostLow[players[currentPlayer].cityLevel >> 1]) {
						beginTurn(48);
						return;
					}
					game.sound.play(55, false);
					state = 2;
				} else if (lastSelected == 1) {
					if (players[currentPlayer].funds >= buildingPrices[players[currentPlayer].cityLevel >> 1]) {
						beginTurn(49);
						return;
					}
					game.sound.play(55, false);
					state = 2;
				} else if (lastSelected == 2) {
					if (players[currentPlayer].funds >= buyCostHigh[players[currentPlayer].cityLevel >> 1]) {
						beginTurn(50);
						return;
					}
					game.sound.play(55, false);
					menuIndex = 0;
					state = 2;
				} else if (lastSelected == 3) {
					game.sound.play(55, false);
					menuIndex = 0;
					lastSelected = 0;
					beginTurn(29);
					return;
				}
			} else if (state == 1) {
				menuIndex = 3;
				state = 0;
			} else if (state == 2) {
				state = 0;
				menuIndex = 0;
			}
			break;
		}
	}

	/**
	 * Runs while a player is stranded on the desert island.
	 */
	private void updateIslandStay() {
		// Sets the current player's selected field to 3 on every call while this phase runs.
		players[currentPlayer].selected = 3;
		if (state == 0) {
			// A tick of exactly 4 gives the general island text in state 1; in phase 26, state 2
			// shows the turns left; in any other case phase 24 starts at once.
			if (players[currentPlayer].tick == 4) {
				state = 1;
			} else if (phase == 26) {
				state = 2;
			} else {
				beginTurn(24);
				return;
			}
		}  else if (state == 1 || (state == 2 && game.partySlots[currentPlayer] == 2)) {
			if (waitCounter < 20) {
				waitCounter++;
			} else {
				waitCounter = 0;
				players[currentPlayer].tick = players[currentPlayer].tick - 1;
				beginTurn(29);
			}
		}
	}

	/**
	 * Draws the desert-island dialog while a player is stranded.
	 */
	private void drawDesertIsland(Graphics g) {
		// Only states 1 and 2 have a dialog; state 0 lasts a single update.
		if (state > 0 && state < 3) {
			String message = "";
			if (state == 1) {
				message = "如果到了无人岛会被关3回合，如果有双可以逃出无人岛.";
			} else if (state == 2) {
				// Ticks 3, 2 and 1 choose the turns-left text; any other tick leaves the message
				// empty.
				switch (players[currentPlayer].tick) {
				default:
					break;
				case 3:
					message = "没有双无法逃出无人岛，还剩2回合.";
					break;
				case 2:
					message = "没有双无法逃出无人岛，还剩1回合.";
					break;
				case 1:
					message = "下回合可以逃出无人岛.";
					break;

				}
			}
			game.panelY = game.screenHeight - 75;
			game.drawTopPanel(g, 125);
			game.drawText(g, "无人岛", game.centerX - 14, game.panelY + 9);
			game.drawImageClipped(g, hud.image, game.centerX - 25, game.panelY + 50, 0, 0, 51, 40);
			drawState(g, currentPlayer, game.centerX - 1, game.panelY + 60);
			game.text.reset();
			game.drawText(g, message, game.centerX - 65, game.panelY + 95);
			game.drawOkKey(g);
		}
	}

	/**
	 * Handles confirmation input on the desert island screen.
	 */
	private void handleIslandKey(int key) {
		// The confirm keys -5, -6 and '5' have the same effect as the timed path: tick drops by
		// one, then phase 29.
		if ((state == 1 || state == 2) && (key == -5 || key == 53 || key == -6)) {
			game.sound.play(55, false);
			players[currentPlayer].tick = players[currentPlayer].tick - 1;
			beginTurn(29);
		}
	}

	/**
	 * Handles the coupon: a human player is asked, an AI player uses it
	 * after a short wait.
	 */
	private void updateRest() {
		if (state == 0) {
			// Keyed players go to state 1 to be asked; state 1 has no timed step here, so it waits
			// for the player's answer.
			if (game.partySlots[currentPlayer] == 1) {
				state = 1;
			} else {
				state = 2;
			}
		} else if (state == 2) {
			if (waitCounter < 20) {
				waitCounter++;
			} else {
				waitCounter = 0;
				// Uses one coupon by lowering the player's state field, then moves to phase 29.
				players[currentPlayer].state = players[currentPlayer].state - 1;
				beginTurn(29);
			}
		}
	}

	/**
	 * Paints the coupon (优待券) popup.
	 */
	private void drawCouponPanel(Graphics g) {
		game.panelY = game.screenHeight - 75;
		game.drawTopPanel(g, 120);
		game.text.reset();
		game.drawText(g, "优待券", game.centerX - 18, game.panelY + 9);
		drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
		game.drawOkKey(g);
		// State 1 asks with a yes/no cursor at confirmCount; state 2 reports that the coupon was
		// used.
		if (state == 1) {
			game.drawText(g, "要使用优惠券么? 可以不收取通行费在此地停留.", game.centerX - 65, game.panelY + 70);
			game.drawYesNo(g, confirmCount, game.panelY + 130);
		} else if (state == 2) {
			game.drawText(g, (new StringBuffer(String.valueOf(players[currentPlayer].label)))
					.append("使用了优惠券.").toString(), game.centerX - 65, game.panelY + 70);
		}
	}

	/**
	 * Draws the earthquake dialog.
	 */
	private void drawEarthquake(Graphics g) {
		// Draws the same earthquake message whatever the state.
		game.panelY = game.screenHeight - 75;
		game.drawTopPanel(g, 90);
		game.drawText(g, "地震灾害", game.centerX - 18, game.panelY + 9);
		drawSprite(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
		game.text.reset();
		game.drawText(
				g,
				(new StringBuffer(String.valueOf(players[currentPlayer].label))).append("因为地震原因").append(" 休息此回合.")
						.toString(), game.centerX - 65, game.panelY + 70);
		game.drawOkKey(g);
	}

	/**
	 * Handles the desert-island escape card: a human player is asked, an AI
	 * player uses it after a short wait.
	 */
	private void updateEscapeCard() {
		// The message is built here once, so drawEscapeCard only prints it.
		if (state == 0) {
			if (game.partySlots[currentPlayer] == 1) {
				message = "要使用无人岛逃出卷么? 1回合后将会被收回.";
				state = 1;
			} else {
				message = (new StringBuffer(String.valueOf(players[currentPlayer].label)))
						.append("使用了无人岛逃出卷.").toString();
				state = 2;
			}
		} else if (state == 2) {
			if (waitCounter < 20) {
				waitCounter++;
			} else {
				// Uses one escape card from taxRate and clears tick so the island stay ends, then
				// starts phase 24.
				players[currentPlayer].taxRate = players[currentPlayer].taxRate - 1;
				players[currentPlayer].tick = 0;
				beginTurn(24);
			}
		}
	}

	/**
	 * Draws the desert-island escape card.
	 */
	private void drawEscapeCard(Graphics g) {
		game.panelY = game.screenHeight - 75;
		game.drawTopPanel(g, 120);
		game.text.reset();
		game.drawText(g, "无人岛逃出卷", game.centerX - 32, game.panelY + 9);
		drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
		game.drawOkKey(g);
		// State 0 shows only the card; the text and, in state 1, the yes/no choice appear once
		// updateEscapeCard has set the message.
		if (state > 0) {
			game.drawText(g, message, game.centerX - 65, game.panelY + 70);
			if (state == 1) {
				game.drawYesNo(g, confirmCount, game.panelY + 130);
			}
		}
	}
}
