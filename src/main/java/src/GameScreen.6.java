/*
 * Runs one player's move across the board and paints the matching screens, including an
 * end-of-game scoring panel. updateState drives a shared integer state for the player at index
 * value. It picks a destination cell into rollValue, commits the move, then hands off to
 * beginTurn. paintTravel and paintResult read the same state, rollValue and value fields to choose
 * what to draw, so each paint call shows whatever updateState last set. The scoring view adds up
 * owned cities, two group bonuses and an ownership bonus, multiplies the total by centerX, and
 * subtracts that from coins[0], never showing a result below zero.
 */
package src;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * updateState and both paint methods share these mutable fields, so changing what a field means
 * requires updating every reader below.
 */
final class GameScreen {
    /**
     * Index into messagePool for the line paintResult shows in state 0; it must stay within
     * messagePool's length.
     */
    private int cursorItem;
    GameCanvas game;
    Player2[] players;
    Deck hud;
    SoundPlayer sound;
    StringBuffer buffer;
    int phase;
    int frame;
    /**
     * Per-point multiplier in the scoring panels: the amount shown as deducted is centerX times
     * the score. It is separate from game.centerX, which is the horizontal screen centre used for
     * layout.
     */
    int centerX;
    int panelY;
    int slotHeight;
    int[] cursorX;
    int[] cursorY;
    /**
     * Step of the current sequence. updateState, paintResult and paintTravel each read it, and the
     * same number means a different screen in each method.
     */
    int state;
    int screenHeight;
    int option;
    int timer;
    int amount;
    /**
     * Holds a board cell index. It comes from cityLevel halved, from the fixed value 30, or from a
     * pick, and is used to index cellCoords and landNames. It is also stored back into cityLevel
     * doubled.
     */
    int rollValue;
    /**
     * Four ints per cell: entry cell*4 is the x and cell*4+1 the y on the board, before offsetX
     * and offsetY are subtracted.
     */
    int[] cellCoords;
    String[] landNames;
    int mode;
    int offsetX;
    int offsetY;
    /**
     * Frame counter for the wait in updateState state 3. It is only incremented there, so the wait
     * plays only if it is below 20 when that state is entered.
     */
    int delay;
    Coordinates panel;
    Image boardImage;
    /**
     * Index into players of the player the sequence acts on.
     */
    int value;
    private Image imgHand;
    private Image imgDiceRoll;
    private Image flameImage;
    private String[] messagePool;

    /**
     * Advances the sequence one step per call. State 0 chooses a cell, state 1 only keeps the view
     * centred on it, state 2 commits a chosen move, and state 3 waits, then starts the next turn.
     * No branch here leaves state 1, so that screen persists until state is changed elsewhere.
     */
    private void updateState() {
        if (state == 0) {
            // With sellPrice zero, the player's current cell is shown and no new one is chosen.
            // cityLevel holds the cell doubled, so a cityLevel of 14 gives cell 7.
            if (players[value].sellPrice == 0) {
                rollValue = players[value].cityLevel >> 1;
                state = 1;
                return;
            }
            timer = 0;
            // A player whose party slot is 1 gets cell 30 directly and goes to state 1, not state
            // 2, so no move is committed.
            if (game.partySlots[value] == 1) {
                rollValue = 30;
                state = 1;
                return;
            }
            // When game.slot is 1 the destination comes from panel.pickDestination; in every other
            // slot it comes from findTargetCell. State 2 handles both results the same way.
            if (game.slot == 1) {
                rollValue = panel.pickDestination();
            } else {
                rollValue = findTargetCell();
            }
            state = 2;
            return;
        }
        if (state == 1) {
            centerOnSlot(rollValue);
            return;
        }
        if (state == 2) {
            // Cell 30 is treated as no move: the view returns to state 1 and nothing about the
            // player changes.
            if (rollValue != 30) {
                state = 3;
                // A cell below 30 also pauses the player, and outside slot 0 it marks the player
                // dirty. A cell above 30 moves the player without setting either flag.
                if (rollValue < 30) {
                    players[value].paused = true;
                    if (game.slot > 0) {
                        players[value].dirty = true;
                    }
                }
                // Stores the cell back in the doubled form that state 0 reads, so cell 12 becomes
                // cityLevel 24. It also clears sellPrice, so a later pass through state 0 takes
                // the show-current-cell branch. updatePosition runs after both writes so it sees
                // the new values.
                players[value].cityLevel = rollValue << 1;
                players[value].sellPrice = 0;
                updatePosition(value);
                return;
            }
            state = 1;
            return;
        }
        // Only a player with party slot 2 leaves state 3 here; for anyone else this state does
        // nothing.
        if (state == 3 && game.partySlots[value] == 2) {
            // Holds for frames until delay reaches 20. delay is never reset here, so the length of
            // the wait depends on its value when state 3 began.
            if (delay < 20) {
                delay++;
                return;
            }
            // An extra point is given only in slot 1, when player 0's index is 3 and savedStage is
            // 2, and before the turn is handed off.
            if (game.slot == 1 && players[0].index == 3 && game.savedStage == 2) {
                players[value].score++;
            }
            beginTurn(28);
        }
    }

