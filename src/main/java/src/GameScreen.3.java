/*
 * Runs the board screen's turn flow. It scrolls the view to a piece or a board cell, scores each
 * player by the current stage's goal, and hands the turn on. setCursorAt turns a target point into
 * the offsetX/offsetY view offsets, clamped by the scene size in hud and the screen size and
 * centre in game; centerOnPiece and centerOnSlot feed it. chooseNextMove reads the shared players
 * array and game.partySlots, decides whether the match is over, moves activeSlot/currentPlayer on,
 * and calls beginTurn with the next state code. stepMovement moves a small sub-state held in
 * state.
 */
package src;

final class GameScreen {
    GameCanvas game;
    /**
     * Indexed by currentPlayer and activeSlot; four-seat games (game.slot 0) use entries 0..3,
     * while the scoring code reads only entries 0 and 1.
     */
    PlayerSlot[] players;
    MapRenderer hud;

    GoldKeyCard sound;
    AiController panel;
    StringBuffer buffer;
    private boolean turnEnded;

    /**
     * Current state code; beginTurn copies it into phase, keeps the requested state in frame, then
     * sets it to 18.
     */
    int state2;
    int phase;
    int frame;
    /**
     * While nonzero, chooseNextMove keeps the same player instead of moving to the next seat, and
     * the seat-value-2 item branch is skipped.
     */
    int streak;
    int cursor;
    int waitCounter;
    int offsetX;
    int offsetY;

    /**
     * -1 means no player; beginTurn resets it to 0 before it indexes players.
     */
    int currentPlayer;
    int mode;
    int[] slotIds;
    int[] cellY;
    int activeSlot;
    int screenHeight;
    /**
     * Four ints per board cell: x at slot*4 and y at slot*4+1, for cells 0..39.
     */
    int[] cellCoords;
    /**
     * Score limit; chooseNextMove ends the game once the current player's score reaches anim,
     * since it tests score > anim - 1.
     */
    int anim;

    boolean dirty;
    int[] dice;
    int[] counts;
    int[] eventTimer;
    int[][] grid;
    int[][] buildingGrid;
    int[] cellYs;
    int[] cellWidths;
    int[] bonusValues;
    int rollResult;

    /**
     * state, menuIndex and confirmCount are cleared by beginTurn, which first saves menuIndex into
     * lastSelected and confirmCount into choice.
     */
    int state;
    int menuIndex;
    int lastSelected;
    int confirmCount;
    int choice;

    /**
     * Three cases decide the target: tick > 0 picks a fixed point per player, sellPrice > 0 picks
     * another fixed set, and otherwise landCount and houseCount are used as the piece's x and y. A
     * negative player is ignored.
     */
    public final void centerOnPiece(int player) {
        if (player < 0) {
            return;
        }

        if(players[player].tick > 0) {
            if (player == 0) {
                setCursorAt(190, 176);
            } else if(player == 1) {
                setCursorAt(235, 163);
            } else if(player == 2) {
                setCursorAt(270, 190);
            } else {
                setCursorAt(282, 154);
            }
        } else if(players[player].sellPrice > 0) {
            if (player == 0) {
                setCursorAt(708, 195);
            } else if(player == 1) {
                setCursorAt(672, 202);
            } else if(player == 2) {
                setCursorAt(637, 191);
            } else if(player == 3) {
                setCursorAt(607, 214);
            }
        } else {
            // The same clamping as setCursorAt, written inline, with landCount as x.
            if (players[player].landCount > game.centerX && players[player].landCount < hud.sceneWidth - game.centerX) {
                offsetX = players[player].landCount - game.centerX;
            } else if (players[player].landCount <= game.centerX) {
                offsetX = 0;
            } else {
                offsetX = hud.sceneWidth - game.screenW;
            }
            // houseCount is the y coordinate, clamped the same way against sceneHeight and
            // screenH.
            if(players[player].houseCount > game.centerY && players[player].houseCount < hud.sceneHeight - game.centerY) {
                offsetY = players[player].houseCount - game.centerY;
            } else if(players[player].houseCount <= game.centerY) {
                offsetY = 0;
            } else {
                offsetY = hud.sceneHeight - game.screenH;
            }
        }
    }

