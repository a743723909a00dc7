/*
 * Runs the use of one held item card in a turn and draws it. Each call to update() moves through
 * three phases. Phase 0 waits ten calls while the current player's partySlots value is 2. Phase 1
 * moves the chosen slot's item into itemInUse, closes gaps in the five-slot row, and loads that
 * card's text and images. Every later call goes to runEvent, which keys on the card id and uses
 * step and timer to change player and board state, then hands the turn on through beginTurn or
 * receiveMoney. paintItemPanel draws the slot row, and paintScene redraws the card's scene from
 * the same step, timer and selected fields.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EventDialog {
    /**
     * Shared canvas. All board, player, sound and drawing state is read and written through it.
     */
    GameCanvas game;
    /**
     * Sub-step of the running card in runEvent. It starts at 0 and is moved forward by direct
     * writes or by finishEvent(int). Update never resets it, so each card's sequence assumes a
     * fresh 0.
     */
    int step;
    /**
     * Has more than one meaning. Before phase 2 it is the highlighted slot, from 0 to 4. In
     * runEvent it holds a target: a cell index for cards 7 and 16, a player index for card 13, a
     * land id for cards 14 and 15.
     */
    int selected;
    /**
     * 0 means waiting, 1 means loading the card, and any other value runs runEvent on each update.
     */
    int phase;
    /**
     * Written only by card 14. It is the land id taken from the side opposite selected, and 0
     * there means that side has no land.
     */
    private int opponent;
    /**
     * Tick counter for waits and animations. The code clears it whenever a step changes, so each
     * wait counts from zero.
     */
    int timer;
    /**
     * At first it holds 20 item help lines, indexed by item id minus 1. Phase 1 sets it to null
     * and reloads two lines only for cards 4, 5, 6, 8 and 12. Those are the only cards whose
     * runEvent branches read it.
     */
    private String[] descriptions;
    /**
     * At first it holds 20 item names, indexed by item id minus 1. From phase 1 on it holds the
     * card's four header lines. paintHeader reads indices 0 to 3, and runEvent overwrites index 2,
     * and for card 20 index 3, to change the message shown.
     */
    private String[] titles;
    private Image spriteImage;
    /**
     * Icon sheet laid out in 20 px cells, four per row, addressed by item id minus 1.
     */
    private Image itemIconImage;

    /**
     * Loads the icon sheet and the two 20-entry (0x14) string tables that paintItemPanel shows
     * while an item is still being chosen.
     */
    public EventDialog(GameCanvas game) {
        this.game = game;
        this.itemIconImage = game.loadImage("imgItemIcon");
        this.descriptions = game.store.readStrings("/ITEMHELP.dat", 0x14);
        this.titles = game.store.readStrings("/ITEMNAME.dat", 0x14);
    }

    // ===== Private helpers (internal to runEvent) =====
    private int getCurCard() { return game.player.players[game.player.currentPlayer].itemInUse; }
    /**
     * True only when the current player's partySlots entry is 2. Every timed wait and every
     * automatic move from step 0 is gated on this value.
     */
    private boolean canRunAllEvents() { return game.partySlots[game.player.currentPlayer] == 2; }
    private boolean isEventDone(int sub) { return step == sub; }
    /**
     * Moves to the given sub-step and clears timer, so the next wait starts at zero.
     */
    private void finishEvent(int sub) { timer = 0; step = sub; }
    /**
     * Ends the card by passing 29 to beginTurn. It does not clear step, phase or itemInUse itself.
     */
    private void finishEvent() { game.player.beginTurn(29); }
    /**
     * Burns ten calls at the start of a step. With timer at 0, calls 1 to 10 raise timer and
     * return true. Call 11 returns false, so the caller's next branch, usually isEventDone(0) &&
     * canRunAllEvents(), fires. That branch must clear timer, which finishEvent(int) or an
     * explicit reset does.
     */
    private boolean isTransitioning(int sub) {
        if (step != sub || !canRunAllEvents()) return false;
        if (timer < 10) { timer++; return true; }
        return false;
    }

    public final void update() {
        if (this.phase == 0) {
            // The wait advances only for partySlots value 2. For any other value phase 0 does
            // nothing here.
            if (this.game.partySlots[this.game.player.currentPlayer] == 2) {
                if (this.timer < 10) {
                    this.timer++;
                } else {
                    // selected is reset to 0, so this path always takes the item in the first
                    // slot.
                    this.selected = 0;
                    this.timer = 0;
                    this.phase = 1;
                }
            }
        } else if (this.phase == 1) {
            // The slot's item id becomes the active card, and the slot is then emptied.
            this.game.player.players[this.game.player.currentPlayer].itemInUse = this.game.itemCounts[this.game.player.currentPlayer][this.selected];
            this.game.itemCounts[this.game.player.currentPlayer][this.selected] = 0;
            // Three passes close up empty slots from selected onward. Each pass, if that slot is
            // 0, shifts slots selected+1 through 4 left by one and zeroes the last one moved. The
            // j + 1 read reaches index 4, so the row needs five entries. Example with selected 0
            // and row [0,0,3,4,0]: pass one gives [0,3,4,0,0], pass two gives [3,4,0,0,0], and
            // pass three finds slot 0 non-zero and leaves the row unchanged.
            int i = 0;
            while (i < 3) {
                if (this.game.itemCounts[this.game.player.currentPlayer][this.selected] == 0) {
                    for (int j = this.selected; j < 4; j++) {
                        this.game.itemCounts[this.game.player.currentPlayer][j] = this.game.itemCounts[this.game.player.currentPlayer][j + 1];
                        this.game.itemCounts[this.game.player.currentPlayer][j + 1] = 0;
                    }
                }
                i++;
            }
            this.titles = null;
            this.descriptions = null;
            // Replaces the item names with the card's own four header lines, read from /DIU
            // followed by the card id and .dat. From here on titles no longer matches the item
            // indexing that paintItemPanel uses.
            this.titles = this.game.store.readStrings(new StringBuffer("/DIU").append(this.game.player.players[this.game.player.currentPlayer].itemInUse).append(".dat").toString(), 4);
            // Loads the art paintScene needs for this card. Cards 1 to 3 set the player's dice
            // image instead of spriteImage. Cards 4, 5, 6, 8 and 12 load their two value lines.
            // Cards 9, 10, 11 and 20 load nothing, and an id not listed leaves spriteImage as it
            // was.
            switch (this.game.player.players[this.game.player.currentPlayer].itemInUse) {
                case 13:
                    this.spriteImage = this.game.loadImage("imgS0");
                    break;
                case 7:
                    this.spriteImage = this.game.loadImage("imgS2");
                    break;
                case 15:
                    this.spriteImage = this.game.loadImage("imgS3");
                    break;
                case 16:
                    this.spriteImage = this.game.loadImage("imgS1");
                    break;
                case 1:
                case 2:
                case 3:
                    this.game.player.diceImage = this.game.loadImage("240/die_240");
                    break;
                case 8: case 12:
                case 4: case 6:
                case 5:
                    this.descriptions = this.game.store.readStrings(new StringBuffer("/DIUR").append(this.game.player.players[this.game.player.currentPlayer].itemInUse).append(".dat").toString(), 2);
                    break;
                case 14:
                    this.spriteImage = this.game.loadImage("imgS6");
                    break;
                case 17:
                case 18:
                case 19:
                    this.spriteImage = this.game.loadImage("imgSpecial");
                    break;
                case 9:
                case 10:
                case 11:
                case 20:
                    break;
            }
            // Forces a paint with the newly loaded text and art before runEvent starts changing
            // state.
            this.game.repaintNow();
            // Clears the slot index because runEvent and paintScene reuse selected as a target,
            // and card 13's step-0 drawing tests it for 0.
            this.selected = 0;
            this.phase = 2;
        } else {
            runEvent();
        }
    }

    public final void paintItemPanel(Graphics graphics) {
        // The panel is placed 75 px above screen centre. The slot row sits 36 px into the panel,
        // with slots 25 px apart.
        this.game.panelY = this.game.centerY - 75;
        this.game.drawTopPanel(graphics, 80);
        graphics.setColor(0xff, 0xff, 0xff);
        // Draws the selection frame around the highlighted slot. With selected 2, the inner 20 px
        // square starts at centerX - 61 + 50 = centerX - 11. The outer 22 px square is drawn only
        // when blink is 0, which makes the frame flash.
        this.game.drawClipRect(graphics, (this.game.centerX + -61) + this.selected * 25, this.game.panelY + 36, 20, 20);
        if (this.game.blink == 0) {
            this.game.drawClipRect(graphics, (this.game.centerX + -62) + this.selected * 25, this.game.panelY + 35, 22, 22);
        }
        this.game.text.resetMargins();
        this.game.drawText(graphics, "\u9053\u5177\u4f7f\u7528", this.game.centerX + -22, this.game.panelY + 9);
        int i = 0;
        while (i < 5) {
            int x = (this.game.centerX + -60) + i * 25;
            int y = this.game.panelY + 37;
            int idx = this.game.itemCounts[this.game.player.currentPlayer][i];
            // Slot value 0 means empty and is drawn as an outline. Any other value is an item id.
            if (idx == 0) {
                graphics.setColor(0xff, 0xff, 0xff);
                this.game.drawClipRect(graphics, x, y, 18, 18);
            } else {
                // Picks the icon cell from the sheet. Item 6 gives ((6-1)%4)*20 = 20 and
                // ((6-1)/4)*20 = 20, so column 1, row 1. The 19 px copy drops the cell's last row
                // and column.
                this.game.drawImageClipped(graphics, this.itemIconImage, x, y, ((idx - 1) % 4) * 20, ((idx - 1) / 4) * 20, 19, 19);
            }
            i++;
        }
        // The name and help for the highlighted item are found by item id minus 1. An empty slot
        // shows two fixed lines instead.
        if (this.game.itemCounts[this.game.player.currentPlayer][this.selected] > 0) {
            this.game.drawText(graphics, this.titles[this.game.itemCounts[this.game.player.currentPlayer][this.selected] - 1], this.game.centerX + -65, this.game.panelY + 65);
            this.game.drawText(graphics, this.descriptions[this.game.itemCounts[this.game.player.currentPlayer][this.selected] - 1], this.game.centerX + -65, this.game.panelY + 80);
        } else {
            this.game.drawText(graphics, "\u7a7a\u7740\u7684\u63d2\u69fd.", this.game.centerX + -65, this.game.panelY + 65);
            this.game.drawText(graphics, "\u9053\u5177\u53ef\u4ee5\u5728\u5546\u5e97\u8d2d\u4e70\u540e\u4f7f\u7528", this.game.centerX + -65, this.game.panelY + 80);
        }
        this.game.drawOkKey(graphics);
        this.game.drawPrevKey(graphics);
    }

    /**
     * Each card branch is a small state machine on step. Most wait ten ticks in step 0, act once
     * in step 1, may wait ten more ticks on a result step, then end. Branches guarded by
     * canRunAllEvents stall on that step whenever partySlots is not 2.
     */
    private void runEvent() {
        switch (getCurCard()) {
        case 13:
            // Picks a random player index. That player's cityLevel, draw position and restTurns
            // are forced to fixed values.
            if (isEventDone(0) && canRunAllEvents()) {
                this.selected = this.game.randomInt(0, 2);
                // cityLevel is twice the cell index, as card 7's selected * 2 shows, and
                // cellCoords holds four ints per cell with x and y first. So level 20 goes with
                // entries 40 and 41, the position of cell 10.
                this.game.player.players[this.selected].cityLevel = 20;
                this.game.player.players[this.selected].landCount = this.game.player.cellCoords[40];
                this.game.player.players[this.selected].houseCount = this.game.player.cellCoords[41];
                this.game.player.players[this.selected].restTurns = 3;
                this.step = 1;
            } else if (isEventDone(1)) {
                // Keeps the view on the affected piece on every call while the ten-tick wait runs.
                this.game.player.centerOnPiece(this.selected);
                if (canRunAllEvents()) {
                    if (this.timer < 10) { this.timer++; return; }
                    finishEvent(2);
                }
            } else if (isEventDone(2)) {
                // Grants one score point when slot is 1, player 0's index is 3 and savedItems[3]
                // is 3. The same test appears for cards 16 and 17 to 19.
                if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedItems[3] == 3) {
                    this.game.player.players[this.game.player.currentPlayer].score++;
                }
                finishEvent();
            }
            break;
        case 9:
            // Cards 9 to 11 act on their first runEvent call, with no wait. Each plays its sound,
            // clears the card and passes its own code to beginTurn. They differ only in the sound
            // id and the code.
            if (isEventDone(0)) {
                this.game.sound.playSound(47, false);
                this.game.sound.stopSound();
                this.game.player.players[this.game.player.currentPlayer].itemInUse = 0;
                this.game.player.beginTurn(59);
                return;
            }
            break;
        case 10:
            if (isEventDone(0)) {
                this.game.sound.playSound(49, false);
                this.game.sound.stopSound();
                this.game.player.players[this.game.player.currentPlayer].itemInUse = 0;
                this.game.player.beginTurn(61);
                return;
            }
            break;
        case 11:
            if (isEventDone(0)) {
                this.game.sound.playSound(48, false);
                this.game.sound.stopSound();
                this.game.player.players[this.game.player.currentPlayer].itemInUse = 0;
                this.game.player.beginTurn(60);
                return;
            }
            break;
        case 7:
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                if (this.game.slot == 1) {
                    this.selected = this.game.player.ai.pickTarget();
                } else {
                    this.selected = this.game.player.findTargetCell();
                }
                this.timer = 0;
                this.step = 1;
            } else if (isEventDone(1)) {
                this.game.player.centerOnSlot(this.selected);
                if (canRunAllEvents()) {
                    // Step 1 waits only a single tick before moving on, unlike the ten-tick waits
                    // used elsewhere.
                    if (this.timer == 0) { this.timer++; return; }
                    finishEvent(2);
                }
            } else if (isEventDone(2)) {
                this.game.player.centerOnSlot(this.selected);
                this.game.player.players[this.game.player.currentPlayer].selected = 7;
                // The first tick of step 2 moves the piece. If the target level is at or below the
                // current one, the player is flagged dirty and paused first. Example: cityLevel 14
                // (cell 7) and target cell 5 give 10 <= 14, so both flags are set. cityLevel then
                // becomes 10, and the draw position becomes cellCoords[20] and cellCoords[21].
                if (this.timer == 0) {
                    if (this.selected * 2 <= this.game.player.players[this.game.player.currentPlayer].cityLevel) {
                        this.game.player.players[this.game.player.currentPlayer].dirty = true;
                        this.game.player.players[this.game.player.currentPlayer].paused = true;
                    }
                    this.game.player.players[this.game.player.currentPlayer].cityLevel = this.selected * 2;
                    this.game.player.players[this.game.player.currentPlayer].landCount = this.game.player.cellCoords[this.selected * 4];
                    this.game.player.players[this.game.player.currentPlayer].houseCount = this.game.player.cellCoords[(this.selected * 4) + 1];
                    this.timer++;
                } else {
                    // The piece keeps pose 7 for five ticks while paintScene lifts it 5 px per
                    // tick. Only then do pose, restTurns and level settle.
                    if (this.timer < 5) { this.timer++; return; }
                    this.game.player.players[this.game.player.currentPlayer].selected = 2;
                    this.timer = 0;
                    this.game.player.players[this.game.player.currentPlayer].restTurns = 0;
                    this.game.player.setLevel(this.selected * 2);
                }
            }
            break;
        case 14: // 交换
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                finishEvent(1);
                this.game.sound.stopSound();
            } else if (isEventDone(1)) {
                // Which side picks its worst land and which picks its best depends on whether
                // partySlots is 1. selected always ends up holding the land given by one side, and
                // opponent the land given by the other, read from freeCount and ownedCount.
                if (this.game.partySlots[this.game.player.currentPlayer] == 1) {
                    this.game.player.selectWorst(0);
                    this.game.player.selectBest(1);
                    this.selected = this.game.player.players[0].freeCount;
                    this.opponent = this.game.player.players[1].ownedCount;
                } else {
                    this.game.player.selectBest(0);
                    this.game.player.selectWorst(1);
                    this.selected = this.game.player.players[1].freeCount;
                    this.opponent = this.game.player.players[0].ownedCount;
                }
                // Land id 0 means that side has nothing to trade. Each case writes its own message
                // into titles[2] and jumps to its own result step, 3 or 4, with no ownership
                // change.
                if (this.selected == 0) {
                    this.titles[2] = "\u5bf9\u65b9\u6ca1\u6709\u6240\u6301\u571f\u5730.";
                    this.step = 3;
                } else if (this.opponent == 0) {
                    this.titles[2] = "\u672c\u4eba\u6ca1\u6709\u6240\u6301\u571f\u5730.";
                    this.step = 4;
                } else {
                    // Each side loses the value of the land it gives and gains the value of the
                    // land it receives, so the total landValue is unchanged.
                    this.game.player.players[this.game.player.getGroup(this.selected) - 1].landValue -= this.game.player.getValue(this.selected);
                    this.game.player.players[this.game.player.getGroup(this.selected) - 1].landValue += this.game.player.getValue(this.opponent);
                    this.game.player.players[this.game.player.getGroup(this.opponent) - 1].landValue += this.game.player.getValue(this.selected);
                    this.game.player.players[this.game.player.getGroup(this.opponent) - 1].landValue -= this.game.player.getValue(this.opponent);
                    if (this.game.partySlots[this.game.player.currentPlayer] == 1) {
                        // getGroup is a 1-based owner, so group g is players[g - 1]. setGroup
                        // writes the swapped owners after the landValue updates above have read
                        // the old groups.
                        this.game.player.setGroup(this.selected, 2);
                        this.game.player.setGroup(this.opponent, 1);
                    } else {
                        this.game.player.setGroup(this.selected, 1);
                        this.game.player.setGroup(this.opponent, 2);
                    }
                    this.titles[2] = new StringBuffer(String.valueOf(String.valueOf(this.game.player.landNames[this.selected]))).append("\u4ea4\u6362\u4e86 \u548c").append(this.game.player.landNames[this.opponent]).append(".").toString();
                    this.step = 2;
                }
            } else if (canRunAllEvents() && (isEventDone(2) || isEventDone(3) || isEventDone(4))) {
                if (this.timer < 10) { this.timer++; } else {
                    finishEvent(5);
                }
            } else if (isEventDone(5)) {
                finishEvent();
            }
            break;
        case 15: // 占领
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                finishEvent(1);
                this.game.sound.stopSound();
            } else if (isEventDone(1)) {
                if (this.game.partySlots[this.game.player.currentPlayer] == 1) {
                    // pickTarget(1) yields a land id, with 0 meaning none. The land moves from
                    // player 1 to player 0: city counts and landValue shift over and the group is
                    // set to 1. Only the receiver's type counts are raised.
                    this.selected = this.game.player.pickTarget(1);
                    if (this.selected != 0) {
                        this.game.player.players[0].cityCount++;
                        this.game.player.players[1].cityCount--;
                        int i = 1;
                        while (i < 4) {
                            // Digits 1 to 3 of the land record are its building slots. Each slot
                            // of type 1, 2 or 3 adds one to the matching count of the new owner.
                            if (this.game.player.getDigitAt(this.selected, i) == 1) {
                                this.game.player.players[0].typeOneCount++;
                            } else if (this.game.player.getDigitAt(this.selected, i) == 2) {
                                this.game.player.players[0].typeTwoCount++;
                            } else if (this.game.player.getDigitAt(this.selected, i) == 3) {
                                this.game.player.players[0].typeThreeCount++;
                            }
                            i++;
                        }
                        this.game.player.players[0].landValue += this.game.player.getValue(this.selected);
                        this.game.player.players[1].landValue -= this.game.player.getValue(this.selected);
                        this.game.player.setGroup(this.selected, 1);
                        this.titles[2] = new StringBuffer(String.valueOf(String.valueOf(this.game.player.landNames[this.selected]))).append("\u7684 \u65b0\u4e3b\u4eba\u662f ").append(this.game.player.players[this.game.player.currentPlayer].label).append(".").toString();
                        this.step = 2;
                        // Returning here skips the no-land message below, which is reached only
                        // when pickTarget gives 0.
                        return;
                    }
                    this.titles[2] = "\u5bf9\u65b9\u6ca1\u6709\u6240\u6301\u571f\u5730.";
                    this.step = 3;
                } else {
                    // Mirror of the branch above. Land goes from player 0 to player 1, with group
                    // 2.
                    this.selected = this.game.player.pickTarget(0);
                    if (this.selected != 0) {
                        this.game.player.players[1].cityCount++;
                        this.game.player.players[0].cityCount--;
                        int i = 1;
                        while (i < 4) {
                            if (this.game.player.getDigitAt(this.selected, i) == 1) {
                                this.game.player.players[1].typeOneCount++;
                            } else if (this.game.player.getDigitAt(this.selected, i) == 2) {
                                this.game.player.players[1].typeTwoCount++;
                            } else if (this.game.player.getDigitAt(this.selected, i) == 3) {
                                this.game.player.players[1].typeThreeCount++;
                            }
                            i++;
                        }
                        this.game.player.players[1].landValue += this.game.player.getValue(this.selected);
                        this.game.player.players[0].landValue -= this.game.player.getValue(this.selected);
                        this.game.player.setGroup(this.selected, 2);
                        this.titles[2] = new StringBuffer(String.valueOf(String.valueOf(this.game.player.landNames[this.selected]))).append("\u7684 \u65b0\u4e3b\u4eba\u662f ").append(this.game.player.players[this.game.player.currentPlayer].label).append(".").toString();
                        this.step = 2;
                        return;
                    }
                    this.titles[2] = "\u5bf9\u65b9\u6ca1\u6709\u6240\u6301\u571f\u5730.";
                    this.step = 3;
                }
            } else if (canRunAllEvents() && (isEventDone(2) || isEventDone(3))) {
                if (this.timer < 10) { this.timer++; } else {
                    finishEvent(4);
                }
            } else if (isEventDone(4)) {
                finishEvent();
            }
            break;
        case 8: case 5:
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                finishEvent(1);
            } else if (isEventDone(1)) {
                this.game.player.players[this.game.player.currentPlayer].itemInUse = 0;
                // descriptions[0] must parse as an integer, or parseInt throws
                // NumberFormatException. The sum is capped at 10: fatigue 8 plus 4 gives 12,
                // stored as 10.
                this.game.player.players[this.game.player.currentPlayer].fatigue += Integer.parseInt(this.descriptions[0]);
                if (this.game.player.players[this.game.player.currentPlayer].fatigue > 10) {
                    this.game.player.players[this.game.player.currentPlayer].fatigue = 10;
                }
                this.game.player.beginTurn(29);
            }
            break;
        case 4: case 6: case 12:
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                finishEvent(1);
            } else if (isEventDone(1)) {
                PlayerSlot ps = this.game.player.players[this.game.player.currentPlayer];
                // Both the board mode and the card are cleared before receiveMoney takes over the
                // turn.
                this.game.player.mode = 0;
                ps.itemInUse = 0;
                // descriptions[1] is appended directly after the player's label, and
                // descriptions[0] is the amount passed to receiveMoney.
                this.game.message = new StringBuffer(String.valueOf(this.game.player.players[this.game.player.currentPlayer].label)).append(this.descriptions[1]).toString();
                this.game.player.receiveMoney(Integer.parseInt(this.descriptions[0]));
            }
            break;
        case 16:
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                this.game.sound.stopSound();
                // The target cell comes from pickTarget(0). The same call serves card 15 as a land
                // id, so here it indexes cellCoords through selected * 4 in paintScene.
                this.selected = this.game.player.pickTarget(0);
                this.step = 1;
                this.timer = 0;
            } else if (isEventDone(1)) {
                this.game.player.centerOnSlot(this.selected);
                if (canRunAllEvents()) {
                    if (this.timer < 10) { this.timer++; return; }
                    this.step = 2;
                    this.timer = 0;
                }
            } else if (isEventDone(2)) {
                this.game.player.centerOnSlot(this.selected);
                // Step 2 runs seven animation ticks, 0 to 6, with the sound started on tick 0.
                // paintScene switches frames at timer 3 and 5 from the same counter.
                if (this.timer < 7) {
                    if (this.timer == 0) {
                        this.game.sound.playSound(7, false);
                        this.game.sound.stopSound();
                    }
                    this.timer++;
                } else {
                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedItems[3] == 3) {
                        this.game.player.players[this.game.player.currentPlayer].score++;
                    }
                    this.timer = 0;
                    // Two separate score conditions are checked, one before and one after the cell
                    // is removed. The second checks player 0's index 6 and savedStage 1.
                    this.game.player.remove(this.selected);
                    if (this.game.slot == 1 && this.game.player.players[0].index == 6 && this.game.savedStage == 1) {
                        this.game.player.players[this.game.player.currentPlayer].score++;
                    }
                    finishEvent();
                }
            }
            break;
        case 1: case 2: case 3:
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                finishEvent(1);
            } else if (isEventDone(1)) {
                // Cards 1 to 3 change no state here. Their effect is shown only through the dice
                // that paintScene draws from the image loaded in phase 1.
                this.game.player.beginTurn(29);
            }
            break;
        case 17: case 18: case 19:
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                finishEvent(1);
            } else if (isEventDone(1)) {
                if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedItems[3] == 3) {
                    this.game.player.players[this.game.player.currentPlayer].score++;
                }
                // effectId takes the card id, 17 to 19. paintScene raises a sprite by 10 px over
                // cells owned by the current player when effectId is 17.
                this.game.player.players[this.game.player.currentPlayer].effectTurns = 4;
                this.game.player.players[this.game.player.currentPlayer].effectId = this.game.player.players[this.game.player.currentPlayer].itemInUse;
                this.game.player.beginTurn(29);
            }
            break;
        case 20:
            if (isTransitioning(0)) {
            } else if (isEventDone(0) && canRunAllEvents()) {
                finishEvent(1);
            } else if (isEventDone(1)) {
                // With no type-one or type-two buildings, nothing is upgraded. titles[3] becomes
                // "S", so paintHeader draws the player's sprite under the message.
                if (this.game.player.players[this.game.player.currentPlayer].typeOneCount + this.game.player.players[this.game.player.currentPlayer].typeTwoCount == 0) {
                    this.titles[2] = new StringBuffer(String.valueOf(String.valueOf(this.game.player.players[this.game.player.currentPlayer].label))).append("\u6ca1\u6709\u6539\u9020\u6210\u65c5\u9986\u7684\u5efa\u7b51.").toString();
                    this.titles[3] = "S";
                    this.step = 3;
                } else {
                    // Scans cells 1 to 38. Digit 0 of a cell holds its owner as player index + 1,
                    // and digits 1 to 3 hold building types. Each type 1 or 2 is turned into type
                    // 3, and landValue is adjusted by the price gap. Example: a type-1 slot with
                    // buyCostLow 100 and buyCostHigh 300 adds 200, and a type-2 slot uses
                    // buildingPrices in place of buyCostLow.
                    for (int i = 1; i < 39; i++) {
                        if (this.game.player.getDigitAt(i, 0) == this.game.player.currentPlayer + 1) {
                            for (int j = 1; j < 4; j++) {
                                if (this.game.player.getDigitAt(i, j) == 1) {
                                    this.game.player.players[this.game.player.currentPlayer].landValue -= this.game.player.buyCostLow[i];
                                    this.game.player.players[this.game.player.currentPlayer].landValue += this.game.player.buyCostHigh[i];
                                    this.game.player.players[this.game.player.currentPlayer].typeOneCount--;
                                    this.game.player.players[this.game.player.currentPlayer].typeThreeCount++;
                                    this.game.player.setDigitAt(i, j, 3);
                                } else if (this.game.player.getDigitAt(i, j) == 2) {
                                    this.game.player.players[this.game.player.currentPlayer].landValue -= this.game.player.buildingPrices[i];
                                    this.game.player.players[this.game.player.currentPlayer].landValue += this.game.player.buyCostHigh[i];
                                    this.game.player.players[this.game.player.currentPlayer].typeTwoCount--;
                                    this.game.player.players[this.game.player.currentPlayer].typeThreeCount++;
                                    this.game.player.setDigitAt(i, j, 3);
                                }
                            }
                        }
                    }
                    this.titles[2] = new StringBuffer(String.valueOf(String.valueOf(this.game.player.players[this.game.player.currentPlayer].label))).append("\u6240\u6301\u6709\u7684\u5efa\u7b51\u5168\u90e8\u6539\u9020\u6210\u65c5\u9986.").toString();
                    this.step = 2;
                }
            } else if (canRunAllEvents() && (isEventDone(2) || isEventDone(3))) {
                if (this.timer < 10) { this.timer++; } else {
                    finishEvent(4);
                }
            } else if (isEventDone(4)) {
                finishEvent();
            }
            break;
        }
    }

    public final void paintScene(Graphics graphics) {
        this.game.text.resetMargins();
        // The scene panel sits 90 px above centre, 15 px higher than the item panel.
        this.game.panelY = this.game.centerY - 90;
        switch (this.game.player.players[this.game.player.currentPlayer].itemInUse) {
        case 1:
        case 2:
        case 3:
            paintHeader(graphics);
            // The face value 6 - tick/5%6 counts down one face every five ticks. Ticks 0 to 4 show
            // 6, ticks 25 to 29 show 1, and tick 30 wraps to 6. Card 1 holds the left die at 1,
            // card 2 holds it at 6, and card 3 spins both dice.
            if (this.game.player.players[this.game.player.currentPlayer].itemInUse == 1) {
                this.game.player.drawDice(graphics, 1, (this.game.centerX + -50), this.game.panelY + 75 + 26);
                this.game.player.drawDice(graphics, 6 - this.game.tick / 5 % 6, this.game.centerX + 50, this.game.panelY + 75 + 26);
                return;
            } else if (this.game.player.players[this.game.player.currentPlayer].itemInUse == 2) {
                this.game.player.drawDice(graphics, 6, (this.game.centerX + -50), this.game.panelY + 75 + 26);
                this.game.player.drawDice(graphics, 6 - this.game.tick / 5 % 6, this.game.centerX + 50, this.game.panelY + 75 + 26);
                return;
            } else if (this.game.player.players[this.game.player.currentPlayer].itemInUse == 3) {
                this.game.player.drawDice(graphics, 6 - this.game.tick / 5 % 6, (this.game.centerX + -50), this.game.panelY + 75 + 26);
                this.game.player.drawDice(graphics, 6 - this.game.tick / 5 % 6, this.game.centerX + 50, this.game.panelY + 75 + 26);
                return;
            } else {
                return;
            }
        case 7:
            if (this.step == 0) {
                paintHeader(graphics);
                return;
            } else if (this.step == 1) {
                int px = this.selected * 4;
                // px indexes the cell's four cellCoords entries: [px] is x and [px + 1] is y.
                // ownerGroup 0 means the cell is unowned, so no lift is applied.
                int ownerGroup = this.game.player.getGroup(this.selected);
                int py = this.game.player.cellCoords[px + 1];
                // Raises the marker over built-up cells. An effectId of 17 on the owner's own cell
                // lifts it 10 px. Otherwise the lift is (fieldFour >> 1) * 5, so a value of 5
                // gives 2 * 5 = 10 px.
                if (this.game.slot > 0 && ownerGroup > 0) {
                    if (ownerGroup == this.game.player.currentPlayer + 1 && this.game.player.players[ownerGroup - 1].effectId == 17) {
                        py -= 10;
                    } else if (this.game.player.getFieldFour(this.selected) > 1) {
                        py -= (this.game.player.getFieldFour(this.selected) >> 1) * 5;
                    }
                }
                // blink picks between two 40x24 frames stacked at rows 0 and 25 of the sprite.
                if (this.game.blink == 0) {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 20, (py - this.game.player.offsetY) - 24, 0, 0, 40, 24);
                } else {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 20, (py - this.game.player.offsetY) - 24, 0, 25, 40, 24);
                }
                this.game.player.drawCellInfo(graphics, this.selected, false);
                this.game.drawLeftKey(graphics);
                this.game.drawRightKey(graphics);
                this.game.drawOkKeyRight(graphics);
                return;
            } else if (this.step == 2) {
                int px = this.selected * 4;
                int ownerGroup = this.game.player.getGroup(this.selected);
                int py = this.game.player.cellCoords[px + 1];
                if (this.game.slot > 0 && ownerGroup > 0) {
                    if (ownerGroup == this.game.player.currentPlayer + 1 && this.game.player.players[ownerGroup - 1].effectId == 17) {
                        py -= 10;
                    } else if (this.game.player.getFieldFour(this.selected) > 1) {
                        py -= (this.game.player.getFieldFour(this.selected) >> 1) * 5;
                    }
                }
                // The marker is split in two. Its top 12 rows are drawn before the player's card
                // and its bottom 12 rows after, so the piece appears inside it. houseCount - timer
                // * 5 raises the card, 15 px at timer 3.
                if (this.game.blink == 0) {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 20, (py - this.game.player.offsetY) - 24, 0, 0, 40, 12);
                } else {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 20, (py - this.game.player.offsetY) - 24, 0, 25, 40, 12);
                }
                // landCount and houseCount are the piece's draw position here, set in runEvent
                // from the target cell's coordinates.
                this.game.player.drawCard(graphics, this.game.player.currentPlayer, this.game.player.players[this.game.player.currentPlayer].landCount, this.game.player.players[this.game.player.currentPlayer].houseCount - this.timer * 5, false, false, false);
                if (this.game.blink == 0) {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 20, (py - this.game.player.offsetY) - 12, 0, 12, 40, 12);
                    return;
                } else {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 20, (py - this.game.player.offsetY) - 12, 0, 37, 40, 12);
                    return;
                }
            } else {
                return;
            }
        case 8: case 12:
        case 4: case 6:
        case 5:
            paintHeader(graphics);
            return;
        case 9:
        case 10:
        case 11:
            return;
        case 13:
            paintHeader(graphics);
            if (this.step == 0) {
                // selected decides which side's piece is drawn in full and which as an icon, on
                // either side of the sprite. It is 0 from phase 1 until runEvent picks a player.
                if (this.selected == 0) {
                    this.game.player.drawSprite(graphics, 0, this.game.centerX + -50, this.game.panelY + 120, true, true, true);
                    this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -23, this.game.panelY + 95, 0, 0, 46, 25);
                    this.game.player.drawIcon(graphics, 1, this.game.centerX + 50, this.game.panelY + 120, false, true, false);
                    return;
                }
                this.game.player.drawIcon(graphics, 0, this.game.centerX + -50, this.game.panelY + 120, false, true, false);
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -23, this.game.panelY + 95, 0, 0, 46, 25);
                this.game.player.drawSprite(graphics, 1, this.game.centerX + 50, this.game.panelY + 120, true, true, true);
                return;
            } else if (this.step == 1) {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -23, this.game.panelY + 95, 0, 0, 46, 25);
                // After the pick, the chosen player's card is drawn under the sprite, at the same
                // place for either player.
                this.game.player.drawCard(graphics, this.selected, this.game.centerX, this.game.panelY + 105, true, true, true);
                return;
            } else {
                return;
            }
        case 14: // 交换
            paintHeader(graphics);
            // blink swaps between a 26 px frame at x 0 and a 37 px frame at x 27. The other
            // player's piece is drawn at the right: player 1 when the current player is 0,
            // otherwise player 0.
            if (this.game.blink == 0) {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -40, (this.game.panelY + 115) - 35, 0, 0, 26, 34);
            } else {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -40, (this.game.panelY + 115) - 35, 27, 0, 37, 34);
            }
            if (this.game.player.currentPlayer == 0) {
                this.game.player.drawSprite(graphics, 1, this.game.centerX + 30, this.game.panelY + 115, true, true, false);
                return;
            } else {
                this.game.player.drawSprite(graphics, 0, this.game.centerX + 30, this.game.panelY + 115, true, true, false);
                return;
            }
        case 15: // 占领
            paintHeader(graphics);
            // Step 0 shows the first sprite frame. Result steps 2 and 3 show the second frame at x
            // 21. Step 2 pairs it with the player's card and step 3, the no-land case, with the
            // player's sprite.
            if (this.step == 0) {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -40, (this.game.panelY + 100) - 35, 0, 0, 20, 35);
                this.game.player.drawCard(graphics, this.game.player.currentPlayer, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
                return;
            } else if (this.step == 2) {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -45, (this.game.panelY + 100) - 42, 21, 0, 30, 42);
                this.game.player.drawCard(graphics, this.game.player.currentPlayer, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
                return;
            } else if (this.step == 3) {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -45, (this.game.panelY + 100) - 42, 21, 0, 30, 42);
                this.game.player.drawSprite(graphics, this.game.player.currentPlayer, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
                return;
            } else {
                return;
            }
        case 16:
            if (this.step == 0) {
                paintHeader(graphics);
                return;
            } else if (this.step == 1) {
                int px = this.selected * 4;
                int ownerGroup = this.game.player.getGroup(this.selected);
                int py = this.game.player.cellCoords[px + 1];
                // This uses the same lift rule as card 7's marker, but the 14x23 marker also bobs
                // up by blink * 5 px.
                if (this.game.slot > 0 && this.game.player.getGroup(this.selected) > 0) {
                    if (this.game.player.getGroup(this.selected) == this.game.player.currentPlayer + 1 && this.game.player.players[this.game.player.getGroup(this.selected) - 1].effectId == 17) {
                        py -= 10;
                    } else if (this.game.player.getFieldFour(this.selected) > 1) {
                        py -= (this.game.player.getFieldFour(this.selected) >> 1) * 5;
                    }
                }
                this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 7, ((py - this.game.player.offsetY) - (this.game.blink * 5)) - 25, 0, 0, 14, 23);
                this.game.player.drawCellInfo(graphics, this.selected, false);
                this.game.drawLeftKey(graphics);
                this.game.drawRightKey(graphics);
                this.game.drawOkKey(graphics);
                return;
            } else if (this.step == 2) {
                int px = this.selected * 4;
                int ownerGroup = this.game.player.getGroup(this.selected);
                int py = this.game.player.cellCoords[px + 1];
                // The three frames follow runEvent's seven-tick count. Timer 0 to 2 keeps the
                // marker, 3 to 4 shows a 38x34 frame, and 5 to 6 shows a 43x43 frame, each placed
                // higher to stay centred on the cell.
                if (this.timer < 3) {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 7, ((py - this.game.player.offsetY) - (this.game.blink * 5)) - 25, 0, 0, 14, 23);
                    return;
                } else if (this.timer < 5) {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 19, (py - this.game.player.offsetY) - 36, 15, 0, 38, 34);
                    return;
                } else {
                    this.game.drawImageClipped(graphics, this.spriteImage, (this.game.player.cellCoords[px] - this.game.player.offsetX) - 21, (py - this.game.player.offsetY) - 45, 54, 0, 43, 43);
                    return;
                }
            } else {
                return;
            }
        case 17:
            paintHeader(graphics);
            this.game.drawText(graphics, new StringBuffer(String.valueOf(String.valueOf(this.game.player.players[this.game.player.currentPlayer].label))).append("\u7684\u571f\u5730\u901a\u884c\u8d393\u56de\u5408\u5185\u5c06\u53d8\u62102\u500d.").toString(), this.game.centerX + -65, this.game.panelY + 115);
            this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -40, this.game.panelY + 89, 0, 37, 9, 11);
            // frame5 above 2 adds a second sprite piece 15 px higher, so it appears on part of the
            // frame5 cycle.
            if (this.game.frame5 > 2) {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -35, this.game.panelY + 89 - 15, 11, 37, 11, 20);
            }
            this.game.player.drawCard(graphics, this.game.player.currentPlayer, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            return;
        case 18:
            paintHeader(graphics);
            this.game.drawText(graphics, new StringBuffer(String.valueOf(String.valueOf(this.game.player.players[this.game.player.currentPlayer].label))).append("3\u56de\u5408\u4e4b\u5185\u4e0d\u7528\u652f\u4ed8\u901a\u884c\u8d39.").toString(), this.game.centerX + -65, this.game.panelY + 115);
            this.game.player.drawCard(graphics, this.game.player.currentPlayer, this.game.centerX, this.game.panelY + 105, true, true, false);
            // The overlay is drawn only while frame5 is below 4, which makes it flicker over the
            // player's card.
            if (this.game.frame5 < 4) {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -14, (this.game.panelY + 105) - 43, 32, 0, 28, 43);
                return;
            }
            return;
        case 19:
            paintHeader(graphics);
            // The message and piece belong to the other player, not the current one.
            if (this.game.player.currentPlayer == 0) {
                this.game.drawText(graphics, new StringBuffer(String.valueOf(String.valueOf(this.game.player.players[1].label))).append("\u53ea\u6536\u53d63\u56de\u5408\u5185 \u6536\u53d6\u7684\u571f\u5730\u901a\u884c\u8d39.").toString(), this.game.centerX + -65, this.game.panelY + 115);
                this.game.player.drawSprite(graphics, 1, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            } else {
                this.game.drawText(graphics, new StringBuffer(String.valueOf(String.valueOf(this.game.player.players[0].label))).append("\u53ea\u6536\u53d63\u56de\u5408\u5185 \u6536\u53d6\u7684\u571f\u5730\u901a\u884c\u8d39.").toString(), this.game.centerX + -65, this.game.panelY + 115);
                this.game.player.drawSprite(graphics, 0, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            }
            if (this.game.frame5 < 2) {
                this.game.drawImageClipped(graphics, this.spriteImage, this.game.centerX + -40, this.game.panelY + 85, 0, 0, 10, 15);
                return;
            } else {
                this.game.drawImageClipped(graphics, this.spriteImage, (this.game.centerX + -40) - 9, this.game.panelY + 64, 11, 0, 19, 36);
                return;
            }
        case 20:
            paintHeader(graphics);
            // This draws from the HUD object image, since phase 1 loads no sprite for card 20. The
            // left copy appears once frame11 passes 2 and the right once it passes 4.
            if (this.game.frame11 > 2) {
                this.game.drawImageClipped(graphics, this.game.player.hud.originalObjectImage, (this.game.centerX + -40) - 9, this.game.panelY + 88, 26, 0, 12, 24);
            }
            if (this.game.frame11 > 4) {
                this.game.drawImageClipped(graphics, this.game.player.hud.originalObjectImage, (this.game.centerX + 40) - 9, this.game.panelY + 88, 26, 0, 12, 24);
                return;
            }
            return;
        default:
            return;
        }
    }

    /**
     * Draws the shared card header from the four title lines. It uses titles loaded in phase 1, so
     * it must not run before phase 1.
     */
    private void paintHeader(Graphics graphics) {
        this.game.drawTopPanel(graphics, 140);
        // Centres the title assuming 10 px per character: a six-character title starts 30 px left
        // of centerX.
        this.game.drawText(graphics, this.titles[0], this.game.centerX + -(this.titles[0].length() * 5), this.game.panelY + 10);
        this.game.drawText(graphics, this.titles[1], this.game.centerX + -65, this.game.panelY + 35);
        // An empty third line is skipped. runEvent fills this line with result messages.
        if (!this.titles[2].equals("")) {
            this.game.drawText(graphics, this.titles[2], this.game.centerX + -65, this.game.panelY + 125);
        }
        // The fourth line is a one-letter switch: "H" draws the player's card, "S" their sprite,
        // "A" their label, and any other value draws nothing.
        if (this.titles[3].equals("H")) {
            this.game.player.drawCard(graphics, this.game.player.currentPlayer, this.game.centerX, this.game.panelY + 115, true, true, false);
        } else if (this.titles[3].equals("S")) {
            this.game.player.drawSprite(graphics, this.game.player.currentPlayer, this.game.centerX, this.game.panelY + 115, true, true, false);
        } else if (this.titles[3].equals("A")) {
            this.game.player.drawLabel(graphics, this.game.player.currentPlayer, this.game.centerX, this.game.panelY + 115, true, true, false);
        }
        this.game.drawOkKey(graphics);
    }
}
