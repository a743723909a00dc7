/*
 * Runs the turn events of a board game: salary, resolving the cell a player lands on, the donation
 * tax, paying out the shared fund, and paid space travel. Each event is a small state machine kept
 * in the shared state field. An update method advances it once per tick. A key handler lets a slot
 * whose game.partySlots value is 1 confirm. A draw method renders the panel for the current state.
 * Slots with value 2 advance on their own once waitCounter reaches 20. Money transfers are set up
 * by writing the payer into mode, the receiver into panelY and the amount into players' turn or
 * timer fields, and then calling beginTurn with the next event code.
 */
package src;
import javax.microedition.lcdui.Graphics;

/**
 * Every event handler reads and writes the same scratch fields (state, waitCounter, mode, panelY,
 * message), so only one event can be in progress at a time. Each update method treats state 0 as
 * the entry step of its event.
 */
final class GameScreen {

    GameCanvas game;

    PlayerSlot[] players;

    Deck hud;

    SoundPlayer sound;

    Coordinates panel;

    StringBuffer buffer;

    int activeSlot;

    int amount;

    int offsetX;

    /**
     * Wait counter for slots with partySlots value 2. An automatic step acts only after this
     * counter climbs to 20. The key handlers set it straight to 20, so the next update acts at
     * once.
     */
    int waitCounter;

    int duration;

    /**
     * 0-based index of the player whose turn is running, used to index players and
     * game.partySlots. mode and panelY store player numbers as this index plus one.
     */
    int currentPlayer;

    /**
     * 1-based number of the player receiving money in a transfer, or 0 for none. This is separate
     * from game.panelY, which is the screen y of the panel being drawn.
     */
    int panelY;

    /**
     * 1-based number of the paying player in a transfer, or 0 when nobody pays.
     */
    int mode;

    int[] counts;

    int[] slotIds;

    int stepCount;

    int roundCount;

    int selection;

    /**
     * Money pool that donations add to and that updateFund pays out in full before resetting it to
     * 0.
     */
    int screenHeight;

    /**
     * Coordinate pairs read two at a time. Setting cityLevel to 20 copies the pair at indices 40
     * and 41 into the player's landCount and houseCount.
     */
    int[] cellCoords;

    int offsetY;

    boolean dirty;

    int[] baseValues;

    int[][] grid;

    int[] cellYs;

    int[] bonusValues;

    int[] placedLevels;

    int[] extraValues;

    /**
     * Step within the current event. Each update, key and draw method gives the values its own
     * meaning, with 0 always as the entry step.
     */
    int state;

    /**
     * Current menu choice. drawYesNo highlights it in the travel offer, and resolveLanding sets it
     * to 2 when a player lands on one of their own listed cells.
     */
    int menuIndex;

    int lastSelected;

    /**
     * Text composed for the next event to display, usually starting with a player's label.
     */
    String message;

