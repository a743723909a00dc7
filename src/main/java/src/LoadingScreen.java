/*
 * Holds the state drawn while a game loads and creates the extra player slots step by step. The
 * constructor fixes a tip image, whether a tip is shown and one random tip line from the file for
 * the current slot. assignSlots builds each enabled party slot and calls advanceProgress between
 * steps. That call sleeps, runs the garbage collector and forces a repaint so the loading
 * animation visibly moves during the slow work.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class LoadingScreen {
   GameCanvas game;
   boolean tipShown;
   boolean hasTip;
   int progress;
   String tipText;
   Image tipImage;
   private int ticks;

   public LoadingScreen(GameCanvas game) {
      this.game = game;
      this.tipImage = GameCanvas.loadImage("imgTip");
      // hasTip is true for any nonzero dieData entry of the current slot.
      if (game.dieData[game.slot] == 0) {
         this.hasTip = false;
      } else {
         this.hasTip = true;
      }

      this.tipShown = false;
      this.progress = 0;
      if (game.slot == 0) {
         // Each file is read with the same count as the upper bound passed to randomInt: 7, 13 or
         // 15. Any slot other than 0 and 1 uses the third file.
         this.tipText = game.store.readStrings("/TIP[0].dat", 7)[game.randomInt(0, 7)];
      } else if (game.slot == 1) {
         this.tipText = game.store.readStrings("/TIP[1].dat", 13)[game.randomInt(0, 13)];
      } else {
         this.tipText = game.store.readStrings("/TIP[2].dat", 15)[game.randomInt(0, 15)];
      }
   }

   /**
    * Slots 1 to 3 are handled in order and only when their partySlots entry is nonzero. Each cellY
    * value is redrawn until it differs from every lower slot's value.
    */
   public final void assignSlots() {
      if (this.game.partySlots[1] != 0) {
         do {
            this.game.player.cellY[1] = this.game.randomInt(0, 8);
         } while(this.game.player.cellY[0] == this.game.player.cellY[1]);

         this.advanceProgress();
         // PlayerSlot is built with the cellY value just chosen, so the draw must come first.
         this.game.player.players[1] = new PlayerSlot(this.game, 1, this.game.player.cellY[1]);
         this.advanceProgress();
         this.game.player.selectBest(1);
         this.advanceProgress();
         this.game.player.slotIds[1] = 1;
      }

      if (this.game.partySlots[2] != 0) {
         do {
            this.game.player.cellY[2] = this.game.randomInt(0, 8);
         } while(this.game.player.cellY[0] == this.game.player.cellY[2] || this.game.player.cellY[1] == this.game.player.cellY[2]);

         this.advanceProgress();
         this.game.player.players[2] = new PlayerSlot(this.game, 2, this.game.player.cellY[2]);
         this.advanceProgress();
         this.game.player.selectBest(2);
         this.advanceProgress();
         this.game.player.slotIds[2] = 2;
      }

      if (this.game.partySlots[3] != 0) {
         do {
            this.game.player.cellY[3] = this.game.randomInt(0, 8);
         } while(this.game.player.cellY[0] == this.game.player.cellY[3] || this.game.player.cellY[1] == this.game.player.cellY[3] || this.game.player.cellY[2] == this.game.player.cellY[3]);

         this.advanceProgress();
         this.game.player.players[3] = new PlayerSlot(this.game, 3, this.game.player.cellY[3]);
         this.advanceProgress();
         this.game.player.selectBest(3);
         this.advanceProgress();
         this.game.player.slotIds[3] = 3;
      }

   }

   /**
    * progress cycles 1 to 7: it increments below 7 and wraps to 1 at 7. Starting from 0 the values
    * are 1, 2, …, 7, 1. ticks counts every call without bound.
    */
   public final void advanceProgress() {
      ++this.ticks;
      if (this.progress < 7) {
         ++this.progress;
      } else {
         this.progress = 1;
      }

      // Any exception from sleep or gc is ignored so the loading sequence continues.
      try {
         Thread.sleep(50L);
         this.game.runtime.gc();
      } catch (Exception e) {
      }

      // serviceRepaints makes the MIDP canvas finish the pending paint before returning, so each
      // step is shown during the blocking load.
      this.game.requestRepaint();
      ((Canvas)this.game).serviceRepaints();
   }
}
