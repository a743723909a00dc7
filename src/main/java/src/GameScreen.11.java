/*
 * Draws one frame of the board view and works out what an owned board slot is worth. paint2 lays
 * down the background, fixed scenery and player markers. It then walks the forty slots side by
 * side: corner 20, slots 21–29, corner 30, 31–39, 19–11, corner 10, 9–1 and corner 0. Each tile is
 * skipped when off screen, and upgraded properties get extra layers stacked beneath them. After
 * the board come the remaining player pieces, the top and side slot strips and the oven panel.
 * computeSlotValue combines per-slot price tables with the owner's flags and the house count to
 * give a slot's value.
 */
package src;
import javax.microedition.lcdui.Graphics;

final class GameScreen {
   GameCanvas game;
   /**
    * Indexed by owner slot minus one as returned by getOwnerSlot, so owner 0 means unowned and
    * owners 1–4 map to entries 0–3.
    */
   PlayerSlot[] players;
   MapRenderer hud;
   StringBuffer buffer;
   int waitCounter;
   /**
    * Scroll offset subtracted from world coordinates when drawing goes through this class's own
    * game reference.
    */
   int offsetX;
   int offsetY;
   /**
    * Index into players for the current player.
    */
   int currentPlayer;
   int[] baseValues;
   int[] bonusValues;
   /**
    * Fallback value per slot, used by computeSlotValue when no digit of the slot matches 1, 2 or
    * 3.
    */
   int[] baseScores;
   /**
    * Per-slot amounts that computeSlotValue adds for a digit of 1 (scoreA), 2 (buildingTolls) or 3
    * (hotelTolls).
    */
   int[] scoreA;
   int[] buildingTolls;
   int[] hotelTolls;

