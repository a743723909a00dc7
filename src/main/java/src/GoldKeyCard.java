/*
 * Runs a 3x3 board event. On each visit the current player places a mark on an empty cell. If a
 * full line forms, the player gets a 100 bonus. The event id stored under the chosen cell is then
 * shown and applied. Progress is held in game.player: state is the step (0 setup, 1 pick, 2 line
 * bonus, 3 card text, 4 apply event, 5 result message, 6 end), menuIndex is the sub-step,
 * waitCounter is a tick counter and confirmCount is the chosen cell. update advances these each
 * tick and paint draws the current step. keyPressed moves them on for a slot whose partySlots
 * value is 1, while slot value 2 moves on by tick counts in update. Most paths finish with
 * game.player.beginTurn, either directly from an event or through state 6.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board itself lives in this object across visits (cells, eventIds, winLine). All turn
 * progress lives in shared game.player fields, so update, paint and keyPressed must agree on the
 * meaning of each state and menuIndex value.
 */
public final class GoldKeyCard {
    
    /**
     * Both arrays hold one entry per board cell, indexed row * 3 + column. A new object starts
     * with every cell at 0, which the class reads as empty. eventIds is only read in this class,
     * never written.
     */
    public GoldKeyCard(GameCanvas gamecanvas) {
        game = gamecanvas;
        eventIds = new int[9];
        cells = new int[9];
    }
    
