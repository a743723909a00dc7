/*
 * Runs the board game's per-frame logic as a state machine held in state2, and does nothing unless
 * game.state is 16. While state2 is 17 it loads a whole match over two calls, either fresh or
 * resumed from saved data. While state2 is 18 it performs a transition: it frees what the outgoing
 * state (phase) loaded, then loads and saves what the incoming state (frame) needs, and finally
 * copies frame into state2. Any other value first runs the mode 0 countdown and then the handler
 * for that state, and it ends by refreshing seat positions and requesting a repaint. game.slot
 * selects one of three modes: mode 0 has four seats and a timer, mode 1 reads STORYPLAYER and
 * MISSION files, and mode 2 reads WORLDDATA files.
 */
package src;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class Board {
    GameCanvas game;
    private Loader loader;
    /**
     * One Player2 per seat. The array has four entries when game.slot is 0 and two otherwise, so
     * every loop over four seats must test partySlots before it reads an entry.
     */
    Player2[] players;
    Deck hud;
    SoundPlayer sound;
    /**
     * Exists only from entering state 33 until leaving it. The transition creates it and then
     * nulls it, so state 33 is the only state that may call it.
     */
    private MenuScreen battleMenu;
    /**
     * Exists only while state2 is 32. It is created with a sound on entering that state and nulled
     * on leaving it, when streak is also reset and items are saved.
     */
    private ShopScreen kneadSlot;
    Coordinates panel;
    StringBuffer buffer;
    private boolean turnEnded;
    /**
     * Current state. 17 runs loading, 18 runs a transition, and any other value selects the
     * per-frame handler in the final switch of update.
     */
    int state2;
    /**
     * The state being left during a transition. The release switch nulls exactly what the load
     * switch loaded for the same number, and several entry cases read it to skip sounds, choose
     * menuIndex or decide how state 21 ends. On resume it is restored from game.stageIndex.
     */
    int phase;
    /**
     * Target state of a transition. The transition ends by copying it into state2. On resume it is
     * restored from game.mapIndex and then mapped onto a state that is safe to re-enter.
     */
    int frame;
    /**
     * Count of consecutive doubles. It grows on each resumed double roll and drops to 0 on a
     * non-double or on leaving state 32. A positive value changes the roll sound and shows the
     * double banner.
     */
    int streak;
    /**
     * Counter reused for different jobs. During loading, 0 then 1 splits allocation from loading
     * over two calls. In states 48 to 50 it counts frames from 0 to 5. It is set to -1 after a
     * roll is restored on resume.
     */
    int cursor;
    int waitCounter;
    int offsetX;
    int offsetY;
    int currentPlayer;
    int panelY;
    int mode;
    /**
     * Per-seat id that becomes currentPlayer through activeSlot. A value of -1 marks a seat that
     * is empty, or whose partySlots value was negative on resume.
     */
    int[] slotIds;
    /**
     * Per-seat choice passed to the Player2 constructor. Seat 0 takes game.selected, and unused
     * seats hold -1 in a new match.
     */
    int[] cellY;
    int activeSlot;
    /**
     * In mode 2, the WORLDDATA entry for game.savedLevel, read during loading.
     */
    int amount;
    /**
     * In mode 2, the WORLDBREAD entry for game.savedLevel. At settlement it multiplies the reward
     * or penalty amount before that result is applied to coins.
     */
    int centerX;
    int screenHeight;
    int[] cellCoords;
    private int messageIndex;
    /**
     * In mode 1, the integer parsed from the second string of the MISSION file during loading.
     */
    int anim;
    boolean dirty;
    int[] attackPower;
    /**
     * The two die values. Movement uses twice their sum as the number of half-cell steps, and
     * equal values count as doubles.
     */
    int[] dice;
    int[] buildings;
    int[] diceY;
    int[] counts;
    int[] eventTimer;
    int[][] grid;
    int[][] buildingGrid;
    int[] baseValues;
    int[] arrears;
    int[] cellXs;
    int[] cellYs;
    int[] cellWidths;
    int[] bonuses;
    int[] bonusValues;
    int[] placedLevels;
    private int diceMode;
    int lastIndex;
    int spare;
    int limit;
    int fontIndex;
    private int bounceCount;
    /**
     * Step count in half cells for the current move, set when state 27 is entered.
     */
    private int dragY;
    private int elapsed;
    /**
     * Cell the mover starts from when state 27 is entered.
     */
    private int lastState;
    /**
     * Destination cell of the move, wrapped into 0 to 79 by subtracting 80.
     */
    private int focusPos;
    Image breadIcon;
    Image badgeIcon;
    Image boardImage;
    Image effectImage;
    private Image iconSheet;
    Image bankImage;
    Image barImage;
    Image cardImage2;
    Image diceImage;
    private Image cardImage;
    private Image imgDieGage;
    private Image imgHand;
    private Image iconImage;
    private Image imgOut;
    private Image iconImage2;
    private Image imgMenuText;
    Image imgDust;
    private Image backgroundImage;
    private Image imgButton;
    int[] baseValue;
    /**
     * VILLAPRICE table, indexed by land number (cell >> 1). State 48 subtracts it from funds and
     * adds it to value.
     */
    int[] buyCostLow;
    /**
     * BUILDINGPRICE table, charged the same way by state 49.
     */
    int[] buildingPrices;
    /**
     * HOTELPRICE table, charged the same way by state 50.
     */
    int[] buyCostHigh;
    int[] baseScores;
    int[] scoreA;
    int[] buildingTolls;
    int[] hotelTolls;
    int state;
    /**
     * Menu entry highlighted when the run menu opens. Leaving 31, 32 or 33 sets it, but entering
     * 39 overwrites it according to phase.
     */
    int menuIndex;
    int lastSelected;
    int confirmCount;
    int choice;
    String[] landNames;
    String message;
    /**
     * Strings read from the WIN, LOSE or MISSION files for the current screen. It is nulled when
     * leaving 22 in mode 1.
     */
    private String[] labels;
    private int[] frames;
    private int[] posX;
    private int[] posY;
    private int[] heights;
    private int dangerCount;
    private int frameTimer;

    public Board(GameCanvas game) {
        // Starts in state 17, so the first update call made while game.state is 16 begins loading.
        // The font returned by the call below is discarded.
        this.frameTimer = 0;
        this.game = game;
        Font.getDefaultFont();
        this.state2 = 17;
    }

    public final void update() {
        if (this.game.state == 16) {
            if (this.state2 == 17) {
                // 加载游戏中
                Board board = this;
                // The first pass only allocates the seat arrays and the Loader, and then falls
                // through to repaintNow. All the loading work runs on the next call, so a frame is
                // drawn between the two passes.
                if (board.cursor == 0) {
                    board.slotIds = new int[4];
                    board.cellY = new int[4];
                    if (board.game.slot == 0) {
                        // Four seats in mode 0 and two otherwise. Later code clears partySlots 2
                        // and 3 in the two-seat modes to match this length.
                        board.players = new Player2[4];
                    } else {
                        board.players = new Player2[2];
                    }

                    if (board.game.slot == 1) {
                        board.panel = new Coordinates(board.game);
                    }

                    board.loader = new Loader(board.game);
                    board.cursor = 1;
                } else {
                    Loader loading;
                    (loading = board.loader).game.player.cellCoords = new int[162];
                    loading.game.player.cellCoords = loading.game.store.readFixedInts("/XY.dat", 634, 162);
                    loading.step();
                    loading.game.player.sound = new SoundPlayer(loading.game);
                    loading.step();
                    Board player;
                    Board player2 = player = loading.game.player;
                    player2.breadIcon = GameCanvas.loadImage("imgMyBread");
                    player.bankImage = GameCanvas.loadImage("imgAngryBg");
                    player.badgeIcon = GameCanvas.loadImage("imgUi");
                    player.barImage = GameCanvas.loadImage("imgPass");
                    player.boardImage = GameCanvas.loadImage("240/imgMap_240");
                    player.effectImage = GameCanvas.loadImage("imgSpecial");
                    if (player.game.slot == 0) {
                        player.cardImage2 = GameCanvas.loadImage("imgTime");
                    } else if (player.game.slot == 1) {
                        player.cardImage2 = GameCanvas.loadImage("imgQuest");
                    }

                    // Nine 40-entry tables indexed by land number, filled from the price and toll
                    // files. Settlement, construction and the danger check all index them by cell
                    // >> 1.
                    player.landNames = new String[40];
                    player.baseValue = new int[40];
                    player.buyCostLow = new int[40];
                    player.buildingPrices = new int[40];
                    player.buyCostHigh = new int[40];
                    player.baseScores = new int[40];
                    player.scoreA = new int[40];
                    player.buildingTolls = new int[40];
                    player.hotelTolls = new int[40];
                    player.landNames = player.game.store.readStrings("/COUNTRY.dat", 40);
                    player.baseValue = player.game.store.readFixedInts("/EARTHPRICE.dat", 107, 40);
                    player.buyCostLow = player.game.store.readFixedInts("/VILLAPRICE.dat", 97, 40);
                    player.buildingPrices = player.game.store.readFixedInts("/BUILDINGPRICE.dat", 103, 40);
                    player.buyCostHigh = player.game.store.readFixedInts("/HOTELPRICE.dat", 108, 40);
                    player.baseScores = player.game.store.readFixedInts("/EARTHTOLL.dat", 88, 40);
                    player.scoreA = player.game.store.readFixedInts("/VILLATOLL.dat", 90, 40);
                    player.buildingTolls = player.game.store.readFixedInts("/BUILDINGTOLL.dat", 106, 40);
                    player.hotelTolls = player.game.store.readFixedInts("/HOTELTOLL.dat", 115, 40);
                    loading.step();
                    // loader.ready chooses a resumed match over a fresh one. Here it restores the
                    // saved gold keys or shuffles new ones, and the same flag chooses the branch
                    // below and the restart logic at the end.
                    if (loading.ready) {
                        loading.game.loadGoldKeys();
                    } else {
                        loading.game.shuffleGoldKeys();
                    }

                    loading.step();
                    int val;
                    // Fresh match: clear ownership, then mark every seat empty before seat 0 is
                    // filled.
                    if (!loading.ready) {
                        loading.game.resetOwner();
                        loading.step();

                        for (val = 0; val < 4; ++val) {
                            // Mode 0 leaves its existing partySlots values untouched, while the
                            // other modes zero them so that only the seats set below are active.
                            if (loading.game.slot != 0) {
                                loading.game.partySlots[val] = 0;
                            }

                            int[] ids = loading.game.player.cellY;
                            loading.game.player.slotIds[val] = -1;
                            ids[val] = -1;
                        }

                        // Seat 0 takes game.selected and partySlots value 1. That value is the one
                        // later tested to load the roll prompt images and to decide win or loss
                        // when time runs out.
                        loading.game.player.cellY[0] = loading.game.selected;
                        loading.game.partySlots[0] = 1;
                        loading.game.player.slotIds[0] = 0;
                        loading.game.player.players[0] = new Player2(loading.game, 0, loading.game.player.cellY[0]);
                        loading.step();
                        loading.game.player.selectBest(0);
                        loading.step();
                        if (loading.game.slot == 0) {
                            loading.initDefaults();
                        } else if (loading.game.slot == 1) {
                            loading.game.player.players[0].level = 0;
                            Loader stepper = loading;
                            int[] story = loading.game.store.readFixedInts("/STORYPLAYER.dat", 64, 32);
                            stepper.step();
                            // STORYPLAYER holds four entries per selected choice, one per stage,
                            // at index (selected << 2) + savedStage. For example, selected 2 at
                            // stage 1 reads entry 9. Both seats start at level 0.
                            stepper.game.player.cellY[1] = story[(stepper.game.selected << 2) + stepper.game.savedStage];
                            stepper.game.player.slotIds[1] = 1;
                            stepper.game.partySlots[1] = 2;
                            stepper.step();
                            stepper.game.player.players[1] = new Player2(stepper.game, 1, stepper.game.player.cellY[1]);
                            stepper.step();
                            stepper.game.player.players[1].level = 0;
                        } else if (loading.game.slot == 2) {
                            Loader stepper = loading;
                            // Mode 2 picks a random savedScore and a random opponent choice. The
                            // loop below rerolls the choice until it differs from seat 0's.
                            loading.game.savedScore = stepper.game.randomInt(1, 7);
                            stepper.game.player.cellY[1] = stepper.game.randomInt(0, 8);
                            stepper.step();

                            while (stepper.game.player.cellY[0] == stepper.game.player.cellY[1]) {
                                stepper.game.player.cellY[1] = stepper.game.randomInt(0, 8);
                            }

                            stepper.game.player.slotIds[1] = 1;
                            stepper.game.partySlots[1] = 2;
                            stepper.step();
                            stepper.game.player.players[1] = new Player2(stepper.game, 1, stepper.game.player.cellY[1]);
                        }

                        loading.step();
                        // Turns begin at seat 0. The new match is written out at once through the
                        // three save calls.
                        loading.game.player.activeSlot = 0;
                        loading.game.player.currentPlayer = loading.game.player.slotIds[loading.game.player.activeSlot];
                        loading.step();
                        loading.game.saveGame();
                        loading.step();
                        loading.game.savePlayInit();
                        loading.step();
                        loading.game.savePlayer();
                        loading.step();
                    } else {
                        // Resume: restore ownership and the initial setup, then rebuild only seats
                        // whose partySlots value is nonzero. A negative value still builds a
                        // Player2 but sets slotIds to -1.
                        loading.game.loadOwner();
                        loading.step();
                        loading.game.loadPlayInit();
                        loading.step();

                        if (loading.game.slot == 0) {
                            for (int i = 0; i < 4; ++i) {
                                if (loading.game.partySlots[i] != 0) {
                                    if (loading.game.partySlots[i] < 0) {
                                        loading.game.player.slotIds[i] = -1;
                                    }

                                    loading.game.player.players[i] = new Player2(loading.game, i, loading.game.player.cellY[i]);
                                    loading.step();
                                    loading.game.player.selectBest(i);
                                    loading.step();
                                }
                            }
                        } else {
                            for (int i = 0; i < 2; ++i) {
                                if (loading.game.partySlots[i] != 0) {
                                    if (loading.game.partySlots[i] < 0) {
                                        loading.game.player.slotIds[i] = -1;
                                    }

                                    loading.game.player.players[i] = new Player2(loading.game, i, loading.game.player.cellY[i]);
                                    loading.step();
                                    loading.game.player.selectBest(i);
                                    loading.step();
                                }
                            }

                            // Clearing partySlots 2 and 3 in the two-seat modes keeps the
                            // four-seat loops in update, which test partySlots, from reading
                            // players[2] and players[3].
                            int[] slots = loading.game.partySlots;
                            loading.game.partySlots[3] = 0;
                            slots[2] = 0;
                        }

                        loading.game.loadPlayer();
                        loading.step();
                    }

                    loading.game.player.hud = new Deck(loading.game);
                    loading.step();
                    loading.game.player.initBoard();
                    loading.step();

                    // Places pieces: active seats in mode 0, and both seats in the other modes.
                    if (loading.game.slot == 0) {
                        for (val = 0; val < 4; ++val) {
                            if (loading.game.partySlots[val] != 0) {
                                loading.game.player.updatePosition(val);
                            }
                        }
                    } else {
                        if (loading.game.slot == 2) {
                            // WORLDDATA and WORLDBREAD hold 29 entries each, so savedLevel must
                            // stay within 0 to 28. The same bound limits unlocking the next level
                            // at settlement.
                            int[] worldData = loading.game.store.readInts("/WORLDDATA.dat", 29);
                            loading.game.player.amount = worldData[loading.game.savedLevel];
                            loading.step();
                            int[] worldBread = loading.game.store.readInts("/WORLDBREAD.dat", 29);
                            loading.game.player.centerX = worldBread[loading.game.savedLevel];
                            loading.step();
                        }

                        loading.game.itemNames = loading.game.store.readFixedStrings("/ITEMNAME.dat", 136, 20);
                        loading.step();

                        for (int i = 0; i < 2; ++i) {
                            loading.game.player.updatePosition(i);
                        }

                        loading.game.saveStage();
                        loading.step();
                    }

                    if (loading.game.slot == 0) {
                        // Starts the mode 0 countdown. playerHp begins equal to bonus, and the
                        // running states later recompute it as bonus minus the whole seconds
                        // elapsed since startTime.
                        loading.game.startTime = System.currentTimeMillis();
                        loading.step();
                        loading.game.playerHp = loading.game.bonus;
                        loading.step();
                    } else if (loading.game.slot == 1) {
                        String[] mission = loading.game.store.readStrings(new StringBuffer("/MISSION[").append(loading.game.player.players[0].character).append("][").append(loading.game.savedStage).append("].dat").toString(), 2);
                        loading.step();
                        // Integer.parseInt throws NumberFormatException if the second mission
                        // string is not a plain integer.
                        loading.game.player.anim = Integer.parseInt(mission[1]);
                        loading.step();
                    }

                    loading.done = true;
                    // Resume: restore the game, rebuild currentPlayer, and map the saved frame
                    // onto a state to restart from. Clearing ready means a later load starts in
                    // the fresh-match branch unless the flag is set again.
                    if (board.loader.ready) {
                        board.game.loadGame();
                        board.currentPlayer = board.slotIds[board.activeSlot];
                        board.frame = board.game.mapIndex;
                        board.loader.ready = false;
                        // Saved frames map as follows: 17 goes to the opening state for the mode,
                        // 25 goes back to 24 to roll again, 26 and 27 reload the dice and replay
                        // the doubles handling before entering 26, and 62 goes to 29. Any other
                        // frame is re-entered directly.
                        switch(board.frame) {
                            case 17:
                                if (board.game.slot == 0) {
                                    board.game.sound.play(54, false);
                                    board.beginTurn(23);
                                } else {
                                    board.beginTurn(22);
                                }
                                break;
                            case 25:
                                board.beginTurn(24);
                                break;
                            case 26:
                            case 27:
                                // The reloaded dice are copied into bonusValues, and cursor is set
                                // to -1 before state 26 runs.
                                board.game.loadDie();
                                board.bonusValues[0] = board.dice[0];
                                board.bonusValues[1] = board.dice[1];
                                board.cursor = -1;
                                // Doubles add one to streak. In mode 1 with players[0].character 2
                                // at stage 1, they also raise the current player's level. Any
                                // other roll resets streak to 0.
                                if (board.dice[0] == board.dice[1]) {
                                    if (board.game.slot == 1 && board.players[0].character == 2 && board.game.savedStage == 1) {
                                        board.players[board.currentPlayer].level++;
                                    }

                                    board.game.sound.play(8, false);
                                    board.streak++;
                                } else {
                                    board.game.sound.play(55, false);
                                    board.streak = 0;
                                }

                                board.beginTurn(26);
                                break;
                            case 62:
                                board.beginTurn(29);
                                break;
                            default:
                                board.beginTurn(board.frame);
                        }

                        // phase comes from the saved stageIndex, so the coming transition frees
                        // according to the state that was saved.
                        board.phase = board.game.stageIndex;
                    } else {
                        if (board.game.slot == 1) {
                            // Mode 1 makes one setFieldFive call per block of ten lands (starting
                            // at 0, 10, 20 and 30), with a second argument from randomInt(1, 3).
                            // Mode 2 chooses between 1 and 3 by testing whether randomInt(0, 2)
                            // returns 0.
                            for (int i = 0; i < 40; i += 10) {
                                board.setFieldFive(board.game.randomInt(i, 10), board.game.randomInt(1, 3));
                            }
                        } else if (board.game.slot == 2) {
                            for (int i = 0; i < 40; i += 10) {
                                if (board.game.randomInt(0, 2) == 0) {
                                    board.setFieldFive(board.game.randomInt(i, 10), 1);
                                } else {
                                    board.setFieldFive(board.game.randomInt(i, 10), 3);
                                }
                            }
                        }

                        // dieData[slot] becomes 1 when a match starts, and state 21 sets it back
                        // to 0 after settlement.
                        board.game.dieData[board.game.slot] = 1;
                        board.game.saveCards();
                        // Opening state is 23 in mode 0, with sound 54, and 22 otherwise. The
                        // resume mapping for a saved frame of 17 uses the same choice.
                        if (board.game.slot == 0) {
                            board.game.sound.play(54, false);
                            board.beginTurn(23);
                        } else {
                            board.beginTurn(22);
                        }
                    }

                    // The camera is centred on the current piece, then the Loader is dropped and a
                    // collection is requested.
                    board.centerOnPiece(board.currentPlayer);
                    board.loader = null;
                    System.gc();
                }

                // Runs on both loading passes, so the screen is redrawn after allocation and again
                // after the full load.
                board.game.repaintNow();
            } else if (this.state2 == 18) {
                // Every transition resets the current player's visits and sets blink to 1.
                this.players[this.currentPlayer].visits = 0;
                this.game.blink = 1;
                // Frees what the outgoing state loaded on entry. For example, leaving 26 drops the
                // die gauge, background, card and dice images. The menuIndex values set on leaving
                // 31, 32 and 33 stand unless the next state is 39.
                switch (phase) {
                    case 15:
                        this.iconSheet = null;
                        break;

                    case 22:
                        if (this.game.slot == 1) {
                            this.labels = null;
                        }
                        break;

                    case 23:
                    case 24:
                        this.cardImage = null;
                        this.backgroundImage = null;
                        break;

                    case 26:
                        this.imgDieGage = null;
                        this.backgroundImage = null;
                        this.cardImage = null;
                        this.diceImage = null;
                        break;

                    case 30:
                        this.imgHand = null;
                        break;

                    case 31:
                        this.imgOut = null;
                        this.menuIndex = 3;
                        break;

                    case 32:
                        this.kneadSlot = null;
                        this.menuIndex = 1;
                        this.streak = 0;
                        this.game.saveItems();
                        break;

                    case 33:
                        this.battleMenu = null;
                        this.menuIndex = 2;
                        break;

                    case 48:
                    case 49:
                    case 50:
                        this.imgDust = null;
                        break;

                    case 54:
                        this.game.saveGoldKeys();
                        break;

                    case 59:
                    case 60:
                    case 61:
                        this.imgMenuText = null;
                        break;
                }

                // Collects garbage after the releases, and reloads imgDust on every transition
                // whatever the target state is.
                this.game.runtime.gc();
                this.imgDust = GameCanvas.loadImage("imgDust");
                // Loads and saves whatever the incoming state needs before it becomes current.
                switch (this.frame) {
                    case 15:
                        this.game.saveGame();
                        this.game.savePlayer();
                        break;
                    case 19: {
                        this.iconImage = GameCanvas.loadImage("imgWinTitle");
                        this.iconImage2 = GameCanvas.loadImage("imgResult");
                        // randomInt(0, 3) picks which numbered WIN file supplies the three result
                        // strings.
                        messageIndex = this.game.randomInt(0, 3);
                        this.labels = this.game.store.readStrings(new StringBuffer("/WIN[").append(messageIndex).append("].dat").toString(), 3);
                        this.game.saveGame();
                        this.game.savePlayer();
                        this.game.savePlayInit();
                        break;
                    }
                    case 20: {
                        this.iconImage = GameCanvas.loadImage("imgLoseTitle");
                        this.iconImage2 = GameCanvas.loadImage("imgResult");
                        messageIndex = this.game.randomInt(0, 3);
                        this.labels = this.game.store.readStrings(new StringBuffer("/LOSE[").append(messageIndex).append("].dat").toString(), 3);
                        this.game.saveGame();
                        this.game.savePlayer();
                        this.game.savePlayInit();
                        break;
                    }
                    case 21:
                        // State 21 ends in one of two ways. When it is not reached from result
                        // state 19 or 20, it saves, sets frame to 24, switches the game to state 3
                        // and releases images. After a result screen it settles the match and
                        // switches the game to state 5.
                        if (this.phase != 19 && this.phase != 20) {
                            this.game.savePlayer();
                            this.frame = 24;
                            this.game.saveGame();
                            this.game.setState(3);
                            this.releaseImages();
                        } else {
                            if (this.game.slot == 0) {
                                // Mode 0: a win adds the current player's funds to
                                // dieDataExtra[slot]. Setting bonus and playerHp to -1 then
                                // switches the countdown off.
                                if (this.phase == 19) {
                                    if (this.game.dieDataExtra[this.game.slot] + this.players[this.currentPlayer].funds <= Integer.MAX_VALUE) {
                                        this.game.dieDataExtra[this.game.slot] += this.players[this.currentPlayer].funds;
                                    } else {
                                        this.game.dieDataExtra[this.game.slot] = Integer.MAX_VALUE;
                                    }
                                }

                                GameCanvas canvas = this.game;
                                this.game.playerHp = -1;
                                canvas.bonus = -1;
                            } else if (this.game.slot == 1) {
                                if (this.phase == 19) {
                                    // Mode 1 win: below 3, savedItems for the character and
                                    // savedStage both go up, so 1 becomes 2 and play moves to the
                                    // next stage. At 3 or more, savedItems is set to 4 and
                                    // savedStage returns to 0.
                                    if (this.game.savedItems[this.players[0].character] < 3) {
                                        this.game.savedItems[this.players[0].character]++;
                                        this.game.savedStage++;
                                    } else {
                                        this.game.savedItems[this.players[0].character] = 4;
                                        this.game.savedStage = 0;
                                    }

                                    this.game.saveStage();
                                    // Seat 0's payout goes into coins[0], and its funds go into
                                    // dieDataExtra[slot].
                                    if (this.game.coins[0] + this.players[0].payout <= Integer.MAX_VALUE) {
                                        this.game.coins[0] += this.players[0].payout;
                                    } else {
                                        this.game.coins[0] = Integer.MAX_VALUE;
                                    }

                                    if (this.game.dieDataExtra[this.game.slot] + this.players[0].funds <= Integer.MAX_VALUE) {
                                        this.game.dieDataExtra[this.game.slot] += this.players[0].funds;
                                    } else {
                                        this.game.dieDataExtra[this.game.slot] = Integer.MAX_VALUE;
                                    }
                                }
                            } else if (this.game.slot == 2) {
                                int amount = 0;
                                if (this.phase == 19) {
                                    // Mode 2 win: this level's flag changes from 1 to 2, and the
                                    // next level's flag changes from 0 to 1 when savedLevel is
                                    // below 28, the last index of the 29-entry tables.
                                    if (this.game.savedFlags[this.game.savedLevel] == 1) {
                                        this.game.savedFlags[this.game.savedLevel] = 2;
                                    }

                                    if (this.game.savedLevel < 28 && this.game.savedFlags[this.game.savedLevel + 1] == 0) {
                                        this.game.savedFlags[this.game.savedLevel + 1] = 1;
                                    }

                                    this.game.saveStage();
                                    // The reward is seat 0's rent, plus 3 if isOwnedBy(0), plus 5
                                    // for each of the two land trios that getGroup reports as 1 on
                                    // all three lands. For example, rent 4, owned, and one trio
                                    // gives 12, and with centerX 50 that adds 600 coins.
                                    amount += this.players[0].rent;
                                    if (this.isOwnedBy(0)) {
                                        amount += 3;
                                    }

                                    if (this.getGroup(5) == 1 && this.getGroup(25) == 1 && this.getGroup(39) == 1) {
                                        amount += 5;
                                    }

                                    if (this.getGroup(15) == 1 && this.getGroup(28) == 1 && this.getGroup(32) == 1) {
                                        amount += 5;
                                    }

                                    if (this.game.coins[0] + amount * this.centerX <= Integer.MAX_VALUE) {
                                        this.game.coins[0] += amount * this.centerX;
                                    } else {
                                        this.game.coins[0] = Integer.MAX_VALUE;
                                    }

                                    if (this.game.dieDataExtra[this.game.slot] + this.players[0].funds <= Integer.MAX_VALUE) {
                                        this.game.dieDataExtra[this.game.slot] += this.players[0].funds;
                                    }
                                } else {
                                    // On a loss, the amount uses seat 1's rent and isOwnedBy(1),
                                    // and the two trios share a single +5. The penalty floors
                                    // coins at 0. For example, with coins 300, amount 8 and
                                    // centerX 50, 300 - 400 is not positive, so coins becomes 0.
                                    amount += this.players[1].rent;
                                    if (this.isOwnedBy(1)) {
                                        amount += 3;
                                    }

                                    if (this.getGroup(5) == 2 && this.getGroup(25) == 2 && this.getGroup(39) == 2 || this.getGroup(15) == 2 && this.getGroup(28) == 2 && this.getGroup(32) == 2) {
                                        amount += 5;
                                    }

                                    if (this.game.coins[0] - amount * this.centerX > 0) {
                                        this.game.coins[0] -= amount * this.centerX;
                                    } else {
                                        this.game.coins[0] = 0;
                                    }
                                }

                                GameCanvas canvas = this.game;
                                // Mode 2 clears savedLevel and savedScore once the result has been
                                // applied.
                                this.game.savedLevel = 0;
                                canvas.savedScore = 0;
                            }

                            // Clears the in-progress marker set at match start, writes everything,
                            // and leaves for game state 5.
                            this.game.dieData[this.game.slot] = 0;
                            this.game.saveCards();
                            this.game.saveStage();
                            this.game.savePlayer();
                            this.game.setState(5);
                            this.releaseImages();
                        }
                        break;

                    case 22:
                        if (this.game.slot == 1) {
                            this.labels = this.game.store.readStrings(new StringBuffer("/MISSION[")
                                                                              .append(this.players[0].character)
                                                                              .append("][")
                                                                              .append(this.game.savedStage)
                                                                              .append("].dat")
                                                                              .toString(), 2);
                        }
                        this.game.saveGame();
                        this.game.savePlayer();
                        break;

                    case 23:
                        this.cardImage = GameCanvas.loadImage("imgStart");
                        this.backgroundImage = GameCanvas.loadImage("240/imgTextBg");
                        this.game.saveGame();
                        this.game.savePlayer();
                        break;

                    case 24: {
                        dangerCount = 0;
                        // The equals check further down compares against this same literal, to
                        // tell whether any dice total was appended.
                        this.message = "\u5371\u9669\u6570\u5b57! ";

                        // For each dice total from 2 to 12, the landing land is (cell >> 1) +
                        // total, minus 40 when it passes 39. A total is listed when getGroup there
                        // is nonzero and is not currentPlayer + 1, meaning another seat owns the
                        // land. For example, cell 70 is land 35, and a total of 7 lands on 42 - 40
                        // = 2.
                        for (int i = 2; i < 13; ++i) {
                            if (i + (this.players[this.currentPlayer].cell >> 1) < 40) {
                                if (this.getGroup(i + (this.players[this.currentPlayer].cell >> 1)) > 0 && this.currentPlayer != this.getGroup(i + (this.players[this.currentPlayer].cell >> 1)) - 1) {
                                    String prefix = this.message;
                                    this.message = new StringBuffer(String.valueOf(prefix)).append(i).append(" ").toString();
                                }
                            } else if (this.getGroup(i + (this.players[this.currentPlayer].cell >> 1) - 40) > 0 && this.currentPlayer != this.getGroup(i + (this.players[this.currentPlayer].cell >> 1) - 40) - 1) {
                                String prefix = this.message;
                                this.message = new StringBuffer(String.valueOf(prefix)).append(i).append(" ").toString();
                            }
                        }

                        // If nothing was appended, the whole message is replaced. Otherwise a
                        // closing phrase is appended to the list.
                        if (this.message.equals("\u5371\u9669\u6570\u5b57! ")) {
                            this.message = "\u6ca1\u6709\u9700\u8981\u6ce8\u610f\u7684\u5730\u65b9\uff0c\u5b89\u5fc3\u6254\u5427^^";
                        } else {
                            String prefix = this.message;
                            this.message = new StringBuffer(String.valueOf(prefix)).append("\u662f. \u5c0f\u5fc3.").toString();
                        }

                        this.diceImage = GameCanvas.loadImage("240/die_240");
                        // The roll prompt images are loaded only when the current seat's
                        // partySlots value is 1.
                        if (this.game.partySlots[this.currentPlayer] == 1) {
                            this.backgroundImage = GameCanvas.loadImage("240/imgTextBg");
                            this.imgButton = GameCanvas.loadImage("240/imgPush");
                            this.cardImage = GameCanvas.loadImage("imgDieTxt");
                            this.imgDieGage = GameCanvas.loadImage("imgDieGage");
                        }

                        // No sound plays when returning from 15 or 39. With a positive streak, the
                        // game is saved and sound 53 plays instead of 4.
                        if (this.phase != 15 && this.phase != 39) {
                            if (this.streak == 0) {
                                this.game.sound.play(4, false);
                            } else {
                                this.game.saveGame();
                                this.game.sound.play(53, false);
                            }
                        }
                        break;
                    }

                    case 26:
                        this.game.saveGame();
                        this.game.savePlayer();
                        this.game.saveDie();
                        if (this.diceImage == null) {
                            this.diceImage = GameCanvas.loadImage("240/die_240");
                        }

                        // The double banner images are loaded only while streak is positive.
                        if (this.streak > 0) {
                            this.backgroundImage = GameCanvas.loadImage("240/imgTextBg");
                            this.cardImage = GameCanvas.loadImage("imgDouble");
                        }
                        break;

                    case 27: {
                        int current = this.currentPlayer;
                        // Moves are counted in half cells over 80 positions, two per land. For
                        // example, dice 3 and 2 give 10 steps, and from cell 76 the target 86
                        // wraps to 6, which sets passed and flagged.
                        int steps = (this.dice[0] << 1) + (this.dice[1] << 1);
                        int index = current;
                        Board self = this;
                        self.players[index].animState = 1;
                        self.lastState = self.players[index].cell;
                        self.dragY = steps;
                        self.elapsed = 0;
                        self.focusPos = self.lastState + self.dragY;
                        if (self.focusPos > 79) {
                            self.focusPos -= 80;
                            Player2 mover;
                            mover = self.players[index];
                            self.players[index].passed = true;
                            mover.flagged = true;
                        }

                        this.game.blink = 1;
                        this.iconImage = GameCanvas.loadImage("imgEffect");
                        this.showStatus();
                        break;
                    }

                    case 28:
                        // The effect image loaded when entering 27 is dropped once the move
                        // resolves into 28.
                        this.iconImage = null;
                        this.game.saveGame();
                        this.game.savePlayer();
                        this.game.runtime.gc();
                        break;
                    case 29:
                        this.game.saveGame();
                        this.game.savePlayer();
                        this.game.savePlayInit();
                        this.game.saveOwner();
                        break;
                    case 30:
                        this.imgHand = GameCanvas.loadImage("imgHand");
                        break;
                    case 31:
                        this.imgOut = GameCanvas.loadImage("out");
                        break;
                    case 32:
                        this.game.sound.play(50, false);
                        this.kneadSlot = new ShopScreen(this.game);
                        break;
                    case 33:
                        this.battleMenu = new MenuScreen(this.game);
                        break;
                    case 37:
                        this.game.itemNames = this.game.store.readStrings("/ITEMNAME.dat", 20);
                        break;
                    case 39:
                        this.iconSheet = GameCanvas.loadImage("imgRunMenu");
                        // Chooses the highlighted menu entry from the state being left. From 24 it
                        // depends on the mode, on whether the player's stage is 10, and on
                        // itemCounts[0][0].
                        switch (this.phase) {
                            case 24:
                                if (this.game.slot == 0) {
                                    this.menuIndex = 2;
                                } else if (this.players[this.currentPlayer].stage == 10) {
                                    this.menuIndex = 0;
                                } else if (this.game.itemCounts[0][0] != 0) {
                                    this.menuIndex = 1;
                                } else {
                                    this.menuIndex = 2;
                                }
                                break;
                            case 30:
                                this.menuIndex = 2;
                                break;
                            case 31:
                                this.menuIndex = 3;
                                break;
                            case 32:
                                this.menuIndex = 1;
                                break;
                            case 33:
                                this.menuIndex = 0;
                                break;
                            case 40:
                                this.menuIndex = 4;
                                break;
                        }

                        this.game.saveGame();
                        this.game.savePlayer();
                        break;
                    case 40:
                        this.labels = this.game.store.readStrings(new StringBuffer("/MISSION[")
                                                                          .append(this.players[0].character)
                                                                          .append("][")
                                                                          .append(this.game.savedStage)
                                                                          .append("].dat")
                                                                          .toString(), 2);
                        break;
                    case 42:
                    case 55:
                    case 62:
                    case 64:
                    case 65:
                        this.game.saveGame();
                        this.game.savePlayer();
                        break;
                    case 43:
                    case 46:
                        this.game.saveGame();
                        this.game.savePlayer();
                        break;
                    case 48:
                    case 49:
                    case 50:
                        this.game.saveGame();
                        this.game.savePlayer();
                        this.imgDust = GameCanvas.loadImage("imgDust");
                        break;
                    case 57:
                        // Entering 57 from 30 skips the saves that every other source state
                        // performs.
                        if (this.phase != 30) {
                            this.game.saveGame();
                            this.game.savePlayer();
                        }
                        break;
                    case 59:
                    case 60:
                    case 61:
                        this.initArrays();
                        break;
                }

                // Commits the transition, so the next call runs the incoming state's handler.
                this.state2 = this.frame;
            } else {
                // The countdown exists only in mode 0.
                if (this.game.slot == 0) {
                    switch (this.state2) {
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                            // While in states 25 to 28, remaining time is bonus minus whole
                            // seconds elapsed. For example, bonus 300 after 45,500 ms gives 300 -
                            // 45 = 255, because the division truncates.
                            if (this.game.playerHp > 0) {
                                this.game.playerHp = this.game.bonus - (int) (System.currentTimeMillis() - this.game.startTime) / 1000;
                            } else if (this.game.bonus >= 0) {
                                GameCanvas canvas = this.game;
                                this.game.playerHp = 0;
                                canvas.bonus = 0;

                                int best = 0;
                                for (int i = 0; i < 4; ++i) {
                                    if (this.game.partySlots[i] > 0 && this.players[i].value > best) {
                                        best = this.players[i].value;
                                        this.currentPlayer = i;
                                    }
                                }

                                if (this.game.partySlots[this.currentPlayer] == 1) {
                                    this.game.sound.play(44, false);
                                    this.beginTurn(19);
                                } else {
                                    this.game.sound.play(45, false);
                                    this.beginTurn(20);
                                }
                            } else {
                                // A negative bonus means the timer is off, and both values are
                                // pinned at -1.
                                GameCanvas canvas = this.game;
                                this.game.playerHp = -1;
                                canvas.bonus = -1;
                            }
                            break;
                        default:
                            // Outside states 25 to 28 the remaining time is banked into bonus and
                            // startTime restarts, so the countdown pauses while other states run.
                            if (this.game.bonus >= 0) {
                                this.game.bonus = this.game.playerHp;
                                this.game.startTime = System.currentTimeMillis();
                            }
                            break;
                    }
                }

                // The camera follows the current piece on every running frame before the state
                // handler runs.
                this.centerOnPiece(this.currentPlayer);
                switch (this.state2) {
                    case 23:
                        this.players[this.currentPlayer].animState = 0;
                        break;
                    case 24:
                        this.updateDiceRoll();
                        break;
                    case 25:
                        this.advanceDice();
                        break;
                    case 26:
                        this.updateEnding();
                        break;
                    case 27:
                        this.updateAnimFrame();
                        break;
                    case 28:
                        this.updateAction();
                        break;
                    case 29:
                        this.chooseNextMove();
                        break;
                    case 30:
                        this.updateState();
                        break;
                    case 31:
                        this.stepMovement();
                        break;
                    case 32:
                        // These screen objects exist only between entering and leaving 32 and 33.
                        // The transition nulls them, so these calls depend on the state guard.
                        this.kneadSlot.update();
                        break;
                    case 33:
                        this.battleMenu.update();
                        break;
                    case 34:
                        this.updateRest();
                        break;
                    case 35:
                        this.updateEscapeCard();
                        break;
                    case 36:
                        this.resolveLanding();
                        break;
                    case 37:
                        this.updateGetReward();
                        break;
                    case 38:
                        this.advanceWait();
                        break;
                    case 42:
                        updateBuyLand();
                        break;
                    case 43:
                        this.updateBuyLandPrompt();
                        break;
                    case 44:
                        this.updateDisposeLand();
                        break;
                    case 45:
                        this.updateBankruptcy();
                        break;
                    case 48:
                    case 49:
                    case 50:
                        // build villa, building, hotel
                        this.players[this.currentPlayer].animState = 2;
                        // The first construction frame plays a sound and sets a HUD flag: midZone
                        // for lands 11 to 29, edgeZone for the rest. The next four frames only
                        // advance cursor to 5.
                        if (this.cursor == 0) {
                            this.game.sound.play(7, false);
                            if (this.players[this.currentPlayer].cell >> 1 > 10 && this.players[this.currentPlayer].cell >> 1 < 30) {
                                this.hud.midZone = true;
                            } else {
                                this.hud.edgeZone = true;
                            }

                            ++this.cursor;
                            break;
                        }

                        if (this.cursor < 5) {
                            ++this.cursor;
                            break;
                        }

                        // Finds the first of building digits 1 to 3 on the land that reads 0, and
                        // writes 1, 2 or 3 there according to the state. The matching price is
                        // subtracted from funds and added to value. If all three digits are taken,
                        // nothing is charged or counted.
                        int i = 1;
                        while (i < 4) {
                            if (this.getDigitAt(this.players[this.currentPlayer].cell >> 1, i) != 0) {
                                ++i;
                                continue;
                            }

                            if (this.state2 == 48) {
                                this.players[this.currentPlayer].funds -= this.buyCostLow[this.players[this.currentPlayer].cell >> 1];
                                this.players[this.currentPlayer].value += this.buyCostLow[this.players[this.currentPlayer].cell >> 1];
                                this.setDigitAt(this.players[this.currentPlayer].cell >> 1, i, 1);
                                ++this.players[this.currentPlayer].landCount;
                            } else if (this.state2 == 49) {
                                this.players[this.currentPlayer].funds -= this.buildingPrices[this.players[this.currentPlayer].cell >> 1];
                                this.players[this.currentPlayer].value += this.buildingPrices[this.players[this.currentPlayer].cell >> 1];
                                this.setDigitAt(this.players[this.currentPlayer].cell >> 1, i, 2);
                                ++this.players[this.currentPlayer].houseCount;
                            } else if (this.state2 == 50) {
                                this.players[this.currentPlayer].funds -= this.buyCostHigh[this.players[this.currentPlayer].cell >> 1];
                                this.players[this.currentPlayer].value += this.buyCostHigh[this.players[this.currentPlayer].cell >> 1];
                                this.setDigitAt(this.players[this.currentPlayer].cell >> 1, i, 3);
                                ++this.players[this.currentPlayer].hotelCount;
                            }
                            break;
                        }

                        // Resets the frame counter and clears whichever HUD flag was set, using
                        // the same land test, before moving to state 29.
                        this.cursor = 0;
                        if (this.players[this.currentPlayer].cell >> 1 > 10 && this.players[this.currentPlayer].cell >> 1 < 30) {
                            this.hud.midZone = false;
                        } else {
                            this.hud.edgeZone = false;
                        }

                        this.beginTurn(29);
                        break;
                    case 52:
                        this.updateReward();
                        break;
                    case 53:
                        this.updateTransfer();
                        break;
                    case 54:
                        this.sound.update();
                        break;
                    case 55:
                        this.updateIslandStay();
                        break;
                    case 56:
                        this.updateFund();
                        break;
                    case 57:
                        this.updateSpaceTravel();
                        break;
                    case 58:
                        this.updateFundTotal();
                        break;
                    case 59:
                        this.updateSnow();
                        break;
                    case 60:
                        this.updateTyphoon();
                        break;
                    case 61:
                        this.updateDisasterSlots();
                        break;
                    case 62:
                        this.tickPause();
                        break;
                    case 64:
                        this.tickWaitShort();
                        break;
                    case 65:
                        this.tickWaitLong();
                        break;
                }

                // Positions are refreshed from seat 3 down to seat 0 for seats whose partySlots
                // value is positive. In the two-seat modes, partySlots 2 and 3 are zero, so
                // players[2] and players[3] are never read here.
                for (int i = 3; i >= 0; --i) {
                    if (this.game.partySlots[i] > 0) {
                        this.updatePosition(this.players[i].slot);
                    }
                }

                this.game.requestRepaint();
            }
        }
    }

}