    /**
     * Example: slot 5 reads x = cellCoords[20] and y = cellCoords[21]. Any slot above 39 falls
     * back to cell 0.
     */
    public final void centerOnSlot(int slot) {
        int x, y;

        if (slot > 39) {
            x = cellCoords[0];
            y = cellCoords[1];
        } else {
            x = cellCoords[slot << 2];
            y = cellCoords[(slot << 2) + 1];
            // Only when getGroup is positive, y is raised 5 pixels for every two units of
            // getFieldFour; getFieldFour 4 gives 4 >> 1 = 2, so y drops by 10.
            if (getGroup(slot) > 0) {
                y -= (getFieldFour(slot) >> 1) * 5;
            }
        }
        setCursorAt(x, y);
    }

    /**
     * Places x, y at the screen centre when possible, and otherwise pins the view to a scene edge.
     * Example with centerX 120, sceneWidth 800, screenW 240: x 190 gives offsetX 70, x 100 gives
     * 0, and x 750 gives 800 - 240 = 560, so the view's right edge meets the scene's.
     */
    private void setCursorAt(int x, int y) {
        if (x > game.centerX && x < hud.sceneWidth - game.centerX) {
            offsetX = x - game.centerX;
        } else if (x <= game.centerX) {
            offsetX = 0;
        } else {
            offsetX = hud.sceneWidth - game.screenW;
        }
        if (y > game.centerY && y < hud.sceneHeight - game.centerY) {
            offsetY = y - game.centerY;
        } else if(y <= game.centerY) {
            offsetY = 0;
        } else {
            offsetY = hud.sceneHeight - game.screenH;
        }
    }

    // Resets the per-turn selection state and switches to the given state.
    public final void beginTurn(int fallback) {
        // The previous selection is saved before clearing, so the next state can still read it
        // through lastSelected and choice.
        lastSelected = menuIndex;
        choice = confirmCount;
        state = 0;
        confirmCount = 0;
        menuIndex = 0;
        cursor = 0;
        waitCounter = 0;

        if (currentPlayer == -1) {
            currentPlayer = 0;
        }
        // A null entry is tolerated; only an existing player has zeroCounter reset.
        if (players[currentPlayer] != null) {
            players[currentPlayer].zeroCounter = 0;
        }
        // phase must be read from state2 before state2 is overwritten with 18, or the state being
        // left would be lost.
        phase = state2;
        frame = fallback;

        state2 = 18;
    }

