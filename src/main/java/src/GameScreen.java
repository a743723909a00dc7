/*
 * Draws one frame of the in-game screen. paint returns at once unless game.state is 16, then
 * branches on state2. State 17 draws the loading screen from LoadingScreen. States 42, 44, 46, 55
 * and 57 skip the board background, and every other state repaints it through paintBackground. A
 * second switch on state2 then draws that state's overlay, either inline, through a paintStateNN
 * helper, or by handing off to a helper object such as EventDialog, TradeAnimator or GoldKeyCard.
 * Many branches set the shared canvas.panelY before drawing, and menuIndex, currentPlayer, amount
 * and canvas.frame5 decide which row is highlighted, whose data is shown and which animation frame
 * is drawn.
 */
package src;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Top-level rendering dispatcher: switches on the current screen state
// and delegates to the draw routine for each UI state.
final class GameScreen
{
    /**
     * Back-reference to the canvas that owns this screen. It supplies the screen size and centre,
     * the frame counters, the fonts and the draw helpers that every branch of paint uses.
     */
    GameCanvas game;
    /**
     * Read only while state2 is 17. If it is null, the loading branch draws nothing.
     */
    private LoadingScreen loader;
    /**
     * Indexed by currentPlayer, by battle.target, and by owner - 1, where ownerOf returns 0 for an
     * unowned tile and a 1-based player number otherwise.
     */
    PlayerSlot[] players;
    MapRenderer hud;
    GoldKeyCard sound;
    /**
     * Drawn only in state 33. Which of its layouts appears depends on the current player's skill
     * value, not on any field of this object.
     */
    private TradeAnimator battleMenu;
    /**
     * Drawn only in state 32. Its phase field chooses between intro, board repaint and details.
     */
    private EventDialog kneadSlot;
    AiController panel;
    StringBuffer buffer;
    int state2;
    int phase;
    int frame;
    int streak;
    int cursor;
    int waitCounter;
    int offsetX;
    int offsetY;
    int currentPlayer;
    int panelY;
    int mode;
    int[] slotIds;
    int[] cellY;
    int activeSlot;
    int amount;
    int centerX;
    int screenHeight;
    /**
     * Tile coordinates, four ints per tile. Index tile << 2 is the x and (tile << 2) + 1 is the y.
     * For example, tile 5 reads entries 20 and 21.
     */
    int[] cellCoords;
    int anim;
    boolean dirty;
    int[] attackPower;
    int[] dice;
    int[] buildings;
    int[] diceY;
    int[] counts;
    int[] eventTimer;
    int[][] grid;
    int[][] buildingGrid;
    int[] cellYs;
    int[] cellWidths;
    int limit;

    private Image iconSheet;
    Image diceImage;
    private Image cardImage;
    private Image backgroundImage;

    /**
     * Highlighted row, 0 to 4, in the menus of states 15 and 39. It is also passed to drawChoice
     * as the selected option in state 41.
     */
    int menuIndex;
    /**
     * Indexed by amount and, in the skill-3 trade result, by battle.target. Both must be valid
     * land indices.
     */
    String[] landNames;
    /**
     * labels[0] is the long description shown when slot is 1, and labels[1] is the total appended
     * after each player's progress in state 40.
     */
    private String[] labels;

