/*
 * Works out per-cell weights and values on a 40-cell board, keeps each player's best and worst
 * owned cell current, picks cells to target or step to, and draws player tokens, icons, sprites
 * and marks shifted by the camera offset. Ownership is read through getGroup as a 1-based player
 * number, with 0 for an unowned cell. Buildings are read through getDigitAt at positions 1 to 3,
 * and each digit 1, 2 or 3 adds an entry from a per-cell table. remove ties these together by
 * clearing a cell and then calling selectBest, so the owner's ownedCount never points at a cell it
 * has lost.
 */
package src;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Part of the GameScreen class: the helpers that work out cell weights and ownership, pick
// target cells, and draw player tokens, icons, sprites and status marks on the board.
final class GameScreen {
    GameCanvas game;

    /**
     * Indexed by player slot; cell owner numbers from getGroup are one higher, so the owner of a
     * cell is players[getGroup(cell) - 1].
     */
    PlayerSlot[] players;
    MapRenderer hud;
    SoundPlayer sound;
    AiController panel;

    StringBuffer buffer;
    int state2;
    int phase;
    int frame;
    int streak;
    int waitCounter;
    /**
     * Subtracted from board coordinates by the drawing methods unless they are called with
     * absolute set, so these act as the camera position.
     */
    int offsetX;
    int offsetY;
    int currentPlayer;
    int amount;
    /**
     * Holds an x, y pair for every cityLevel step, read at cityLevel << 1 and (cityLevel << 1) +
     * 1.
     */
    int[] cellCoords;
    int[] values;
    int[] counts;
    int[][] grid;
    int[][] secondGrid;
    int[] indices;
    int[] params;
    int count;

    /**
     * When the current player's cityLevel equals this value, drawUnit draws the unfocused frame
     * and the extra icon above that player.
     */
    private int focusPos;

    Image bankImage;
    private Image iconImage;
    /**
     * This and the following tables are indexed by cell number and supply the base and
     * per-building amounts used by getValue, calcWeight and calcBaseWeight.
     */
    int[] baseValue;
    int[] buyCostLow;
    int[] buildingPrices;
    int[] buyCostHigh;
    int[] baseScores;
    int[] scoreA;
    int[] buildingTolls;
    int[] hotelTolls;

    /**
     * Sums the per-cell amount for each building digit at positions 1 to 3, then adds one more as
     * though extra were a digit in another slot. Unowned cells return 0. For example, digits 1 and
     * 2 with extra 3 give scoreA + buildingTolls + hotelTolls.
     */
    private int calcWeight(int index, int extra) {
        int weight = 0;
        if (getGroup(index) > 0) {
            for (int dir = 1; dir < 4; dir++) {
                if (getDigitAt(index, dir) == 1) {
                    weight += this.scoreA[index];
                } else if (getDigitAt(index, dir) == 2) {
                    weight += this.buildingTolls[index];
                } else if (getDigitAt(index, dir) == 3) {
                    weight += this.hotelTolls[index];
                }
            }

            // An extra of 0 or any value outside 1 to 3 adds nothing.
            if (extra == 1) {
                weight += this.scoreA[index];
            } else if (extra == 2) {
                weight += this.buildingTolls[index];
            } else if (extra == 3) {
                weight += this.hotelTolls[index];
            }

            // A cell with no buildings and no extra still yields baseScores rather than 0.
            if (weight == 0) {
                weight = this.baseScores[index];
            }
            if (game.slot > 0) {
                // Doubled when the owner's colCount is 17 or one of its flags covers this cell;
                // otherwise scaled by getFieldFour.
                if (players[getGroup(index) - 1].colCount != 17 && (!players[this.getGroup(index) - 1].soundOn || index != 5 && index != 25 && index != 39) && (!players[this.getGroup(index) - 1].musicOn || index != 15 && index != 28 && index != 32)) {
                    // A field-four value of 2 or 3 multiplies by 1.5 with the half rounded down,
                    // so 41 becomes 61. A value of 4 doubles, so 40 becomes 80. A value of 1 or
                    // above 4 leaves the weight unchanged.
                    if (getFieldFour(index) > 0) {
                        if (getFieldFour(index) != 2 && getFieldFour(index) != 3) {
                            if (getFieldFour(index) == 4) {
                                weight += weight;
                            }
                        } else {
                            weight += weight >> 1;
                        }
                    }
                } else {
                    weight += weight;
                }
            }

            return weight;
        } else {
            return weight;
        }
    }

