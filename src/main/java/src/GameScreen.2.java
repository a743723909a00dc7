/*
 * Turns a single key press into game progress by dispatching on state2, the current game state,
 * and then, in many states, on a sub-step held in state or in the kneadSlot and battleMenu dialog
 * objects. Most branches play a sound through game.sound, change menuIndex, state, confirmCount or
 * waitCounter, and move on by calling beginTurn with the next state number. Several states pass
 * the key unchanged to a dedicated handler method. The event dialog (state 32) and trade screen
 * (state 33) are driven here by writing their phase, step, selected, target and timer fields
 * directly. When game.partySlots[currentPlayer] is 1, select advances those dialogs; otherwise it
 * usually only sets their timer to 10 or 20.
 */
package src;

/**
 * Holds the turn, menu and dialog state that handleKey reads and changes: player slots, board cell
 * data, dice, menu cursors and two dialog helpers.
 */
final class GameScreen {

    /**
     * Owning canvas, which supplies the sound player, setState, the slot and savedStage values,
     * and the per-player partySlots and itemCounts tables that the key branches test.
     */
    GameCanvas game;
    StringBuffer buffer;
    int centerX;
    int screenHeight;
    int phase;
    int frame;
    /**
     * Count of consecutive doubles: state 25 adds one when dice[0] equals dice[1] and resets it to
     * 0 on any other roll.
     */
    int streak;
    /**
     * Set to -1 when the dice result is confirmed in state 25.
     */
    int cursor;
    /**
     * Set to 20 by a select press in state 26 (only once it exceeds 3) and in sub-step 2 of states
     * 34 and 35.
     */
    int waitCounter;
    int offsetX;
    /**
     * Index of the player whose turn it is, used for players, game.partySlots and game.itemCounts.
     */
    int currentPlayer;
    int panelY;
    int mode;
    /**
     * Game state that handleKey switches on; it is printed together with every key code.
     */
    int state2;
    /**
     * Sub-step inside states 19, 20, 30, 34, 35 and 60; select and back keys move it between
     * values 0 to 4.
     */
    int state;
    /**
     * Highlighted menu entry. It wraps over 0 to 4 in states 15 and 39, runs over 0 to 39 in state
     * 30, and toggles between 0 and 1 in state 41.
     */
    int menuIndex;
    int activeSlot;
    int amount;


    /**
     * Player records, normally indexed by currentPlayer; event 13 and trade index 0 instead index
     * them by a 0-or-1 choice.
     */
    PlayerSlot[] players;
    /**
     * Entries 40 and 41 are copied into a player's landCount and houseCount when event 13 or trade
     * index 0 sends that player to cityLevel 20.
     */
    int[] cellCoords;
    int[] cellXs;
    int[] cellYs;
    int[] cellWidths;

    int[] buildings;
    /**
     * Only dice[0] and dice[1] are read here; equal values count as doubles in state 25.
     */
    int[] dice;
    int[] diceY;
    int[] attackPower;
    /**
     * Position chosen in state 27. Select copies it into the current player's cityLevel and calls
     * updatePosition, but only if the two differ.
     */
    private int focusPos;
    /**
     * Event dialog driven by state 32; handleKey writes its phase, step, selected and timer fields
     * directly.
     */
    private EventDialog kneadSlot;
    /**
     * Two-way choice in states 34 and 35, where 0 accepts and 1 declines; any of -3, -4, 52 or 54
     * flips it.
     */
    int confirmCount;
    int anim;
    boolean dirty;

    MapRenderer hud;
    VramManager panel;
    /**
     * Separate from game.sound; in state 54 every key code is passed to its keyPressed.
     */
    GoldKeyCard sound;
    /**
     * Trade screen for state 33. Its key handling depends on the current player's index and on its
     * own phase.
     */
    private TradeAnimator battleMenu;

    int[] baseValues;
    int[] counts;
    int[] eventTimer;
    int[] bonuses;
    int[] arrears;
    int[][] buildingGrid;
    int[][] grid;

    /**
     * Set to null when state 40 is left with -7 or -8.
     */
    private String[] labels;

    /**
     * Set in state 35 to the current player's name followed by a fixed text, just before sub-step
     * 2 begins.
     */
    String message;

