/*
 * Draws the board scene: the constructor loads the tile, object, flag, item and background sheets
 * once, and the draw methods cut fixed regions out of them. Board cells are numbered 0-40 and laid
 * out in four diagonal rows (1-9, 11-19, 21-29, 31-39), with their own artwork for cells 0/40, 10,
 * 20 and 30. Each row turns a cell number into a screen point from a fixed start plus 39 px
 * horizontally and 13 px vertically per step, minus the player's scroll offsets. When game.slot is
 * positive, pieces, bonus icons and markers are lifted by one shared rule (effect 17, set
 * ownership, or the cell's level), so the piece rows, drawSlotIcon and the two marker methods must
 * change together.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds no board state of its own; ownership, pieces, offsets and animation frames are read from
 * game on each draw call.
 */
public final class MapRenderer {
    /**
     * Owning canvas; supplies player state, scroll offsets, frame counters and the clipped-draw
     * helper used by most methods here.
     */
    GameCanvas game;
    Image tileImage;
    private Image flagImage;
    /**
     * Owner badges, one 18 px column per group at a 19 px pitch; row 0 serves cards in rows 1-9
     * and 21-29, row 13 those in rows 11-19 and 31-39.
     */
    Image usernameImage;
    Image bankUiImage;
    Image bankBgImage;
    Image islandBgImage;
    Image socialBgImage;
    Image spaceBgImage; 
    /**
     * Bonus sheet used only by drawSlotIcon, for the backdrops and the mark icons.
     */
    Image itemImage;
    /**
     * Piece sprites, 12x24 each at a 13 px column pitch; read only through drawObjectSprite.
     */
    Image originalObjectImage;
    Image objectImage;
    boolean reducedDetail;
    boolean animating;
    int sceneWidth;
    int sceneHeight;
    /**
     * Tile pattern for drawBackground, loaded on its first call and then kept.
     */
    private Image bgImage = null;

    /**
     * Loads every sheet except the background pattern up front; the pattern waits for
     * drawBackground because its resource name depends on the background index.
     */
    public MapRenderer(GameCanvas game) {
        this.game = game;
        this.tileImage = GameCanvas.loadImage("tile");
        this.objectImage = GameCanvas.loadImage("object");
        this.socialBgImage = GameCanvas.loadImage("inbg_social");
        this.islandBgImage = GameCanvas.loadImage("inbg_island");
        this.flagImage = GameCanvas.loadImage("bg_flag");
        this.spaceBgImage = GameCanvas.loadImage("inbg_space");
        this.itemImage = GameCanvas.loadImage("item");
        this.bankBgImage = GameCanvas.loadImage("inbg_bank");
        this.usernameImage = GameCanvas.loadImage("bg_username");
        this.originalObjectImage = GameCanvas.loadImage("original_object");
        this.bankUiImage = GameCanvas.loadImage("ui_original_bank");
        // Fixed scene size; nothing in this class changes it after construction.
        this.sceneWidth = 883;
        this.sceneHeight = 380;
    }

