/*
 * Draws the stage selection screen for a GameCanvas, which supplies the screen size, centre point,
 * text drawing, key hints, coin count and per-stage saved flags. The constructor loads the flag
 * tile sheet, 29 stage names and 29 costs. paint clears the screen and draws the starfield and
 * coin count, then draws the view picked by state. paint only reads selected, scrollRow,
 * selectedRow and stageLevel, and it writes game.panelY, which each view sets before drawing
 * relative to it.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stage selection screen for stages 0..28. state picks the view that paint draws: 0 is the
 * scrolling grid, 1 a confirm panel with the stage's cost, 2 a detail panel, and 3 a panel showing
 * the cost that the coins fall short of.
 */
public final class StageSelectPanel
{
    GameCanvas game;
	int state;
    /**
     * Stage index, 0 to 28, used for names, costs, savedFlags and as paintTile's type.
     */
    int selected;
    /**
     * Passed on to drawYesNo on the confirm view.
     */
    int stageLevel;
    /**
     * Index of the grid row shown at the top; the grid shows three rows of three tiles.
     */
    int scrollRow;
    /**
     * Row of the highlight within the visible rows, 0 to 2; paint does not derive it from
     * selected, so it has to agree with selected minus scrollRow * 3.
     */
    int selectedRow;
    private String[] names;
    /**
     * Detail-view text; the shown code sets it only when stage 22 is shown.
     */
    String message;
    int[] costs;
    private Image tileSheet;

	public StageSelectPanel(GameCanvas game)
	{
		this.game = game;
        this.tileSheet = GameCanvas.loadImage("imgFlag");
        // Reads 229 chars of the names resource and cuts them into 29 '|'-ended names, one per
        // stage.
        this.names = this.game.store.readFixedStrings("/PAPEREARTH.dat", 229, 29);
        // One cost per stage, read from 29 '|'-ended integers.
        this.costs = this.game.store.readInts("/WORLDBREAD.dat", 29);
	}

