/*
 * Shows one story dialogue scene: two character portraits under a text panel, with each line's
 * speaker ticker and character poses read from data files. loadStory() runs once from the
 * constructor. It picks the stage, reads the per-character sprite tables, the line count and the
 * scene script for the selected character and stage, then starts sound 3. render() draws the panel
 * and portraits for the current lineIndex. It picks one of four pose drawers for each side, and
 * each drawer cuts a sprite region out of that character's portrait sheet using its table.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen {

    GameCanvas game;
    /**
     * Line counts per scene, indexed by selected * 4 + stage, so there are four stages for each of
     * the 32 / 4 = 8 selectable characters.
     */
    int[] talkData;
    /**
     * Current dialogue line. It must stay below the scene's line count, because both lines and
     * storyData are indexed by it.
     */
    int lineIndex;
    private String[] lines;
    private int[] standData;   // STAND.dat — stand pose data (4 ints each)
    private int[] happyData;   // HAPPY.dat — happy pose data (3 ints each)
    private int[] sorrowData;  // SORROW.dat — sorrow pose data (3 ints each)
    private int[] angryData;   // ANGRY.dat — angry pose data (3 ints each)
    /**
     * Scene script: entries 0 and 1 are the left and right character indexes, followed by three
     * ints per line (ticker side, left pose, right pose).
     */
    private int[] storyData;
    private Image[] charImages; // imgC01..imgC71 — character portraits
    private Image arrowIcon;    // imgTicker — dialog ticker
    private Image angryBg;      // imgAngryBg — angry mode background

    public StoryScreen(GameCanvas canvas) {
        game = canvas;
        loadStory();
    }

    private void loadStory() {
        charImages = new Image[8];
        // Builds the names imgC01 to imgC71, one portrait sheet for each of the eight character
        // indexes.
        for (int i = 0; i < 8; i++) {
            charImages[i] = GameCanvas.loadImage(new StringBuffer("imgC").append(i).append("1").toString());
        }
        angryBg = GameCanvas.loadImage("imgAngryBg");
        arrowIcon = GameCanvas.loadImage("imgTicker");
        game.savedStage = game.savedItems[game.selected];
        // A saved value of 4 means no fixed stage, so a random stage is chosen instead.
        if (game.savedStage == 4) {
            game.savedStage = game.randomInt(0, 4);
        }
        talkData = game.store.readInts("/TALK.dat", 32);
        standData = game.store.readInts("/STAND.dat", 32);
        happyData = game.store.readInts("/HAPPY.dat", 24);
        sorrowData = game.store.readInts("/SORROW.dat", 24);
        angryData = game.store.readInts("/ANGRY.dat", 24);
        // The script size is count * 3 + 2: for example, selected 2 with stage 1 reads
        // talkData[9]; if that holds 5, 17 ints are read.
        storyData = game.store.readInts(
                new StringBuffer("/STORY").append(game.selected).append(game.savedStage)
                        .append(".dat").toString(),
                talkData[(game.selected << 2) + game.savedStage] * 3 + 2);
        lines = new String[talkData[(game.selected << 2) + game.savedStage]];
        lines = game.store.readStrings(
                new StringBuffer("/STORYTALK").append(game.selected).append("_")
                        .append(game.savedStage).append(".dat").toString(),
                talkData[(game.selected << 2) + game.savedStage]);
        game.sound.playSound(3, true);
    }

    public final void render(Graphics g) {
        g.setColor(0x87, 0xf1, 0x46);
        g.fillRect(0, 0, game.screenW, game.screenH);
        game.drawStarfield(g);
        game.drawImageRegion(g, game.breadImage, 1, 1, 0, 0, 42, 14);
        game.drawNumber(g, new StringBuffer(String.valueOf(game.coins[0])).toString(), 44, 1, 1);
        // The panel sits 60 pixels above centre and is 150 pixels wide, centred horizontally. The
        // portraits stand on the baseline at panelY + 105.
        game.panelY = game.centerY - 60;
        g.setColor(0x4b, 0xa2, 0x16);
        game.fillClipRectAlt(g, game.centerX - 75, game.panelY, 150, 50);
        if (storyData[2 + lineIndex * 3] == 0) {
            // Ticker on the right
            game.drawImageRegion(g, arrowIcon, game.centerX + 49, game.panelY + 49, 0, 0, 11, 11);
        } else if (storyData[2 + lineIndex * 3] == 1) {
            // Ticker on the left
            game.drawImageRegion(g, arrowIcon, game.centerX - 60, game.panelY + 49, 0, 0, 11, 11);
        } else if (storyData[2 + lineIndex * 3] == 2) {
            // Both tickers
            game.drawImageRegion(g, arrowIcon, game.centerX + 49, game.panelY + 49, 0, 0, 11, 11);
            game.drawImageRegion(g, arrowIcon, game.centerX - 60, game.panelY + 49, 0, 0, 11, 11);
        }
        // Left character pose: 0 stand, 1 happy, 2 sorrow, 3 angry
        if (storyData[3 + lineIndex * 3] == 0) {
            drawStand(g, game.centerX - 50, game.panelY + 105, storyData[0]);
        } else if (storyData[3 + lineIndex * 3] == 1) {
            drawHappy(g, game.centerX - 50, game.panelY + 105, storyData[0]);
        } else if (storyData[3 + lineIndex * 3] == 2) {
            drawSorrow(g, game.centerX - 50, game.panelY + 105, storyData[0]);
        } else if (storyData[3 + lineIndex * 3] == 3) {
            drawAngry(g, game.centerX - 50, game.panelY + 105, storyData[0]);
        }
        // Right character
        if (storyData[4 + lineIndex * 3] == 0) {
            drawStand(g, game.centerX + 50, game.panelY + 105, storyData[1]);
        } else if (storyData[4 + lineIndex * 3] == 1) {
            drawHappy(g, game.centerX + 50, game.panelY + 105, storyData[1]);
        } else if (storyData[4 + lineIndex * 3] == 2) {
            drawSorrow(g, game.centerX + 50, game.panelY + 105, storyData[1]);
        } else if (storyData[4 + lineIndex * 3] == 3) {
            drawAngry(g, game.centerX + 50, game.panelY + 105, storyData[1]);
        }
        game.text.resetMargins();
        // resetMargins is called first so the text layout starts from default margins for every
        // frame.
        game.drawText(g, lines[lineIndex], game.centerX - 65, game.centerY - 55);
        game.drawPrevKey(g);
        game.drawNextKey(g);
        game.drawSkipHashKey(g);
    }

    /**
     * standData holds four ints per character: width and height of pose A, then width and height
     * of pose B. Pose B's source region starts one pixel right of pose A's width. frame5 below 4
     * shows pose A, otherwise pose B. Every pose is drawn bottom-centred on (x, y).
     */
    private void drawStand(Graphics g, int x, int y, int charIdx) {
        if (game.frame5 < 4) {
            game.drawImageRegion(g, charImages[charIdx], x - (standData[charIdx << 2] >> 1), y - standData[(charIdx << 2) + 1], 0, 0, standData[charIdx << 2], standData[(charIdx << 2) + 1]);
        } else {
            game.drawImageRegion(g, charImages[charIdx], x - (standData[(charIdx << 2) + 2] >> 1), y - standData[(charIdx << 2) + 3], standData[charIdx << 2] + 1, 0, standData[(charIdx << 2) + 2], standData[(charIdx << 2) + 3]);
        }
    }

    private void drawHappy(Graphics g, int x, int y, int charIdx) {
        // happyData holds three ints per character: source x, width and height. The sprite bobs
        // upward by 0, 5 or 10 pixels as frame5 % 3 cycles.
        game.drawImageRegion(g, charImages[charIdx], x - (happyData[charIdx * 3 + 1] >> 1), y - happyData[charIdx * 3 + 2] - game.frame5 % 3 * 5, happyData[charIdx * 3], 0, happyData[charIdx * 3 + 1], happyData[charIdx * 3 + 2]);
    }

    private void drawSorrow(Graphics g, int x, int y, int charIdx) {
        game.drawImageRegion(g, charImages[charIdx], x - (sorrowData[charIdx * 3 + 1] >> 1), y - sorrowData[charIdx * 3 + 2] - game.frame5 % 3 * 5, sorrowData[charIdx * 3], 0, sorrowData[charIdx * 3 + 1], sorrowData[charIdx * 3 + 2]);
    }

    private void drawAngry(Graphics g, int x, int y, int charIdx) {
        // The background alternates between two 29 by 55 regions of angryBg depending on whether
        // blink is zero. The second region starts at source x 30 and is drawn one pixel further
        // right.
        if (game.blink == 0) {
            game.drawImageRegion(g, angryBg, x - 15, y - 56, 0, 0, 29, 55);
        } else {
            game.drawImageRegion(g, angryBg, x - 14, y - 56, 30, 0, 29, 55);
        }
        // The character is lifted 5 pixels plus twice blink above the baseline, so it jitters in
        // step with the background.
        game.drawImageRegion(g, charImages[charIdx], x - (angryData[charIdx * 3 + 1] >> 1), y - angryData[charIdx * 3 + 2] - 5 - (game.blink << 1), angryData[charIdx * 3], 0, angryData[charIdx * 3 + 1], angryData[charIdx * 3 + 2]);
    }
}
