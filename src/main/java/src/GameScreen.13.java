/*
 * Draws the board's cell information panels and the dice, and holds the turn logic that picks a
 * player's next step from their funds and who owns each cell. Cell ownership comes from getGroup,
 * which returns 0 for an unowned cell and otherwise a player number one above that player's index
 * in players. initBoard must run first because it allocates every per-die array. prepareRoll then
 * fills and positions the two dice, and drawDice draws them. canUpgrade and findTargetCell read
 * the current player's funds against the price tables, and decideAction and the turn code act on
 * the results.
 */
package src;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen {

	/**
	 * Supplies the screen size, centre point, text range, random numbers and the clipped drawing
	 * helpers used throughout.
	 */
	GameCanvas game;

	// ============= live objects =============
	Player2[] players;
	Deck hud;
	SoundPlayer sound;

	// ============= scalar state =============
	int currentPlayer, frame, streak, screenWidth, welfareFund, centerX, centerY,
			fontIndex, limit, offsetX, offsetY, menuIndex, lastSelected, waitCounter,
			cursor, lastIndex;

	// ============= int arrays =============
	int[] attackPower, dice, diceX, diceY, counts, eventTimer, bonusValues,
			placedLevels, baseValues, arrears, cellWidths, bonuses, cellCoords;

	// ============= 2-D grids =============
	int[][] grid, buildingGrid;

	// ============= dice roll state =============
	private int diceMode;
	/**
	 * Reset to 0 by prepareRoll at the start of every roll.
	 */
	private int bounceCount;

	// ============= drawing =============
	Coordinates panel;
	StringBuffer buffer;
	/**
	 * releaseImages nulls all of these except diceImage, which drawDice still uses.
	 */
	Image breadIcon, badgeIcon, boardImage, effectImage, bankImage, barImage, cardImage2, diceImage;

	// ============= land & rent tables =============
	int[] baseValue; // land price per cell
	int[] buyCostLow; // cost of upgrade 1, indexed by cityLevel >> 1
	int[] buildingPrices; // cost of upgrade 2, indexed by cityLevel >> 1
	int[] buyCostHigh; // cost of upgrade 3, indexed by cityLevel >> 1
	/**
	 * Filled by initBoard with the width and height of each of the six faces in diceImage, indexed
	 * by face minus one.
	 */
	int[] cellXs, cellYs;
	String[] landNames; // name of each cell

	/**
	 * Each cell has four ints in cellCoords starting at cell << 2, with X at base and Y at base +
	 * 1. The 85 by 45 black panel sits 40 pixels left of and 80 above that point, and text rows
	 * fall at +2, +17 and +32. Cells 19, 20 and 21 put the panel 90 pixels lower. For cell 7 at
	 * (200, 300) with zero offsets, the panel starts at (160, 220).
	 */
	public final void drawCellInfo(Graphics g, int cell, boolean isPlayer) {
		int base = cell << 2;
		int owner = getGroup(cell);
		int ownerX4 = cellCoords[base + 1];

		switch (cell) {
		case 0:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setRange(0, game.screenW);
			game.drawText(g, "出发地", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			game.drawText(g, "每回通过时", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
			game.drawText(g, "月薪20万元", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			return;
		case 2:
		case 7:
		case 12:
		case 17:
		case 22:
		case 35:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setRange(0, game.screenW);
			game.drawText(g, "黄金钥匙", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			game.drawText(g, "连击成功时", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
			game.drawText(g, "100万元", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			return;
		case 10:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setRange(0, game.screenW);
			game.drawText(g, "无人岛", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			game.drawText(g, "3回合被关", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
			game.drawText(g, "逃脱方法 双倍", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			return;
		case 19:
		case 21:
			// Raises the panel above an owned cell's building. colCount 17 lifts it by 10, and
			// otherwise a getFieldFour value of 4 lifts it by (4 >> 1) * 5 = 10.
			if (game.slot > 0 && getGroup(cell) > 0) {
				if (players[getGroup(cell) - 1].colCount == 17) {
					ownerX4 -= 10;
				} else if (getFieldFour(cell) > 1) {
					ownerX4 -= (getFieldFour(cell) >> 1) * 5;
				}
			}
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80 + 90, 85, 45);
			game.text.setRange(0, game.screenW);
			if (owner == 0) {
				game.drawText(g, "没有所有者", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2 + 90);
				game.drawText(g, landNames[cell], cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17 + 90);
				game.drawText(g, "土地费" + baseValue[cell] + "万元", cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 32 + 90);
			} else {
				// owner is at least 1 here, so owner - 1 is the owner's index in players.
				game.drawText(g, "所有者" + players[owner - 1].label, cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 2 + 90);
				game.drawText(g, landNames[cell], cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17 + 90);
				game.drawText(g, "通行费" + computeSlotValue(cell) + "万元", cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 32 + 90);
			}
			return;
		case 20:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80 + 90, 85, 45);
			game.text.setRange(0, game.screenW);
			game.drawText(g, "社会福利基金", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2 + 90);
			game.drawText(g, "总基金额", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17 + 90);
			game.drawText(g, welfareFund + "万元", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32 + 90);
			return;
		case 30:
			// centerOnSlot runs every time this panel is drawn, before any of the panel's
			// coordinates are used.
			centerOnSlot(30);
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setRange(0, game.screenW);
			game.drawText(g, "宇宙旅行", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			// isPlayer picks the prompt. A human is told to choose a destination with the left and
			// right keys, and anyone else gets the cost notice.
			if (isPlayer) {
				game.drawText(g, "利用左右键", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
				game.drawText(g, "选择旅行目的地.", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			} else {
				game.drawText(g, "下回合宇宙旅行", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
				game.drawText(g, "旅行费用 20万元", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			}
			return;
		case 38:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setRange(0, game.screenW);
			game.drawText(g, "社会福利基金", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			game.drawText(g, "(接收处)", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
			return;
		default:
			if (game.slot > 0 && getGroup(cell) > 0) {
				if (players[getGroup(cell) - 1].colCount == 17) {
					ownerX4 -= 10;
				} else if ((players[getGroup(cell) - 1].soundOn)
						&& (cell == 5 || cell == 25 || cell == 39)) {
					ownerX4 -= 10;
				} else if ((players[getGroup(cell) - 1].musicOn)
						&& (cell == 15 || cell == 28 || cell == 32)) {
					ownerX4 -= 10;
				} else if (getFieldFour(cell) > 1) {
					ownerX4 -= (getFieldFour(cell) >> 1) * 5;
				}
			}
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setRange(0, game.screenW);
			if (owner == 0) {
				game.drawText(g, "没有所有者", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
				game.drawText(g, landNames[cell], cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
				game.drawText(g, "土地费" + baseValue[cell] + "万元", cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 32);
			} else {
				game.drawText(g, "所有者" + players[owner - 1].label, cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 2);
				game.drawText(g, landNames[cell], cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
				game.drawText(g, "通行费" + computeSlotValue(cell) + "万元", cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 32);
			}
			return;
		}
	}

	/**
	 * Prices are indexed by cityLevel >> 1, so cityLevel 4 or 5 both read index 2. Steps other
	 * than 1 to 3 always return false.
	 */
	public final boolean canUpgrade(int verticalStep) {
		return (verticalStep == 1 && players[currentPlayer].funds >= buyCostLow[players[currentPlayer].cityLevel >> 1])
				|| (verticalStep == 2
						&& players[currentPlayer].funds >= buildingPrices[players[currentPlayer].cityLevel >> 1])
				|| (verticalStep == 3
						&& players[currentPlayer].funds >= buyCostHigh[players[currentPlayer].cityLevel >> 1]);
	}

	/**
	 * Tries the dearest upgrade first, so a player who can afford step 3 never gets the cheaper
	 * states. With no affordable step, the menu selection is cleared before entering state 29.
	 */
	public final void decideAction() {
		if (canUpgrade(3)) {
			beginTurn(50);
		} else {
			if (canUpgrade(2)) {
				beginTurn(49);
			} else {
				if (canUpgrade(1)) {
					beginTurn(48);
				} else {
					menuIndex = 0;
					lastSelected = 0;
					beginTurn(29);
				}
			}
		}
	}

	/**
	 * Scans from cell 39 down to 1, skipping cells that cannot be bought. It returns the
	 * highest-numbered unowned cell the current player can pay for. Cell 0 is never checked, so 0
	 * doubles as the result when nothing qualifies.
	 */
	public final int findTargetCell() {
		for (int cell = 39; cell > 0; cell--) {
			switch (cell) {
			case 2:
			case 7:
			case 10:
			case 12:
			case 17:
			case 20:
			case 22:
			case 30:
			case 35:
			case 38:
				break;
			default:
				if (getGroup(cell) == 0 && players[currentPlayer].funds >= baseValue[cell]) {
					return cell;
				}
			}
		}
		// Falls back to cell 20 only when no land is affordable and the fund holds money.
		if (welfareFund > 0) {
			return 20;
		}
		return 0;
	}

	/**
	 * Both flags are recomputed from current ownership on every call, so selling or losing any one
	 * cell of a trio clears the flag.
	 */
	private void updateMonopoly(int playerIndex) {
		if (getGroup(5) == playerIndex + 1 && getGroup(25) == playerIndex + 1 && getGroup(39) == playerIndex + 1) {
			players[playerIndex].soundOn = true;
		} else {
			players[playerIndex].soundOn = false;
		}
		if (getGroup(15) == playerIndex + 1 && getGroup(28) == playerIndex + 1 && getGroup(32) == playerIndex + 1) {
			players[playerIndex].musicOn = true;
		} else {
			players[playerIndex].musicOn = false;
		}
	}

	/**
	 * Every per-die array has two entries, one per die. dice starts at 1 and 1, so the first
	 * drawDice shows real faces. Because rollDiceOutcome only fills faces that are 0, these
	 * starting values survive until something sets a die to 0.
	 */
	public final void initBoard() {
		attackPower = new int[2];
		dice = new int[2]; // dice values
		diceX = new int[2]; // dice X coordinate
		diceY = new int[2]; // dice Y coordinate
		counts = new int[2];
		eventTimer = new int[2];
		grid = new int[2][5];
		buildingGrid = new int[2][5];
		baseValues = new int[2];
		arrears = new int[2];
		cellWidths = new int[2];
		bonuses = new int[2];
		bonusValues = new int[2];
		placedLevels = new int[2];
		cellXs = new int[6];
		cellYs = new int[6];

		lastIndex = 0;
		screenWidth = game.screenW;
		limit = 16;
		fontIndex = game.screenH;
		dice[1] = 1;
		dice[0] = 1;

		// width and height of each face in the dice sheet
		cellXs[0] = 44;
		cellXs[1] = 45;
		cellXs[2] = 43;
		cellXs[3] = 47;
		cellXs[4] = 46;
		cellXs[5] = 40;
		cellYs[0] = 43;
		cellYs[1] = 47;
		cellYs[2] = 52;
		cellYs[3] = 46;
		cellYs[4] = 50;
		cellYs[5] = 48;

		baseValues[0] = 22;
		baseValues[1] = 22;
		arrears[0] = 22;
		arrears[1] = 22;
	}

	/**
	 * Only dice whose value is 0 are rolled. range1 picks a pair of faces and range2 picks one
	 * face of that pair at 50. Modes 1 to 5 favour faces 1 and 2, modes 6 to 10 favour 3 and 4,
	 * and modes 11 to 15 favour 5 and 6. Modes 5, 10 and 15 use a 50/25/25 split instead of
	 * 70/15/15 or 60/20/20. Any other mode leaves the die unchanged.
	 */
	private void rollDiceOutcome() {
		int ownerX4 = 0;
		int owner = 0;

		for (int i = 0; i < 2; i++) {
			if (dice[i] == 0) {
				int range1 = game.randomInt(0, 100);
				int range2 = game.randomInt(0, 100);
				switch (diceMode) {
				case 1:
				case 2:
					// With range1 40 and range2 60 the die becomes 2. With range1 90 and range2 10
					// it becomes 5.
					if (range1 < 70) {
						if (range2 < 50) {
							dice[i] = 1;
							// Each break leaves the switch, so no case falls through into the next
							// mode's table.
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else if (range1 < 85) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 3:
				case 4:
					if (range1 < 60) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else if (range1 < 80) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 5:
					if (range1 < 50) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else if (range1 < 75) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 6:
				case 7:
					if (range1 < 70) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else if (range1 < 85) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 8:
				case 9:
					if (range1 < 60) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else if (range1 < 80) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 10:
					if (range1 < 50) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else if (range1 < 75) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 11:
				case 12:
					if (range1 < 70) {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					} else if (range1 < 85) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					}
				case 13:
				case 14:
					if (range1 < 60) {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					} else if (range1 < 80) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					}
				case 15:
					if (range1 < 50) {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					} else if (range1 < 75) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The dice are placed 29 pixels either side of centerX - 34, which puts them 58 pixels apart
	 * on the same row.
	 */
	private void prepareRoll() {
		int owner = 0;
		diceX[0] = game.centerX - 34 - 29;
		diceY[0] = diceY[1] = game.centerY - 36;
		diceX[1] = game.centerX - 34 + 29;
		bounceCount = 0;
		// A mode of 0 would match no table in rollDiceOutcome, so it is promoted to mode 1 before
		// rolling.
		if (diceMode == 0) {
			diceMode = 1;
		}
		rollDiceOutcome();
		// While a streak is running and the two dice match, a 50 percent draw decides whether
		// rollDiceOutcome is called a second time.
		if (streak > 0) {
			if (dice[0] == dice[1]) {
				int controlMode = game.randomInt(0, 100);
				if (controlMode < 50) {
					rollDiceOutcome();
				}
			}
		}
		// A player's offsetY selects a one-off dice override. Value 1 redraws the second die until
		// the sum is at most 7, so a first die of 6 forces the second to be 1. Value 2 redraws
		// until the sum is at least 7.
		if (players[currentPlayer].offsetY == 1) {
			dice[0] = game.randomInt(1, 6);
			do {
				dice[1] = game.randomInt(1, 6);
			} while (dice[0] + dice[1] > 7); // control dice (sum ≤ 7)
		} else {
			if (players[currentPlayer].offsetY == 2) {
				dice[0] = game.randomInt(1, 6);
				do {
					dice[1] = game.randomInt(1, 6);
				} while (dice[0] + dice[1] < 7); // control dice (sum ≥ 7)
			} else {
				if (players[currentPlayer].offsetY == 3) {
					dice[0] = game.randomInt(1, 6);
					dice[0] = dice[1]; // force doubles
				}
			}
		}
		// Clearing offsetY here makes any override apply to a single roll only.
		players[currentPlayer].offsetY = 0;
		for (int d = 0; d < 2; d++) {
			// Both values start at 60, so attackPower is always set to 60.
			cellWidths[d] = bonuses[d] = 60;
			if (cellWidths[d] < bonuses[d]) {
				attackPower[d] = cellWidths[d];
			} else {
				attackPower[d] = bonuses[d];
			}
			for (int e = 0; e < 5; e++) {
				grid[d][e] = buildingGrid[d][e] = 0;
			}
			// A 50 percent draw flips both signs for this die.
			int controlMode = game.randomInt(0, 10);
			if (controlMode < 5) {
				cellWidths[d] = -cellWidths[d];
				bonuses[d] = -bonuses[d];
			}
			counts[d] = eventTimer[d] = placedLevels[d] = bonusValues[d] = 0;
		}
		// If both dice drew the same cellWidths sign, the second die's sign is flipped so the two
		// always differ. bonuses is not adjusted by this step.
		if (cellWidths[0] == cellWidths[1]) {
			cellWidths[1] = -cellWidths[0];
		}
	}

	/**
	 * A face of 0 draws a new random face on every call, so a die still waiting on its outcome
	 * appears to tumble. Faces outside 1 to 6 draw nothing. Each face is drawn roughly centred on
	 * (dx, dy) using half its size.
	 */
	public final void drawDice(Graphics g, int face, int dx, int dy) {
		if (face == 0) {
			face = game.randomInt(1, 6);
		}
		switch (face) {
		case 1:
			// The six faces sit in one row of diceImage, and each starts one pixel after the
			// previous one ends. For example, face 2 starts at 0 + 44 + 1 = 45.
			game.drawImageClipped(g, diceImage, dx - 22, dy - 21, 0, 0, 44, 43);
			return;
		case 2:
			game.drawImageClipped(g, diceImage, dx - 22, dy - 23, 45, 0, 45, 47);
			return;
		case 3:
			game.drawImageClipped(g, diceImage, dx - 21, dy - 26, 91, 0, 43, 52);
			return;
		case 4:
			game.drawImageClipped(g, diceImage, dx - 23, dy - 23, 135, 0, 47, 46);
			return;
		case 5:
			game.drawImageClipped(g, diceImage, dx - 23, dy - 25, 183, 0, 46, 50);
			return;
		case 6:
			game.drawImageClipped(g, diceImage, dx - 20, dy - 24, 230, 0, 40, 48);
			return;
		default:
			return;
		}
	}

	/**
	 * After this call players and hud are null, so both must be rebuilt before drawCellInfo,
	 * prepareRoll or any turn logic runs again.
	 */
	private void releaseImages() {
		breadIcon = bankImage = badgeIcon = barImage = boardImage = effectImage = cardImage2 = null;
		hud = null;
		players = null;
	}
}
