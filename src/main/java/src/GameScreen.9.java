/*
 * Runs a set of board-game turn screens that show a panel, wait for the player, and then hand
 * control on through beginTurn with a numeric phase code. Each screen is split into an update
 * method run every tick, a paint method and a key handler, and all three share the state field as
 * the step within the screen. A key handler or tick therefore acts only in the step that its paint
 * method shows. A slot marked 1 in partySlots advances as soon as a confirm key is pressed, while
 * a slot marked 2 waits on the pause counter. Payments carry the payer in mode and the receiver in
 * payee as 1-based player numbers, with the owed sum in the payer's timer and a reward in the
 * payee's turn field.
 */
package src;

import javax.microedition.lcdui.Graphics;

final class GameScreen {

    /**
     * Canvas supplying partySlots, sound, the text box, drawing helpers and the centre coordinates
     * that every screen here uses.
     */
    GameCanvas game;
    SoundPlayer sound;
    Coordinates panel;
    MapRenderer hud;
    /**
     * Per-player records indexed from 0; mode and payee index into it as their value minus one.
     */
    PlayerSlot[] players;

    int payee;         // 1-based index of the receiving player, 0 if none

    String message;    // Text shown in the message box
    StringBuffer buffer;
    int amount;
    /**
     * Value passed to findNext when browsing lands to dispose of; the disposal keys set it to 0 or
     * 1.
     */
    int choice;
    int mode;          // 1-based index of the paying player, 0 if none
    /**
     * Phase code this screen was entered with; payment and disposal screens read it to choose
     * which phase to resume (28 or 29) or to re-enter the same phase.
     */
    int phase;
    int state;         // Step within the current screen
    int frame;
    int anim;
    int offsetX;
    int diceY;
    int pause;         // Frames waited before a computer player goes on
    int activeSlot;
    int currentPlayer; // Current player index
    int streak;
    int step;

    boolean dirty;

    /**
     * Set to 45 instead of calling beginTurn when a payer cannot cover the sum during phase 28;
     * nothing shown here reads it.
     */
    int state2;
    int menuIndex;     // Selected menu option
    int lastSelected;  // Last selected menu option
    /**
     * Index of the land currently offered for disposal; findNext advances it from its previous
     * value, and it indexes landNames and the city card drawing.
     */
    int confirmCount;

    int[] diceValues;
    int[] values;
    int[] counts;
    int[] ranks;
    int[] levels;
    int[] flags;
    int[] baseValues;  // Land purchase prices
    int[] baseScores;  // Expected land income
    int[] timers;
    int[][] matrix;
    int[][] iconIndices;
    int[] offsetsX;
    int[] offsetsY;
    int[] coords;

    /**
     * Land names indexed by land index, which is the player's cityLevel shifted right by one.
     */
    String[] landNames;