    // Updates the scores, checks whether the game is over and hands the turn to the next player.
    private void chooseNextMove() {
        int unusedCount = 0;
        int ownedCount = 0;
        players[currentPlayer].selected = 0;
        // An inactive player's seat is marked -1 in both partySlots and slotIds, which the
        // game-over checks below treat as out.
        if (!players[currentPlayer].active) {
            game.partySlots[currentPlayer] = -1;
            slotIds[currentPlayer] = -1;
        }

        // Four-seat game: seats with value 1 are counted in field and seats with value 2 in
        // player2. The game is over when there is a value-2 seat but no value-1 seat, or no
        // value-2 seat and fewer than two value-1 seats. For example, {1,-1,2,-1} goes on, while
        // {-1,-1,2,2} and {1,-1,-1,-1} end.
        if (game.slot == 0) {
            boolean local = false;
            int field = 0;
            int player2 = 0;

            local = false;
            for(int i = 0; i < 4; i++) {
                if (game.partySlots[i] == 1) {
                    field++;
                } else if (game.partySlots[i] == 2) {
                    player2++;
                }

            }

            if (player2 > 0) {
                if (field == 0) {
                    local = true;
                }
            } else if (field < 2) {
                local = true;
            }
            turnEnded = local;
        } else if (game.slot == 1) {
            prepareTurn(currentPlayer);
            if (game.partySlots[0] == -1) {
                if(game.slot == 1 && players[0].index == 0 && game.savedStage == 2) {
                    players[1].score++;
                }
                turnEnded = true;
            }

            // Seat 1 dropping out does not end the game: it is restored with value 2, slotIds 1,
            // 500 funds and active set. In stage 2 of index 0, seat 0 gets a point.
            if (game.partySlots[1] == -1) {
                if(game.slot == 1 && players[0].index == 0 && game.savedStage == 2) {
                    players[0].score++;
                }
                game.partySlots[1] = 2;
                slotIds[1] = 1;
                players[1].funds = 500;
                players[1].active = true;
            }

            // Each stage counts the score by its own goal.
            switch (this.players[0].index) {
                case 0:
                    if (game.savedStage == 0) {
                        for(int i = 0; i < 2; i++) {
                            this.players[i].score = this.players[i].typeTwoCount;
                        }
                    }
                    break;

                case 1:
                    if (game.savedStage == 0) {
                        for(int i = 0; i < 2; i++) {
                            this.players[i].score = this.players[i].cityCount;
                        }
                    } else if (game.savedStage == 1) {
                        // Five fixed cells; each owned one gives its owner a point.
                        int i = 31;
                        int j = 33;
                        int field1 = 34;
                        int j1 = 36;
                        int field2 = 37;
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(i) > 0) {
                            this.players[getGroup(i) - 1].score++;
                        }
                        if (getGroup(j) > 0) {
                            this.players[getGroup(j) - 1].score++;
                        }
                        if (getGroup(field1) > 0) {
                            this.players[getGroup(field1) - 1].score++;
                        }
                        if (getGroup(j1) > 0) {
                            this.players[getGroup(j1) - 1].score++;
                        }
                        if (getGroup(field2) > 0) {
                            this.players[getGroup(field2) - 1].score++;
                        }
                    } else if (game.savedStage == 2) {
                        this.players[0].score = this.players[1].score = 0;

                        // A cell counts when its owner is set and digits 1, 2 and 3 are all
                        // nonzero.
                        for(int i = 0; i < 40; i++) {
                            if (getGroup(i) > 0 && getDigitAt(i, 1) != 0 && getDigitAt(i, 2) != 0 && getDigitAt(i, 3) != 0) {
                                this.players[getGroup(i) - 1].score++;
                            }
                        }
                    } else if (game.savedStage == 3) {
                        this.players[0].score = this.players[1].score = 0;

                        for(int i = 0; i < 40; i++) {
                            if (getGroup(i) > 0) {
                                // A cell counts only when its digits 1..3 are a permutation of 1,
                                // 2, 3: 3,1,2 scores but 1,1,2 does not.
                                if (getDigitAt(i, 1) == 1 && getDigitAt(i, 2) == 2 && getDigitAt(i, 3) == 3) {
                                    this.players[getGroup(i) - 1].score++;
                                }  else if (getDigitAt(i, 1) == 1 && getDigitAt(i, 2) == 3 && getDigitAt(i, 3) == 2) {
                                    this.players[getGroup(i) - 1].score++;
                                } else if (getDigitAt(i, 1) == 2 && getDigitAt(i, 2) == 1 && getDigitAt(i, 3) == 3) {
                                    this.players[getGroup(i) - 1].score++;
                                }  else if (getDigitAt(i, 1) == 2 && getDigitAt(i, 2) == 3 && getDigitAt(i, 3) == 1) {
                                    this.players[getGroup(i) - 1].score++;
                                } else if (getDigitAt(i, 1) == 3 && getDigitAt(i, 2) == 1 && getDigitAt(i, 3) == 2) {
                                    this.players[getGroup(i) - 1].score++;
                                } else if (getDigitAt(i, 1) == 3 && getDigitAt(i, 2) == 2 && getDigitAt(i, 3) == 1) {
                                    this.players[getGroup(i) - 1].score++;
                                }
                            }
                        }
                    }
                    break;

                case 2:
                    if (game.savedStage == 3) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(5) > 0) {
                            this.players[getGroup(5) - 1].score++;
                        }
                        if (getGroup(15) > 0) {
                            this.players[getGroup(15) - 1].score++;
                        }
                        if (getGroup(25) > 0) {
                            this.players[getGroup(25) - 1].score++;
                        }
                        if (getGroup(28) > 0) {
                            this.players[getGroup(28) - 1].score++;
                        }
                        if (getGroup(32) > 0) {
                            this.players[getGroup(32) - 1].score++;
                        }
                        if (getGroup(39) > 0) {
                            this.players[getGroup(39) - 1].score++;
                        }
                    }
                    break;