   /**
    * Paints back to front, so anything drawn later covers what came before. Reordering these
    * blocks changes which sprites hide which.
    */
   public final void paint2(Graphics g) {
      int b;
      // The slot value chooses the background argument: 0 uses 0, 1 uses the first player's index,
      // and 2 uses savedScore. Any other value draws no background.
      if(this.hud.game.slot == 0) {
         this.hud.drawBackground(g, 0);
      } else if(this.hud.game.slot == 1 || this.hud.game.slot == 2) {
         if(this.hud.game.slot == 1) {
            b = this.hud.game.player.players[0].index;
         } else {
            b = this.hud.game.savedScore;
         }

         this.hud.drawBackground(g, b);
      }

      // Positions are world coordinates, and subtracting the scroll offset gives the screen
      // position; for example, 406 with offsetX 100 draws at x 306.
      this.hud.game.drawImageClipped(g, this.hud.bankBgImage, 406 - this.hud.game.player.offsetX, 215 - this.hud.game.player.offsetY, 0, 0, 71, 91);
      // Subtracting 13 (half of the 26 width) and 29 (the full height) anchors this image by its
      // bottom centre at world point 442,285.
      this.hud.game.drawImageClipped(g, this.hud.bankUiImage, 442 - this.hud.game.player.offsetX - 13, 285 - this.hud.game.player.offsetY - 29, 0, 0, 26, 29);
      this.hud.game.drawImageClipped(g, this.hud.islandBgImage, 166 - this.hud.game.player.offsetX, 189 - this.hud.game.player.offsetY, 0, 0, 51, 40);
      this.hud.game.drawImageClipped(g, this.hud.islandBgImage, 211 - this.hud.game.player.offsetX, 176 - this.hud.game.player.offsetY, 0, 0, 51, 40);
      this.hud.game.drawImageClipped(g, this.hud.islandBgImage, 258 - this.hud.game.player.offsetX, 166 - this.hud.game.player.offsetY, 0, 0, 51, 40);
      this.hud.game.drawImageClipped(g, this.hud.islandBgImage, 246 - this.hud.game.player.offsetX, 202 - this.hud.game.player.offsetY, 0, 0, 51, 40);
      // A party slot counts only when its partySlots entry is positive. A nonzero tick puts the
      // marker at a fixed island spot; otherwise a positive sellPrice puts it in the row near x
      // 661–696, y 212. Slots run 3 down to 0, so player 0's marker lands on top.
      if(this.hud.game.partySlots[3] > 0) {
         if(this.hud.game.player.players[3].tick > 0) {
            this.hud.game.player.drawPlayerMarker(g, 3, 282 - this.hud.game.player.offsetX, 179 - this.hud.game.player.offsetY);
         } else if(this.hud.game.player.players[3].sellPrice > 0) {
            this.hud.game.player.drawPlayerMarker(g, 3, 671 - this.hud.game.player.offsetX, 212 - this.hud.game.player.offsetY);
         }
      }

      if(this.hud.game.partySlots[2] > 0) {
         if(this.hud.game.player.players[2].tick > 0) {
            this.hud.game.player.drawPlayerMarker(g, 2, 270 - this.hud.game.player.offsetX, 215 - this.hud.game.player.offsetY);
         } else if(this.hud.game.player.players[2].sellPrice > 0) {
            this.hud.game.player.drawPlayerMarker(g, 2, 684 - this.hud.game.player.offsetX, 212 - this.hud.game.player.offsetY);
         }
      }

      if(this.hud.game.partySlots[1] > 0) {
         if(this.hud.game.player.players[1].tick > 0) {
            this.hud.game.player.drawPlayerMarker(g, 1, 235 - this.hud.game.player.offsetX, 188 - this.hud.game.player.offsetY);
         } else if(this.hud.game.player.players[1].sellPrice > 0) {
            this.hud.game.player.drawPlayerMarker(g, 1, 696 - this.hud.game.player.offsetX, 212 - this.hud.game.player.offsetY);
         }
      }

      if(this.hud.game.partySlots[0] > 0) {
         if(this.hud.game.player.players[0].tick > 0) {
            this.hud.game.player.drawPlayerMarker(g, 0, 190 - this.hud.game.player.offsetX, 201 - this.hud.game.player.offsetY);
         } else if(this.hud.game.player.players[0].sellPrice > 0) {
            this.hud.game.player.drawPlayerMarker(g, 0, 661 - this.hud.game.player.offsetX, 212 - this.hud.game.player.offsetY);
         }
      }

      // These island and space pieces are drawn after the markers, so they overlap them and leave
      // the markers partly behind scenery.
      this.hud.game.drawImageClipped(g, this.hud.islandBgImage, 144 - this.hud.game.player.offsetX, 189 - this.hud.game.player.offsetY, 87, 0, 25, 18);
      this.hud.game.drawImageClipped(g, this.hud.islandBgImage, 292 - this.hud.game.player.offsetX, 202 - this.hud.game.player.offsetY, 87, 0, 25, 18);
      this.hud.game.drawImageClipped(g, this.hud.islandBgImage, 311 - this.hud.game.player.offsetX, 187 - this.hud.game.player.offsetY, 86, 19, 30, 21);
      this.hud.game.drawImageClipped(g, this.hud.islandBgImage, 216 - this.hud.game.player.offsetX, 197 - this.hud.game.player.offsetY, 52, 0, 34, 41);
      this.hud.game.drawImageClipped(g, this.hud.spaceBgImage, 621 - this.hud.game.player.offsetX, 173 - this.hud.game.player.offsetY, 0, 56, 21, 19);
      this.hud.game.drawImageClipped(g, this.hud.spaceBgImage, 643 - this.hud.game.player.offsetX, 165 - this.hud.game.player.offsetY, 22, 59, 16, 14);
      this.hud.game.drawImageClipped(g, this.hud.spaceBgImage, 628 - this.hud.game.player.offsetX, 174 - this.hud.game.player.offsetY, 0, 0, 101, 55);
      this.hud.game.drawImageClipped(g, this.hud.socialBgImage, 375 - this.hud.game.player.offsetX, 110 - this.hud.game.player.offsetY, 0, 0, 131, 65);
      // The current money total is drawn as a number at world point 475,151.
      this.hud.game.drawNumberIconLeft(g, (new StringBuffer(String.valueOf(this.hud.game.player.money))).toString(), 475 - this.hud.game.player.offsetX, 151 - this.hud.game.player.offsetY, 0);
      // Corner slot 20. The rectangle test takes right, left, bottom, top and skips the tile and
      // its icon when it is off screen.
      int x = 399 - this.hud.game.player.offsetX;
      int y = 50 - this.hud.game.player.offsetY;
      if(this.hud.game.isRectOnScreen(x + 85, x, y + 39, y)) {
         this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 40, 85, 39);
         if(this.hud.game.slot > 0 && this.hud.game.player.getSlotIconCount(20) > 0) {
            this.hud.drawSlotIcon(g, 20);
         }
      }

