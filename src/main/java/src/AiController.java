/*
 * Picks the computer player's next action and target cell through the shared GameScreen reached as
 * game.player. Both public methods branch first on players[0].index and then on game.savedStage.
 * Each branch either tries a fixed preference or hands the decision to GameScreen's own
 * decideAction or findTargetCell. chooseAction ends by calling beginTurn or decideAction.
 * pickTarget returns a cell index that the caller uses. Every value read here, including fund,
 * funds, group, bonus mark and per-player counters, lives in GameScreen, so results depend on that
 * object's current state at the time of the call.
 */
package src;

public final class AiController {
   /**
    * Owner whose player field (a GameScreen) is read and driven by every method here; this class
    * keeps no state of its own.
    */
   private GameCanvas game;

   public AiController(GameCanvas game) {
      this.game = game;
   }

   /**
    * Starts exactly one turn for the current computer player unless players[0].index falls outside
    * 0 to 7, in which case nothing happens. Each upgrade attempt pairs canUpgrade(3), (2) or (1)
    * with beginTurn(50), (49) or (48). When the wanted upgrade is refused, it falls back to
    * beginTurn(29) after zeroing the menu cursors.
    */
   public final void chooseAction() {
      // The branch is chosen by the index of player slot 0, not of currentPlayer, while the
      // counters read below come from currentPlayer.
      switch(this.game.player.players[0].index) {
      case 0:
         if (this.game.savedStage == 0) {
            if (this.game.player.canUpgrade(2)) {
               this.game.player.beginTurn(49);
            } else {
               // screen and game.player are the same object, so both menuIndex and lastSelected
               // are cleared on one GameScreen before the fallback turn 29 begins.
               GameScreen screen = this.game.player;
               this.game.player.menuIndex = 0;
               screen.lastSelected = 0;
               this.game.player.beginTurn(29);
            }
         } else {
            this.game.player.decideAction();
         }
         break;
      case 1:
         // The first level that canUpgrade allows is the one tried, and countMatches then steps
         // the choice down. Example: with canUpgrade(3) true, countMatches(3)=1 and
         // countMatches(2)=0, the 50 branch is skipped and beginTurn(49) runs.
         if (this.game.savedStage == 3) {
            if (this.game.player.canUpgrade(3)) {
               if (this.countMatches(3) == 0) {
                  this.game.player.beginTurn(50);
               } else if (this.countMatches(2) == 0) {
                  this.game.player.beginTurn(49);
               } else {
                  this.game.player.beginTurn(48);
               }
            } else if (this.game.player.canUpgrade(2)) {
               if (this.countMatches(2) == 0) {
                  this.game.player.beginTurn(49);
               } else if (this.countMatches(1) == 0) {
                  this.game.player.beginTurn(48);
               } else {
                  GameScreen screen = this.game.player;
                  this.game.player.menuIndex = 0;
                  screen.lastSelected = 0;
                  this.game.player.beginTurn(29);
               }
            } else if (this.game.player.canUpgrade(1)) {
               if (this.countMatches(1) == 0) {
                  this.game.player.beginTurn(48);
               } else {
                  GameScreen screen = this.game.player;
                  this.game.player.menuIndex = 0;
                  screen.lastSelected = 0;
                  this.game.player.beginTurn(29);
               }
            } else {
               GameScreen screen = this.game.player;
               this.game.player.menuIndex = 0;
               screen.lastSelected = 0;
               this.game.player.beginTurn(29);
            }
         } else {
            this.game.player.decideAction();
         }
         break;
      case 2:
         // Index values 2, 3 and 5 have no scripted stage and always defer to
         // GameScreen.decideAction.
         this.game.player.decideAction();
         break;
      case 3:
         this.game.player.decideAction();
         break;
      case 4:
         if (this.game.savedStage == 0) {
            if (this.game.player.canUpgrade(3)) {
               this.game.player.beginTurn(50);
            } else {
               GameScreen screen = this.game.player;
               this.game.player.menuIndex = 0;
               screen.lastSelected = 0;
               this.game.player.beginTurn(29);
            }
         } else if (this.game.savedStage == 3) {
            // The current player's cityCount picks the level. Below 4 it tries level 3, from 4 to
            // 6 it tries level 2, and 7 or more it tries level 1. For example, a cityCount of 5
            // fails the first test and takes the canUpgrade(2) branch.
            if (this.game.player.players[this.game.player.currentPlayer].cityCount < 4) {
               if (this.game.player.canUpgrade(3)) {
                  this.game.player.beginTurn(50);
               } else {
                  GameScreen screen = this.game.player;
                  this.game.player.menuIndex = 0;
                  screen.lastSelected = 0;
                  this.game.player.beginTurn(29);
               }
            } else if (this.game.player.players[this.game.player.currentPlayer].cityCount < 7) {
               if (this.game.player.canUpgrade(2)) {
                  this.game.player.beginTurn(49);
               } else {
                  GameScreen screen = this.game.player;
                  this.game.player.menuIndex = 0;
                  screen.lastSelected = 0;
                  this.game.player.beginTurn(29);
               }
            } else if (this.game.player.canUpgrade(1)) {
               this.game.player.beginTurn(48);
            } else {
               GameScreen screen = this.game.player;
               this.game.player.menuIndex = 0;
               screen.lastSelected = 0;
               this.game.player.beginTurn(29);
            }
         } else {
            this.game.player.decideAction();
         }
         break;
      case 5:
         this.game.player.decideAction();
         break;
      case 6:
         // Only stage 2 is scripted for index 6, and it only ever attempts level 1.
         if (this.game.savedStage == 2) {
            if (this.game.player.canUpgrade(1)) {
               this.game.player.beginTurn(48);
            } else {
               GameScreen screen = this.game.player;
               this.game.player.menuIndex = 0;
               screen.lastSelected = 0;
               this.game.player.beginTurn(29);
            }
         } else {
            this.game.player.decideAction();
         }
         break;
      case 7:
         if (this.game.savedStage == 1) {
            // Level 3 is tried until typeThreeCount reaches 9, then level 2 until typeTwoCount
            // reaches 6, then level 1. Example: typeThreeCount 9 and typeTwoCount 4 lead to
            // canUpgrade(2) and beginTurn(49).
            if (this.game.player.players[this.game.player.currentPlayer].typeThreeCount < 9) {
               if (this.game.player.canUpgrade(3)) {
                  this.game.player.beginTurn(50);
               } else {
                  GameScreen screen = this.game.player;
                  this.game.player.menuIndex = 0;
                  screen.lastSelected = 0;
                  this.game.player.beginTurn(29);
               }
            } else if (this.game.player.players[this.game.player.currentPlayer].typeTwoCount < 6) {
               if (this.game.player.canUpgrade(2)) {
                  this.game.player.beginTurn(49);
               } else {
                  GameScreen screen = this.game.player;
                  this.game.player.menuIndex = 0;
                  screen.lastSelected = 0;
                  this.game.player.beginTurn(29);
               }
            } else if (this.game.player.canUpgrade(1)) {
               this.game.player.beginTurn(48);
            } else {
               GameScreen screen = this.game.player;
               this.game.player.menuIndex = 0;
               screen.lastSelected = 0;
               this.game.player.beginTurn(29);
            }
         } else if (this.game.savedStage == 2) {
            if (this.game.player.canUpgrade(3)) {
               this.game.player.beginTurn(50);
            } else {
               GameScreen screen = this.game.player;
               this.game.player.menuIndex = 0;
               screen.lastSelected = 0;
               this.game.player.beginTurn(29);
            }
         } else {
            this.game.player.decideAction();
         }
      }

   }

