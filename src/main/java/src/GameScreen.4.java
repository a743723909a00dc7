/*
 * Draws and drives a property-information panel: a list of players with their total assets, then
 * views of one player's land, chosen by the state field. paintPanel renders whatever state is
 * current, and handleKey2 changes state, menuIndex, cursor and choice in response to keys, so the
 * next paint shows the result. State 0 lists the players, state 1 is painted by paint2, state 2
 * shows one land card with building counts and funds, and state 3 says the player owns no land.
 * When game.slot is 0 up to four slots are listed; otherwise only the first two.
 */
package src;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen {
   GameCanvas game;
   /**
    * Indexed by slot number, the same index used by menuIndex and game.partySlots.
    */
   PlayerSlot[] players;
   MapRenderer hud;
   SoundPlayer sound;
   AiController panel;
   StringBuffer buffer;
   /**
    * Position within the selected player's lands. handleKey2 wraps it between 0 and cityCount - 1
    * and sets it to 0 whenever the land view is opened or left.
    */
   int cursor;
   int activeSlot;
   /**
    * Drawn for closed slots; only its top-left 27 by 27 pixels are used.
    */
   private Image imgOut;
   /**
    * Panel mode read by both methods: 0 is the player list, 1 is handled by paint2, 2 is the land
    * detail and 3 is the no-land notice.
    */
   int state;
   /**
    * Selected player slot. In state 0 it is highlighted, and in states 2 and 3 it picks whose
    * counts and funds are shown.
    */
   int menuIndex;
   /**
    * In state 2 it picks the city card, its name, the landNames entry and the fee passed through
    * getValue.
    */
   int confirmCount;
   /**
    * Set to 1 when the cursor moves backward, and to 0 when it moves forward or the land view is
    * first opened, just before switching to state 1.
    */
   int choice;
   String[] landNames;

   private void paintPanel(Graphics graphics) {
      // The panel top sits 90 pixels above the screen bottom and every row is offset from it, so
      // it is recomputed on each paint.
      this.game.panelY = this.game.screenHeight - 90;
      if (this.state == 0) {
         this.game.drawTopPanel(graphics, 155);
         this.game.drawText(graphics, "财产信息", this.game.centerX - 25, this.game.panelY + 10);
         int slotIndex;
         if (this.game.slot == 0) {
            for(slotIndex = 0; slotIndex < 4; ++slotIndex) {
               if (this.game.partySlots[slotIndex] != 0) {
                  if (this.menuIndex == slotIndex) {
                     // Rows are 40 pixels apart: the icon is at panelY + 60 + 40 * slot and its
                     // text 30 pixels higher, so slot 2 gives icon y panelY + 140 and text y
                     // panelY + 110. Only the selected slot gets true as the first flag.
                     this.drawIcon(graphics, slotIndex, this.game.centerX - 50, this.game.panelY + 60 + slotIndex * 40, true, true, false);
                  } else {
                     this.drawIcon(graphics, slotIndex, this.game.centerX - 50, this.game.panelY + 60 + slotIndex * 40, false, true, false);
                  }

                  this.game.text.setTextRange(this.game.centerX - 25, this.game.centerX + 70);
                  // The total shown is funds plus population, so funds 300 and population 200 give
                  // 500.
                  this.game.drawText(graphics, new StringBuffer(String.valueOf(this.players[slotIndex].label)).append("|总资产").append(this.players[slotIndex].funds + this.players[slotIndex].population).append("万元").toString(), this.game.centerX - 25, this.game.panelY + 30 + slotIndex * 40);
               } else if (slotIndex > 1) {
                  // unused slots 3P and 4P are shown as closed
                  this.game.drawClippedImage(graphics, this.imgOut, this.game.centerX - 50 - 13, this.game.panelY + 60 + slotIndex * 40 - 27, 0, 0, 27, 27);
                  this.game.text.setTextRange(this.game.centerX - 25, this.game.centerX + 70);
                  this.game.drawText(graphics, new StringBuffer(String.valueOf(slotIndex + 1)).append("P(关闭)|游戏未参加").toString(), this.game.centerX - 25, this.game.panelY + 30 + slotIndex * 40);
               }
            }
         } else {
            // With game.slot nonzero only slots 0 and 1 are listed, and an empty slot draws
            // nothing rather than a closed marker.
            for(slotIndex = 0; slotIndex < 2; ++slotIndex) {
               if (this.game.partySlots[slotIndex] != 0) {
                  if (this.menuIndex == slotIndex) {
                     this.drawIcon(graphics, slotIndex, this.game.centerX - 50, this.game.panelY + 60 + slotIndex * 40, true, true, false);
                  } else {
                     this.drawIcon(graphics, slotIndex, this.game.centerX - 50, this.game.panelY + 60 + slotIndex * 40, false, true, false);
                  }

                  this.game.text.setTextRange(this.game.centerX - 25, this.game.centerX + 70);
                  this.game.drawText(graphics, new StringBuffer(String.valueOf(this.players[slotIndex].label)).append("|总资产").append(this.players[slotIndex].funds + this.players[slotIndex].population).append("万元").toString(), this.game.centerX - 25, this.game.panelY + 30 + slotIndex * 40);
               }
            }
         }

         this.game.drawPrevKey(graphics);
         this.game.drawInfoKey(graphics);
      } else if (this.state == 1) {
         this.paint2(graphics);
      } else if (this.state == 2) {
         // Land detail: the card and name for city confirmCount, the selected player's land and
         // building counts, then a box with the land name, its fee from getValue and the player's
         // funds.
         this.game.drawTopPanel(graphics, 120);
         this.game.text.resetTextRange();
         this.game.drawText(graphics, "资产情报", this.game.centerX - 22, this.game.panelY + 10);
         this.hud.drawCityCard(graphics, this.confirmCount, this.game.centerX - 65, this.game.panelY + 50);
         MapRenderer.drawCityName(graphics, this.game.centerX - 28, this.game.panelY + 60, this.confirmCount);
         this.game.text.setTextRange(this.game.centerX + 15, this.game.centerX + 75);
         this.game.drawText(graphics, new StringBuffer("土地 ").append(this.players[this.menuIndex].cityCount).append("个|旅店 ").append(this.players[this.menuIndex].typeThreeCount).append("个|大厦 ").append(this.players[this.menuIndex].typeTwoCount).append("个|别墅 ").append(this.players[this.menuIndex].typeOneCount).append("个").toString(), this.game.centerX + 15, this.game.panelY + 35);
         graphics.setColor(74, 27, 143);
         GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 95, 130, 50);
         this.game.drawText(graphics, this.landNames[this.confirmCount], this.game.centerX - 60, this.game.panelY + 100);
         this.game.drawText(graphics, new StringBuffer("土地费 ").append(this.getValue(this.confirmCount)).append("万元").toString(), this.game.centerX - 60, this.game.panelY + 115);
         this.game.drawText(graphics, new StringBuffer("所持金 ").append(this.players[this.menuIndex].funds).append("万元").toString(), this.game.centerX - 60, this.game.panelY + 130);
         this.game.drawOkKey(graphics);
      } else if (this.state == 3) {
         // Shown instead of the land view for a player with no land: only the sprite, the funds
         // and a fixed message.
         this.game.drawTopPanel(graphics, 120);
         this.drawSprite(graphics, this.menuIndex, this.game.centerX, this.game.panelY + 75, true, true, false);
         this.game.text.resetTextRange();
         this.game.drawText(graphics, "财产信息", this.game.centerX - 22, this.game.panelY + 10);
         graphics.setColor(74, 27, 143);
         GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 95, 130, 50);
         this.game.drawText(graphics, "没有所持的土地.", this.game.centerX - 60, this.game.panelY + 100);
         this.game.drawText(graphics, new StringBuffer("所持金 ").append(this.players[this.menuIndex].funds).append("万元").toString(), this.game.centerX - 60, this.game.panelY + 130);
         this.game.drawOkKey(graphics);
      }

   }

   private void handleKey2(int keyCode) {
      if (this.state == 0) {
         switch (keyCode) {
            // Soft keys -8 and -7 leave the panel through beginTurn(39).
            case -8:
            case -7:
               this.game.sound.play(55, false);
               this.beginTurn(39);
               return;
            // Opening a player's lands always starts at the first entry, with cursor 0 and choice
            // 0.
            case -6:
            case -5:
            case 53:
               this.game.sound.play(55, false);
               this.cursor = 0;
               this.choice = 0;
               this.state = 1;
               return;
            case -2:
            case 56:
               this.game.sound.play(2, false);
               // Four-slot mode steps forward, wrapping 3 to 0, then skips absent slots. This
               // needs at least one nonzero partySlots entry or the loop never ends. For example,
               // if only slots 0 and 1 are nonzero, menuIndex 1 steps to 2, skips 2 and 3, and
               // lands on 0.
               if (this.game.slot == 0) {
                  this.menuIndex = this.menuIndex == 3 ? 0 : this.menuIndex + 1;

                  // skip slots that take no part in the game
                  while(this.game.partySlots[this.menuIndex] == 0) {
                     this.menuIndex = this.menuIndex == 3 ? 0 : this.menuIndex + 1;
                  }
               } else {
                  // Two-slot mode just toggles between 0 and 1 without checking partySlots.
                  this.menuIndex = this.menuIndex == 0 ? 1 : 0;
               }
               break;
            case -1:
            case 50:
               this.game.sound.play(2, false);
               if (this.game.slot == 0) {
                  // The backward walk mirrors the forward one: from 0, with only slots 0 and 1
                  // present, it goes to 3, then 2, and stops at 1.
                  this.menuIndex = this.menuIndex == 0 ? 3 : this.menuIndex - 1;

                  while(this.game.partySlots[this.menuIndex] == 0) {
                     this.menuIndex = this.menuIndex == 0 ? 3 : this.menuIndex - 1;
                  }
               } else {
                  this.menuIndex = this.menuIndex == 0 ? 1 : 0;
               }
         }
      } else if (this.state == 2) {
         switch (keyCode) {
            case -6:
            case -5:
            case 53:
               this.game.sound.play(55, false);
               this.cursor = 0;
               this.state = 0;
               return;
            case -4:
            case 54:
               this.game.sound.play(2, false);
               // Steps back with wrap, so from 0 it goes to cityCount - 1, which is 4 for five
               // lands. Choice 1 records the backward move before state 1 takes over.
               this.cursor = this.cursor == 0 ? this.players[this.menuIndex].cityCount - 1 : this.cursor - 1;
               this.choice = 1;
               this.state = 1;
               return;
            case -3:
            case 52:
               this.game.sound.play(2, false);
               // The forward step wraps from cityCount - 1 back to 0.
               this.cursor = this.cursor == this.players[this.menuIndex].cityCount - 1 ? 0 : this.cursor + 1;
               this.choice = 0;
               this.state = 1;
               return;
         }
      } else if (this.state == 3) {
         // Only the confirm keys act here, returning to the player list with the cursor reset.
         switch (keyCode) {
            case -6:
            case -5:
            case 53:
               this.game.sound.play(55, false);
               this.cursor = 0;
               this.state = 0;
               return;
         }
      }

   }
}
