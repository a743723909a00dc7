/*
 * Runs the game-start screen: a picker for four modes, then prompts to continue or delete the save
 * of the current slot. The constructor picks the default mode from the previous canvas state and
 * the slot. handleInput moves state 1 to the continue prompt or hands over to canvas state 5. In
 * state 4 it clears the slot's save and then shows the done message in state 5. paint draws the
 * views for states 0, 2, 3 and 5, and the prompts highlight the mode column tied to the slot. The
 * mode field doubles as the yes/no cursor in the prompts.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartDialog {

    GameCanvas game;
    private Image modeImage;
    int mode; // 选中项：模式选择时为模式序号，确认框中为是/否
    /**
     * Steps used here: 0 mode picker, 1 save check, 2 continue prompt, 3 delete prompt, 4 delete
     * now, 5 delete done.
     */
    int state;

    public StartDialog(GameCanvas game) {
        this.game = game;
        this.modeImage = GameCanvas.loadImage("imgMode");
        // The canvas bonus is reset to -1 each time this dialog is built.
        game.bonus = -1;
        
        // 设置默认模式
        if (game.prevState == 9) {
            this.mode = 3;
        } else if (game.slot == 0) {
            this.mode = 0;
        } else if (game.slot == 1) {
            this.mode = 2;
        } else {
            this.mode = 1;
        }
    }

    public final void handleInput() {
        if (this.game.state == -1) return;

        if (this.state == 1) {
            // A nonzero dieData entry marks a saved game for this slot, and the cursor resets to 0
            // before the continue prompt.
            if (this.game.dieData[this.game.slot] != 0) {
                this.mode = 0;
                this.state = 2;
            } else {
                this.game.setState(5);
            }
            return;
        }
        if (this.state == 4) {
            // 清除保存的游戏数据
            this.game.dieData[this.game.slot] = 0;
            // Slot 2 also resets its stage progress: level and score go to 0, flag 0 to 1 and
            // flags 1 to 28 to 0, then the stage is saved.
            if (this.game.slot == 2) {
                this.game.savedLevel = this.game.savedScore = 0;
                this.game.savedFlags[0] = 1;
                for (int i = 1; i < 0x1D; i++) {
                    this.game.savedFlags[i] = 0;
                }
                this.game.saveStage();
            }
            // Cards are saved in every slot, and then state 5 shows the done message.
            this.game.saveCards();
            this.state = 5;
            return;
        }
        // All other states only ask for a repaint.
        this.game.requestRepaint();
    }

    public final void paint(Graphics g) {
        if (this.game.state == -1) return;

        // 绘制背景
        g.setColor(0xC8, 0xF4, 0x54);
        g.fillRect(0, 0, this.game.screenW, this.game.screenH);
        this.game.drawStarfield(g);

        // 绘制面包币图标
        GameCanvas.drawImageRegion(g, this.game.breadImage, 1, 1, 0, 0, 0x2A, 0xE);
        this.game.drawNumber(g, this.game.coins[0] + "", 0x2C, 1, 1);

        // 绘制面板背景
        g.setColor(0, 0xB5, 0x2A);
        // The panel is 170x75, with its top 10 px above centerY and its left edge 85 px left of
        // centerX; the mode image sits 70 px above it.
        this.game.panelY = this.game.centerY - 10;
        GameCanvas.fillClipRectAlt(g, this.game.centerX - 85, this.game.panelY, 0xAA, 0x4B);
        this.game.text.resetMargins();

        if (this.state == 0) {
            // 绘制模式选择界面
            if (this.mode == 0) {
                g.setColor(107, 172, 255);
                GameCanvas.fillClipRect(g, this.game.centerX - 85, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
                this.game.drawText(g, "按照基本规则购买更多的地和建筑使对方破产.",
                        this.game.centerX - 65, this.game.panelY + 10);
            } else if (this.mode == 1) {
                g.setColor(187, 138, 249);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 43, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
                this.game.drawText(g, "一次能得到很多面包的模式! 但是如果失败也会失去更多的面包.",
                        this.game.centerX - 65, this.game.panelY + 10);
            } else if (this.mode == 2) {
                g.setColor(254, 144, 221);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 86, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
                this.game.drawText(g, "先进行探索才能胜利的模式! 每个角色4个一共32个地方都要探索到.",
                        this.game.centerX - 65, this.game.panelY + 10);
            } else if (this.mode == 3) {
                g.setColor(0xFF, 0xBF, 0x62);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 129, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
                this.game.drawText(g, "想以压倒性的优势获胜或者逃出难关就使用道具! 会变得很简单!",
                        this.game.centerX - 65, this.game.panelY + 10);
            }

            // The image is drawn after the highlight, on top of it.
            GameCanvas.drawImageRegion(g, this.modeImage, this.game.centerX - 85, this.game.panelY - 0x46,
                    0, 0, 0xAA, 0x36);
            this.game.drawOkKey(g);
            this.game.drawPrevKey(g);
            // The picker draws its own OK and back keys and returns, skipping the shared OK key at
            // the end.
            return;
        } else if (this.state == 2) {
            // The slot's mode column is highlighted: slot 0 blue at +0, slot 1 pink at +86, slot 2
            // purple at +43.
            if (this.game.slot == 0) {
                g.setColor(107, 172, 255);
                GameCanvas.fillClipRect(g, this.game.centerX - 85, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            } else if (this.game.slot == 1) {
                g.setColor(254, 144, 221);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 86, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            } else if (this.game.slot == 2) {
                g.setColor(187, 138, 249);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 43, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            }

            GameCanvas.drawImageRegion(g, this.modeImage, this.game.centerX - 85, this.game.panelY - 0x46,
                    0, 0, 0xAA, 0x36);
            this.game.text.resetMargins();
            this.game.drawText(g, "有保存的游戏数据. 要继续么?", this.game.centerX - 65, this.game.panelY + 5);
            this.game.drawYesNo(g, this.mode, this.game.panelY + 0x3C);
        } else if (this.state == 3) {
            if (this.game.slot == 0) {
                g.setColor(107, 172, 255);
                GameCanvas.fillClipRect(g, this.game.centerX - 85, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            } else if (this.game.slot == 1) {
                g.setColor(254, 144, 221);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 86, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            } else if (this.game.slot == 2) {
                g.setColor(187, 138, 249);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 43, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            }

            GameCanvas.drawImageRegion(g, this.modeImage, this.game.centerX - 85, this.game.panelY - 0x46,
                    0, 0, 0xAA, 0x36);
            this.game.text.resetMargins();
            // For slot 2 the prompt warns that progress will be reset as well, matching the extra
            // reset that handleInput does in state 4.
            if (this.game.slot == 2) {
                this.game.drawText(g, "要删除游戏数据吗? 注意! 已经游戏将会初始化.", this.game.centerX - 65, this.game.panelY + 5);
            } else {
                this.game.drawText(g, "要删除游戏数据吗?", this.game.centerX - 65, this.game.panelY + 5);
            }
            this.game.drawYesNo(g, this.mode, this.game.panelY + 0x3C);
        } else if (this.state == 5) {
            if (this.game.slot == 0) {
                g.setColor(107, 172, 255);
                GameCanvas.fillClipRect(g, this.game.centerX - 85, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            } else if (this.game.slot == 1) {
                g.setColor(254, 144, 221);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 86, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            } else if (this.game.slot == 2) {
                g.setColor(187, 138, 249);
                GameCanvas.fillClipRect(g, this.game.centerX - 85 + 43, this.game.panelY - 0x46 + 9, 0x29, 0x2C);
            }

            GameCanvas.drawImageRegion(g, this.modeImage, this.game.centerX - 85, this.game.panelY - 0x46,
                    0, 0, 0xAA, 0x36);
            this.game.text.resetMargins();
            if (this.game.slot == 2) {
                this.game.drawText(g, "游戏数据已删除, 游戏初始化成功.", this.game.centerX - 65, this.game.panelY + 5);
            } else {
                this.game.drawText(g, "游戏数据已删除.", this.game.centerX - 65, this.game.panelY + 5);
            }
        } else {
            // States 1 and 4 draw only the background and the panel, with no OK key.
            return;
        }
        // Shared OK key for the continue, delete and done views.
        this.game.drawOkKey(g);
    }
}
