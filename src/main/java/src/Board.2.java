/*
 * Runs the dice part of a turn on the board canvas. It draws the roll screen with a power gauge,
 * animates two dice bouncing inside a box, shows their total, walks the current player's token one
 * step per frame, and hands out the reward on the cell where the token stops. Whether the player
 * is human depends on whether game.partySlots[currentPlayer] is 1. Screens change through the
 * numbers passed to beginTurn, and the state field tracks the sub-step within one screen. For a
 * human the order is: handleKey3 sets state to 1, updateDiceRoll fills the gauge and rolls,
 * advanceDice runs every frame until cursor reaches attackPower[0], and then the result, movement
 * and reward steps run through updateEnding, updateAnimFrame and updateGetReward.
 */
package src;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Board {

	// Main game/canvas reference
	GameCanvas game;

	// Players
	Player2[] players;

	/**
	 * Owner of the item icon sheet used by the reward popup.
	 */
	Deck hud;

	// Sound player
	SoundPlayer sound;

	TextBox text;

	StringBuffer buffer;
	int amount;
	/**
	 * Trail of the last five positions of each die, x in grid and y in buildingGrid, with index 0
	 * the newest. advanceDice shifts the trail and drawRollingDice draws stars on it.
	 */
	int[][] grid;
    int[][] buildingGrid;
    /**
     * Right edge of the dice box; fontIndex is its bottom edge and limit its top edge, while the
     * left edge is always 0.
     */
    int boundX;
    int fontIndex;
    int limit;
    int[] diceY;
    /**
     * buildings and diceY hold each die's current centre, and counts and eventTimer hold the
     * centre from the previous frame.
     */
    int[] buildings;
    int[] eventTimer;
    int[] counts;
    int[] baseValues;
    int[] arrears;
    int[] dice;
    /**
     * Frame count after which each die stops, compared against cursor. The whole animation ends on
     * die 0's count alone.
     */
    int[] attackPower;
    /**
     * Animation frame counter for the rolling dice; it is set to -1 once the roll is resolved.
     */
    int cursor;
    int[] cellXs;
    int[] cellYs;
    int screenHeight;
    int centerX;
    private int lastState;
    int screenWidth;
    int panelY;
    int totalDice;
    /**
     * Bounces counted during a roll. From the fifth bounce on, cursor moves 5 frames per update,
     * so the animation finishes sooner.
     */
    private int bounceCount;
    /**
     * Set once the human's power gauge has reached the top; the roll happens on the next update.
     */
    boolean dirty;
    /**
     * Power gauge level, 0 to 15 for a human.
     */
    private int diceMode;
    int[] placedLevels;
    int[] bonusValues;
    /**
     * cellWidths and bonuses are each die's x and y velocity; only their sign survives from frame
     * to frame, because advanceDice recomputes their size.
     */
    int[] cellWidths;
    int[] bonuses;
    int mode;
    /**
     * Number of doubles thrown in a row; it is reset to 0 by any roll that is not a double.
     */
    int streak;
    private int elapsed;
    int anim;
    int activeSlot;
    private Image backgroundImage;
    private Image cardImage;
    private Image imgDieGage;
    private Image imgButton;
    /**
     * Board step where the moving token must stop.
     */
    private int focusPos;
    private int dragY;
    int state;
    int waitCounter;
    int frame;
    int currentPlayer;
    String message;
    /**
     * X position of the scrolling message, moved left 5 pixels per draw.
     */
    private int dangerCount;
    int phase;
    int menuIndex;

    /**
     * Draws the roll screen. A human sees the button and card while idle (state 0) and the power
     * gauge once rolling has started (state 1). A computer player only sees the dice, whose face
     * changes when its waitCounter reaches 10.
     */
    private void drawRollScreen(Graphics graphics) {
        game.panelY = game.centerY - 75;
        if (game.partySlots[currentPlayer] == 1) {
            if (state == 0) {
                game.drawImageClipped(graphics, backgroundImage, game.centerX - 76, game.centerY - 58 - 40, 0, 0, 152, 108);
                game.drawImageClipped(graphics, imgButton, game.centerX - 38, game.centerY - 58 - 40, 0, 0, 47, 27);
                if (streak > 0) {
                    // With a doubles streak running, a different 110x37 crop of the card sheet is
                    // drawn.
                    game.drawImageClipped(graphics, cardImage, game.centerX - 56, game.centerY - 6 - 40, 0, 41, 110, 37);
                } else {
                    game.drawImageClipped(graphics, cardImage, game.centerX - 49, game.centerY - 8 - 40, 0, 0, 100, 40);
                }
                drawDice(graphics, 1, game.centerX - 29, game.centerY + 35);
                drawDice(graphics, 1, game.centerX + 29, game.centerY + 35);
            } else {
                // power gauge while the roll key is held
                game.drawImageClipped(graphics, imgDieGage, game.centerX - 38, game.centerY - 9, 0, 9, 76, 8);
                // The filled part of the gauge is 1 + diceMode * 5 pixels wide, so at the top
                // level of 15 it reaches 76, the full width of the empty strip drawn just before
                // it.
                game.drawImageClipped(graphics, imgDieGage, game.centerX - 38, game.centerY - 9, 0, 0, 1 + diceMode * 5, 8);
                drawDice(graphics, 0, game.centerX - 29, game.centerY + 35);
                drawDice(graphics, 0, game.centerX + 29, game.centerY + 35);
            }
            game.drawDeleteKey(graphics);
            game.drawSupportKey(graphics);
            game.drawSoftKeys(graphics, null, null, "菜单");
        } else {
            if (waitCounter < 10) {
                drawDice(graphics, 1, game.centerX - 29, game.centerY + 35);
                drawDice(graphics, 1, game.centerX + 29, game.centerY + 35);
            } else {
                drawDice(graphics, 0, game.centerX - 29, game.centerY + 35);
                drawDice(graphics, 0, game.centerX + 29, game.centerY + 35);
            }
        }
    }

    /**
     * Draws a message that scrolls right to left in a dark strip above the bottom of the screen.
     * The message is drawn twice, 20 pixels apart, so the strip never shows a gap.
     */
    private void drawScrollText(Graphics graphics) {
		graphics.setGrayScale(150);
		graphics.setColor(0, 0, 0);
		GameCanvas gameCanvas = game;
		GameCanvas.fillClipRect(graphics, 0, game.screenH - 40, game.screenW, 20);
		graphics.setGrayScale(255);
		graphics.setColor(255, 255, 255);
		// Small, plain, proportional MIDP font; anchor 20 is TOP|LEFT.
		Font font = Font.getFont(32, 0, 8);
		graphics.setFont(font);
		graphics.drawString(message, dangerCount, game.screenH - 38, 20);
		graphics.drawString(message, dangerCount + 20 + font.stringWidth(message), game.screenH - 38, 20);
		// Once the first copy has fully left the screen, the second copy stands where the first
		// began, so jumping back to 20 continues the scroll smoothly.
		if (dangerCount < -font.stringWidth(message)) {
			dangerCount = 20;
		}
		dangerCount -= 5;
	}

    /**
     * Per-frame update of the roll screen. For a human, the gauge rises one level per frame after
     * the key press: 15 frames take it from 0 to 15, the next frame sets dirty, and the frame
     * after that rolls. For a computer, the roll follows a short wait and a random gauge level.
     */
    private void updateDiceRoll() {
        if (players[currentPlayer].rent < 10) {
            players[currentPlayer].selected = 2;
        } else {
            players[currentPlayer].selected = 6;
        }
        if (game.partySlots[currentPlayer] == 1) {
            if (state == 1) {
                if (!dirty) {
                    if (diceMode < 15) {
                        diceMode++;
                    } else {
                        dirty = true;
                    }
                } else {
                    // Dice are zeroed before prepareRoll, and the doubles check below reads them
                    // after it runs. placedLevels holds the previous face and bonusValues the
                    // current face, both starting from random faces 1 to 6.
                    dice[0] = dice[1] = 0;
                    placedLevels[0] = game.randomInt(1, 6);
                    placedLevels[1] = game.randomInt(1, 6);
                    bonusValues[0] = placedLevels[0];
                    bonusValues[1] = placedLevels[1];
                    prepareRoll();
                    // With settings[3] at 0, the dice are animated by going to screen 25.
                    // Otherwise the roll is resolved at once: cursor is set to -1, a double adds
                    // to streak and plays sound 8, any other roll clears streak, and the game goes
                    // to screen 26.
                    if (game.settings[3] == 0) {
                        beginTurn(25);
                    } else {
                        cursor = -1;
                        if (dice[0] == dice[1]) {
                            game.sound.playSound(8, false);
                            streak++;
                            // Extra score is given only in slot 1 with players[0].index 2 and
                            // savedStage 1.
                            if (game.slot == 1 && players[0].index == 2 && game.savedStage == 1) {
                                players[currentPlayer].score++;
                            }
                        } else {
                            game.sound.playSound(55, false);
                            streak = 0;
                        }
                        beginTurn(26);
                    }
                }
            }
        } else {
            // computer player: wait a little, then roll
            if (waitCounter < 10) {
                waitCounter++;
                // With no doubles streak the counter rises by 2 per frame, so it reaches 10 in 5
                // frames instead of 10. Five more single steps then bring it to 15.
                if (streak == 0) {
                    waitCounter++;
                }
                return;
            } else if (waitCounter < 15) {
                waitCounter++;
                return;
            }
            players[currentPlayer].selected = 2;
            if (state == 0) {
                state = 1;
                // The computer skips the gauge and picks its level directly. It rolls on the next
                // frame, when state is 1.
                diceMode = game.randomInt(1, 14);
                state = 1;
            } else if (state == 1) {
                dice[0] = dice[1] = 0;
                placedLevels[0] = game.randomInt(1, 6);
                placedLevels[1] = game.randomInt(1, 6);
                bonusValues[0] = placedLevels[0];
                bonusValues[1] = placedLevels[1];
                // Unlike the human path, the computer path resets cursor to 0 before prepareRoll.
                cursor = 0;
                prepareRoll();
                if (game.settings[3] == 0) {
                    beginTurn(25);
                } else {
                    cursor = -1;
                    if (dice[0] == dice[1]) {
                        game.sound.playSound(8, false);
                        streak++;
                        if (game.slot == 1 && players[0].index == 2 && game.savedStage == 1) {
                            players[currentPlayer].score++;
                        }
                    } else {
                        game.sound.playSound(55, false);
                        streak = 0;
                    }
                    beginTurn(26);
                }
            }
        }
    }

    /**
     * Handles keys on the roll screen. For a human, the number keys 1 to 5 and the negative codes
     * -5 and -6 reset the gauge and start it (state 1). For a computer player, the same keys only
     * skip the rest of its wait by jumping waitCounter to 15.
     */
    private void handleKey3(int n) {
		switch (n) {
		default:
			break;
		case 49:
		case 50:
		case 51:
		case 52:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(5, false);
				diceMode = 0;
				dirty = false;
				state = 1;
				break;
			}
			if (waitCounter < 15) {
				waitCounter = 15;
				break;
			}
			break;
		// '#' for a human goes to screen 39, and -7 or -8 goes to screen 15; both play sound 55.
		// The computer ignores these keys.
		case 35:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(55, false);
				beginTurn(39);
			}
			break;
		case 53:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(5, false);
				diceMode = 0;
				dirty = false;
				state = 1;
			} else if (waitCounter < 15) {
				waitCounter = 15;
			}
			break;
		case -8:
		case -7:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(55, false);
				beginTurn(15);
			}
			break;
		case -6:
		case -5:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(5, false);
				diceMode = 0;
				dirty = false;
				state = 1;
			} else if (waitCounter < 15) {
				waitCounter = 15;
			}
			break;
		}
	}

	/**
	 * Draws the dice while they roll. A die still moving is drawn dimmed at its previous spot with
	 * its previous face, then at full brightness at its current spot. A die that has stopped is
	 * drawn with its final value dice[i].
	 */
	private void drawRollingDice(Graphics graphics) {
		for (int i = 0; i < 2; ++i) {
			if (cursor < attackPower[i]) {
				graphics.setGrayScale(100);
				drawDice(graphics, placedLevels[i], counts[i], eventTimer[i]);
				graphics.setGrayScale(255);
				drawDice(graphics, bonusValues[i], buildings[i], diceY[i]);
				int cur = cursor;
				Graphics canvasGraphics = graphics;
				Board board = this;
				int count = 0;
				// trail of stars behind the dice
				for (int row = 0; row < 2; ++row) {
					for (int col = 0; col < 5; ++col) {
						if (cur < board.attackPower[row] - 12) {
							if (board.grid[row][col] != 0) {
								if (col == 0) {
									board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.grid[row][col] - 20, board.buildingGrid[row][col] - 19, 0, 0, 39, 38);
								} else if (col > 0) {
									board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.grid[row][col] - 12, board.buildingGrid[row][col] - 12, 40, 0, 23, 23);
								} else if (col > 2) {
									board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.grid[row][col] - 7, board.buildingGrid[row][col] - 7, 64, 0, 14, 14);
								}
							}
						} else if (board.cursor < board.attackPower[row] - 12) {
							if (col == 0) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.grid[row][col] - 20, board.buildingGrid[row][col] - 19, 0, 0, 39, 38);
							} else if (col > 0) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.grid[row][col] - 12, board.buildingGrid[row][col] - 12, 40, 0, 23, 23);
							}
						} else if (board.cursor < board.attackPower[row] - 9) {
							if (col > 0) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.grid[row][col] - 12, board.buildingGrid[row][col] - 12, 40, 0, 23, 23);
							} else if (col > 1) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.grid[row][col] - 7, board.buildingGrid[row][col] - 7, 64, 0, 14, 14);
							}
						} else if (board.cursor < board.attackPower[row] - 6) {
							if (col > 0) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.grid[row][col] - 7, board.buildingGrid[row][col] - 7, 64, 0, 14, 14);
							}
						}
					}
				}
				StarBurst burst = game.effects;
				int screenH = game.screenH;
				Graphics burstGraphics = graphics;
				StarBurst burstAlias = burst;
				// Each active burst slot draws five sparks in a fan around slotX and slotY. Their
				// vertical offsets grow with slotKind, which rises by one per frame. The slot is
				// cleared once the outer sparks fall below the screen.
				for (int row = 0; row < 2; ++row) {
					if (burstAlias.slotActive[row]) {
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row] - 40, burstAlias.slotY[row] - 15 + (burstAlias.slotKind[row] - 1) * 35, 42, 30, 9, 9);
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row] - 16, burstAlias.slotY[row] - 9 + (burstAlias.slotKind[row] - 1) * 25, 40, 10, 12, 12);
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row], burstAlias.slotY[row] + (burstAlias.slotKind[row] - 1) * 35, 0, 24, 15, 15);
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row] + 16, burstAlias.slotY[row] - 9 + (burstAlias.slotKind[row] - 1) * 25, 40, 10, 12, 12);
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row] + 40, burstAlias.slotY[row] - 15 + (burstAlias.slotKind[row] - 1) * 35, 42, 30, 9, 9);
						if (burstAlias.slotY[row] - 15 + (burstAlias.slotKind[row] - 1) * 35 > screenH) {
							int[] slotXs = burstAlias.slotX;
							burstAlias.slotY[row] = 0;
							slotXs[row] = 0;
							burstAlias.slotKind[row] = 0;
							burstAlias.slotActive[row] = false;
							break;
						}
						burstAlias.slotKind[row]++;
					}
				}
			} else {
				drawDice(graphics, dice[i], buildings[i], diceY[i]);
			}
		}
		game.drawSkipKey(graphics);
	}

	/**
	 * Moves both dice one frame. Each die that is more than 3 frames from its end gets a speed
	 * equal to its frames left, keeping the sign of its direction, so it slows down steadily. For
	 * example, with attackPower 30 and cursor 10, a die moving left has an x speed of -20. Its
	 * face also steps 1, 2, …, 6, 1, and its half size comes from the cellXs and cellYs tables for
	 * that face.
	 */
	private void advanceDice() {
		int i = 0;
		players[currentPlayer].selected = 2;
		for (i = 0; i < 2; ++i) {
			if (cursor < attackPower[i] - 3) {
				if (cellWidths[i] > 0) {
					cellWidths[i] = attackPower[i] - cursor;
				} else {
					cellWidths[i] = cursor - attackPower[i];
				}
				if (bonuses[i] > 0) {
					bonuses[i] = attackPower[i] - cursor;
				} else {
					bonuses[i] = cursor - attackPower[i];
				}
				placedLevels[i] = bonusValues[i];
				bonusValues[i] = bonusValues[i] == 6 ? 1 : bonusValues[i] + 1;
				baseValues[i] = cellXs[bonusValues[i] - 1] >> 1;
				arrears[i] = cellYs[bonusValues[i] - 1] >> 1;
				counts[i] = buildings[i];
				eventTimer[i] = diceY[i];
				// The trail is shifted from old to new (index 3 into 4, then 2 into 3, and so on)
				// so that no entry is overwritten before it is copied. The previous position then
				// becomes entry 0.
				for (int level = 3; level >= 0; --level) {
					grid[i][level + 1] = grid[i][level];
					buildingGrid[i][level + 1] = buildingGrid[i][level];
				}
				grid[i][0] = counts[i];
				buildingGrid[i][0] = eventTimer[i];
				buildings[i] += cellWidths[i];
				diceY[i] += bonuses[i];
				// bounce off the left and right edges
				if (cellWidths[i] > 0) {
					if (buildings[i] + baseValues[i] >= boundX) {
						game.sound.playSound(6, false);
						// The overshoot past the edge is mirrored back inside the box. With boundX
						// 176 and a half width of 10, an x of 170 puts the die's edge at 180, 4
						// past the bound, so x becomes 176 - 10 - 4 = 162.
						buildings[i] = boundX - baseValues[i] - (buildings[i] + baseValues[i] - boundX);
						cellWidths[i] = -cellWidths[i];
						bounceCount++;
						game.effects.setSlot(i, buildings[i], diceY[i]);
					}
				} else if (cellWidths[i] < 0) {
					if (buildings[i] - baseValues[i] <= 0) {
						game.sound.playSound(6, false);
						buildings[i] = 0 + baseValues[i] + (0 - (buildings[i] - baseValues[i]));
						cellWidths[i] = -cellWidths[i];
						bounceCount++;
						game.effects.setSlot(i, buildings[i], diceY[i]);
					}
				}
				// bounce off the bottom and top edges
				if (bonuses[i] > 0) {
					// Vertical bounces play a cue instead of sound 6. Only a bounce off the top
					// edge starts a star burst.
					if (diceY[i] + arrears[i] >= fontIndex) {
						game.sound.playCue();
						diceY[i] = fontIndex - arrears[i] - (diceY[i] + arrears[i] - fontIndex);
						bonuses[i] = -bonuses[i];
						bounceCount++;
					}
				} else if (bonuses[i] < 0) {
					if (diceY[i] - arrears[i] <= limit) {
						game.sound.playCue();
						diceY[i] = limit + arrears[i] + (limit - (diceY[i] - arrears[i]));
						bonuses[i] = -bonuses[i];
						bounceCount++;
						game.effects.setSlot(i, buildings[i], diceY[i]);
					}
				}
			}
		}
		if (bounceCount < 5) {
			cursor++;
		} else {
			cursor += 5;
		}
		// The roll ends when cursor passes die 0's frame count. Doubles are then scored the same
		// way as in the non-animated path, and the game goes to screen 26.
		if (cursor >= attackPower[0]) {
			cursor = -1;
			if (dice[0] == dice[1]) {
				game.sound.playSound(8, false);
				streak++;
				if (game.slot == 1 && players[0].index == 2 && game.savedStage == 1) {
					players[currentPlayer].score++;
				}
			} else {
				game.sound.playSound(55, false);
				streak = 0;
			}
			beginTurn(26);
		}
	}

	/**
	 * After the result screen's 20-frame wait, the turn goes to screen 27 if the player's tick is
	 * 0 or a doubles streak is running; a streak also clears tick. Otherwise sound 10 plays, the
	 * game goes to screen 55, and state 2 is assigned after beginTurn, so that value is the one
	 * left in place.
	 */
	private void updateEnding() {
		players[currentPlayer].selected = 2;
		if (waitCounter < 20) {
			waitCounter++;
			return;
		}
		if (players[currentPlayer].tick == 0) {
			beginTurn(27);
			return;
		}
		if (streak > 0) {
			players[currentPlayer].tick = 0;
			beginTurn(27);
			return;
		}
		game.sound.playSound(10, false);
		beginTurn(55);
		state = 2;
	}

	/**
	 * Shows the total of both dice in a badge. On doubles it adds the celebration card and a star
	 * burst that restarts at a random on-screen point whenever drawBurst returns true. The OK key
	 * appears once waitCounter passes 3.
	 */
	private void drawResult(Graphics graphics) {
		StringBuffer stat = new StringBuffer(String.valueOf(dice[0] + dice[1]));
		game.drawCountBadge(graphics, stat.toString(), game.screenW - 1, 65, 6);
		if (streak > 0) {
			game.drawImageClipped(graphics, backgroundImage, game.centerX - 76, game.centerY - 58 - 40, 0, 0, 152, 108);
			game.drawImageClipped(graphics, cardImage, game.centerX - 43, game.centerY - 13 - 40, 0, 0, 91, 48);
			if (game.effects.drawBurst(graphics)) {
				game.effects.start(game.randomInt(20, game.screenW - 20), game.randomInt(20, game.screenH - 20));
			}
			game.effects.drawSideBorders(graphics);
		}
		drawDice(graphics, dice[0], game.centerX - 29, game.centerY + 35);
		drawDice(graphics, dice[1], game.centerX + 29, game.centerY + 35);
		if (waitCounter > 3) {
			game.drawOkKey(graphics);
		}
	}

	/**
	 * Walks the token one step per frame until it reaches focusPos. After arriving, it waits 4
	 * more frames using zeroCounter and then goes to screen 28.
	 */
	private void updateAnimFrame() {
		if (players[currentPlayer].cityLevel != focusPos) {
			players[currentPlayer].selected = 1;
		}
		if (players[currentPlayer].cityLevel == focusPos) {
			if (players[currentPlayer].zeroCounter < 4) {
				players[currentPlayer].zeroCounter++;
				return;
			}
			beginTurn(28);
			return;
		}
		// advance one step around the 80-step board
		if (players[currentPlayer].cityLevel < 79) {
			players[currentPlayer].cityLevel++;
		} else {
			players[currentPlayer].cityLevel = 0;
		}
		elapsed++;
		lastState = players[currentPlayer].cityLevel;
		if (players[currentPlayer].cityLevel < 20) {
			players[currentPlayer].cursor = 0;
		} else if (players[currentPlayer].cityLevel < 40) {
			players[currentPlayer].cursor = 1;
		} else if (players[currentPlayer].cityLevel < 60) {
			players[currentPlayer].cursor = 2;
		} else {
			players[currentPlayer].cursor = 3;
		}
	}

	private void drawTimer(Graphics graphics) {
		if (players[currentPlayer].cityLevel != focusPos) {
			// Subtraction binds tighter than the shift, so the badge shows (dragY - elapsed) / 2.
			// For example, dragY 14 and elapsed 4 show 5.
			StringBuffer stat = new StringBuffer(String.valueOf(dragY - elapsed >> 1));
			game.drawCountBadge(graphics, stat.toString(), game.screenW - 1, 65, 6);
		}
		game.drawSkipKey(graphics);
	}

	/**
	 * In state 0 it grants the reward for the cell where the token stopped, found as cityLevel >>
	 * 1, and moves to state 1. In state 1 a computer player waits 20 frames, empties the cell and
	 * goes to screen 28. The cell is emptied only here because drawRewardPopup reads the cell kind
	 * again on every frame.
	 */
	private void updateGetReward() {
		if (state == 0) {
			int level = players[currentPlayer].cityLevel >> 1;
			mode = 0;
			panelY = currentPlayer + 1;
			if (getFieldFive(level) == 1) {
				int s = 0;
				// The item goes into the first of the player's four item slots whose count is 0.
				while (s < 4 && game.itemCounts[currentPlayer][s] != 0) {
					s++;
				}
				int roll;
				// Rolls below 70 give item 1 to 7 as roll / 10 + 1, so 43 gives 5. Each next band
				// of 5 gives items 8 to 12, the single values 96 to 99 give items 13 to 16, and
				// any other roll gives 17.
				if ((roll = game.randomInt(0, 100)) < 70) {
					menuIndex = game.itemCounts[currentPlayer][s] = roll / 10 + 1;
				} else if (roll < 75) {
					game.itemCounts[currentPlayer][s] = 8;
					menuIndex = 8;
				} else if (roll < 80) {
					game.itemCounts[currentPlayer][s] = 9;
					menuIndex = 9;
				} else if (roll < 85) {
					game.itemCounts[currentPlayer][s] = 10;
					menuIndex = 10;
				} else if (roll < 90) {
					game.itemCounts[currentPlayer][s] = 11;
					menuIndex = 11;
				} else if (roll < 95) {
					game.itemCounts[currentPlayer][s] = 12;
					menuIndex = 12;
				} else if (roll == 96) {
					game.itemCounts[currentPlayer][s] = 13;
					menuIndex = 13;
				} else if (roll == 97) {
					game.itemCounts[currentPlayer][s] = 14;
					menuIndex = 14;
				} else if (roll == 98) {
					game.itemCounts[currentPlayer][s] = 15;
					menuIndex = 15;
				} else if (roll == 99) {
					game.itemCounts[currentPlayer][s] = 16;
					menuIndex = 16;
				} else {
					game.itemCounts[currentPlayer][s] = 17;
					menuIndex = 17;
				}
				// The item slots are saved right after the item is stored.
				game.saveItems();
			} else if (getFieldFive(level) == 2) {
				if (game.slot == 1) {
					// In slot 1 the bread reward is 5 * (savedStage + 1), so stage 2 gives 15. In
					// any other slot the centerX field is added.
					players[currentPlayer].offsetX += 5 * (game.savedStage + 1);
					if (game.slot == 1 && players[0].index == 0 && game.savedStage == 1) {
						players[currentPlayer].score++;
					}
				} else {
					players[currentPlayer].offsetX += centerX;
				}
			} else if (getFieldFive(level) == 3) {
				players[currentPlayer].funds += 30;
			}
			state = 1;
		} else if (state == 1 && game.partySlots[currentPlayer] == 2) {
			if (waitCounter < 20) {
				waitCounter++;
				return;
			}
			waitCounter = 0;
			setFieldFive(players[currentPlayer].cityLevel >> 1, 0);
			beginTurn(28);
		}
	}

    /**
     * Draws the reward popup in state 1, with a heading, card and message that depend on the kind
     * of cell under the token. Two copies of the reward icon blink out of step: the left one shows
     * when tick % 10 is above 2 (7 of every 10 frames) and the right one when it is above 5 (4 of
     * every 10).
     */
    private void drawRewardPopup(Graphics graphics) {
        game.panelY = game.centerY - 75;
        if (state == 1) {
            game.drawTopPanel(graphics, 70);
            if (getFieldFive(players[currentPlayer].cityLevel >> 1) == 1) {
                game.drawText(graphics, "获得道具", game.centerX - 28, game.panelY + 10);
                drawCard(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
                if (game.tick % 10 > 2) {
                    game.drawImageClipped(graphics, hud.itemIcons, game.centerX - 20, game.panelY + 50, 0, 12, 14, 14);
                }
                if (game.tick % 10 > 5) {
                    game.drawImageClipped(graphics, hud.itemIcons, game.centerX + 5, game.panelY + 50, 0, 12, 14, 14);
                }
                game.text.refresh();
                // Item numbers start at 1, so menuIndex - 1 is used to index itemNames.
                game.drawText(graphics, String.valueOf(players[currentPlayer].label) + "获得道具 " + game.itemNames[menuIndex - 1], game.centerX - 65, game.panelY + 70);
            } else if (getFieldFive(players[currentPlayer].cityLevel >> 1) == 2) {
                game.drawText(graphics, "获得面包", game.centerX - 17, game.panelY + 10);
                drawCard(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
                if (game.tick % 10 > 2) {
                    game.drawImageClipped(graphics, hud.itemIcons, game.centerX - 20, game.panelY + 55, 0, 0, 17, 11);
                }
                if (game.tick % 10 > 5) {
                    game.drawImageClipped(graphics, hud.itemIcons, game.centerX + 5, game.panelY + 55, 0, 0, 17, 11);
                }
                game.text.refresh();
                if (game.slot < 2) {
                    // The bread amount in the message is computed from savedStage or centerX, in
                    // the same form as the reward itself.
                    game.drawText(graphics, String.valueOf(players[currentPlayer].label) + "获得 " + ((game.savedStage + 1) * 5) + "个 面包.", game.centerX - 65, game.panelY + 70);
                } else {
                    game.drawText(graphics, String.valueOf(players[currentPlayer].label) + "获得 " + centerX + "个 面包.", game.centerX - 65, game.panelY + 70);
                }
            } else if (getFieldFive(players[currentPlayer].cityLevel >> 1) == 3) {
                game.drawText(graphics, "获得钱", game.centerX - 17, game.panelY + 10);
                drawCard(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
                if (game.tick % 10 > 2) {
                    game.drawImageClipped(graphics, hud.itemIcons, game.centerX - 20, game.panelY + 50, 0, 27, 15, 15);
                }
                if (game.tick % 10 > 5) {
                    game.drawImageClipped(graphics, hud.itemIcons, game.centerX + 5, game.panelY + 50, 0, 27, 15, 15);
                }
                game.text.refresh();
                game.drawText(graphics, String.valueOf(players[currentPlayer].label) + "获得30万元.", game.centerX - 65, game.panelY + 70);
            }
            game.drawOkKey(graphics);
        }
    }
}
