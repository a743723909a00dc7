/*
 * Runs an item shop panel over the inventory row game.itemCounts[0], where each entry holds an
 * item id plus one and zero means empty. In panelMode 1, selectedSlot indexes a 20-item catalog
 * whose names, help texts and prices are loaded from three data files. In panelMode 0, it indexes
 * an inventory slot instead. handleShopKey deducts the price and fills slotItems with three
 * candidates. paintDrawChoice and handleChoiceKey then let the player put one into the first empty
 * slot, and paintDrawResult shows the candidates. The key handlers and purchaseItem signal the
 * next step only by setting phase.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemShop {
    GameCanvas game;
    private Image itemIconImage;
    private Image itemSelectImage;
    private Image goldKeyImage;
    /**
     * Three zero-based catalog indices for a draw; written by handleShopKey and read by the choice
     * and result screens.
     */
    private int[] slotItems;
    /**
     * Catalog index 0 to 19 while browsing (panelMode 1), inventory slot index while inspecting
     * (panelMode 0).
     */
    int selectedSlot;
    /**
     * 0 or 1 on the confirm/cancel prompts, where 0 confirms; 0 to 2 on the three-way draw choice.
     */
    int optionCursor;
    int panelMode;
    int phase;

    /**
     * Starts in browsing mode; each data file supplies 20 strings, one per catalog entry.
     */
    public ItemShop(GameCanvas game) {
        this.game = game;
        this.panelMode = 1;
        this.slotItems = new int[3];
        this.itemIconImage = game.loadImage("imgItemIcon");
        this.itemSelectImage = game.loadImage("imgItemSelect");
        this.goldKeyImage = game.loadImage("goldkey");
        this.game.itemLabels = this.game.store.readStrings("/ITEMHELP.dat", 20);
        this.game.itemNames = this.game.store.readStrings("/ITEMNAME.dat", 20);
        this.game.itemCosts = this.game.store.readStrings("/ITEMPRICE.dat", 20);
    }

    /**
     * Draws an empty 18x18 outline for id 0. Otherwise it cuts a 19x19 icon from a sheet laid out
     * four per row on a 20-pixel grid, so id 6 gives icon 5 at source (20, 20).
     */
    public final void drawSlot(Graphics g, int x, int y, int itemId) {
        if (itemId == 0) {
            g.setColor(255, 255, 255);
            game.drawClipRect(g, x, y, 18, 18);
            return;
        }
        int icon = itemId - 1;
        game.drawImageClipped(g, itemIconImage, x, y, 20 * (icon % 4), (icon / 4) * 20, 19, 19);
    }

    public final void paint(Graphics g) {
        int i;

        g.setColor(249, 112, 0);
        game.fillClipRectAlt(g, game.centerX - 80, game.panelY + 135, 160, 65);

        if (panelMode == 0) {
            g.setColor(255, 255, 255);
            game.drawClipRect(g, game.centerX - 46 + selectedSlot * 25, game.panelY + 39, 20, 20);
            if (game.blink == 0) {
                game.drawClipRect(g, game.centerX - 47 + selectedSlot * 25, game.panelY + 38, 22, 22);
            }
            // Twenty markers in four rows of five, 30 pixels apart, with odd rows 15 pixels
            // further left; for example, i = 7 (row 1, column 2) lands at centerX-16, panelY+84.
            for (i = 0; i < 20; i++) {
                if ((i / 5) % 2 == 0) {
                    game.drawImageClipped(g, itemSelectImage, game.centerX - 55 + i % 5 * 30 - 6, game.panelY + 75 + i / 5 * 15 - 6, 24, 0, 12, 12);
                } else {
                    game.drawImageClipped(g, itemSelectImage, game.centerX - 70 + i % 5 * 30 - 6, game.panelY + 75 + i / 5 * 15 - 6, 24, 0, 12, 12);
                }
            }
            game.text.resetMargins();
            // Inventory entries hold id plus one, so one is subtracted before indexing the name
            // and help arrays; catalog indices from 11 up get the extra suffix.
            if (game.itemCounts[0][selectedSlot] > 0) {
                drawSlot(g, game.centerX - 65, game.panelY + 140, game.itemCounts[0][selectedSlot]);
                if (game.itemCounts[0][selectedSlot] - 1 < 11) {
                    game.drawText(g, game.itemNames[game.itemCounts[0][selectedSlot] - 1], game.centerX - 40, game.panelY + 140);
                } else {
                    game.drawText(g, game.itemNames[game.itemCounts[0][selectedSlot] - 1] + "[抽取专用]", game.centerX - 40, game.panelY + 140);
                }
                game.drawText(g, game.itemLabels[game.itemCounts[0][selectedSlot] - 1], game.centerX - 65, game.panelY + 170);
                game.drawDiscardKey(g);
            } else {
                game.drawText(g, "空着的插槽. 按下方的键移动, 购买需要的道具.", game.centerX - 65, game.panelY + 140);
            }
        } else if (panelMode == 1) {
            for (i = 0; i < 20; i++) {
                if ((i / 5) % 2 == 0) {
                    if (i != selectedSlot) {
                        game.drawImageClipped(g, itemSelectImage, game.centerX - 55 + i % 5 * 30 - 6, game.panelY + 75 + i / 5 * 15 - 6, 24, 0, 12, 12);
                    } else {
                        // The selected marker uses the 23x23 source region and a -11 offset
                        // instead of -6, which keeps it centred on the same point as the small
                        // marker.
                        game.drawImageClipped(g, itemSelectImage, game.centerX - 55 + i % 5 * 30 - 11, game.panelY + 75 + i / 5 * 15 - 11, 0, 0, 23, 23);
                    }
                } else if (i != selectedSlot) {
                    game.drawImageClipped(g, itemSelectImage, game.centerX - 70 + i % 5 * 30 - 6, game.panelY + 75 + i / 5 * 15 - 6, 24, 0, 12, 12);
                } else {
                    game.drawImageClipped(g, itemSelectImage, game.centerX - 70 + i % 5 * 30 - 11, game.panelY + 75 + i / 5 * 15 - 11, 0, 0, 23, 23);
                }
            }
            // Adding one turns the catalog index into the one-based id that drawSlot expects.
            drawSlot(g, game.centerX - 65, game.panelY + 140, selectedSlot + 1);
            game.text.resetMargins();
            if (selectedSlot < 11) {
                game.drawText(g, game.itemNames[selectedSlot], game.centerX - 43, game.panelY + 140);
            } else {
                game.drawText(g, game.itemNames[selectedSlot] + "[抽取专用]", game.centerX - 43, game.panelY + 140);
            }
            game.drawText(g, "价格:面包" + game.itemCosts[selectedSlot] + "个", game.centerX - 43, game.panelY + 155);
            game.drawText(g, String.valueOf(game.itemLabels[selectedSlot]), game.centerX - 65, game.panelY + 170);
            game.drawBuyKey(g);
        }
        game.drawPrevKey(g);
    }

    /**
     * Scans the first four inventory entries for the first zero and stores the chosen item there.
     * It then deducts the parsed price and saves items, then cards, before moving to phase 3.
     * Integer.parseInt throws NumberFormatException if a price string is not numeric.
     */
    public final void purchaseItem() {
        int slot = 0;
        while (slot < 4 && game.itemCounts[0][slot] != 0) {
            slot++;
        }
        game.itemCounts[0][slot] = selectedSlot + 1;
        game.coins[0] -= Integer.parseInt(game.itemCosts[selectedSlot]);
        game.saveItems();
        game.saveCards();
        phase = 3;
    }

    /**
     * The codes 53, 52 and 54 are the character codes of the digits 5, 4 and 6. Key -8 resets and
     * falls through into default, which only breaks.
     */
    public final void handleShopKey(int key) {
        int slot;
        switch (key) {
            case -8:
                game.sound.playSound(55, false);
                optionCursor = 0;
                phase = 0;
            default:
                break;
            case -6:
            case -5:
            case 53:
                if (optionCursor == 0) {
                    // When the player can afford the item, the candidates are drawn and the price
                    // is taken now, before any pick. Otherwise a message naming the price is built
                    // and phase becomes 10.
                    if (game.coins[0] >= Integer.parseInt(game.itemCosts[selectedSlot])) {
                        game.sound.playSound(51, false);
                        // two random picks plus the chosen item at a random position
                        for (slot = 0; slot < 3; slot++) {
                            slotItems[slot] = game.randomInt(0, 11);
                        }
                        slotItems[game.randomInt(0, 3)] = selectedSlot;
                        game.coins[0] -= Integer.parseInt(game.itemCosts[selectedSlot]);
                        game.saveCards();
                        phase = 6;
                    } else {
                        game.sound.playSound(55, false);
                        game.message = game.itemNames[selectedSlot] + "抽取道具需要" + game.itemCosts[selectedSlot] + "个面包.";
                        phase = 10;
                    }
                } else {
                    game.sound.playSound(55, false);
                    optionCursor = 0;
                    phase = 0;
                }
                break;
            case -4:
            case -3:
            case 52:
            case 54:
                game.sound.playSound(2, false);
                optionCursor = optionCursor == 0 ? 1 : 0;
                break;
        }
    }

    /**
     * Resets panelY to 50 above centre and draws three closed keys 43 pixels apart. A pointer over
     * the key at optionCursor is raised by twice game.blink pixels.
     */
    public final void paintDrawChoice(Graphics g) {
        game.panelY = game.centerY - 50;
        g.setColor(249, 112, 0);
        game.fillClipRectAlt(g, game.centerX - 80, game.panelY, 160, 100);
        game.fillClipRectAlt(g, game.centerX - 80, game.panelY + 105, 160, 35);
        game.text.resetMargins();
        game.drawText(g, "请选择", game.centerX - 65, game.panelY + 110);
        game.drawOkKey(g);
        for (int i = 0; i < 3; i++) {
            game.drawImageRegion(g, goldKeyImage, game.centerX - 60 + i * 43, game.panelY + 17 + 15, 0, 25, 35, 15);
            game.drawImageRegion(g, goldKeyImage, game.centerX - 60 + i * 43, game.panelY + 7 + 15, 0, 14, 35, 10);
        }
        game.drawImageRegion(g, goldKeyImage, game.centerX - 50 + optionCursor * 43, game.panelY + 5 - (game.blink << 1), 38, 0, 17, 28);
    }

    /**
     * Confirm adds one to the chosen zero-based candidate to make an inventory id and stores it in
     * the first zero among the first four entries. Left and right wrap the cursor: right from 2
     * goes to 0, and left from 0 goes to 2.
     */
    public final void handleChoiceKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 53:
                int slot = 0;
                while (slot < 4 && game.itemCounts[0][slot] != 0) {
                    slot++;
                }
                game.itemCounts[0][slot] = slotItems[optionCursor] + 1;
                game.saveItems();
                game.sound.playSound(50, false);
                phase = 8;
                break;
            case -4:
            case 54:
                optionCursor = optionCursor == 2 ? 0 : optionCursor + 1;
                break;
            case -3:
            case 52:
                optionCursor = optionCursor == 0 ? 2 : optionCursor - 1;
                break;
        }
    }

    /**
     * Uses the same layout as paintDrawChoice, but with opened keys and each candidate's icon
     * beneath; only the icon under the cursor is lifted by game.blink.
     */
    public final void paintDrawResult(Graphics g) {
        game.panelY = game.centerY - 50;
        g.setColor(249, 112, 0);
        game.fillClipRectAlt(g, game.centerX - 80, game.panelY, 160, 100);
        game.fillClipRectAlt(g, game.centerX - 80, game.panelY + 105, 160, 35);
        game.text.resetMargins();
        game.drawText(g, game.itemNames[slotItems[optionCursor]] + " 抽取道具需要.", game.centerX - 65, game.panelY + 110);
        for (int i = 0; i < 3; i++) {
            game.drawImageRegion(g, goldKeyImage, game.centerX - 60 + i * 43, game.panelY + 17 + 15, 0, 25, 35, 15);
            game.drawImageRegion(g, goldKeyImage, game.centerX - 61 + i * 43, game.panelY + 17 + 2, 0, 0, 37, 13);
            if (i != optionCursor) {
                drawSlot(g, game.centerX - 52 + i * 43, game.panelY + 65, slotItems[i] + 1);
            } else {
                drawSlot(g, game.centerX - 52 + i * 43, game.panelY + 65 - game.blink, slotItems[i] + 1);
            }
        }
        game.drawImageRegion(g, goldKeyImage, game.centerX - 50 + optionCursor * 43, game.panelY + 5 - (game.blink << 1), 38, 0, 17, 28);
        game.drawOkKey(g);
    }

    /**
     * Confirm with optionCursor 0 empties the inventory slot at selectedSlot and closes the gap;
     * with 1 it only saves. Either way, the cursor resets and phase returns to 0.
     */
    public final void handleResultKey(int key) {
        switch (key) {
            case -8:
                game.sound.playSound(55, false);
                optionCursor = 0;
                phase = 0;
            default:
                break;
            case -6:
            case -5:
            case 53:
                game.sound.playSound(55, false);
                int slot;
                if (optionCursor == 0) {
                    game.itemCounts[0][selectedSlot] = 0;
                    // shift the following items down to close the gap
                    for (slot = 0; slot < 3; slot++) {
                        if (game.itemCounts[0][selectedSlot] == 0) {
                            for (int i = selectedSlot; i < 4; i++) {
                                game.itemCounts[0][i] = game.itemCounts[0][i + 1];
                                game.itemCounts[0][i + 1] = 0;
                            }
                        }
                    }
                }
                game.saveItems();
                optionCursor = 0;
                phase = 0;
                break;
            case -4:
            case -3:
                game.sound.playSound(2, false);
                optionCursor = optionCursor == 0 ? 1 : 0;
                break;
        }
    }
}
