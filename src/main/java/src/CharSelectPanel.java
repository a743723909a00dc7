/*
 * Draws the character selection screen and its dialogs for eight characters, using images, prices,
 * texts and sprite frame tables that the constructor loads once. paint picks the view from state:
 * the 4×2 grid, a purchase question with a yes/no cursor in pendingValue, a reveal view driven by
 * the shared effects burst, or a price notice. The grid draws unlocked characters with paintStand
 * and locked ones with paintCell. Both helpers switch between two sprite frames by the canvas
 * counter frame5. Each paint path stores its panel top in game.panelY before any helper that reads
 * it runs.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharSelectPanel {

    GameCanvas game;
    /**
     * One sprite sheet per character, indexed 0 to 7; paintCell and paintStand cut their frames
     * out of it using shadowData and standData.
     */
    private Image[] charImages;
    private Image selectStarImage;
    int[] charPrices;
    /**
     * Four ints per character: the width and height of the first stand frame, then of the second,
     * which starts one pixel right of the first.
     */
    private int[] standData;
    /**
     * Six ints per character: the source x, width and height of the first cell frame, then the
     * same three for the second.
     */
    private int[] shadowData;
    /**
     * Four mission strings per character, read at selected * 4 + progress.
     */
    private String[] missionTexts;
    /**
     * For character i: i is the name, i + 8 the reveal text, i + 16 the locked hint and i + 24 the
     * unlocked description in slot 0, and i + 33 the line used in slots other than 0 and 1.
     */
    private String[] dataTexts;
    /**
     * Selects the paint view: 0 grid, 2 purchase question, 3 reveal, 4 price notice; any other
     * value draws only the background and coin count.
     */
    int state;
    int selected;
    /**
     * Yes/no cursor passed to drawYesNo in the purchase question.
     */
    int pendingValue;

    public CharSelectPanel(GameCanvas game) {
        this.game = game;
        this.loadResources();
    }

    private void loadResources() {
        this.selectStarImage = GameCanvas.loadImage("imgSelectStar");
        this.charImages = new Image[8];
        
        // 加载角色图片 imgC{i}1
        for (int i = 0; i < 8; i++) {
            this.charImages[i] = GameCanvas.loadImage("imgC" + i + "1");
        }
        
        // 获取DCM.dat字符串文本
        this.dataTexts = this.game.store.readStrings("/DCM.dat", 0x29);
        
        // 获取每个角色的价格数据
        this.charPrices = this.game.store.readInts("/CHARPRICE.dat", 8);
        
        // 读取任务数据（仅在 slot == 1 时）
        if (this.game.slot == 1) {
            // Only slot 1 calls paintProgress, the one reader of these texts, so in other slots
            // the array is left unset.
            this.missionTexts = this.game.store.readStrings("/MISSION.dat", 0x20);
        }
        
        // 站立显示数据和阴影数据
        this.standData = this.game.store.readInts("/STAND.dat", 0x20);
        this.shadowData = this.game.store.readInts("/SHADOW.dat", 0x30);
        this.game.sound.playSound(3, true);
    }

    public final void paint(Graphics g) {
        // Nothing is drawn while the canvas state is -1.
        if (this.game.state == -1) return;
        
        g.setColor(0x87, 0xF1, 0x46);
        g.fillRect(0, 0, this.game.screenW, this.game.screenH);
        this.game.drawStarfield(g);
        
        // 绘制面包币图标
        GameCanvas.drawImageRegion(g, this.game.breadImage, 1, 1, 0, 0, 0x2A, 0xE);
        // The bread count starts at x 44, just right of the 42 px wide icon drawn at x 1.
        this.game.drawNumber(g, this.game.coins[0] + "", 0x2C, 1, 1);
        
        if (this.state == 0) {
            this.paintCharacterGrid(g);
        } else if (this.state == 2) {
            g.setColor(0x4B, 0xA2, 0x16);
            // The 160x140 dialog box is centred: its top is 70 px above centerY and it spans 80 px
            // on each side of centerX.
            this.game.panelY = this.game.centerY - 0x46;
            GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY, 0xA0, 0x8C);
            this.paintCell(g, this.game.centerX, this.game.panelY + 0x32, this.selected, 1);
            this.game.text.resetMargins();
            this.game.drawText(g, "要选择人物么? 选择人物需要" + this.charPrices[this.selected] + "个面包.", this.game.centerX - 65, this.game.panelY + 0x3C);
            this.game.drawYesNo(g, this.pendingValue, this.game.panelY + 0x78);
            this.game.drawOkKey(g);
        } else if (this.state == 3) {
            g.setColor(0x4B, 0xA2, 0x16);
            this.game.panelY = this.game.centerY - 0x46;
            GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY, 0xA0, 0x8C);
            this.game.text.resetMargins();
            // The reveal text for the chosen character sits at dataTexts[selected + 8].
            this.game.drawText(g, this.dataTexts[this.selected + 8], this.game.centerX - 65, this.game.panelY + 0x3C);
            // During the first two steps of an active effect the character still shows its cell
            // frames; once the effect reaches step 2 or stops, the stand frames and the OK key
            // appear.
            if (this.game.effects.step < 2 && this.game.effects.active) {
                this.paintCell(g, this.game.centerX, this.game.panelY + 0x32, this.selected, 1);
            } else {
                this.paintStand(g, this.game.centerX, this.game.panelY + 0x32, this.selected, 1);
                this.game.drawOkKey(g);
            }
            // The burst is drawn last so it lies over the dialog.
            this.game.effects.drawBurst(g);
        } else if (this.state == 4) {
            g.setColor(0x4B, 0xA2, 0x16);
            this.game.panelY = this.game.centerY - 0x46;
            GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY, 0xA0, 0x8C);
            this.paintCell(g, this.game.centerX, this.game.panelY + 0x3C, this.selected, 1);
            this.game.text.resetMargins();
            this.game.drawText(g, "选择人物需要" + this.charPrices[this.selected] + "个面包.", this.game.centerX - 65, this.game.panelY + 0x46);
            this.game.drawPrevStepKey(g);
        }
    }

    private void paintCharacterGrid(Graphics g) {
        g.setColor(0x4B, 0xA2, 0x16);
        // The grid panel is 100 px tall from centerY - 85, with a 50 px info box 110 px below its
        // top; the name and detail lines go at panelY + 120 and + 140.
        this.game.panelY = this.game.centerY - 0x55;
        GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY, 0xA0, 0x64);
        GameCanvas.fillClipRectAlt(g, this.game.centerX - 80, this.game.panelY + 0x6E, 0xA0, 0x32);
        GameCanvas.font.setColor(0x317F01);
        GameCanvas.font.drawString(g, "选择人物", this.game.centerX - 31, this.game.panelY + 0);
        // Text wraps within the 160 px panel here, while the dialogs reset the margins instead.
        this.game.text.setMargins(this.game.centerX - 80, this.game.centerX + 80);
        
        // Four columns of 40 px by two rows: x = centerX - 60 + (i % 4) * 40 and y = panelY + 55 +
        // (i / 4) * 40, so i = 5 lands at (centerX - 20, panelY + 95); y is the sprite's bottom
        // edge.
        for (int i = 0; i < 8; i++) {
            // Only the selected character animates (flag 1) and gets the name and detail lines.
            if (i == this.selected) {
                if (this.game.cardsUnlocked[i] == 1) {
                    this.paintStand(g, this.game.centerX - 0x3C + (i % 4) * 0x28, this.game.panelY + 0x37 + (i / 4) * 0x28, i, 1);
                    if (this.game.slot == 0) {
                        this.game.drawText(g, this.dataTexts[i], this.game.centerX - 0xC, this.game.panelY + 0x78);
                        // Centres the text at about 12 px per character: a 4-character string
                        // starts 24 px left of centerX.
                        this.game.drawText(g, this.dataTexts[i + 0x18], this.game.centerX - this.dataTexts[i + 0x18].length() * 6, this.game.panelY + 0x8C);
                    } else if (this.game.slot == 1) {
                        if (this.game.savedItems[i] == 4) {
                            // A character at progress 4 has its name drawn 2 px further left.
                            this.game.drawText(g, this.dataTexts[i], this.game.centerX - 0xE, this.game.panelY + 0x78);
                        } else {
                            this.game.drawText(g, this.dataTexts[i], this.game.centerX - 0xC, this.game.panelY + 0x78);
                        }
                        this.paintProgress(g, this.game.savedItems[i]);
                    } else {
                        this.game.drawText(g, this.dataTexts[i], this.game.centerX - 0xC, this.game.panelY + 0x78);
                        this.game.drawText(g, this.dataTexts[i + 0x21], this.game.centerX - 0x37, this.game.panelY + 0x8C);
                    }
                } else {
                    this.paintCell(g, this.game.centerX - 0x3C + (i % 4) * 0x28, this.game.panelY + 0x37 + (i / 4) * 0x28, i, 1);
                    // A locked character's name is hidden behind question marks.
                    this.game.drawText(g, "?????", this.game.centerX - 0xC, this.game.panelY + 0x78);
                    if (this.game.slot == 0) {
                        this.game.drawText(g, this.dataTexts[i + 0x10], this.game.centerX - this.dataTexts[i + 0x10].length() * 6, this.game.panelY + 0x8C);
                    } else if (this.game.slot == 1) {
                        this.paintProgress(g, this.game.savedItems[i]);
                    } else {
                        this.game.drawText(g, this.dataTexts[i + 0x21], this.game.centerX - 0x37, this.game.panelY + 0x8C);
                    }
                }
            } else if (this.game.cardsUnlocked[i] == 1) {
                this.paintStand(g, this.game.centerX - 0x3C + (i % 4) * 0x28, this.game.panelY + 0x37 + (i / 4) * 0x28, i, 0);
            } else {
                this.paintCell(g, this.game.centerX - 0x3C + (i % 4) * 0x28, this.game.panelY + 0x37 + (i / 4) * 0x28, i, 0);
            }
        }
        
        this.game.drawOkKey(g);
        this.game.drawPrevKey(g);
    }

    private void paintCell(Graphics g, int x, int y, int index, int flag) {
        // Flag 0 always shows the first frame; flag 1 alternates, showing the first while
        // game.frame5 is below 4 and the second from 4 up.
        if (flag == 0) {
            // Places the frame with its horizontal centre at x and its bottom edge at y; width 30
            // and height 36 drawn at (100, 80) put the top-left corner at (85, 44).
            GameCanvas.drawImageRegion(g, this.charImages[index], x - (this.shadowData[index * 6 + 1] >> 1), y - this.shadowData[index * 6 + 2],
                    this.shadowData[index * 6], 0, this.shadowData[index * 6 + 1], this.shadowData[index * 6 + 2]);
        } else if (this.game.frame5 < 4) {
            GameCanvas.drawImageRegion(g, this.charImages[index], x - (this.shadowData[index * 6 + 1] >> 1), y - this.shadowData[index * 6 + 2],
                    this.shadowData[index * 6], 0, this.shadowData[index * 6 + 1], this.shadowData[index * 6 + 2]);
        } else {
            GameCanvas.drawImageRegion(g, this.charImages[index], x - (this.shadowData[index * 6 + 4] >> 1), y - this.shadowData[index * 6 + 5],
                    this.shadowData[index * 6 + 3], 0, this.shadowData[index * 6 + 4], this.shadowData[index * 6 + 5]);
        }
    }

    private void paintStand(Graphics g, int x, int y, int index, int flag) {
        // Same frame rule as paintCell, but both frames start at source y 0 and the second begins
        // at x = first width + 1, so a first width of 30 puts the second at x 31.
        if (flag == 0) {
            GameCanvas.drawImageRegion(g, this.charImages[index], x - (this.standData[index << 2] >> 1), y - this.standData[(index << 2) + 1],
                    0, 0, this.standData[index << 2], this.standData[(index << 2) + 1]);
        } else if (this.game.frame5 < 4) {
            GameCanvas.drawImageRegion(g, this.charImages[index], x - (this.standData[index << 2] >> 1), y - this.standData[(index << 2) + 1],
                    0, 0, this.standData[index << 2], this.standData[(index << 2) + 1]);
        } else {
            GameCanvas.drawImageRegion(g, this.charImages[index], x - (this.standData[(index << 2) + 2] >> 1), y - this.standData[(index << 2) + 3],
                    this.standData[index << 2] + 1, 0, this.standData[(index << 2) + 2], this.standData[(index << 2) + 3]);
        }
    }

    private void paintProgress(Graphics g, int value) {
        // frame11 alternates between the star and percent view and the mission text. A value of 0
        // shows a fixed text instead of stars. A value of 4 has no mission left, so it keeps the
        // star view.
        if (this.game.frame11 < 6 || value == 4) {
            if (value == 0) {
                this.game.drawText(g, "第一名探索者", this.game.centerX - 40, this.game.panelY + 0x8C);
            } else {
                // The first star is always full, and the percentage is progress × 25, so 3 shows
                // "75% 完成".
                GameCanvas.drawImageRegion(g, this.selectStarImage, this.game.centerX - 0x46, this.game.panelY + 0x8C, 0, 0, 0xC, 0xC);
                this.game.drawText(g, value * 0x19 + "% 完成", this.game.centerX, this.game.panelY + 0x8C);
                // Stars two to four sit 15 px apart and are full once progress reaches 2, 3 and 4;
                // below that, the empty star at source x 13 is drawn.
                if (value < 2) {
                    GameCanvas.drawImageRegion(g, this.selectStarImage, this.game.centerX - 0x37, this.game.panelY + 0x8C, 0xD, 0, 0xC, 0xC);
                } else {
                    GameCanvas.drawImageRegion(g, this.selectStarImage, this.game.centerX - 0x37, this.game.panelY + 0x8C, 0, 0, 0xC, 0xC);
                }
                if (value < 3) {
                    GameCanvas.drawImageRegion(g, this.selectStarImage, this.game.centerX - 0x28, this.game.panelY + 0x8C, 0xD, 0, 0xC, 0xC);
                } else {
                    GameCanvas.drawImageRegion(g, this.selectStarImage, this.game.centerX - 0x28, this.game.panelY + 0x8C, 0, 0, 0xC, 0xC);
                }
                if (value < 4) {
                    GameCanvas.drawImageRegion(g, this.selectStarImage, this.game.centerX - 0x19, this.game.panelY + 0x8C, 0xD, 0, 0xC, 0xC);
                } else {
                    GameCanvas.drawImageRegion(g, this.selectStarImage, this.game.centerX - 0x19, this.game.panelY + 0x8C, 0, 0, 0xC, 0xC);
                }
            }
        } else {
            // Progress here is 0 to 3, since 4 keeps the star view, so it picks one of the
            // selected character's four missions; the text is centred at about 5 px per character.
            this.game.drawText(g, this.missionTexts[(this.selected << 2) + value],
                    this.game.centerX - this.missionTexts[(this.selected << 2) + value].length() * 5, this.game.panelY + 0x8C);
        }
    }
}