    // Routes a key code to the handler for the current game state.
    // Key codes -5, -6 and 53 act as the select key throughout.
    public final void handleKey(int keyCode)
    {
        // Every call prints the current state and the key code to standard output before
        // dispatching.
        System.out.println("  ----- GameState = " + state2 + "   Code = " + keyCode);

        // Each case handles one state; states not listed, and keys a branch does not match, reach
        // the final return with nothing changed.
        switch (state2)
        {
            // A five-entry menu. -7 and -8 go straight to state 24, the same as selecting entry 0.
            // Entries 1 and 2 switch the canvas with game.setState, while entries 3 and 4 stay on
            // this screen through beginTurn(41) and beginTurn(141).
            case 15:
            {
                int j = keyCode;

                switch (j)
                {
                    case -8:
                    case -7:
                        beginTurn(24);
                        return;

                    case -6:
                    case -5:
                    case 53:
                        if (menuIndex == 0)
                        {
                            beginTurn(24);
                            return;
                        }
                        if (menuIndex == 1)
                        {
                            game.sound.playSound(55, false);
                            game.setState(10);
                            return;
                        }
                        if (menuIndex == 2)
                        {
                            game.sound.playSound(55, false);
                            game.setState(11);
                            return;
                        }
                        if (menuIndex == 3)
                        {
                            game.sound.playSound(55, false);
                            beginTurn(41);
                            return;
                        }
                        if (menuIndex == 4)
                        {
                            game.sound.playSound(55, false);
                            beginTurn(141);
                            return;
                        }
                        break;

                    case -2:
                        game.sound.playSound(2, false);
                        // -2 steps forward and -1 steps back, each wrapping: 4 goes to 0, and 0
                        // goes to 4.
                        menuIndex = menuIndex != 4 ? menuIndex + 1 : 0;
                        break;

                    case -1:
                        game.sound.playSound(2, false);
                        menuIndex = menuIndex != 0 ? menuIndex - 1 : 4;
                        break;

                    default:
                        return;
                }
                return;
            }
            
            // A three-step confirmation. Select moves state from 0 to 1, then from 1 to 2, and
            // select at 2 calls beginTurn(21); -8 steps back one. When game.slot is below 2, step
            // 2 is skipped and select at step 1 calls beginTurn(21) directly.
            case 19:
            {
                int j = keyCode;

                if (state == 0)
                {
                    switch (j)
                    {
                        case -5:
                        case 53:
                        case -6:
                            game.sound.playSound(55, false);
                            state = 1;
                            return;
                    }
                    return;
                }

                if (state == 1)
                {
                    switch (j)
                    {
                        case -6:
                        case -5:
                        case 53:
                            game.sound.playSound(55, false);
                            if (game.slot < 2)
                                beginTurn(21);
                            else
                                state = 2;
                            return;

                        case -8:
                            game.sound.playSound(55, false);
                            state = 0;
                            return;

                        default:
                            break;
                    }
                    return;
                }

                if (state == 2)
                {
                    switch (j)
                    {
                        case -6:
                        case -5:
                        case 53:
                            game.sound.playSound(55, false);
                            beginTurn(21);
                            return;

                        case -8:
                            game.sound.playSound(55, false);
                            state = 1;
                            return;

                        default:
                            break;
                    }
                    return;
                }
                break;
            }

            // Uses the same key sequence as state 19, with identical transitions and the same
            // game.slot test.
            case 20:
            {
                int j = keyCode;

                if (state == 0)
                {
                    switch (j)
                    {
                        case -5:
                        case 53:
                        case -6:
                            game.sound.playSound(55, false);
                            state = 1;
                            return;
                    }
                    return;
                }

                if (state == 1)
                {
                    switch (j)
                    {
                        case -6:
                        case -5:
                        case 53:
                            game.sound.playSound(55, false);
                            if (game.slot < 2)
                                beginTurn(21);
                            else
                                state = 2;
                            return;

                        case -8:
                            game.sound.playSound(55, false);
                            state = 0;
                            return;

                        default:
                            break;
                    }
                    return;
                }

                if (state == 2)
                {
                    switch (j)
                    {
                        case -6:
                        case -5:
                        case 53:
                            game.sound.playSound(55, false);
                            beginTurn(21);
                            return;

                        case -8:
                            game.sound.playSound(55, false);
                            state = 1;
                            return;

                        default:
                            break;
                    }
                }
                break;
            }    

            // State 22 plays sound 54 and moves to state 23 on select; state 23 then moves to 24
            // on select without a sound.
            case 22:
            {
                int j = keyCode;

                if (j == -5 || j == 53 || j == -6)
                {
                    game.sound.playSound(54, false);
                    beginTurn(23);
                }
                return;
            }

            case 23:
            {
                int j = keyCode;

                if (j == -5 || j == 53 || j == -6)
                    beginTurn(24);
                return;
            }
            
            case 24:
            {
                handleState24Key(keyCode);
                return;
            }

            // Confirms the dice roll. Equal dice raise streak and play sound 8, while any other
            // roll resets streak to 0; either way the turn continues in state 26.
            case 25:
            {
                int j = keyCode;

                if (j == -5 || j == 53 || j == -6)
                {
                    cursor = -1;
                    if (dice[0] == dice[1])
                    {
                        game.sound.playSound(8, false);
                        streak++;
                        // The extra point is granted only when game.slot is 1, player 0's index is
                        // 2 and game.savedStage is 1. It goes to the current player, who need not
                        // be player 0.
                        if (game.slot == 1 && players[0].index == 2 && game.savedStage == 1)
                        {
                            players[currentPlayer].score++;
                        }
                    } else
                    {
                        game.sound.playSound(55, false);
                        streak = 0;
                    }
                    beginTurn(26);
                }
                return;
            }

            case 26:
            {
                int j = keyCode;
                // Select works only once waitCounter exceeds 3, and then jumps it to 20. For
                // example, with waitCounter at 2 a press does nothing; at 4 it sets the counter to
                // 20.
                if (waitCounter > 3 && (j == -5 || j == 53 || j == -6))
                    waitCounter = 20;
                return;
            }

            case 27:
            {
                int j = keyCode;

                // Because focusPos is applied only when it differs from cityLevel, further presses
                // after the move do nothing and updatePosition is not called again.
                if ((j == -5 || j == 53 || j == -6) && players[currentPlayer].cityLevel != focusPos)
                {
                    players[currentPlayer].cityLevel = focusPos;
                    updatePosition(currentPlayer);
                }
                return;
            }

            case 28:
            {
                onDonationKey(keyCode);
                return;
            }

            // In sub-step 1, menuIndex picks one of 40 cells, and select or -8 then checks the
            // player's sellPrice. In sub-step 3, select confirms and moves to state 28. Other
            // sub-steps ignore keys.
            case 30:
            {
                int j = keyCode;

                if (state == 1)
                {
                    switch (j)
                    {
                        case -8:
                        case -6:
                        case -5:
                        case 53:
                            game.sound.playSound(55, false);
                            // A nonzero sellPrice opens sub-step 2 with sound 46; a zero sellPrice
                            // returns to state 39. Sound 55 has already played above, so the zero
                            // path plays it twice.
                            if (players[currentPlayer].sellPrice != 0)
                            {
                                game.sound.playSound(46, false);
                                state = 2;
                            } else
                            {
                                game.sound.playSound(55, false);
                                beginTurn(39);
                            }
                            break;

                        case -4:
                        case 54:
                            game.sound.playSound(2, false);
                            // -4/54 counts menuIndex down and -3/52 counts it up, so -4 from 0
                            // gives 39 and -3 from 39 gives 0.
                            menuIndex = menuIndex == 0 ? 39 : menuIndex - 1;
                            break;

                        case -3:
                        case 52:
                            game.sound.playSound(2, false);
                            menuIndex = menuIndex == 39 ? 0 : menuIndex + 1;
                            break;

                        default:
                            break;
                    }
                    break;
                }

                if (state == 3)
                {
                    switch (j)
                    {
                        case -5:
                        case 53:
                        case -6: 
                            game.sound.playSound(55, false);
                            // The extra point needs game.slot 1, player 0's index 3 and
                            // game.savedStage 2, and it is credited to the current player.
                            if (game.slot == 1 && players[0].index == 3 && game.savedStage == 2)
                            {
                                players[currentPlayer].score++;
                            }
                            beginTurn(28);
                            break;

                        default:
                            return;
                    }
                }
                return;
            }

            case 31:
            {
                handleState31Key(keyCode);
                return;
            }

            case 32:
            {
                // Phase 0 of the dialog is item selection; every other phase dispatches on the
                // current player's eventType.
                EventDialog knead = kneadSlot;
                int j = keyCode;
                
                if (knead.phase == 0)
                {
                    switch (j)
                    {
                    case -8:
                    case -7:
                        // -7 and -8 leave to state 39 only when the current player's partySlots
                        // entry is 1; otherwise these keys are ignored.
                        if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                        {
                            knead.game.sound.playSound(55, false);
                            knead.game.player.beginTurn(39);
                        }
                        return;

                    case -6:
                    case -5:
                    case 53:

                        // For a partySlots-1 player, select opens phase 1 only if game.itemCounts
                        // holds a positive count of the highlighted item; with a count of zero the
                        // press is silent. For any other player, select only sets timer to 10.
                        if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                        {
                            if (knead.game.itemCounts[knead.game.player.currentPlayer][knead.selected] > 0)
                            {
                                knead.game.sound.playSound(55, false);
                                knead.phase = 1;
                            }
                            return;
                        } else
                        {
                            knead.game.sound.playSound(55, false);
                            knead.timer = 10;
                        }
                        return;

                    case -4:
                    case 54:
                        if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                        {
                            knead.game.sound.playSound(2, false);
                            // selected cycles over five items: -4/54 counts up from 4 back to 0,
                            // and -3/52 counts down from 0 to 4.
                            knead.selected = knead.selected == 4 ? 0 : knead.selected + 1;
                        }
                        return;

                    case -3:
                    case 52:
                        if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                        {
                            knead.game.sound.playSound(2, false);
                            knead.selected = knead.selected == 0 ? 4 : knead.selected - 1;
                        }
                        return;

                    default:
                        break;
                    }
                } else
                {
                    // Each event type has its own step sequence, and steps not handled for a type
                    // ignore keys.
                    switch (knead.game.player.players[knead.game.player.currentPlayer].eventType)
                    {

                    // Select at step 0 goes to step 1, or sets timer to 10 for other players. At
                    // step 1, a partySlots-1 player picks one of 40 cells in selected, and select
                    // moves on to step 2.
                    case 7:
                        if (knead.step == 0 && (j == -5 || j == 53 || j == -6))
                        {
                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 1;
                            else
                                knead.timer = 10;
                            return;
                        }
                        if (knead.step == 1)
                        {
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                            {
                                switch (j)
                                {
                                case -6:
                                case -5:
                                case 53:
                                    knead.game.sound.playSound(55, false);
                                    knead.step = 2;
                                    return;

                                case -4:
                                case 54:
                                    knead.game.sound.playSound(2, false);
                                    // Here -4/54 decreases selected and -3/52 increases it,
                                    // wrapping between 0 and 39.
                                    knead.selected = knead.selected == 0 ? 39 : knead.selected - 1;
                                    return;

                                case -3:
                                case 52:
                                    knead.game.sound.playSound(2, false);
                                    knead.selected = knead.selected != 39 ? knead.selected + 1 : 0;
                                    return;

                                default:
                                    break;
                                }
                                return;
                            }
                            // At step 1 for a player whose partySlots entry is not 1, any key at
                            // all plays sound 55 and sets timer to 10.
                            knead.game.sound.playSound(55, false);
                            knead.timer = 10;
                        }
                        return;

                    // Step 0 chooses between players 0 and 1 with any left or right key, without a
                    // partySlots check. Select sends the chosen player to cityLevel 20, copies
                    // cellCoords[40] and [41] into its landCount and houseCount, sets tick to 3
                    // and goes to step 1.
                    case 13:
                        if (knead.step == 0)
                        {
                            switch (j)
                            {
                            case -6:
                            case -5:
                            case 53:
                                knead.game.sound.playSound(55, false);
                                knead.game.player.players[knead.selected].cityLevel = 20;
                                knead.game.player.players[knead.selected].landCount = knead.game.player.cellCoords[40];
                                knead.game.player.players[knead.selected].houseCount = knead.game.player.cellCoords[41];
                                knead.game.player.players[knead.selected].tick = 3;
                                knead.step = 1;
                                return;

                            case -4:
                            case -3:
                            case 52:
                            case 54:
                                knead.game.sound.playSound(2, false);
                                knead.selected = knead.selected == 0 ? 1 : 0;
                                return;

                            default:
                                break;
                            }
                            return;
                        }
                        // Select at step 1 moves to step 2 for a partySlots-1 player; for other
                        // players it sets timer to 10.
                        if (knead.step == 1 && (j == -5 || j == 53 || j == -6))
                        {
                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 2;
                            else
                                knead.timer = 10;
                        }
                        return;

                    // Select advances step 0 to step 1, and any of steps 2 to 4 to step 5; step 1
                    // takes no keys.
                    case 14:
                        if (knead.step == 0 && (j == -5 || j == 53 || j == -6))
                        {
                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 1;
                            else
                                knead.timer = 10;
                            return;
                        }
                        if ((knead.step == 2 || knead.step == 3 || knead.step == 4) && (j == -5 || j == 53 || j == -6))
                        {
                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 5;
                            else
                                knead.timer = 10;
                        }
                        return;

                    // Events 15 and 20 share one flow: select takes step 0 to 1, and then step 2
                    // or 3 to step 4.
                    case 15:
                    case 20:
                        if (knead.step == 0 && (j == -5 || j == 53 || j == -6))
                        {
                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 1;
                            else
                                knead.timer = 10;
                            return;
                        }
                        if ((knead.step == 2 || knead.step == 3) && (j == -5 || j == 53 || j == -6))
                        {
                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 4;
                            else
                                knead.timer = 10;
                                
                        }
                        return;

                    // Works like event 7, except that step 1 has no partySlots check, so any
                    // player's keys move selected and confirm it.
                    case 16:
                        if (knead.step == 0 && (j == -5 || j == 53 || j == -6))
                        {
                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 1;
                            else
                                knead.timer = 10;
                            return;
                        }
                        if (knead.step == 1)
                        {
                            switch (j)
                            {
                            case -6:
                            case -5:
                            case 53:
                                knead.game.sound.playSound(55, false);
                                knead.step = 2;
                                return;

                            case -4:
                            case 54:
                                knead.game.sound.playSound(2, false);
                                knead.selected = knead.selected == 0 ? 39 : knead.selected - 1;
                                return;

                            case -3:
                            case 52:
                                knead.game.sound.playSound(2, false);
                                knead.selected = knead.selected != 39 ? knead.selected + 1 : 0;
                                return;

                            default:
                                break;
                            }
                        }
                        return;

                    // Events 17 to 19 react only to the first select, at step 0.
                    case 17:
                    case 18:
                    case 19:
                        if (knead.step == 0 && (j == -5 || j == 53 || j == -6))
                        {

                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 1;
                            else
                                knead.timer = 10;
                        }
                        return;

                    // Other event types also react only at step 0, but their fallback timer is 20
                    // rather than 10.
                    default:
                        if (knead.step == 0 && (j == -5 || j == 53 || j == -6))
                        {
                            knead.game.sound.playSound(55, false);
                            if (knead.game.partySlots[knead.game.player.currentPlayer] == 1)
                                knead.step = 1;
                            else
                                knead.timer = 20;
                        }
                        break;
                    }

                }
                return;
            }

            case 33:
            {
                // The current player's index chooses the trade behaviour. Indexes 4, 5 and 7 pass
                // the key to the animator's own onKey, and any unlisted index ignores it.
                TradeAnimator trade = battleMenu;
                int j = keyCode;

                switch (trade.game.player.players[trade.game.player.currentPlayer].index)
                {

                // Phase 0 mirrors event 13, but only for a partySlots-1 player: target toggles
                // between 0 and 1, and select sends that player to cityLevel 20 using
                // cellCoords[40] and [41]. -7 and -8 return to state 39.
                case 0:
                    if (trade.phase == 0)
                    {
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                        {
                            switch (j)
                            {
                            case -8:
                            case -7:
                                trade.game.sound.playSound(55, false);
                                trade.game.player.beginTurn(39);
                                return;

                            case -6:
                            case -5:
                            case 53:
                                trade.game.sound.playSound(55, false);
                                trade.game.player.players
                                        [trade.target].cityLevel = 20;
                                trade.game.player.players
                                        [trade.target].landCount = trade.game.player.cellCoords[40];
                                trade.game.player.players
                                        [trade.target].houseCount = trade.game.player.cellCoords[41];
                                trade.game.player.players
                                        [trade.target].tick = 3;
                                trade.phase = 1;
                                return;

                            case -4:
                            case -3:
                            case 52:
                            case 54:
                                trade.game.sound.playSound(2, false);
                                trade.target = trade.target == 0 ? 1 : 0;
                                return;

                            default:
                                break;
                            }
                        }
                    } else if (trade.phase == 1 && (j == -5 || j == 53 || j == -6))
                    {
                        trade.game.sound.playSound(55, false);
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                            trade.phase = 2;
                        else
                            trade.timer = 20;
                    }
                    return;

                // Select confirms phase 0 into phase 1. In phase 1, target can be moved over 0 to
                // 39 and confirmed into phase 2. Unlike index 2, the target keys here are not
                // limited by partySlots.
                case 1:
                    if (trade.phase == 0)
                    {
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1 && (j == -8 || j == -7))
                        {
                            trade.game.sound.playSound(55, false);
                            trade.game.player.beginTurn(39);
                            return;
                        }
                        if (j == -5 || j == 53 || j == -6)
                        {
                            trade.game.sound.playSound(55, false);
                            if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                                trade.phase = 1;
                            else
                                trade.timer = 20;
                        }
                    } else if (trade.phase == 1)
                    {
                        if (j == -5 || j == 53 || j == -6)
                        {
                            trade.game.sound.playSound(55, false);
                            if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                                trade.phase = 2;
                            else
                                trade.timer = 20;
                            return;
                        }
                        if (j == -3 || j == 52)
                        {
                            trade.game.sound.playSound(2, false);
                            // -3/52 counts target up and -4/54 counts it down, wrapping at 39 and
                            // 0.
                            trade.target = trade.target == 39 ? 0 : trade.target + 1;
                            return;
                        }
                        if (j == -4 || j == 54)
                        {
                            trade.game.sound.playSound(2, false);
                            trade.target = trade.target != 0 ? trade.target - 1 : 39;
                            return;
                        }
                    }
                    return;

                // Same as index 1, except that in phase 1 only a partySlots-1 player can move
                // target; other players can only press select, which sets timer to 20.
                case 2:
                    if (trade.phase == 0)
                    {
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1 && (j == -8 || j == -7 ))
                        {
                            trade.game.sound.playSound(55, false);
                            trade.game.player.beginTurn(39);
                            return;
                        }
                        if (j == -5 || j == 53 || j == -6)
                        {
                            trade.game.sound.playSound(55, false);
                            if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                                trade.phase = 1;
                            else
                                trade.timer = 20;
                        }
                    } else if (trade.phase == 1)
                    {
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                        {
                            switch (j)
                            {
                            case -6:
                            case -5:
                            case 53:
                                trade.game.sound.playSound(55, false);
                                trade.phase = 2;
                                return;

                            case -3:
                            case 52:
                                trade.game.sound.playSound(2, false);
                                trade.target = trade.target == 39 ? 0 : trade.target + 1;
                                return;

                            case -4:
                            case 54:
                                trade.game.sound.playSound(2, false);
                                trade.target = trade.target != 0 ? trade.target - 1 : 39;
                                return;

                            default:
                                break;
                            }
                        } else if (j == -5 || j == 53 || j == -6)
                        {
                            trade.game.sound.playSound(55, false);
                            trade.timer = 20;
                        }
                    }
                    return;

                // Select takes phase 0 to phase 1. After that, select matters only in phase 2 or
                // 3, which go to phase 4; phase 1 takes no keys.
                case 3:
                    if (trade.phase == 0)
                    {
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1 && (j == -8 || j == -7))
                        {
                            trade.game.sound.playSound(55, false);
                            trade.game.player.beginTurn(39);
                            return;
                        }
                        if (j == -5 || j == 53 || j == -6)
                        {
                            trade.game.sound.playSound(55, false);
                            if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                                trade.phase = 1;
                            else
                                trade.timer = 20;
                        }
                    } else if ((trade.phase == 2 || trade.phase == 3) && (j == -5 || j == 53 || j == -6))
                    {
                        trade.game.sound.playSound(55, false);
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                            trade.phase = 4;
                        else
                            trade.timer = 20;
                    }
                    return;

                // Works like index 3, but phases 2 to 4 lead to phase 5.
                case 6:
                    if (trade.phase == 0)
                    {
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1 && (j == -8 || j == -7))
                        {
                            trade.game.sound.playSound(55, false);
                            trade.game.player.beginTurn(39);
                            return;
                        }
                        if (j == -5 || j == 53 || j == -6)
                        {
                            trade.game.sound.playSound(55, false);
                            if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                                trade.phase = 1;
                            else
                                trade.timer = 20;
                        }
                    } else if ((trade.phase == 2 || trade.phase == 3 || trade.phase == 4) && (j == -5 || j == 53 || j == -6))
                    {
                        trade.game.sound.playSound(55, false);
                        if (trade.game.partySlots[trade.game.player.currentPlayer] == 1)
                            trade.phase = 5;
                        else
                            trade.timer = 20;
                    }
                    return;

