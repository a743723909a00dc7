package src;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the settings panel; this class only reads selectedRow.
 */
public final class SettingsPanel {

    GameCanvas game;
    int selectedRow;

    public SettingsPanel(GameCanvas game) {
        this.game = game;
    }

    public final void paint(Graphics g) {
        // Fill title box with red
        g.setColor(0xF0, 0, 0);
        this.game.panelY = this.game.centerY - 0x73;
        GameCanvas.fillClipRectAlt(g, this.game.centerX - 0x37, this.game.panelY, 0x6E, 0x19);

        // Draw title "游戏设置" (Game Settings) with dark red color
        GameCanvas.font.setColor(0xA20000);
        GameCanvas.font.drawString(g, "游戏设置", this.game.centerX - 30, this.game.panelY + 1);

        // Draw menu line
        GameCanvas.drawImageRegion(g, this.game.menuLineImage, this.game.centerX - 0x37, this.game.panelY + 0x12,
               0, 0, 0x6D, 3);

        // Fill main area with red
        g.setColor(0xF0, 0, 0);
        GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY + 0x37, 0xA0, 0x50);

        // Highlight selected row with dark red
        g.setColor(0x92, 0x1C, 0x21);
        // The highlight moves 30 px per selectedRow from panelY + 65, matching the label rows at
        // +73 and +103.
        GameCanvas.fillClipRect(g, this.game.centerX - 80, this.game.panelY + 0x41 + this.selectedRow * 0x1E,
                0xA0, 0x1E);

        // Draw "声音" (Sound) label
        GameCanvas.font.setColor(-1);
        GameCanvas.font.drawString(g, "声音", this.game.centerX - 70, this.game.panelY + 0x49);

        // Draw left arrow
        GameCanvas.drawImageRegion(g, this.game.buttonArrowImage,
                this.game.centerX - 2 - (this.game.blink << 1),
                this.game.panelY + 0x49 + this.selectedRow * 0x1E, 0, 0, 0x10, 0xC);

        // Draw right arrow
        GameCanvas.drawImageRegion(g, this.game.buttonArrowImage,
                this.game.centerX + 0x37 + (this.game.blink << 1),
                this.game.panelY + 0x49 + this.selectedRow * 0x1E, 0x11, 0, 0x10, 0xC);

        // Draw sound setting value
        if (this.game.settings[0] == 0) {
            GameCanvas.font.drawString(g, "关", this.game.centerX + 0x1D, this.game.panelY + 0x49);
        } else {
            GameCanvas.font.drawString(g, "开", this.game.centerX + 0x1D, this.game.panelY + 0x49);
        }

        // Draw "速度" (Speed) label
        GameCanvas.font.drawString(g, "速度", this.game.centerX - 70, this.game.panelY + 0x67);

        // Draw speed setting value
        if (this.game.settings[2] == 0) {
            GameCanvas.font.drawString(g, "慢", this.game.centerX + 0x1D, this.game.panelY + 0x67);
        } else if (this.game.settings[2] == 1) {
            GameCanvas.font.drawString(g, "中", this.game.centerX + 0x1D, this.game.panelY + 0x67);
        } else {
            GameCanvas.font.drawString(g, "快", this.game.centerX + 0x1D, this.game.panelY + 0x67);
        }

        // Draw previous step key hint
        this.game.drawPrevStepKey(g);
    }
}