    /**
     * 绘制 1-9 与 31-39 号格子上的对象
     */
    public final void drawSideSlots(Graphics g) {
        int index = 0; 
        int y = 0; 

        // Walks cells 9 down to 1; cells 2, 5 and 7 get no pieces here, but the bonus icon check
        // at the end of the loop still runs for them.
        for (int i = 9; i > 0; i--) {
            if (i != 2 && i != 5 && i != 7) {
                if (game.player.getGroup(i) > 0) {
                    // Cell 9 sits at (83, 204) and each lower cell steps 39 px right and 13 px
                    // down, e.g. cell 1 lands at (395, 308) before the scroll offsets are
                    // subtracted.
                    index = 83 + (9-i)*39 - game.player.offsetX;
                    y = 204 +(9-i)*13 - game.player.offsetY;

                    // 按格子状态上移绘制位置
                    if (game.slot > 0) {
                        // Indexing slots at getGroup(i) - 1 is only reached inside the getGroup(i)
                        // > 0 branch, so the index is never negative.
                        if((game.player.players[game.player.getGroup(i) - 1].effectId == 17) || (game.player.players[game.player.getGroup(i) - 1].ownsFirstSet && i == 5)) {
                            y = y -10;
                        } else if (game.player.getFieldFour(i) > 1) {
                            // Higher levels lift the sprite by (level >> 1) * 5 px: level 2 or 3
                            // lifts 5 px, level 4 lifts 10 px. effectId 17 takes precedence with a
                            // flat 10 px.
                            y -= (game.player.getFieldFour(i) >> 1) * 5;
                        }
                    }

                    // Three piece positions per cell, 12 px apart and each 4 px lower, so the
                    // stack follows this row's downward slope; the digit minus one is the sprite
                    // column, so digit 1 draws column 0.
                    for (int j = 1; j < 4; j++) {
                        int characterX = index + (j-1) * 12;
                        int characterY = y + ((j-1) << 2);
                        drawObjectSprite(g, characterX, characterY, game.player.getDigitAt(i, j) - 1);
                    }
                }
            }
            
            // Bonus icons draw after this cell's pieces so they overlap them, and they are drawn
            // even when the cell has no owner.
            if (game.slot > 0 && game.player.getBonusMark(i) > 0) {
                drawSlotIcon(g,i);
            }
        }

        // Cells 31 up to 39, skipping 32, 35, 38 and 39; cell 31 starts at (764, 212) and each
        // later cell moves 39 px left and 13 px down.
        for (int j = 31; j < 40; j++) {
            if (j != 32 && j != 35 && j != 38 && j != 39) {
                if (this.game.player.getGroup(j) > 0) {
                    index = 764 - (j-31)*39 - this.game.player.offsetX;
                    y = 212 + (j-31)*13 - this.game.player.offsetY;

                    if (game.slot > 0) {
                        if((game.player.players[game.player.getGroup(j) - 1].effectId == 17) || (game.player.players[game.player.getGroup(j) - 1].ownsSecondSet && j == 32)) {
                            y = y -10;
                        } else if (game.player.getFieldFour(j) > 1) {
                            y -= (game.player.getFieldFour(j) >> 1) * 5;
                        }
                    }

                    for (int m = 1; m < 4; m++) {
                        // Pieces step 12 px right and 4 px up, matching this row, where moving
                        // right means moving up.
                        this.drawObjectSprite(g, index + (m-1) * 12, y -((m-1) << 2), this.game.player.getDigitAt(j, m) - 1);
                    }
                }
            }
            
            if (game.slot > 0 && game.player.getBonusMark(j) > 0) {
                drawSlotIcon(g, j);
            }
        }

    }

    /**
     * 绘制 11-19 与 21-29 号格子上的对象
     */
    public final void drawTopSlots(Graphics g) {
        int index = 0; 
        int y = 0;

        // Cells 19 down to 11, skipping 12, 15 and 17; cell 19 is at (395, 89) and each lower cell
        // moves 39 px left and 13 px down, e.g. cell 11 lands at (83, 193). This method draws no
        // bonus icons.
        for (int i = 19; i >= 11; i--) {
            if (i != 12 && i != 15 && i != 17 && i != 17) {
                if (this.game.player.getGroup(i) > 0) {
                    index = 395 - (19-i)*39 - this.game.player.offsetX;
                    y = 89 + (19-i)*13 - this.game.player.offsetY;

                    if (game.slot > 0) {
                        if((game.player.players[game.player.getGroup(i) - 1].effectId == 17) || (game.player.players[game.player.getGroup(i) - 1].ownsSecondSet && i == 15)) {
                            y = y -10;
                        } else if (game.player.getFieldFour(i) > 1) {
                            y -= (game.player.getFieldFour(i) >> 1) * 5;
                        }
                    }
                    
                    for (int j = 1; j < 4; j++) {
                        int characterX = index + (j-1) * 12;
                        // Moving right along this row goes up, so each later piece is 4 px higher.
                        int characterY = y - ((j-1) << 2);
                        drawObjectSprite(g, characterX, characterY, game.player.getDigitAt(i, j) - 1);
                    } 
                    
                }
            }
        }

        // Cells 21-29, skipping 22, 25 and 28; cell 21 is at (452, 82) and each later cell moves
        // 39 px right and 13 px down, so cell 29 lands at (764, 186).
        for (int j = 21; j < 30; j++) 
        {
            if (j != 22 && j != 25 && j != 28 ) {
                if (this.game.player.getGroup(j) > 0) {
                    index = 452 + (j-21)*39 - this.game.player.offsetX;
                    y = 82 + (j-21)*13 - this.game.player.offsetY;

                    if (game.slot > 0) {
                        if((game.player.players[game.player.getGroup(j) - 1].effectId == 17) || 
                            (game.player.players[game.player.getGroup(j) - 1].ownsFirstSet && j == 25) || 
                            (game.player.players[game.player.getGroup(j) - 1].ownsSecondSet && j == 28)
                        ) {
                            y = y -10;
                        } else if (game.player.getFieldFour(j) > 1) {
                            y -= (game.player.getFieldFour(j) >> 1) * 5;
                        }
                    }

                    for (int m = 1; m < 4; m++) {
                        // This row slopes down to the right, so each later piece is 4 px lower.
                        this.drawObjectSprite(g, index + (m-1) * 12, y + ((m-1) << 2), this.game.player.getDigitAt(j, m) - 1);
                    }
                }
            }
        }
    }

