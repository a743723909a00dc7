/*
 * Holds layout values for a screen: a default font, a fixed padding of 5, and a column count
 * picked from the game's previous state.
 */
package src;

import javax.microedition.lcdui.Font;

public final class DisplayConfig {
    GameCanvas game;
    Font font = Font.getFont(0, 0, 8);
    int padding;
    int extra;
    int columnCount;

    public DisplayConfig(GameCanvas game) {
        this.game = game;
        this.padding = 5;
        // Any prevState value other than these five matches no case, so columnCount keeps its
        // default of zero.
        switch (game.prevState) {
            case 10:
                this.columnCount = 2;
                break;
            case 11:
                this.columnCount = 3;
                break;
            case 12:
                this.columnCount = 5;
                break;
            case 13:
                this.columnCount = 4;
                break;
            case 142:
                this.columnCount = 1;
                break;
        }
    }
}
