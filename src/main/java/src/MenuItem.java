/*
 * Holds a text label with count, index and flag values for a GameCanvas.
 */
package src;

public final class MenuItem {

    GameCanvas game;
    String text;
    int count;
    int index;
    int flags;

    public MenuItem(GameCanvas game) {
        this.game = game;
    }
}
