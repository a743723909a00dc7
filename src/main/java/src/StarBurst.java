/*
 * Draws a one-shot ring of small star icons that spreads outward over three frames around a point,
 * plus scrolling star strips down both screen edges. start() records the centre and arms the
 * effect; each later call to drawBurst() draws one ring and advances step, and the call after the
 * third ring disarms it and returns true once. The game canvas supplies the screen size, the tick
 * counter and the drawing helpers. The two-entry slot arrays hold up to two positions set through
 * setSlot().
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StarBurst {

    /**
     * Canvas that supplies the screen size, the tick counter and the drawing helpers used by every
     * draw call here.
     */
    GameCanvas game;
    Image starIcon;
    Image moneyIcon;
    /**
     * Parallel arrays for two slots: entry i of slotActive, slotKind, slotX and slotY all describe
     * slot i, so the only valid slot indexes are 0 and 1.
     */
    boolean[] slotActive;
    int[] slotKind;
    int[] slotX;
    int[] slotY;
    private int originX;
    private int originY;
    /**
     * Ring counter for drawBurst: 0, 1 and 2 pick a ring size, and any higher value ends the burst
     * and resets it to 0.
     */
    int step;
    /**
     * Set by start() and cleared only by drawBurst() when the burst ends; while false, drawBurst
     * draws nothing.
     */
    boolean active;
    private Image starImage;

    public StarBurst(GameCanvas canvas) {
        game = canvas;
        starImage = GameCanvas.loadImage("imgStar");
        starIcon = GameCanvas.loadImage("ui_star");
        moneyIcon = GameCanvas.loadImage("imgMoney");
        slotActive = new boolean[2];
        slotKind = new int[2];
        slotX = new int[2];
        slotY = new int[2];
    }

    /**
     * The left strip sits at x 0 and the right one at screenW - 23, so 23 is the strip width.
     */
    public final void drawSideBorders(Graphics g) {
        // Tiles are 120 tall and shift up by 0, 30, 60 or 90 as tick cycles mod 4, so the upward
        // scroll repeats every four ticks. The loop runs to screenH + 120 so an extra tile fills
        // the bottom gap left by the shift. For example, at tick 6 the shift is 60 and tiles start
        // at y -60, 60 and 180.
        for (int y = 0; y < game.screenH + 120; y += 120) {
            game.drawImageClipped(g, starImage, 0, y - game.tick % 4 * 30, 0, 0, 23, 120);
            game.drawImageClipped(g, starImage, game.screenW - 23, y - game.tick % 4 * 30, 0, 0, 23, 120);
        }
    }

    /**
     * Does not reset step, so the first ring drawn is ring 0 only if the previous burst ran to
     * completion, because only that path sets step back to 0.
     */
    public final void start(int cx, int cy) {
        active = true;
        originX = cx;
        originY = cy;
    }

    /**
     * Returns true only on the call after the third ring, when the burst finishes, and false in
     * every other case, including when no burst is active. Sequence after start(): calls 1 to 3
     * draw rings 0, 1 and 2 and return false; call 4 clears the state and returns true.
     */
    public final boolean drawBurst(Graphics g) {
        if (!active) {
            return false;
        } else {
            switch (step) {
                // Smallest ring: sixteen copies of the same 11 by 9 icon region, lying about 35 to
                // 42 pixels from the origin.
                case 0:
                    game.drawImageRegion(g, starIcon, originX - 5, originY - 42, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 15, originY - 35, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 5, originY - 35, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 27, originY - 27, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 17, originY - 27, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 35, originY - 15, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 25, originY - 15, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 38, originY - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 28, originY - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 5, originY + 32, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 15, originY + 25, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 5, originY + 25, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 27, originY + 17, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 17, originY + 17, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 35, originY + 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 25, originY + 5, 41, 30, 11, 9);
                    break;

                // Middle ring at about 50 pixels. Several lines subtract an extra 5 from both x
                // and y, offsetting each icon by about half its size.
                case 1:
                    game.drawImageRegion(g, starIcon, originX - 5, originY - 50, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 20, originY - 45, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 10, originY - 45, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 35, originY - 35, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 25, originY - 35, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 45, originY - 20, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 35, originY - 20, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 50, originY - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 40, originY - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 5, originY + 40, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 15 - 5, originY + 40 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 15 - 5, originY + 40 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 30 - 5, originY + 30 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 30 - 5, originY + 30 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 40 - 5, originY + 15 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 40 - 5, originY + 15 - 5, 41, 30, 11, 9);
                    break;

                // Widest ring, reaching about 61 pixels out, with the same 5-pixel offsets as the
                // middle ring.
                case 2:
                    game.drawImageRegion(g, starIcon, originX - 5, originY - 61 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 21 - 5, originY - 52 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 21 - 5, originY - 52 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 44 - 5, originY - 44 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 44 - 5, originY - 44 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 52 - 5, originY - 21 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 52 - 5, originY - 21 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 61 - 5, originY - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 61 - 5, originY - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 5, originY + 61 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 21 - 5, originY + 52 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 21 - 5, originY + 52 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 44 - 5, originY + 44 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 44 - 5, originY + 44 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX - 52 - 5, originY + 20 - 5, 41, 30, 11, 9);
                    game.drawImageRegion(g, starIcon, originX + 52 - 5, originY + 20 - 5, 41, 30, 11, 9);
                    break;

                // End of the burst: the origin, the active flag and step are all cleared, so the
                // next start() begins again at ring 0.
                default:
                    originX = originY = 0;
                    active = false;
                    step = 0;
                    return true;
            }
            // Only reached after a ring is drawn, so each visible frame advances the burst by
            // exactly one ring.
            step++;
        }
        return false;
    }

    /**
     * The slot must be 0 or 1, or the array access throws. slotKind is left unchanged here.
     */
    public final void setSlot(int slot, int x, int y) {
        slotActive[slot] = true;
        slotX[slot] = x;
        slotY[slot] = y;
    }
}