                case 5:
                    trade.onKey(j);
                    return;

                case 4:
                    trade.onKey(j);
                    return;

                case 7:
                    trade.onKey(j);
                    return;

                default:
                    return;
                }
            }

        // Sub-step 1 is a yes/no prompt held in confirmCount. -7, -8, or selecting 1 goes to state
        // 53; selecting 0 opens sub-step 2, where select sets waitCounter to 20.
        case 34:
            {
                int j = keyCode;
                
                if (state == 1)
                {
                    switch (j)
                    {
                    case -4:
                    case -3:
                    case 52:
                    case 54:
                        game.sound.playSound(2, false);
                        confirmCount = confirmCount != 0 ? 0 : 1;
                        break;

                    case -8:
                    case -7:
                        game.sound.playSound(55, false);
                        beginTurn(53);
                        break;

                    case -6:
                    case -5:
                    case 53:
                        game.sound.playSound(55, false);
                        if (confirmCount == 0)
                            state = 2;
                        else
                            beginTurn(53);
                    break;

                    default:
                        break;
                    }
                    break;
                }

                if (state == 2 && (j == -5 || j == 53 || j == -6))
                {
                    game.sound.playSound(55, false);
                    waitCounter = 20;
                }
                break;
            }

            // Same prompt shape as state 34, but declining goes to state 55, key 50 also declines,
            // and accepting builds message before sub-step 2.
            case 35:
            {
                int j = keyCode;

                if (state == 1)
                {
                    switch (j)
                    {
                    case -4:
                    case -3:
                    case 52:
                    case 54:
                        game.sound.playSound(2, false);
                        confirmCount = confirmCount != 0 ? 0 : 1;
                        break;

                    case -8:
                    case -7:
                    case 50:
                        game.sound.playSound(55, false);
                        beginTurn(55);
                        break;

                    case -6:
                    case -5:
                    case 53:
                        game.sound.playSound(55, false);
                        if (confirmCount == 0)
                        {
                            message = new StringBuffer(String.valueOf(players[currentPlayer].name))
                                    .append("\u4f7f\u7528\u4e86\u65e0\u4eba\u5c9b\u9003\u51fa\u5377.")
                                    .toString();
                            state = 2;
                        } else
                        {
                            beginTurn(55);
                        }
                        break;

                    default:
                        break;
                    }
                    break;
                }

                if (state == 2 && (j == -5 || j == 53 || j == -6))
                {
                    game.sound.playSound(55, false);
                    waitCounter = 20;
                }
                break;
            }

            case 37:
            {
                onPaydayKey(keyCode);
                return;
            }

            case 38:
            {
                onBonusKey(keyCode);
                return;
            }

            // An action menu whose five entries lead to states 33, 32, 30, 31 and 40; -7 and -8
            // back out to state 24.
            case 39:
            {
                int j = keyCode;

                switch (j)
                {
                default:
                    return;

                case -7:
                case -8:
                    beginTurn(24);
                    return;

                case -6:
                case -5:
                case 53:
                    game.sound.playSound(55, false);
                    if (menuIndex == 0)
                    {
                        beginTurn(33);
                        return;
                    }
                    if (menuIndex == 1)
                    {
                        beginTurn(32);
                        return;
                    }
                    if (menuIndex == 2)
                    {
                        beginTurn(30);
                        return;
                    }
                    if (menuIndex == 3)
                    {
                        beginTurn(31);
                        return;
                    }
                    if (menuIndex == 4)
                    {
                        beginTurn(40);
                        return;
                    }
                    return;

                // Entries 0 and 1 are skipped depending on the player's rent and the item count
                case -2:
                    game.sound.playSound(2, false);
                    // With game.slot 0, the menu runs only over entries 2 to 4: -2 from 4 gives 2,
                    // and -1 from 2 gives 4.
                    if (game.slot == 0)
                    {
                        menuIndex = menuIndex == 4 ? 2 : menuIndex + 1;
                        return;
                    }
                    // Example: at entry 4 with rent 5 and game.itemCounts[0][0] equal to 0, -2
                    // lands on 2. The item test always reads player 0's first count, whoever is
                    // current.
                    if (menuIndex == 4)
                    {
                        if (players[currentPlayer].rent == 10)
                            menuIndex = 0;
                        else if (game.itemCounts[0][0] != 0)
                            menuIndex = 1;
                        else
                            menuIndex = 2;
                        return;
                    }
                    if (menuIndex == 0)
                    {
                        menuIndex = game.itemCounts[0][0] != 0 ? 1 : 2;
                        return;
                    }
                    // Reached only for entries 1 to 3, which step up by one.
                    menuIndex = menuIndex == 0 ? 4 : menuIndex + 1;
                    return;

                case -1:
                    game.sound.playSound(2, false);
                    if (game.slot == 0)
                    {
                        menuIndex = menuIndex == 2 ? 4 : menuIndex - 1;
                        return;
                    }
                    // Stepping back from 1 lands on 0 only when rent is 10, and otherwise wraps to
                    // 4. From 2 it tries 1, then 0, then 4. From 0, 3 or 4 it takes the plain
                    // wrapping step at the end.
                    if (menuIndex == 1)
                    {
                        menuIndex = players[currentPlayer].rent == 10 ? 0 : 4;
                        return;
                    }
                    if (menuIndex == 2)
                    {
                        if (game.itemCounts[0][0] != 0)
                            menuIndex = 1;
                        else if (players[currentPlayer].rent == 10)
                            menuIndex = 0;
                        else
                            menuIndex = 4;
                        return;
                    }
                    menuIndex = menuIndex == 0 ? 4 : menuIndex - 1;
                    return;
                }
            }

            // Only -7 and -8 respond here: labels is dropped and the state 39 menu returns.
            case 40:
            {
                int j = keyCode;

                if (j == -8 || j == -7)
                {
                    game.sound.playSound(55, false);
                    labels = null;
                    beginTurn(39);
                }
                return;
            }

            // A two-choice prompt reached from entry 3 of state 15. Choosing 0 sets player 0's
            // funds to 0 and goes to state 20. -8, or choosing 1, returns to state 15 with entry 3
            // highlighted.
            case 41:
            {
                int j = keyCode;

                switch (j)
                {
                default:
                    return;

                case -8:
                    game.sound.playSound(55, false);
                    beginTurn(15);
                    // Assigned after beginTurn(15), so this is the value in place once that call
                    // has returned.
                    menuIndex = 3;
                    return;

                case -6:
                case -5:
                case 53:
                    game.sound.playSound(55, false);
                    if (menuIndex == 0)
                    {
                        players[0].funds = 0;
                        beginTurn(20);
                        return;
                    } else
                    {
                        beginTurn(15);
                        menuIndex = 3;
                    }
                    return;

                case -4:
                case -3:
                case 52:
                case 54:
                    // Left and right keys break out of the switch to the shared toggle below;
                    // every other path has already returned.
                    break;
                }
                game.sound.playSound(2, false);
                menuIndex = menuIndex != 0 ? 0 : 1;
                return;
            }

            // States 42 to 46 and most states from 52 to 65 pass the key to a handler method with
            // no added logic here.
            case 42:
            {
                onKeyBuyLand(keyCode);
                return;
            }

            case 43:
            {
                onKeyLandSkip(keyCode);
                return;
            }

            case 44:
            {
                onKeyDisposeLand(keyCode);
                return;
            }

            case 45:
            { 
                handleDisposalKey(keyCode);
                return;
            }

            case 46:
            {
                handleBuildKey(keyCode);
                return;
            }

            case 52:
            {
                onFireKeyPayment(keyCode);
                break;
            }

            case 53:
            {
                onFireKeyPaymentChoice(keyCode);
                return;
            }

            case 54:
            {
                // Uses this screen's own sound object, not game.sound.
                sound.keyPressed(keyCode);
                return;
            }

            case 55:
            {
                handleIslandKey(keyCode);
                return;
            }

            case 56:
            {
                onFundConfirmKey(keyCode);
                return;
            }

            case 57:
            {
                onKeyPressed(keyCode);
                return;
            }

            case 58:
            {
                onKeyIntro(keyCode);
                return;
            }

            case 59:
            {
                onKeyPhase3(keyCode);
                return;
            }

            // Only sub-step 3 takes keys, and select moves it to 4.
            case 60:
            {
                int j = keyCode;

                if (state == 3)
                {
                    switch (j)
                    {
                    default:
                        return;

                    case -5:
                    case 53:
                    case -6:
                        game.sound.playSound(55, false);
                        state = 4;
                        return;
                    }
                }
                return;
            }

            case 61:
            {
                onKeyPhase3Alt(keyCode);
                return;
            }

            case 62:
            {
                onFireKeyIdle(keyCode);
                return;
            }

            // Any key at all, not only select, resets the current player's mode to 0 and moves to
            // state 29.
            case 63:
            {
                game.sound.playSound(2, false);
                players[currentPlayer].mode = 0;
                beginTurn(29);
                return;
            }

            case 64:
            {
                onFireKeyInfo(keyCode);
                return;
            }

            case 65:
            {
                onFireKeyStatus(keyCode);
                return;
            }

            // Reached from entry 4 of state 15: -7 returns there with entry 4 highlighted, and
            // select goes on to state 21.
            case 141:
            {
                int j = keyCode;

                switch (j)
                {
                case -7:
                    game.sound.playSound(55, false);
                    beginTurn(15);
                    menuIndex = 4;
                    break;
                    
                case -6:
                case -5:
                case 53:
                    game.sound.playSound(55, false);
                    beginTurn(21);
                    break;
                    
                default:
                    return;
                }
                return;
            }

            default:
                break;
        }

        return;
    }
}