    /**
     * Tick for a two-step screen. In step 0 a slot marked 2 counts pause up to 20 and then moves
     * to step 1, while a slot marked 1 waits for the key handler. Any later step calls
     * beginTurn(28). Starting from pause 0, that gives 20 counting ticks, one tick that sets step
     * 1, and beginTurn on the tick after.
     */
    private void tickPause() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 2) {
                if (pause < 20) {
                    pause++;
                    return;
                }
                pause = 0;
                state = 1;
                return;
            }
        } else {
            beginTurn(28);
        }
    }

    private void paintTollSummary(Graphics g) {
        if (state == 0) {
            // Anchors the panel 90 pixels above the screen centre; the portrait and text offsets
            // below are relative to panelY.
            game.panelY = game.centerY - 90;
            game.drawTopPanel(g, 90);
            // With a payer set, the sprite portrait is drawn instead of the card portrait, both
            // for currentPlayer.
            if (mode > 0) {
                drawSprite(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            } else {
                drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            }
            game.textBox.update();
            game.drawText(g, message, game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * Handles the confirm keys (-6, -5 and 5) in step 0. A slot marked 1 moves to step 1 at once.
     * Any other slot gets pause set to 20, so a tick that counts pause up to 20 or 10 finds the
     * limit already reached and advances on its next call.
     */
    private void onFireKeyIdle(int keyCode) {
        if (state == 0) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        state = 1;
                        return;
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Same two-step pattern as tickPause, but a slot marked 2 waits only 10 ticks and the later
     * step calls beginTurn(36).
     */
    private void tickWaitShort() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 2) {
                if (pause < 10) {
                    pause++;
                    return;
                }
                pause = 0;
                state = 1;
                return;
            }
        } else {
            beginTurn(36);
        }
    }

    private void paintCommunicationFee(Graphics g) {
        if (state == 0) {
            game.panelY = game.centerY - 90;
            game.drawTopPanel(g, 70);
            game.drawText(g, "\u884c\u60c5\u4e0a\u5347", game.centerX - 28, game.panelY + 9);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            game.textBox.update();
            StringBuffer sb = new StringBuffer();
            sb.append("\u901a\u4fe1\u8d39\u4e0a\u5347 ");
            // The land index (cityLevel halved, rounded down) goes to getFieldFour, whose result
            // is halved again and scaled by 50 before being shown with a percent sign; a result of
            // 5 gives 2 * 50 = 100.
            int val = (getFieldFour(players[currentPlayer].cityLevel >> 1) >> 1) * 50;
            sb.append(val).append("%.");
            game.drawText(g, sb.toString(), game.centerX - 65, game.panelY + 70);
        }
    }

    private void onFireKeyInfo(int keyCode) {
        if (state == 0) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        state = 1;
                        return;
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Same pattern as tickPause with a 20-tick wait, ending in beginTurn(29).
     */
    private void tickWaitLong() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 2) {
                if (pause < 20) {
                    pause++;
                    return;
                }
                pause = 0;
                state = 1;
                return;
            }
        } else {
            beginTurn(29);
        }
    }

    private void paintSpecial(Graphics g) {
        if (state == 0) {
            game.panelY = game.centerY - 90;
            game.drawTopPanel(g, 90);
            game.drawText(g, "\u7279\u6b8a", game.centerX - 28, game.panelY + 9);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, true);
            game.textBox.update();
            game.drawText(g, message, game.centerX - 65, game.panelY + 70);
        }
    }

    private void onFireKeyStatus(int keyCode) {
        if (state == 0) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        state = 1;
                        return;
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Moves the payer's owed sum, held in players[mode - 1].timer. Step 0 checks whether the
     * payer's funds cover the sum. When they do and a payee is set, the sum is deducted here and
     * beginTurn(52) follows; without a payee the deduction waits for step 2. A payer who cannot
     * cover the sum sends the game to phase 45, or in phase 28 only records 45 in state2.
     */
    private void updateTransfer() {
        if (state == 0) {
            if (players[mode - 1].funds >= players[mode - 1].timer) {
                if (payee > 0) {
                    players[mode - 1].funds -= players[mode - 1].timer;
                    // When game.slot is above 0, currentPlayer's rent rises by 2 and is clamped at
                    // 10, and the sound stops once the cap is reached; rent 9 becomes 11 and is
                    // held to 10.
                    if (game.slot > 0) {
                        players[currentPlayer].rent += 2;
                        if (players[currentPlayer].rent >= 10) {
                            game.sound.cancelSound();
                            players[currentPlayer].rent = 10;
                        }
                    }
                    beginTurn(52);
                } else {
                    // Without a payee, rent rises by only 1, with the same cap of 10.
                    if (game.slot > 0) {
                        players[currentPlayer].rent++;
                        if (players[currentPlayer].rent >= 10) {
                            game.sound.cancelSound();
                            players[currentPlayer].rent = 10;
                        }
                    }
                    game.sound.playSound(10, false);
                    // The sound just started is cancelled at once when the current slot is marked
                    // 1.
                    if (game.partySlots[currentPlayer] == 1) {
                        game.sound.cancelSound();
                    }
                    state = 1;
                }
            } else {
                // In phase 28 state stays 0, so each tick repeats the funds check until the funds,
                // the sum or the phase change elsewhere.
                if (phase == 28) {
                    state = 0;
                    state2 = 45;
                } else {
                    beginTurn(45);
                }
            }
        } else if (state == 1) {
            // Step 1 waits 20 ticks only when the payer's slot is marked 2; otherwise
            // onFireKeyPayment moves the screen to step 2.
            if (game.partySlots[mode - 1] == 2) {
                if (pause < 20) {
                    pause++;
                    return;
                }
                pause = 0;
                state = 2;
                return;
            }
        } else if (state == 2) {
            // The owed sum is deducted here for the no-payee path, since step 0 skipped that
            // deduction.
            players[mode - 1].funds -= players[mode - 1].timer;
            // A payer who is still active has the sum, mode and payee cleared before returning to
            // phase 28 or 29; an inactive payer goes to 29 with mode and timer left set.
            if (players[mode - 1].active) {
                players[mode - 1].timer = 0;
                mode = 0;
                payee = 0;
                if (phase == 28) {
                    beginTurn(28);
                } else {
                    beginTurn(29);
                }
            } else {
                beginTurn(29);
            }
        }
    }

    /**
     * Drawn only in step 1, using the payer's sprite taken from mode - 1.
     */
    private void paintPaymentAmount(Graphics g) {
        if (state == 1) {
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 105);
            game.drawText(g, "\u652f\u4ed8  \u91d1\u989d", game.centerX - 22, game.panelY + 9);
            drawSprite(g, mode - 1, game.centerX, game.panelY + 65, true, true, false);
            game.textBox.update();
            game.drawText(g, message, game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * Confirm in step 1. A current slot marked 1 jumps to step 2; any other slot gets pause 20, so
     * updateTransfer's 20-tick wait ends on its next tick.
     */
    private void onFireKeyPayment(int keyCode) {
        if (state == 1) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        state = 2;
                        return;
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Credits the payee with the sum stored in that player's turn field and builds the message in
     * step 0. Step 1 waits for the key, or for 20 ticks when the current slot is marked 2. It then
     * goes to step 2, or to step 3 when a payer exists and is no longer active. Steps 2 and 3
     * clear the payer and payee fields so later screens start with neither set.
     */
    private void updateReward() {
        if (state == 0) {
            players[payee - 1].selected = 2;
            // The credit happens only in step 0, which moves straight to step 1, so repeated ticks
            // never add it twice.
            players[payee - 1].funds += players[payee - 1].turn;
            game.sound.playSound(9, false);
            // With a payer, the message names both players; an inactive payer gets a longer
            // variant of the same text.
            if (mode > 0) {
                if (players[mode - 1].active) {
                    message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u7ed9 ")
                            .append(players[payee - 1].label).append("\u652f\u4ed8\u4e86")
                            .append(players[payee - 1].turn).append("\u4e07\u5143.").toString();
                } else {
                    message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u7ed9 ")
                            .append(players[payee - 1].label).append("\u652f\u4ed8\u4e86")
                            .append(players[payee - 1].turn)
                            .append("\u4e07\u5143. \u5bfc\u81f4\u7834\u4ea7.").toString();
                }
                if (game.partySlots[mode - 1] == 1) {
                    game.sound.cancelSound();
                }
            } else {
                // With no payer, the message names only the receiver and the sum.
                message = new StringBuffer(String.valueOf(players[payee - 1].label)).append("\u83b7\u5f97 ")
                        .append(players[payee - 1].turn).append("\u4e07\u5143.").toString();
            }
            state = 1;
            return;
        }
        if (state == 1) {
            if (game.partySlots[currentPlayer] == 2) {
                if (pause < 20) {
                    pause++;
                    return;
                }
                pause = 0;
                if (mode > 0) {
                    if (players[mode - 1].active) {
                        state = 2;
                        return;
                    }
                    state = 3;
                    return;
                }
                state = 2;
                return;
            }
        } else {
            if (state == 2) {
                if (mode > 0) {
                    // The payer's timer is cleared through a saved reference after mode is reset
                    // to 0, since mode - 1 can no longer reach the payer after that.
                    players[mode - 1].selected = 0;
                    PlayerSlot payer = players[mode - 1];
                    mode = 0;
                    payer.timer = 0;
                }
                players[payee - 1].selected = 0;
                players[payee - 1].turn = 0;
                payee = 0;
                if (phase == 28) {
                    beginTurn(28);
                } else {
                    beginTurn(29);
                }
                return;
            }
            if (state == 3) {
                if (mode > 0) {
                    players[mode - 1].selected = 0;
                    players[mode - 1].timer = 0;
                    PlayerSlot payer = players[mode - 1];
                    mode = 0;
                    payer.timer = 0;
                    // Step 3 also resets activeSlot and always returns to phase 29, whatever the
                    // phase.
                    activeSlot = 0;
                }
                players[payee - 1].selected = 0;
                players[payee - 1].turn = 0;
                payee = 0;
                beginTurn(29);
            }
        }
    }

    /**
     * Draws step 1 of updateReward, animating on a ten-frame cycle taken from game.tick.
     */
    private void paintPaymentDetails(Graphics g) {
        if (state == 1) {
            int t = game.tick % 10;
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 85);
            if (mode > 0) {
                game.drawText(g, "\u652f\u4ed8\u91d1\u989d", game.centerX - 22, game.panelY + 9);
                drawSprite(g, mode - 1, game.centerX - 40, game.panelY + 65, true, true, false);
                drawCard(g, payee - 1, game.centerX + 40, game.panelY + 65, true, true, false);
                // Each value of t picks one of ten regions of iconImage and a position. The x
                // position moves from centerX - 21 at t 0 to centerX + 18 at t 9. The y position
                // rises from panelY + 45 to panelY + 25 at t 4 and 5 and falls back, tracing an
                // arc from the payer's side to the payee's.
                switch (t) {
                    case 0:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX - 21, game.panelY + 45, 37, 0, 3, 5);
                        break;
                    case 1:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX - 22, game.panelY + 45, 31, 0, 5, 5);
                        break;
                    case 2:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX - 11, game.panelY + 35, 9, 0, 3, 8);
                        break;
                    case 3:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX - 14, game.panelY + 35, 0, 0, 8, 8);
                        break;
                    case 4:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX - 1, game.panelY + 25, 26, 0, 3, 13);
                        break;
                    case 5:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX - 6, game.panelY + 25, 13, 0, 12, 13);
                        break;
                    case 6:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX + 10 - 1, game.panelY + 35, 9, 0, 3, 8);
                        break;
                    case 7:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX + 10 - 4, game.panelY + 35, 0, 0, 8, 8);
                        break;
                    case 8:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX + 20 - 1, game.panelY + 45, 37, 0, 3, 5);
                        break;
                    case 9:
                        game.drawImageClipped(g, game.effects.iconImage, game.centerX + 20 - 2, game.panelY + 45, 31, 0, 5, 5);
                        break;
                }
                // Item images appear in stages: none for t 0 to 2, one for t 3 to 5, and a second
                // from t 6 to 9.
                if (t > 2) {
                    game.drawImageClipped(g, hud.itemImage, game.centerX + 20, game.panelY + 50, 0, 27, 15, 14);
                }
                if (t > 5) {
                    game.drawImageClipped(g, hud.itemImage, game.centerX + 45, game.panelY + 50, 0, 27, 15, 14);
                }
            } else {
                // Without a payer, only the payee's card is drawn, centred, and the two item
                // images sit nearer the centre.
                game.drawText(g, "\u652f\u4ed8\u91d1\u989d", game.centerX - 22, game.panelY + 9);
                drawCard(g, payee - 1, game.centerX, game.panelY + 65, true, true, false);
                if (t > 2) {
                    game.drawImageClipped(g, hud.itemImage, game.centerX - 20, game.panelY + 50, 0, 27, 15, 14);
                }
                if (t > 5) {
                    game.drawImageClipped(g, hud.itemImage, game.centerX + 5, game.panelY + 50, 0, 27, 15, 14);
                }
            }
            game.textBox.update();
            game.drawText(g, message, game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * Confirm in step 1 repeats the branch that updateReward makes after its wait: step 3 only for
     * a payer who is no longer active, otherwise step 2. A current slot not marked 1 gets pause
     * 20, so the wait ends on the next tick.
     */
    private void onFireKeyPaymentChoice(int keyCode) {
        if (state == 1) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        if (mode > 0) {
                            if (players[mode - 1].active) {
                                state = 2;
                                return;
                            }
                            state = 3;
                            return;
                        } else {
                            state = 2;
                            return;
                        }
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Step 0 marks the current player and sends a slot marked 1 to the menu in step 1. Any other
     * slot decides on its own. The land index is cityLevel halved, so cityLevel 11 gives land 5.
     * The purchase goes ahead only when funds reach the price and getGroup does not already return
     * this player's 1-based number.
     */
    private void updateBuyLand() {
        if (state == 0) {
            players[currentPlayer].selected = 2;
            if (game.partySlots[currentPlayer] == 1) {
                state = 1;
                return;
            }
            int land = players[currentPlayer].cityLevel >> 1;
            if (baseValues[land] <= players[currentPlayer].funds && getGroup(land) != currentPlayer + 1) {
                players[currentPlayer].selected = 2;
                game.sound.playSound(52, false);
                // Funds fall and population rises by the same price, cityCount grows by one, and
                // the owner is recorded 1-based through setGroup and then saved with saveOwner.
                players[currentPlayer].funds -= baseValues[land];
                players[currentPlayer].population += baseValues[land];
                players[currentPlayer].cityCount++;
                setGroup(land, currentPlayer + 1);
                game.saveOwner();
                // These six land indices end the turn right after purchase via beginTurn(29); all
                // others go on to the digit check.
                switch (land) {
                    case 5:
                    case 15:
                    case 25:
                    case 28:
                    case 32:
                    case 39:
                        beginTurn(29);
                        break;
                    default:
                        // When getDigitAt is nonzero at positions 1, 2 and 3 for this land, the
                        // menu cursor is reset and the turn ends. Otherwise game.slot 1 calls
                        // panel.update, and any other slot calls decideAction.
                        if (getDigitAt(players[currentPlayer].cityLevel >> 1, 1) != 0 && getDigitAt(players[currentPlayer].cityLevel >> 1, 2) != 0 && getDigitAt(players[currentPlayer].cityLevel >> 1, 3) != 0) {
                            menuIndex = 0;
                            lastSelected = 0;
                            beginTurn(29);
                            return;
                        }
                        if (game.slot == 1) {
                            panel.update();
                            return;
                        }
                        decideAction();
                        return;
                }
            } else {
                // Without enough funds, or when the land already belongs to this player, the
                // cursor is reset and the game moves to phase 29.
                menuIndex = 0;
                lastSelected = 0;
                beginTurn(29);
            }
        }
    }

    private void paintBuyLand(Graphics g) {
        if (state == 1) {
            int c = players[currentPlayer].cityLevel >> 1;
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 120);
            game.textBox.update();
            game.drawText(g, "\u571f\u5730\u8d2d\u4e70", game.centerX - 22, game.panelY + 10);
            hud.drawCityCard(g, c, game.centerX - 65, game.panelY + 50);
            MapRenderer.drawCityName(g, game.centerX - 28, game.panelY + 60, c);
            game.drawText(g, "\u571f\u5730\u8d2d\u4e70", game.centerX + 22, game.panelY + 45);
            game.drawText(g, "\u571f\u5730\u5904\u7f6e", game.centerX + 22, game.panelY + 60);
            game.drawText(g, "\u56de\u5408\u7ed3\u675f", game.centerX + 22, game.panelY + 75);
            // The cursor row sits 15 pixels per option below panelY + 45, so menuIndex 2 lands at
            // panelY + 75 beside the third entry; subtracting game.blink shifts it sideways.
            game.drawText(g, ">", game.centerX + 12 - game.blink, game.panelY + 45 + menuIndex * 15);
            g.setColor(74, 27, 143);
            // Fills a 130 by 50 box behind the land name, price and income lines.
            GameCanvas.fillClipRectAlt(g, game.centerX - 65, game.panelY + 95, 130, 50);
            game.drawText(g, landNames[c], game.centerX - 60, game.panelY + 100);
            StringBuffer buffer = new StringBuffer();
            buffer.append("\u8d2d\u4e70\u8d39\u7528 ").append(baseValues[c]).append("\u4e07\u5143");
            game.drawText(g, buffer.toString(), game.centerX - 60, game.panelY + 115);
            buffer = new StringBuffer();
            buffer.append("\u9884\u671f\u6536\u76ca ").append(baseScores[c]).append("\u4e07\u5143");
            game.drawText(g, buffer.toString(), game.centerX - 60, game.panelY + 130);
            game.drawOkKey(g);
        }
    }

    /**
     * Confirm sends menu entries 0 and 1 to phases 43 and 44, keeping the choice in lastSelected;
     * entry 2 resets both indices and ends with phase 29.
     */
    private void onKeyBuyLand(int keyCode) {
        if (state == 1) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53:
                    game.sound.playSound(55, false);
                    switch (menuIndex) {
                        case 0:
                            lastSelected = menuIndex;
                            beginTurn(43);
                            break;
                        case 1:
                            lastSelected = menuIndex;
                            beginTurn(44);
                            break;
                        case 2:
                            menuIndex = 0;
                            lastSelected = 0;
                            beginTurn(29);
                            break;
                    }
                    break;
                // Keys -2 and 8 move down and wrap from 2 to 0, and keys -1 and 2 move up and wrap
                // from 0 to 2, which keeps menuIndex within 0 to 2.
                case -2:
                case 56: // Number 8
                    game.sound.playSound(2, false);
                    if (menuIndex == 2) {
                        menuIndex = 0;
                    } else {
                        menuIndex += 1;
                    }
                    break;

                case -1:
                case 50: // Number 2
                    game.sound.playSound(2, false);
                    if (menuIndex == 0) {
                        menuIndex = 2;
                    } else {
                        menuIndex -= 1;
                    }
                    break;
            }
        }
    }

    /**
     * Buys the current land without a menu, whichever slot is playing. In step 0, a land already
     * owned by this player leads to step 2. An affordable land is bought with the same bookkeeping
     * as updateBuyLand, then the game moves to phase 29 for the six listed indices or 46
     * otherwise. An unaffordable land leads to step 1.
     */
    private void updateBuyLandPrompt() {
        int c = players[currentPlayer].cityLevel >> 1;
        if (state == 0) {
            if (getGroup(c) == currentPlayer + 1) {
                state = 2;
            } else {
                if (players[currentPlayer].funds >= baseValues[c]) {
                    players[currentPlayer].selected = 2;
                    game.sound.playSound(52, false);
                    players[currentPlayer].funds -= baseValues[c];
                    players[currentPlayer].population += baseValues[c];
                    players[currentPlayer].cityCount++;
                    setGroup(c, currentPlayer + 1);
                    game.saveOwner();
                    switch (c) {
                        case 5:
                        case 15:
                        case 25:
                        case 28:
                        case 32:
                        case 39:
                            beginTurn(29);
                            break;
                        default:
                            beginTurn(46);
                            break;
                    }
                } else {
                    state = 1;
                }
            }
        }
    }

    /**
     * Picks the note from the step: step 1 shows the too-little-funds text and step 2 the
     * already-owned text, while step 0 draws nothing.
     */
    private void paintLandPrompt(Graphics g) {
        String note = "";
        if (state == 1) {
            note = "\u6240\u6301\u91d1\u4e0d\u8db3 \u4e0d\u80fd\u8d2d\u4e70\u571f\u5730.";
        } else if (state == 2) {
            note = "\u5df2\u7ecf\u8d2d\u4e70\u7684\u571f\u5730. \u5904\u7f6e\u571f\u5730\u6216\u7ed3\u675f\u6b64\u56de\u5408.";
        }
        if (state > 0) {
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 120);
            game.drawText(g, "\u8d2d\u4e70\u571f\u5730", game.centerX - 22, game.panelY + 9);
            drawIcon(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            game.textBox.update();
            game.drawText(g, note, game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * In either note step, a confirm key moves the game to phase 42.
     */
    private void onKeyLandSkip(int keyCode) {
        if (state == 1 || state == 2) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    beginTurn(42);
                    break;
            }
        }
    }

    /**
     * Step 0 decides whether any land can be offered. In phase 42 one owned land is enough, but in
     * other phases the player must own at least two; otherwise step 4 shows the nothing-to-dispose
     * message. Step 1 asks findNext for the next land from confirmCount using choice, stores the
     * result back in confirmCount, and moves to step 2.
     */
    private void updateDisposeLand() {
        if (state == 0) {
            if (phase == 42) {
                state = players[currentPlayer].cityCount > 0 ? 1 : 4;
            } else {
                state = players[currentPlayer].cityCount > 1 ? 1 : 4;
            }
        } else if (state == 1) {
            confirmCount = findNext(currentPlayer, confirmCount, choice);
            state = 2;
        }
    }

    /**
     * Panel and title are drawn in every step; steps 0 and 1 are each passed through by a single
     * update and show nothing more.
     */
    private void paintDisposeLand(Graphics g) {
        game.panelY = game.centerY - 75;
        game.drawTopPanel(g, 120);
        game.textBox.update();
        game.drawText(g, "\u5904\u7f6e\u571f\u5730", game.centerX - 22, game.panelY + 10);
        if (state == 2) {
            g.setColor(74, 27, 143);
            GameCanvas.fillClipRectAlt(g, game.centerX - 65, game.panelY + 95, 130, 50);
            hud.drawCityCard(g, confirmCount, game.centerX - 65, game.panelY + 50);
            MapRenderer.drawCityName(g, game.centerX - 28, game.panelY + 60, confirmCount);
            game.drawText(g, "\u5904\u7f6e", game.centerX + 25, game.panelY + 45);
            game.drawText(g, "\u4e0d\u5904\u7f6e", game.centerX + 25, game.panelY + 60);
            game.drawText(g, ">", game.centerX + 15 - game.blink, game.panelY + 45 + menuIndex * 15);
            game.drawText(g, landNames[confirmCount], game.centerX - 60, game.panelY + 100);
            StringBuffer buffer = new StringBuffer();
            // The disposal value comes from getValue for the offered land and is shown beside the
            // player's current funds.
            buffer.append("\u5904\u7f6e\u91d1 ").append(getValue(confirmCount)).append("\u4e07\u5143");
            game.drawText(g, buffer.toString(), game.centerX - 60, game.panelY + 115);
            buffer = new StringBuffer();
            buffer.append("\u6240\u6301\u91d1 ").append(players[currentPlayer].funds).append("\u4e07\u5143");
            game.drawText(g, buffer.toString(), game.centerX - 60, game.panelY + 130);
            game.drawOkKey(g);
        } else if (state == 4) {
            drawSprite(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            game.drawText(g, "\u6ca1\u6709\u9700\u8981\u5904\u7f6e\u7684\u571f\u5730.", game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * In step 2, key -8 leaves without disposing. Confirm with menuIndex 0 adds what remove
     * returns for the offered land to funds. Both confirm choices then re-enter the current phase
     * through beginTurn(phase).
     */
    private void onKeyDisposeLand(int keyCode) {
        if (state == 2) {
            switch (keyCode) {
                case -8:
                    game.sound.playSound(55, false);
                    beginTurn(phase);
                    break;

                case -6:
                case -5:
                case 53:
                    game.sound.playSound(55, false);
                    if (menuIndex == 0) {
                        players[currentPlayer].funds += remove(confirmCount);
                        // A score point is added only when game.slot is 1, the first player's
                        // index is 6 and savedStage is 3.
                        if (game.slot == 1 && players[0].index == 6 && game.savedStage == 3) {
                            players[currentPlayer].score++;
                        }
                        beginTurn(phase);
                        return;
                    }
                    beginTurn(phase);
                    break;

                // Keys -4 and 6, and -3 and 4, set choice to 1 or 0 and return to step 1, so the
                // next update calls findNext again from the offered land.
                case -4:
                case 54:
                    game.sound.playSound(2, false);
                    choice = 1;
                    state = 1;
                    break;

                // With only two entries, both the up and down keys just flip menuIndex between 0
                // and 1.
                case -2:
                case 56:
                    game.sound.playSound(2, false);
                    menuIndex = (menuIndex == 0) ? 1 : 0;
                    break;

                case -1:
                case 50:
                    game.sound.playSound(2, false);
                    menuIndex = (menuIndex == 0) ? 1 : 0;
                    break;

                case -3:
                case 52:
                    game.sound.playSound(2, false);
                    choice = 0;
                    state = 1;
                    break;
            }
        } else if (state == 4 && (keyCode == -5 || keyCode == 53 || keyCode == -6)) {
            beginTurn(phase);
        }
    }
}