    /**
     * Each branch returns right after its change, so one call moves the flow at most one step. The
     * flow relies on the caller running this once per tick while game.player.state is in 0..6.
     */
    public final void update() {
        int t = 0;
        int l = 0;
        if (game.player.state == 0) {
            // Counts filled cells from index 0 up to the first empty one. It does not count every
            // filled cell. For example, cells 0 and 1 filled and cell 2 empty give l = 2. l is 8
            // only when cells 0 to 7 hold marks and cell 8 is empty.
            for (int i = 0; i < 9 && cells[i] != 0; i++)
                l++;
            
            // Scores the marks left from earlier visits before the new pick. A line already
            // present, or l of 8, makes game.shuffleGoldKeys run and clears winLine, so state 1
            // does not start with a stale win.
            checkWin();
            if (l == 8 || winLine > 0) {
                game.shuffleGoldKeys();
                winLine = 0;
            }
            // A fresh pair of null entries. paint reads them only in state 3, by which time update
            // has loaded them from the card file in state 1 or 2.
            messageLines = new String[2];
            // The same image supplies every cell graphic and the cursor that paint draws.
            image = GameCanvas.loadImage("goldkey");
            game.player.state = 1;
            return;
        }
        if (game.player.state == 1) {
            GoldKeyCard goldkeycard = this;
            // Sub-step 0 of state 1 chooses the starting cell and then moves straight to sub-step
            // 1. A slot with value 1 gets the first empty cell in index order as its cursor start.
            // Any other slot value gets a random empty cell, which update later fills by itself.
            if (game.player.menuIndex == 0) {
                if (goldkeycard.game.partySlots[goldkeycard.game.player.currentPlayer] == 1) {
                    goldkeycard.game.player.confirmCount = 0;
                    // Scans upward until it finds a zero. The loop has no upper bound of its own,
                    // so this step expects at least one empty cell on the board.
                    for (; goldkeycard.cells[goldkeycard.game.player.confirmCount] != 0; goldkeycard.game.player.confirmCount++);
                    goldkeycard.game.player.menuIndex = 1;
                    return;
                } else {
                    // Draws again until the result lands on an empty cell. Like the scan above, it
                    // only ends when an empty cell exists.
                    goldkeycard.game.player.confirmCount = goldkeycard.game.randomInt(0, 9);
                    while (goldkeycard.cells[goldkeycard.game.player.confirmCount] != 0) 
                        goldkeycard.game.player.confirmCount = goldkeycard.game.randomInt(0, 9);
                    
                    goldkeycard.game.player.menuIndex = 1;
                    return;
                }
            }
            // Slot value 2 writes its mark after 10 ticks at sub-step 1. Slot value 1 writes it
            // from keyPressed, so update leaves sub-step 1 alone for that slot.
            if (game.player.menuIndex == 1 && goldkeycard.game.partySlots[goldkeycard.game.player.currentPlayer] == 2) {
                if (goldkeycard.game.player.waitCounter < 10) {
                    goldkeycard.game.player.waitCounter++;
                    return;
                } else {
                    goldkeycard.game.player.waitCounter = 0;
                    // Marks are stored as player index plus one, which keeps 0 free to mean empty.
                    // For example, player index 2 writes 3.
                    goldkeycard.cells[goldkeycard.game.player.confirmCount] = goldkeycard.game.player.currentPlayer + 1;
                    goldkeycard.game.player.menuIndex = 2;
                    return;
                }
            }
            // Sub-step 2 holds for five ticks while paint raises the new mark into place, then
            // scores the board.
            if (game.player.menuIndex == 2) {
                if (goldkeycard.game.player.waitCounter < 5) {
                    goldkeycard.game.player.waitCounter++;
                    return;
                }
                // The mark was written before this call, so the new mark can complete a line here.
                // The sub-step and counter are cleared before branching so that the next state
                // starts at its first screen.
                goldkeycard.checkWin();
                goldkeycard.game.player.menuIndex = 0;
                goldkeycard.game.player.waitCounter = 0;
                // A line sends the visit through state 2 and its bonus before the card text.
                // Without a line, the card text is loaded here and state 2 is skipped.
                if (goldkeycard.winLine > 0) {
                    // The score goes up only when game.slot is 1, player 0 has selected 2 and
                    // savedStage is 0 all at once.
                    if (goldkeycard.game.slot == 1 && goldkeycard.game.player.players[0].selected == 2 && goldkeycard.game.savedStage == 0)
                        goldkeycard.game.player.players[goldkeycard.game.player.currentPlayer].score++;
                    // Sound 9 is started for every winner. For slot value 2 it is stopped again
                    // straight after.
                    goldkeycard.game.sound.playSound(9, false);
                    if (goldkeycard.game.partySlots[goldkeycard.game.player.currentPlayer] == 2) {
                        goldkeycard.game.sound.stopSound();
                    }
                    goldkeycard.game.player.state = 2;
                    return;
                } else {
                    // The file name carries the event id of the chosen cell. For example,
                    // eventIds[confirmCount] = 12 reads "/GOLDKEY[12].dat" and asks for two
                    // strings, the two lines paint shows in state 3.
                    goldkeycard.messageLines = goldkeycard.game.store.readStrings("/GOLDKEY[" + goldkeycard.eventIds[goldkeycard.game.player.confirmCount] + "].dat", 2);
                    goldkeycard.game.player.state = 3;
                    return;
                }
            }
            return;
        }
        // State 2 has two screens: sub-step 0 shows the board with the line and sub-step 1 shows
        // the bonus. Slot value 2 moves past each after 20 ticks, and slot value 1 moves on by
        // key. Sub-step 2 then pays.
        if (game.player.state == 2) {
            GoldKeyCard goldkeycard = this;
            if ((goldkeycard.game.player.menuIndex == 0 || goldkeycard.game.player.menuIndex == 1) && goldkeycard.game.partySlots[goldkeycard.game.player.currentPlayer] == 2) {
                if (goldkeycard.game.player.waitCounter < 20) {
                    goldkeycard.game.player.waitCounter++;
                    return;
                } else {
                    goldkeycard.game.player.waitCounter = 0;
                    goldkeycard.game.player.menuIndex++;
                    return;
                }
            }
            if (goldkeycard.game.player.menuIndex == 2) {
                // The bonus of 100 goes straight into funds rather than through receiveMoney.
                // After it, the same card file is loaded as on the no-line path.
                goldkeycard.game.player.players[goldkeycard.game.player.currentPlayer].funds += 100;
                goldkeycard.messageLines = goldkeycard.game.store.readStrings("/GOLDKEY[" + goldkeycard.eventIds[goldkeycard.game.player.confirmCount] + "].dat", 2);
                goldkeycard.game.player.waitCounter = 0;
                // Resetting menuIndex and waitCounter here lets state 3 start at its text screen
                // with a fresh count.
                goldkeycard.game.player.menuIndex = 0;
                goldkeycard.game.player.state = 3;
                return;
            }
            return;
        }
        // State 3 shows the two card lines. Slot value 2 moves on after 20 ticks, while slot value
        // 1 stays at sub-step 0 until keyPressed sets sub-step 1.
        if (game.player.state == 3) {
            GoldKeyCard goldkeycard = this;
            if (goldkeycard.game.player.menuIndex == 0) {
                if (goldkeycard.game.partySlots[goldkeycard.game.player.currentPlayer] == 2) {
                    if (goldkeycard.game.player.waitCounter < 20) {
                        goldkeycard.game.player.waitCounter++;
                        return;
                    } else {
                        goldkeycard.game.player.waitCounter = 0;
                        goldkeycard.game.player.menuIndex = 1;
                        return;
                    }
                } else {
                    return;
                }
            }
            // Sub-step 1 is a one-tick handoff. It sets menuIndex back to 0 so that the event
            // steps of state 4 begin at their own first step.
            if (game.player.menuIndex == 1) {
                goldkeycard.game.player.menuIndex = 0;
                goldkeycard.game.player.state = 4;
                return;
            } else {
                return;
            }
        }
        if (game.player.state == 4) {
            // The event id is looked up again on every call, and confirmCount does not change in
            // state 4, so each call re-enters the same case. The events 26, 27, 38 and 45 to 49
            // walk through several menuIndex steps. The rest act on the call that finds them.
            switch (eventIds[game.player.confirmCount]) {
            case 0: // '\0'
                // Sets message first, then charges 5 through payMoney. Cases 9 and 10 follow the
                // same pattern with 5 and 10. The receipt cases 1, 11, 15, 19 and 25 use
                // receiveMoney with 20, 5, 10, 10 and 30.
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u5411\u533B\u9662\u652F\u4ED8\u4E86 5\u4E07\u5143\u836F\u8D39.").toString();
                game.player.payMoney(5);
                return;

            case 1: // '\001'
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u4E2D\u5956\u83B7\u5F97" + 20 + "\u4E07\u5143.").toString();
                game.player.receiveMoney(20);
                return;

            case 2: // '\002'
                // Changes no money. It sets the player's selected field to 2, raises taxRate by
                // one and goes straight to the result message of state 5.
                game.player.players[game.player.currentPlayer].selected = 2;
                game.player.players[game.player.currentPlayer].taxRate++;
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u83B7\u5F97\u65E0\u4EBA\u5C9B\u9003\u8131\u5377.").toString();
                game.player.state = 5;
                return;

            case 3: // '\003'
                // Moves the player to position 20. landCount and houseCount take the pair
                // cellCoords[2 * cityLevel] and cellCoords[2 * cityLevel + 1], here 40 and 41.
                // Every move in this switch uses that pairing.
                game.player.players[game.player.currentPlayer].selected = 3;
                game.player.players[game.player.currentPlayer].cityLevel = 20;
                game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[40];
                game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[41];
                // The player fields are set before the three save calls, so the saved data already
                // holds the new position and restTurns of 4.
                game.player.players[game.player.currentPlayer].restTurns = 4;
                game.saveGame();
                game.savePlayInit();
                game.savePlayer();
                game.player.beginTurn(55);
                return;

            case 4: // '\004'
                // Cases 4, 5, 6, 7, 8, 29 and 44 hand a fixed argument to setLevel: 10, 2, 50, 6,
                // 78, 40 and 56. Cases 5 and 7 first settle a charge with the owner of a board
                // entry.
                game.player.setLevel(10);
                return;

            case 5: // '\005'
                // Applies only when board entry 15 is owned by a player other than the current
                // one. The payer's funds stop at 0, but the owner still gains the full 30. For
                // example, a payer with 12 ends at 0 and the owner gains 30.
                if (game.player.getGroup(15) > 0 && game.player.getGroup(15) != game.player.currentPlayer + 1) {
                    game.player.players[game.player.currentPlayer].funds -= 30;
                    if (game.player.players[game.player.currentPlayer].funds < 0)
                        game.player.players[game.player.currentPlayer].funds = 0;
                    game.player.players[game.player.getGroup(15) - 1].funds += 30;
                }
                game.player.setLevel(2);
                return;

            case 6: // '\006'
                game.player.setLevel(50);
                return;

            case 7: // '\007'
                // The same transfer as case 5, for entry 28 and 25 units. It is also skipped when
                // the owner number equals the current player's pageIndex plus one.
                if (game.player.getGroup(28) > 0 && game.player.getGroup(28) != game.player.currentPlayer + 1 && game.player.getGroup(28) != game.player.players[game.player.currentPlayer].pageIndex + 1) {
                    game.player.players[game.player.currentPlayer].funds -= 25;
                    if (game.player.players[game.player.currentPlayer].funds < 0)
                        game.player.players[game.player.currentPlayer].funds = 0;
                    game.player.players[game.player.getGroup(28) - 1].funds += 25;
                }
                game.player.setLevel(6);
                return;

            case 8: // '\b'
                game.player.setLevel(78);
                return;

            case 9: // '\t'
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u8D85\u901F\u9A7E\u9A76\u7F5A\u6B3E5\u4E07\u5143.").toString();
                game.player.payMoney(5);
                return;

            case 10: // '\n'
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u652F\u4ED8\u5B66\u6821\u5B66\u8D3910\u4E07\u5143.").toString();
                game.player.payMoney(10);
                return;

            case 11: // '\013'
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u83B7\u5F975\u4E07\u5143\u517B\u8001\u8D39.").toString();
                game.player.receiveMoney(5);
                return;

            case 12: // '\f'
                // Moves back six positions, wrapping as if the board had 80 positions. For
                // example, 10 becomes 4, and 4 becomes 78, the same as 4 - 6 + 80. Only values
                // above 4 and the values 4, 2 and 0 are handled. A cityLevel of 1 or 3 matches no
                // branch and changes nothing.
                if (game.player.players[game.player.currentPlayer].cityLevel > 4) {
                    game.player.players[game.player.currentPlayer].cityLevel -= 6;
                    game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[game.player.players[game.player.currentPlayer].cityLevel << 1];
                    game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[(game.player.players[game.player.currentPlayer].cityLevel << 1) + 1];
                    game.player.beginTurn(28);
                    return;
                }
                if (game.player.players[game.player.currentPlayer].cityLevel == 4) {
                    game.player.players[game.player.currentPlayer].cityLevel = 78;
                    game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[156];
                    game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[157];
                    game.player.beginTurn(28);
                    return;
                }
                if (game.player.players[game.player.currentPlayer].cityLevel == 2) {
                    game.player.players[game.player.currentPlayer].cityLevel = 76;
                    game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[152];
                    game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[153];
                    game.player.beginTurn(28);
                    return;
                }
                if (game.player.players[game.player.currentPlayer].cityLevel == 0) {
                    game.player.players[game.player.currentPlayer].cityLevel = 74;
                    game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[148];
                    game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[149];
                    game.player.beginTurn(28);
                    return;
                } else {
                    return;
                }

            case 13: // '\r'
                // Moves back four positions with the same 80-position wrap. For example, 7 becomes
                // 3, 2 becomes 78 and 0 becomes 76. A cityLevel of 1 matches no branch and changes
                // nothing.
                if (game.player.players[game.player.currentPlayer].cityLevel > 2) {
                    game.player.players[game.player.currentPlayer].cityLevel -= 4;
                    game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[game.player.players[game.player.currentPlayer].cityLevel << 1];
                    game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[(game.player.players[game.player.currentPlayer].cityLevel << 1) + 1];
                    game.player.beginTurn(28);
                    return;
                }
                if (game.player.players[game.player.currentPlayer].cityLevel == 2) {
                    game.player.players[game.player.currentPlayer].cityLevel = 78;
                    game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[156];
                    game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[157];
                    game.player.beginTurn(28);
                    return;
                }
                if (game.player.players[game.player.currentPlayer].cityLevel == 0) {
                    game.player.players[game.player.currentPlayer].cityLevel = 76;
                    game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[152];
                    game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[153];
                    game.player.beginTurn(28);
                    return;
                } else {
                    return;
                }

            case 14: // '\016'
                // Sends the player to position 0, the pair cellCoords[0] and [1], and pays 20
                // through receiveMoney.
                game.player.players[game.player.currentPlayer].cityLevel = 0;
                game.player.players[game.player.currentPlayer].landCount = game.player.cellCoords[0];
                game.player.players[game.player.currentPlayer].houseCount = game.player.cellCoords[1];
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u83B7\u5F97\u6708\u85AA" + 20 + "\u4E07\u5143.").toString();
                game.player.receiveMoney(20);
                return;

            case 15: // '\017'
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u8D5B\u8F66\u6BD4\u8D5B\u83B7\u5F9710\u4E07\u5956\u91D1.").toString();
                game.player.receiveMoney(10);
                return;

            case 16: // '\020'
            case 17: // '\021'
                // Raises the player's own state field, a separate counter from game.player.state,
                // which is set to 5 on the next line.
                game.player.players[game.player.currentPlayer].state++;
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u83B7\u5F97\u4F18\u60E0\u5238.").toString();
                game.player.state = 5;
                return;

            case 18: // '\022'
                int j = 0;
                // Only occupied slots other than the current player pay. j grows by 10 per payer
                // whatever that payer actually had. For example, three other occupied slots give j
                // = 30, and both the message and receiveMoney use that j.
                for (int k = 0; k < 4; k++)
                    if (game.partySlots[k] > 0 && k != game.player.currentPlayer) {
                        game.player.players[k].funds -= 10;
                        if (game.player.players[k].funds < 0)
                            game.player.players[k].funds = 0;
                        j += 10;
                    }

                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u4ECE\u73A9\u5BB6\u54EA\u91CC\u83B7\u5F97\u4E86\u751F\u65E5\u793C\u7269 ").append(j).append("\u4E07\u5143.").toString();
                game.player.receiveMoney(j);
                return;

            case 19: // '\023'
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u4ECE\u94F6\u884C\u83B7\u5F9710\u4E07\u5143\u5956\u5B66\u91D1.").toString();
                game.player.receiveMoney(10);
                return;

            case 20: // '\024'
            case 21: // '\025'
                int i1;
                // game.player.fund holds the total that donateLand (case 49) adds from
                // donated land. It is paid out on top of the fixed 20 and then zeroed. For
                // example, a pool of 35 pays 55.
                if (game.player.fund > 0) {
                    i1 = game.player.fund + 20;
                    game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u83B7\u5F97\u6708\u85AA" + 20 + "\u4E07\u5143 \u793E\u4F1A\u798F\u5229\u57FA\u91D1 ").append(game.player.fund).append("\u4E07\u5143.").toString();
                    game.player.fund = 0;
                } else {
                    i1 = 20;
                    game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u83B7\u5F97\u6708\u85AA" + 20 + "\u4E07\u5143.").toString();
                }
                game.player.receiveMoney(i1);
                return;

            case 22: // '\026'
                // Charges 1, 3 and 5 per unit of typeOneCount, typeTwoCount and typeThreeCount.
                // For example, counts 2, 1 and 1 give 2 + 3 + 5 = 10. A total of 0 skips payMoney
                // and goes straight to state 5.
                int k1 = 0 + game.player.players[game.player.currentPlayer].typeOneCount + game.player.players[game.player.currentPlayer].typeTwoCount * 3 + game.player.players[game.player.currentPlayer].typeThreeCount * 5;
                if (k1 > 0) {
                    game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u5411\u94F6\u884C\u652F\u4ED8\u5EFA\u7B51\u7269\u7269\u6D41\u8D39 ").append(k1).append("\u4E07\u5143.").toString();
                    game.player.payMoney(k1);
                } else {
                    game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u6CA1\u6709\u6240\u6709\u7684\u5EFA\u7B51\u6240\u4EE5\u6CA1\u6709\u652F\u4ED8\u5EFA\u7B51\u7269\u7269\u6D41\u8D39.").toString();
                    game.player.state = 5;
                }
                return;

            case 23: // '\027'
                // Uses the weights 3, 6 and 10. For example, counts 2, 1 and 1 give 6 + 6 + 10 =
                // 22. A total of 0 skips the payment.
                int l1 = 0 + game.player.players[game.player.currentPlayer].typeOneCount * 3 + game.player.players[game.player.currentPlayer].typeTwoCount * 6 + game.player.players[game.player.currentPlayer].typeThreeCount * 10;
                if (l1 > 0) {
                    game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u5411\u94F6\u884C\u652F\u4ED8\u5EFA\u7B51\u7269\u4FEE\u7406\u8D39 ").append(l1).append("\u4E07\u5143.").toString();
                    game.player.payMoney(l1);
                } else {
                    game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u6CA1\u6709\u6240\u6709\u7684\u5EFA\u7B51\u6240\u4EE5\u6CA1\u6709\u652F\u4ED8\u5EFA\u7B51\u7269\u4FEE\u7406\u8D39.").toString();
                    game.player.state = 5;
                }
                return;

            case 24: // '\030'
                // Uses the weights 3, 10 and 15. For example, counts 2, 1 and 1 give 6 + 10 + 15 =
                // 31. A total of 0 skips the payment.
                int i2 = 0 + game.player.players[game.player.currentPlayer].typeOneCount * 3 + game.player.players[game.player.currentPlayer].typeTwoCount * 10 + game.player.players[game.player.currentPlayer].typeThreeCount * 15;
                if (i2 > 0) {
                    game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u5411\u94F6\u884C\u652F\u4ED8\u5EFA\u7B51\u7269\u5B9A\u671F\u7EFC\u5408\u6240\u5F97\u7A0E ").append(i2).append("\u4E07\u5143.").toString();
                    game.player.payMoney(i2);
                } else {
                    game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u6CA1\u6709\u6240\u6709\u7684\u5EFA\u7B51\u6240\u4EE5\u6CA1\u6709\u652F\u4ED8\u5EFA\u7B51\u7269\u5B9A\u671F\u7EFC\u5408\u6240\u5F97\u7A0E.").toString();
                    game.player.state = 5;
                }
                return;

            case 25: // '\031'
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u83B7\u5F97\u8BFA\u8D1D\u5C14\u548C\u5E73\u5956\u5956\u91D130\u4E07\u5143.").toString();
                game.player.receiveMoney(30);
                return;

            case 26: // '\032'
            case 27: // '\033'
                GoldKeyCard goldkeycard1 = this;
                // selected is written on every call of this case, not only on the first.
                game.player.players[game.player.currentPlayer].selected = 3;
                if (game.player.menuIndex == 0) {
                    // selectBest leaves its pick in the player's ownedCount. A value of 0 leads to
                    // sub-step 2, the screen with nothing to sell, and anything else leads to
                    // sub-step 1, the sale offer.
                    game.player.selectBest(game.player.currentPlayer);
                    if (game.player.players[game.player.currentPlayer].ownedCount == 0) {
                        game.player.menuIndex = 2;
                    } else {
                        game.player.menuIndex = 1;
                    }
                } else if (game.player.menuIndex == 1 && goldkeycard1.game.partySlots[game.player.currentPlayer] == 2) {
                    if (game.player.waitCounter < 20) {
                        game.player.waitCounter++;
                    } else {
                        // remove returns an amount that is halved by the shift and added to funds.
                        // For example, 45 gives 22. Slot value 1 runs the same sale from
                        // keyPressed instead of waiting here.
                        game.player.players[game.player.currentPlayer].funds += game.player.remove(game.player.players[game.player.currentPlayer].ownedCount) >> 1;
                        if (game.slot == 1 && game.player.players[0].selected == 6 && game.savedStage == 1)
                            game.player.players[game.player.currentPlayer].score++;
                        goldkeycard1.game.player.waitCounter = 0;
                        goldkeycard1.game.player.menuIndex = 3;
                    }
                } else if (game.player.menuIndex == 2 && goldkeycard1.game.partySlots[game.player.currentPlayer] == 2) {
                    if (game.player.waitCounter < 20)
                        game.player.waitCounter++;
                    else {
                        game.player.waitCounter = 0;
                        game.player.menuIndex = 3;
                    }
                } else if (game.player.menuIndex == 3)
                    game.player.beginTurn(29);
                return;

            case 28: // '\034'
                GoldKeyCard goldkeycard2 = this;
                // A player already past position 60 gets 20 straight into funds along with the
                // message. Any other player instead has game.player.panelY set to its player
                // number and mode set to 0.
                if (game.player.players[game.player.currentPlayer].cityLevel > 60) {
                    game.player.players[game.player.currentPlayer].funds += 20;
                    game.player.message = (new StringBuffer(String.valueOf(goldkeycard2.game.player.players[goldkeycard2.game.player.currentPlayer].label))).append("\u83B7\u5F97\u6708\u85AA" + 20 + "\u4E07\u5143\u88AB\u9080\u8BF7\u53C2\u52A0\u514D\u8D39\u5B87\u5B99\u65C5\u884C.").toString();
                } else {
                    goldkeycard2.game.player.panelY = goldkeycard2.game.player.currentPlayer + 1;
                    goldkeycard2.game.player.mode = 0;
                    goldkeycard2.game.player.message = (new StringBuffer(String.valueOf(goldkeycard2.game.player.players[goldkeycard2.game.player.currentPlayer].label))).append("\u88AB\u9080\u8BF7\u53C2\u52A0\u514D\u8D39\u5B87\u5B99\u65C5\u884C.").toString();
                }
                // Both paths then place the player at position 60 (cellCoords[120] and [121]), set
                // spaceTicket to 1 and go to state 5.
                goldkeycard2.game.player.players[goldkeycard2.game.player.currentPlayer].cityLevel = 60;
                goldkeycard2.game.player.players[goldkeycard2.game.player.currentPlayer].landCount = goldkeycard2.game.player.cellCoords[120];
                goldkeycard2.game.player.players[goldkeycard2.game.player.currentPlayer].houseCount = goldkeycard2.game.player.cellCoords[121];
                goldkeycard2.game.player.players[goldkeycard2.game.player.currentPlayer].spaceTicket = 1;
                goldkeycard2.game.player.state = 5;
                return;

            case 29: // '\035'
                game.player.setLevel(40);
                return;

            case 30: // '\036'
            case 31: // '\037'
                // Stops sound only for slot value 1. Both slot values then show the message in
                // state 5.
                if (game.partySlots[game.player.currentPlayer] == 1)
                    game.sound.stopSound();
                game.player.message = (new StringBuffer(String.valueOf(game.player.players[game.player.currentPlayer].label))).append("\u771F\u53EF\u60DC\u4EC0\u4E48\u90FD\u6CA1\u6709.").toString();
                game.player.state = 5;
                return;

            // Cases 3 and 32 to 37 save the match (saveGame, savePlayInit, savePlayer) before the turn moves on.
            // Cases 38 and 48 call this class's private swapOwners and resetLandPrices.
            case 32: // ' '
            case 33: // '!'
                GoldKeyCard goldkeycard3 = this;
                // Each of the three case pairs starts its own sound (47, 48 or 49) and stops it at
                // once, then saves and calls beginTurn with 59, 60 or 61.
                game.sound.playSound(47, false);
                goldkeycard3.game.sound.stopSound();
                goldkeycard3.game.saveGame();
                goldkeycard3.game.savePlayInit();
                goldkeycard3.game.savePlayer();
                goldkeycard3.game.player.beginTurn(59);
                return;

            case 34: // '"'
            case 35: // '#'
                GoldKeyCard goldkeycard4 = this;
                game.sound.playSound(48, false);
                goldkeycard4.game.sound.stopSound();
                goldkeycard4.game.saveGame();
                goldkeycard4.game.savePlayInit();
                goldkeycard4.game.savePlayer();
                goldkeycard4.game.player.beginTurn(60);
                return;

            case 36: // '$'
            case 37: // '%'
                GoldKeyCard goldkeycard5 = this;
                game.sound.playSound(49, false);
                goldkeycard5.game.sound.stopSound();
                goldkeycard5.game.saveGame();
                goldkeycard5.game.savePlayInit();
                goldkeycard5.game.savePlayer();
                goldkeycard5.game.player.beginTurn(61);
                return;

            case 38: // '&'
                // The multi-step events 38, 45, 46, 48 and 49 each live in a private method. That
                // method is re-entered on every call while state is 4 and uses menuIndex for its
                // steps.
                swapOwners();
                return;

            case 39: // '\''
                // Cases 39 to 41 pass 10, 30 and 50 to addBread. Cases 42 and 43 pass 1 and 3 to
                // addFatigue.
                game.player.addBread(10);
                return;

            case 40: // '('
                game.player.addBread(30);
                return;

            case 41: // ')'
                game.player.addBread(50);
                return;

            case 42: // '*'
                game.player.addFatigue(1);
                return;

            case 43: // '+'
                game.player.addFatigue(3);
                return;

            case 44: // ','
                game.player.setLevel(56);
                return;

            case 45: // '-'
                renovate();
                return;

            case 46: // '.'
                damageBuildings();
                return;

            case 47: // '/'
                GoldKeyCard goldkeycard6 = this;
                if (game.player.menuIndex == 0) {
                    // pickTarget is read as having found a land when it returns more than 0. That
                    // land gets field four set to 4, while resetLandPrices writes 0 to the same
                    // field. Sub-step 1 means a land was raised and 2 means none was.
                    game.player.choice = game.player.pickTarget(game.player.currentPlayer);
                    if (game.player.choice > 0) {
                        game.player.setFieldFour(game.player.choice, 4);
                        game.player.menuIndex = 1;
                    } else {
                        game.player.menuIndex = 2;
                    }
                } else if ((game.player.menuIndex == 1 || game.player.menuIndex == 2) && goldkeycard6.game.partySlots[game.player.currentPlayer] == 2) {
                    if (game.player.waitCounter < 20)
                        game.player.waitCounter++;
                    else {
                        game.player.waitCounter = 0;
                        game.player.menuIndex = 3;
                    }
                } else if (game.player.menuIndex == 3)
                    game.player.beginTurn(29);
                return;

            case 48: // '0'
                resetLandPrices();
                return;

            case 49: // '1'
                donateLand();
                return;
            }
            return;
        }
        // The shared result screen. Slot value 2 moves on after 20 ticks, and slot value 1 moves
        // on when keyPressed sets state 6.
        if (game.player.state == 5 && game.partySlots[game.player.currentPlayer] == 2)
            if (game.player.waitCounter < 20)
                game.player.waitCounter++;
            else {
                game.player.waitCounter = 0;
                game.player.state = 6;
                return;
            }
        // State 6 is the common exit for events that show a message. It calls beginTurn(29), the
        // same value most multi-step events pass at their last step.
        if (game.player.state == 6)
            game.player.beginTurn(29);
    }