                case 3:
                    if (game.savedStage == 0) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(5) > 0) {
                            this.players[getGroup(5) - 1].score++;
                        }
                        if (getGroup(25) > 0) {
                            this.players[getGroup(25) - 1].score++;
                        }
                        if (getGroup(39) > 0) {
                            this.players[getGroup(39) - 1].score++;
                        }
                    } else if (game.savedStage == 3) {
                        this.players[0].score = this.players[1].score = 0;

                        // Cell 0 is never counted. The last three tests are player-wide, so when
                        // any of them holds, every cell that player owns scores.
                        for(int i = 1; i < 40; i++) {
                            if (getGroup(i) > 0 && (
                                    getFieldFour(i) > 1 || this.players[getGroup(i) - 1].colCount == 17 || this.players[getGroup(i) - 1].soundOn || this.players[getGroup(i) - 1].musicOn)) {
                                this.players[getGroup(i) - 1].score++;
                            }
                        }
                    }
                    break;

                case 4:
                    if (game.savedStage == 0) {
                        for(int i = 0; i < 2; i++) {
                            this.players[i].score = this.players[i].typeThreeCount;
                        }
                    } else if (game.savedStage == 2) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(1) > 0) {
                            this.players[getGroup(1) - 1].score++;
                        }
                        if (getGroup(3) > 0) {
                            this.players[getGroup(3) - 1].score++;
                        }
                        if (getGroup(4) > 0) {
                            this.players[getGroup(4) - 1].score++;
                        }
                        if (getGroup(6) > 0) {
                            this.players[getGroup(6) - 1].score++;
                        }
                        if (getGroup(8) > 0) {
                            this.players[getGroup(8) - 1].score++;
                        }
                        if (getGroup(9) > 0) {
                            this.players[getGroup(9) - 1].score++;
                        }
                    } else if (game.savedStage == 3) {
                        int field0 = 0;
                        int i = 0;
                        int j = 0;
                        int field3 = 0;
                        this.players[0].score = this.players[1].score = 0;

                        // For each player, cells with digits all 1, all 2 or all 3 are counted
                        // separately. One point is given per kind present, so at most 3. For
                        // example, two 1-1-1 cells and one 3-3-3 cell give 2.
                        for(int i1 = 0; i1 < 2; i1++) {
                            int i2 = 0;
                            int i3 = 0;
                            int i4 = 0;

                            for(int i5 = 1; i5 < 40; i5++) {
                                if (getGroup(i5) == i1 + 1) {
                                    if (getDigitAt(i5, 1) == 1 && getDigitAt(i5, 2) == 1 && getDigitAt(i5, 3) == 1) {
                                        i4++;
                                    } else if (getDigitAt(i5, 1) == 2 && getDigitAt(i5, 2) == 2 && getDigitAt(i5, 3) == 2) {
                                        i3++;
                                    } else if (getDigitAt(i5, 1) == 3 && getDigitAt(i5, 2) == 3 && getDigitAt(i5, 3) == 3) {
                                        i2++;
                                    }
                                }
                            }

                            if (i4 > 0) {
                                players[i1].score++;
                            }
                            if (i3 > 0) {
                                players[i1].score++;
                            }
                            if (i2 > 0) {
                                players[i1].score++;
                            }
                        }
                    }
                    break;

                case 5:
                    if (game.savedStage == 2) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(3) > 0) {
                            this.players[getGroup(3) - 1].score++;
                        }
                        if (getGroup(31) > 0) {
                            this.players[getGroup(31) - 1].score++;
                        }
                        if (getGroup(33) > 0) {
                            this.players[getGroup(33) - 1].score++;
                        }
                        if (getGroup(34) > 0) {
                            this.players[getGroup(34) - 1].score++;
                        }
                    }
                    break;

                case 6:
                    if (game.savedStage == 0) {
                        this.players[0].score = this.players[1].score = 0;

                        // Only funds of exactly 369 give a point; any other amount leaves 0.
                        for(int i = 0; i < 2; i++) {
                            if (this.players[i].funds == 369) {
                                this.players[i].score = 1;
                            }
                        }
                    } else if (game.savedStage == 2) {
                        for(int i = 0; i < 2; i++) {
                            this.players[i].score = this.players[i].typeOneCount;
                        }
                    }
                    break;

                case 7:
                    if (game.savedStage == 0) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(15) > 0) {
                            this.players[getGroup(15) - 1].score++;
                        }
                        if (getGroup(28) > 0) {
                            this.players[getGroup(28) - 1].score++;
                        }
                        if (getGroup(32) > 0) {
                            this.players[getGroup(32) - 1].score++;
                        }
                    } else if (game.savedStage == 1) {
                        this.players[0].score = this.players[1].score = 0;

                        for(int i = 0; i < 2; i++) {
                            if (this.players[i].typeOneCount != 0) {
                                if (this.players[i].typeOneCount < 3) {
                                    this.players[i].score += this.players[i].typeOneCount;
                                } else {
                                    this.players[i].score = 3;
                                }
                            }
                            // typeTwoCount adds at most 6 and typeThreeCount at most 9; for
                            // example, counts of 8 and 4 add 6 + 4.
                            if (this.players[i].typeTwoCount != 0) {
                                if (this.players[i].typeTwoCount < 6) {
                                    this.players[i].score += this.players[i].typeTwoCount;
                                } else {
                                    this.players[i].score += 6;
                                }
                            }
                            if (this.players[i].typeThreeCount != 0) {
                                if (this.players[i].typeThreeCount < 9) {
                                    this.players[i].score += this.players[i].typeThreeCount;
                                } else {
                                    this.players[i].score += 9;
                                }
                            }
                        }
                    } else if (game.savedStage == 2) {
                        this.players[0].score = this.players[1].score = 0;

                        for(int i = 1; i < 40; i++) {
                            // Starts from cell 1 and counts owned cells whose computeSlotValue is
                            // 200 or more.
                            if (getGroup(i) > 0 && computeSlotValue(i) > 199) {
                                this.players[getGroup(i) - 1].score++;
                            }
                        }
                    } else if (game.savedStage == 3) {
                        for(int i = 0; i < 2; i++) {
                            // Integer division: 4999 funds score 2.
                            this.players[i].score = this.players[i].funds / 2000;
                        }
                    }
                    break;
            }

            if (players[currentPlayer].score > anim - 1) {
                turnEnded = true;
            }
        } else if (game.slot == 2) {
            prepareTurn(currentPlayer);
            if (game.partySlots[0] == -1
                    || game.partySlots[1] == -1) {
                turnEnded = true;
            }
        }

        if (turnEnded) {
            if (game.slot == 0) {
                for(int i = 0; i < 4; i++) {
                    if (game.partySlots[i] == 1) {
                        ownedCount++;
                    }
                }
            }

            // The loop overwrites currentPlayer for each value-1 seat, so the highest-indexed one
            // decides, through its next field.
            if (game.slot == 0) {
                if (ownedCount > 0) {
                    for(int i = 0; i < 4; i++) {
                        if (game.partySlots[i] == 1) {
                            currentPlayer = players[i].next;
                        }
                    }
                    game.sound.play(44, false);
                    beginTurn(19);
                } else {
                    game.sound.play(45, false);
                    currentPlayer = players[currentPlayer].next;
                    beginTurn(20);
                }
            } else if (game.slot == 1) {
                // currentPlayer is set to 0 just before the test, so currentPlayer != 1 is always
                // true and only seat 0 decides.
                currentPlayer = 0;
                if (game.partySlots[0] != -1 && currentPlayer != 1) {
                    game.sound.play(44, false);
                    beginTurn(19);
                } else {
                    game.sound.play(45, false);
                    beginTurn(20);
                }
            } else if (game.slot == 2) {
                currentPlayer = 0;
                if (game.partySlots[0] == -1) {
                    game.sound.play(45, false);
                    beginTurn(20);
                } else {
                    game.sound.play(44, false);
                    beginTurn(19);
                }
            }
        } else {
            // A nonzero streak keeps the same player; otherwise the seat moves on, wrapping from 3
            // to 0.
            if (streak == 0) {
                if (game.slot == 0) {
                    if (activeSlot < 3) {
                        activeSlot++;
                    } else {
                        activeSlot = 0;
                    }
                    // Skip slots whose player is out of the game.
                    while (game.partySlots[activeSlot] <= 0) {
                        if (activeSlot < 3) {
                            activeSlot++;
                        } else {
                            activeSlot = 0;
                        }
                    }
                } else if (activeSlot == 0) {
                    activeSlot = 1;
                } else {
                    activeSlot = 0;
                }

                currentPlayer = activeSlot;
            }

            selectBest(currentPlayer);
            selectWorst(currentPlayer);
            // Outside four-seat games, rowCount counts down once per turn; once it is zero,
            // colCount is cleared as well.
            if (game.slot > 0) {
                if (this.players[currentPlayer].rowCount > 0) {
                    this.players[currentPlayer].rowCount--;
                } else {
                    this.players[currentPlayer].colCount = this.players[currentPlayer].rowCount = 0;
                }
            }

            this.players[currentPlayer].selected = 0;
            // Priority order: mode first, then sellPrice, then tick, where holdCount picks 35 or
            // 55; otherwise a normal roll with cleared dice.
            if (this.players[currentPlayer].mode > 0) {
                game.sound.play(10, false);
                beginTurn(63);
            } else if (this.players[currentPlayer].sellPrice > 0) {
                beginTurn(57);
            } else if (this.players[currentPlayer].tick > 0) {
                if (this.players[currentPlayer].holdCount > 0) {
                    beginTurn(35);
                } else {
                    beginTurn(55);
                }
            } else {
                dice[0] = dice[1] = 0;
                // Only seats with value 2 in two-seat modes with no streak try the special starts.
                // When randomInt(0, 100) is below 80, rent 10 picks 33, then a nonzero first entry
                // in itemCounts picks 32; every other path goes to 24.
                if (game.partySlots[currentPlayer] == 2) {
                    if (game.slot > 0 && streak == 0) {
                        if (game.randomInt(0, 100) < 80) {
                            if (this.players[currentPlayer].rent == 10) {
                                beginTurn(33);
                            } else if (game.itemCounts[currentPlayer][0] != 0) {
                                beginTurn(32);
                            } else {
                                beginTurn(24);
                            }
                        } else {
                            beginTurn(24);
                        }
                    } else {
                        beginTurn(24);
                    }
                } else {
                    beginTurn(24);
                }
            }
        }
    }

    /**
     * Acts only in sub-state 1. If the player at menuIndex has cityCount above 0, findNext gets
     * menuIndex, confirmCount and choice (the count saved by beginTurn), its result replaces
     * confirmCount, and the sub-state moves to 2; otherwise it moves to 3. A repaint is requested
     * in both cases before the sub-state changes.
     */
    private void stepMovement() {
        if (this.state == 1) {
            boolean odd = false;
            if (this.players[menuIndex].cityCount > 0) {
                odd = true;
            }

            if (odd) {
                confirmCount = findNext(menuIndex, confirmCount, choice);
                game.repaintNow();
                this.state = 2;
            } else {
                game.repaintNow();
                this.state = 3;
            }

        }
    }

}
