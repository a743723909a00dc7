/*
 * Paints a full-width strip effect whose look depends on stage: nothing at zero or below, stacked
 * bands for stages 1 to 6, and from stage 7 on, scattered bands plus side borders.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressStrip {
    GameCanvas game;
    Image bgImage;
    Image stripImage;
    Image edgeImage;
    int stage;
    int elapsed;
    int spare;
    int[] offsets;
    int[] positions;
    int cursor;

    public ProgressStrip(GameCanvas game) {
        this.game = game;
        this.cursor = 0;
        this.offsets = new int[3];
        this.positions = new int[3];
        this.positions[0] = game.screenH / 10;
    }

    public final void paint(Graphics g) {
        int i;
        if (stage <= 0) {
            return;
        }
        
        if (stage < 7) {
            // Stage 3, for example, stacks 15 ten-pixel bands from y 0 to 150.
            for (i = 0; i < stage * 5; i++) {
                game.drawImageRegion(g, stripImage, 0, i * 10, 0, 0, game.screenW, 10);
            }
            return;
        }
        
        for (i = 0; i < 8; i++) {
            game.drawImageRegion(g, stripImage, 0, game.randomInt(i * 40, i * 40 + 20), 0, 0, game.screenW, 10);
        }
        
        game.effects.drawSideBorders(g);
    }
}