    /**
     * Applies the same owner and field-four multipliers as calcWeight, but to baseScores alone and
     * without adding any building amounts. Unlike calcWeight it does not check getGroup first, so
     * when game.slot is above 0 the cell must be owned for the players lookup to be in range.
     */
    private int calcBaseWeight(int index) {
        int weight = this.baseScores[index];
        if (game.slot > 0) {
            if (players[getGroup(index) - 1].colCount != 17 && (!this.players[this.getGroup(index) - 1].soundOn || index != 5 && index != 25 && index != 39) && (!this.players[this.getGroup(index) - 1].musicOn || index != 15 && index != 28 && index != 32)) {
                if (this.getFieldFour(index) > 0) {
                    if (this.getFieldFour(index) != 2 && this.getFieldFour(index) != 3) {
                        if (this.getFieldFour(index) == 4) {
                            weight += weight;
                        }
                    } else {
                        weight += weight >> 1;
                    }
                }
            } else {
                weight += weight;
            }
        }

        return weight;
    }

    /**
     * Gives baseValue plus one purchase amount per building digit. For example, digits 1, 3, 0
     * give baseValue + buyCostLow + buyCostHigh.
     */
    public final int getValue(int index) {
        int value = this.baseValue[index];

        for (int dir = 1; dir < 4; ++dir) {
            if (this.getDigitAt(index, dir) == 1) {
                value += this.buyCostLow[index];
            } else if (this.getDigitAt(index, dir) == 2) {
                value += this.buildingPrices[index];
            } else if (this.getDigitAt(index, dir) == 3) {
                value += this.buyCostHigh[index];
            }
        }

        return value;
    }

    /**
     * Hands an owned cell back to the pool and returns the value the owner loses, or 0 if no one
     * owns the cell.
     */
    public final int remove(int index) {
        int owner;
        if ((owner = this.getGroup(index)) > 0) {
            // Must be read before the digits are cleared below, or the loss would count only
            // baseValue.
            int value = this.getValue(index);
            this.players[owner - 1].population -= value;

            for (int dir = 1; dir < 4; ++dir) {
                if (this.getDigitAt(index, dir) == 1) {
                    --this.players[owner - 1].typeOneCount;
                } else if (this.getDigitAt(index, dir) == 2) {
                    --this.players[owner - 1].typeTwoCount;
                } else if (this.getDigitAt(index, dir) == 3) {
                    --this.players[owner - 1].typeThreeCount;
                }

                // Each digit is cleared right after its counter is decremented, so the type counts
                // fall by exactly the number of buildings that were on the cell.
                this.setDigitAt(index, dir, 0);
            }

            --this.players[owner - 1].cityCount;
            this.setFieldFour(index, 0);
            this.setGroup(index, 0);
            // Runs after setGroup has cleared ownership, so the removed cell cannot be picked
            // again as the owner's best.
            this.selectBest(owner - 1);
            return value;
        } else {
            return 0;
        }
    }