    /**
     * In state 1, a confirm from a slot with value 1 clears the current cell with
     * setFieldFive(cell, 0) and starts event 28. Any other slot only gets waitCounter set to 20.
     */
    private void onPaydayKey(int keyCode) {
        if (state == 1) {
            // fire, 5 and the soft key confirm
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                game.sound.play(55, false);
                if (game.partySlots[currentPlayer] == 1) {
                    setFieldFive(players[currentPlayer].cityLevel >> 1, 0);
                    beginTurn(28);
                } else {
                    waitCounter = 20;
                }
            }
        }
    }

    /**
     * Per-tick step of the salary event. In state 0, a slot with value 2 waits and then moves to
     * state 1; other slots stay in state 0 here. In any nonzero state the player gains 20 funds
     * and event 28 begins, so the payment happens on the first update after state leaves 0.
     */
    private void advanceWait() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 2) {
                // Starting from 0, the counter reaches 20 after 20 calls, so the move to state 1
                // happens on the 21st call, which also resets the counter for the next wait.
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                waitCounter = 0;
                state = 1;
                return;
            }
        } else {
            players[currentPlayer].funds += 20;
            beginTurn(28);
        }
    }

    /**
     * Drawn only in state 0. It sets game.panelY to 75 pixels above the screen centre first,
     * because every later offset on this panel is relative to it.
     */
    private void drawSalaryPanel(Graphics g) {
        game.panelY = game.centerY - 75;
        if (state == 0) {
            game.drawTopPanel(g, 100);
            game.drawText(g, "\u83b7\u5f97\u6708\u85aa", game.centerX - 28, game.panelY + 9);
            hud.drawIcon(g, 0, game.centerX - 42, game.panelY + 50);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            // The two coins blink on game.tick modulo 10. The left coin shows for remainders 3 to
            // 9 and the right one for 6 to 9, so they appear one after the other in each ten-tick
            // cycle.
            if (game.tick % 10 > 2) {
                game.drawImageClipped(g, hud.coinImage, game.centerX - 20, game.panelY + 50, 0, 27, 15, 14);
            }
            if (game.tick % 10 > 5) {
                game.drawImageClipped(g, hud.coinImage, game.centerX + 5, game.panelY + 50, 0, 27, 15, 14);
            }
            game.text.reset();
            game.drawText(g, new StringBuffer(String.valueOf(players[currentPlayer].label)).append("\u83b7\u5f9720\u4e07\u5143\u6708\u85aa.").toString(), game.centerX - 65, game.panelY + 95);
            game.drawOkKey(g);
        }
    }

    /**
     * Only in state 0: a confirm moves a slot with value 1 to state 1, and gives any other slot a
     * full waitCounter.
     */
    private void onBonusKey(int keyCode) {
        if (state == 0) {
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                game.sound.play(55, false);
                if (game.partySlots[currentPlayer] == 1) {
                    state = 1;
                } else {
                    waitCounter = 20;
                }
            }
        }
    }

    /**
     * Picks the next event from the cell the current player stands on, x = cityLevel >> 1; for
     * example, cityLevel 21 gives cell 10. Most cells fall to default: another player's cell
     * starts a toll, the player's own cell leads to building or to event 46 or 29, and an unowned
     * cell goes to event 42. The listed cells map to fixed events.
     */
    private void resolveLanding() {
        int x;
        // for a toll, mode holds the visiting player and panelY the owner, both 1-based
        switch (x = players[currentPlayer].cityLevel >> 1) {
            default: {
                // getGroup is read as a 1-based player number with 0 meaning no owner, which is
                // why it is compared with currentPlayer + 1 and indexes players after subtracting
                // one.
                if (getGroup(x) > 0) {
                    if (getGroup(x) != currentPlayer + 1) {
                        mode = currentPlayer + 1;
                        panelY = getGroup(x);
                        // On game.slot 0 the toll is always computeSlotValue(x). Other slots first
                        // check the two colCount effects below.
                        if (game.slot == 0) {
                            // The owner's turn and the visitor's timer are cleared, and the amount
                            // is written both to the visitor's turn and to the owner's timer. Both
                            // sides therefore hold the same figure when the transfer event reads
                            // them.
                            players[panelY - 1].turn = 0;
                            players[mode - 1].timer = 0;
                            players[mode - 1].turn = computeSlotValue(x);
                            players[panelY - 1].timer = players[mode - 1].turn;
                            // A visitor whose state is positive goes to event 34 instead of the
                            // plain payment event 53.
                            if (players[mode - 1].state > 0) {
                                beginTurn(34);
                                return;
                            }
                            beginTurn(53);
                            return;
                        } else {
                            // colCount 18 on the visitor cancels the toll. mode and panelY are
                            // cleared so no transfer is pending, and event 65 shows the message.
                            if (players[mode - 1].colCount == 18) {
                                message = new StringBuffer(String.valueOf(players[panelY - 1].label)).append("\u56e0\u4e3a\u5e7d\u7075\u6548\u679c\u4f18\u60e0\u5238\u4e0d\u6536\u53d6\u901a\u884c\u8d39.").toString();
                                panelY = 0;
                                mode = 0;
                                beginTurn(65);
                                return;
                            }
                            // colCount 19 on the owner makes the amount calcBaseWeight(x) instead
                            // of computeSlotValue(x). Everything else matches the plain toll.
                            if (players[panelY - 1].colCount == 19) {
                                players[panelY - 1].turn = 0;
                                players[mode - 1].timer = 0;
                                players[mode - 1].turn = calcBaseWeight(x);
                                players[panelY - 1].timer = players[mode - 1].turn;
                                if (players[mode - 1].state > 0) {
                                    beginTurn(34);
                                    return;
                                }
                                beginTurn(53);
                                return;
                            } else {
                                players[panelY - 1].turn = 0;
                                players[mode - 1].timer = 0;
                                players[mode - 1].turn = computeSlotValue(x);
                                players[panelY - 1].timer = players[mode - 1].turn;
                                if (players[mode - 1].state > 0) {
                                    beginTurn(34);
                                    return;
                                }
                                beginTurn(53);
                                return;
                            }
                        }
                    } else {
                        // On their own cell, a slot with value 2 goes to event 29 when
                        // getBuildingAt reports non-zero at positions 1, 2 and 3 alike. Otherwise
                        // it builds, through panel.show on game.slot 1 or through openBuildMenu
                        // elsewhere. A slot with value 1 goes to event 46.
                        if (game.partySlots[currentPlayer] == 2) {
                            if (getBuildingAt(players[currentPlayer].cityLevel >> 1, 1) != 0 && getBuildingAt(players[currentPlayer].cityLevel >> 1, 2) != 0 && getBuildingAt(players[currentPlayer].cityLevel >> 1, 3) != 0) {
                                menuIndex = 0;
                                lastSelected = 0;
                                beginTurn(29);
                                return;
                            }
                            if (game.slot == 1) {
                                panel.show();
                                return;
                            }
                            openBuildMenu();
                            return;
                        }
                        beginTurn(46);
                        return;
                    }
                } else {
                    beginTurn(42);
                    return;
                }
            }

            // These six cells all lead to event 54. The score bumps in this method and in
            // updateAction fire only on game.slot 1, each for its own pair of players[0].index and
            // game.savedStage. Here the pair is index 6 with stage 1.
            case 2:
            case 7:
            case 12:
            case 17:
            case 22:
            case 35: {
                if (game.slot == 1 && players[0].index == 6 && game.savedStage == 1) {
                    players[currentPlayer].score++;
                }
                beginTurn(54);
                return;
            }

            // Tolls on these six cells follow the same rules as the default branch. The difference
            // is that landing on one's own cell goes to event 42 with menuIndex 2, instead of
            // offering buildings.
            case 5:
            case 15:
            case 25:
            case 28:
            case 32:
            case 39: {
                // Only cell 39 can score here, for index 5 with stage 3.
                if (game.slot == 1 && x == 39 && players[0].index == 5 && game.savedStage == 3) {
                    players[currentPlayer].score++;
                }
                if (getGroup(x) > 0) {
                    if (getGroup(x) != currentPlayer + 1) {
                        mode = currentPlayer + 1;
                        panelY = getGroup(x);
                        if (game.slot == 0) {
                            players[panelY - 1].turn = 0;
                            players[mode - 1].timer = 0;
                            players[mode - 1].turn = computeSlotValue(x);
                            players[panelY - 1].timer = players[mode - 1].turn;
                            if (players[mode - 1].state > 0) {
                                beginTurn(34);
                                return;
                            }
                            beginTurn(53);
                            return;
                        } else {
                            if (players[mode - 1].colCount == 18) {
                                message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u56e0\u4e3a\u5e7d\u7075\u6548\u679c\u4f18\u60e0\u5238\u4e0d\u6536\u53d6\u901a\u884c\u8d39.").toString();
                                panelY = 0;
                                mode = 0;
                                beginTurn(65);
                                return;
                            }
                            if (players[panelY - 1].colCount == 19) {
                                players[panelY - 1].turn = 0;
                                players[mode - 1].timer = 0;
                                players[mode - 1].turn = calcBaseWeight(x);
                                players[panelY - 1].timer = players[mode - 1].turn;
                                if (players[mode - 1].state > 0) {
                                    beginTurn(34);
                                    return;
                                }
                                beginTurn(53);
                                return;
                            } else {
                                players[panelY - 1].turn = 0;
                                players[mode - 1].timer = 0;
                                players[mode - 1].turn = computeSlotValue(x);
                                players[panelY - 1].timer = players[mode - 1].turn;
                                if (players[mode - 1].state > 0) {
                                    beginTurn(34);
                                    return;
                                }
                                beginTurn(53);
                                return;
                            }
                        }
                    } else {
                        beginTurn(42);
                        // menuIndex is written after beginTurn(42) returns, so this value is what
                        // stays set once that call is done.
                        menuIndex = 2;
                        return;
                    }
                } else {
                    beginTurn(42);
                    return;
                }
            }

            // Sets cityLevel to 20, takes the coordinate pair at cellCoords 40 and 41 as landCount
            // and houseCount, sets tick to 4, and then starts event 55.
            case 10: {
                if (game.slot == 1 && players[0].index == 4 && game.savedStage == 1) {
                    players[currentPlayer].score++;
                }
                players[currentPlayer].cityLevel = 20;
                players[currentPlayer].landCount = cellCoords[20 * 2];
                players[currentPlayer].houseCount = cellCoords[20 * 2 + 1];
                players[currentPlayer].tick = 4;
                beginTurn(55);
                return;
            }

            // Cell 40 is the same start cell as 0 (updateAction folds 40 to 0), so both lead to
            // event 29.
            case 0:
            case 40: {
                beginTurn(29);
                return;
            }

            case 20: {
                beginTurn(56);
                return;
            }

            case 30: {
                beginTurn(57);
                return;
            }

            case 38: {
                beginTurn(58);
            }
        }
    }

    /**
     * Step machine run before a landing is resolved. State 0 sorts the player into a path. State 2
     * is the donation, state 3 random placement, and state 5 checks getFieldFive on the current
     * cell. State 6 either counts visits on another player's cell or moves on. Most paths end in
     * event 36.
     */
    private void updateAction() {
        players[currentPlayer].selected = 0;
        int x;
        // cityLevel 80 gives cell 40, which is treated as cell 0 so the start cell hits case 0 in
        // the state 6 switch.
        if ((x = players[currentPlayer].cityLevel >> 1) == 40) {
            x = 0;
        }
        if (state == 0) {
            // On game.slot 0 only pause matters: a paused player is unpaused and sent to event 38,
            // and anyone else goes straight to state 6, skipping the dirty and field checks.
            if (game.slot == 0) {
                if (players[currentPlayer].paused) {
                    game.sound.play(9, false);
                    players[currentPlayer].paused = false;
                    beginTurn(38);
                    return;
                }
                state = 6;
                return;
            } else {
                // Checked before the plain pause test, so a paused player holding more than 12
                // cities pays the donation in state 2 instead of going to event 38. With exactly
                // 12 cities the player takes the pause path.
                if (players[currentPlayer].paused && players[currentPlayer].cityCount > 12) {
                    if (game.slot == 1 && players[0].index == 0 && game.savedStage == 3) {
                        players[currentPlayer].score++;
                    }
                    if (game.slot == 1 && players[0].index == 5 && game.savedStage == 0) {
                        players[currentPlayer].score++;
                    }
                    players[currentPlayer].paused = false;
                    state = 2;
                    return;
                }
                if (players[currentPlayer].paused) {
                    if (game.slot == 1 && players[0].index == 5 && game.savedStage == 0) {
                        players[currentPlayer].score++;
                    }
                    game.sound.play(9, false);
                    players[currentPlayer].paused = false;
                    beginTurn(38);
                    return;
                } else {
                    // A dirty player is routed through the random placement in state 3, which
                    // returns to state 0 with dirty cleared, so the next update chooses state 5.
                    if (players[currentPlayer].dirty) {
                        state = 3;
                        return;
                    }
                    state = 5;
                    return;
                }
            }
        } else if (state == 2) {
            // Automatic donation after the usual wait: the player gives a tenth of population plus
            // funds, with integer division. Example: population 300 and funds 200 give turn 50,
            // and a pool of 120 in screenHeight becomes 170. A total of 299 would give 29.
            if (game.partySlots[currentPlayer] == 2) {
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                game.sound.play(10, false);
                waitCounter = 0;
                // mode is the payer and panelY is 0, so event 53 takes the amount from the player
                // with no receiver. The amount instead joins the pool.
                panelY = 0;
                mode = currentPlayer + 1;
                players[currentPlayer].turn = (players[currentPlayer].population + players[currentPlayer].funds) / 10;
                players[mode - 1].timer = 0;
                screenHeight += players[currentPlayer].turn;
                message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u628a\u603b\u8d44\u4ea7\u7684 10%\u4e5f\u5c31\u662f ").append(players[currentPlayer].turn).append("\u4e07\u5143\u6350\u732e\u7ed9\u5e0c\u671b\u5de5\u7a0b. \u603b\u91d1\u989d\u662f ").append(screenHeight).append("\u4e07\u5143.").toString();
                beginTurn(53);
                return;
            }
        } else if (state == 3) {
            // Each of the two draws writes only where getFieldFive returns 0 for the drawn cell,
            // so occupied cells are never overwritten. On game.slot 1 the first draw writes a
            // value from randomInt(1, 3) and the second writes 2. On game.slot 2 the first writes
            // 1 when randomInt(0, 2) returns 0 and 3 otherwise, and the second writes 3.
            int w = game.randomInt(0, 40);
            if (game.slot == 1) {
                if (getFieldFive(w) == 0) {
                    setFieldFive(w, game.randomInt(1, 3));
                }
                w = game.randomInt(0, 40);
                if (getFieldFive(w) == 0) {
                    setFieldFive(w, 2);
                }
            } else if (game.slot == 2) {
                if (getFieldFive(w) == 0) {
                    if (game.randomInt(0, 2) == 0) {
                        setFieldFive(w, 1);
                    } else {
                        setFieldFive(w, 3);
                    }
                }
                w = game.randomInt(0, 40);
                if (getFieldFive(w) == 0) {
                    setFieldFive(w, 3);
                }
            }
            players[currentPlayer].dirty = false;
            state = 0;
            return;
        } else if (state == 5) {
            // A positive getFieldFive on the current cell leads to event 37. Otherwise the player
            // moves on to state 6.
            if (getFieldFive(players[currentPlayer].cityLevel >> 1) > 0) {
                beginTurn(37);
                return;
            }
            state = 6;
            return;
        } else {
            if (state == 6) {
                // Cells 0, 10, 20, 30 and the six listed cells need no visit counting and go
                // straight to event 36.
                switch (x) {
                    case 0: {
                        beginTurn(36);
                        return;
                    }

                    case 2:
                    case 7:
                    case 12:
                    case 17:
                    case 22:
                    case 35: {
                        beginTurn(36);
                        return;
                    }

                    case 10: {
                        beginTurn(36);
                        return;
                    }

                    case 20: {
                        beginTurn(36);
                        return;
                    }

                    case 30: {
                        beginTurn(36);
                        return;
                    }

                    default: {
                        // Counting applies only when game.slot is above 0, the cell belongs to
                        // another player, that owner's colCount is not 17, and getFieldFour(x) is
                        // below 4.
                        if (game.slot > 0 && getGroup(x) > 0 && getGroup(x) != currentPlayer + 1 && players[getGroup(x) - 1].colCount != 17 && getFieldFour(x) < 4) {
                            switch (x) {
                                case 5:
                                case 25:
                                case 39: {
                                    // On cells 5, 25 and 39, an owner with soundOn skips counting
                                    // and goes to event 36. On 15, 28 and 32 the owner's musicOn
                                    // flag does the same.
                                    if (players[getGroup(x) - 1].soundOn) {
                                        beginTurn(36);
                                        return;
                                    } else {
                                        // The count is raised by one. An even result leads to
                                        // event 64, and an odd one breaks out to event 36 below.
                                        // Example: 1 becomes 2 and gives event 64; 0 becomes 1 and
                                        // gives event 36. Once the count reaches 4 the guard above
                                        // stops further counting.
                                        setFieldFour(players[currentPlayer].cityLevel >> 1, getFieldFour(players[currentPlayer].cityLevel >> 1) + 1);
                                        if (getFieldFour(players[currentPlayer].cityLevel >> 1) % 2 != 1) {
                                            beginTurn(64);
                                            return;
                                        } else {
                                            break;
                                        }
                                    }
                                }

                                case 15:
                                case 28:
                                case 32: {
                                    if (players[getGroup(x) - 1].musicOn) {
                                        beginTurn(36);
                                        return;
                                    } else {
                                        setFieldFour(players[currentPlayer].cityLevel >> 1, getFieldFour(players[currentPlayer].cityLevel >> 1) + 1);
                                        if (getFieldFour(players[currentPlayer].cityLevel >> 1) % 2 != 1) {
                                            beginTurn(64);
                                            return;
                                        } else {
                                            break;
                                        }
                                    }
                                }

                                default: {
                                    setFieldFour(players[currentPlayer].cityLevel >> 1, getFieldFour(players[currentPlayer].cityLevel >> 1) + 1);
                                    if (getFieldFour(players[currentPlayer].cityLevel >> 1) % 2 != 1) {
                                        beginTurn(64);
                                        return;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } else {
                            beginTurn(36);
                            return;
                        }
                    }

                }
            }
            // Reached by a break from the counting switch and by any state other than 0, 2, 3 and
            // 5. All of these end in event 36.
            beginTurn(36);
        }
    }

    /**
     * Drawn only in state 2, the donation step that updateAction enters for paused players with
     * more than 12 cities.
     */
    private void drawTaxPanel(Graphics g) {
        if (state == 2) {
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 80);
            game.drawText(g, "\u4ea4\u7a0e", game.centerX - 32, game.panelY + 9);
            game.text.reset();
            game.drawText(g, "\u62e5\u670913\u4e2a\u4ee5\u4e0a\u5730\u7684\u5730\u4e3b\u6bcf\u7ecf\u8fc7\u4e00\u6b21\u51fa\u53d1\u70b9\u4e0d\u9700\u8981\u4ea4\u6708\u85aa, \u4f46\u662f\u9700\u8981\u50cf\u793e\u4f1a\u798f\u5229\u673a\u6784\u4ea4\u603b\u8d44\u4ea7\u768410%\u7684\u94b1.", game.centerX - 65, game.panelY + 30);
            game.drawOkKey(g);
        }
    }

    /**
     * Key-driven form of the donation in updateAction's state 2. A slot with value 1 pays at once;
     * any other slot gets waitCounter set to 20 so its automatic path pays on the next update.
     */
    private void onDonationKey(int keyCode) {
        if (state == 2) {
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                game.sound.play(55, false);
                if (game.partySlots[currentPlayer] == 1) {
                    panelY = 0;
                    mode = currentPlayer + 1;
                    players[currentPlayer].turn = (players[currentPlayer].population + players[currentPlayer].funds) / 10;
                    players[mode - 1].timer = 0;
                    screenHeight += players[currentPlayer].turn;
                    message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u628a\u603b\u8d44\u4ea7\u7684 10%\u4e5f\u5c31\u662f ").append(players[currentPlayer].turn).append("\u4e07\u5143\u6350\u732e\u7ed9\u5e0c\u671b\u5de5\u7a0b. \u603b\u91d1\u989d\u662f ").append(screenHeight).append("\u4e07\u5143.").toString();
                    beginTurn(53);
                } else {
                    waitCounter = 20;
                }
            }
        }
    }

    /**
     * Fund payout event. State 0 picks 1 when the pool in screenHeight is positive and 2 when it
     * is empty. States 1 and 2 wait for a confirm or for 20 updates, then add 2, turning 1 into 3
     * and 2 into 4. State 3 pays out, and state 4 ends with event 29 and no payment.
     */
    private void updateFund() {
        if (state == 0) {
            if (game.slot == 1 && players[0].index == 5 && game.savedStage == 1) {
                players[currentPlayer].score++;
            }
            if (screenHeight > 0) {
                state = 1;
                return;
            }
            state = 2;
            return;
        } else if (state == 1 || state == 2) {
            // A slot with value 1 never advances here. Its move from 1 or 2 comes only from
            // onFundConfirmKey.
            if (game.partySlots[currentPlayer] == 1) {
                return;
            } else if (waitCounter < 20) {
                waitCounter++;
                return;
            } else {
                waitCounter = 0;
                state += 2;
                return;
            }
        } else if (state == 3) {
            // The player is the receiver and nobody pays. The whole pool goes into timer for event
            // 52 and screenHeight is reset, so a pool of 170 is paid once as 170 and leaves 0.
            panelY = currentPlayer + 1;
            mode = 0;
            players[currentPlayer].timer = screenHeight;
            message = new StringBuffer(String.valueOf(players[currentPlayer].label)).append("\u83b7\u5f97\u793e\u4f1a\u798f\u5229\u57fa\u91d1 ").append(screenHeight).append("\u4e07\u5143.").toString();
            screenHeight = 0;
            beginTurn(52);
            return;
        } else if (state == 4) {
            beginTurn(29);
            return;
        } else {
            return;
        }
    }

    /**
     * Shown only in states 1 and 2, the waiting states of updateFund. State 1 shows the pool
     * amount; state 2 shows the text for an empty pool.
     */
    private void drawFundPanel(Graphics g) {
        if (state > 0 && state < 3) {
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 125);
            game.drawImageClipped(g, hud.fundImage, game.centerX - 42, game.panelY + 50, 231, 40, 85, 39);
            game.text.reset();
            game.drawText(g, "\u793e\u4f1a\u798f\u5229\u57fa\u91d1", game.centerX - 36, game.panelY + 9);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            if (state == 1) {
                game.drawText(g, new StringBuffer("\u628a\u4e4b\u524d\u79ef\u7d2f\u7684\u793e\u4f1a\u798f\u5229\u57fa\u91d1\u62ff\u8d70\u5427. \u662f ").append(screenHeight).append("\u4e07\u5143.").toString(), game.centerX - 65, game.panelY + 95);
            } else {
                game.drawText(g, "\u6ca1\u6709\u79ef\u7d2f\u793e\u4f1a\u798f\u5229\u57fa\u91d1.", game.centerX - 65, game.panelY + 95);
            }
            game.drawOkKey(g);
        }
    }

    /**
     * Adding 2 to state mirrors the automatic path in updateFund, turning the pay state 1 into 3
     * and the empty state 2 into 4.
     */
    private void onFundConfirmKey(int keyCode) {
        if (state == 1 || state == 2) {
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                game.sound.play(55, false);
                if (game.partySlots[currentPlayer] == 1) {
                    state += 2;
                } else {
                    waitCounter = 20;
                }
            }
        }
    }

    /**
     * State 0 sends a player holding travelPass 1 to state 1. Otherwise, funds of 20 or more lead
     * to the offer state 2 for a slot with value 1, but straight to the purchase state 3 for any
     * other slot. Less than 20 leads to state 4, so funds of 19 reach state 4 and funds of 20 do
     * not. States 1, 3 and 4 act in this method only for slot value 2, after the usual 20-update
     * wait.
     */
    private void updateSpaceTravel() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 1) {
                if (players[currentPlayer].travelPass == 1) {
                    state = 1;
                    return;
                }
                if (players[currentPlayer].funds >= 20) {
                    state = 2;
                    return;
                }
                state = 4;
                return;
            }
            if (players[currentPlayer].travelPass == 1) {
                state = 1;
                return;
            }
            if (players[currentPlayer].funds >= 20) {
                state = 3;
                return;
            }
            state = 4;
            return;
        } else if (state == 1) {
            if (game.partySlots[currentPlayer] == 2) {
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                game.sound.play(46, false);
                beginTurn(30);
                return;
            }
        } else if (state == 3) {
            if (game.partySlots[currentPlayer] == 2) {
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                // State 3 is entered only with funds of at least 20. The 20 goes to the owner of
                // cell 30 when getGroup(30) names one; otherwise it is simply removed from the
                // player's funds. Either way travelPass becomes 1 and event 29 follows.
                if (getGroup(30) == 0) {
                    players[currentPlayer].funds -= 20;
                    players[currentPlayer].travelPass = 1;
                    beginTurn(29);
                    return;
                } else {
                    players[currentPlayer].travelPass = 1;
                    players[currentPlayer].funds -= 20;
                    players[getGroup(30) - 1].funds += 20;
                    beginTurn(29);
                    return;
                }
            }
        } else if (state == 4) {
            if (game.partySlots[currentPlayer] == 2) {
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                game.sound.play(55, false);
                waitCounter = 0;
                beginTurn(29);
                return;
            }
        }
    }

    /**
     * game.panelY is set before anything is drawn because every offset below is relative to it.
     * States 1 and 3 show the ship image, state 2 shows cell 30's icon and label with a yes/no
     * choice marked by menuIndex, and state 4 shows only the shortage text.
     */
    private void drawSpaceTravelPanel(Graphics g) {
        game.panelY = game.centerY - 75;
        game.drawTopPanel(g, 140);
        game.text.reset();
        game.drawText(g, "\u5b87\u5b99\u65c5\u884c", game.centerX - 18, game.panelY + 9);
        game.drawOkKey(g);
        if (state == 1) {
            drawState(g, currentPlayer, game.centerX, game.panelY + 65);
            game.drawImageClipped(g, hud.shipImage, game.centerX - 50, game.panelY + 30, 0, 0, 101, 55);
            game.drawText(g, "\u5229\u7528\u5de6\u53f3\u952e\u9009\u62e9\u8981\u5b87\u5b99\u65c5\u884c\u7684\u76ee\u7684\u5730. \u8def\u8fc7\u51fa\u53d1\u5730\u65f6\u5c06\u6536\u5230\u6708\u85aa.", game.centerX - 65, game.panelY + 90);
            return;
        } else if (state == 2) {
            hud.drawIcon(g, 30, game.centerX - 42, game.panelY + 50);
            Deck.drawLabel(g, game.centerX, game.panelY + 60, 30);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 75, true, true, false);
            game.drawText(g, "\u662f\u5426\u4ea420\u4e07\u5143\u7ed9\u54e5\u4f26\u6bd4\u4e9a\u53f7, \u79fb\u52a8\u5230\u5b87\u5b99\u505c\u8f66\u573a?", game.centerX - 65, game.panelY + 90);
            game.drawYesNo(g, menuIndex, game.panelY + 150);
            return;
        } else if (state == 3) {
            drawState(g, currentPlayer, game.centerX, game.panelY + 65);
            game.drawImageClipped(g, hud.shipImage, game.centerX - 50, game.panelY + 30, 0, 0, 101, 55);
            if (getGroup(30) == 0) {
                game.drawText(g, new StringBuffer(String.valueOf(players[currentPlayer].label)).append("\u4e0b\u4e00\u6b21\u53ef\u4ee5\u5230\u4efb\u4f55\u5730\u65b9\u5b87\u5b99\u65c5\u884c.").toString(), game.centerX - 65, game.panelY + 90);
                return;
            } else {
                game.drawText(g, new StringBuffer(String.valueOf(players[currentPlayer].label)).append("\u53ef\u4ee5\u53bb\u4efb\u4f55\u5730\u65b9\u5b87\u5b99\u65c5\u884c. \u4ea4\u4e86").append(players[getGroup(30) - 1].label).append("\u4e07\u5143.").toString(), game.centerX - 65, game.panelY + 90);
                return;
            }
        } else if (state == 4) {
            game.drawText(g, "\u6240\u6301\u91d1\u4e0d\u8db320\u4e07\u5143 \u65e0\u6cd5\u5b87\u5b99\u65c5\u884c.", game.centerX - 65, game.panelY + 30);
            return;
        } else {
            return;
        }
    }
}