    /**
     * Paints one frame. Nothing is drawn unless game.state is 16. The first if-chain chooses what
     * lies underneath (loading screen, board background, or nothing), and the later switch draws
     * the state's overlay on top. The overlay order is fixed: the background is always painted
     * before the panel.
     */
    public final void paint(Graphics g) {
        if (this.game.state != 16) {
            return;
        }

        // The loading state never calls paintBackground. It either draws the tip page itself or,
        // once the tip has been shown, hands the frame to the board background.
        if (state2 == 17) {
            if (this.loader != null) {
                LoadingScreen loading = this.loader;
                GameCanvas canvas = loading.game;
                // Until tipShown is set, the logo, the progress dots and the tip box are drawn.
                // After that, every frame paints the board and then calls advanceProgress, so
                // loading moves forward once per frame actually painted.
                if (!loading.tipShown)
                {
                    // The screen is cleared and the starfield drawn only while progress is 0. For
                    // higher progress values the logo, dots and tip are redrawn without a clear.
                    if (loading.progress == 0)
                    {
                        g.setColor(135, 241, 70);
                        GameCanvas.fillRect(g, 0, 0, canvas.screenW, canvas.screenH);
                        canvas.drawStarfield(g);
                    }
                    GameCanvas.drawImageRegion(g, canvas.loadingImage, canvas.centerX - 39, canvas.centerY - 63, 0, 0, 78, 33);
                    // three progress dots: half-lit on odd steps, fully lit once passed
                    if (loading.progress == 1)
                    {
                        // Worked example: at progress 3 the first dot is the full 8-pixel sprite
                        // at centerX + 8 and the second is the 3-pixel partial sprite at centerX +
                        // 19; the third is not drawn. At progress 6 all three are full, at +8, +17
                        // and +26. Each partial sprite sits 2 pixels right of its full one.
                        GameCanvas.drawImageRegion(g, canvas.effects.icons, canvas.centerX + 10, canvas.centerY - 45, 9, 0, 3, 8);
                    }
                    else if (loading.progress > 1)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.icons, canvas.centerX + 8, canvas.centerY - 45, 0, 0, 8, 8);
                    }
                    if (loading.progress == 3)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.icons, canvas.centerX + 19, canvas.centerY - 45, 9, 0, 3, 8);
                    }
                    else if (loading.progress > 3)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.icons, canvas.centerX + 17, canvas.centerY - 45, 0, 0, 8, 8);
                    }
                    if (loading.progress == 5)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.icons, canvas.centerX + 28, canvas.centerY - 45, 9, 0, 3, 8);
                    }
                    else if (loading.progress > 5)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.icons, canvas.centerX + 26, canvas.centerY - 45, 0, 0, 8, 8);
                    }
                    g.setColor(87, 87, 87);
                    GameCanvas.drawBox(g, canvas.centerX - 80, canvas.centerY - 20, 160, 55);
                    GameCanvas.drawImageRegion(g, loading.tipImage, canvas.centerX - 82, canvas.centerY - 33, 0, 0, 26, 15);
                    canvas.text.reset();
                    canvas.drawText(g, loading.tipText, canvas.centerX - 65, canvas.centerY - 15);
                }
                else
                {
                    // canvas.player is itself a GameScreen, so once the tip is done the loading
                    // frame reuses the board background.
                    canvas.player.paintBackground(g);
                    loading.advanceProgress();
                }
            }
        } else if (state2 != 18) {
            switch (state2) {
                case 42:
                case 44:
                case 46:
                case 55:
                case 57:
                    break;
                default:
                    paintBackground(g);
                    break;
            }
        } else {
            paintBackground(g);
        }

        // Runs for every state, including 17 and 18. Those reach the default case, so they get no
        // overlay.
        switch (state2) {
            // pause menu
            case 15: {
                // The five rows sit 25 pixels apart, starting at panelY + 10. The ">" cursor moves
                // left by frame5 / 4 while the selected label moves right by the same amount. For
                // example, with frame5 = 4 and menuIndex = 2, the cursor is drawn at centerX - 44
                // and the label at centerX - 31, both at panelY + 60.
                GameCanvas canvas = this.game;
                canvas.panelY = canvas.centerY - 50;
                g.setColor(105, 62, 168);
                GameCanvas.drawBox(g, canvas.centerX - 65, canvas.panelY, 120, 130);
                canvas.drawText(g, ">", canvas.centerX - 43 - canvas.frame5 / 4, canvas.panelY + 10 + this.menuIndex * 25);
                GameCanvas.font.setColor(-1);
                if (this.menuIndex == 0) {
                    GameCanvas.font.drawString(g, "1.\u7ee7\u7eed", canvas.centerX - 32 + canvas.frame5 / 4, canvas.panelY + 10);
                } else {
                    GameCanvas.font.drawString(g, "1.\u7ee7\u7eed", canvas.centerX - 32, canvas.panelY + 10);
                }
                if (this.menuIndex == 1) {
                    GameCanvas.font.drawString(g, "2.\u5e2e\u52a9", canvas.centerX - 32 + canvas.frame5 / 4, canvas.panelY + 35);
                } else {
                    GameCanvas.font.drawString(g, "2.\u5e2e\u52a9", canvas.centerX - 32, canvas.panelY + 35);
                }
                if (this.menuIndex == 2) {
                    GameCanvas.font.drawString(g, "3.\u8bbe\u7f6e", canvas.centerX - 32 + canvas.frame5 / 4, canvas.panelY + 60);
                } else {
                    GameCanvas.font.drawString(g, "3.\u8bbe\u7f6e", canvas.centerX - 32, canvas.panelY + 60);
                }
                if (this.menuIndex == 3) {
                    GameCanvas.font.drawString(g, "4.\u9000\u51fa", canvas.centerX - 32 + canvas.frame5 / 4, canvas.panelY + 85);
                } else {
                    GameCanvas.font.drawString(g, "4.\u9000\u51fa", canvas.centerX - 32, canvas.panelY + 85);
                }
                if (this.menuIndex == 4) {
                    GameCanvas.font.drawString(g, "5.\u4e3b\u83dc\u5355", canvas.centerX - 32 + canvas.frame5 / 4, canvas.panelY + 110);
                } else {
                    GameCanvas.font.drawString(g, "5.\u4e3b\u83dc\u5355", canvas.centerX - 32, canvas.panelY + 110);
                }
                canvas.drawOkKey(g);
                canvas.drawCancelKey(g);
                return;
            }
            case 19:
                paintState19(g);
                return;
            case 20:
                paintState20(g);
                return;
            case 22: {
                // When slot is 1 a 120-high popup shows only labels[0]. Any other slot gets a
                // 140-high popup with the city card, the city name and a score summary built from
                // landNames[amount].
                GameCanvas canvas = this.game;
                canvas.panelY = canvas.centerY - 90;
                if (canvas.slot == 1) {
                    canvas.drawPopup(g, 120);
                    canvas.text.reset();
                    canvas.drawText(g, "\u63a2\u7d22", canvas.centerX - 22, canvas.panelY + 10);
                    canvas.drawText(g, this.labels[0], canvas.centerX - 65, canvas.panelY + 30);
                } else {
                    canvas.drawPopup(g, 140);
                    canvas.text.reset();
                    canvas.drawText(g, "\u9636\u6bb5", canvas.centerX - 22, canvas.panelY + 10);
                    this.hud.drawCityCard(g, this.amount, canvas.centerX - 42, canvas.panelY + 50);
                    MapRenderer.drawCityName(g, canvas.centerX, canvas.panelY + 60, this.amount);
                    // The number appended near the end is this screen's own centerX field, not
                    // canvas.centerX, which is used for layout.
                    canvas.drawText(g,
                            new StringBuffer("\u6240\u6301\u6709\u7684\u5730(\u89d2 +1\u5206)|\u97e9\u56fd\u72ec\u5360(+5\u5206)|\u72ec\u5360\u4ea4\u901a\u624b\u6bb5(+5\u5206)|")
                            .append(this.landNames[this.amount]).append(" \u8d2d\u4e70(+3\u5206)|\u603b\u5206 X")
                            .append("\u5165\u573a\u8d39\u9762\u5305").append(this.centerX).append("\u4e2a").toString(),
                            canvas.centerX - 58, canvas.panelY + 90);
                }
                canvas.drawOkKey(g);
                return;
            }
            case 23: {
                // The card image (99 by 47) is drawn over the background image (152 by 108), both
                // 40 pixels above centre. The background spans centerX - 76 to centerX + 76 from y
                // = centerY - 98, and the card starts at centerX - 48, y = centerY - 49.
                GameCanvas canvas = this.game;
                canvas.drawClipped(g, this.backgroundImage, canvas.centerX - 76, canvas.centerY - 58 - 40, 0, 0, 152, 108);
                canvas.drawClipped(g, this.cardImage, canvas.centerX - 48, canvas.centerY - 9 - 40, 0, 0, 99, 47);
                canvas.drawOkKey(g);
                return;
            }
            // The base panel is drawn first and the overlay second, so the overlay lands on top.
            case 24:
                paintState24(g);
                paintState24Overlay(g);
                return;
            case 25:
                paintState25(g);
                return;
            case 26:
                paintState26(g);
                return;
            case 27:
                paintState27(g);
                return;
            case 28:
                paintState28(g);
                return;
            // Nothing beyond the board background is drawn in this state; state 36 does the same.
            case 29:
                return;
            case 30:
                paintState30(g);
                return;
            case 31:
                paintState31(g);
                return;
            case 32: {
                // Sets panelY on the dialog's canvas before drawing. Phase 0 draws the intro and
                // phase 1 repaints the board through game.player. Both leave the switch with
                // break, which ends paint just as return does. Any other phase draws the details.
                EventDialog dialog = this.kneadSlot;
                dialog.game.panelY = dialog.game.centerY - 75;
                if (dialog.phase == 0) {
                    dialog.drawIntro(g);
                    break;
                }
                if (dialog.phase == 1) {
                    dialog.game.player.paintBackground(g);
                    break;
                }
                dialog.drawDetails(g);
                return;
            }
            case 33: {
                // canvas.panelY is not assigned in this case, so every panelY-relative position
                // below uses whatever value it currently holds.
                TradeAnimator battle = this.battleMenu;
                GameCanvas canvas = battle.game;
                GameScreen screen = canvas.player;

                // The layout depends on the current player's skill. Values other than 0 to 7 draw
                // nothing here.
                switch (screen.players[screen.currentPlayer].skill)
                {
                    // Here battle.target is a player index, 0 or 1. In phase 0 the targeted
                    // player's portrait is drawn lit and the other unlit. In phase 1 the target's
                    // name, labels[3] and figure are shown.
                    case 0:
                        battle.drawHeader(g);
                        if (battle.phase == 0) {
                            canvas.drawText(g, battle.labels[2], canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 23, canvas.panelY + 75, 0, 0, 46, 25);
                            if (battle.target == 0) {
                                screen.drawPortraitLit(g, 0, canvas.centerX - 50, canvas.panelY + 100, true, true, false);
                                screen.drawPortrait(g, 1, canvas.centerX + 50, canvas.panelY + 100, false, true, false);
                            } else {
                                screen.drawPortrait(g, 0, canvas.centerX - 50, canvas.panelY + 100, false, true, false);
                                screen.drawPortraitLit(g, 1, canvas.centerX + 50, canvas.panelY + 100, true, true, false);
                            }
                            canvas.drawOkKey(g);
                            canvas.drawPrevKey(g);
                            break;
                        }
                        if (battle.phase == 1) {
                            canvas.drawText(g,
                                    new StringBuffer(String.valueOf(screen.players[battle.target].name)).append(battle.labels[3])
                                    .toString(), canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 23, canvas.panelY + 85, 0, 0, 46, 25);
                            screen.drawFigure(g, battle.target, canvas.centerX, canvas.panelY + 95, true, true, false);
                        }
                        break;

                    // Here battle.target is a board tile index, used both for cellCoords and for
                    // landNames. Phase 0 shows the current player's figure, phase 1 a marker
                    // bobbing over the tile, and phase 2 a three-frame effect on it.
                    case 1: {
                        if (battle.phase == 0) {
                            battle.drawHeader(g);
                        }
                        if (battle.phase == 0) {
                            canvas.drawText(g, battle.labels[2], canvas.centerX - 65, canvas.panelY + 115);
                            screen.drawFigureLit(g, screen.currentPlayer, canvas.centerX, canvas.panelY + 105, true, true, false);
                            canvas.drawPrevKey(g);
                            break;
                        }
                        if (battle.phase == 1) {
                            // The marker is positioned from the tile's stored coordinates minus
                            // the scroll offsets. The later raise keeps it clear of anything drawn
                            // on the tile.
                            int coordIndex = battle.target << 2;
                            int owner = screen.ownerOf(battle.target);
                            int tileY = screen.cellCoords[coordIndex + 1];
                            // raise the marker above the owner's buildings on the tile
                            if (canvas.slot > 0 && owner > 0) {
                                // Applies only when slot > 0 and the tile has an owner. The marker
                                // is raised a flat 10 pixels if the owner's state is 17, or if the
                                // owner holds the first route set (tiles 5, 25, 39) or the second
                                // (tiles 15, 28, 32) and the target is one of those tiles.
                                // Otherwise it is raised by (buildingCount >> 1) * 5 when there
                                // are two or more buildings. For example, 3 buildings give 5
                                // pixels and 5 buildings give 10.
                                if (screen.players[owner - 1].state != 17
                                        && (!screen.players[owner - 1].ownsFirstRoute || battle.target != 5 && battle.target != 25 && battle.target != 39)
                                        && (!screen.players[owner - 1].ownsSecondRoute || battle.target != 15 && battle.target != 28 && battle.target != 32)) {
                                    if (screen.buildingCount(battle.target) > 1) {
                                        tileY -= (screen.buildingCount(battle.target) >> 1) * 5;
                                    }
                                } else {
                                    tileY -= 10;
                                }
                            }
                            // The 14-pixel-wide sprite is centred on the tile x. canvas.blink * 5
                            // makes it bob up and down between frames.
                            GameCanvas.drawImageRegion(g, battle.sprite, screen.cellCoords[coordIndex] - screen.offsetX - 7,
                                    tileY - screen.offsetY - canvas.blink * 5 - 25, 0, 0, 14, 23);
                            // The tile is drawn after the marker, so any part of the tile image
                            // that overlaps the marker covers it.
                            screen.drawTile(g, battle.target, false);
                            break;
                        }
                        // Unlike phase 1, the flat 10-pixel raise here applies only when the owner
                        // is the current player and that player's state is 17. Route ownership
                        // plays no part.
                        if (battle.phase == 2) {
                            int coordIndex = battle.target << 2;
                            int owner = screen.ownerOf(battle.target);
                            int tileY = screen.cellCoords[coordIndex + 1];
                            if (canvas.slot > 0 && owner > 0) {
                                if (owner == screen.currentPlayer + 1 && screen.players[owner - 1].state == 17) {
                                    tileY -= 10;
                                } else if (screen.buildingCount(battle.target) > 1) {
                                    tileY -= (screen.buildingCount(battle.target) >> 1) * 5;
                                }
                            }
                            // battle.timer selects the frame. Below 3 the bobbing marker is drawn,
                            // 3 and 4 give the 38 by 34 frame at source x 15, and 5 or more give
                            // the 43 by 43 frame at source x 54. For example, timer 4 draws the
                            // middle frame.
                            if (battle.timer < 3) {
                                GameCanvas.drawImageRegion(g, battle.sprite, screen.cellCoords[coordIndex] - screen.offsetX - 7,
                                        tileY - screen.offsetY - canvas.blink * 5 - 25, 0, 0, 14, 23);
                                break;
                            }
                            if (battle.timer < 5) {
                                GameCanvas.drawImageRegion(g, battle.sprite, screen.cellCoords[coordIndex] - screen.offsetX - 19,
                                        tileY - screen.offsetY - 36, 15, 0, 38, 34);
                                break;
                            }
                            GameCanvas.drawImageRegion(g, battle.sprite, screen.cellCoords[coordIndex] - screen.offsetX - 21,
                                    tileY - screen.offsetY - 45, 54, 0, 43, 43);
                        }
                        break;
                    }

                    // The header appears only in phase 0, but drawActors runs in every phase.
                    case 2:
                        if (battle.phase == 0) {
                            battle.drawHeader(g);
                        }
                        battle.drawActors(g);
                        break;

                    // The portrait shown is the other of players 0 and 1: a current player of 0
                    // shows player 1, and any other value shows player 0.
                    case 3:
                        battle.drawHeader(g);
                        if (screen.currentPlayer == 0) {
                            screen.drawPortraitLit(g, 1, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        } else {
                            screen.drawPortraitLit(g, 0, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        }
                        // Phase 1 has no branch here, so only the header and portrait appear in
                        // it.
                        if (battle.phase == 0) {
                            canvas.drawText(g, battle.labels[2], canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 40, canvas.panelY + 100 - 35, 0, 0, 20, 35);
                            canvas.drawPrevKey(g);
                            break;
                        }
                        // Here battle.target indexes landNames. The message joins that land's name
                        // with the current player's name.
                        if (battle.phase == 2) {
                            canvas.drawText(g,
                                    new StringBuffer(String.valueOf(screen.landNames[battle.target]))
                                    .append("\u7684\u65b0\u4e3b\u4eba\u662f")
                                    .append(screen.players[screen.currentPlayer].name).append(".").toString(),
                                    canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 45, canvas.panelY + 100 - 42, 21, 0, 30, 42);
                            break;
                        }
                        if (battle.phase == 3) {
                            canvas.drawText(g, battle.labels[3], canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 45, canvas.panelY + 100 - 42, 21, 0, 30, 42);
                        }
                        break;

                    case 4:
                        battle.drawHeader(g);
                        canvas.drawText(g,
                                new StringBuffer(String.valueOf(screen.players[screen.currentPlayer].name)).append(battle.labels[2])
                                .toString(), canvas.centerX - 65, canvas.panelY + 115);
                        GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 40, canvas.panelY + 100 - 11, 0, 0, 9, 11);
                        // The second sprite is drawn only while frame5 > 2, so it flickers in and
                        // out as frame5 cycles.
                        if (canvas.frame5 > 2) {
                            GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 35, canvas.panelY + 100 - 20 - 6, 10, 0, 11, 20);
                        }
                        screen.drawFigure(g, screen.currentPlayer, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        canvas.drawPrevKey(g);
                        break;

                    case 5:
                        battle.drawHeader(g);
                        // As in skill 3, the name and lit portrait belong to the other of players
                        // 0 and 1.
                        if (screen.currentPlayer == 0) {
                            canvas.drawText(g,
                                    new StringBuffer(String.valueOf(screen.players[1].name)).append(battle.labels[2])
                                    .toString(), canvas.centerX - 65, canvas.panelY + 115);
                            screen.drawPortraitLit(g, 1, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        } else {
                            canvas.drawText(g,
                                    new StringBuffer(String.valueOf(screen.players[0].name)).append(battle.labels[2])
                                    .toString(), canvas.centerX - 65, canvas.panelY + 115);
                            screen.drawPortraitLit(g, 0, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        }
                        // The sprite switches from the small 10 by 15 frame to the 19 by 36 frame
                        // once frame5 reaches 2.
                        if (canvas.frame5 < 2) {
                            GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 40, canvas.panelY + 85, 0, 0, 10, 15);
                        } else {
                            GameCanvas.drawImageRegion(g, battle.sprite, canvas.centerX - 49, canvas.panelY + 64, 11, 0, 19, 36);
                        }
                        canvas.drawPrevKey(g);
                        break;

                    case 6:
                        battle.drawHeader(g);
                        battle.drawMessage(g);
                        break;

                    case 7:
                        battle.drawHeader(g);
                        battle.drawResult(g);
                        break;

                    default:
                        break;
                }
                return;
            }
            case 34:
                paintState34(g);
                return;
            case 35:
                paintState35(g);
                return;
            case 36:
                return;
            case 37:
                paintState37(g);
                return;
            case 38:
                paintState38(g);
                return;
            // in-game menu with icons
            case 39: {
                // Same box and row spacing as the pause menu, but each row also has an icon at
                // about centerX - 45. A selected row alternates between its large icon frame
                // (sheet row y 20) while frame5 < 4 and the small frame otherwise. An unselected
                // row shows the small frame.
                GameCanvas canvas = this.game;
                canvas.panelY = canvas.centerY - 50;
                g.setColor(105, 62, 168);
                GameCanvas.drawBox(g, canvas.centerX - 65, canvas.panelY, 120, 130);
                GameCanvas.font.setColor(-1);
                if (this.menuIndex == 0) {
                    GameCanvas.font.drawString(g, "1.\u5fc5\u6740\u6280\u80fd", canvas.centerX - 17 + canvas.frame5 / 4, canvas.panelY + 10);
                    if (canvas.frame5 < 4) {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45 - 3, canvas.panelY - 8 + 10, 40, 20, 24, 28);
                    } else {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY - 4 + 10, 29, 0, 16, 19);
                    }
                } else {
                    GameCanvas.font.drawString(g, "1.\u5fc5\u6740\u6280\u80fd", canvas.centerX - 17, canvas.panelY + 10);
                    // An unselected row 0 shows the icon at source x 29 only when slot is non-zero
                    // and the current player's energy equals exactly 10. Otherwise it uses the
                    // alternate icon at source x 105.
                    if (canvas.slot != 0 && this.players[this.currentPlayer].energy == 10) {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY - 4 + 10, 29, 0, 16, 19);
                    } else {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY - 4 + 10, 105, 0, 16, 19);
                    }
                }
                if (this.menuIndex == 1) {
                    GameCanvas.font.drawString(g, "2.\u6301\u6709\u9053\u5177", canvas.centerX - 17 + canvas.frame5 / 4, canvas.panelY + 35);
                    if (canvas.frame5 < 4) {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45 - 2, canvas.panelY + 25 - 6 + 10, 14, 20, 25, 24);
                    } else {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 25 - 3 + 10, 10, 0, 18, 17);
                    }
                } else {
                    GameCanvas.font.drawString(g, "2.\u6301\u6709\u9053\u5177", canvas.centerX - 17, canvas.panelY + 35);
                    // Likewise, an unselected row 1 uses the icon at source x 10 only when slot is
                    // non-zero and itemFlags[0][0] is set, and the icon at source x 86 otherwise.
                    if (canvas.slot != 0 && canvas.itemFlags[0][0] != 0) {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 25 - 3 + 10, 10, 0, 18, 17);
                    } else {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 25 - 3 + 10, 86, 0, 18, 17);
                    }
                }
                if (this.menuIndex == 2) {
                    GameCanvas.font.drawString(g, "3.\u571f\u5730\u4fe1\u606f", canvas.centerX - 17 + canvas.frame5 / 4, canvas.panelY + 60);
                    if (canvas.frame5 < 4) {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 50, canvas.panelY + 50 - 8 + 10, 65, 20, 27, 28);
                    } else {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 50 - 3 + 10, 46, 0, 18, 19);
                    }
                } else {
                    GameCanvas.font.drawString(g, "3.\u571f\u5730\u4fe1\u606f", canvas.centerX - 17, canvas.panelY + 60);
                    canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 50 - 3 + 10, 46, 0, 18, 19);
                }
                if (this.menuIndex == 3) {
                    GameCanvas.font.drawString(g, "4.\u8d22\u4ea7\u4fe1\u606f", canvas.centerX - 17 + canvas.frame5 / 4, canvas.panelY + 85);
                    if (canvas.frame5 < 4) {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45 - 4, canvas.panelY + 75 - 6 + 10, 93, 20, 28, 25);
                    } else {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 75 - 3 + 10, 65, 0, 20, 18);
                    }
                } else {
                    GameCanvas.font.drawString(g, "4.\u8d22\u4ea7\u4fe1\u606f", canvas.centerX - 17, canvas.panelY + 85);
                    canvas.drawClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 75 - 3 + 10, 65, 0, 20, 18);
                }
                if (this.menuIndex == 4) {
                    GameCanvas.font.drawString(g, "5.\u80dc\u5229\u6761\u4ef6", canvas.centerX - 17 + canvas.frame5 / 4,
                            canvas.panelY + 110);
                    if (canvas.frame5 < 4) {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 43 - 2, canvas.panelY + 100 - 6 + 10, 0, 20, 13, 25);
                    } else {
                        canvas.drawClipped(g, this.iconSheet, canvas.centerX - 43, canvas.panelY + 100 - 2 + 10, 0, 0, 9, 17);
                    }
                } else {
                    GameCanvas.font.drawString(g, "5.\u80dc\u5229\u6761\u4ef6", canvas.centerX - 17, canvas.panelY + 110);
                    canvas.drawClipped(g, this.iconSheet, canvas.centerX - 43, canvas.panelY + 100 - 2 + 10, 0, 0, 9, 17);
                }
                canvas.drawOkKey(g);
                canvas.drawCancelKey(g);
                return;
            }
            // victory conditions
            case 40: {
                // The content depends on canvas.slot. Slot 0 shows fixed text, and slot 1 shows
                // labels[0] with both players' progress against labels[1]. Any other slot repeats
                // the city summary of state 22. This panel ends with the next key rather than OK.
                GameCanvas canvas = this.game;
                canvas.panelY = canvas.centerY - 90;
                canvas.drawPopup(g, 140);
                canvas.text.reset();
                canvas.drawText(g, "\u80dc\u5229\u6761\u4ef6", canvas.centerX - 22, canvas.panelY + 10);

                if (canvas.slot == 0) {
                    canvas.drawText(g,
                            "\u4f20\u7edf\u6a21\u5f0f\u7684\u80dc\u5229\u6761\u4ef6\u662f\u8d2d\u4e70\u66f4\u591a\u7684\u5730\u548c\u5efa\u7b51\u7269\u8ba9\u5bf9\u65b9\u7834\u4ea7. \u4e0d\u9002\u7528\u65b0\u8ffd\u52a0\u7684\u5404\u79cd\u89c4\u5219.",
                            canvas.centerX - 65, canvas.panelY + 30);
                } else if (canvas.slot == 1) {
                    canvas.drawText(g, this.labels[0], canvas.centerX - 65, canvas.panelY + 30);
                    // Each counter reads as "[progress/labels[1]]", placed under that player's
                    // portrait at centerX - 40 and centerX + 40.
                    canvas.drawText(g,
                            new StringBuffer("[").append(this.players[0].progress).append("/").append(this.labels[1]).append("]")
                            .toString(), canvas.centerX - 60, canvas.panelY + 150);
                    canvas.drawText(g,
                            new StringBuffer("[").append(this.players[1].progress).append("/").append(this.labels[1]).append("]")
                            .toString(), canvas.centerX + 18, canvas.panelY + 150);
                    this.drawPortrait(g, 0, canvas.centerX - 40, canvas.panelY + 145, true, true, false);
                    this.drawPortrait(g, 1, canvas.centerX + 40, canvas.panelY + 145, true, true, false);
                } else {
                    this.hud.drawCityCard(g, this.amount, canvas.centerX - 42, canvas.panelY + 50);
                    MapRenderer.drawCityName(g, canvas.centerX, canvas.panelY + 60, this.amount);
                    canvas.drawText(g,
                            new StringBuffer("\u6240\u6301\u6709\u7684\u5730(\u89d2 +1\u5206)|\u97e9\u56fd\u72ec\u5360(+5\u5206)|\u72ec\u5360\u4ea4\u901a\u624b\u6bb5(+5\u5206)|")
                            .append(this.landNames[this.amount]).append(" \u8d2d\u4e70(+3\u5206)|\u603b\u5206X")
                            .append("\u5165\u573a\u8d39\u9762\u5305").append(this.centerX).append("\u4e2a").toString(),
                            canvas.centerX - 58, canvas.panelY + 90);
                }

                canvas.drawNextKey(g);
                return;
            }
            // give-up confirmation
            case 41: {
                // The current player's lit portrait sits above the question, and drawChoice marks
                // the option at menuIndex.
                GameCanvas canvas = this.game;
                canvas.panelY = canvas.centerY - 75;
                canvas.drawPopup(g, 120);
                canvas.drawText(g, "\u653e\u5f03", canvas.centerX - 18, canvas.panelY + 9);
                this.drawPortraitLit(g, this.currentPlayer, canvas.centerX, canvas.panelY + 60, true, true, false);
                canvas.text.reset();
                canvas.drawText(g, "\u8981\u653e\u5f03\u8fdb\u884c\u4e2d\u7684\u6e38\u620f\u4e48?",
                        canvas.centerX - 65, canvas.panelY + 70);
                canvas.drawChoice(g, this.menuIndex, canvas.panelY + 130);
                return;
            }
            case 42:
                paintState42(g);
                return;
            case 43:
                // The helper is drawn only when playerTypes for the current player is 1. Any other
                // type falls through to the end of paint with only the background drawn.
                if (this.game.playerTypes[currentPlayer] == 1) {
                    paintState43(g);
                    return;
                }
                break;
            case 44:
                paintState44(g);
                return;
            case 45:
                paintState45(g);
                return;
            case 46:
                // State 46 also skipped paintBackground above, so when playerTypes is not 1
                // nothing at all is painted in this state.
                if (this.game.playerTypes[currentPlayer] == 1) {
                    paintState46(g);
                    return;
                }
                break;
            // Uses break instead of return; both end paint, since nothing follows the switch.
            case 52:
                paintState52(g);
                break;
            case 53:
                paintState53(g);
                return;
            case 54:
                // The GoldKeyCard object draws this state's whole overlay itself.
                this.sound.draw(g);
                return;
            case 55:
                paintState55(g);
                return;
            case 56:
                paintState56(g);
                return;
            case 57:
                paintState57(g);
                return;
            case 58:
                paintState58(g);
                return;
            case 59:
                paintState59(g);
                return;
            case 60:
                paintState60(g);
                return;
            case 61:
                paintState61(g);
                return;
            case 62:
                paintState62(g);
                return;
            case 63:
                paintState63(g);
                return;
            case 64:
                paintState64(g);
                return;
            case 65:
                paintState65(g);
                return;
            // return-to-main-menu confirmation
            case 141: {
                // The background painted earlier is covered by this full-screen fill. The prompt
                // is drawn with the plain Graphics string call, anchored at its top centre at
                // screen mid-point.
                GameCanvas canvas = this.game;
                g.setColor(16777215);
                g.fillRect(0, 0, canvas.screenW, canvas.screenH);
                g.setColor(0);
                g.drawString("\u662f\u5426\u8981\u8fd4\u56de\u4e3b\u83dc\u5355", canvas.screenW / 2,
                        canvas.screenH / 2, Graphics.TOP | Graphics.HCENTER);
                // Passes null for the middle soft key, so only the left and right labels are
                // supplied.
                canvas.drawSoftKeys(g, "\u786e\u8ba4", null, "\u8fd4\u56de");
                return;
            }
            // States with no case here, including 17 and 18, end with whatever the earlier chain
            // painted.
            default:
                break;
        }
    }
}
