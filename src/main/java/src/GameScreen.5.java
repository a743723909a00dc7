/*
 * Paints a centred overlay panel in one of three layouts, chosen by the state field. State 0 shows
 * an illustrated message with a label from labels. State 1 shows a result summary for the mode in
 * game.slot. State 2 breaks the world-travel bonus down piece by piece. Every coordinate is an
 * offset from game.centerX and game.panelY, and paintScreen rewrites panelY at the start of each
 * state before its first draw call. The figures come from game.coins, game.dieDataExtra, the
 * players array, this class's centerX and amount fields, getGroup and isOwnedBy, so those must be
 * set before a paint.
 */
package src;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen {
    GameCanvas game;
    /**
     * Indexed by player; the slot 0 mode reads the entry at currentPlayer, while the other modes
     * and state 2 always read entry 0.
     */
    PlayerSlot[] players;
    MapRenderer hud;
    GoldKeyCard sound;
    StringBuffer buffer;
    int waitCounter;
    int currentPlayer;
    /**
     * Passed to MapRenderer.drawCityName in state 2 to choose the city written in the lower bonus
     * box.
     */
    int amount;
    /**
     * Not a screen coordinate: paintScreen uses it as the per-point multiplier for the
     * world-travel bonus, so a value of 100 with 12 points adds 1200.
     */
    int centerX;
    /**
     * Selects the state 0 label and must stay within the bounds of labels.
     */
    private int messageIndex;
    int lastIndex;
    /**
     * Drawn as a 56 by 56 mini map in state 2, beneath the yellow square markers.
     */
    Image boardImage;
    /**
     * Sprite sheet for state 0; each piece is cut out by a source rectangle in drawImageClipped.
     */
    private Image iconImage;
    /**
     * Sprite sheet for the state 2 badges and the hit or miss markers beside each bonus.
     */
    private Image iconImage2;
    /**
     * Chooses the layout in paintScreen: 0, 1 or 2; any other value paints nothing.
     */
    int state;
    private String[] labels;

    /**
     * Only draws; the one field it writes is game.panelY, which each branch sets before drawing so
     * every offset below is measured from that panel top.
     */
    private void paintScreen(Graphics graphics) {
        int index = 0;
        if (this.state == 0) {
            // The panel top sits 60 pixels above the vertical centre, and the first icon is drawn
            // 40 pixels above panelY.
            this.game.panelY = this.game.centerY - 60;
            GameCanvas game = this.game;
            int panelY = this.game.panelY;
            game.drawTopPanel(graphics, 120);
            this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 23, this.game.panelY - 40, 0, 19, 46, 44);
            this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 47, this.game.panelY + 5, 0, 0, 94, 18);
            this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 22, this.game.panelY + 80, 47, 19, 45, 21);
            drawCard(graphics, 0, this.game.centerX, this.game.panelY + 83, true, true, false);
            // The small icon is raised 5 pixels while game.frame5 is 4 or more, so it shifts as
            // that counter changes.
            if (this.game.frame5 < 4) {
                this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 6, this.game.panelY + 48, 47, 41, 13, 12);
            } else {
                this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 6, this.game.panelY + 48 - 5, 47, 41, 13, 12);
            }
            this.game.text.reset();
            // labels must hold an entry at messageIndex, or this throws an index error during
            // paint.
            this.game.drawText(graphics, this.labels[this.messageIndex], this.game.centerX - 65, this.game.panelY + 105);
            this.game.drawOkKey(graphics);
        } else if (this.state == 1) {
            // Fixed near the top because this layout is tall: its lower total row lands at panelY
            // + 140.
            this.game.panelY = 5;
            // game.slot picks the mode: 0 and 1 have their own layouts, and every other value
            // falls through to the world-travel layout.
            if (this.game.slot == 0) {
                GameCanvas game2 = this.game;
                int panelY = this.game.panelY;
                game2.drawTopPanel(graphics, 130);
                this.game.drawText(graphics, "传统模式", this.game.centerX - 22, this.game.panelY + 10);
                graphics.setColor(54, 12, 115);
                GameCanvas gameRef1 = this.game;
                // Upper block: coins[0] on the first row, the amount added on the second, and
                // their sum under the 1-pixel divider drawn 35 pixels below the block's top.
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 35, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas gameRef2 = this.game;
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 70, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 30, 0, 0, 26, 14);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), this.game.centerX + 60, this.game.panelY + 40, 0);
                // This mode adds nothing to coins, so the middle row is a literal 0 and the total
                // equals coins[0].
                this.game.drawNumberIconRight(graphics, "0", this.game.centerX + 60, this.game.panelY + 40 + 15, 1);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), this.game.centerX + 60, this.game.panelY + 40 + 35, 3);
                graphics.setColor(54, 12, 115);
                GameCanvas gameRef3 = this.game;
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 105 - 5, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas gameRef4 = this.game;
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 140 - 5, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 100 - 5, 0, 15, 33, 12);
                // The lower block pairs this mode's dieDataExtra entry (index 0) with the current
                // player's funds; for example, 200 and 50 print 250 as the total.
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[0])).toString(), this.game.centerX + 60, this.game.panelY + 100 + 5, 0);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.players[this.currentPlayer].funds)).toString(), this.game.centerX + 60, this.game.panelY + 100 + 20, 1);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[0] + this.players[this.currentPlayer].funds)).toString(), this.game.centerX + 60, this.game.panelY + 140, 3);
            } else if (this.game.slot == 1) {
                GameCanvas game3 = this.game;
                int panelY = this.game.panelY;
                game3.drawTopPanel(graphics, 130);
                this.game.drawText(graphics, "探索模式", this.game.centerX - 22, this.game.panelY + 10);
                graphics.setColor(54, 12, 115);
                GameCanvas gameRef5 = this.game;
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 35, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas gameRef6 = this.game;
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 70, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 30, 0, 0, 26, 14);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), this.game.centerX + 60, this.game.panelY + 40, 0);
                // Here the added amount is players[0].offsetX, and the total is coins[0] plus it.
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.players[0].offsetX)).toString(), this.game.centerX + 60, this.game.panelY + 40 + 15, 1);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0] + this.players[0].offsetX)).toString(), this.game.centerX + 60, this.game.panelY + 40 + 35, 3);
                graphics.setColor(54, 12, 115);
                GameCanvas gameRef7 = this.game;
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 105 - 5, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas gameRef8 = this.game;
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 140 - 5, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 100 - 5, 0, 15, 33, 12);
                // Index 1 of dieDataExtra belongs to this mode and is paired with
                // players[0].funds, not with the current player's funds.
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[1])).toString(), this.game.centerX + 60, this.game.panelY + 100 + 5, 0);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.players[0].funds)).toString(), this.game.centerX + 60, this.game.panelY + 100 + 20, 1);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[1] + this.players[0].funds)).toString(), this.game.centerX + 60, this.game.panelY + 140, 3);
            } else {
                // Points are one per city of player 0, plus 3 when isOwnedBy(0) holds, plus 5 once
                // if either indices 5, 25, 39 or indices 15, 28, 32 all have group 1; 4 cities,
                // ownership and one full set give 12.
                int bonus = 0 + this.players[0].cityCount;
                if (isOwnedBy(0)) {
                    bonus += 3;
                }
                if ((getGroup(5) == 1 && getGroup(25) == 1 && getGroup(39) == 1) || (getGroup(15) == 1 && getGroup(28) == 1 && getGroup(32) == 1)) {
                    bonus += 5;
                }
                GameCanvas game4 = this.game;
                int panelY = this.game.panelY;
                game4.drawTopPanel(graphics, 130);
                this.game.drawText(graphics, "环球旅游模式", this.game.centerX - 22, this.game.panelY + 10);
                graphics.setColor(54, 12, 115);
                GameCanvas gameRef9 = this.game;
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 35, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas gameRef10 = this.game;
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 70, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 30, 0, 0, 26, 14);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), this.game.centerX + 60, this.game.panelY + 40, 0);
                // Points become coins through this.centerX; with centerX 100 and 12 points the row
                // reads 1200 and the total is coins[0] + 1200.
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.centerX * bonus)).toString(), this.game.centerX + 60, this.game.panelY + 40 + 15, 1);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0] + (this.centerX * bonus))).toString(), this.game.centerX + 60, this.game.panelY + 40 + 35, 3);
                graphics.setColor(54, 12, 115);
                GameCanvas gameRef11 = this.game;
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 105 - 5, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas gameRef12 = this.game;
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 140 - 5, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 100 - 5, 0, 15, 33, 12);
                // Index 2 of dieDataExtra belongs to the world-travel mode.
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[2])).toString(), this.game.centerX + 60, this.game.panelY + 100 + 5, 0);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.players[0].funds)).toString(), this.game.centerX + 60, this.game.panelY + 100 + 20, 1);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[2] + this.players[0].funds)).toString(), this.game.centerX + 60, this.game.panelY + 140, 3);
            }
            this.game.drawOkKey(graphics);
        } else if (this.state == 2) {
            // The panel top is lifted 90 pixels above centre to fit this taller layout, whose last
            // box ends at panelY + 200.
            this.game.panelY = this.game.centerY - 90;
            GameCanvas game5 = this.game;
            int panelY = this.game.panelY;
            game5.drawTopPanel(graphics, 174);
            this.game.drawText(graphics, "环球旅游模式", this.game.centerX - 22, this.game.panelY + 10);
            graphics.setColor(54, 12, 115);
            GameCanvas gameRef13 = this.game;
            // Backdrop for the board image, which is drawn at the same corner (centerX - 61,
            // panelY + 30).
            GameCanvas.fillClipRect(graphics, this.game.centerX - 61, this.game.panelY + 30, 56, 56);
            this.game.drawImageClipped(graphics, this.boardImage, this.game.centerX - 65 + 4, this.game.panelY + 35 - 5, 0, 0, 56, 56);
            graphics.setColor(255, 252, 0);
            // mark squares along the four sides of the mini map, ten per side
            for (int i = 0; i < 40; i++) {
                // Each marked index gets a 4-pixel dot, with dots 5 pixels apart. Indices 0-9 run
                // leftward along the bottom at y = panelY + 81, starting from x = centerX - 10.
                // Indices 10-19 climb the left edge at x = centerX - 60, 20-29 run rightward along
                // the top at y = panelY + 31, and 30-39 descend the right edge at x = centerX -
                // 10. Index 12, for example, lands at (centerX - 60, panelY + 71).
                if (getGroup(i) == 1) {
                    if (i < 10) {
                        GameCanvas gameRef14 = this.game;
                        GameCanvas.fillClipRect(graphics, this.game.centerX - 10 - (i * 5), ((this.game.panelY + 29) + 56) - 4, 4, 4);
                    } else if (i < 20) {
                        GameCanvas gameRef15 = this.game;
                        GameCanvas.fillClipRect(graphics, this.game.centerX - 60, (this.game.panelY + 29 + 52) - ((i - 10) * 5), 4, 4);
                    } else if (i < 30) {
                        GameCanvas gameRef16 = this.game;
                        GameCanvas.fillClipRect(graphics, (this.game.centerX - 60) + ((i - 20) * 5), this.game.panelY + 29 + 2, 4, 4);
                    } else if (i < 40) {
                        GameCanvas gameRef17 = this.game;
                        GameCanvas.fillClipRect(graphics, this.game.centerX - 10, this.game.panelY + 29 + 2 + ((i - 30) * 5), 4, 4);
                    }
                }
            }
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 15, this.game.panelY + 30 + 11, 0, 0, 27, 20);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX - 55, this.game.panelY + 66, 113, 0, 12, 9);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX - 42, this.game.panelY + 65, 0, 0, 11, 11);
            // Player 0's city count, which is also the starting value of bonus2 just below.
            this.game.drawNumber(graphics, new StringBuffer(String.valueOf(this.players[0].cityCount)).toString(), this.game.centerX - 30, this.game.panelY + 65, 4);
            // bonus2 grows as the boxes are drawn, so each addition is made next to the marker
            // that shows whether it applied.
            int bonus2 = 0 + this.players[0].cityCount;
            graphics.setColor(103, 36, 0);
            GameCanvas gameRef18 = this.game;
            // Three stacked fills give a dark border, a lighter body and a brighter upper 14
            // pixels; the magenta and teal boxes below repeat this pattern.
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 5, this.game.panelY + 30, 52, 28);
            graphics.setColor(255, 150, 0);
            GameCanvas gameRef19 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 6, this.game.panelY + 31, 50, 26);
            graphics.setColor(255, 186, 0);
            GameCanvas gameRef20 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 6, this.game.panelY + 31, 50, 14);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 11, this.game.panelY + 33, 28, 0, 38, 12);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX + 17, this.game.panelY + 47, 113, 0, 12, 9);
            // First set: +5 only when indices 5, 25 and 39 all have group 1; the marker cut from x
            // 46 of iconImage2 shows a hit and the one from x 60 shows a miss.
            if (getGroup(5) == 1 && getGroup(25) == 1 && getGroup(39) == 1) {
                bonus2 += 5;
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 30, this.game.panelY + 49, 39, 27, 6, 6);
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 37, this.game.panelY + 48, 46, 26, 6, 7);
            } else {
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 30, this.game.panelY + 49, 39, 27, 6, 6);
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 37, this.game.panelY + 48, 60, 26, 6, 7);
            }
            graphics.setColor(103, 36, 0);
            GameCanvas gameRef21 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 5, this.game.panelY + 29 + 28, 52, 28);
            graphics.setColor(246, 6, 246);
            GameCanvas gameRef22 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 6, this.game.panelY + 30 + 28, 50, 26);
            graphics.setColor(251, 71, 223);
            GameCanvas gameRef23 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 6, this.game.panelY + 30 + 28, 50, 14);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 11, this.game.panelY + 60, 28, 13, 38, 12);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX + 17, this.game.panelY + 60 + 14, 113, 0, 12, 9);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 30, this.game.panelY + 76, 39, 27, 6, 6);
            // The second set works the same way over indices 15, 28 and 32, and each complete set
            // adds its own 5 to bonus2.
            if (getGroup(15) == 1 && getGroup(28) == 1 && getGroup(32) == 1) {
                bonus2 += 5;
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 37, this.game.panelY + 75, 46, 26, 6, 7);
            } else {
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 37, this.game.panelY + 75, 60, 26, 6, 7);
            }
            graphics.setColor(0, 67, 55);
            GameCanvas gameRef24 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 61 + 39, this.game.panelY + 91, 79, 26);
            graphics.setColor(0, 224, 195);
            GameCanvas gameRef25 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 60 + 39, this.game.panelY + 92, 77, 24);
            graphics.setColor(0, 255, 210);
            GameCanvas gameRef26 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 60 + 39, this.game.panelY + 92, 77, 14);
            MapRenderer hudRef = this.hud;
            // amount chooses which city name is written in this box.
            MapRenderer.drawCityName(graphics, this.game.centerX - 61 + 45 + 13, this.game.panelY + 95 + 8, this.amount);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 82, this.game.panelY + 95, 0, 21, 18, 10);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX - 61 + 78, this.game.panelY + 95 + 11, 113, 0, 12, 9);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 91, this.game.panelY + 95 + 13, 39, 27, 6, 6);
            // Adds 3 when isOwnedBy(0) holds; its hit marker is cut from x 53 instead of 46.
            if (isOwnedBy(0)) {
                bonus2 += 3;
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 98, this.game.panelY + 95 + 12, 53, 26, 6, 7);
            } else {
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 98, this.game.panelY + 95 + 12, 60, 26, 6, 7);
            }
            graphics.setColor(54, 12, 115);
            GameCanvas gameRef27 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 127 - 5, 130, 55);
            graphics.setColor(255, 193, 4);
            GameCanvas gameRef28 = this.game;
            GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 162 - 5, 130, 1);
            // Bottom block: the multiplier, bonus2 and their product. With centerX 100 and bonus2
            // = 4 + 5 + 5 + 3 = 17, the rows read 100, 17 and 1700.
            this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.centerX)).toString(), this.game.centerX + 60, this.game.panelY + 132 - 5, 5);
            this.game.drawNumberPlain(graphics, new StringBuffer(String.valueOf(bonus2)).toString(), this.game.centerX + 60, this.game.panelY + 147 - 5, 4);
            this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.centerX * bonus2)).toString(), this.game.centerX + 60, this.game.panelY + 167 - 5, 1);
            graphics.setColor(54, 12, 115);
            GameCanvas gameRef29 = this.game;
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 187 - 5, 130, 18);
            this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 70, (this.game.panelY + 187 - 5) - 5, 0, 0, 42, 14);
            // The grand total adds the product to coins[0] for display only; nothing here changes
            // coins.
            this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0] + (this.centerX * bonus2))).toString(), this.game.centerX + 60, this.game.panelY + 189 - 5, 0);
            this.game.drawOkKey(graphics);
            // Only state 2 draws the previous-key hint alongside OK.
            this.game.drawPrevKey(graphics);
        }
    }
}