      // Slots 21 to 29 step 39 right and 13 down per slot; for example, slot 25 sits at 603,119
      // before the offset. Because y grows along the loop, each lower tile covers the one behind
      // it.
      for(b = 21; b < 30; ++b) {
         x = 447 + (b - 21) * 39 - this.hud.game.player.offsetX;
         y = 67 + (b - 21) * 13 - this.hud.game.player.offsetY;
         if(this.hud.game.isRectOnScreen(x + 76, x, y + 36, y)) {
            // For an owned slot, an extra copy of the tile is drawn first and y is raised. The
            // real tile then sits on top, and the copy shows as a thicker base.
            if(this.hud.game.slot > 0 && this.hud.game.player.getOwnerSlot(b) > 0) {
               // An owner whose colCount is 17 lifts every slot in this row by 10. Slot 22 gets no
               // base copy.
               if(this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].colCount == 17) {
                  if(b == 25 || b == 28) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  } else if(b != 22) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 75, 76, 36);
                  }

                  y -= 10;
               } else if((!this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].soundOn || b != 25) && (!this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].musicOn || b != 28)) {
                  if(this.hud.game.player.getHouseCount(b) > 1) {
                     if(b == 25 || b == 28) {
                        this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                     } else if(b != 22) {
                        this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 75, 76, 36);
                     }

                     y -= (this.hud.game.player.getHouseCount(b) >> 1) * 5;
                  }
               } else {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  y -= 10;
               }
            }

            // Top tile per slot: 22 uses a plain piece with no flag or owner tag, and 25 and 28
            // add an object sprite above the tile. All other slots use the common piece.
            if(b == 22) {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 0, 76, 36);
            } else if(b == 25) {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
               this.hud.game.drawImageClipped(g, this.hud.objectImage, x + 22, y - 26, 133, 38, 47, 41);
            } else if(b == 28) {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
               GameCanvas.drawImageRegion(g, this.hud.objectImage, x + 20, y - 23, 84, 35, 46, 47);
            } else {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 75, 76, 36);
            }

            if(b != 22 && b != 25 && b != 28) {
               this.hud.drawFlagIcon(g, x, y + 15, b);
            }

            // The owner tag is cut from usernameImage at column (owner - 1) * 19, so owner 3 reads
            // from x 38. This side uses the top strip of the image, row 0 with height 12.
            if(b != 22 && this.hud.game.player.getOwnerSlot(b) > 0) {
               this.hud.game.drawImageClipped(g, this.hud.usernameImage, x + 14, y + 21, (this.hud.game.player.getOwnerSlot(b) - 1) * 19, 0, 18, 12);
            }

            if(this.hud.game.slot > 0 && this.hud.game.player.getSlotIconCount(b) > 0) {
               this.hud.drawSlotIcon(g, b);
            }
         }
      }

      // Corner slot 30, with an object drawn 51 above the tile.
      x = 798 - this.hud.game.player.offsetX;
      y = 184 - this.hud.game.player.offsetY;
      if(this.hud.game.isRectOnScreen(x + 85, x, y + 39, y)) {
         this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 40, 85, 39);
         this.hud.game.drawImageClipped(g, this.hud.objectImage, x + 47, y - 51, 0, 28, 38, 56);
         if(this.hud.game.slot > 0 && this.hud.game.player.getSlotIconCount(30) > 0) {
            this.hud.drawSlotIcon(g, 30);
         }
      }

      // Slots 31 to 39 step 39 left and 13 down; for example, slot 35 sits at 603,252. Here
      // musicOn lifts 32 and soundOn lifts 39, and 35 gets no base copy under colCount 17.
      for(b = 31; b < 40; ++b) {
         x = 759 - (b - 31) * 39 - this.hud.game.player.offsetX;
         y = 200 + (b - 31) * 13 - this.hud.game.player.offsetY;
         if(this.hud.game.isRectOnScreen(x + 76, x, y + 36, y)) {
            if(this.hud.game.slot > 0 && this.hud.game.player.getOwnerSlot(b) > 0) {
               if(this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].colCount == 17) {
                  if(b == 32) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 0, 76, 36);
                  } else if(b == 38) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 38, 76, 36);
                  } else if(b == 39) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 80, 76, 36);
                  } else if(b != 35) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 0, 76, 36);
                  }

                  y -= 10;
               } else if(this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].musicOn && b == 32) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 0, 76, 36);
                  y -= 10;
               } else if(this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].soundOn && b == 39) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 80, 76, 36);
                  y -= 10;
               } else if(this.hud.game.player.getHouseCount(b) > 1) {
                  if(b == 32) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 0, 76, 36);
                  } else if(b == 38) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 38, 76, 36);
                  } else if(b == 39) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 80, 76, 36);
                  } else if(b != 35) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 0, 76, 36);
                  }

                  y -= (this.hud.game.player.getHouseCount(b) >> 1) * 5;
               }
            }

            // The top piece varies by slot: 32, 35, 38 and 39 each have their own, and 39 also
            // carries an object sprite drawn up and to the left.
            if(b == 32) {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 0, 76, 36);
            } else if(b == 35) {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 38, 76, 36);
            } else if(b == 38) {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 38, 76, 36);
            } else if(b == 39) {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 80, 76, 36);
               this.hud.game.drawImageClipped(g, this.hud.objectImage, x - 8, y - 25, 116, 0, 48, 34);
            } else {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 0, 76, 36);
            }

            // Slots 32, 35 and 38 get no flag, and 35 and 38 get no owner tag.
            if(b != 32 && b != 35 && b != 38) {
               this.hud.drawFlagIcon(g, x + 44, y + 21, b);
            }

            if(b != 35 && b != 38 && this.hud.game.player.getOwnerSlot(b) > 0) {
               // Owner tags on this side come from the lower strip of usernameImage, row 13 with
               // height 14.
               this.hud.game.drawImageClipped(g, this.hud.usernameImage, x + 58, y + 16, (this.hud.game.player.getOwnerSlot(b) - 1) * 19, 13, 18, 14);
            }
         }
      }

      // Slots 19 down to 11 run left and down from x 360; for example, slot 15 sits at 204,119.
      // Counting down keeps y growing, so nearer tiles paint last. Slots 12 and 17 share one plain
      // piece with no base copy, flag or owner tag, and only musicOn lifts 15.
      for(b = 19; b >= 11; --b) {
         x = 360 - (19 - b) * 39 - this.hud.game.player.offsetX;
         y = 67 + (19 - b) * 13 - this.hud.game.player.offsetY;
         if(this.hud.game.isRectOnScreen(x + 76, x, y + 36, y)) {
            if(this.hud.game.slot > 0 && this.hud.game.player.getOwnerSlot(b) > 0) {
               if(this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].colCount == 17) {
                  if(b == 15) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 75, 76, 36);
                  } else if(b != 12 && b != 17) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 74, 76, 36);
                  }

                  y -= 10;
               } else if(this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].musicOn && b == 15) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 75, 76, 36);
                  y -= 10;
               } else if(this.hud.game.player.getHouseCount(b) > 1) {
                  if(b == 15) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 75, 76, 36);
                  } else if(b != 12 && b != 17) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 74, 76, 36);
                  }

                  y -= (this.hud.game.player.getHouseCount(b) >> 1) * 5;
               }
            }

            if(b != 12 && b != 17) {
               if(b == 15) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 75, 76, 36);
                  this.hud.game.drawImageClipped(g, this.hud.objectImage, x - 25, y - 20, 54, 0, 61, 29);
               } else {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 74, 76, 36);
               }
            } else {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 38, 76, 36);
            }

            if(b != 12 && b != 15 && b != 17) {
               this.hud.drawFlagIcon(g, x + 44, y + 21, b);
            }

            if(b != 12 && b != 17 && this.hud.game.player.getOwnerSlot(b) > 0) {
               this.hud.game.drawImageClipped(g, this.hud.usernameImage, x + 58, y + 15, (this.hud.game.player.getOwnerSlot(b) - 1) * 19, 13, 18, 14);
            }

            if(this.hud.game.slot > 0 && this.hud.game.player.getSlotIconCount(b) > 0) {
               this.hud.drawSlotIcon(g, b);
            }
         }
      }

      // Corner slot 10 sits at world x 0, the left edge of the board.
      x = 0 - this.hud.game.player.offsetX;
      y = 184 - this.hud.game.player.offsetY;
      if(this.hud.game.isRectOnScreen(x + 85, x, y + 39, y)) {
         this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 0, 85, 39);
         this.hud.game.drawImageClipped(g, this.hud.objectImage, x, y - 22, 39, 31, 44, 49);
         if(this.hud.game.slot > 0 && this.hud.game.player.getSlotIconCount(10) > 0) {
            this.hud.drawSlotIcon(g, 10);
         }
      }

      // Slots 9 down to 1 run right and down from x 48; for example, slot 5 sits at 204,252. Slots
      // 2 and 7 are the plain ones here, and soundOn lifts 5.
      for(b = 9; b > 0; --b) {
         x = 48 + (9 - b) * 39 - this.hud.game.player.offsetX;
         y = 200 + (9 - b) * 13 - this.hud.game.player.offsetY;
         if(this.hud.game.isRectOnScreen(x + 76, x, y + 36, y)) {
            if(this.hud.game.slot > 0 && this.hud.game.player.getOwnerSlot(b) > 0) {
               if(this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].colCount == 17) {
                  if(b == 5) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  } else if(b != 2 && b != 7) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 37, 76, 36);
                  }

                  y -= 10;
               } else if(this.hud.game.player.players[this.hud.game.player.getOwnerSlot(b) - 1].soundOn && b == 5) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  y -= 10;
               } else if(this.hud.game.player.getHouseCount(b) > 1) {
                  if(b == 5) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  } else if(b != 2 && b != 7) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 37, 76, 36);
                  }

                  y -= (this.hud.game.player.getHouseCount(b) >> 1) * 5;
               }
            }

            if(b != 2 && b != 7) {
               if(b == 5) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  this.hud.game.drawImageClipped(g, this.hud.objectImage, x + 20, y - 10, 0, 0, 53, 28);
               } else {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 37, 76, 36);
               }
            } else {
               this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 0, 76, 36);
            }

            if(b != 2 && b != 5 && b != 7) {
               this.hud.drawFlagIcon(g, x, y + 15, b);
            }

            if(b != 2 && b != 7 && this.hud.game.player.getOwnerSlot(b) > 0) {
               this.hud.game.drawImageClipped(g, this.hud.usernameImage, x + 14, y + 21, (this.hud.game.player.getOwnerSlot(b) - 1) * 19, 0, 18, 12);
            }
         }
      }

      // Corner slot 0 at the bottom of the board.
      x = 399 - this.hud.game.player.offsetX;
      y = 317 - this.hud.game.player.offsetY;
      if(this.hud.game.isRectOnScreen(x + 85, x, y + 39, y)) {
         this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 308, 80, 85, 39);
         if(this.hud.game.slot > 0 && this.hud.game.player.getSlotIconCount(0) > 0) {
            this.hud.drawSlotIcon(g, 0);
         }
      }

      // Pieces not already shown as markers (tick and sellPrice both zero) are split by cityLevel
      // >> 1. Those from 10 to 30 are drawn here, before the slot strips and the object at
      // 744,181, so those overlays can cover them. For example, cityLevel 41 gives 20 and is drawn
      // here.
      for(b = 3; b >= 0; --b) {
         if(this.game.partySlots[b] > 0 && this.players[b].cityLevel >> 1 > 9 && this.players[b].cityLevel >> 1 < 31 && this.players[b].tick == 0 && this.players[b].sellPrice == 0) {
            this.drawByType(g, b);
         }
      }

      this.hud.drawTopSlots(g);
      // The top marker is drawn only while animating is set, and the side marker only while
      // reducedDetail is set.
      if(this.hud.animating) {
         this.hud.drawTopMarker(g);
      }

      this.hud.drawSideSlots(g);
      if(this.hud.reducedDetail) {
         this.hud.drawSideMarker(g);
      }

      this.game.drawImageClipped(g, this.hud.objectImage, 744 - this.offsetX, 181 - this.offsetY, 165, 0, 15, 37);

      // This is the other group, where cityLevel >> 1 is below 10 or above 30. These pieces are
      // painted after the overlays, so they stay on top.
      for(int i = 3; i >= 0; --i) {
         if(this.game.partySlots[i] > 0 && (this.players[i].cityLevel >> 1 < 10 || this.players[i].cityLevel >> 1 > 30) && this.players[i].tick == 0 && this.players[i].sellPrice == 0) {
            this.drawByType(g, i);
         }
      }

      b = this.players[this.currentPlayer].cityLevel;
      // The oven panel goes last, above the whole board.
      this.drawOvenPanel(g);
   }

   /**
    * Returns 0 for an unowned slot. Otherwise it checks digits 1 to 3 of getDigitAt and adds
    * scoreA, buildingTolls or hotelTolls for each digit that is 1, 2 or 3; other digits add
    * nothing. For example, digits 1, 2, 0 with scoreA 10 and buildingTolls 30 give 40.
    */
   private int computeSlotValue(int slot) {
      int result = 0;
      int total = 0;
      if(this.getOwnerSlot(slot) > 0) {
         for(int mask = 1; mask < 4; ++mask) {
            if(this.getDigitAt(slot, mask) == 1) {
               total += this.scoreA[slot];
            } else if(this.getDigitAt(slot, mask) == 2) {
               total += this.buildingTolls[slot];
            } else if(this.getDigitAt(slot, mask) == 3) {
               total += this.hotelTolls[slot];
            }
         }

         // If no digit matched, the value falls back to baseScores for the slot.
         if(total == 0) {
            total = this.baseScores[slot];
         }

         // Bonuses apply only when game.slot is positive. A colCount of 17, soundOn on slots 5, 25
         // or 39, or musicOn on 15, 28 or 32 doubles the total and returns at once, so the
         // house-count bonus is never added on top.
         if(this.game.slot > 0) {
            if(this.players[this.getOwnerSlot(slot) - 1].colCount == 17 || this.players[this.getOwnerSlot(slot) - 1].soundOn && (slot == 5 || slot == 25 || slot == 39) || this.players[this.getOwnerSlot(slot) - 1].musicOn && (slot == 15 || slot == 28 || slot == 32)) {
               return total << 1;
            }

            // A house count of 1 leaves the total unchanged. A count of 2 or 3 adds half, rounded
            // down by the shift, so 15 becomes 22; a count of 4 doubles it, so 15 becomes 30.
            // Counts above 4 add nothing.
            if(this.getHouseCount(slot) > 0) {
               if(this.getHouseCount(slot) == 2 || this.getHouseCount(slot) == 3) {
                  total += total >> 1;
               } else if(this.getHouseCount(slot) == 4) {
                  total <<= 1;
               }
            }
         }

         result = total;
      }

      return result;
   }
}