    /**
     * Paints the screen for the current state: a dice panel with one pooled message in state 0, a
     * summary per game.slot in state 1, and a full score breakdown with a board minimap in state
     * 2. Each branch sets game.panelY first, because every drawing call below positions itself
     * relative to it.
     */
    private void paintResult(Graphics graphics) {
        int direction;

        // direction never changes, so the scores below start from cityCount alone.
        direction = 0;
        if (state == 0) {
            game.panelY = game.centerY - 60;
            GameCanvas canvas = game;
            int canvasTopY = game.panelY;
            canvas.drawTopPanel(graphics, 120);
            game.drawImageClipped(graphics, imgDiceRoll, game.centerX - 25, game.panelY - 36, 67, 0, 50, 40);
            game.drawImageClipped(graphics, imgDiceRoll, game.centerX - 33, game.panelY + 5, 0, 0, 66, 18);
            game.drawImageClipped(graphics, imgDiceRoll, game.centerX - 23, game.panelY + 85, 49, 41, 47, 19);
            drawSprite(graphics, 0, game.centerX, game.panelY + 90, true, true, false);
            game.drawImageClipped(graphics, imgDiceRoll, game.centerX - 24, game.panelY + 25, 0, 19, 48, 48);
            game.text.reset();
            game.drawText(graphics, messagePool[cursorItem], game.centerX - 65, game.panelY + 105);
            game.drawOkKey(graphics);
            return;
        }
        if (state == 1) {
            game.panelY = 5;
            // Slots 0 and 1 show coins[0], a zero deduction and coins[0] again, plus dieDataExtra
            // for that slot. Any other slot works out the same deduction that state 2 itemises.
            switch (game.slot) {
                case 0:
                    GameCanvas canvasSlot0 = game;
                    int canvasSlot0Y = game.panelY;
                    canvasSlot0.drawTopPanel(graphics, 130);
                    game.drawText(graphics, "\u4f20\u7edf\u6a21\u5f0f", game.centerX - 22, game.panelY + 10);
                    graphics.setColor(54, 12, 115);
                    GameCanvas canvasSlot0Rect1 = game;
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 35, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas canvasSlot0Rect2 = game;
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 70, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 30, 0, 0, 26, 14);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 40, 0);
                    game.drawNumberIconRight(graphics, "0", game.centerX + 60, game.panelY + 55, 1);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 75, 3);
                    graphics.setColor(54, 12, 115);
                    GameCanvas canvasSlot0Rect3 = game;
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 100, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas canvasSlot0Rect4 = game;
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 135, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 95, 0, 15, 33, 12);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[0])).toString(), game.centerX + 60, game.panelY + 105, 0);
                    game.drawNumberIconMid(graphics, "0", game.centerX + 60, game.panelY + 120, 1);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[0])).toString(), game.centerX + 60, game.panelY + 140, 3);
                    break;
                case 1:
                    GameCanvas canvasSlot1 = game;
                    int canvasSlot1Y = game.panelY;
                    canvasSlot1.drawTopPanel(graphics, 130);
                    game.drawText(graphics, "\u63a2\u7d22\u6a21\u5f0f", game.centerX - 22, game.panelY + 10);
                    graphics.setColor(54, 12, 115);
                    GameCanvas canvasSlot1Rect1 = game;
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 35, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas canvasSlot1Rect2 = game;
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 70, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 30, 0, 0, 26, 14);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 40, 0);
                    game.drawNumberIconRight(graphics, "0", game.centerX + 60, game.panelY + 55, 1);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 75, 3);
                    graphics.setColor(54, 12, 115);
                    GameCanvas canvasSlot1Rect3 = game;
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 100, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas canvasSlot1Rect4 = game;
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 135, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 95, 0, 15, 33, 12);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[1])).toString(), game.centerX + 60, game.panelY + 105, 0);
                    game.drawNumberIconMid(graphics, "0", game.centerX + 60, game.panelY + 120, 1);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[1])).toString(), game.centerX + 60, game.panelY + 140, 3);
                    break;
                default:
                    // Score is the number of cities owned by players[1], plus 3 if isOwnedBy(1),
                    // plus 5 for each of two cell triples where all three cells have group 2. For
                    // example, 4 cities, the ownership bonus and one full triple give 4 + 3 + 5 =
                    // 12. This sum must match the one built in state 2.
                    int score = direction + players[1].cityCount;
                    if (isOwnedBy(1)) {
                        score += 3;
                    }
                    if (getGroup(5) == 2 && getGroup(25) == 2 && getGroup(39) == 2) {
                        score += 5;
                    }
                    if (getGroup(15) == 2 && getGroup(28) == 2 && getGroup(32) == 2) {
                        score += 5;
                    }
                    GameCanvas canvasDefault = game;
                    int canvasDefaultY = game.panelY;
                    canvasDefault.drawTopPanel(graphics, 130);
                    game.drawText(graphics, "\u73af\u7403\u65c5\u6e38\u6a21\u5f0f", game.centerX - 32, game.panelY + 10);
                    graphics.setColor(54, 12, 115);
                    GameCanvas canvasDefRect1 = game;
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 35, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas canvasDefRect2 = game;
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 70, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 30, 0, 0, 26, 14);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 40, 0);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(centerX * score)).toString(), game.centerX + 60, game.panelY + 55, 2);
                    // The remaining coins are clamped at zero only on screen; coins[0] itself is
                    // not changed. With coins 100, centerX 10 and score 12, 100 - 120 is negative,
                    // so 0 is drawn.
                    if (game.coins[0] - (centerX * score) < 0) {
                        game.drawNumberIconRight(graphics, "0", game.centerX + 60, game.panelY + 75, 3);
                    } else {
                        game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0] - (centerX * score))).toString(), game.centerX + 60, game.panelY + 75, 3);
                    }
                    graphics.setColor(54, 12, 115);
                    GameCanvas canvasDefRect3 = game;
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 100, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas canvasDefRect4 = game;
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 135, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 95, 0, 15, 33, 12);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[2])).toString(), game.centerX + 60, game.panelY + 105, 0);
                    game.drawNumberIconMid(graphics, "0", game.centerX + 60, game.panelY + 120, 1);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[2])).toString(), game.centerX + 60, game.panelY + 140, 3);
                    break;
            }
            game.drawOkKey(graphics);
            return;
        }
        if (state == 2) {
            // The panel top is placed at centerY-90 for drawTopPanel, then moved to centerY-77 for
            // the content. It is restored before drawOkKey at the end.
            game.panelY = game.centerY - 90;
            GameCanvas canvas = game;
            int canvasY = game.panelY;
            canvas.drawTopPanel(graphics, 174);
            game.panelY = game.centerY - 77;
            game.drawText(graphics, "\u73af\u7403\u65c5\u6e38\u6a21\u5f0f", game.centerX - 32, game.panelY + 10);
            graphics.setColor(54, 12, 115);
            GameCanvas canvasRect1 = game;
            GameCanvas.fillClipRect(graphics, game.centerX - 61, game.panelY + 30, 56, 56);
            game.drawImageClipped(graphics, boardImage, game.centerX - 61, game.panelY + 30, 0, 0, 56, 56);
            graphics.setColor(255, 252, 0);
            // Minimap of all 40 cells, with a 4x4 dot on each cell whose group is 2. Cells run
            // around the square in runs of ten, 5 px apart: 0-9 right to left along the bottom,
            // 10-19 up the left side, 20-29 left to right along the top, 30-39 down the right
            // side. For example, cell 12 lands at x centerX-60 and y panelY+81-10 = panelY+71.
            for (int cellIdx = 0; cellIdx < 40; cellIdx++) {
                if (getGroup(cellIdx) == 2) {
                    if (cellIdx < 10) {
                        GameCanvas canvasDot = game;
                        GameCanvas.fillClipRect(graphics, game.centerX - 10 - (cellIdx * 5), game.panelY + 29 + 2 + 50, 4, 4);
                    } else if (cellIdx < 20) {
                        GameCanvas canvasDot = game;
                        GameCanvas.fillClipRect(graphics, game.centerX - 60, game.panelY + 29 + 2 + 50 - ((cellIdx - 10) * 5), 4, 4);
                    } else if (cellIdx < 30) {
                        GameCanvas canvasDot = game;
                        GameCanvas.fillClipRect(graphics, game.centerX - 60 + ((cellIdx - 20) * 5), game.panelY + 29 + 2, 4, 4);
                    } else if (cellIdx < 40) {
                        GameCanvas canvasDot = game;
                        GameCanvas.fillClipRect(graphics, game.centerX - 10, game.panelY + 29 + 2 + ((cellIdx - 30) * 5), 4, 4);
                    }
                }
            }
            game.drawImageClipped(graphics, flameImage, game.centerX - 61 + 15, game.panelY + 30 + 11, 0, 0, 27, 20);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX - 55, game.panelY + 66, 113, 0, 12, 9);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX - 42, game.panelY + 65, 0, 0, 11, 11);
            game.drawNumber(graphics, new StringBuffer(String.valueOf(players[1].cityCount)).toString(), game.centerX - 30, game.panelY + 65, 4);
            // Builds the same score as the default case of state 1. Each bonus is added in the
            // same branch that draws its marker, so the breakdown shown and the total cannot drift
            // apart within this panel.
            int score = 0 + players[1].cityCount;
            graphics.setColor(103, 36, 0);
            GameCanvas canvasCityRect = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 5, game.panelY + 30, 52, 28);
            graphics.setColor(255, 150, 0);
            GameCanvas canvasCityRect2 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 6, game.panelY + 31, 50, 26);
            graphics.setColor(255, 186, 0);
            GameCanvas canvasCityRect3 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 6, game.panelY + 31, 50, 14);
            game.drawImageClipped(graphics, flameImage, game.centerX + 11, game.panelY + 33, 28, 0, 38, 12);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX + 17, game.panelY + 47, 113, 0, 12, 9);
            // Each bonus row draws the same first glyph, then a second glyph whose source x in the
            // image marks whether the bonus was earned: 46 if earned, 60 if not.
            if (getGroup(5) == 2 && getGroup(25) == 2 && getGroup(39) == 2) {
                score += 5;
                game.drawImageClipped(graphics, flameImage, game.centerX + 30, game.panelY + 49, 39, 27, 6, 6);
                game.drawImageClipped(graphics, flameImage, game.centerX + 37, game.panelY + 48, 46, 26, 6, 7);
            } else {
                game.drawImageClipped(graphics, flameImage, game.centerX + 30, game.panelY + 49, 39, 27, 6, 6);
                game.drawImageClipped(graphics, flameImage, game.centerX + 37, game.panelY + 48, 60, 26, 6, 7);
            }
            graphics.setColor(103, 36, 0);
            GameCanvas canvasCityRect4 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 5, game.panelY + 29 + 28, 52, 28);
            graphics.setColor(246, 6, 246);
            GameCanvas canvasCityRect5 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 6, game.panelY + 30 + 28, 50, 26);
            graphics.setColor(251, 71, 223);
            GameCanvas canvasCityRect6 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 6, game.panelY + 30 + 28, 50, 14);
            game.drawImageClipped(graphics, flameImage, game.centerX + 11, game.panelY + 60, 28, 13, 38, 12);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX + 17, game.panelY + 74, 113, 0, 12, 9);
            game.drawImageClipped(graphics, flameImage, game.centerX + 30, game.panelY + 76, 39, 27, 6, 6);
            if (getGroup(15) == 2 && getGroup(28) == 2 && getGroup(32) == 2) {
                score += 5;
                game.drawImageClipped(graphics, flameImage, game.centerX + 37, game.panelY + 75, 46, 26, 6, 7);
            } else {
                game.drawImageClipped(graphics, flameImage, game.centerX + 37, game.panelY + 75, 60, 26, 6, 7);
            }
            graphics.setColor(0, 67, 55);
            GameCanvas canvasCityRect7 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 61 + 39, game.panelY + 91, 79, 26);
            graphics.setColor(0, 224, 195);
            GameCanvas canvasCityRect8 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 60 + 39, game.panelY + 92, 77, 24);
            graphics.setColor(0, 255, 210);
            GameCanvas canvasCityRect9 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 60 + 39, game.panelY + 92, 77, 14);
            Deck deckHud = hud;
            int xPos = game.centerX - 61 + 45;
            // hud draws the icon chosen by the amount field inside the ownership box.
            deckHud.drawIcon(graphics, xPos + 13, game.panelY + 95 + 8, amount);
            game.drawImageClipped(graphics, flameImage, game.centerX - 61 + 82, game.panelY + 95, 0, 21, 18, 10);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX - 61 + 78, game.panelY + 95 + 11, 113, 0, 12, 9);
            game.drawImageClipped(graphics, flameImage, game.centerX - 61 + 91, game.panelY + 95 + 13, 39, 27, 6, 6);
            // The ownership bonus uses source x 53 as its earned marker and 60 otherwise, and adds
            // 3 to the score.
            if (isOwnedBy(1)) {
                score += 3;
                game.drawImageClipped(graphics, flameImage, game.centerX - 61 + 98, game.panelY + 95 + 12, 53, 26, 6, 7);
            } else {
                game.drawImageClipped(graphics, flameImage, game.centerX - 61 + 98, game.panelY + 95 + 12, 60, 26, 6, 7);
            }
            graphics.setColor(54, 12, 115);
            GameCanvas canvasPanelRect = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 122, 130, 55);
            graphics.setColor(255, 193, 4);
            GameCanvas canvasDivLine = game;
            GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 157, 130, 1);
            // Bottom rows show the multiplier centerX, the total score, and their product as the
            // deduction.
            game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(centerX)).toString(), game.centerX + 60, game.panelY + 127, 5);
            game.drawNumberPlain(graphics, new StringBuffer(String.valueOf(score)).toString(), game.centerX + 60, game.panelY + 142, 4);
            game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(centerX * score)).toString(), game.centerX + 60, game.panelY + 162, 2);
            graphics.setColor(54, 12, 115);
            GameCanvas canvasPanelRect2 = game;
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 182, 130, 18);
            game.drawImageClipped(graphics, game.breadImage, game.centerX - 68, game.panelY + 182, 0, 0, 42, 14);
            // As in state 1, a negative remainder is shown as zero while coins[0] is left
            // unchanged.
            if (game.coins[0] - (centerX * score) < 0) {
                game.drawNumberIconRight(graphics, "0", game.centerX + 60, game.panelY + 184, 0);
            } else {
                game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0] - (centerX * score))).toString(), game.centerX + 60, game.panelY + 184, 0);
            }
            // Restores panelY to the panel top so drawOkKey is placed relative to the same frame
            // that drawTopPanel used.
            game.panelY = game.centerY - 90;
            game.drawOkKey(graphics);
        }
    }

    /**
     * Paints the travel screens: in state 1, a bobbing hand marking the chosen cell plus its info
     * box; in state 3, a panel announcing the trip of the player at value to cell rollValue.
     */
    private void paintTravel(Graphics graphics) {
        if (state == 1) {
            // cellCoords holds four ints per cell, so rollValue<<2 is the index of the cell's x
            // and the next entry is its y. For cell 7, x is at 28 and y at 29.
            int rightX = (rollValue << 2);
            int leftX = cellCoords[rightX + 1];
            // On an owned cell (group above zero, which maps to players[group - 1]), the marker is
            // raised so it sits above the cell's buildings.
            if (game.slot > 0 && getGroup(rollValue) > 0) {
                // A 10 px lift applies when the owner's colCount is 17, or when the owner's
                // soundOn or musicOn flag is set and the cell is one of those listed with it.
                if (players[getGroup(rollValue) - 1].colCount == 17 || (players[getGroup(rollValue) - 1].soundOn && (rollValue == 5 || rollValue == 25 || rollValue == 39)) || (players[getGroup(rollValue) - 1].musicOn && (rollValue == 15 || rollValue == 29 || rollValue == 32))) {
                    leftX -= 10;
                } else {
                    getBuildingLevel(rollValue);
                }
                // An extra lift of 5 px per two building levels; for example, level 5 gives
                // (5>>1)*5 = 10 px.
                leftX -= (getBuildingLevel(rollValue) >> 1) * 5;
            }
            // The hand sprite is 18x26. Subtracting 9 centres it on x and subtracting 28 places it
            // above the cell. game.blink*5 makes it bob, and offsetX/offsetY convert board
            // coordinates to screen coordinates.
            game.drawImageClipped(graphics, imgHand, cellCoords[rightX] - offsetX - 9, leftX - offsetY - (game.blink * 5) - 28, 0, 0, 18, 26);
            // The info box flag follows whether the player's sellPrice is nonzero, the same test
            // updateState makes in state 0.
            if (players[value].sellPrice != 0) {
                drawCellInfo(graphics, rollValue, true);
            } else {
                drawCellInfo(graphics, rollValue, false);
            }
            game.drawOkKey(graphics);
            return;
        }
        if (state == 3) {
            game.panelY = game.centerY - 75;
            GameCanvas canvasSlideShow = game;
            int canvasY = game.panelY;
            canvasSlideShow.drawTopPanel(graphics, 105);
            // State 3 shows the destination picture and icon for rollValue next to the moving
            // player's card.
            game.drawText(graphics, "\u5b87\u5b99\u65c5\u884c", game.centerX - 18, game.panelY + 9);
            hud.drawPicture(graphics, rollValue, game.centerX - 42, game.panelY + 50);
            Deck deckMark = hud;
            int markX = game.centerX;
            deckMark.drawIcon(graphics, markX, game.panelY + 60, rollValue);
            drawCard(graphics, value, game.centerX, game.panelY + 65, true, true, false);
            game.text.reset();
            // The message joins the player's label with landNames[rollValue], so rollValue must be
            // a valid index here as well as in cellCoords.
            game.drawText(graphics, new StringBuffer(String.valueOf(players[value].label)).append("去 ").append(landNames[rollValue]).append("进行宇宙旅行.").toString(), game.centerX - 65, game.panelY + 90);
            game.drawOkKey(graphics);
        }
    }
}