    /**
     * Draws only. It reads the same state and menuIndex values as update, and the one field it
     * writes is game.panelY, which it recomputes each frame as centerY - 75.
     */
    public final void paint(Graphics g) {
        if (game.player.state == 1) {
            Graphics g1 = g;
            GoldKeyCard goldkeycard = this;
            int i = 0;
            // Sub-step 0 of state 1 lasts one tick and draws nothing from here.
            if (goldkeycard.game.player.menuIndex == 1 || goldkeycard.game.player.menuIndex == 2) {
                goldkeycard.game.panelY = goldkeycard.game.centerY - 75;
                GameCanvas gamecanvas = goldkeycard.game;
                int j = goldkeycard.game.panelY;
                gamecanvas.drawTopPanel(g1, 135);
                goldkeycard.game.drawText(g1, "\u9EC4\u91D1\u94A5\u5319", goldkeycard.game.centerX - 22, goldkeycard.game.panelY + 9);
                if (goldkeycard.game.player.menuIndex == 1) {
                    for (int k = 0; k < 9; k++) {
                        GameCanvas gamecanvas1 = goldkeycard.game;
                        // Cells are laid out 43 pixels apart across and 45 down. For example, k =
                        // 5 is column 2, row 1, so its base sits at x = centerX - 60 + 86 and y =
                        // panelY + 55 + 45. The base part is drawn for every cell first.
                        gamecanvas1.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 60 + k % 3 * 43, goldkeycard.game.panelY + 55 + (k / 3) * 45, 0, 25, 35, 15);
                        // An empty cell draws the 35 by 10 cover. A marked cell draws the 37 by 13
                        // part one pixel further left and two higher, with the owner's marker on
                        // top.
                        if (goldkeycard.cells[k] == 0) {
                            GameCanvas gamecanvas2 = goldkeycard.game;
                            gamecanvas2.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 60 + k % 3 * 43, goldkeycard.game.panelY + 45 + (k / 3) * 45, 0, 14, 35, 10);
                        } else {
                            GameCanvas gamecanvas2 = goldkeycard.game;
                            gamecanvas2.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 61 + k % 3 * 43, goldkeycard.game.panelY + 43 + (k / 3) * 45, 0, 0, 37, 13);
                            // cells[k] - 1 turns the stored mark back into a player index. For
                            // example, a stored 3 draws player 2.
                            goldkeycard.game.player.drawState(g1, goldkeycard.cells[k] - 1, goldkeycard.game.centerX - 43 + k % 3 * 43, goldkeycard.game.panelY + 55 + (k / 3) * 45);
                        }
                    }

                    // Selection cursor bobbing above the chosen cell
                    GameCanvas gamecanvas3 = goldkeycard.game;
                    // The cursor sits over the chosen cell. Its x starts 9 pixels right of the
                    // cell's left edge, and its y moves up by twice game.blink.
                    gamecanvas3.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 51 + goldkeycard.game.player.confirmCount % 3 * 43, goldkeycard.game.panelY + 40 - (goldkeycard.game.blink << 1) + (goldkeycard.game.player.confirmCount / 3) * 45, 38, 0, 17, 28);
                    goldkeycard.game.drawOkKey(g1);
                } else if (goldkeycard.game.player.menuIndex == 2) {
                    for (int l = 0; l < 9; l++)
                        if (l == goldkeycard.game.player.confirmCount) {
                            GameCanvas gamecanvas4 = goldkeycard.game;
                            gamecanvas4.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 61 + goldkeycard.game.player.confirmCount % 3 * 43, goldkeycard.game.panelY + 43 + (goldkeycard.game.player.confirmCount / 3) * 45, 0, 0, 37, 13);
                            // The new mark rises into place. Its y offset starts at 15 and drops
                            // by 3 per tick: 15, 12, 9, 6, 3 for waitCounter 0 to 4. From 5 on it
                            // rests at the normal cell position, the point where update stops
                            // waiting.
                            if (goldkeycard.game.player.waitCounter < 5) {
                                goldkeycard.game.player.drawState(g1, goldkeycard.game.player.currentPlayer, goldkeycard.game.centerX - 43 + goldkeycard.game.player.confirmCount % 3 * 43, (goldkeycard.game.panelY + 55 + (goldkeycard.game.player.confirmCount / 3) * 45 + 15) - goldkeycard.game.player.waitCounter * 3);
                            } else {
                                goldkeycard.game.player.drawState(g1, goldkeycard.game.player.currentPlayer, goldkeycard.game.centerX - 43 + goldkeycard.game.player.confirmCount % 3 * 43, goldkeycard.game.panelY + 55 + (goldkeycard.game.player.confirmCount / 3) * 45);
                            }
                            GameCanvas gamecanvas5 = goldkeycard.game;
                            // For the chosen cell the base is drawn after the marker, so it
                            // overlaps the marker's lower part while the marker rises. The other
                            // cells keep the base-first order.
                            gamecanvas5.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 60 + goldkeycard.game.player.confirmCount % 3 * 43, goldkeycard.game.panelY + 55 + (goldkeycard.game.player.confirmCount / 3) * 45, 0, 25, 35, 15);
                        } else {
                            GameCanvas gamecanvas6 = goldkeycard.game;
                            gamecanvas6.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 60 + l % 3 * 43, goldkeycard.game.panelY + 55 + (l / 3) * 45, 0, 25, 35, 15);
                            if (goldkeycard.cells[l] == 0) {
                                GameCanvas gamecanvas7 = goldkeycard.game;
                                gamecanvas7.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 60 + l % 3 * 43, goldkeycard.game.panelY + 45 + (l / 3) * 45, 0, 14, 35, 10);
                            } else {
                                GameCanvas gamecanvas8 = goldkeycard.game;
                                gamecanvas8.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 61 + l % 3 * 43, goldkeycard.game.panelY + 43 + (l / 3) * 45, 0, 0, 37, 13);
                                goldkeycard.game.player.drawState(g1, goldkeycard.cells[l] - 1, goldkeycard.game.centerX - 43 + l % 3 * 43, goldkeycard.game.panelY + 55 + (l / 3) * 45);
                            }
                        }

                }
            }
            return;
        }
        if (game.player.state == 2) {
            Graphics g1 = g;
            GoldKeyCard goldkeycard = this;
            int i = 0;
            goldkeycard.game.panelY = goldkeycard.game.centerY - 75;
            GameCanvas gamecanvas = goldkeycard.game;
            int j = goldkeycard.game.panelY;
            gamecanvas.drawTopPanel(g1, 135);
            goldkeycard.game.text.resetMargins();
            goldkeycard.game.drawText(g1, "\u6392\u4E94\u70B9 \u6210\u529F", goldkeycard.game.centerX - 22, goldkeycard.game.panelY + 9);
            goldkeycard.game.drawOkKey(g1);
            if (goldkeycard.game.player.menuIndex == 0) {
                for (int k = 0; k < 9; k++) {
                    GameCanvas gamecanvas1 = goldkeycard.game;
                    gamecanvas1.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 60 + k % 3 * 43, goldkeycard.game.panelY + 55 + (k / 3) * 45, 0, 25, 35, 15);
                    // Only cells holding the current player's mark blink. They show the mark while
                    // game.frame5 is below 3 and the empty cover otherwise. Other marks and empty
                    // cells are drawn as in state 1.
                    if (goldkeycard.cells[k] == goldkeycard.game.player.currentPlayer + 1) {
                        // The winning player's marks blink
                        if (goldkeycard.game.frame5 < 3) {
                            GameCanvas gamecanvas2 = goldkeycard.game;
                            gamecanvas2.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 61 + k % 3 * 43, goldkeycard.game.panelY + 43 + (k / 3) * 45, 0, 0, 37, 13);
                            goldkeycard.game.player.drawState(g1, goldkeycard.game.player.currentPlayer, goldkeycard.game.centerX - 43 + k % 3 * 43, goldkeycard.game.panelY + 55 + (k / 3) * 45);
                        } else {
                            GameCanvas gamecanvas3 = goldkeycard.game;
                            gamecanvas3.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 60 + k % 3 * 43, goldkeycard.game.panelY + 45 + (k / 3) * 45, 0, 14, 35, 10);
                        }
                    } else
                    if (goldkeycard.cells[k] == 0) {
                        GameCanvas gamecanvas4 = goldkeycard.game;
                        gamecanvas4.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 60 + k % 3 * 43, goldkeycard.game.panelY + 45 + (k / 3) * 45, 0, 14, 35, 10);
                    } else {
                        GameCanvas gamecanvas5 = goldkeycard.game;
                        gamecanvas5.drawImageRegion(g1, goldkeycard.image, goldkeycard.game.centerX - 61 + k % 3 * 43, goldkeycard.game.panelY + 43 + (k / 3) * 45, 0, 0, 37, 13);
                        goldkeycard.game.player.drawState(g1, goldkeycard.cells[k] - 1, goldkeycard.game.centerX - 43 + k % 3 * 43, goldkeycard.game.panelY + 55 + (k / 3) * 45);
                    }
                }

            } else
            if (goldkeycard.game.player.menuIndex == 1) {
                goldkeycard.game.player.drawSprite(g1, goldkeycard.game.player.currentPlayer, goldkeycard.game.centerX, goldkeycard.game.panelY + 65, true, true, false);
                // Two item images flash on a 10-tick cycle. The first shows when tick % 10 is 3 to
                // 9 and the second when it is 6 to 9, so the second appears later and for less
                // time.
                if (goldkeycard.game.tick % 10 > 2) {
                    GameCanvas gamecanvas6 = goldkeycard.game;
                    Image image5 = goldkeycard.game.player.hud.itemImage;
					int i2 = goldkeycard.game.centerX;
					gamecanvas6.drawImageRegion(g1, image5, -20 + i2 + 0 * 25, goldkeycard.game.panelY + 50, 0, 27, 15, 14);
                }
                if (goldkeycard.game.tick % 10 > 5) {
                    GameCanvas gamecanvas7 = goldkeycard.game;
                    Image image6 = goldkeycard.game.player.hud.itemImage;
					int j2 = goldkeycard.game.centerX;
					gamecanvas7.drawImageRegion(g1, image6, -20 + j2 + 25, goldkeycard.game.panelY + 50, 0, 27, 15, 14);
                }
                // The amount in this text matches the 100 that update adds to funds at sub-step 2.
                goldkeycard.game.drawText(g1, "\u6392\u4E94\u70B9 \u6210\u529F\u83B7\u5F97100\u4E07\u5143.", goldkeycard.game.centerX - 65, goldkeycard.game.panelY + 70);
            }
            // Side borders are drawn in state 2 only.
            goldkeycard.game.effects.drawSideBorders(g1);
            return;
        }
        if (game.player.state == 3) {
            Graphics g1 = g;
            GoldKeyCard goldkeycard = this;
            goldkeycard.game.panelY = goldkeycard.game.centerY - 75;
            // The two card lines loaded by update are drawn 15 pixels apart. Only sub-step 0
            // draws, since sub-step 1 lasts one tick before state 4.
            if (goldkeycard.game.player.menuIndex == 0) {
                GameCanvas gamecanvas = goldkeycard.game;
                int l1 = goldkeycard.game.panelY;
                gamecanvas.drawTopPanel(g1, 115);
                goldkeycard.game.drawText(g1, "\u9EC4\u91D1\u94A5\u5319", goldkeycard.game.centerX - 22, goldkeycard.game.panelY + 9);
                goldkeycard.game.text.resetMargins();
                goldkeycard.game.drawText(g1, goldkeycard.messageLines[0], goldkeycard.game.centerX - 65, goldkeycard.game.panelY + 35);
                goldkeycard.game.drawText(g1, goldkeycard.messageLines[1], goldkeycard.game.centerX - 65, goldkeycard.game.panelY + 50);
                goldkeycard.game.drawOkKey(g1);
            }
            return;
        }
        if (game.player.state == 4) {
            // Only events 26, 27 and 38 and 45 to 49 draw their own panel in state 4. Every other
            // event draws nothing here until it reaches state 5 or ends the turn.
            switch (eventIds[game.player.confirmCount]) {
            case 38: // '&'
                Graphics g1 = g;
                GoldKeyCard goldkeycard = this;
                goldkeycard.game.panelY = goldkeycard.game.centerY - 75;
                // The swap text is shown at sub-step 1. The actual exchange in swapOwners runs
                // only once sub-step 2 is reached, so the message comes before the data changes.
                // choice names the other player.
                if (goldkeycard.game.player.menuIndex == 1) {
                    GameCanvas gamecanvas = goldkeycard.game;
                    int i = goldkeycard.game.panelY;
                    gamecanvas.drawTopPanel(g1, 85);
                    goldkeycard.game.drawText(g1, "\u8D22\u4EA7\u4EA4\u6362", goldkeycard.game.centerX - 22, goldkeycard.game.panelY + 9);
                    goldkeycard.game.player.drawSprite(g1, goldkeycard.game.player.currentPlayer, goldkeycard.game.centerX, goldkeycard.game.panelY + 65, true, true, false);
                    goldkeycard.game.text.resetMargins();
                    goldkeycard.game.drawText(g1, (new StringBuffer(String.valueOf(goldkeycard.game.player.players[goldkeycard.game.player.currentPlayer].label))).append("\u548C ").append(goldkeycard.game.player.players[goldkeycard.game.player.choice].label).append("\u4EA4\u6362\u4E86\u8D22\u4EA7.").toString(), goldkeycard.game.centerX - 65, goldkeycard.game.panelY + 70);
                }
                return;

            case 47: // '/'
                Graphics g2 = g;
                GoldKeyCard goldkeycard1 = this;
                goldkeycard1.game.panelY = goldkeycard1.game.centerY - 75;
                // Both result screens share one panel. Sub-step 1 names the land stored in choice,
                // and sub-step 2 reports that none was found.
                if (goldkeycard1.game.player.menuIndex == 1 || goldkeycard1.game.player.menuIndex == 2) {
                    GameCanvas gamecanvas1 = goldkeycard1.game;
                    int j = goldkeycard1.game.panelY;
                    gamecanvas1.drawTopPanel(g2, 85);
                    goldkeycard1.game.drawText(g2, "\u7269\u4EF7\u4E0A\u6DA8", goldkeycard1.game.centerX - 22, goldkeycard1.game.panelY + 9);
                    goldkeycard1.game.text.resetMargins();
                    goldkeycard1.game.drawOkKey(g2);
                    if (goldkeycard1.game.player.menuIndex == 1) {
                        goldkeycard1.game.player.drawSprite(g2, goldkeycard1.game.player.currentPlayer, goldkeycard1.game.centerX, goldkeycard1.game.panelY + 65, true, true, false);
                        goldkeycard1.game.drawText(g2, (new StringBuffer(String.valueOf(goldkeycard1.game.player.players[goldkeycard1.game.player.currentPlayer].label))).append("\u7684 ").append(goldkeycard1.game.player.landNames[goldkeycard1.game.player.choice]).append("\u884C\u60C5\u8FBE\u5230\u6700\u9AD8\u503C.").toString(), goldkeycard1.game.centerX - 65, goldkeycard1.game.panelY + 70);
                    } else
                    if (goldkeycard1.game.player.menuIndex == 2) {
                        goldkeycard1.game.player.drawSprite(g2, goldkeycard1.game.player.currentPlayer, goldkeycard1.game.centerX, goldkeycard1.game.panelY + 65, true, true, false);
                        goldkeycard1.game.drawText(g2, (new StringBuffer(String.valueOf(goldkeycard1.game.player.players[goldkeycard1.game.player.currentPlayer].label))).append("\u6CA1\u6709\u80FD\u589E\u52A0\u884C\u60C5\u7684\u6240\u6301\u5730.").toString(), goldkeycard1.game.centerX - 65, goldkeycard1.game.panelY + 70);
                    }
                }
                return;

            case 45: // '-'
                Graphics g3 = g;
                GoldKeyCard goldkeycard2 = this;
                goldkeycard2.game.panelY = goldkeycard2.game.centerY - 75;
                // Sub-step 1 (a target exists) and sub-step 2 (none) are both shown before any
                // change. The upgrade in renovate runs only after the +2 step moves from 1 to 3.
                if (goldkeycard2.game.player.menuIndex == 1) {
                    GameCanvas gamecanvas2 = goldkeycard2.game;
                    int k = goldkeycard2.game.panelY;
                    gamecanvas2.drawTopPanel(g3, 85);
                    goldkeycard2.game.drawText(g3, "\u623F\u5C4B\u6539\u9020", goldkeycard2.game.centerX - 22, goldkeycard2.game.panelY + 9);
                    goldkeycard2.game.player.drawSprite(g3, goldkeycard2.game.player.currentPlayer, goldkeycard2.game.centerX, goldkeycard2.game.panelY + 65, true, true, false);
                    goldkeycard2.game.text.resetMargins();
                    goldkeycard2.game.drawText(g3, (new StringBuffer(String.valueOf(goldkeycard2.game.player.players[goldkeycard2.game.player.currentPlayer].label))).append("\u7684\u5730, ").append(goldkeycard2.game.player.landNames[goldkeycard2.game.player.choice]).append("\u4E0A\u7684\u6240\u6709\u5EFA\u7B51\u6539\u9020\u6210\u65C5\u9986.").toString(), goldkeycard2.game.centerX - 65, goldkeycard2.game.panelY + 70);
                } else
                if (goldkeycard2.game.player.menuIndex == 2) {
                    GameCanvas gamecanvas3 = goldkeycard2.game;
                    int l = goldkeycard2.game.panelY;
                    gamecanvas3.drawTopPanel(g3, 75);
                    goldkeycard2.game.drawText(g3, "\u623F\u5C4B\u6539\u9020", goldkeycard2.game.centerX - 22, goldkeycard2.game.panelY + 9);
                    goldkeycard2.game.player.drawSprite(g3, goldkeycard2.game.player.currentPlayer, goldkeycard2.game.centerX, goldkeycard2.game.panelY + 65, true, true, false);
                    goldkeycard2.game.text.resetMargins();
                    goldkeycard2.game.drawText(g3, (new StringBuffer(String.valueOf(goldkeycard2.game.player.players[goldkeycard2.game.player.currentPlayer].label))).append("\u6CA1\u6709\u80FD\u623F\u5C4B\u6539\u9020\u7684\u571F\u5730.").toString(), goldkeycard2.game.centerX - 65, goldkeycard2.game.panelY + 70);
                }
                return;

            case 46: // '.'
                Graphics g4 = g;
                GoldKeyCard goldkeycard3 = this;
                goldkeycard3.game.panelY = goldkeycard3.game.centerY - 75;
                GameCanvas gamecanvas4 = goldkeycard3.game;
                int i1 = goldkeycard3.game.panelY;
                gamecanvas4.drawTopPanel(g4, 85);
                goldkeycard3.game.drawText(g4, "\u4E0D\u826F\u65BD\u5DE5", goldkeycard3.game.centerX - 22, goldkeycard3.game.panelY + 9);
                goldkeycard3.game.text.resetMargins();
                goldkeycard3.game.drawOkKey(g4);
                // Unlike renovate, damageBuildings changes the buildings at sub-step 1. This
                // screen at sub-step 2 therefore reports a result already applied, and sub-step 3
                // is the no-target screen.
                if (goldkeycard3.game.player.menuIndex == 2) {
                    goldkeycard3.game.player.drawSprite(g4, goldkeycard3.game.player.currentPlayer, goldkeycard3.game.centerX, goldkeycard3.game.panelY + 65, true, true, false);
                    goldkeycard3.game.drawText(g4, (new StringBuffer(String.valueOf(goldkeycard3.game.player.players[goldkeycard3.game.player.currentPlayer].label))).append("\u7684\u5730, ").append(goldkeycard3.game.player.landNames[goldkeycard3.game.player.choice]).append("\u4E0A\u7684\u6240\u6709\u5EFA\u7B51\u6539\u9020\u6210\u522B\u5885.").toString(), goldkeycard3.game.centerX - 65, goldkeycard3.game.panelY + 70);
                } else
                if (goldkeycard3.game.player.menuIndex == 3) {
                    goldkeycard3.game.player.drawSprite(g4, goldkeycard3.game.player.currentPlayer, goldkeycard3.game.centerX, goldkeycard3.game.panelY + 65, true, true, false);
                    goldkeycard3.game.drawText(g4, (new StringBuffer(String.valueOf(goldkeycard3.game.player.players[goldkeycard3.game.player.currentPlayer].label))).append("\u6CA1\u6709\u80FD\u6539\u9020\u6210\u522B\u5885\u7684\u5EFA\u7B51.").toString(), goldkeycard3.game.centerX - 65, goldkeycard3.game.panelY + 70);
                }
                return;

            case 26: // '\032'
            case 27: // '\033'
                Graphics g5 = g;
                GoldKeyCard goldkeycard4 = this;
                goldkeycard4.game.panelY = goldkeycard4.game.centerY - 75;
                GameCanvas gamecanvas5 = goldkeycard4.game;
                int j1 = goldkeycard4.game.panelY;
                gamecanvas5.drawTopPanel(g5, 145);
                // This panel sets its own text margins. Every other panel calls resetMargins
                // before drawing text.
                goldkeycard4.game.text.setMargins(goldkeycard4.game.centerX - 60, goldkeycard4.game.centerX + 60);
                goldkeycard4.game.drawText(g5, "\u534A\u4EF7\u7529\u5356", goldkeycard4.game.centerX - 22, goldkeycard4.game.panelY + 10);
                if (goldkeycard4.game.player.menuIndex == 1) {
                    goldkeycard4.game.player.hud.drawCityCard(g5, goldkeycard4.game.player.players[goldkeycard4.game.player.currentPlayer].ownedCount, goldkeycard4.game.centerX - 42, goldkeycard4.game.panelY + 50);
                    MapRenderer.drawCityName(g5, goldkeycard4.game.centerX, goldkeycard4.game.panelY + 60, goldkeycard4.game.player.players[goldkeycard4.game.player.currentPlayer].ownedCount);
                    g5.setColor(74, 27, 143);
                    GameCanvas gamecanvas6 = goldkeycard4.game;
                    GameCanvas.fillClipRectAlt(g5, goldkeycard4.game.centerX - 65, goldkeycard4.game.panelY + 95, 130, 80);
                    // The offer shows half of getValue for the land in ownedCount. The payout in
                    // update and keyPressed halves the result of remove instead.
                    goldkeycard4.game.drawText(g5, (new StringBuffer("\u5904\u7F6E\u91D1 ")).append(goldkeycard4.game.player.getValue(goldkeycard4.game.player.players[goldkeycard4.game.player.currentPlayer].ownedCount) >> 1).append("\u4E07\u5143").toString(), goldkeycard4.game.centerX - 60, goldkeycard4.game.panelY + 100);
                    goldkeycard4.game.drawText(g5, (new StringBuffer(String.valueOf(goldkeycard4.game.player.players[goldkeycard4.game.player.currentPlayer].label))).append(goldkeycard4.game.player.landNames[goldkeycard4.game.player.players[goldkeycard4.game.player.currentPlayer].ownedCount]).append("\u6240\u6709\u7684\u5730\u4E2D\u628A\u6700\u8D35\u7684\u7B2C\u534A\u4EF7\u5356\u7ED9\u94F6\u884C.").toString(), goldkeycard4.game.centerX - 60, goldkeycard4.game.panelY + 115);
                } else
                if (goldkeycard4.game.player.menuIndex == 2) {
                    goldkeycard4.game.player.drawSprite(g5, goldkeycard4.game.player.currentPlayer, goldkeycard4.game.centerX, goldkeycard4.game.panelY + 65, true, true, false);
                    goldkeycard4.game.drawText(g5, (new StringBuffer(String.valueOf(goldkeycard4.game.player.players[goldkeycard4.game.player.currentPlayer].label))).append("\u6CA1\u6709\u534A\u4EF7\u7529\u5356\u7684\u6240\u6301\u571F\u5730.").toString(), goldkeycard4.game.centerX - 65, goldkeycard4.game.panelY + 70);
                }
                goldkeycard4.game.drawOkKey(g5);
                return;

            case 48: // '0'
                Graphics g6 = g;
                GoldKeyCard goldkeycard5 = this;
                goldkeycard5.game.panelY = goldkeycard5.game.centerY - 75;
                if (goldkeycard5.game.player.menuIndex == 1) {
                    GameCanvas gamecanvas7 = goldkeycard5.game;
                    int k1 = goldkeycard5.game.panelY;
                    gamecanvas7.drawTopPanel(g6, 85);
                    goldkeycard5.game.drawText(g6, "\u7269\u4EF7\u66B4\u8DCC", goldkeycard5.game.centerX - 22, goldkeycard5.game.panelY + 9);
                    goldkeycard5.game.player.drawSprite(g6, goldkeycard5.game.player.currentPlayer, goldkeycard5.game.centerX, goldkeycard5.game.panelY + 65, true, true, false);
                    goldkeycard5.game.text.resetMargins();
                    goldkeycard5.game.drawText(g6, (new StringBuffer(String.valueOf(goldkeycard5.game.player.players[goldkeycard5.game.player.currentPlayer].label))).append("\u7684\u6240\u6709\u571F\u5730\u884C\u60C5\u521D\u59CB\u5316.").toString(), goldkeycard5.game.centerX - 65, goldkeycard5.game.panelY + 70);
                    goldkeycard5.game.drawOkKey(g6);
                } else
                if (goldkeycard5.game.player.menuIndex == 2) {
                    GameCanvas gamecanvas8 = goldkeycard5.game;
                    int l1 = goldkeycard5.game.panelY;
                    gamecanvas8.drawTopPanel(g6, 85);
                    goldkeycard5.game.drawText(g6, "\u7269\u4EF7\u66B4\u8DCC", goldkeycard5.game.centerX - 22, goldkeycard5.game.panelY + 9);
                    goldkeycard5.game.player.drawSprite(g6, goldkeycard5.game.player.currentPlayer, goldkeycard5.game.centerX, goldkeycard5.game.panelY + 65, true, true, false);
                    goldkeycard5.game.text.resetMargins();
                    goldkeycard5.game.drawText(g6, (new StringBuffer(String.valueOf(goldkeycard5.game.player.players[goldkeycard5.game.player.currentPlayer].label))).append("\u6CA1\u6709\u80FD\u521D\u59CB\u5316\u884C\u60C5\u7684\u571F\u5730.").toString(), goldkeycard5.game.centerX - 65, goldkeycard5.game.panelY + 70);
                    goldkeycard5.game.drawOkKey(g6);
                }
                return;

            case 49: // '1'
                Graphics g7 = g;
                GoldKeyCard goldkeycard6 = this;
                goldkeycard6.game.panelY = goldkeycard6.game.centerY - 75;
                if (goldkeycard6.game.player.menuIndex == 1) {
                    GameCanvas gamecanvas9 = goldkeycard6.game;
                    int i2 = goldkeycard6.game.panelY;
                    gamecanvas9.drawTopPanel(g7, 100);
                    goldkeycard6.game.drawText(g7, "\u8BBE\u7ACB\u5956\u5B66\u91D1", goldkeycard6.game.centerX - 22, goldkeycard6.game.panelY + 9);
                    goldkeycard6.game.player.drawSprite(g7, goldkeycard6.game.player.currentPlayer, goldkeycard6.game.centerX, goldkeycard6.game.panelY + 65, true, true, false);
                    goldkeycard6.game.text.resetMargins();
                    // fund here already includes this land's value, since donateLand adds it
                    // before moving to sub-step 1.
                    goldkeycard6.game.drawText(g7, (new StringBuffer(String.valueOf(goldkeycard6.game.player.players[goldkeycard6.game.player.currentPlayer].label))).append("\u5356 ").append(goldkeycard6.game.player.landNames[goldkeycard6.game.player.choice]).append("\u571F\u5730\u6350\u732E\u7ED9\u793E\u4F1A\u798F\u5229\u57FA\u91D1.  \u603B\u91D1\u989D\u662F ").append(goldkeycard6.game.player.fund).append("\u4E07\u5143.").toString(), goldkeycard6.game.centerX - 65, goldkeycard6.game.panelY + 70);
                    goldkeycard6.game.drawOkKey(g7);
                } else
                if (goldkeycard6.game.player.menuIndex == 2) {
                    GameCanvas gamecanvas10 = goldkeycard6.game;
                    int j2 = goldkeycard6.game.panelY;
                    gamecanvas10.drawTopPanel(g7, 85);
                    goldkeycard6.game.drawText(g7, "\u8BBE\u7ACB\u5956\u5B66\u91D1", goldkeycard6.game.centerX - 22, goldkeycard6.game.panelY + 9);
                    goldkeycard6.game.player.drawSprite(g7, goldkeycard6.game.player.currentPlayer, goldkeycard6.game.centerX, goldkeycard6.game.panelY + 65, true, true, false);
                    goldkeycard6.game.text.resetMargins();
                    goldkeycard6.game.drawText(g7, (new StringBuffer(String.valueOf(goldkeycard6.game.player.players[goldkeycard6.game.player.currentPlayer].label))).append("\u6CA1\u6709\u80FD\u652F\u4ED8\u7684\u571F\u5730.").toString(), goldkeycard6.game.centerX - 65, goldkeycard6.game.panelY + 70);
                    goldkeycard6.game.drawOkKey(g7);
                }
                return;
            }
            return;
        }
        // The shared result screen shows game.player.message, which the state 4 cases set before
        // moving to state 5.
        if (game.player.state == 5) {
            Graphics g1 = g;
            GoldKeyCard goldkeycard = this;
            goldkeycard.game.panelY = goldkeycard.game.centerY - 75;
            GameCanvas gamecanvas = goldkeycard.game;
            int i = goldkeycard.game.panelY;
            gamecanvas.drawTopPanel(g1, 85);
            goldkeycard.game.drawText(g1, "\u9EC4\u91D1\u94A5\u5319", goldkeycard.game.centerX - 22, goldkeycard.game.panelY + 9);
            goldkeycard.game.player.drawSprite(g1, goldkeycard.game.player.currentPlayer, goldkeycard.game.centerX, goldkeycard.game.panelY + 65, true, true, false);
            goldkeycard.game.text.resetMargins();
            goldkeycard.game.drawText(g1, goldkeycard.game.player.message, goldkeycard.game.centerX - 65, goldkeycard.game.panelY + 65);
            goldkeycard.game.drawOkKey(g1);
        }
    }

    /**
     * Handles key codes for the current step only. Confirm is -5, -6 or 53, the character code of
     * '5'. Slot value 1 advances the step, while any other slot value uses a key only to cut the
     * current wait short.
     */
    public final void keyPressed(int i) {
        if (game.player.state == 1) {
            int j = i;
            GoldKeyCard goldkeycard = this;
            // Keys count in state 1 only at sub-step 1, while the cursor is on screen.
            if (game.player.menuIndex == 1) {
                if (goldkeycard.game.partySlots[goldkeycard.game.player.currentPlayer] == 1) {
                    switch (j) {
                    case -6: 
                    case -5: 
                    case 53: // '5'
                        // Confirm on an occupied cell does nothing, so a mark can only go on an
                        // empty cell.
                        if (goldkeycard.cells[goldkeycard.game.player.confirmCount] == 0) {
                            goldkeycard.game.sound.playSound(55, false);
                            // waitCounter is cleared before sub-step 2 so the rise animation in
                            // paint starts from its full 15-pixel offset.
                            goldkeycard.game.player.waitCounter = 0;
                            goldkeycard.cells[goldkeycard.game.player.confirmCount] = goldkeycard.game.player.currentPlayer + 1;
                            goldkeycard.game.player.menuIndex = 2;
                            return;
                        }
                        break;

                    case -4: 
                    case 54: // '6'
                        goldkeycard.game.sound.playSound(2, false);
                        // Right steps through index order and wraps across rows. For example, 2
                        // goes to 3 on the next row and 8 goes to 0.
                        goldkeycard.game.player.confirmCount = goldkeycard.game.player.confirmCount >= 8 ? 0 : goldkeycard.game.player.confirmCount + 1;
                        return;

                    case -3: 
                    case 52: // '4'
                        goldkeycard.game.sound.playSound(2, false);
                        // Left is the reverse: 3 goes to 2 and 0 goes to 8.
                        goldkeycard.game.player.confirmCount = goldkeycard.game.player.confirmCount <= 0 ? 8 : goldkeycard.game.player.confirmCount - 1;
                        return;

                    case -2: 
                    case 56: // '8'
                        goldkeycard.game.sound.playSound(2, false);
                        // Down adds 3 and wraps within the column. For example, 4 goes to 7, and 7
                        // goes to 1 because 7 - 6 = 1.
                        goldkeycard.game.player.confirmCount = goldkeycard.game.player.confirmCount >= 6 ? goldkeycard.game.player.confirmCount - 6 : goldkeycard.game.player.confirmCount + 3;
                        return;

                    case -1: 
                    case 50: // '2'
                        goldkeycard.game.sound.playSound(2, false);
                        // Up subtracts 3 and wraps within the column. For example, 1 goes to 7 and
                        // 5 goes to 2.
                        goldkeycard.game.player.confirmCount = goldkeycard.game.player.confirmCount <= 2 ? goldkeycard.game.player.confirmCount + 6 : goldkeycard.game.player.confirmCount - 3;
                        return;
                    }
                    return;
                } else {
                    // For a slot value other than 1, any key sets waitCounter to 20. That meets
                    // every wait limit in update (5, 10 and 20), so the next tick advances at
                    // once.
                    goldkeycard.game.player.waitCounter = 20;
                    return;
                }
            } else {
                return;
            }
        }
        if (game.player.state == 2) {
            int k = i;
            GoldKeyCard goldkeycard1 = this;
            // Confirm moves either bonus screen on for slot value 1. waitCounter is cleared so the
            // next screen starts a fresh count.
            if ((game.player.menuIndex == 0 || goldkeycard1.game.player.menuIndex == 1) && (k == -5 || k == 53 || k == -6)) {
                goldkeycard1.game.sound.playSound(55, false);
                if (goldkeycard1.game.partySlots[goldkeycard1.game.player.currentPlayer] == 1) {
                    goldkeycard1.game.player.waitCounter = 0;
                    goldkeycard1.game.player.menuIndex++;
                } else {
                    goldkeycard1.game.player.waitCounter = 20;
                }
            }
            return;
        }
        if (game.player.state == 3) {
            int l = i;
            GoldKeyCard goldkeycard2 = this;
            // Confirm on the card text moves to the one-tick handoff at sub-step 1.
            if (game.player.menuIndex == 0 && (l == -5 || l == 53 || l == -6)) {
                goldkeycard2.game.sound.playSound(55, false);
                if (goldkeycard2.game.partySlots[goldkeycard2.game.player.currentPlayer] == 1) {
                    goldkeycard2.game.player.menuIndex = 1;
                } else {
                    goldkeycard2.game.player.waitCounter = 20;
                }
            }
            return;
        }
        if (game.player.state == 4) {
            switch (eventIds[game.player.confirmCount]) {
            case 38: // '&'
                int i1 = i;
                GoldKeyCard goldkeycard3 = this;
                // Confirm at sub-step 1 moves to sub-step 2, where swapOwners carries out the
                // exchange.
                if (game.player.menuIndex == 1 && (i1 == -5 || i1 == 53 || i1 == -6)) {
                    goldkeycard3.game.sound.playSound(55, false);
                    if (goldkeycard3.game.partySlots[goldkeycard3.game.player.currentPlayer] == 1) {
                        goldkeycard3.game.player.menuIndex = 2;
                    } else {
                        goldkeycard3.game.player.waitCounter = 20;
                    }
                }
                return;

            case 45: // '-'
                int j1 = i;
                GoldKeyCard goldkeycard4 = this;
                if ((game.player.menuIndex == 1 || goldkeycard4.game.player.menuIndex == 2) && (j1 == -5 || j1 == 53 || j1 == -6)) {
                    goldkeycard4.game.sound.playSound(55, false);
                    if (goldkeycard4.game.partySlots[goldkeycard4.game.player.currentPlayer] == 1) {
                        // Adds 2, which takes sub-step 1 (target found) to 3, where renovate
                        // applies the upgrade, and takes 2 (none) to 4, which ends the turn.
                        goldkeycard4.game.player.menuIndex += 2;
                    } else {
                        goldkeycard4.game.player.waitCounter = 20;
                    }
                }
                return;

            case 46: // '.'
                int k1 = i;
                GoldKeyCard goldkeycard5 = this;
                if ((game.player.menuIndex == 2 || goldkeycard5.game.player.menuIndex == 3) && (k1 == -5 || k1 == 53 || k1 == -6)) {
                    goldkeycard5.game.sound.playSound(55, false);
                    if (goldkeycard5.game.partySlots[goldkeycard5.game.player.currentPlayer] == 1) {
                        // Either result screen jumps to sub-step 4. The damage was already applied
                        // at sub-step 1.
                        goldkeycard5.game.player.menuIndex = 4;
                    } else {
                        goldkeycard5.game.player.waitCounter = 20;
                    }
                }
                return;

            case 47: // '/'
                int l1 = i;
                GoldKeyCard goldkeycard6 = this;
                if ((game.player.menuIndex == 1 || goldkeycard6.game.player.menuIndex == 2) && (l1 == -5 || l1 == 53 || l1 == -6)) {
                    goldkeycard6.game.sound.playSound(55, false);
                    if (goldkeycard6.game.partySlots[goldkeycard6.game.player.currentPlayer] == 1) {
                        // Both result screens go to sub-step 3, which calls beginTurn.
                        goldkeycard6.game.player.menuIndex = 3;
                    } else {
                        goldkeycard6.game.player.waitCounter = 20;
                    }
                }
                return;

            case 26: // '\032'
            case 27: // '\033'
                int i2 = i;
                GoldKeyCard goldkeycard7 = this;
                if (game.player.menuIndex == 1 && (i2 == -5 || i2 == 53 || i2 == -6)) {
                    goldkeycard7.game.sound.playSound(55, false);
                    if (goldkeycard7.game.partySlots[goldkeycard7.game.player.currentPlayer] == 1) {
                        // For slot value 1 the half-price sale happens here on confirm, with the
                        // same amount and score rule as update's timed path for slot value 2.
                        goldkeycard7.game.player.players[goldkeycard7.game.player.currentPlayer].funds += game.player.remove(goldkeycard7.game.player.players[goldkeycard7.game.player.currentPlayer].ownedCount) >> 1;
                        if (goldkeycard7.game.slot == 1 && goldkeycard7.game.player.players[0].selected == 6 && goldkeycard7.game.savedStage == 1)
                            goldkeycard7.game.player.players[goldkeycard7.game.player.currentPlayer].score++;
                        goldkeycard7.game.player.menuIndex = 3;
                    } else {
                        goldkeycard7.game.player.waitCounter = 20;
                    }
                } else if (goldkeycard7.game.player.menuIndex == 2 && (i2 == -5 || i2 == 53 || i2 == -6)) {
                    goldkeycard7.game.sound.playSound(55, false);
                    if (goldkeycard7.game.partySlots[goldkeycard7.game.player.currentPlayer] == 1)
                        goldkeycard7.game.player.menuIndex = 3;
                    else
                        goldkeycard7.game.player.waitCounter = 20;
                }
                return;

            case 48: // '0'
                int j2 = i;
                GoldKeyCard goldkeycard8 = this;
                if ((game.player.menuIndex == 1 || goldkeycard8.game.player.menuIndex == 2) && (j2 == -5 || j2 == 53 || j2 == -6)) {
                    goldkeycard8.game.sound.playSound(55, false);
                    if (goldkeycard8.game.partySlots[goldkeycard8.game.player.currentPlayer] == 1) {
                        // Both result screens of the price reset go to sub-step 3, which ends the
                        // turn.
                        goldkeycard8.game.player.menuIndex = 3;
                    } else {
                        goldkeycard8.game.player.waitCounter = 20;
                    }
                }
                return;

            case 49: // '1'
                int k2 = i;
                GoldKeyCard goldkeycard9 = this;
                if ((game.player.menuIndex == 1 || goldkeycard9.game.player.menuIndex == 2) && (k2 == -5 || k2 == 53 || k2 == -6)) {
                    goldkeycard9.game.sound.playSound(55, false);
                    if (goldkeycard9.game.partySlots[goldkeycard9.game.player.currentPlayer] == 1) {
                        // Both donation screens go to sub-step 3, which ends the turn.
                        goldkeycard9.game.player.menuIndex = 3;
                    } else {
                        goldkeycard9.game.player.waitCounter = 20;
                    }
                }
                break;
            }
            return;
        }
        if (game.player.state == 5) {
            int l2 = i;
            if (l2 == -5 || l2 == 53 || l2 == -6) {
                game.sound.playSound(55, false);
                // Slot value 1 leaves the result screen at once. Other slot values only cut the
                // 20-tick wait in update short.
                if (game.partySlots[game.player.currentPlayer] == 1)
                    game.player.state = 6;
                else
                    game.player.waitCounter = 20;
            }
        }
    }

    // Sets winLine to the number of a completed row, column or diagonal of one player's marks, or 0.
    // With slot 0 marks 1..4 are checked, otherwise only 1..2.
    private void checkWin() {
        // Lines are numbered 1 to 3 for the rows, 4 to 6 for the columns left to right, 7 for the
        // diagonal 0-4-8 and 8 for the diagonal 2-4-6. Empty cells hold 0 and never equal a mark
        // value i, so they cannot form a line.
        winLine = 0;
        int i = 1;
        if (game.slot == 0) {
            for (; i < 5; i++) {
                // Several lines can match, and each match overwrites winLine. The result is the
                // last match in check order, higher mark values last. For example, cells
                // {1,1,1,2,2,2,0,0,0} give 1 at i = 1 and then 2 at i = 2.
                if (cells[0] == i) {
                    if (cells[0] == cells[1] && cells[0] == cells[2])
                        winLine = 1;
                    if (cells[0] == cells[3] && cells[0] == cells[6])
                        winLine = 4;
                    if (cells[0] == cells[4] && cells[0] == cells[8])
                        winLine = 7;
                }
                if (cells[3] == i && cells[3] == cells[4] && cells[3] == cells[5])
                    winLine = 2;
                if (cells[6] == i && cells[6] == cells[7] && cells[6] == cells[8])
                    winLine = 3;
                if (cells[1] == i && cells[1] == cells[4] && cells[1] == cells[7])
                    winLine = 5;
                if (cells[2] == i) {
                    if (cells[2] == cells[5] && cells[2] == cells[8])
                        winLine = 6;
                    if (cells[2] == cells[4] && cells[2] == cells[6])
                        winLine = 8;
                }
            }

        } else {
            // The same checks limited to mark values 1 and 2. A line made of marks 3 or 4 is not
            // found when game.slot is not 0.
            for (; i < 3; i++) {
                if (cells[0] == i) {
                    if (cells[0] == cells[1] && cells[0] == cells[2])
                        winLine = 1;
                    if (cells[0] == cells[3] && cells[0] == cells[6])
                        winLine = 4;
                    if (cells[0] == cells[4] && cells[0] == cells[8])
                        winLine = 7;
                }
                if (cells[3] == i && cells[3] == cells[4] && cells[3] == cells[5])
                    winLine = 2;
                if (cells[6] == i && cells[6] == cells[7] && cells[6] == cells[8])
                    winLine = 3;
                if (cells[1] == i && cells[1] == cells[4] && cells[1] == cells[7])
                    winLine = 5;
                if (cells[2] == i) {
                    if (cells[2] == cells[5] && cells[2] == cells[8])
                        winLine = 6;
                    if (cells[2] == cells[4] && cells[2] == cells[6])
                        winLine = 8;
                }
            }

        }
    }

    /**
     * The exchange partner is player 1 when the current player is 0, and player 0 otherwise.
     * Sub-step 1 is the message screen, and sub-step 2 swaps and ends the turn in the same call.
     */
    private void swapOwners() {
        if (game.player.menuIndex == 0) {
            if (game.player.currentPlayer == 0)
                game.player.choice = 1;
            else
                game.player.choice = 0;
            game.player.menuIndex = 1;
        } else
        if (game.player.menuIndex == 1 && game.partySlots[game.player.currentPlayer] == 2) {
            // Slot value 2 waits 20 ticks on the message. Slot value 1 reaches sub-step 2 from
            // keyPressed.
            if (game.player.waitCounter < 20) {
                game.player.waitCounter++;
            } else {
                game.player.waitCounter = 0;
                game.player.menuIndex = 2;
            }
        } else
        if (game.player.menuIndex == 2) {
            // Funds, landValue, ownedCount, land ownership, cityCount and the three type counts
            // are all swapped together. Leaving one out would split a player's land from its
            // totals.
            int i = game.player.players[game.player.currentPlayer].funds;
            game.player.players[game.player.currentPlayer].funds = game.player.players[game.player.choice].funds;
            game.player.players[game.player.choice].funds = i;
            int j = game.player.players[game.player.currentPlayer].landValue;
            game.player.players[game.player.currentPlayer].landValue = game.player.players[game.player.choice].landValue;
            game.player.players[game.player.choice].landValue = j;
            int k = game.player.players[game.player.currentPlayer].ownedCount;
            game.player.players[game.player.currentPlayer].ownedCount = game.player.players[game.player.choice].ownedCount;
            game.player.players[game.player.choice].ownedCount = k;
            // The else-if keeps an entry from being swapped twice. Without it, an entry just given
            // to the partner would match the partner test in the same pass and flip back. Entries
            // 0 to 39 are covered.
            for (int l = 0; l < 40; l++)
                if (game.player.getGroup(l) == game.player.currentPlayer + 1)
                    game.player.setGroup(l, game.player.choice + 1);
                else
                if (game.player.getGroup(l) == game.player.choice + 1)
                    game.player.setGroup(l, game.player.currentPlayer + 1);

            int i1 = game.player.players[game.player.currentPlayer].cityCount;
            game.player.players[game.player.currentPlayer].cityCount = game.player.players[game.player.choice].cityCount;
            game.player.players[game.player.choice].cityCount = i1;
            int j1 = game.player.players[game.player.currentPlayer].typeOneCount;
            game.player.players[game.player.currentPlayer].typeOneCount = game.player.players[game.player.choice].typeOneCount;
            game.player.players[game.player.choice].typeOneCount = j1;
            int k1 = game.player.players[game.player.currentPlayer].typeTwoCount;
            game.player.players[game.player.currentPlayer].typeTwoCount = game.player.players[game.player.choice].typeTwoCount;
            game.player.players[game.player.choice].typeTwoCount = k1;
            int l1 = game.player.players[game.player.currentPlayer].typeThreeCount;
            game.player.players[game.player.currentPlayer].typeThreeCount = game.player.players[game.player.choice].typeThreeCount;
            game.player.players[game.player.choice].typeThreeCount = l1;
            game.player.beginTurn(29);
        }
    }

    /**
     * Sub-step 0 picks a land or finds none, sub-steps 1 and 2 are message screens, sub-step 3
     * upgrades the land and sub-step 4 ends the turn.
     */
    private void renovate() {
        int i = 0;
        if (game.player.menuIndex == 0) {
            // Counts how many of the entries 5, 15, 25, 28, 32 and 39 the player owns. These are
            // the entries the target search below skips.
            if (game.player.getGroup(5) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(15) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(25) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(28) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(32) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(39) == game.player.currentPlayer + 1)
                i++;
            // When cityCount is 0, or equals that count, there is no land to pick, and the event
            // goes to the no-target screen at sub-step 2.
            if (game.player.players[game.player.currentPlayer].cityCount == 0 || game.player.players[game.player.currentPlayer].cityCount == i)
                game.player.menuIndex = 2;
            else {
                // Calls pickTarget again until the result is not one of the six skipped entries.
                // This loop runs only when the check above found cityCount different from both 0
                // and the skipped count.
                for (game.player.choice = game.player.pickTarget(game.player.currentPlayer); game.player.choice == 5 || game.player.choice == 15 || game.player.choice == 25 || game.player.choice == 28 || game.player.choice == 32 || game.player.choice == 39; game.player.choice = game.player.pickTarget(game.player.currentPlayer));
                game.player.menuIndex = 1;
            }
        } else
        if ((game.player.menuIndex == 1 || game.player.menuIndex == 2) && game.partySlots[game.player.currentPlayer] == 2) {
            if (game.player.waitCounter < 20) {
                game.player.waitCounter++;
            } else {
                game.player.waitCounter = 0;
                // Adding 2 takes sub-step 1 to 3, the upgrade, and sub-step 2 to 4, the turn end.
                game.player.menuIndex += 2;
            }
        } else
        if (game.player.menuIndex == 3) {
            // Only building digits 1 to 3 of choice are touched. Every digit upgraded to 3 also
            // moves one from typeOneCount or typeTwoCount to typeThreeCount and adjusts landValue
            // from the price tables.
            for (int j = 1; j < 4; j++)
                if (game.player.getDigitAt(game.player.choice, j) == 1) {
                    // For example, with buyCostLow 10, buildingPrices 15 and buyCostHigh 25 for
                    // the land, digits 1 and 2 both becoming 3 change landValue by -10 + 25 - 15 +
                    // 25 = +25. typeOneCount and typeTwoCount each drop by one, and typeThreeCount
                    // rises by two.
                    game.player.players[game.player.currentPlayer].landValue -= game.player.buyCostLow[game.player.choice];
                    game.player.players[game.player.currentPlayer].landValue += game.player.buyCostHigh[game.player.choice];
                    game.player.players[game.player.currentPlayer].typeOneCount--;
                    game.player.players[game.player.currentPlayer].typeThreeCount++;
                    game.player.setDigitAt(game.player.choice, j, 3);
                } else
                if (game.player.getDigitAt(game.player.choice, j) == 2) {
                    game.player.players[game.player.currentPlayer].landValue -= game.player.buildingPrices[game.player.choice];
                    game.player.players[game.player.currentPlayer].landValue += game.player.buyCostHigh[game.player.choice];
                    game.player.players[game.player.currentPlayer].typeTwoCount--;
                    game.player.players[game.player.currentPlayer].typeThreeCount++;
                    game.player.setDigitAt(game.player.choice, j, 3);
                }

            game.player.menuIndex = 4;
        } else
        if (game.player.menuIndex == 4)
            game.player.beginTurn(29);
    }

    /**
     * Sub-step 0 picks a land exactly as renovate does. Sub-step 1 downgrades it at once,
     * sub-steps 2 and 3 are the result and no-target screens, and sub-step 4 ends the turn.
     */
    private void damageBuildings() {
        int i = 0;
        if (game.player.menuIndex == 0) {
            if (game.player.getGroup(5) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(15) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(25) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(28) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(32) == game.player.currentPlayer + 1)
                i++;
            if (game.player.getGroup(39) == game.player.currentPlayer + 1)
                i++;
            // No eligible land leads straight to sub-step 3, the no-target screen, so sub-step 1
            // and its changes are skipped.
            if (game.player.players[game.player.currentPlayer].cityCount == 0 || game.player.players[game.player.currentPlayer].cityCount == i)
                game.player.menuIndex = 3;
            else {
                for (game.player.choice = game.player.pickTarget(game.player.currentPlayer); game.player.choice == 5 || game.player.choice == 15 || game.player.choice == 25 || game.player.choice == 28 || game.player.choice == 32 || game.player.choice == 39; game.player.choice = game.player.pickTarget(game.player.currentPlayer));
                game.player.menuIndex = 1;
            }
        } else
        if (game.player.menuIndex == 1) {
            // Digits 2 and 3 among positions 1 to 3 drop to 1. landValue swaps the higher price
            // for buyCostLow. For example, a digit 3 with buyCostHigh 25 and buyCostLow 10 lowers
            // landValue by 15 and moves one count from typeThreeCount to typeOneCount.
            for (int j = 1; j < 4; j++)
                if (game.player.getDigitAt(game.player.choice, j) == 2) {
                    game.player.players[game.player.currentPlayer].landValue -= game.player.buildingPrices[game.player.choice];
                    game.player.players[game.player.currentPlayer].landValue += game.player.buyCostLow[game.player.choice];
                    game.player.players[game.player.currentPlayer].typeTwoCount--;
                    game.player.players[game.player.currentPlayer].typeOneCount++;
                    game.player.setDigitAt(game.player.choice, j, 1);
                } else
                if (game.player.getDigitAt(game.player.choice, j) == 3) {
                    game.player.players[game.player.currentPlayer].landValue -= game.player.buyCostHigh[game.player.choice];
                    game.player.players[game.player.currentPlayer].landValue += game.player.buyCostLow[game.player.choice];
                    game.player.players[game.player.currentPlayer].typeThreeCount--;
                    game.player.players[game.player.currentPlayer].typeOneCount++;
                    game.player.setDigitAt(game.player.choice, j, 1);
                }

            game.player.menuIndex = 2;
        } else
        if ((game.player.menuIndex == 2 || game.player.menuIndex == 3) && game.partySlots[game.player.currentPlayer] == 2) {
            if (game.player.waitCounter < 20) {
                game.player.waitCounter++;
            } else {
                game.player.waitCounter = 0;
                game.player.menuIndex = 4;
            }
        } else
        if (game.player.menuIndex == 4)
            game.player.beginTurn(29);
    }

    /**
     * Sub-step 0 resets the prices or finds no land, sub-steps 1 and 2 are the two message
     * screens, and sub-step 3 ends the turn.
     */
    private void resetLandPrices() {
        if (game.player.menuIndex == 0) {
            if (game.player.players[game.player.currentPlayer].cityCount > 0) {
                // Writes 0 to field four of every board entry from 1 to 39 owned by the current
                // player, the value case 47 raises to 4. Only a cityCount above 0 lets this loop
                // run.
                for (int i = 1; i < 40; i++)
                    if (game.player.getGroup(i) == game.player.currentPlayer + 1)
                        game.player.setFieldFour(i, 0);

                game.player.menuIndex = 1;
            } else {
                game.player.menuIndex = 2;
            }
        } else
        if ((game.player.menuIndex == 1 || game.player.menuIndex == 2) && game.partySlots[game.player.currentPlayer] == 2) {
            if (game.player.waitCounter < 20) {
                game.player.waitCounter++;
            } else {
                game.player.waitCounter = 0;
                game.player.menuIndex = 3;
            }
        } else
        if (game.player.menuIndex == 3)
            game.player.beginTurn(29);
    }

    /**
     * Removes the land chosen by selectBest and adds its value to the fund, which cases 20 and
     * 21 later pay out. 1 means a land was donated and 2 means there was none. 3 ends the turn.
     */
    private void donateLand() {
        if (game.player.menuIndex == 0) {
            game.player.selectBest(game.player.currentPlayer);
            // choice holds the land that selectBest stored in ownedCount. A value of 0 is taken to
            // mean there is no land to donate.
            game.player.choice = game.player.players[game.player.currentPlayer].ownedCount;
            if (game.player.choice == 0) {
                game.player.menuIndex = 2;
            } else {
                // The value is added to fund before remove is called, so it is read while the land
                // is still listed as held. The score rule matches the half-price sale.
                game.player.fund += game.player.getValue(game.player.choice);
                game.player.remove(game.player.choice);
                if (game.slot == 1 && game.player.players[0].selected == 6 && game.savedStage == 1)
                    game.player.players[game.player.currentPlayer].score++;
                game.player.menuIndex = 1;
            }
        } else
        if ((game.player.menuIndex == 1 || game.player.menuIndex == 2) && game.partySlots[game.player.currentPlayer] == 2) {
            // Slot value 2 waits 20 ticks. Slot value 1 reaches sub-step 3 from keyPressed.
            if (game.player.waitCounter < 20) {
                game.player.waitCounter++;
            } else {
                game.player.waitCounter = 0;
                game.player.menuIndex = 3;
            }
        } else
        if (game.player.menuIndex == 3)
            game.player.beginTurn(29);
    }

    /**
     * Shared canvas, through which every player, sound, save and drawing call is made.
     */
    private GameCanvas game;
    /**
     * Loaded in update's state 0. paint uses it for the cell parts and the cursor.
     */
    private Image image;
    /**
     * The event id behind each cell, read at index confirmCount in update, paint and keyPressed.
     */
    int eventIds[];
    /**
     * 0 for an empty cell, otherwise the owning player's index plus one.
     */
    int cells[];
    /**
     * The line number found by checkWin, 0 when there is none. State 0 clears it after a
     * reshuffle, and checkWin itself resets it on entry.
     */
    private int winLine;
    /**
     * The two card lines for state 3, loaded from the "/GOLDKEY[id].dat" file of the chosen cell.
     */
    private String messageLines[];
}
