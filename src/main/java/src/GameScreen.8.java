/*
 * Runs the event screens for a two-player board: a fee menu whose payment goes to the owner of
 * cell 30 when it has one, a growing welfare fund, and three region-wide disasters with
 * falling-sprite effects. Each event is a small state machine driven by the shared state field. An
 * update method advances it each tick, a paint method draws the matching panel, and a key handler
 * moves it on when the player confirms. Disasters store a random region 0 to 3 in menuIndex, sweep
 * the view across that region's cells with cursor, wait for confirmation, then change players and
 * buildings before calling beginTurn. When a partySlots entry is not 1, key handlers only prime
 * waitCounter, and the update methods count it out instead.
 */
package src;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen {
    GameCanvas game;
    PlayerSlot[] players;
    MapRenderer hud;
    GoldKeyCard sound;
    AiController panel;
    StringBuffer buffer;
    int frame;
    int streak;
    int cursor;
    int waitCounter;
    int currentPlayer;
    int panelY;
    /**
     * Set to currentPlayer + 1 by updateFundTotal, so mode - 1 is again a player index.
     */
    int mode;
    int[] slotIds;
    int[] cellY;
    /**
     * Used by the fund screen as the running fund total: each pass through updateFundTotal adds
     * 15, and the message shows the new sum.
     */
    int activeSlot;
    int amount;
    int centerX;
    int screenHeight;
    int[] cellCoords;
    boolean dirty;
    int[] attackPower;
    int[] dice;
    int[] buildings;
    int[] cellXs;
    int[] cellWidths;
    private Image imgMenuText;
    int[] buyCostLow;
    int[] buildingPrices;
    int[] buyCostHigh;
    /**
     * Phase of the active event. The update, paint and key methods for one event all branch on it,
     * so they must agree on what each number means.
     */
    int state;
    /**
     * Holds either the two-option choice in the fee menu (0 or 1) or the disaster region picked by
     * randomInt(0, 4). Region cells then start at menuIndex * 10.
     */
    int menuIndex;
    String message;
    /**
     * Per-sprite step counters for the seven falling sprites. Each sprite is drawn at an offset of
     * frames[n] * heights[n], so heights acts as the distance moved per frame.
     */
    private int[] frames;
    private int[] posX;
    private int[] posY;
    private int[] heights;

    /**
     * Key handling for the fee-menu event. Codes 52, 53 and 54 are the MIDP Canvas KEY_NUM4,
     * KEY_NUM5 and KEY_NUM6 constants, so the numeric pad's 5 confirms and 4 and 6 move the
     * choice.
     */
    private void onKeyPressed(int key) {
        if(this.state == 1) {
            switch(key) {
                case -6:
                case -5:
                case 53:
                    this.game.sound.play(46, false);
                    // When the entry is 1 the turn ends at once. Otherwise waitCounter is primed
                    // to 20 so that a timed update can finish the step.
                    if(this.game.partySlots[this.currentPlayer] == 1) {
                        this.beginTurn(30);
                    } else {
                        this.waitCounter = 20;
                    }

                default:
            }
        } else if(this.state == 2) {
            switch(key) {
                case -8:
                    this.game.sound.play(55, false);
                    this.beginTurn(29);
                    break;
                case -6:
                case -5:
                case 53:
                    this.game.sound.play(55, false);
                    // Choice 0 opens the payment confirmation in state 3. Any other choice, or key
                    // -8, skips straight to beginTurn(29) without paying.
                    if(this.menuIndex == 0) {
                        this.state = 3;
                    } else {
                        this.beginTurn(29);
                    }

                    return;
                case -4:
                case -3:
                case 52:
                case 54:
                    this.game.sound.play(2, false);
                    // With only two options, left and right both flip between 0 and 1.
                    this.menuIndex = this.menuIndex == 0?1:0;
                    break;
            }
        } else if(this.state == 3) {
            if(key == -5 || key == 53 || key == -6) {
                this.game.sound.play(55, false);
                if(this.game.partySlots[this.currentPlayer] == 1) {
                    if(this.game.slot == 1 && this.players[0].index == 3 && this.game.savedStage == 2) {
                        this.players[this.currentPlayer].score += 1;
                    }

                    // getGroup returns 0 for an unowned cell, and otherwise owner index + 1. Both
                    // branches charge 20 and set sellPrice to 1; only an owned cell passes the 20
                    // on. For example, if getGroup(30) is 2, player 1 receives the fee. If the
                    // owner is the payer, the two changes cancel out.
                    if(this.getGroup(30) == 0) {
                        this.players[this.currentPlayer].funds -= 20;
                        this.players[this.currentPlayer].sellPrice = 1;
                        this.beginTurn(29);
                    } else {
                        // the fee goes to the owner of cell 30
                        this.players[this.currentPlayer].sellPrice = 1;
                        this.players[this.currentPlayer].funds -= 20;
                        this.players[this.getGroup(30) - 1].funds += 20;
                        this.beginTurn(29);
                    }
                } else {
                    this.waitCounter = 20;
                }
            }
        } else if(this.state == 4 && (key == -5 || key == 53 || key == -6)) {
            this.game.sound.play(55, false);
            if(this.game.partySlots[this.currentPlayer] == 1) {
                this.beginTurn(29);
            } else {
                this.waitCounter = 20;
            }
        }

    }

    /**
     * Update step for the welfare fund. State 0 waits, state 1 adds 15 to the total and moves on
     * to beginTurn(53). In state 0 only a player whose entry is 2 advances automatically:
     * waitCounter counts to 10, then resets to 0 and sets state 1.
     */
    private void updateFundTotal() {
        // Written on every call, before the state check, so it holds for the whole event.
        this.players[this.currentPlayer].selected = 3;
        if(this.state == 0) {
            if(this.game.partySlots[this.currentPlayer] == 2) {
                if(this.waitCounter < 10) {
                    ++this.waitCounter;
                } else {
                    this.waitCounter = 0;
                    this.state = 1;
                }
            }
        } else if(this.state == 1) {
            // The fund total only grows here and is never reset in this class, so it builds up
            // across visits. For example, 0, then 15, then 30.
            this.screenHeight += 15;
            this.panelY = 0;
            this.mode = this.currentPlayer + 1;
            // mode was just set to currentPlayer + 1, so this sets the current player's timer to
            // 15.
            this.players[this.mode - 1].timer = 15;
            this.message = (new StringBuffer("社会福利基金 总金额是")).append(this.screenHeight).append("万元.").toString();
            if(this.game.slot == 1 && this.players[0].index == 2 && this.game.savedStage == 2) {
                this.players[this.currentPlayer].score += 1;
            }

            this.beginTurn(53);
        }

    }

    /**
     * Draws the fund intro panel only while state is 0. It shows the card for cell 38, the player
     * sprite and the fixed 15 fee notice. text.reset() clears the text layout before the long
     * paragraph is drawn.
     */
    private void paintIntro(Graphics g) {
        if(this.state == 0) {
            this.game.panelY = this.game.centerY - 90;
            this.game.drawTopPanel(g, 110);
            this.game.drawText(g, "社会福利基金", this.game.centerX - 32, this.game.panelY + 9);
            this.hud.drawCityCard(g, 38, this.game.centerX - 38, this.game.panelY + 50);
            this.hud.drawCityName(g, this.game.centerX, this.game.panelY + 60, 38);
            this.drawSprite(g, this.currentPlayer, this.game.centerX, this.game.panelY + 65, true, true, false);
            this.game.text.reset();
            this.game.drawText(g, "社会福利基金缴纳地. 缴纳社会福利基金15万元.", this.game.centerX - 65, this.game.panelY + 95);
            this.game.drawOkKey(g);
        }

    }

    /**
     * Confirms the fund intro. Priming waitCounter to 10 matches the limit in updateFundTotal, so
     * the next update moves straight to state 1.
     */
    private void onKeyIntro(int key) {
        if(this.state == 0 && (key == -5 || key == 53 || key == -6)) {
            this.game.sound.play(55, false);
            if(this.game.partySlots[this.currentPlayer] == 1) {
                this.state = 1;
            } else {
                this.waitCounter = 10;
            }
        }

    }

    /**
     * A region disaster despite the name. It sweeps to a random region, waits for confirmation,
     * sends players inside the region to cityLevel 20, and clears the digit-1 building on each of
     * the region's ten cells.
     */
    private void updateSnow() {
        int i = 0;
        if(this.state == 0) {
            this.computeLayout();
            // Picks region 0 to 3. The bound of 4 matches the four region messages drawn in
            // paintTyphoon.
            this.menuIndex = this.game.randomInt(0, 4);
            this.state = 1;
        } else if(this.state == 1) {
            // State 1 moves cursor up to 10 and state 2 moves it back to 0, so each sweep ends
            // with cursor at 0, ready for the next event. For region 1 the view moves over slots
            // 12 to 21, then back down to 11.
            if(this.cursor < 10) {
                ++this.cursor;
            } else {
                this.state = 2;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 2) {
            if(this.cursor > 0) {
                --this.cursor;
            } else {
                this.state = 3;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 3) {
            if(this.game.partySlots[this.currentPlayer] == 2) {
                // The limit of 20 matches the waitCounter = 20 set by onKeyPhase3, so a primed
                // counter advances on the very next tick.
                if(this.waitCounter < 20) {
                    ++this.waitCounter;
                } else {
                    this.waitCounter = 0;
                    this.state = 4;
                }
            }
        } else if(this.state == 4) {
            int n;
            // players standing inside the struck region
            for(n = 0; n < 2; ++n) {
                // A player's cell is cityLevel >> 1. The test is strict at both ends, so the first
                // cell of the region (menuIndex * 10) is excluded. For example, with region 2,
                // cityLevel 42 gives cell 21, which is hit, while cityLevel 40 gives cell 20,
                // which is not. The cell loop below does include cell menuIndex * 10.
                if(this.game.partySlots[n] > 0 && this.players[n].cityLevel >> 1 > this.menuIndex * 10 && this.players[n].cityLevel >> 1 < this.menuIndex * 10 + 10) {
                    if(this.game.slot == 1 && this.players[0].index == 4 && this.game.savedStage == 1) {
                        this.players[this.currentPlayer].score += 1;
                    }

                    // The player is moved to cityLevel 20 with coordinates from cellCoords entries
                    // 40 and 41, and tick is set to 3.
                    this.players[n].cityLevel = 20;
                    this.players[n].landCount = this.cellCoords[40];
                    this.players[n].houseCount = this.cellCoords[41];
                    this.players[n].tick = 3;
                }
            }

            for(n = this.menuIndex * 10; n < this.menuIndex * 10 + 10; ++n) {
                if(this.getGroup(n) > 0) {
                    // Only digit 1 of each cell is examined. The matching type count and
                    // population amount (buyCostLow, buildingPrices or buyCostHigh for levels 1, 2
                    // or 3) are taken from the owner before the digit is cleared.
                    if(this.getDigitAt(n, 1) == 1) {
                        --this.players[this.getGroup(n) - 1].typeOneCount;
                        this.players[this.getGroup(n) - 1].population -= this.buyCostLow[n];
                    } else if(this.getDigitAt(n, 1) == 2) {
                        --this.players[this.getGroup(n) - 1].typeTwoCount;
                        this.players[this.getGroup(n) - 1].population -= this.buildingPrices[n];
                    } else if(this.getDigitAt(n, 1) == 3) {
                        --this.players[this.getGroup(n) - 1].typeThreeCount;
                        this.players[this.getGroup(n) - 1].population -= this.buyCostHigh[n];
                    }
                }

                // Clears the digit on every cell of the region, owned or not, so an unowned cell
                // ends at 0 as well.
                this.setDigitAt(n, 1, 0);
            }

            this.beginTurn(29);
        }

    }

    /**
     * Draws the disaster scene while state is above 0. Seven sprites move diagonally down and to
     * the left, and the region message appears in state 3.
     */
    private void paintTyphoon(Graphics g) {
        if(this.state > 0) {
            this.game.panelY = this.game.centerY - 90;
            byte n = 10;
            // A gray overlay is drawn on most frames but skipped when the roll is 10 or less,
            // which makes the backdrop flicker.
            if(this.game.randomInt(0, 100) > n) {
                g.setColor(0, 0, 0);
                g.setGrayScale(180);
                GameCanvas.fillClipRect(g, 0, 0, this.game.screenW, this.game.screenH);
                g.setGrayScale(255);
            }

            // Called every frame before the sprites are drawn, so the positions read below come
            // from it.
            this.computeLayout();

            // The byte n first held the flicker threshold and is reused here as the sprite index 0
            // to 6. Sprites 0, 3 and 6, sprites 1 and 5, and sprites 2 and 4 each use a different
            // part of imgMenuText.
            for(n = 0; n < 7; ++n) {
                if(n != 0 && n != 3 && n != 6) {
                    if(n == 1 || n == 5) {
                        this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] - this.frames[n] * this.heights[n], this.posY[n] + this.frames[n] * this.heights[n], 25, 46, 13, 17);
                    } else if(n == 2 || n == 4) {
                        this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] - this.frames[n] * this.heights[n], this.posY[n] + this.frames[n] * this.heights[n], 41, 46, 11, 13);
                    }
                } else {
                    this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] - this.frames[n] * this.heights[n], this.posY[n] + this.frames[n] * this.heights[n], 0, 46, 23, 26);
                }

                // restart the sprite once it has left the screen
                if(this.posX[n] - this.frames[n] * this.heights[n] < 0 && this.posY[n] + this.frames[n] * this.heights[n] > this.game.screenH) {
                    // The reset needs the sprite to be past the left edge and below the bottom at
                    // the same time. A sprite that leaves by only one edge keeps counting.
                    this.frames[n] = 0;
                } else {
                    ++this.frames[n];
                }
            }

            if(this.state == 3) {
                this.game.drawTopPanel(g, 90);
                this.game.drawText(g, "自然灾害", this.game.centerX - 22, this.game.panelY + 9);
                this.game.text.reset();
                if(this.menuIndex == 0) {
                    this.game.drawText(g, "左下端发生台风. 台风所在地的角色将移动到无人岛同时摧毁该地区最古老的建筑.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 1) {
                    this.game.drawText(g, "左上端发生台风. 台风所在地的角色将移动到无人岛同时摧毁该地区最古老的建筑.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 2) {
                    this.game.drawText(g, "右上端发生台风. 台风所在地的角色将移动到无人岛同时摧毁该地区最古老的建筑.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 3) {
                    this.game.drawText(g, "右下端发生台风. 台风所在地的角色将移动到无人岛同时摧毁该地区最古老的建筑.", this.game.centerX - 65, this.game.panelY + 30);
                }

                this.game.drawOkKey(g);
            }
        }

    }

    /**
     * Confirmation for state 3. A player whose entry is 1 moves to state 4 at once. Otherwise
     * waitCounter is set to 20, which already meets the limit checked in updateTyphoon, so the
     * timed path finishes on the next tick.
     */
    private void onKeyPhase3(int key) {
        if(this.state == 3 && (key == -5 || key == 53 || key == -6)) {
            this.game.sound.play(55, false);
            if(this.game.partySlots[this.currentPlayer] == 1) {
                this.state = 4;
            } else {
                this.waitCounter = 20;
            }
        }

    }

    /**
     * A region disaster that stops players in the chosen region (mode = 1) and passes 0 to
     * setFieldFour for each of its ten cells. The sweep and the timed wait work as in updateSnow,
     * except that the wait limit here is 10.
     */
    private void updateTyphoon() {
        int i = 0;
        if(this.state == 0) {
            this.menuIndex = this.game.randomInt(0, 4);
            this.state = 1;
        } else if(this.state == 1) {
            if(this.cursor < 10) {
                ++this.cursor;
            } else {
                this.state = 2;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 2) {
            if(this.cursor > 0) {
                --this.cursor;
            } else {
                this.state = 3;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 3) {
            if(this.game.partySlots[this.currentPlayer] == 2) {
                if(this.waitCounter < 10) {
                    ++this.waitCounter;
                } else {
                    this.waitCounter = 0;
                    this.state = 4;
                }
            }
        } else if(this.state == 4) {
            int n;
            for(n = 0; n < 2; ++n) {
                if(this.game.partySlots[n] > 0 && this.players[n].cityLevel >> 1 > this.menuIndex * 10 && this.players[n].cityLevel >> 1 < this.menuIndex * 10 + 10) {
                    this.players[n].mode = 1;
                    // Also clears streak, but only when the affected player is the one whose turn
                    // it is.
                    if(n == this.currentPlayer && this.streak > 0) {
                        this.streak = 0;
                    }
                }
            }

            for(n = this.menuIndex * 10; n < this.menuIndex * 10 + 10; ++n) {
                this.setFieldFour(n, 0);
            }

            this.beginTurn(29);
        }

    }

    /**
     * Draws only the backdrop during the sweep states 1 and 2, and adds the region message panel
     * in state 3. States 0 and 4 draw nothing here.
     */
    private void paintEarthquake(Graphics g) {
        this.game.panelY = this.game.centerY - 90;
        if(this.state != 1 && this.state != 2) {
            if(this.state == 3) {
                this.drawBackdrop(g);
                this.game.drawTopPanel(g, 90);
                this.game.drawText(g, "自然灾害", this.game.centerX - 22, this.game.panelY + 9);
                this.game.text.reset();
                if(this.menuIndex == 0) {
                    this.game.drawText(g, "左下端发生地震 地震所在区角色停止移动一回合, 地域的行情变0.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 1) {
                    this.game.drawText(g, "左上端发生地震 地震所在区角色停止移动一回合, 地域的行情变0.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 2) {
                    this.game.drawText(g, "右上端发生地震 地震所在区角色停止移动一回合, 地域的行情变0.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 3) {
                    this.game.drawText(g, "右下端发生地震 地震所在区角色停止移动一回合, 地域的行情变0.", this.game.centerX - 65, this.game.panelY + 30);
                }

                this.game.drawOkKey(g);
            }
        } else {
            this.drawBackdrop(g);
        }

    }

    /**
     * A region disaster that zeroes rent for players inside the region and lowers each building on
     * the region's cells by one level. Here the sweep stops at cursor 9, so it covers one slot
     * fewer than the other two disasters.
     */
    private void updateDisasterSlots() {
        int i = 0;
        int j = 0;
        if(this.state == 0) {
            this.menuIndex = this.game.randomInt(0, 4);
            this.state = 1;
        } else if(this.state == 1) {
            if(this.cursor < 9) {
                ++this.cursor;
            } else {
                this.state = 2;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 2) {
            if(this.cursor > 0) {
                --this.cursor;
            } else {
                this.state = 3;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 3) {
            // A player whose entry is 1 waits here until onKeyPhase3Alt sets state 4. Anyone else
            // advances after 20 ticks.
            if(this.game.partySlots[this.currentPlayer] == 1) {
                ;
            } else if(this.waitCounter < 20) {
                ++this.waitCounter;
            } else {
                this.waitCounter = 0;
                this.state = 4;
            }
        } else if(this.state == 4) {
            int slot;
            for(slot = 0; slot < 2; ++slot) {
                if(this.game.partySlots[slot] > 0 && this.players[slot].cityLevel >> 1 > this.menuIndex * 10 && this.players[slot].cityLevel >> 1 < this.menuIndex * 10 + 10) {
                    this.players[slot].rent = 0;
                }
            }

            // every building in the region drops one level
            for(slot = this.menuIndex * 10; slot < this.menuIndex * 10 + 10; ++slot) {
                if(this.getGroup(slot) > 0) {
                    // Digits 1 to 3 of each owned cell are downgraded one at a time. The owner's
                    // counts and population move from the old level's price to the new one. For
                    // example, a level 3 digit subtracts buyCostHigh[slot], adds
                    // buildingPrices[slot], moves one from typeThreeCount to typeTwoCount and
                    // stores 2. A level 1 digit is simply removed. Because getDigitAt is read
                    // again in each branch test, a digit is lowered only once per pass.
                    for(int digit = 1; digit < 4; ++digit) {
                        if(this.getDigitAt(slot, digit) == 1) {
                            --this.players[this.getGroup(slot) - 1].typeOneCount;
                            this.players[this.getGroup(slot) - 1].population -= this.buyCostLow[slot];
                            this.setDigitAt(slot, digit, 0);
                        } else if(this.getDigitAt(slot, digit) == 2) {
                            --this.players[this.getGroup(slot) - 1].typeTwoCount;
                            this.players[this.getGroup(slot) - 1].population -= this.buildingPrices[slot];
                            ++this.players[this.getGroup(slot) - 1].typeOneCount;
                            this.players[this.getGroup(slot) - 1].population += this.buyCostLow[slot];
                            this.setDigitAt(slot, digit, 1);
                        } else if(this.getDigitAt(slot, digit) == 3) {
                            --this.players[this.getGroup(slot) - 1].typeThreeCount;
                            this.players[this.getGroup(slot) - 1].population -= this.buyCostHigh[slot];
                            ++this.players[this.getGroup(slot) - 1].typeTwoCount;
                            this.players[this.getGroup(slot) - 1].population += this.buildingPrices[slot];
                            this.setDigitAt(slot, digit, 2);
                        }
                    }
                }
            }

            this.beginTurn(29);
        }

    }

    /**
     * Draws the snow scene every frame it is called. A gray wash covers the screen, then seven
     * flakes fall in fixed columns with random sideways jitter, and the region message appears in
     * state 3.
     */
    private void paintBlizzard(Graphics g) {
        this.game.panelY = this.game.centerY - 90;
        g.setColor(255, 255, 255);
        g.setGrayScale(100);
        GameCanvas.fillClipRect(g, 0, 0, this.game.screenW, this.game.screenH);
        g.setGrayScale(255);
        // The columns are spaced one quarter of centerX apart, centered on centerX. For example,
        // centerX 120 gives a step of 30 and columns 30, 60, 90, 120, 150, 180 and 210. The
        // positions are rewritten on every call, so only frames carries state from one frame to
        // the next.
        this.posX[0] = this.game.centerX - (this.game.centerX >> 2) * 3;
        this.posX[1] = this.game.centerX - (this.game.centerX >> 2 << 1);
        this.posX[2] = this.game.centerX - (this.game.centerX >> 2);
        this.posX[3] = this.game.centerX;
        this.posX[4] = this.game.centerX + (this.game.centerX >> 2);
        this.posX[5] = this.game.centerX + (this.game.centerX >> 2 << 1);
        this.posX[6] = this.game.centerX + (this.game.centerX >> 2) * 3;
        this.posY[6] = this.posY[5] = this.posY[4] = this.posY[3] = this.posY[2] = this.posY[1] = this.posY[0] = 0;
        // These values are the fall distance per frame: 45 for the large flakes, 19 for the medium
        // ones and 10 for the small ones. Jitter shrinks with size too, at ±16, ±9 and ±3.
        this.heights[6] = this.heights[3] = this.heights[0] = 45;
        this.heights[5] = this.heights[1] = 19;
        this.heights[4] = this.heights[2] = 10;

        for(int n = 0; n < 7; ++n) {
            if(n != 0 && n != 3 && n != 6) {
                if(n == 1 || n == 5) {
                    this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] + this.game.randomInt(-9, 9), this.posY[n] + this.frames[n] * this.heights[n], 44, 0, 18, 19);
                } else if(n == 2 || n == 4) {
                    this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] + this.game.randomInt(-3, 3), this.posY[n] + this.frames[n] * this.heights[n], 63, 0, 9, 10);
                }
            } else {
                this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] + this.game.randomInt(-16, 16), this.posY[n] + this.frames[n] * this.heights[n], 0, 0, 43, 45);
            }

            // A flake resets to the top once its offset passes screenH. For example, with a
            // screenH of 200, a large flake drawn at 45 per frame wraps after reaching frame 5 (y
            // = 225).
            if(this.posY[n] + this.frames[n] * this.heights[n] > this.game.screenH) {
                this.frames[n] = 0;
            } else {
                ++this.frames[n];
            }
        }

        if(this.state == 3) {
            this.game.drawTopPanel(g, 90);
            this.game.drawText(g, "自然灾害", this.game.centerX - 22, this.game.panelY + 9);
            this.game.text.reset();
            if(this.menuIndex == 0) {
                this.game.drawText(g, "左下端发生暴雪. 暴雪所在地区的角色愤怒标准和地区建筑都会下降一个等级.", this.game.centerX - 65, this.game.panelY + 30);
            } else if(this.menuIndex == 1) {
                this.game.drawText(g, "左上端发生暴雪. 暴雪所在地区的角色愤怒标准和地区建筑都会下降一个等级.", this.game.centerX - 65, this.game.panelY + 30);
            } else if(this.menuIndex == 2) {
                this.game.drawText(g, "右上端发生暴雪. 暴雪所在地区的角色愤怒标准和地区建筑都会下降一个等级.", this.game.centerX - 65, this.game.panelY + 30);
            } else if(this.menuIndex == 3) {
                this.game.drawText(g, "右下端发生暴雪. 暴雪所在地区的角色愤怒标准和地区建筑都会下降一个等级.", this.game.centerX - 65, this.game.panelY + 30);
            }

            this.game.drawOkKey(g);
        }

    }

    /**
     * Same behavior as onKeyPhase3. The value 20 written to waitCounter equals the limit checked
     * in updateDisasterSlots, so a timed confirmation reaches state 4 on the next tick.
     */
    private void onKeyPhase3Alt(int key) {
        if(this.state == 3 && (key == -5 || key == 53 || key == -6)) {
            this.game.sound.play(55, false);
            if(this.game.partySlots[this.currentPlayer] == 1) {
                this.state = 4;
            } else {
                this.waitCounter = 20;
            }
        }

    }
}
