/*
 * Draws the in-game heads-up panel for the current player and the square board minimap, and holds
 * the per-turn state that the turn methods change. The render helpers all read
 * `players[currentPlayer]` plus frame counters on `game` (`blink`, `frame5`), so blinking comes
 * from redraws across frames rather than from state kept here. Board cells are stored in `buffer`
 * as fixed six-character decimal entries read and written through the digit accessors.
 * `drawTimeMarks` colours cells by entry digit 0, and `drawBackdrop` rewrites digit 4. The
 * mutators (`addBread`, `addFatigue`, `startBaking`, `startProofing`, `setLevel`) change the
 * current player and then hand off by setting `state` or calling `beginTurn` with a fixed code.
 */
package src;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen {
	GameCanvas game;
	/**
	 * Indexed by `currentPlayer`; the board helpers loop over indices 0 to 3.
	 */
	Player2[] players;
	Deck hud;
	SoundPlayer sound;
	Coordinates coordinates;
	/**
	 * Six characters per board entry: digit 0 is the group that `drawTimeMarks` colours, and
	 * digits 4 and 5 have their own accessors. Reading entry 39 needs at least 235 characters.
	 */
	StringBuffer buffer;
	int state2;
	int phase;
	int frame;
	/**
	 * Any positive value makes a blinking badge appear in `drawOvenPanel`.
	 */
	int streak;
	int cursor;
	int waitCounter;
	int offsetX;
	/**
	 * Index into `players` for the player whose panel is drawn and whom the mutators change.
	 */
	int currentPlayer;
	/**
	 * Holds `currentPlayer + 1` after `startBaking`; `startProofing` resets it to 0.
	 */
	int panelY;
	/**
	 * Holds `currentPlayer + 1` after `startProofing`; `startBaking` resets it to 0.
	 */
	int mode;
	int slotIds[];
	int cellY[];
	int activeSlot;
	int centerX;
	/**
	 * Shown as a number when `game.slot` is 2.
	 */
	int amount;
	int screenHeight;
	/**
	 * Read in pairs by `setLevel`: entry `2*i` becomes `landCount` and entry `2*i+1` becomes
	 * `houseCount` for level i.
	 */
	int cellCoords[];
	/**
	 * Divisor of the progress bar in `drawOvenPanel`, and the total shown after the separator.
	 */
	int anim;
	int[] dice;
	int[] buildings;
	int[] counts;
	int[] baseValues;
	int[] arrears;
	int[] cellXs;
	int[] cellYs;
	int[] cellWidths;
	int fontIndex;
	Image breadIcon;
	Image badgeIcon;
	Image boardImage;
	Image effectImage;
	Image barImage;
	Image cardImage2;
	private Image imgMenuText;
	/**
	 * Sized 10 by `initArrays`, which fills only indices 0 to 6.
	 */
	private int frames[];
	private int posX[];
	private int posY[];
	private int heights[];
	/**
	 * Set to 5 by `addBread` and `addFatigue` after they build `message`.
	 */
	int state;
	/**
	 * Marker position while `state2` is 30, and the ten-entry row that `drawBackdrop` scrambles.
	 */
	int menuIndex;
	String message;
	private MenuScreen battleMenu;
	private ShopScreen kneadSlot;

	/**
	 * Each case draws a full frame from one region of the ground image, then overlays a strip
	 * rent*3 pixels tall whose top is at frameHeight - rent*3, so the strip grows upward 3 pixels
	 * per point; e.g. case 0 with rent 4 draws a 12-pixel strip from 19. At rent 10, which
	 * `addFatigue` never exceeds, the whole top frame blinks instead.
	 */
	private void drawOvenPanel(Graphics graphics) {
		switch (players[currentPlayer].index) {
			case 0: // '\0'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 32, 34, 31);
				if (players[currentPlayer].rent < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 31 - players[currentPlayer].rent * 3, 0,
							31 - players[currentPlayer].rent * 3, 34, players[currentPlayer].rent * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 34, 31);
				}
				break;

			case 1: // '\001'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 29, 32, 28);
				if (players[currentPlayer].rent < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 28 - players[currentPlayer].rent * 3, 0,
							28 - players[currentPlayer].rent * 3, 32, players[currentPlayer].rent * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 32, 28);
				}
				break;

			case 2: // '\002'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 35, 25, 34);
				if (players[currentPlayer].rent < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 34 - players[currentPlayer].rent * 3, 0,
							34 - players[currentPlayer].rent * 3, 25, players[currentPlayer].rent * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 25, 34);
				}
				break;

			case 3: // '\003'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 32, 27, 31);
				if (players[currentPlayer].rent < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 31 - players[currentPlayer].rent * 3, 0,
							31 - players[currentPlayer].rent * 3, 27, players[currentPlayer].rent * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 27, 31);
				}
				break;

			case 4: // '\004'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 35, 34, 34);
				if (players[currentPlayer].rent < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 34 - players[currentPlayer].rent * 3, 0,
							34 - players[currentPlayer].rent * 3, 34, players[currentPlayer].rent * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 34, 34);
				}
				break;

			case 5: // '\005'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 29, 30, 28);
				if (players[currentPlayer].rent < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 28 - players[currentPlayer].rent * 3, 0,
							28 - players[currentPlayer].rent * 3, 30, players[currentPlayer].rent * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 30, 28);
				}
				break;

			case 6: // '\006'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 29, 27, 28);
				if (players[currentPlayer].rent < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 28 - players[currentPlayer].rent * 3, 0,
							28 - players[currentPlayer].rent * 3, 27, players[currentPlayer].rent * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 27, 28);
				}
				break;

			case 7: // '\007'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 30, 27, 29);
				if (players[currentPlayer].rent < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 29 - players[currentPlayer].rent * 3, 0,
							29 - players[currentPlayer].rent * 3, 27, players[currentPlayer].rent * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 27, 29);
				}
				break;
		}
		// Hit points, then points; the points icon switches between two crops at `frame5` 4.
		game.drawImageClipped(graphics, game.numberIcon, 36, 1, 99, 0, 13, 10);
		game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].playerHp).toString(), 50, 1, 1);
		if (game.frame5 < 4) {
			game.drawImageClipped(graphics, game.effects.image, 36, 12, 13, 0, 12, 13);
		} else {
			game.drawImageClipped(graphics, game.effects.image, 40, 12, 26, 0, 4, 13);
		}
		game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].points).toString(), 50, 13, 0);
		if (players[currentPlayer].taxRate > 0) {
			// The bar source row is `(frame5/4) << 4`: `frame5` 0 to 3 selects row 0, and 4 to 7
			// selects row 16.
			game.drawImageClipped(graphics, barImage, 36, 26, 0, (game.frame5 / 4) << 4, 49, 15);
		}
		// This bar moves right to x 86 when the tax bar already takes x 36, so the two never
		// overlap.
		if (players[currentPlayer].state > 0) {
			if (players[currentPlayer].taxRate > 0) {
				game.drawImageClipped(graphics, barImage, 86, 26, 50, (game.frame5 / 4) << 4, 33, 15);
			} else {
				game.drawImageClipped(graphics, barImage, 36, 26, 50, (game.frame5 / 4) << 4, 33, 15);
			}
		}
		// The slot picks the lower panel: time in slot 0, bread and progress in slot 1, `amount`
		// in slot 2.
		if (game.slot == 0) {
			game.drawImageClipped(graphics, cardImage2, 1, 40, 0, 0, 15, 15);
			// Time below 11 blinks with `game.blink`, and a negative value draws a fixed icon
			// instead of digits.
			if (game.playerHp >= 0) {
				if (game.playerHp < 11) {
					if (game.blink == 0) {
						game.drawTime(graphics, game.playerHp, 17, 42);
					}
				} else {
					game.drawTime(graphics, game.playerHp, 17, 42);
				}
			} else {
				game.drawImageClipped(graphics, game.numberIcon, 17, 42, 173, 0, 32, 12);
			}
		} else if (game.slot == 1) {
			game.drawImageClipped(graphics, breadIcon, 1, 40, 27, 0, 15, 14);
			game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].breadCount).toString(), 17, 42, 1);
		} else if (game.slot == 2) {
			game.drawImageClipped(graphics, game.numberIcon, 1, 40, 113, 0, 12, 9);
			game.drawImageClipped(graphics, game.numberIcon, 14, 40, 36, 0, 11, 10);
			game.drawNumber(graphics, (new StringBuffer()).append(amount).toString(), 25, 40, 3);
		}
		if (streak > 0 && game.blink == 0) {
			game.drawImageClipped(graphics, badgeIcon, 1, 16, 0, 12, 37, 11);
		}
		if (game.slot == 1) {
			game.drawImageClipped(graphics, cardImage2, 4, 55, 0, 0, 9, 17);
			graphics.setColor(255, 255, 255);
			GameCanvas.fillClipRect(graphics, 17, 66, 38, 6);
			graphics.setColor(0, 0, 0);
			GameCanvas.fillClipRect(graphics, 18, 67, 36, 4);
			graphics.setColor(206, 16, 253);
			// The bar is 36 pixels wide and fills fully when score equals `anim`; otherwise the
			// width is `(36/anim)*score` in integer steps, e.g. anim 5 and score 2 give 7*2 = 14
			// pixels.
			if (anim == players[currentPlayer].score) {
				GameCanvas.fillClipRect(graphics, 18, 67, 36, 4);
			} else {
				GameCanvas.fillClipRect(graphics, 18, 67, (36 / anim) * players[currentPlayer].score, 4);
			}
			// The separator and total shift 10 pixels right only when both `anim` and score have
			// two digits, making room for the wider score.
			if (anim < 10) {
				game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].score).toString(), 17, 55, 3);
				game.drawImageClipped(graphics, game.numberIcon, 28, 55, 126, 0, 7, 10);
				game.drawNumber(graphics, (new StringBuffer()).append(anim).toString(), 36, 55, 3);
			} else if (players[currentPlayer].score < 10) {
				game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].score).toString(), 17, 55, 3);
				game.drawImageClipped(graphics, game.numberIcon, 28, 55, 126, 0, 7, 10);
				game.drawNumber(graphics, (new StringBuffer()).append(anim).toString(), 36, 55, 3);
			} else {
				game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].score).toString(), 17, 55, 3);
				game.drawImageClipped(graphics, game.numberIcon, 38, 55, 126, 0, 7, 10);
				game.drawNumber(graphics, (new StringBuffer()).append(anim).toString(), 46, 55, 3);
			}
		}
		// The 56x56 board sits in the top-right corner. The cell marks and markers below use the
		// same origin, and the `Deck` marker is centred at `screenW-28`, 28.
		game.drawImageClipped(graphics, boardImage, game.screenW - 57, 1, 0, 0, 56, 56);
		drawTimeMarks(graphics);
		// Other players are drawn first; the current player goes last, only on `frame5` below 4,
		// so it blinks on top.
		for (int i = 0; i < 4; i++) {
			if (game.partySlots[i] > 0 && i != currentPlayer) {
				drawSlotMarker(graphics, i);
			}
		}

		if (game.frame5 < 4) {
			drawSlotMarker(graphics, currentPlayer);
		}
		// The marker follows a live cursor only while a menu is open (`menuIndex` in state 30, the
		// knead or battle cursor in states 32 and 33 with their extra conditions). Otherwise it
		// shows `cityLevel >> 1`.
		if (state2 == 30) {
			Deck.drawMarker(graphics, game.screenW - 28, 28, menuIndex);
		} else if (state2 == 32) {
			if (players[currentPlayer].offsetY == 7 || players[currentPlayer].offsetY == 16) {
				if (kneadSlot.state == 1 || kneadSlot.state == 2) {
					Deck.drawMarker(graphics, game.screenW - 28, 28, kneadSlot.cursor);
				} else {
					Deck.drawMarker(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
				}
			} else {
				Deck.drawMarker(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
			}
		} else if (state2 == 33) {
			if (players[currentPlayer].index == 1 || players[currentPlayer].index == 2) {
				if (battleMenu.state == 1 || battleMenu.state == 2) {
					Deck.drawMarker(graphics, game.screenW - 28, 28, battleMenu.cursor);
				} else {
					Deck.drawMarker(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
				}
			} else {
				Deck.drawMarker(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
			}
		} else {
			Deck.drawMarker(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
		}
	}

	private void drawItem(Graphics graphics, int i, int j, int k) {
		// The 20x11 crop is chosen by player index at 21-pixel steps. The current player's badge
		// blinks with `frame5`, while others stay on.
		if (players[i].pageIndex != currentPlayer || game.frame5 < 4) {
			game.drawImageClipped(graphics, badgeIcon, j - 10, k - 16, i * 21, 0, 20, 11);
		}
	}

	private void drawBadge(Graphics graphics, int i, int j, int k) {
		// `colCount` 17, 18 and 19 each pick an effect animated by `frame5`; any other value draws
		// nothing.
		if (players[i].colCount == 17) {
			game.drawImageClipped(graphics, effectImage, j - 5, k - 30, 0, 37, 10, 12);
			if (game.frame5 > 2) {
				game.drawImageClipped(graphics, effectImage, j, k - 45, 11, 37, 13, 20);
			}
		} else if (players[i].colCount == 18) {
			if (game.frame5 < 2) {
				game.drawImageClipped(graphics, effectImage, j - 14, k - 13, 32, 0, 28, 43);
			} else if (game.frame5 < 4) {
				game.drawImageClipped(graphics, effectImage, j - 14, k - 10, 32, 44, 28, 40);
			}
		} else if (players[i].colCount == 19) {
			if (game.frame5 < 2) {
				game.drawImageClipped(graphics, effectImage, j, k - 18 - 1, 0, 0, 10, 15);
			} else {
				game.drawImageClipped(graphics, effectImage, j - 9, k - 18 - 36 - 1, 11, 0, 19, 36);
			}
		}
	}

	/**
	 * Maps the 40 board cells to a square ring of 4-pixel dots on a 5-pixel pitch, 10 per side,
	 * using the same offsets as `drawSlotMarker`. Cells 0 to 9 run right to left along the bottom,
	 * 10 to 19 go up the left, 20 to 29 run left to right along the top, and 30 to 39 go down the
	 * right. E.g. cell 13 lands at x `screenW-56`, y 37.
	 */
	private void drawTimeMarks(Graphics graphics) {
		for (int i = 0; i < 40; i++) {
			// Group 0 draws nothing, and groups 1 to 4 use the same colours as players 0 to 3 in
			// `drawSlotMarker`.
			if (getGroup(i) > 0) {
				if (getGroup(i) == 1) {
					graphics.setColor(255, 252, 0);
				} else if (getGroup(i) == 2) {
					graphics.setColor(0, 252, 255);
				} else if (getGroup(i) == 3) {
					graphics.setColor(230, 62, 255);
				} else if (getGroup(i) == 4) {
					graphics.setColor(24, 255, 0);
				}
				if (i < 10) {
					GameCanvas.fillClipRect(graphics, (game.screenW - 6) - i * 5, 52, 4, 4);
				} else if (i < 20) {
					GameCanvas.fillClipRect(graphics, game.screenW - 56, 52 - (i - 10) * 5, 4, 4);
				} else if (i < 30) {
					GameCanvas.fillClipRect(graphics, (game.screenW - 56) + (i - 20) * 5, 2, 4, 4);
				} else if (i < 40) {
					GameCanvas.fillClipRect(graphics, game.screenW - 6, 2 + (i - 30) * 5, 4, 4);
				}
			}
		}

	}

	private void drawSlotMarker(Graphics graphics, int i) {
		// The cell is half of `cityLevel`, e.g. level 25 gives cell 12 on the left side at y 40.
		// Cells 40 and above draw nothing.
		int j = 0;
		if ((j = players[i].cityLevel >> 1) < 10) {
			// A grey 8x8 square, then a 6x6 player-coloured square inset by 1 pixel, placed 2
			// pixels outside the `drawTimeMarks` dot for the same cell.
			graphics.setColor(99, 101, 99);
			GameCanvas.fillClipRect(graphics, (game.screenW - 8) - j * 5, 50, 8, 8);
			if (i == 0) {
				graphics.setColor(255, 252, 0);
			} else if (i == 1) {
				graphics.setColor(0, 252, 255);
			} else if (i == 2) {
				graphics.setColor(230, 62, 255);
			} else if (i == 3) {
				graphics.setColor(24, 255, 0);
			}
			GameCanvas.fillClipRect(graphics, (game.screenW - 7) - j * 5, 51, 6, 6);
		} else if (j < 20) {
			graphics.setColor(99, 101, 99);
			GameCanvas.fillClipRect(graphics, game.screenW - 58, 50 - (j - 10) * 5, 8, 8);
			if (i == 0) {
				graphics.setColor(255, 252, 0);
			} else if (i == 1) {
				graphics.setColor(0, 252, 255);
			} else if (i == 2) {
				graphics.setColor(230, 62, 255);
			} else if (i == 3) {
				graphics.setColor(24, 255, 0);
			}
			GameCanvas.fillClipRect(graphics, game.screenW - 57, 51 - (j - 10) * 5, 6, 6);
		} else if (j < 30) {
			graphics.setColor(99, 101, 99);
			GameCanvas.fillClipRect(graphics, (game.screenW - 58) + (j - 20) * 5, 0, 8, 8);
			if (i == 0) {
				graphics.setColor(255, 252, 0);
			} else if (i == 1) {
				graphics.setColor(0, 252, 255);
			} else if (i == 2) {
				graphics.setColor(230, 62, 255);
			} else if (i == 3) {
				graphics.setColor(24, 255, 0);
			}
			graphics.fillRect((game.screenW - 57) + (j - 20) * 5, 1, 6, 6);
		} else if (j < 40) {
			graphics.setColor(99, 101, 99);
			GameCanvas.fillClipRect(graphics, game.screenW - 8, 0 + (j - 30) * 5, 8, 8);
			if (i == 0) {
				graphics.setColor(255, 252, 0);
			} else if (i == 1) {
				graphics.setColor(0, 252, 255);
			} else if (i == 2) {
				graphics.setColor(230, 62, 255);
			} else if (i == 3) {
				graphics.setColor(24, 255, 0);
			}
			GameCanvas.fillClipRect(graphics, game.screenW - 7, 1 + (j - 30) * 5, 6, 6);
		}
	}

	/**
	 * Must run before `computeLayout`, which writes into these arrays.
	 */
	private void initArrays() {
		posX = new int[10];
		posY = new int[10];
		frames = new int[10];
		heights = new int[10];
		for (int i = 0; i < 7; i++) {
			frames[i] = i;
		}

		imgMenuText = GameCanvas.loadImage("natural_effect");
	}

	/**
	 * With `centerX` 120, `posX` gets 120, 160 and 320; `posY[4..6]` split `screenHeight` into
	 * thirds, and each height is a quarter of its `posX`.
	 */
	private void computeLayout() {
		posX[0] = game.centerX;
		posX[1] = game.centerX + game.centerX / 3;
		posX[2] = (game.centerX + game.centerX / 3) << 1;
		posX[3] = posX[4] = posX[5] = posX[6] = game.screenW;
		posY[0] = posY[1] = posY[2] = posY[3] = 0;
		posY[4] = game.screenHeight / 3;
		posY[5] = (game.screenHeight / 3) << 1;
		posY[6] = game.screenHeight;
		heights[0] = posX[0] / 4;
		heights[1] = posX[1] / 4;
		heights[2] = posX[2] / 4;
		heights[3] = posX[3] / 4;
		heights[4] = posX[4] / 4;
		heights[5] = posX[5] / 4;
		heights[6] = posX[6] / 4;
	}

	/**
	 * Dims the screen on most frames and puts random values into the fourth digit of nine entries
	 * of the current menu row.
	 */
	private void drawBackdrop(Graphics graphics) {
		if (game.randomInt(0, 100) > 10) {
			graphics.setColor(0, 0, 0);
			graphics.setGrayScale(150);
			GameCanvas.fillClipRect(graphics, 0, 0, game.screenW, game.screenH);
			graphics.setGrayScale(255);
		}
		// Writes digit 4 of entries `menuIndex*10+1` through `menuIndex*10+9`, e.g. entries 21 to
		// 29 for row 2.
		for (int i = 0; i < 9; i++) {
			setFieldFour(i + 1 + menuIndex * 10, game.randomInt(-5, 10));
		}
	}

	/**
	 * Draws the player's piece in the style chosen by its selected type.
	 */
	private void drawByType(Graphics graphics, int i) {
		// Type 5 and unlisted types draw nothing. Only type 0 draws differently for the current
		// player, and type 1 differs while `state2` is 28.
		switch (players[i].selected) {
			case 0: // '\0'
				if (currentPlayer == players[i].pageIndex) {
					drawIcon(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				} else {
					drawIcon(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, false, false, true);
				}
				break;

			case 1: // '\001'
				if (state2 == 28) {
					drawUnit(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, false, false, true);
				} else {
					drawUnit(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				}
				break;

			case 2: // '\002'
				drawCard(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				break;

			case 3: // '\003'
				drawSprite(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				break;

			case 4: // '\004'
				drawUnit(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				break;

			case 6: // '\006'
				drawLabel(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				break;
		}
	}

	// Entries in buffer are six decimal digits wide.
	public final int getGroup(int i) {
		// Character.digit returns -1 when the stored character is not a decimal digit.
		return Character.digit(buffer.charAt(i * 6), 10);
	}

	public final int getDigitAt(int i, int j) {
		return Character.digit(buffer.charAt(i * 6 + j), 10);
	}

	public final int getFieldFour(int i) {
		return Character.digit(buffer.charAt(i * 6 + 4), 10);
	}

	public final int getFieldFive(int i) {
		return Character.digit(buffer.charAt(i * 6 + 5), 10);
	}

	/**
	 * The setters store only the first character of the value's decimal text. 0 to 9 round-trip,
	 * 12 stores '1', and -3 stores '-', which reads back as -1.
	 */
	public final void setGroup(int i, int j) {
		buffer.setCharAt(i * 6, (new StringBuffer()).append(j).toString().charAt(0));
	}

	public final void setDigitAt(int i, int j, int k) {
		buffer.setCharAt(i * 6 + j, (new StringBuffer()).append(k).toString().charAt(0));
	}

	public final void setFieldFour(int i, int j) {
		buffer.setCharAt(i * 6 + 4, (new StringBuffer()).append(j).toString().charAt(0));
	}

	private void setFieldFive(int i, int j) {
		buffer.setCharAt(i * 6 + 5, (new StringBuffer()).append(j).toString().charAt(0));
	}

	public final void addBread(int i) {
		// Score rises only when slot 1 is shown, `players[0].index` is 0 and `savedStage` is 1.
		players[currentPlayer].breadCount += i;
		message = (new StringBuffer()).append(players[currentPlayer].label).append("\u83B7\u5F97\u4E86 ").append(i).append("\u4E2A\u9762\u5305.").toString();
		if (game.slot == 1 && players[0].index == 0 && game.savedStage == 1) {
			players[currentPlayer].score++;
		}
		state = 5;
	}

	public final void addFatigue(int i) {
		// Fatigue is clamped at 10, and the alert plays whenever the total reaches it.
		players[currentPlayer].rent += i;
		if (players[currentPlayer].rent >= 10) {
			game.sound.playAlert();
			players[currentPlayer].rent = 10;
		}
		// The message reports the requested step times 10, not the clamped change: rent 8 plus 3
		// ends at 10 but still reports 30%.
		message = (new StringBuffer()).append(players[currentPlayer].label).append("\u75B2\u52B3\u7A0B\u5EA6 ").append(i * 10).append("% \u4E0A\u5347\u4E86.").toString();
		state = 5;
	}

	/**
	 * Baking stores the argument in `turn` and clears `timer`; `startProofing` does the reverse.
	 * Each hands off to `beginTurn` with its own code (52 or 53).
	 */
	public final void startBaking(int i) {
		mode = 0;
		panelY = currentPlayer + 1;
		players[currentPlayer].turn = i;
		players[currentPlayer].timer = 0;
		beginTurn(52);
	}

	public final void startProofing(int i) {
		panelY = 0;
		mode = currentPlayer + 1;
		players[currentPlayer].timer = i;
		players[currentPlayer].turn = 0;
		beginTurn(53);
	}

	public final void setLevel(int i) {
		// `paused` is set only when the new level is lower than the old one, and it is never
		// cleared here.
		if (players[currentPlayer].cityLevel > i) {
			players[currentPlayer].paused = true;
		}
		players[currentPlayer].cityLevel = i;
		players[currentPlayer].landCount = cellCoords[i << 1];
		players[currentPlayer].houseCount = cellCoords[(i << 1) + 1];
		beginTurn(28);
	}
}