    /**
     * y is the sprite's bottom edge, since the 12x24 frame is drawn from y-24; the source x is
     * 13*type, e.g. type 2 reads columns 26-37 of the sheet.
     */
    private void drawObjectSprite(Graphics g, int x, int y, int type) {
        // 每个子图宽12高24，横向间距13
        game.drawImageClipped(g, this.originalObjectImage, x, y-24, 13*type, 0, 12, 24);
    }

    /**
     * 绘制格子上的图标
     */
    public final void drawSlotIcon(Graphics g, int index) {
        // cellCoords holds four ints per cell; entry 0 is the x and entry 1 the y used below, e.g.
        // cell 5 reads entries 20 and 21.
        int out = (index << 2);
        int y = this.game.player.cellCoords[out + 1];

        if (this.game.player.getGroup(index) > 0) {
            // Listed cells keep their base y; every other owned cell gets the same lift as its
            // pieces so the icon sits above them. This method does not test game.slot itself;
            // drawSideSlots calls it only when slot is positive.
            switch (index) {
                case 0:
                case 2:
                case 7:
                case 10:
                case 12:
                case 17:
                case 20:
                case 22:
                case 30:
                case 35:
                    break;
                default:
                    // Set ownership lifts only on the listed cells: ownsFirstSet at 5, 25 and 39,
                    // ownsSecondSet at 15, 28 and 32.
                    if (game.player.players[game.player.getGroup(index) - 1].effectId == 17 || 
                    (game.player.players[game.player.getGroup(index) - 1].ownsFirstSet && (index == 5 || index == 25 || index == 39 )) ||
                    (game.player.players[game.player.getGroup(index) - 1].ownsSecondSet && (index == 15 || index == 28 || index == 32))) {
                        y = y -10;
                    } else if (game.player.getFieldFour(index) > 1) {
                        y -= (game.player.getFieldFour(index) >> 1) * 5;
                    }
                    break;
            }
        }
        
        // Marks 1-3 each draw a backdrop and then a mark-specific icon on top; any other mark
        // value draws nothing.
        if (this.game.player.getBonusMark(index) == 1) {
            // frame5 of 3 or more shows the 24x27 backdrop at x-12, below 3 the 28x28 one at x-14;
            // both pairs centre on the cell x and end at the cell y, so the icon pulses in place.
            if (this.game.frame5 >= 3) {
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 12 - this.game.player.offsetX, y - 27 - this.game.player.offsetY, 34, 29,24, 27);
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 7 - this.game.player.offsetX, y - 21 - this.game.player.offsetY, 15, 12, 16,16);
            } else {
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 14 - this.game.player.offsetX, y - 28 - this.game.player.offsetY, 32, 0, 28, 28);
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 6 - this.game.player.offsetX, y - 19 - this.game.player.offsetY, 0, 12, 14, 14);
            }

        } else if (this.game.player.getBonusMark(index) == 2) {
            if (this.game.frame5 >= 3) {
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 12 - this.game.player.offsetX, y - 27 - this.game.player.offsetY, 34, 29, 24, 27);
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 8 - this.game.player.offsetX, y - 16 - this.game.player.offsetY, 0, 0, 17, 11);
            } else {
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 14 - this.game.player.offsetX, y - 28 - this.game.player.offsetY, 32, 0, 28, 28);
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 5 - this.game.player.offsetX, y - 16 - this.game.player.offsetY, 18, 0, 11, 11);
            }
        } else if (this.game.player.getBonusMark(index) == 3) {
            // Mark 3 uses the same two backdrops; only its icon regions differ from marks 1 and 2.
            if (this.game.frame5 >= 3) {
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 12 - this.game.player.offsetX, y - 27 - this.game.player.offsetY, 34, 29, 24, 27);
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 8 - this.game.player.offsetX, y - 23 - this.game.player.offsetY, 16, 29, 17, 18);
            } else {
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 14 - this.game.player.offsetX, y - 28 - this.game.player.offsetY, 32, 0, 28, 28);
                game.drawImageClipped(g, this.itemImage, this.game.player.cellCoords[out] - 7 - this.game.player.offsetX, y - 19 - this.game.player.offsetY, 0, 27, 15, 14);
            }
        }

    }

    /**
     * 绘制 11-19 与 21-29 号格子上的标记
     */
    public final void drawTopMarker(Graphics g) {
        // The current player's cityLevel halved gives the marked cell, e.g. cityLevel 34 marks
        // cell 17.
        int index = this.game.player.players[this.game.player.currentPlayer].cityLevel >> 1;
        int y = 0;
        int x = 0;
        // Cells 11-19 use drawTopSlots' first-row formula; every other value takes the 21-29
        // formula.
        if (index > 10 && index < 20) {
            x = 395 - (19 -index)*39 - this.game.player.offsetX;
            y = 89 + (19-index)*13 - this.game.player.offsetY;
        } else {
            x = 452 + (index - 21)*39 - this.game.player.offsetX;
            y = 82 + (index-21)*13 - this.game.player.offsetY;
        }
    
        if (this.game.slot > 0) {
            // When slot > 0 this reads slots[getGroup(index) - 1], so the marked cell must hold at
            // least one piece.
            if(this.game.player.players[this.game.player.getGroup(index) - 1].effectId == 17) {
                y = y - 10;
            } else if (this.game.player.getFieldFour(index) > 1) { 
                y -= (this.game.player.getFieldFour(index) >> 1) * 5;
            }  
        }
        
        // cursor picks the dust puffs, each the 6x5 region at (34, 0) of imgDust: 0 and 1 draw one
        // puff above the cell point, 2 one below-left, 3 two puffs 21 px apart on either side;
        // other values draw none.
        if (this.game.player.cursor == 0) {
            GameCanvas.drawImageRegion(g, this.game.player.imgDust, x + 3, y - 7, 34, 0,
            6, 5);
        } else if (this.game.player.cursor == 1) {
            GameCanvas.drawImageRegion(g, this.game.player.imgDust, x + 2, y - 9, 34, 0, 6, 5);
        } else if (this.game.player.cursor == 2) {
            GameCanvas.drawImageRegion(g, this.game.player.imgDust,  x- 4, y + 2, 34, 0, 6, 5);
        } else if (this.game.player.cursor == 3) {
            GameCanvas.drawImageRegion(g, this.game.player.imgDust,  x - 11, y - 2, 34, 0,
            6, 5);
            GameCanvas.drawImageRegion(g, this.game.player.imgDust,  x + 10, y - 2, 34, 0,
            6, 5);
        }
    
        // From cursor 2 on, a preview piece of type state2-48 goes into the first position whose
        // digit is 0, and the break stops after one; e.g. with positions 1 and 2 filled it draws
        // 24 px right of x. A full cell shows no preview.
        if (this.game.player.cursor > 1) {
            for (int i = 1; i < 4; i++) {
                if (this.game.player.getDigitAt(index, i) == 0) {
                    if (index > 10 && index < 20) {
                        // Offsets follow the row's slope as in drawTopSlots: up for 11-19, down
                        // for 21-29.
                        drawObjectSprite(g, x + (i-1) * 12, y - ((i-1) << 2), this.game.player.state2 - 48);
                    } else {
                        drawObjectSprite(g, x + (i-1) * 12, y + ((i-1) << 2), this.game.player.state2 - 48);
                    }
                    break;
                }
            }
        }

    }
    /**
     * 绘制 1-9 与 31-39 号格子上的标记
     */
    public final void drawSideMarker(Graphics g) {
        // Same cell lookup as drawTopMarker: cityLevel halved, e.g. cityLevel 8 marks cell 4.
        int index = this.game.player.players[this.game.player.currentPlayer].cityLevel >> 1;

        int y = 0;
        int x = 0;
        // Cells 1-9 use drawSideSlots' first formula; any other value takes the 31-39 formula.
        if (index > 0 && index < 10) {
            x = 83 + (9-index)*39 - this.game.player.offsetX;
            y = 204 + (9-index)*13 - this.game.player.offsetY;
        } else {
            x = 764 - (index - 31)*39 - this.game.player.offsetX;
            y = 212 + (index-31)*13 - this.game.player.offsetY;
        }
    
        // As in drawTopMarker, only effect 17 and the cell level lift the marker here; set
        // ownership is not checked.
        if (this.game.slot > 0) {
            if(this.game.player.players[this.game.player.getGroup(index) - 1].effectId == 17) {
                y = y -10;
            } else if (this.game.player.getFieldFour(index) > 1) {
                y -= (this.game.player.getFieldFour(index) >> 1) * 5;
            }  
        }
        
        if (this.game.player.cursor == 0) {
            GameCanvas.drawImageRegion(g, this.game.player.imgDust, x + 3, y - 7, 34, 0,
            6, 5);
        } else if (this.game.player.cursor == 1) {
            GameCanvas.drawImageRegion(g, this.game.player.imgDust, x + 2, y - 9, 34, 0, 6, 5);
        } else if (this.game.player.cursor == 2) {
            GameCanvas.drawImageRegion(g, this.game.player.imgDust,  x- 4, y + 2, 34, 0, 6, 5);
        } else if (this.game.player.cursor == 3) {
            GameCanvas.drawImageRegion(g, this.game.player.imgDust,  x - 11, y - 2, 34, 0,
            6, 5);
            GameCanvas.drawImageRegion(g, this.game.player.imgDust,  x + 10, y - 2, 34, 0,
            6, 5);
        }
    
        // Preview placement works as in drawTopMarker; pieces step down for cells 1-9 and up for
        // 31-39.
        if (this.game.player.cursor > 1) {
            for (int i = 1; i < 4; i++) {
                if (this.game.player.getDigitAt(index, i) == 0) {
                    if (index > 0 && index < 10) {
                        drawObjectSprite(g, x + ((i-1) * 12), y + (((i-1) << 2)), this.game.player.state2 - 48);
                    } else {
                        drawObjectSprite(g, x + (i-1) * 12, y - (((i-1) << 2)), this.game.player.state2 - 48);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 绘制单个城市卡片
     */
    public final void drawCityCard(Graphics g, int cellType, int x, int y) {
        // Cells with their own artwork are cased explicitly, some adding an object sprite drawn
        // above the tile; the numbered city cells fall through to default.
        switch (cellType) {
            case 0: // 出发
            case 40: {
                GameCanvas.drawImageRegion(g, tileImage, x, y, 308,80,85,39);
                // Returning here ends the call the same way a break would, since nothing follows
                // the switch.
                return;
            }
            case 2:
            case 7:
            case 22: { // 金钥匙
                GameCanvas.drawImageRegion(g, tileImage, x, y, 77,0, 76, 36);
                break;
            }
            case 5: { // 济州岛
                GameCanvas.drawImageRegion(g, tileImage, x, y, 317,0, 76, 36);
                GameCanvas.drawImageRegion(g, objectImage, x+20, y-10, 0, 0,53,28);
                break;
            }
            case 10: { // 无人岛
                GameCanvas.drawImageRegion(g, tileImage, x, y, 231, 0, 85, 39);

                // The island art alternates between two object frames: frame5 of 0 or 1 shows the
                // first, 2 and up the second, which is drawn 1 px lower.
                if (this.game.frame5 < 2) {
                    GameCanvas.drawImageRegion(g, objectImage, x, y - 23, 0, 31, 46, 50);
                } else {
                    GameCanvas.drawImageRegion(g, objectImage, x, y - 22, 47, 31, 44, 49);
                }
                
                break;
            }
            case 12:
            case 17:
            case 35: { // 金钥匙
                GameCanvas.drawImageRegion(g, tileImage, x, y, 77, 37, 76, 36);
                break;
            }
            case 15: { // 康科得客机
                GameCanvas.drawImageRegion(g, tileImage, x, y, 154, 75, 76, 36);
                GameCanvas.drawImageRegion(g, objectImage, x, y - 20, 54, 0, 61, 29);
                break;
            }
            case 20: { // 社会福利基金
                GameCanvas.drawImageRegion(g, tileImage, x, y, 231, 40, 85, 39);
                break;
            }
            case 25: { // 釜山
                GameCanvas.drawImageRegion(g, tileImage, x, y, 317,0, 76, 36);
                GameCanvas.drawImageRegion(g, objectImage, x + 16, y - 23, 133, 38, 47, 41);
                break;
            }   
            case 28:{ // 伊丽莎白号
                GameCanvas.drawImageRegion(g, tileImage, x, y, 317,0, 76, 36);
                GameCanvas.drawImageRegion(g, objectImage, x + 20, y - 23, 84, 35, 46, 47);
                break;
            }
            case 30: { // 宇宙旅行
                GameCanvas.drawImageRegion(g, tileImage, x, y, 317, 40, 85, 39);
                GameCanvas.drawImageRegion(g, objectImage, x + 23, y - 30, 0, 28, 38, 56);
                break;
            }
            case 32:  { // 哥伦比亚号
                int bx = x;
                int by = y;
                GameCanvas.drawImageRegion(g, tileImage, bx, by, 154, 0, 76, 36);
                GameCanvas.drawImageRegion(g, objectImage, x + 16, y - 23, 165, 0, 15, 37);
                break;
            }
            case 38: { // 社会福利基金
                GameCanvas.drawImageRegion(g, tileImage, x, y, 154, 37, 76, 36);
                break;
            }
            case 39: { // 首尔奥林匹克
                GameCanvas.drawImageRegion(g, tileImage, x, y, 231, 80, 76, 36);
                GameCanvas.drawImageRegion(g, objectImage, x - 4, y - 22, 116, 0, 48, 34);
                break;
            }
            // Each row branch picks its own tile region, then draws the owner badge and pieces
            // when the cell has a group; values outside 1-39 draw nothing.
            default :
            if (cellType > 0 && cellType < 10) {
                GameCanvas.drawImageRegion(g, tileImage, x, y, 0, 37, 76, 36);
                // Badge column is 19*(group-1), e.g. group 3 reads x 38 of usernameImage.
                if (this.game.player.getGroup(cellType) > 0) {
                    // 绘制序号
                    GameCanvas.drawImageRegion(g,this.usernameImage, x + 14, y + 21, 19 * (this.game.player.getGroup(cellType) - 1), 0, 18, 12);
                    // Pieces step 12 px right and 4 px down, the same slope this row has on the
                    // board.
                    for (int i = 1; i < 4; i++) {
                        drawObjectSprite(g, x+35 + ((i - 1) * 12), y+4 + ((i- 1) << 2), this.game.player.getDigitAt(cellType, i) - 1);
                    }
                }
                if (cellType != 2 && cellType != 5 && cellType != 7) {
                    // Flags sit at the card's left side (x, y+15) in rows 1-9 and 21-29, and at
                    // (x+44, y+21) in rows 11-19 and 31-39.
                    drawFlagIcon(g, x, y + 15, cellType);
                }
            } else if (cellType > 10 && cellType < 20) {
                GameCanvas.drawImageRegion(g, tileImage, x, y, 0, 74, 76, 36);
                    if (this.game.player.getGroup(cellType) > 0) {
                        GameCanvas.drawImageRegion(g, this.usernameImage, x + 58, y + 15, 19 * (this.game.player.getGroup(cellType) - 1), 13, 18,14);
                        for (int i = 1; i < 4; i++) {
                            // In rows 11-19 and 31-39 the pieces climb 4 px each, following those
                            // rows' slope.
                            drawObjectSprite(g, x + 35 + ((i - 1) * 12), y + 22 - ((i- 1) << 2), this.game.player.getDigitAt(cellType, i) - 1);
                        }
                        
                    }
                if (cellType != 15 && cellType != 12 && cellType != 17) {
                    drawFlagIcon(g, x + 44, y + 21, cellType);
                }
            } else if (cellType > 20 && cellType < 30) {
                GameCanvas.drawImageRegion(g, tileImage, x, y, 77, 75, 76, 36);
                if (this.game.player.getGroup(cellType) > 0) {
                    GameCanvas.drawImageRegion(g, this.usernameImage, x + 14, y + 21, 19 * (this.game.player.getGroup(cellType) - 1), 0, 18, 12);
                    for (int i = 1; i < 4; i++) {   
                        drawObjectSprite(g, x + 5 + ((i-1) * 12), y + 15 + ((i-1) << 2), this.game.player.getDigitAt(cellType, i) - 1);
                    }
                }
                if (cellType != 22 && cellType != 25 && cellType != 28) {
                    drawFlagIcon(g, x, y + 15, cellType);
                }
            } else if (cellType > 30 && cellType < 40) {
                GameCanvas.drawImageRegion(g, tileImage, x, y, 0, 0, 76, 36);
                if (this.game.player.getGroup(cellType) > 0) {
                    GameCanvas.drawImageRegion(g, this.usernameImage, x + 58, y + 16, 19 * (this.game.player.getGroup(cellType) - 1), 13, 18, 14);
                    for (int i = 1; i < 4; i++) {
                        drawObjectSprite(g, x + 5 + ((i-1) * 12), y + 12 - ((i-1) << 2), this.game.player.getDigitAt(cellType, i) - 1);
                    }
                }
                if (cellType != 32 && cellType != 35 && cellType != 38 ) {
                    drawFlagIcon(g, x + 44, y + 21, cellType);
                }
            }
            break;
        }

    }

    /**
     * The flag sheet is a grid of 15x16 cells holding 14x15 flags, column (cellType-1)%10 and row
     * cellType/10 (the shift applies after the division), e.g. cell 23 reads source (30, 32).
     */
    public final void drawFlagIcon(Graphics g, int x, int y, int cellType) {
        // 绘制城市的旗帜，每行 10 个
        game.drawImageClipped(g, this.flagImage, x, y, (cellType - 1) % 10 * 15, 
        cellType / 10 << 4, 
        14, 15);
    }

    /**
     * 绘制城市名
     */
    public static void drawCityName(Graphics g, int x, int y, int cellType) {
        // Sets the shared font's colour before any text, since the font is a static object used by
        // other drawing as well.
        GameCanvas.font.setColor(0x4D4E4D);
        // x, y is the name's centre: three-character names start 20 px left of it, two-character
        // ones 13 px left, and a second line sits 15 px below the first. Unlisted values draw
        // nothing.
        switch (cellType) {
            case 40:
            case 0:
                GameCanvas.font.drawString(g, "出发", x - 13, y -11);
                break;
            case 1:
                GameCanvas.font.drawString(g, "海南", x - 13, y -11);
                break;
            case 3:
                GameCanvas.font.drawString(g, "香港", x - 13, y -11);
                break;
            case 4:
                GameCanvas.font.drawString(g, "马尼拉", x - 20, y -11);
                break;
            case 5:
                GameCanvas.font.drawString(g, "济州岛", x - 20, y -11);
                break;
            case 6:
                GameCanvas.font.drawString(g, "新加坡", x - 20, y -11);
                break;
            case 8:
                GameCanvas.font.drawString(g, "开罗", x - 13, y -11);
                break;
            case 9:
                GameCanvas.font.drawString(g, "伊斯坦", x - 20, y -11);
                GameCanvas.font.drawString(g, "布尔", x - 13, y + 4);
                break;
            case 11:
                GameCanvas.font.drawString(g, "雅典", x - 13, y -11);
                break;
            case 13:
                GameCanvas.font.drawString(g, "哥本", x - 13, y -11);
                GameCanvas.font.drawString(g, "哈根", x - 13, y + 4);
                break;
            case 14:
                GameCanvas.font.drawString(g, "斯特哥", x - 20, y -11);
                GameCanvas.font.drawString(g, "尔摩", x - 13, y + 4);
                break;
            case 16:
                GameCanvas.font.drawString(g, "苏黎世", x - 20, y -11);
                break;
            case 18:
                GameCanvas.font.drawString(g, "柏林", x - 13, y -11);
                break;
            case 19:
                GameCanvas.font.drawString(g, "蒙特", x - 13, y -11);
                GameCanvas.font.drawString(g, "利尔", x - 13, y + 4);
                break;
            case 20:
            case 38:
                GameCanvas.font.drawString(g, "社会福", x - 20, y -11);
                GameCanvas.font.drawString(g, "利基金", x - 20, y + 4);
                break;
            case 21:
                GameCanvas.font.drawString(g, "布宜", x - 13, y -11);
                GameCanvas.font.drawString(g, "诺斯", x - 13, y + 4);
                break;
            case 23:
                GameCanvas.font.drawString(g, "圣保罗", x - 20, y -11);
                break;
            case 24:
                GameCanvas.font.drawString(g, "悉尼", x - 13, y -11);
                break;
            case 26:
                GameCanvas.font.drawString(g, "夏威夷", x - 20, y -11);
                break;
            case 27:
                GameCanvas.font.drawString(g, "里斯本", x - 20, y -11);
                break;
            case 29:
                GameCanvas.font.drawString(g, "马德里", x - 20, y -11);
                break;
            case 30:
                GameCanvas.font.drawString(g, "宇宙", x - 13, y -11);
                GameCanvas.font.drawString(g, "旅行", x - 13, y + 4);
                break;
            case 31:
                GameCanvas.font.drawString(g, "东京", x - 13, y -11);
                break;
            case 33:
                GameCanvas.font.drawString(g, "巴黎", x - 13, y -11);
                break;
            case 34:
                GameCanvas.font.drawString(g, "罗马", x - 13, y -11);
                break;
            case 36:
                GameCanvas.font.drawString(g, "伦敦", x - 13, y -11);
                break;
            case 37:
                GameCanvas.font.drawString(g, "纽约", x - 13, y -11);
                break;
            case 10: {
                GameCanvas.font.drawString(g, "无人岛", x - 20, y -11);
                break;
            }
            case 15: { 
                GameCanvas.font.drawString(g, "康科得", x - 20, y -11);
                GameCanvas.font.drawString(g, "客机", x - 13, y + 4);
                break;
            }
            case 2:
            case 7:
            case 12:
            case 17:
            case 22:
            case 35: {
                GameCanvas.font.drawString(g, "金钥匙", x - 20, y -11);
                break;
            }
            case 25: { 
                GameCanvas.font.drawString(g, "釜山", x - 13, y -11);
                break;
            }    
            case 28: { 
                GameCanvas.font.drawString(g, "伊丽莎", x - 20, y -11);
                GameCanvas.font.drawString(g, "白号", x - 13, y + 4);
                break;
            }
            case 32: { 
                GameCanvas.font.drawString(g, "哥伦比", x - 20, y -11);
                GameCanvas.font.drawString(g, "亚号", x - 13, y + 4);
                break;
            }
            case 39: { 
                GameCanvas.font.drawString(g, "首尔奥", x - 20, y -11);
                GameCanvas.font.drawString(g, "林匹克", x - 20, y + 4);
                break;
            }
        }
    }

    /**
     * 绘制背景底色与平铺图案
     */
    public final void drawBackground(Graphics g, int index) {
        // Indices 0-7 pick a fill colour; any other index keeps whatever colour g already had.
        switch (index) {
            case 0:
                g.setColor(166, 255, 151);
                break;
            case 1:
                g.setColor(155, 180, 255);
                break;
            case 2:
                g.setColor(255, 160,208);
                break;
            case 3:
                g.setColor(255, 172,136);
                break;
            case 4:
                g.setColor(144, 230,254);
                break;
            case 5:
                g.setColor(197, 165,254);
                break;
            case 6:
                g.setColor(200, 244,84);
                break;
            case 7:
                g.setColor(254, 216,107);
                break;  
        }
        // The full-screen fill is the base colour that shows through the gaps left by the tile
        // pattern below.
        g.fillRect(0, 0, game.screenW, game.screenH);
        // The pattern loads only while bgImage is null, so its image comes from the index of the
        // first call; later calls with other indices change only the fill colour.
        if (bgImage == null) {
            this.bgImage = GameCanvas.loadImage("/240/imgBg" + index);
        }
            // Each 46x38 block draws one 23x19 tile at its top-left and another at its
            // bottom-right, leaving the other two quarters in the fill colour; the last row and
            // column run past the screen edge and rely on clipping.
            for (int i = 0; i < game.screenW; i += 46) {
                for (int j = 0; j < game.screenH; j += 38) {
                    game.drawImageClipped(g,bgImage, i, j, 0, 0, 23,19);
                    game.drawImageClipped(g,bgImage, i + 23, j + 19, 24, 0, 23, 19);
                }
            }
    }

}