	public final void paint(final Graphics g) {
        g.setColor(135, 241, 70);
        g.fillRect(0, 0, this.game.screenW, this.game.screenH);
        this.game.drawStarfield(g);
        // The 42x14 region at the origin of breadImage goes at (1, 1), and the coin number starts
        // at x = 44, just past it.
        GameCanvas.drawImageRegion(g, this.game.breadImage, 1, 1, 0, 0, 42, 14);
        this.game.drawNumber(g, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), 44, 1, 1);
        switch (this.state) {
            case 0: {
                this.paintStageGrid(g);
                break;
            }
            case 1: {
                // The confirm view is a 160x120 panel starting 80 px above the centre, with the
                // tile, name, cost text and yes/no row at fixed offsets from its top.
                this.game.panelY = this.game.centerY - 80;
                g.setColor(75, 162, 22);
                GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY, 160, 120);
                this.paintTile(g, this.game.centerX - 65, this.game.panelY + 10, this.selected);
                this.game.drawText(g, this.names[this.selected], this.game.centerX - 25, this.game.panelY + 10);
                this.game.text.resetMargins();
                this.game.drawText(g, new StringBuffer("\u6d88\u8017 ").append(this.costs[this.selected]).append("\u4e2a \u9762\u5305.|\u786e\u8ba4\u5f00\u59cb?").toString(), this.game.centerX - 65, this.game.panelY + 55);
                this.game.drawYesNo(g, this.stageLevel, this.game.panelY + 100);
                this.game.drawOkKey(g);
                break;
            }
            case 2: {
                g.setColor(75, 162, 22);
                this.game.panelY = this.game.centerY - 85;
                GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY, 160, 170);
                this.paintTile(g, this.game.centerX - 70, this.game.panelY + 5, this.selected);
                this.game.text.resetMargins();
                this.game.drawText(g, this.names[this.selected], this.game.centerX - 30, this.game.panelY + 5);
                // Any other stage keeps the message it already holds.
                if (this.selected == 22) {
                    this.message = "\u8ddf\u97e9\u56fd\u6328\u7684\u6700\u8fd1\u7684\u65e5\u672c\u7684\u9996\u90fd. \u7ecf\u5e38\u53d1\u751f\u5730\u9707 \u4f46\u662f\u56fd\u6c11\u76f8\u5f53\u52e4\u52b3 \u5546\u4e1a \u5de5\u4e1a\u90fd\u76f8\u5f53\u53d1\u8fbe \u8bf7\u6765\u5bcc\u58eb\u5c71\u5427.";
                }
                this.game.drawText(g, this.message, this.game.centerX - 30, this.game.panelY + 20);
                this.game.drawPrevStepKey(g);
                break;
            }
            case 3: {
                this.game.panelY = this.game.centerY - 80;
                g.setColor(75, 162, 22);
                GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY, 160, 120);
                this.paintTile(g, this.game.centerX - 65, this.game.panelY + 10, this.selected);
                this.game.drawText(g, this.names[this.selected], this.game.centerX - 25, this.game.panelY + 10);
                this.game.text.resetMargins();
                // The shown count is the stage's cost, the same one the confirm panel shows.
                this.game.drawText(g, new StringBuffer("\u5f00\u59cb\u6e38\u620f \u9700\u8981 |").append(this.costs[this.selected]).append("\u4e2a\u9762\u5305.").toString(), this.game.centerX - 65, this.game.panelY + 55);
                this.game.drawOkKey(g);
                break;
            }
        }
    }
    /**
     * Draws two panels: a 160x100 grid of up to nine tiles with a scroll bar at its right, and a
     * 160x50 strip below it with the selected stage's name and cost.
     */
    private void paintStageGrid(final Graphics g) {
        g.setColor(75, 162, 22);
        this.game.panelY = this.game.centerY - 85;
        GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY, 160, 100);
        GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY + 110, 160, 50);
        g.setColor(255, 255, 255);
        GameCanvas.drawClipRect(g, this.game.centerX + 63, this.game.panelY + 5, 7, 86);
        // The thumb moves 8 px per scrolled row; e.g. scrollRow 2 puts its top at panelY + 23
        // inside the 86 px track.
        GameCanvas.fillClipRect(g, this.game.centerX + 65, this.game.panelY + 7 + (this.scrollRow << 3), 4, 27);
        // Columns are 45 px apart and rows 30 px apart; e.g. selected 7 is column 1, so the box's
        // left edge is centerX - 26.
        GameCanvas.drawClipRect(g, this.game.centerX - 71 + this.selected % 3 * 45, this.game.panelY + 4 + this.selectedRow * 30, 38, 28);
        // The outer box is drawn only while blink is 0, so the highlight switches between one and
        // two outlines.
        if (this.game.blink == 0) {
            GameCanvas.drawClipRect(g, this.game.centerX - 72 + this.selected % 3 * 45, this.game.panelY + 3 + this.selectedRow * 30, 40, 30);
        }
        // Visits the nine indexes starting at scrollRow * 3; e.g. scrollRow 8 covers 24 to 32, and
        // the i < 29 check drops 29 to 32. Each tile's row is (i - scrollRow * 3) / 3, so it stays
        // 0 to 2.
        for (int i = 0 + this.scrollRow * 3; i < 9 + this.scrollRow * 3; ++i) {
            if (i < 29) {
                this.paintTile(g, this.game.centerX - 70 + i % 3 * 45, this.game.panelY + 5 + (i - this.scrollRow * 3) / 3 * 30, i);
            }
        }
        this.game.text.resetMargins();
        // Flags 1 and 2 both show name and cost with OK and info keys, with flag 2 adding a
        // bracketed suffix; any other flag shows a fixed line and no OK key.
        if (this.game.savedFlags[this.selected] == 1) {
            this.game.drawText(g, new StringBuffer(String.valueOf(this.names[this.selected])).append("|\u6e38\u620f\u8fdb\u884c\u65f6\u5c06\u6d88\u8017 ").append(this.costs[this.selected]).append("\u4e2a \u9762\u5305.").toString(), this.game.centerX - 65, this.game.panelY + 115);
            this.game.drawOkKey(g);
            this.game.drawInfoHashKey(g);
        }
        else if (this.game.savedFlags[this.selected] == 2) {
            this.game.drawText(g, new StringBuffer(String.valueOf(this.names[this.selected])).append("|\u6e38\u620f\u8fdb\u884c\u65f6\u5c06\u6d88\u8017 ").append(this.costs[this.selected]).append("\u4e2a \u9762\u5305.(\u5b8c\u6210)").toString(), this.game.centerX - 65, this.game.panelY + 115);
            this.game.drawOkKey(g);
            this.game.drawInfoHashKey(g);
        }
        else {
            this.game.drawText(g, "\u5b8c\u6210\u4e4b\u524d\u7684\u9636\u6bb5\u624d\u80fd\u5f00\u59cb.", this.game.centerX - 65, this.game.panelY + 115);
        }
        this.game.drawPrevKey(g);
    }
    /**
     * Draws the 37x27 region for the stage type at (centerX, panelY); source x is 0, 38 or 76 and
     * source y a multiple of 28. Type -1 first fills the cell black, types 18 and 27 share one
     * region, and a type outside -1 to 28 draws nothing.
     */
    private void paintTile(Graphics g, int centerX, int panelY, int type) {
        if (type == -1) {
            g.setColor(0, 0, 0);
            GameCanvas.fillClipRect(g, centerX, panelY, 37, 27);
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 28, 37, 27);
        }
        else if (type == 0) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 0, 37, 27);
        }
        else if (type == 1) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 0, 37, 27);
        }
        else if (type == 2) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 84, 37, 27);
        }
        else if (type == 3) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 196, 37, 27);
        }
        else if (type == 4) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 140, 37, 27);
        }
        else if (type == 5) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 140, 37, 27);
        }
        else if (type == 6) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 280, 37, 27);
        }
        else if (type == 7) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 196, 37, 27);
        }
        else if (type == 8) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 56, 37, 27);
        }
        else if (type == 9) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 84, 37, 27);
        }
        else if (type == 10) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 84, 37, 27);
        }
        else if (type == 11) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 224, 37, 27);
        }
        else if (type == 12) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 280, 37, 27);
        }
        else if (type == 13) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 56, 37, 27);
        }
        else if (type == 14) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 252, 37, 27);
        }
        else if (type == 15) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 196, 37, 27);
        }
        else if (type == 16) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 56, 37, 27);
        }
        else if (type == 17) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 168, 37, 27);
        }
        else if (type == 18 || type == 27) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 28, 37, 27);
        }
        else if (type == 19) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 168, 37, 27);
        }
        else if (type == 20) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 252, 37, 27);
        }
        else if (type == 21) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 112, 37, 27);
        }
        else if (type == 22) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 28, 37, 27);
        }
        else if (type == 23) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 76, 112, 37, 27);
        }
        else if (type == 24) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 0, 37, 27);
        }
        else if (type == 25) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 224, 37, 27);
        }
        else if (type == 26) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 38, 140, 37, 27);
        }
        else if (type == 28) {
            GameCanvas.drawImageRegion(g, this.tileSheet, centerX, panelY, 0, 168, 37, 27);
        }
    }
}
