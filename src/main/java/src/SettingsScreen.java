/*
 * Draws the settings panel for a game with up to four players: the bread count, a title, four row
 * icons plus a time icon, player labels, a time-limit label, a help line and the row pointer. The
 * constructor sets the default party and starts the pointer on row 1. paint changes shared state
 * only through game.panelY and the shared font colour.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen {
    GameCanvas game;
    int selectedRow;
    private Image iconsImage;
    private Image timeImage;

    public SettingsScreen(GameCanvas game) {
        this.game = game;
        this.selectedRow = 1;
        // Default party: slot 0 user, slot 1 computer, slots 2 and 3 empty, using the value codes
        // that paint maps to labels.
        this.game.partySlots[0] = 1;
        this.game.partySlots[1] = 2;
        this.game.partySlots[2] = this.game.partySlots[3] = 0;
        this.iconsImage = game.loadImage("imgUi");
        this.timeImage = game.loadImage("imgTime");
    }

    public final void paint(Graphics g) {
        g.setColor(135, 241, 70);
        g.fillRect(0, 0, game.screenW, game.screenH);
        game.drawStarfield(g);
        game.drawImageRegion(g, game.breadImage, 1, 1, 0, 0, 42, 14);
        game.drawNumber(g, new StringBuffer(String.valueOf(game.coins[0])).toString(), 44, 1, 1);
        g.setColor(75, 162, 22);
        game.panelY = game.centerY - 85;
        game.fillClipRectAlt(g, game.centerX - 80, game.panelY, 160, 120);
        game.fillClipRectAlt(g, game.centerX - 80, game.panelY + 130, 160, 50);
        GameCanvas.font.setColor(3243777);
        GameCanvas.font.drawString(g, "设置关卡", game.centerX - 31, game.panelY);
        for (int i = 0; i < 4; i++) {
            game.drawImageRegion(g, iconsImage, game.centerX - 60, game.panelY + 20 + i * 20, i * 21, 0, 20, 11);
        }
        game.drawImageRegion(g, timeImage, game.centerX - 60, game.panelY + 100, 0, 0, 15, 15);
        game.text.resetMargins();
        // Row 0 always shows the user label, whatever partySlots[0] holds.
        game.drawText(g, "用户", game.centerX + 13, game.panelY + 25);
        // Rows 1 to 3 read partySlots 1 to 3 at 20-pixel steps; values 0, 1 and 2 show empty, user
        // and computer, and any other value draws nothing.
        for (int i = 1; i < 4; i++) {
            if (game.partySlots[i] == 0) {
                game.drawText(g, "没有", game.centerX + 13, game.panelY + 42 + (i - 1) * 20);
            } else if (game.partySlots[i] == 1) {
                game.drawText(g, "用户", game.centerX + 13, game.panelY + 42 + (i - 1) * 20);
            } else if (game.partySlots[i] == 2) {
                game.drawText(g, "电脑", game.centerX + 13, game.panelY + 42 + (i - 1) * 20);
            }
        }
        // game.bonus picks the time label: -1, or 300 to 1200 in steps of 300; any other value
        // leaves the row blank.
        if (game.bonus == -1) {
            game.drawText(g, "无限制", game.centerX + 13, game.panelY + 102);
        } else if (game.bonus == 300) {
            game.drawText(g, "5分", game.centerX + 13, game.panelY + 102);
        } else if (game.bonus == 600) {
            game.drawText(g, "10分", game.centerX + 13, game.panelY + 102);
        } else if (game.bonus == 900) {
            game.drawText(g, "15分", game.centerX + 13, game.panelY + 102);
        } else if (game.bonus == 1200) {
            game.drawText(g, "20分", game.centerX + 13, game.panelY + 102);
        }
        game.drawText(g, "可以和3个玩家或者电脑一起玩传统的游戏.", game.centerX - 65, game.panelY + 135);
        // Two arrows bracket the selected row at panelY+22+selectedRow*20, so row 1 sits at
        // panelY+42; they move in opposite directions with game.blink.
        game.drawImageRegion(g, game.buttonArrowImage, game.centerX - 20 + game.blink, game.panelY + 22 + selectedRow * 20, 0, 0, 16, 12);
        game.drawImageRegion(g, game.buttonArrowImage, game.centerX + 50 - game.blink, game.panelY + 22 + selectedRow * 20, 17, 0, 16, 12);
        game.drawOkKey(g);
        game.drawPrevKey(g);
    }
}