    /**
     * Scans cells 1 to 39, skipping the listed cells, and stores in ownedCount the owned cell with
     * the highest getValue. Because the comparison is strict, the lowest-numbered cell wins a tie.
     * With a single city the scan takes that cell directly, and with none ownedCount stays 0.
     */
    public final void selectBest(int index) {
        int bestValue;
        int value;
        // ownedCount starts at 0, so the first candidate is compared with getValue(0).
        this.players[index].ownedCount = 0;

        for (int cell = 1; cell < 40; ++cell) {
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
                    if (this.getGroup(cell) == index + 1) {
                        if (this.players[index].cityCount == 1) {
                            this.players[index].ownedCount = cell;
                            break;
                        }

                        if (this.players[index].cityCount > 0) {
                            value = this.getValue(cell);
                            bestValue = this.getValue(this.players[index].ownedCount);
                            if (value > bestValue) {
                                this.players[index].ownedCount = cell;
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Mirrors selectBest but keeps the lowest getValue in freeCount. Here 0 means that no
     * candidate has been seen yet, and the earliest cell again wins a tie.
     */
    public final void selectWorst(int index) {
        int value;
        this.players[index].freeCount = 0;

        for (int cell = 1; cell < 40; ++cell) {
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
                    if (this.getGroup(cell) == index + 1) {
                        if (this.players[index].cityCount == 1) {
                            this.players[index].freeCount = cell;
                            break;
                        }

                        if (this.players[index].cityCount > 0) {
                            value = this.getValue(cell);
                            if (this.players[index].freeCount == 0) {
                                this.players[index].freeCount = cell;
                            } else if (value < this.getValue(this.players[index].freeCount)) {
                                this.players[index].freeCount = cell;
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Returns 0 for a player with no cities and the best cell for a player with one. Otherwise it
     * draws random cells until it hits one the player owns, so with several cities any owned cell
     * can be returned.
     */
    public final int pickTarget(int index) {
        int cell;
        switch (this.players[index].cityCount) {
            case 0:
                cell = 0;
                break;
            case 1:
                this.selectBest(index);
                cell = this.players[index].ownedCount;
                break;
            default:
                // Loops until getGroup matches, so the result is always a cell owned by this
                // player.
                for (cell = game.randomInt(1, 39); this.getGroup(cell) != index + 1; cell = game.randomInt(1, 39)) {
                    ;
                }
        }

        return cell;
    }

    /**
     * Moves one cell from start, forward when direction is 0 and backward otherwise, then keeps
     * stepping in the same direction until it reaches a cell owned by the player. A single-city
     * player gets its only city without any walking.
     */
    private int findNext(int index, int start, int direction) {
        int cell;
        if (this.players[index].cityCount == 1) {
            this.selectBest(index);
            cell = this.players[index].ownedCount;
        } else {
            if (direction == 0) {
                // Forward steps wrap from 39 to 1, so cell 0 is never reached going forward. For
                // example, a start of 39 gives 1.
                if (start == 39) {
                    cell = 1;
                } else {
                    cell = start + 1;
                }
            } else if (start == 0) {
                cell = 39;
            } else {
                cell = start - 1;
            }

            if (this.state2 != 44) {
                while (this.getGroup(cell) != index + 1) {
                    if (direction == 0) {
                        if (cell == 39) {
                            cell = 1;
                        } else {
                            ++cell;
                        }
                    } else if (cell == 0) {
                        cell = 39;
                    } else {
                        --cell;
                    }
                }
            } else {
                // In state 44 the cell the player stands on (cityLevel >> 1) is also skipped, so
                // the walk always lands on a different owned cell.
                while (this.getGroup(cell) != index + 1 || this.players[index].cityLevel >> 1 == cell) {
                    if (direction == 0) {
                        if (cell == 39) {
                            cell = 1;
                        } else {
                            ++cell;
                        }
                    } else if (cell == 0) {
                        cell = 39;
                    } else {
                        --cell;
                    }
                }
            }
        }

        return cell;
    }

    /**
     * Draws a player's token for its current cursor row; when focused it uses the blink frame
     * and is lifted on blink 0. Otherwise a mark is drawn near the current player when it stands
     * on the focus position.
     */
    private void drawUnit(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        // Standing on focusPos forces the unfocused path, which also draws the icon above the
        // current player.
        if (this.players[currentPlayer].cityLevel == this.focusPos) {
            focused = false;
        }
        int frameIndex;
        if (focused) {
            // Each cursor row owns 8 dataTable entries, made of two 4-entry frames selected by
            // blink. For example, cursor 2 with blink 1 gives frameIndex 20, which reads entries
            // 48 to 51. The unfocused token always uses the second frame, at +4.
            frameIndex = (players[index].cursor << 3) + (game.blink << 2);
        } else {
            frameIndex = (players[index].cursor << 3) + 4;
        }

        // Entries 30 and 31 are the frame's width and height, so the token is centred on x with
        // its bottom at y. For example, width 24 and height 30 at (100, 80) start at (88, 50).
        int drawX = x - (players[index].dataTable[frameIndex + 30] >> 1);
        int drawY = y - players[index].dataTable[frameIndex + 31];

        int clampedX = drawX - offsetX;
        int clampedY = drawY - offsetY;

        if (focused) {
            // On blink 0 the focused token is drawn 10 pixels higher, which makes it bob between
            // the two frames.
            if (game.blink == 0) {
                game.drawImageClipped(graphics, players[index].cityImages[1], clampedX, clampedY - 10, players[index].dataTable[frameIndex + 28], players[index].dataTable[frameIndex + 29], players[index].dataTable[frameIndex + 30], players[index].dataTable[frameIndex + 31]);
            } else {
                game.drawImageClipped(graphics, players[index].cityImages[1], clampedX, clampedY, players[index].dataTable[frameIndex + 28], players[index].dataTable[frameIndex + 29], players[index].dataTable[frameIndex + 30], players[index].dataTable[frameIndex + 31]);
            }
        } else {
            // The icon sits at the current player's own token position. A zeroCounter of 1 uses
            // the 30x10 strip at the image's left edge, and 2 or more uses the 49x27 rectangle
            // starting at x 31.
            if (players[currentPlayer].cityLevel == focusPos && players[currentPlayer].zeroCounter > 0) {
                if (players[currentPlayer].zeroCounter < 2) {
                    game.drawImageClipped(graphics, iconImage, players[currentPlayer].landCount - offsetX - 10, players[currentPlayer].houseCount - offsetY - 5, 0, 0, 30, 10);
                } else {
                    game.drawImageClipped(graphics, iconImage, players[currentPlayer].landCount - offsetX - 25, players[currentPlayer].houseCount - offsetY - 14, 31, 0, 49, 27);
                }
            }
            game.drawImageClipped(graphics, players[index].cityImages[1], clampedX, clampedY, players[index].dataTable[frameIndex + 28], players[index].dataTable[frameIndex + 29], players[index].dataTable[frameIndex + 30], players[index].dataTable[frameIndex + 31]);
        }
        if (focused) {
            drawItem(graphics, players[index].pageIndex, clampedX + (players[index].dataTable[frameIndex + 30] >> 1), clampedY);
        } else {
            // The unfocused token's item and badge sit 4 pixels higher than the focused ones.
            drawItem(graphics, players[index].pageIndex, clampedX + (players[index].dataTable[frameIndex + 30] >> 1), clampedY - 4);
        }
        if (focused) {
            drawBadge(graphics, players[index].pageIndex, clampedX + (players[index].dataTable[frameIndex + 30] >> 1), clampedY);
        } else {
            drawBadge(graphics, players[index].pageIndex, clampedX + (players[index].dataTable[frameIndex + 30] >> 1), clampedY - 4);
        }
    }

    /**
     * Draws a player's icon; when focused and frame5 is at least 4 the raised frame is used.
     */
    public final void drawIcon(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        // Only the focused icon alternates with frame5. At 4 or above it switches to the second
        // rectangle (entries 4 to 7) and rises 5 pixels, and otherwise it uses entries 0 to 3.
        int drawX;
        int drawY;

        if (focused && game.frame5 >= 4) {
            drawX = x - (players[index].dataTable[6] >> 1);
            drawY = y - (players[index].dataTable[7] + 5);
        } else {
            drawX = x - (players[index].dataTable[2] >> 1);
            drawY = y - players[index].dataTable[3];
        }

        // Absolute coordinates skip the camera offset, and they also suppress the badge below.
        if (!absolute) {
            drawX -= offsetX;
            drawY -= offsetY;
        }

        if (focused && game.frame5 >= 4) {
            game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[4], players[index].dataTable[5], players[index].dataTable[6], players[index].dataTable[7]);
        } else {
            game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[0], players[index].dataTable[1], players[index].dataTable[2], players[index].dataTable[3]);
        }

        if (withLabel) {
            if (focused && game.frame5 >= 4) {
                drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[6] >> 1), drawY);
            } else {
                drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[2] >> 1), drawY);
            }
        }

        if (!absolute) {
            if (focused && game.frame5 >= 4) {
                drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[6] >> 1), drawY);
            } else {
                drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[2] >> 1), drawY);
            }
        }
    }

