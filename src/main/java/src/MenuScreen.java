/*
 * Plays one special card, picked by the current player's index. The constructor loads that card's
 * four text labels and its sprite sheet. update moves a per-card state machine forward one step
 * per call, and the paint methods draw that state. update and the paint methods share phase,
 * target, other and timer. Phase changes come either from frame-counted waits, when the slot's
 * partySlots value is 2, or from handleKey in phase 0, when the value is 1. Card effects are
 * written straight into GameScreen and PlayerSlot fields: board position, rest turns, timed
 * effects, cell ownership, land value and score.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Owning canvas. Every read and write goes through it: game.player is the GameScreen with the
     * board and players, game.sound plays sounds and vibration, and game.partySlots holds each
     * slot's mode.
     */
    GameCanvas game;

    /**
     * Four strings from the card's data file. Index 0 is the panel title, 1 is the panel body, 2
     * is the phase-0 prompt, and 3 is the suffix that follows a player label in result lines.
     */
    String[] labels;

    /**
     * Sprite sheet for this card. Each paint method cuts its own fixed rectangles out of it, so
     * the sheet's layout must match those offsets.
     */
    Image image;

    /**
     * Step of the card's state machine. It starts at 0, and update only ever raises it. Which
     * values exist depends on the card: cards 4, 5 and 7 use 0 to 1, cards 0, 1 and 2 use 0 to 2,
     * card 3 uses 0 to 4, and card 6 uses 0 to 5.
     */
    int phase;

    /**
     * Chosen subject of the card. In card 0 it is a player index. In cards 1, 2, 3 and 6 it is a
     * board cell index, scaled by 4 into cellCoords. In card 3 and card 6, a value of 0 is read as
     * "nothing to act on".
     */
    int target;

    /**
     * Second cell of the card-6 swap. It is read by the land-value exchange and by the phase-2
     * swap text.
     */
    private int other;

    /**
     * Frame counter for the waits. It is set back to 0 whenever a wait ends, so the next wait
     * counts from zero. handleKey can set it to 20 to cut a 20-frame wait short.
     */
    int timer;

    /**
     * Resources are chosen by the current player's index at construction time, so that index must
     * already name the card. update never returns phase to 0, so replaying a card from its start
     * needs a new instance.
     */
    public MenuScreen(GameCanvas game) {
        this.game = game;

        // For index 3 this reads "/S3.dat" and asks for 4 strings, which fill labels[0..3].
        this.labels = this.game.store.readStrings("/S" + this.game.player.players[this.game.player.currentPlayer].index + ".dat", 4);

        // For index 3 this loads "imgS3". The paint methods need the image to contain every region
        // they cut from it.
        this.image = GameCanvas.loadImage("imgS" + this.game.player.players[this.game.player.currentPlayer].index);
    }

    /**
     * Runs once per frame. When partySlots[currentPlayer] is 2, each step waits 20 frames by
     * itself. When it is 1, phase 0 only moves on through handleKey. Each card ends by clearing
     * streak and fatigue and calling beginTurn: 28 after the move card, 29 for the others.
     */
    public final void update() {
        // Selects the card by the current player's index, with cases 0 to 7. Any other index
        // matches no case, so update does nothing and the card never finishes.
        switch (this.game.player.players[this.game.player.currentPlayer].index) {
            case 0:
                // For a mode-1 slot this branch is skipped, and handleKey moves phase straight to
                // 1. In that case target keeps its current value instead of a random pick.
                if (phase == 0 && this.game.partySlots[this.game.player.currentPlayer] == 2) {

                    // Here target holds a player index, not a cell index. It selects whose piece
                    // is moved and whose score may rise.
                    this.target = this.game.randomInt(0, 2);

                    // Vibration runs only when the chosen player's slot is in mode 1.
                    if (this.game.partySlots[this.target] == 1) {
                        this.game.sound.vibrate();
                    }

                    // Sends the chosen piece to board cell 10, using the same layout as card 2.
                    // cityLevel is the cell times 2 (10 << 1 = 20), and the screen position is
                    // cellCoords[cell * 4] and cellCoords[cell * 4 + 1], which is entries 40 and
                    // 41.
                    this.game.player.players[this.target].cityLevel = 20;

                    this.game.player.players[this.target].landCount = this.game.player.cellCoords[40];

                    this.game.player.players[this.target].houseCount = this.game.player.cellCoords[41];

                    // The moved player is also held for 3 turns. The phase 2 of this card clears
                    // fatigue and streak but leaves restTurns alone.
                    this.game.player.players[this.target].restTurns = 3;

                    this.phase = 1;
                } else if (phase == 1) {
                    // The camera is recentred on the moved piece on every frame of phase 1. In
                    // mode 1 nothing in update leaves this phase.
                    this.game.player.centerOnPiece(this.target);

                    if (this.game.partySlots[this.game.player.currentPlayer] == 2) {
                        if (this.timer < 20) {
                            this.timer++;
                            return;
                        }

                        this.timer = 0;

                        this.phase = 2;
                    }
                } else if (phase == 2) {
                    // Bonus score rule that recurs in most cards. It needs slot 1, player 0's
                    // index equal to 3, and savedStage equal to 1, and here it credits the moved
                    // player.
                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedStage == 1) {
                        this.game.player.players[this.target].score++;
                    }

                    // Only an alias of game.player. The writes that follow reach the same
                    // GameScreen.
                    GameScreen gameScreen=this.game.player;
                    this.game.player.players[this.game.player.currentPlayer].fatigue = 0;

                    gameScreen.streak = 0;

                    this.game.player.beginTurn(29);
                }
                break;

            case 1:
                // Card 1. A mode-2 slot waits 20 frames, then picks a cell with pickTarget(0), and
                // the wait counter starts again for phase 1.
                if (phase == 0 && this.game.partySlots[this.game.player.currentPlayer] == 2) {
                    if (this.timer < 20) {
                        this.timer++;

                        return;
                    }

                    this.game.sound.vibrate();

                    this.target = this.game.player.pickTarget(0);

                    this.phase = 1;

                    this.timer = 0;
                } else if (phase == 1) {
                    // Keeps the view on the chosen cell while phase 1 waits. The cell is read
                    // again in phase 2, because the paint code draws relative to this view.
                    this.game.player.centerOnSlot(this.target);

                    if (this.game.partySlots[this.game.player.currentPlayer] == 2) {
                        if (this.timer < 20) {
                            this.timer++;

                            return;
                        }

                        this.phase = 2;

                        this.timer = 0;
                    }
                } else if (phase == 2) {
                    // The view is recentred again because the removal animation in phase 2 draws
                    // at the cell.
                    this.game.player.centerOnSlot(this.target);

                    // A 7-frame animation. The sound and vibration run only on the first frame
                    // (timer 0). The remaining frames just count, from 1 up to 7, before the
                    // removal.
                    if (this.timer < 7) {
                        if (this.timer == 0) {
                            this.game.sound.playSound(7, false);

                            this.game.sound.vibrate();
                        }

                        this.timer++;

                        return;
                    }

                    // Two bonus checks surround remove. The first credits player index 3, and the
                    // second, after the removal, credits player index 6. Both go to the current
                    // player.
                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedStage == 1) {
                        this.game.player.players[this.game.player.currentPlayer].score++;
                    }

                    this.timer = 0;

                    // Takes the cell away only after the animation, so the paint code can still
                    // draw the cell during the 7 frames.
                    this.game.player.remove(this.target);

                    if (this.game.slot == 1 && this.game.player.players[0].index == 6 && this.game.savedStage == 1) {
                        this.game.player.players[this.game.player.currentPlayer].score++;
                    }

                    this.game.player.streak = 0;

                    this.game.player.players[this.game.player.currentPlayer].fatigue = 0;

                    this.game.player.beginTurn(29);
                }
                break;

            case 2:
                // Card 2, the move card. A mode-2 slot waits 20 frames. It then chooses the
                // destination cell through the AI picker when slot is 1, and through
                // findTargetCell otherwise.
                if (phase == 0 && this.game.partySlots[this.game.player.currentPlayer] == 2) {
                    if (this.timer < 20) {
                        this.timer++;

                        return;
                    }

                    if (this.game.slot == 1) {
                        this.target = this.game.player.ai.pickTarget();
                    } else {
                        this.target = this.game.player.findTargetCell();
                    }

                    this.timer = 0;

                    this.phase = 1;
                } else if (phase == 1) {
                    // Unlike the other cards, this wait is a single frame. Timer goes from 0 to 1
                    // and returns, and on the next call it is reset and phase 2 begins.
                    this.game.player.centerOnSlot(this.target);

                    if (this.game.partySlots[this.game.player.currentPlayer] == 2) {
                        if (this.timer == 0) {
                            this.timer++;

                            return;
                        }
                        this.timer = 0;

                        this.phase = 2;
                    }
                } else if (phase == 2) {
                    this.game.player.centerOnSlot(this.target);

                    // Pose 7 is held while the piece sits on the target cell. Pose 2 is set just
                    // before the turn continues.
                    this.game.player.players[this.game.player.currentPlayer].selected = 7;

                    if (this.timer == 0) {
                        // Compares the destination's cityLevel value with the current one. For
                        // target 12 the new value is 24. If the player is at 30, then 24 <= 30
                        // holds, so the slot is marked dirty and paused; at 20 it would not be.
                        if (this.target << 1 <= this.game.player.players[this.game.player.currentPlayer].cityLevel) {

                            // slot1 and slot2 are the same PlayerSlot as the current player's. All
                            // three writes land on one object.
                            PlayerSlot slot1 = this.game.player.players[this.game.player.currentPlayer];

                            PlayerSlot slot2 = this.game.player.players[this.game.player.currentPlayer];

                            this.game.player.players[this.game.player.currentPlayer].dirty = true;

                            slot2.dirty = true;

                            slot1.paused = true;
                        }

                        // Runs only on the first frame of phase 2. For target 12 it writes
                        // cityLevel 24 and the screen position from cellCoords[48] and
                        // cellCoords[49].
                        this.game.player.players[this.game.player.currentPlayer].cityLevel = this.target << 1;

                        this.game.player.players[this.game.player.currentPlayer].landCount = this.game.player.cellCoords[this.target << 2];

                        this.game.player.players[this.game.player.currentPlayer].houseCount = this.game.player.cellCoords[(this.target << 2) + 1];

                        this.timer++;

                        return;
                    }

                    // After the first frame, timer counts from 1 to 5. The move finishes on the
                    // sixth call in phase 2.
                    if (this.timer < 5) {
                        this.timer++;

                        return;
                    }

                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedStage == 1) {
                        this.game.player.players[this.game.player.currentPlayer].score++;
                    }

                    this.timer = 0;

                    GameScreen player = this.game.player;

                    // Clears restTurns so the move card leaves the player free to act, in addition
                    // to the streak and fatigue reset.
                    this.game.player.players[this.game.player.currentPlayer].restTurns = 0;

                    player.streak = 0;

                    this.game.player.players[this.game.player.currentPlayer].fatigue = 0;

                    // The position is written again after the wait, and restTurns and pose are reset.
                    // This card continues the turn with beginTurn(28), not 29.
                    this.game.player.players[this.game.player.currentPlayer].cityLevel = this.target << 1;

                    this.game.player.players[this.game.player.currentPlayer].landCount = this.game.player.cellCoords[this.target << 2];

                    this.game.player.players[this.game.player.currentPlayer].houseCount = this.game.player.cellCoords[(this.target << 2) + 1];

                    this.game.player.players[this.game.player.currentPlayer].selected = 2;

                    this.game.player.beginTurn(28);
                }
                break;

            case 3:
                // Card 3, which takes one cell from the other side. A mode-2 slot waits 20 frames
                // and vibrates before phase 1.
                if (phase == 0 && this.game.partySlots[this.game.player.currentPlayer] == 2) {
                    if (this.timer < 20) {
                        this.timer++;
                        return;
                    }

                    this.game.sound.vibrate();

                    this.timer = 0;

                    this.phase = 1;
                } else if (phase == 1) {
                    // The bonus check runs on entry to phase 1, before it is known whether a cell
                    // was found.
                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedStage == 1) {
                        this.game.player.players[this.game.player.currentPlayer].score++;
                    }

                    // The slot mode fixes the direction. Mode 1 takes a pickTarget(1) cell from
                    // players[1] into players[0] and group 1. Any other mode takes a pickTarget(0)
                    // cell from players[0] into players[1] and group 2.
                    if (this.game.partySlots[this.game.player.currentPlayer] == 1) {
                        this.target = this.game.player.pickTarget(1);

                        // A result of 0 means no cell. Phase 3 then skips every count change, and
                        // paintSwapEffect shows the current player's failure line.
                        if (this.target == 0) {
                            this.phase = 3;
                            return;
                        }

                        // City counts move by one between the two players, so their sum stays the
                        // same.
                        this.game.player.players[0].cityCount++;

                        this.game.player.players[1].cityCount--;

                        // Reads digits 1 to 3 of the cell. Each digit equal to 1, 2 or 3 adds one
                        // to the matching type counter of the gaining player. Other digit values
                        // add nothing.
                        for (int k = 1; k < 4; k++) {
                            if (this.game.player.getDigitAt(this.target, k) == 1) {
                                this.game.player.players[0].typeOneCount++;
                            } else if (this.game.player.getDigitAt(this.target, k) == 2) {
                                this.game.player.players[0].typeTwoCount++;
                            } else if (this.game.player.getDigitAt(this.target, k) == 3) {
                                this.game.player.players[0].typeThreeCount++;
                            }
                        }

                        // The cell's value moves from the loser's landValue to the gainer's, so
                        // the total stays the same.
                        this.game.player.players[0].landValue += this.game.player.getValue(this.target);

                        this.game.player.players[1].landValue -= this.game.player.getValue(this.target);

                        // The group number is the owner's player index plus one. Group 1 means
                        // players[0], and card 6 uses the same mapping through getGroup(x) - 1.
                        this.game.player.setGroup(this.target, 1);

                        this.phase = 2;
                    } else {
                        // Mirror of the branch above, with the roles of players 0 and 1 swapped
                        // and group 2 as the new owner.
                        this.target = this.game.player.pickTarget(0);

                        if (this.target == 0) {
                            this.phase = 3;
                            return;
                        }

                        this.game.player.players[1].cityCount++;

                        this.game.player.players[0].cityCount--;

                        for (int k = 1; k < 4; k++) {
                            if (this.game.player.getDigitAt(this.target, k) == 1) {
                                this.game.player.players[1].typeOneCount++;
                            } else if (this.game.player.getDigitAt(this.target, k) == 2) {
                                this.game.player.players[1].typeTwoCount++;
                            } else if (this.game.player.getDigitAt(this.target, k) == 3) {
                                this.game.player.players[1].typeThreeCount++;
                            }
                        }

                        this.game.player.players[1].landValue += this.game.player.getValue(this.target);

                        this.game.player.players[0].landValue -= this.game.player.getValue(this.target);

                        this.game.player.setGroup(this.target, 2);

                        this.phase = 2;
                    }
                } else if (this.game.partySlots[this.game.player.currentPlayer] == 2 && (phase == 2 || this.phase == 3)) {
                    if (this.timer < 20) {
                        this.timer++;
                        return;
                    }

                    this.timer = 0;

                    this.phase = 4;
                } else if (phase == 4) {
                    this.game.player.streak = 0;

                    this.game.player.players[this.game.player.currentPlayer].fatigue = 0;

                    this.game.player.beginTurn(29);
                }
                break;

            case 4:
                // Card 4. After the optional 20-frame wait it puts a timed effect on the current
                // player.
                if (phase == 0 && this.game.partySlots[this.game.player.currentPlayer] == 2) {
                    if (this.timer < 20) {
                        this.timer++;

                        return;
                    }

                    this.timer = 0;

                    this.phase = 1;
                } else if (phase == 1) {
                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedStage == 1) {
                        // Unlike most cards, this bonus goes to players[target]. Card 4 never sets
                        // target here, so the player credited is whatever target already holds.
                        this.game.player.players[this.target].score++;
                    }

                    // Effect 17 lasts 4 turns. paintMapEffect raises the drawn sprite by 10 pixels
                    // for a group whose player carries effect 17.
                    this.game.player.players[this.game.player.currentPlayer].effectTurns = 4;

                    this.game.player.players[this.game.player.currentPlayer].effectId = 17;

                    this.game.player.streak = 0;

                    this.game.player.players[this.game.player.currentPlayer].fatigue = 0;

                    this.game.player.beginTurn(29);
                }
                break;

            case 5:
                // Card 5. It places a timed effect on the opponent of the current player.
                if (phase == 0 && this.game.partySlots[this.game.player.currentPlayer] == 2) {
                    if (this.timer < 20) {
                        this.timer++;

                        return;
                    }

                    this.game.sound.vibrate();

                    this.timer = 0;

                    this.phase = 1;
                } else if (phase == 1) {
                    // With two players, the opponent is player 1 when player 0 plays and player 0
                    // otherwise. Either way it receives effect 19 for 4 turns.
                    if (this.game.player.currentPlayer == 0) {
                        this.game.player.players[1].effectTurns = 4;

                        this.game.player.players[1].effectId = 19;
                    } else {
                        this.game.player.players[0].effectTurns = 4;

                        this.game.player.players[0].effectId = 19;
                    }

                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedStage == 1) {
                        this.game.player.players[this.target].score++;
                    }

                    this.game.player.streak = 0;

                    this.game.player.players[this.game.player.currentPlayer].fatigue = 0;

                    this.game.player.beginTurn(29);
                }
                break;

            case 6:
                // Card 6, which swaps one cell between the two players. A mode-2 slot waits 20
                // frames and vibrates first.
                if (phase == 0 && this.game.partySlots[this.game.player.currentPlayer] == 2) {
                    if (this.timer < 20) {
                        this.timer++;

                        return;
                    }

                    this.game.sound.vibrate();

                    this.timer = 0;

                    this.phase = 1;
                } else if (phase == 1) {
                    // Mode 1 runs selectWorst on player 0 and selectBest on player 1. Other modes
                    // swap those roles. The chosen cells are then read back from freeCount and
                    // ownedCount.
                    if (this.game.partySlots[this.game.player.currentPlayer] == 1) {
                        this.game.player.selectWorst(0);

                        this.game.player.selectBest(1);

                        this.target = this.game.player.players[0].freeCount;

                        this.other = this.game.player.players[1].ownedCount;
                    } else {
                        this.game.player.selectBest(0);

                        this.game.player.selectWorst(1);

                        this.target = this.game.player.players[1].freeCount;

                        this.other = this.game.player.players[0].ownedCount;
                    }

                    // No cell to give: phase 3 shows the current player's label with labels[3],
                    // and nothing changes owner.
                    if (this.target == 0) {
                        this.phase = 3;
                        return;
                    }

                    // No cell to receive: phase 4 shows the opponent's label instead, and again no
                    // ownership or value changes.
                    if (this.other == 0) {
                        this.phase = 4;
                        return;
                    }

                    // Each side loses the value of the cell it gives and gains the value of the
                    // one it receives. If getValue(target) is 3 and getValue(other) is 8, the
                    // owner of target goes up 5 and the owner of other goes down 5, in both
                    // directions; only the setGroup calls differ.
                    this.game.player.players[this.game.player.getGroup(this.target) - 1].landValue -= this.game.player.getValue(this.target);

                    this.game.player.players[this.game.player.getGroup(this.target) - 1].landValue += this.game.player.getValue(this.other);

                    this.game.player.players[this.game.player.getGroup(this.other) - 1].landValue += this.game.player.getValue(this.target);

                    this.game.player.players[this.game.player.getGroup(this.other) - 1].landValue -= this.game.player.getValue(this.other);

                    // Ownership is exchanged to match the value exchange above. In mode 1 target
                    // goes to group 2 and other to group 1, and the other modes do the reverse.
                    if (this.game.partySlots[this.game.player.currentPlayer] == 1) {
                        this.game.player.setGroup(this.target, 2);

                        this.game.player.setGroup(this.other, 1);
                    } else {
                        this.game.player.setGroup(this.target, 1);

                        this.game.player.setGroup(this.other, 2);
                    }


                    this.phase = 2;
                } else if (this.game.partySlots[this.game.player.currentPlayer] == 2 && (phase == 2 || this.phase == 3 || this.phase == 4)) {
                    if (this.timer < 20) {
                        this.timer++;
                        return;
                    }

                    this.timer = 0;

                    this.phase = 5;
                } else if (phase == 5) {
                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedStage == 1) {
                        this.game.player.players[this.game.player.currentPlayer].score++;
                    }

                    GameScreen gameScreen = this.game.player;

                    this.game.player.players[this.game.player.currentPlayer].fatigue = 0;

                    gameScreen.streak = 0;

                    this.game.player.beginTurn(29);
                }
                break;

            case 7:
                // Card 7. This card returns right after reaching phase 1, so the effect is applied
                // on the next frame.
                if (phase == 0 && this.game.partySlots[this.game.player.currentPlayer] == 2) {
                    if (this.timer < 20) {
                        this.timer++;

                        return;
                    }

                    this.timer = 0;

                    this.phase = 1;

                    return;
                }
                if (phase == 1) {
                    if (this.game.slot == 1 && this.game.player.players[0].index == 3 && this.game.savedStage == 1) {
                        this.game.player.players[this.target].score++;
                    }

                    // Effect 18 is placed on the current player for 4 turns. The same reset of
                    // streak and fatigue follows.
                    this.game.player.players[this.game.player.currentPlayer].effectTurns = 4;

                    this.game.player.players[this.game.player.currentPlayer].effectId = 18;

                    this.game.player.streak = 0;

                    this.game.player.players[this.game.player.currentPlayer].fatigue = 0;

                    this.game.player.beginTurn(29);
                }
                break;
        }
    }

    public final void paintPanel(Graphics g) {
        // Sets panelY from centerY. paintMapEffect, paintSwapEffect and paintSelfEffect all place
        // their text and sprites relative to this value.
        this.game.panelY = this.game.centerY - 85;

        this.game.drawTopPanel(g, 130);

        this.game.text.resetMargins();

        // Centres the title if each character is 10 pixels wide. A 6-character title starts 30
        // pixels left of centerX.
        this.game.drawText(g, this.labels[0], this.game.centerX - this.labels[0].length() * 5, this.game.panelY + 10);

        this.game.drawText(g, this.labels[1], this.game.centerX - 65, this.game.panelY + 35);

        this.game.drawOkKey(g);
    }

    public final void paintMapEffect(Graphics g) {
        int k = 0;

        // Phase 0 is the prompt. The current player's label is drawn under the labels[2] text
        // together with the back-key hint.
        if (phase == 0) {
            this.game.drawText(g, this.labels[2], this.game.centerX - 65, this.game.panelY + 115);

            this.game.player.drawLabel(g, this.game.player.currentPlayer, this.game.centerX, this.game.panelY + 105, true, true, false);

            this.game.drawPrevKey(g);
        } else if (phase == 1) {
            // Each cell owns four cellCoords entries, with its x at index cell * 4 and its y at
            // cell * 4 + 1. For target 7 these are entries 28 and 29.
            int base = this.target << 2;

            int group = this.game.player.getGroup(this.target);

            int y = this.game.player.cellCoords[base + 1];

            // Lifts the marker above things on the cell, in this order of precedence: the owner's
            // effect 17, then a complete first set (cells 5, 25, 39) or second set (cells 15, 28,
            // 32), and otherwise the cell's fourth field. Nothing is lifted when slot is 0 or the
            // cell has no owner.
            if (this.game.slot > 0 && group > 0)
                if (this.game.player.players[group - 1].effectId == 17) {
                    y -= 10;
                } else if (this.game.player.players[group - 1].ownsFirstSet && (this.target == 5 || this.target == 25 || this.target == 39)) {
                    y -= 10;
                } else if (this.game.player.players[group - 1].ownsSecondSet && (this.target == 15 || this.target == 28 || this.target == 32)) {
                    y -= 10;
                } else if (this.game.player.getFieldFour(this.target) > 1) {
                    // The lift grows by 5 pixels for every 2 points of the fourth field. A value
                    // of 5 gives (5 >> 1) * 5 = 10 pixels up, and a value of 1 gives no lift.
                    y -= (this.game.player.getFieldFour(this.target) >> 1) * 5;
                }

            // Two 40x24 frames, at source rows 0 and 25, alternate with blink. The nonzero frame
            // is also raised by blink * 5 pixels, so the marker bobs.
            if (this.game.blink == 0) {
                GameCanvas.drawImageRegion(g, this.image, this.game.player.cellCoords[base] - this.game.player.offsetX - 20, y - this.game.player.offsetY - this.game.blink * 5 - 24, 0, 0, 40, 24);
            } else {
                GameCanvas.drawImageRegion(g, this.image, this.game.player.cellCoords[base] - this.game.player.offsetX - 20, y - this.game.player.offsetY - this.game.blink * 5 - 24, 0, 25, 40, 24);
            }

            // The cell's information is drawn after the marker, so it lies on top.
            this.game.player.drawCellInfo(g, this.target, false);
        } else if (phase == 2) {
            int base = this.target << 2;

            int group = this.game.player.getGroup(this.target);

            int y = this.game.player.cellCoords[base + 1];

            // In phase 2 only the current player's own effect 17 lifts the marker, and the set
            // bonuses are not checked.
            if (this.game.slot > 0 && group > 0)
                if (group == this.game.player.currentPlayer + 1 && this.game.player.players[group - 1].effectId == 17) {
                    y -= 10;
                } else if (this.game.player.getFieldFour(this.target) > 1) {
                    y -= (this.game.player.getFieldFour(this.target) >> 1) * 5;
                }

            // Only the top 12 rows of the frame are drawn before the card, so the card appears
            // between the two halves.
            if (this.game.blink == 0) {
                GameCanvas.drawImageRegion(g, this.image, this.game.player.cellCoords[base] - this.game.player.offsetX - 20, y - this.game.player.offsetY - 24, 0, 0, 40, 12);
            } else {
                GameCanvas.drawImageRegion(g, this.image, this.game.player.cellCoords[base] - this.game.player.offsetX - 20, y - this.game.player.offsetY - 24, 0, 25, 40, 12);
            }

            // The card rises 5 pixels per timer step from the player's stored screen position.
            // While timer runs from 0 to 7 it climbs up to 35 pixels.
            this.game.player.drawCard(g, this.game.player.currentPlayer, this.game.player.players[this.game.player.currentPlayer].landCount, this.game.player.players[this.game.player.currentPlayer].houseCount - this.timer * 5, false, false, false);

            // The bottom half (source row 12, or 37 for the blink frame) is drawn last, so it
            // covers the card.
            if (this.game.blink == 0) {
                GameCanvas.drawImageRegion(g, this.image, this.game.player.cellCoords[base] - this.game.player.offsetX - 20, y - this.game.player.offsetY - 12, 0, 12, 40, 12);
            } else {
                GameCanvas.drawImageRegion(g, this.image, this.game.player.cellCoords[base] - this.game.player.offsetX - 20, y - this.game.player.offsetY - 12, 0, 37, 40, 12);
            }
        }
    }

    public final void paintSwapEffect(Graphics g) {
        // The two blink frames differ in width, 26 and 37 pixels, and both are drawn from the same
        // top-left point.
        if (this.game.blink == 0) {
            GameCanvas.drawImageRegion(g, this.image, this.game.centerX - 40, this.game.panelY + 65, 0, 0, 26, 34);
        } else {
            GameCanvas.drawImageRegion(g, this.image, this.game.centerX - 40, this.game.panelY + 65, 27, 0, 37, 34);
        }

        if (phase == 0) {
            this.game.drawText(g, this.labels[2], this.game.centerX - 65, this.game.panelY + 115);

            // Phase 0 shows the opponent's sprite, sprite 1 when player 0 plays, next to the
            // labels[2] prompt.
            if (this.game.player.currentPlayer == 0) {
                this.game.player.drawSprite(g, 1, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            } else {
                this.game.player.drawSprite(g, 0, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            }

            this.game.drawPrevKey(g);
        } else if (phase == 2) {
            // Builds the result line from the names of both swapped cells, which are target and
            // other in landNames.
            this.game.drawText(g, this.game.player.landNames[this.target] + "\u548c " + this.game.player.landNames[this.other] + "\u4ea4\u6362.", this.game.centerX - 65, this.game.panelY + 115);

            if (this.game.player.currentPlayer == 0) {
                this.game.player.drawSprite(g, 1, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            } else {
                this.game.player.drawSprite(g, 0, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            }
        } else if (phase == 3) {
            // Phase 3 is the no-cell outcome of cards 3 and 6. The current player's label and
            // sprite are shown.
            this.game.drawText(g, this.game.player.players[this.game.player.currentPlayer].label + this.labels[3], this.game.centerX - 65, this.game.panelY + 115);

            this.game.player.drawSprite(g, this.game.player.currentPlayer, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
        } else if (phase == 4) {
            // Phase 4 of card 6 means the opponent had no cell to give, so the opponent's label
            // and sprite are shown.
            if (this.game.player.currentPlayer == 0) {
                this.game.drawText(g, this.game.player.players[1].label + this.labels[3], this.game.centerX - 65, this.game.panelY + 115);

                this.game.player.drawSprite(g, 1, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            } else {
                this.game.drawText(g, this.game.player.players[0].label + this.labels[3], this.game.centerX - 65, this.game.panelY + 115);

                this.game.player.drawSprite(g, 0, this.game.centerX + 30, this.game.panelY + 100, true, true, false);
            }
        }
    }

    public final void paintSelfEffect(Graphics g) {
        // The text and the card are drawn on every call. The overlay image depends on frame5.
        this.game.drawText(g, this.game.player.players[this.game.player.currentPlayer].label + this.labels[3], this.game.centerX - 65, this.game.panelY + 115);

        this.game.player.drawCard(g, this.game.player.currentPlayer, this.game.centerX, this.game.panelY + 105, true, true, false);

        // Both frames are bottom-aligned at panelY + 105: the 43-pixel frame starts 43 above it
        // and the 40-pixel frame 40 above it. When frame5 is 4 or more, no overlay is drawn, which
        // makes it blink.
        if (this.game.frame5 < 2) {
            GameCanvas.drawImageRegion(g, this.image, this.game.centerX - 14, this.game.panelY + 105 - 43, 0, 0, 28, 43);
        } else if (this.game.frame5 < 4) {
            GameCanvas.drawImageRegion(g, this.image, this.game.centerX - 14, this.game.panelY + 105 - 40, 0, 44, 28, 40);
        }

        this.game.drawPrevKey(g);
    }

    /**
     * Reacts only in phase 0, so keys pressed during later phases are ignored.
     */
    public final void handleKey(int keyCode) {
        if (phase == 0) {
            // In mode 1, keys -8 and -7 leave the card with beginTurn(39) before any card step has
            // run.
            if (this.game.partySlots[this.game.player.currentPlayer] == 1 && (keyCode == -8 || keyCode == -7)) {
                this.game.sound.playSound(55, false);

                this.game.player.beginTurn(39);

                return;
            }

            // 53 is MIDP's KEY_NUM5. For a mode-1 slot, any of these three keys moves the card to
            // phase 1.
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                this.game.sound.playSound(55, false);

                if (this.game.partySlots[this.game.player.currentPlayer] == 1) {
                    this.phase = 1;

                    return;
                }

                // For a mode-2 slot the key does not change phase. Instead it fills the counter,
                // so a 20-frame phase-0 wait ends on the next update. Card 0 does not count in
                // phase 0, so it is not affected.
                this.timer = 20;
            }
        }
    }
}