   /**
    * Counts how many of positions 1, 2 and 3 yield value from getDigitAt on the current player's
    * cityLevel shifted right by one bit, so the result is 0 to 3. Example: if the three positions
    * give 3, 2, 3, then countMatches(3) is 2 and countMatches(1) is 0.
    */
   private int countMatches(int value) {
      int count = 0;

      for(int position = 1; position < 4; ++position) {
         if (this.game.player.getDigitAt(this.game.player.players[this.game.player.currentPlayer].cityLevel >> 1, position) == value) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns a target cell index for the computer player. Scans cover cells 0 to 38 going forward,
    * or 39 down to 1 going backward. When a scan finds nothing, the result is 20 if the fund
    * is positive, otherwise 0.
    */
   public final int pickTarget() {
      // Stays 0 throughout, so every "return result" below returns cell 0.
      byte result = 0;
      int found;
      switch(this.game.player.players[0].index) {
      case 0:
         // Two passes run here. The first goes downward from 39 for a group-2 cell with bonus mark
         // 2. If none is found, the second goes upward from 0 for a group-0 cell with bonus mark
         // 2.
         if (this.game.savedStage == 1) {
            int cell = 39;

            while(true) {
               if (cell <= 0) {
                  cell = 0;

                  while(cell < 39) {
                     if (this.game.player.getGroup(cell) == 0 && this.game.player.getBonusMark(cell) == 2) {
                        found = cell;
                        return found;
                     }

                     ++cell;
                  }

                  // Both scans failed. A positive fund selects cell 20, and zero or negative
                  // selects 0.
                  if (this.game.player.fund > 0) {
                     cell = 20;
                  } else {
                     cell = 0;
                  }

                  return cell;
               }

               if (this.game.player.getGroup(cell) == 2 && this.game.player.getBonusMark(cell) == 2) {
                  return cell;
               }

               --cell;
            }
         }

         if (this.game.savedStage == 3) {
            // When slot 0 has fewer funds than slot 1, the result is cell 0 instead of the
            // GameScreen choice.
            if (this.game.player.players[0].funds < this.game.player.players[1].funds) {
               return 0;
            }

            return this.game.player.findTargetCell();
         }

         return this.game.player.findTargetCell();
      case 1:
         if (this.game.savedStage == 1) {
            // Fixed preference order: the first of 31, 33, 36, 34, 37 whose group is 0 wins. Only
            // when all five are taken does the choice go to findTargetCell.
            if (this.game.player.getGroup(31) == 0) {
               return 31;
            }

            if (this.game.player.getGroup(33) == 0) {
               return 33;
            }

            if (this.game.player.getGroup(36) == 0) {
               return 36;
            }

            if (this.game.player.getGroup(34) == 0) {
               return 34;
            }

            if (this.game.player.getGroup(37) == 0) {
               return 37;
            }

            return this.game.player.findTargetCell();
         }

         return this.game.player.findTargetCell();
      case 2:
         // Stage 2 always targets cell 38 without checking its group. This case returns on every
         // path, so control never reaches case 3.
         if (this.game.savedStage == 2) {
            return 38;
         } else {
            if (this.game.savedStage == 3) {
               if (this.game.player.getGroup(5) == 0) {
                  return 5;
               }

               if (this.game.player.getGroup(15) == 0) {
                  return 15;
               }

               if (this.game.player.getGroup(25) == 0) {
                  return 25;
               }

               if (this.game.player.getGroup(28) == 0) {
                  return 28;
               }

               if (this.game.player.getGroup(32) == 0) {
                  return 32;
               }

               return this.game.player.findTargetCell();
            }

            return this.game.player.findTargetCell();
         }
      case 3:
         if (this.game.savedStage == 0) {
            if (this.game.player.getGroup(39) == 0) {
               return 39;
            }

            if (this.game.player.getGroup(5) == 0) {
               return 5;
            }

            if (this.game.player.getGroup(25) == 0) {
               return 25;
            }

            return this.game.player.findTargetCell();
         }

         if (this.game.savedStage == 1) {
            // Upward scan over 0 to 38 for the first group-1 cell. With no match it returns 20
            // when fund is positive, otherwise result (0).
            found = 0;

            while(true) {
               if (found >= 39) {
                  if (this.game.player.fund > 0) {
                     found = 20;
                  } else {
                     found = result;
                  }

                  return found;
               }

               if (this.game.player.getGroup(found) == 1) {
                  return found;
               }

               ++found;
            }
         }

         return this.game.player.findTargetCell();
      case 4:
         if (this.game.savedStage == 1) {
            return 10;
         } else {
            if (this.game.savedStage == 2) {
               if (this.game.player.getGroup(39) == 0) {
                  return 39;
               }

               if (this.game.player.getGroup(5) == 0) {
                  return 5;
               }

               if (this.game.player.getGroup(25) == 0) {
                  return 25;
               }

               return this.game.player.findTargetCell();
            }

            // Stages 0 and 3 use the upward scan in findFallbackTarget. Any other stage value
            // returns 0.
            if (this.game.savedStage == 0 || this.game.savedStage == 3) {
               return this.findFallbackTarget();
            }

            return result;
         }
      case 5:
         // Stage 0 always gives cell 0, and stage 3 below always gives 39. Neither checks the
         // board.
         if (this.game.savedStage == 0) {
            return 0;
         } else {
            if (this.game.savedStage == 2) {
               if (this.game.player.getGroup(3) == 0) {
                  return 3;
               }

               if (this.game.player.getGroup(31) == 0) {
                  return 31;
               }

               if (this.game.player.getGroup(33) == 0) {
                  return 33;
               }

               if (this.game.player.getGroup(34) == 0) {
                  return 34;
               }

               return this.game.player.findTargetCell();
            }

            if (this.game.savedStage == 3) {
               return 39;
            }

            return result;
         }
      case 6:
         // Stage 1 is fixed at cell 2. Every stage other than 0 and 1 goes to findFallbackTarget.
         if (this.game.savedStage == 0) {
            return this.game.player.findTargetCell();
         } else {
            if (this.game.savedStage == 1) {
               return 2;
            }

            return this.findFallbackTarget();
         }
      case 7:
         if (this.game.savedStage == 0) {
            if (this.game.player.getGroup(15) == 0) {
               return 15;
            }

            if (this.game.player.getGroup(28) == 0) {
               return 28;
            }

            if (this.game.player.getGroup(32) == 0) {
               return 32;
            }

            return this.game.player.findTargetCell();
         } else {
            if (this.game.savedStage == 1) {
               return this.findFallbackTarget();
            }

            // Same test as findFallbackTarget but scanning downward from 39 to 1. The highest
            // matching cell wins, and cell 0 is never tested.
            if (this.game.savedStage == 2) {
               found = 39;

               while(true) {
                  if (found <= 0) {
                     if (this.game.player.fund > 0) {
                        found = 20;
                     } else {
                        found = 0;
                     }

                     return found;
                  }

                  if (this.game.player.getGroup(found) == 2 && (this.game.player.getDigitAt(found, 1) == 0 || this.game.player.getDigitAt(found, 2) == 0 || this.game.player.getDigitAt(found, 3) == 0)) {
                     return found;
                  }

                  --found;
               }
            }

            if (this.game.savedStage == 3) {
               return this.game.player.findTargetCell();
            }

            return result;
         }
      default:
         return 0;
      }
   }

   /**
    * Returns the lowest cell from 0 to 38 whose group is 2 and for which getDigitAt gives 0 at
    * position 1, 2 or 3. Example: if cells 4 and 12 both qualify, 4 is returned. With no match the
    * result is 20 for a positive fund, else 0.
    */
   private int findFallbackTarget() {
      for(int cell = 0; cell < 39; ++cell) {
         if (this.game.player.getGroup(cell) == 2 && (this.game.player.getDigitAt(cell, 1) == 0 || this.game.player.getDigitAt(cell, 2) == 0 || this.game.player.getDigitAt(cell, 3) == 0)) {
            return cell;
         }
      }

      if (this.game.player.fund > 0) {
         return 20;
      } else {
         return 0;
      }
   }
}