    /**
     * Draws a player's sprite; it is lifted by 5 pixels when frame5 is at least 4.
     */
    public final void drawSprite(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        int drawX;
        int drawY;

        // Both branches centre on entries 8 to 11. From frame5 4 upward the sprite is drawn 5
        // pixels higher whether or not it is focused.
        if (game.frame5 < 4) {
            drawX = x - (players[index].dataTable[10] >> 1);
            drawY = y - players[index].dataTable[11];
        } else {
            drawX = x - (players[index].dataTable[10] >> 1);
            drawY = y - (players[index].dataTable[11] + 5);
        }

        if (!absolute) {
            drawX -= offsetX;
            drawY -= offsetY;
        }

        game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[8], players[index].dataTable[9], players[index].dataTable[10], players[index].dataTable[11]);

        if (withLabel) {
            drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[10] >> 1), drawY);
        }

        if (!absolute) {
            drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[10] >> 1), drawY);
        }
    }

    /**
     * Draws a player's card frame; when focused it alternates with the idle frame by frame5.
     */
    public final void drawCard(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        int drawX;
        int drawY;

        // The focused card shows the idle rectangle (entries 0 to 3) while frame5 is below 4 and
        // the raised card rectangle (entries 12 to 15) from 4 upward. The unfocused card always
        // uses entries 12 to 15.
        if (focused) {
            if (game.frame5 < 4) {
                drawX = x - (players[index].dataTable[2] >> 1);
                drawY = y - players[index].dataTable[3];
            } else {
                drawX = x - (players[index].dataTable[14] >> 1);
                drawY = y - (players[index].dataTable[15] + 5);
            }
        } else {
            drawX = x - (players[index].dataTable[14] >> 1);
            drawY = y - players[index].dataTable[15];
        }

        if (!absolute) {
            drawX -= offsetX;
            drawY -= offsetY;
        }

        if (focused) {
            if (game.frame5 < 4) {
                game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[0], players[index].dataTable[1], players[index].dataTable[2], players[index].dataTable[3]);
            } else {
                game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[12], players[index].dataTable[13], players[index].dataTable[14], players[index].dataTable[15]);
            }
        } else {
            game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[12], players[index].dataTable[13], players[index].dataTable[14], players[index].dataTable[15]);
        }

        if (withLabel) {
            if (focused) {
                if (game.frame5 < 4) {
                    drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[2] >> 1), drawY);
                } else {
                    drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[14] >> 1), drawY);
                }
            } else {
                drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[14] >> 1), drawY);
            }
        }

        if (!absolute) {
            if (focused) {
                if (game.frame5 < 4) {
                    drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[2] >> 1), drawY);
                } else {
                    drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[14] >> 1), drawY);
                }
            } else {
                drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[14] >> 1), drawY);
            }
        }
    }

    /**
     * Draws the bank image behind a player's sprite; the sprite is lifted by 5 pixels on blink 0.
     */
    public final void drawLabel(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        // Centres the player's rectangle from entries 16 to 19 on x with its bottom at y, raised 5
        // pixels on blink 0.
        int drawX = x - (players[index].dataTable[18] >> 1);
        int drawY = y - players[index].dataTable[19];

        if (game.blink == 0) {
            drawY -= 5;
        }

        if (!absolute) {
            drawX -= offsetX;
            drawY -= offsetY;
        }

        // The 29x56 bank image is centred 15 pixels left of the sprite's middle, with its bottom 5
        // pixels below the sprite's bottom. Drawing it first keeps it behind the sprite.
        game.drawImageClipped(graphics, bankImage, drawX + (players[index].dataTable[18] >> 1) - 15, drawY + players[index].dataTable[19] - 56 + 5, 0, 0, 29, 56);
        game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[16], players[index].dataTable[17], players[index].dataTable[18], players[index].dataTable[19]);

        if (withLabel) {
            drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[18] >> 1), drawY);
        }

        if (!absolute) {
            drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[18] >> 1), drawY);
        }
    }

    /**
     * Draws a player's image centred on x with its bottom at y; the size depends on the player.
     */
    public final void drawState(Graphics g, int index, int x, int y) {
        // Each player index picks the size of the image's top-left rectangle. The x shift is half
        // the width rounded down, so the 25-pixel-wide case uses x - 12. Indexes above 7 draw
        // nothing.
        switch (players[index].index) {
            case 0:
                game.drawImageClipped(g, players[index].cityImages[0], x - 17, y - 23, 0, 0, 34, 23);
                break;
            case 1:
                game.drawImageClipped(g, players[index].cityImages[0], x - 16, y - 20, 0, 0, 32, 20);
                break;
            case 2:
                game.drawImageClipped(g, players[index].cityImages[0], x - 12, y - 26, 0, 0, 25, 26);
                break;
            case 3:
                game.drawImageClipped(g, players[index].cityImages[0], x - 13, y - 23, 0, 0, 27, 23);
                break;
            case 4:
                game.drawImageClipped(g, players[index].cityImages[0], x - 17, y - 26, 0, 0, 34, 26);
                break;
            case 5:
                game.drawImageClipped(g, players[index].cityImages[0], x - 14, y - 20, 0, 0, 28, 20);
                break;
            case 6:
                game.drawImageClipped(g, players[index].cityImages[0], x - 13, y - 20, 0, 0, 27, 20);
                break;
            case 7:
                game.drawImageClipped(g, players[index].cityImages[0], x - 13, y - 21, 0, 0, 27, 21);
        }
    }

    /**
     * Updates the coordinates of the given player's token
     * according to its current location.
     */
    public final void updatePosition(int index) {
        // cityLevel counts two steps per cell, so cell is the board cell. For example, cityLevel
        // 31 is cell 15.
        int cell = players[index].cityLevel >> 1;
        // A level past 78 wraps back to the start, where token coordinates come from the first
        // pair in cellCoords.
        if (players[index].cityLevel > 78) {
            players[index].cityLevel = 0;
            players[index].landCount = cellCoords[0];
            players[index].houseCount = cellCoords[1];
        }

        // The x coordinate always comes straight from cellCoords. The y coordinate may be raised
        // below when an owned cell has buildings.
        players[index].landCount = cellCoords[players[index].cityLevel << 1];
        if (game.slot != 0 && this.getGroup(cell) != 0) {
            switch (cell) {
                case 0:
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
                    players[index].houseCount = cellCoords[(players[index].cityLevel << 1) + 1];
                    if (game.slot > 0 && getGroup(cell) > 0) {
                        if (players[getGroup(cell) - 1].colCount != 17 && (!players[getGroup(cell) - 1].soundOn || cell != 5 && cell != 25 && cell != 39) && (!players[getGroup(cell) - 1].musicOn || cell != 15 && cell != 28 && cell != 32)) {
                            // The token rises 5 pixels for each step of fieldFour >> 1. For
                            // example, a value of 4 lifts it 10 pixels and a value of 2 or 3 lifts
                            // it 5. Cells whose weight calcWeight doubles always lift it 10.
                            players[index].houseCount -= (getFieldFour(cell) >> 1) * 5;
                        } else {
                            players[index].houseCount -= 10;
                        }
                    }
            }
        } else {
            players[index].houseCount = cellCoords[(players[index].cityLevel << 1) + 1];
        }

        // Outside state 5 the cursor row follows the board quarter. For example, cityLevel 45 is
        // below 60 but not below 40, which gives row 2. drawUnit uses this row to choose the
        // token's frames.
        if (this.state2 != 5) {
            if (players[index].cityLevel < 20) {
                players[index].cursor = 0;
            } else if (players[index].cityLevel < 40) {
                players[index].cursor = 1;
            } else if (players[index].cityLevel < 60) {
                players[index].cursor = 2;
            } else {
                players[index].cursor = 3;
            }

        }
    }

    /**
     * Stops every sound, then plays one of four sounds for the current player's index, chosen by
     * board quarter with the same 20, 40 and 60 bounds as the cursor row. For example, index 1 at
     * position 50 plays 14. Indexes above 7 leave everything silent.
     */
    public final void showStatus() {
        int position = players[currentPlayer].cityLevel;
        game.sound.stopAll();
        switch (players[currentPlayer].index) {
            case 0:
                if (position < 20) {
                    game.sound.playSound(28, true);
                } else if (position < 40) {
                    game.sound.playSound(29, true);
                } else if (position < 60) {
                    game.sound.playSound(30, true);
                } else {
                    game.sound.playSound(31, true);
                }
                break;
            case 1:
                if (position < 20) {
                    game.sound.playSound(12, true);
                } else if (position < 40) {
                    game.sound.playSound(13, true);
                } else if (position < 60) {
                    game.sound.playSound(14, true);
                } else {
                    game.sound.playSound(15, true);
                }
                break;
            case 2:
                if (position < 20) {
                    game.sound.playSound(40, true);
                } else if (position < 40) {
                    game.sound.playSound(41, true);
                } else if (position < 60) {
                    game.sound.playSound(42, true);
                } else {
                    game.sound.playSound(43, true);
                }
                break;
            case 3:
                if (position < 20) {
                    game.sound.playSound(24, true);
                } else if (position < 40) {
                    game.sound.playSound(25, true);
                } else if (position < 60) {
                    game.sound.playSound(26, true);
                } else {
                    game.sound.playSound(27, true);
                }
                break;
            case 4:
                if (position < 20) {
                    game.sound.playSound(36, true);
                } else if (position < 40) {
                    game.sound.playSound(37, true);
                } else if (position < 60) {
                    game.sound.playSound(38, true);
                } else {
                    game.sound.playSound(39, true);
                }
                break;
            case 5:
                if (position < 20) {
                    game.sound.playSound(16, true);
                } else if (position < 40) {
                    game.sound.playSound(17, true);
                } else if (position < 60) {
                    game.sound.playSound(18, true);
                } else {
                    game.sound.playSound(19, true);
                }
                break;
            case 6:
                if (position < 20) {
                    game.sound.playSound(20, true);
                } else if (position < 40) {
                    game.sound.playSound(21, true);
                } else if (position < 60) {
                    game.sound.playSound(22, true);
                } else {
                    game.sound.playSound(23, true);
                }
                break;
            case 7:
                if (position < 20) {
                    game.sound.playSound(32, true);
                } else if (position < 40) {
                    game.sound.playSound(33, true);
                } else if (position < 60) {
                    game.sound.playSound(34, true);
                } else {
                    game.sound.playSound(35, true);
                }
        }

    }

    /**
     * Checks whether the cell held in amount belongs to the given player slot, using the same
     * getGroup == index + 1 rule as the scans above.
     */
    private boolean isOwnedBy(int index) {
        return this.getGroup(this.amount) == index + 1;
    }
}
