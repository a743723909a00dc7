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
import javax.microedition.lcdui.Font;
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
    /**
     * Owning canvas, which supplies the sound player, setState, the slot and savedStage values,
     * and the per-player partySlots and itemCounts tables that the key branches test.
     */
    /**
     * Canvas supplying partySlots, sound, the text box, drawing helpers and the centre coordinates
     * that every screen here uses.
     */
    /**
     * Supplies the screen size, centre point, text range, random numbers and the clipped drawing
     * helpers used throughout.
     */
    // Main game/canvas reference
    GameCanvas game;

    /**
     * Read only while state2 is 17. If it is null, the loading branch draws nothing.
     */
    private LoadingScreen loader;

    /**
     * Indexed by currentPlayer, by battle.target, and by owner - 1, where ownerOf returns 0 for an
     * unowned tile and a 1-based player number otherwise.
     */
    /**
     * Player records, normally indexed by currentPlayer; event 13 and trade index 0 instead index
     * them by a 0-or-1 choice.
     */
    /**
     * Indexed by currentPlayer and activeSlot; four-seat games (game.slot 0) use entries 0..3,
     * while the scoring code reads only entries 0 and 1.
     */
    /**
     * Indexed by slot number, the same index used by menuIndex and game.partySlots.
     */
    /**
     * Indexed by player; the slot 0 mode reads the entry at currentPlayer, while the other modes
     * and state 2 always read entry 0.
     */
    /**
     * Per-player records indexed from 0; mode and payee index into it as their value minus one.
     */
    /**
     * Indexed by owner slot minus one as returned by getOwnerSlot, so owner 0 means unowned and
     * owners 1–4 map to entries 0–3.
     */
    /**
     * Indexed by player slot; cell owner numbers from getGroup are one higher, so the owner of a
     * cell is players[getGroup(cell) - 1].
     */
    // ============= live objects =============
    /**
     * Indexed by `currentPlayer`; the board helpers loop over indices 0 to 3.
     */
    /**
     * One Player2 per seat. The array has four entries when game.slot is 0 and two otherwise, so
     * every loop over four seats must test partySlots before it reads an entry.
     */
    // Players
    PlayerSlot[] players;

    /**
     * Owner of the item icon sheet used by the reward popup.
     */
    MapRenderer hud;

    /**
     * In state 54 every key code is passed to its keyPressed.
     */
    GoldKeyCard goldKeyCard;

    /**
     * Drawn only in state 33. Which of its layouts appears depends on the current player's skill
     * value, not on any field of this object.
     */
    /**
     * Skill screen for state 33. Its key handling depends on the current player's index and on its
     * own phase.
     */
    /**
     * Exists only from entering state 33 until leaving it. The transition creates it and then
     * nulls it, so state 33 is the only state that may call it.
     */
    private MenuScreen skillScreen;

    /**
     * Drawn only in state 32. Its phase field chooses between intro, board repaint and details.
     */
    /**
     * Event dialog driven by state 32; handleKey writes its phase, step, selected and timer fields
     * directly.
     */
    /**
     * Exists only while state2 is 32. It is created with a sound on entering that state and nulled
     * on leaving it, when streak is also reset and items are saved.
     */
    private EventDialog eventDialog;

    // ============= drawing =============
    AiController ai;

    // Text shown in the message box
    /**
     * Six characters per board entry: digit 0 is the group that `drawTimeMarks` colours, and
     * digits 4 and 5 have their own accessors. Reading entry 39 needs at least 235 characters.
     */
    StringBuffer buffer;

    /**
     * Game state that handleKey switches on; it is printed together with every key code.
     */
    /**
     * Current state code; beginTurn copies it into phase, keeps the requested state in frame, then
     * sets it to 18.
     */
    /**
     * Set to 45 instead of calling beginTurn when a payer cannot cover the sum during phase 28;
     * nothing shown here reads it.
     */
    /**
     * Set to 53, together with state reset to 0, when a debt is cleared during phase 28, instead
     * of calling beginTurn directly.
     */
    /**
     * Current state. 17 runs loading, 18 runs a transition, and any other value selects the
     * per-frame handler in the final switch of update.
     */
    int state2;

    // 1-based index of the paying player, 0 if none
    /**
     * Phase code this screen was entered with; payment and disposal screens read it to choose
     * which phase to resume (28 or 29) or to re-enter the same phase.
     */
    /**
     * The state being left during a transition. The release switch nulls exactly what the load
     * switch loaded for the same number, and several entry cases read it to skip sounds, choose
     * menuIndex or decide how state 21 ends. On resume it is restored from game.stageIndex.
     */
    int phase;

    // Step within the current screen
    /**
     * Target state of a transition. The transition ends by copying it into state2. On resume it is
     * restored from game.mapIndex and then mapped onto a state that is safe to re-enter.
     */
    int frame;

    /**
     * Count of consecutive doubles: state 25 adds one when dice[0] equals dice[1] and resets it to
     * 0 on any other roll.
     */
    /**
     * While nonzero, chooseNextMove keeps the same player instead of moving to the next seat, and
     * the seat-value-2 item branch is skipped.
     */
    // Current player index
    /**
     * Any positive value makes a blinking badge appear in `drawFatigueGauge`.
     */
    /**
     * Count of consecutive doubles. It grows on each resumed double roll and drops to 0 on a
     * non-double or on leaving state 32. A positive value changes the roll sound and shows the
     * double banner.
     */
    /**
     * Number of doubles thrown in a row; it is reset to 0 by any roll that is not a double.
     */
    int streak;

    /**
     * Set to -1 when the dice result is confirmed in state 25.
     */
    /**
     * Position within the selected player's lands. handlePanelKey wraps it between 0 and cityCount - 1
     * and sets it to 0 whenever the land view is opened or left.
     */
    /**
     * Counter reused for different jobs. During loading, 0 then 1 splits allocation from loading
     * over two calls. In states 48 to 50 it counts frames from 0 to 5. It is set to -1 after a
     * roll is restored on resume.
     */
    /**
     * Animation frame counter for the rolling dice; it is set to -1 once the roll is resolved.
     */
    int cursor;

    /**
     * Set to 20 by a select press in state 26 (only once it exceeds 3) and in sub-step 2 of states
     * 34 and 35.
     */
    /**
     * Wait counter for slots with partySlots value 2. An automatic step acts only after this
     * counter climbs to 20. The key handlers set it straight to 20, so the next update acts at
     * once.
     */
    /**
     * Frames counted up to 20 before an automatic step fires; it paces AI moves so they stay
     * visible.
     */
    int waitCounter;

    /**
     * Scroll offset subtracted from world coordinates when drawing goes through this class's own
     * game reference.
     */
    /**
     * Subtracted from board coordinates by the drawing methods unless they are called with
     * absolute set, so these act as the camera position.
     */
    int offsetX;

    int offsetY;

    /**
     * Index of the player whose turn it is, used for players, game.partySlots and game.itemCounts.
     */
    /**
     * -1 means no player; beginTurn resets it to 0 before it indexes players.
     */
    /**
     * 0-based index of the player whose turn is running, used to index players and
     * game.partySlots. mode and panelY store player numbers as this index plus one.
     */
    /**
     * Index into players for the current player.
     */
    /**
     * Index into `players` for the player whose panel is drawn and whom the mutators change.
     */
    int currentPlayer;

    /**
     * 1-based number of the player receiving money in a transfer, or 0 for none. This is separate
     * from game.panelY, which is the screen y of the panel being drawn.
     */
    /**
     * Holds `currentPlayer + 1` after `receiveMoney`; `payMoney` resets it to 0.
     */
    int panelY;

    /**
     * 1-based number of the paying player in a transfer, or 0 when nobody pays.
     */
    /**
     * Set to currentPlayer + 1 by updateFundTotal, so mode - 1 is again a player index.
     */
    /**
     * 1-based index of the player paying off a debt in updateBankruptcy, so every lookup uses mode
     * - 1.
     */
    /**
     * Holds `currentPlayer + 1` after `payMoney`; `receiveMoney` resets it to 0.
     */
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

    /**
     * Used by the fund screen as the running fund total: each pass through updateFundTotal adds
     * 15, and the message shows the new sum.
     */
    // Frames waited before a computer player goes on
    int activeSlot;

    /**
     * Passed to MapRenderer.drawCityName in state 2 to choose the city written in the lower bonus
     * box.
     */
    /**
     * Direction passed to findNext when picking another plot to sell: 0 from the left keys, 1 from
     * the right keys.
     */
    /**
     * Shown as a number when `game.slot` is 2.
     */
    /**
     * In mode 2, the WORLDDATA entry for game.savedLevel, read during loading.
     */
    int amount;

    /**
     * Not a screen coordinate: paintScreen uses it as the per-point multiplier for the
     * world-travel bonus, so a value of 100 with 12 points adds 1200.
     */
    /**
     * Per-point multiplier in the scoring panels: the amount shown as deducted is breadFee times
     * the score. It is separate from game.centerX, which is the horizontal screen centre used for
     * layout.
     */
    /**
     * In mode 2, the WORLDBREAD entry for game.savedLevel. At settlement it multiplies the reward
     * or penalty amount before that result is applied to coins.
     */
    int breadFee;

    /**
     * Money pool that donations add to and that updateFund pays out in full before resetting it to
     * 0.
     */
    int fund;

    /**
     * Tile coordinates, four ints per tile. Index tile << 2 is the x and (tile << 2) + 1 is the y.
     * For example, tile 5 reads entries 20 and 21.
     */
    /**
     * Entries 40 and 41 are copied into a player's landCount and houseCount when event 13 or trade
     * index 0 sends that player to cityLevel 20.
     */
    /**
     * Four ints per board cell: x at slot*4 and y at slot*4+1, for cells 0..39.
     */
    /**
     * Four ints per cell: entry cell*4 is the x and cell*4+1 the y on the board, before offsetX
     * and offsetY are subtracted.
     */
    /**
     * Coordinate pairs read two at a time. Setting cityLevel to 20 copies the pair at indices 40
     * and 41 into the player's landCount and houseCount.
     */
    /**
     * Holds an x, y pair for every cityLevel step, read at cityLevel << 1 and (cityLevel << 1) +
     * 1.
     */
    // ============= int arrays =============
    /**
     * Read in pairs by `setLevel`: entry `2*i` becomes `landCount` and entry `2*i+1` becomes
     * `houseCount` for level i.
     */
    int[] cellCoords;

    /**
     * Score limit; chooseNextMove ends the game once the current player's score reaches scoreGoal,
     * since it tests score > scoreGoal - 1.
     */
    /**
     * Divisor of the progress bar in `drawFatigueGauge`, and the total shown after the separator.
     */
    /**
     * In mode 1, the integer parsed from the second string of the MISSION file during loading.
     */
    int scoreGoal;

    /**
     * Set once the human's power gauge has reached the top; the roll happens on the next update.
     */
    boolean dirty;

    /**
     * Frame count after which each die stops, compared against cursor. The whole animation ends on
     * die 0's count alone.
     */
    int[] dieStopFrames;

    /**
     * Only dice[0] and dice[1] are read here; equal values count as doubles in state 25.
     */
    /**
     * The two die values. Movement uses twice their sum as the number of half-cell steps, and
     * equal values count as doubles.
     */
    int[] dice;

    /**
     * buildings and diceY hold each die's current centre, and counts and eventTimer hold the
     * centre from the previous frame.
     */
    int[] buildings;

    int[] diceY;

    int[] counts;

    int[] eventTimer;

    /**
     * Trail of the last five positions of each die, x in trailX and y in trailY, with index 0
     * the newest. advanceDice shifts the trail and drawRollingDice draws stars on it.
     */
    int[][] trailX;

    // ============= 2-D grids =============
    int[][] trailY;

    // cost of upgrade 3, indexed by cityLevel >> 1
    /**
     * Filled by initBoard with the width and height of each of the six faces in diceImage, indexed
     * by face minus one.
     */
    int[] cellYs;

    /**
     * cellWidths and bonuses are each die's x and y velocity; only their sign survives from frame
     * to frame, because advanceDice recomputes their size.
     */
    int[] cellWidths;

    int limit;


    private Image iconSheet;

    /**
     * releaseImages nulls all of these except diceImage, which drawDice still uses.
     */
    Image diceImage;

    private Image cardImage;

    private Image backgroundImage;


    /**
     * Highlighted row, 0 to 4, in the menus of states 15 and 39. It is also passed to drawChoice
     * as the selected option in state 41.
     */
    /**
     * Highlighted menu entry. It wraps over 0 to 4 in states 15 and 39, runs over 0 to 39 in state
     * 30, and toggles between 0 and 1 in state 41.
     */
    /**
     * Selected player slot. In state 0 it is highlighted, and in states 2 and 3 it picks whose
     * counts and funds are shown.
     */
    /**
     * Current menu choice. drawYesNo highlights it in the travel offer, and resolveLanding sets it
     * to 2 when a player lands on one of their own listed cells.
     */
    /**
     * Holds either the two-option choice in the fee menu (0 or 1) or the disaster region picked by
     * randomInt(0, 4). Region cells then start at menuIndex * 10.
     */
    /**
     * Marker position while `state2` is 30, and the ten-entry row that `drawBackdrop` scrambles.
     */
    /**
     * Menu entry highlighted when the run menu opens. Leaving 31, 32 or 33 sets it, but entering
     * 39 overwrites it according to phase.
     */
    int menuIndex;

    /**
     * Indexed by amount and, in the skill-3 trade result, by battle.target. Both must be valid
     * land indices.
     */
    /**
     * Land names indexed by land index, which is the player's cityLevel shifted right by one.
     */
    String[] landNames;

    /**
     * labels[0] is the long description shown when slot is 1, and labels[1] is the total appended
     * after each player's progress in state 40.
     */
    /**
     * Set to null when state 40 is left with -7 or -8.
     */
    /**
     * Strings read from the WIN, LOSE or MISSION files for the current screen. It is nulled when
     * leaving 22 in mode 1.
     */
    private String[] labels;

    /**
     * Sub-step inside states 19, 20, 30, 34, 35 and 60; select and back keys move it between
     * values 0 to 4.
     */
    /**
     * state, menuIndex and confirmCount are cleared by beginTurn, which first saves menuIndex into
     * lastSelected and confirmCount into choice.
     */
    /**
     * Panel mode read by both methods: 0 is the player list, 1 is handled by paintBoard, 2 is the land
     * detail and 3 is the no-land notice.
     */
    /**
     * Chooses the layout in paintScreen: 0, 1 or 2; any other value paints nothing.
     */
    /**
     * Step of the current sequence. updateState, paintResult and paintTravel each read it, and the
     * same number means a different screen in each method.
     */
    /**
     * Step within the current event. Each update, key and draw method gives the values its own
     * meaning, with 0 always as the entry step.
     */
    /**
     * Phase of the active event. The update, paint and key methods for one event all branch on it,
     * so they must agree on what each number means.
     */
    /**
     * Sub-step within the current phase; the update, paint and key handlers of a phase all branch
     * on it, so they must agree on its numbering.
     */
    /**
     * Set to 5 by `addBread` and `addFatigue` after they build `message`.
     */
    int state;

    int[] cellXs;

    /**
     * Position chosen in state 27. Select copies it into the current player's cityLevel and calls
     * updatePosition, but only if the two differ.
     */
    /**
     * When the current player's cityLevel equals this value, drawUnit draws the unfocused frame
     * and the extra icon above that player.
     */
    /**
     * Destination cell of the move, wrapped into 0 to 79 by subtracting 80.
     */
    /**
     * Board step where the moving token must stop.
     */
    private int focusPos;

    /**
     * Two-way choice in states 34 and 35, where 0 accepts and 1 declines; any of -3, -4, 52 or 54
     * flips it.
     */
    /**
     * In state 2 it picks the city card, its name, the landNames entry and the fee passed through
     * getValue.
     */
    // Last selected menu option
    /**
     * Index of the land currently offered for disposal; findNext advances it from its previous
     * value, and it indexes landNames and the city card drawing.
     */
    /**
     * Plot index shown and sold in the land-sale dialog; the coupon and escape-card panels also
     * pass it to drawYesNo as the yes/no cursor.
     */
    int confirmCount;


    int[] baseValues;

    int[] bonuses;

    int[] arrears;


    /**
     * Set in state 35 to the current player's name followed by a fixed text, just before sub-step
     * 2 begins.
     */
    /**
     * Text composed for the next event to display, usually starting with a player's label.
     */
    // 1-based index of the receiving player, 0 if none
    String message;

    private boolean turnEnded;

    int[] bonusValues;

    int rollResult;

    // Selected menu option
    /**
     * Build-menu row that was confirmed, kept because menuIndex is reset to 0 right after a
     * choice.
     */
    int lastSelected;

    /**
     * Set to 1 when the cursor moves backward, and to 0 when it moves forward or the land view is
     * first opened, just before switching to state 1.
     */
    /**
     * Value passed to findNext when browsing lands to dispose of; the disposal keys set it to 0 or
     * 1.
     */
    int choice;

   /**
    * Drawn for closed slots; only its top-left 27 by 27 pixels are used.
    */
   private Image imgOut;

    /**
     * Selects the state 0 label and must stay within the bounds of labels.
     */
    private int messageIndex;

    // ============= scalar state =============
    int lastIndex;

    /**
     * Drawn as a 56 by 56 mini map in state 2, beneath the yellow square markers.
     */
    Image boardImage;

    /**
     * Sprite sheet for state 0; each piece is cut out by a source rectangle in drawImageClipped.
     */
    private Image iconImage;

    /**
     * Sprite sheet for the state 2 badges and the hit or miss markers beside each bonus.
     */
    private Image iconImage2;

    int slotHeight;

    int[] cursorX;

    int[] cursorY;

    int option;

    int timer;

    /**
     * Holds a board cell index. It comes from cityLevel halved, from the fixed value 30, or from a
     * pick, and is used to index cellCoords and landNames. It is also stored back into cityLevel
     * doubled.
     */
    int rollValue;

    /**
     * Frame counter for the wait in updateState state 3. It is only incremented there, so the wait
     * plays only if it is below 20 when that state is entered.
     */
    int delay;


    private Image imgHand;


    int duration;


    int stepCount;


    int roundCount;


    int selection;


    int[] placedLevels;


    int[] extraValues;

    private Image imgMenuText;

    int[] buyCostLow;

    int[] buildingPrices;

    int[] buyCostHigh;

    /**
     * Per-sprite step counters for the seven falling sprites. Each sprite is drawn at an offset of
     * frames[n] * heights[n], so heights acts as the distance moved per frame.
     */
    private int[] frames;

    private int[] posX;

    private int[] posY;

    private int[] heights;



    int pause;

    int step;


    int[] diceValues;

    int[] values;

    int[] ranks;

    int[] levels;

    int[] flags;

  // Land purchase prices
    int[] baseScores;
  // Expected land income
    int[] timers;
    int[][] matrix;

    int[][] iconIndices;

    int[] offsetsX;

    int[] offsetsY;

    int[] coords;

	int siteIdx;

	int counter;

   /**
    * Per-slot amounts that computeSlotValue adds for a digit of 1 (scoreA), 2 (buildingTolls) or 3
    * (hotelTolls).
    */
   int[] scoreA;

   int[] buildingTolls;

   int[] hotelTolls;

    int[][] secondGrid;

    int[] indices;

    int[] params;

    int count;


    Image bankImage;

    /**
     * This and the following tables are indexed by cell number and supply the base and
     * per-building amounts used by getValue, calcWeight and calcBaseWeight.
     */
    int[] baseValue;


	// ============= dice roll state =============
	private int diceMode;

	/**
	 * Reset to 0 by prepareRoll at the start of every roll.
	 */
	private int bounceCount;

	int fontIndex;

	Image breadIcon;

	Image badgeIcon;

	Image effectImage;

	Image barImage;

	Image cardImage2;

    int spare;

    /**
     * Step count in half cells for the current move, set when state 27 is entered.
     */
    private int dragY;

    private int elapsed;

    /**
     * Cell the mover starts from when state 27 is entered.
     */
    private int lastState;

    private Image imgDieGage;

    Image imgDust;

    private Image imgButton;

    private int dangerCount;

    private int frameTimer;

    /**
     * Right edge of the dice box; fontIndex is its bottom edge and limit its top edge, while the
     * left edge is always 0.
     */
    int boundX;


    int totalDice;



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
                        GameCanvas.fillClipRect(g, 0, 0, canvas.screenW, canvas.screenH);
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
                        GameCanvas.drawImageRegion(g, canvas.effects.moneyIcon, canvas.centerX + 10, canvas.centerY - 45, 9, 0, 3, 8);
                    }
                    else if (loading.progress > 1)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.moneyIcon, canvas.centerX + 8, canvas.centerY - 45, 0, 0, 8, 8);
                    }
                    if (loading.progress == 3)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.moneyIcon, canvas.centerX + 19, canvas.centerY - 45, 9, 0, 3, 8);
                    }
                    else if (loading.progress > 3)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.moneyIcon, canvas.centerX + 17, canvas.centerY - 45, 0, 0, 8, 8);
                    }
                    if (loading.progress == 5)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.moneyIcon, canvas.centerX + 28, canvas.centerY - 45, 9, 0, 3, 8);
                    }
                    else if (loading.progress > 5)
                    {
                        GameCanvas.drawImageRegion(g, canvas.effects.moneyIcon, canvas.centerX + 26, canvas.centerY - 45, 0, 0, 8, 8);
                    }
                    g.setColor(87, 87, 87);
                    GameCanvas.fillClipRectAlt(g, canvas.centerX - 80, canvas.centerY - 20, 160, 55);
                    GameCanvas.drawImageRegion(g, loading.tipImage, canvas.centerX - 82, canvas.centerY - 33, 0, 0, 26, 15);
                    canvas.text.resetMargins();
                    canvas.drawText(g, loading.tipText, canvas.centerX - 65, canvas.centerY - 15);
                }
                else
                {
                    // canvas.player is itself a GameScreen, so once the tip is done the loading
                    // frame reuses the board background.
                    canvas.player.paintBoard(g);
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
                    paintBoard(g);
                    break;
            }
        } else {
            paintBoard(g);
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
                GameCanvas.fillClipRectAlt(g, canvas.centerX - 65, canvas.panelY, 120, 130);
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
                canvas.drawBackKey(g);
                return;
            }
            case 19:
                paintScreen(g);
                return;
            case 20:
                paintResult(g);
                return;
            case 22: {
                // When slot is 1 a 120-high popup shows only labels[0]. Any other slot gets a
                // 140-high popup with the city card, the city name and a score summary built from
                // landNames[amount].
                GameCanvas canvas = this.game;
                canvas.panelY = canvas.centerY - 90;
                if (canvas.slot == 1) {
                    canvas.drawTopPanel(g, 120);
                    canvas.text.resetMargins();
                    canvas.drawText(g, "\u63a2\u7d22", canvas.centerX - 22, canvas.panelY + 10);
                    canvas.drawText(g, this.labels[0], canvas.centerX - 65, canvas.panelY + 30);
                } else {
                    canvas.drawTopPanel(g, 140);
                    canvas.text.resetMargins();
                    canvas.drawText(g, "\u9636\u6bb5", canvas.centerX - 22, canvas.panelY + 10);
                    this.hud.drawCityCard(g, this.amount, canvas.centerX - 42, canvas.panelY + 50);
                    MapRenderer.drawCityName(g, canvas.centerX, canvas.panelY + 60, this.amount);
                    // The number appended near the end is the bread fee, not
                    // the layout centre canvas.centerX.
                    canvas.drawText(g,
                            new StringBuffer("\u6240\u6301\u6709\u7684\u5730(\u89d2 +1\u5206)|\u97e9\u56fd\u72ec\u5360(+5\u5206)|\u72ec\u5360\u4ea4\u901a\u624b\u6bb5(+5\u5206)|")
                            .append(this.landNames[this.amount]).append(" \u8d2d\u4e70(+3\u5206)|\u603b\u5206 X")
                            .append("\u5165\u573a\u8d39\u9762\u5305").append(this.breadFee).append("\u4e2a").toString(),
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
                canvas.drawImageClipped(g, this.backgroundImage, canvas.centerX - 76, canvas.centerY - 58 - 40, 0, 0, 152, 108);
                canvas.drawImageClipped(g, this.cardImage, canvas.centerX - 48, canvas.centerY - 9 - 40, 0, 0, 99, 47);
                canvas.drawOkKey(g);
                return;
            }
            // The base panel is drawn first and the overlay second, so the overlay lands on top.
            case 24:
                drawRollScreen(g);
                drawScrollText(g);
                return;
            case 25:
                drawRollingDice(g);
                return;
            case 26:
                drawResult(g);
                return;
            case 27:
                drawTimer(g);
                return;
            case 28:
                drawTaxPanel(g);
                return;
            // Nothing beyond the board background is drawn in this state; state 36 does the same.
            case 29:
                return;
            case 30:
                paintTravel(g);
                return;
            case 31:
                paintPanel(g);
                return;
            case 32: {
                // Sets panelY on the dialog's canvas before drawing. Phase 0 draws the intro and
                // phase 1 repaints the board through game.player. Both leave the switch with
                // break, which ends paint just as return does. Any other phase draws the details.
                EventDialog dialog = this.eventDialog;
                dialog.game.panelY = dialog.game.centerY - 75;
                if (dialog.phase == 0) {
                    dialog.paintItemPanel(g);
                    break;
                }
                if (dialog.phase == 1) {
                    dialog.game.player.paintBoard(g);
                    break;
                }
                dialog.paintScene(g);
                return;
            }
            case 33: {
                // canvas.panelY is not assigned in this case, so every panelY-relative position
                // below uses whatever value it currently holds.
                MenuScreen battle = this.skillScreen;
                GameCanvas canvas = battle.game;
                GameScreen screen = canvas.player;

                // The layout depends on the current player's skill. Values other than 0 to 7 draw
                // nothing here.
                switch (screen.players[screen.currentPlayer].index)
                {
                    // Here battle.target is a player index, 0 or 1. In phase 0 the targeted
                    // player's portrait is drawn lit and the other unlit. In phase 1 the target's
                    // name, labels[3] and figure are shown.
                    case 0:
                        battle.paintPanel(g);
                        if (battle.phase == 0) {
                            canvas.drawText(g, battle.labels[2], canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 23, canvas.panelY + 75, 0, 0, 46, 25);
                            if (battle.target == 0) {
                                screen.drawSprite(g, 0, canvas.centerX - 50, canvas.panelY + 100, true, true, false);
                                screen.drawIcon(g, 1, canvas.centerX + 50, canvas.panelY + 100, false, true, false);
                            } else {
                                screen.drawIcon(g, 0, canvas.centerX - 50, canvas.panelY + 100, false, true, false);
                                screen.drawSprite(g, 1, canvas.centerX + 50, canvas.panelY + 100, true, true, false);
                            }
                            canvas.drawOkKey(g);
                            canvas.drawPrevKey(g);
                            break;
                        }
                        if (battle.phase == 1) {
                            canvas.drawText(g,
                                    new StringBuffer(String.valueOf(screen.players[battle.target].label)).append(battle.labels[3])
                                    .toString(), canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 23, canvas.panelY + 85, 0, 0, 46, 25);
                            screen.drawCard(g, battle.target, canvas.centerX, canvas.panelY + 95, true, true, false);
                        }
                        break;

                    // Here battle.target is a board tile index, used both for cellCoords and for
                    // landNames. Phase 0 shows the current player's figure, phase 1 a marker
                    // bobbing over the tile, and phase 2 a three-frame effect on it.
                    case 1: {
                        if (battle.phase == 0) {
                            battle.paintPanel(g);
                        }
                        if (battle.phase == 0) {
                            canvas.drawText(g, battle.labels[2], canvas.centerX - 65, canvas.panelY + 115);
                            screen.drawLabel(g, screen.currentPlayer, canvas.centerX, canvas.panelY + 105, true, true, false);
                            canvas.drawPrevKey(g);
                            break;
                        }
                        if (battle.phase == 1) {
                            // The marker is positioned from the tile's stored coordinates minus
                            // the scroll offsets. The later raise keeps it clear of anything drawn
                            // on the tile.
                            int coordIndex = battle.target << 2;
                            int owner = screen.getGroup(battle.target);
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
                                        && (!screen.players[owner - 1].ownsFirstSet || battle.target != 5 && battle.target != 25 && battle.target != 39)
                                        && (!screen.players[owner - 1].ownsSecondSet || battle.target != 15 && battle.target != 28 && battle.target != 32)) {
                                    if (screen.getFieldFour(battle.target) > 1) {
                                        tileY -= (screen.getFieldFour(battle.target) >> 1) * 5;
                                    }
                                } else {
                                    tileY -= 10;
                                }
                            }
                            // The 14-pixel-wide sprite is centred on the tile x. canvas.blink * 5
                            // makes it bob up and down between frames.
                            GameCanvas.drawImageRegion(g, battle.image, screen.cellCoords[coordIndex] - screen.offsetX - 7,
                                    tileY - screen.offsetY - canvas.blink * 5 - 25, 0, 0, 14, 23);
                            // The tile is drawn after the marker, so any part of the tile image
                            // that overlaps the marker covers it.
                            screen.drawCellInfo(g, battle.target, false);
                            break;
                        }
                        // Unlike phase 1, the flat 10-pixel raise here applies only when the owner
                        // is the current player and that player's state is 17. Route ownership
                        // plays no part.
                        if (battle.phase == 2) {
                            int coordIndex = battle.target << 2;
                            int owner = screen.getGroup(battle.target);
                            int tileY = screen.cellCoords[coordIndex + 1];
                            if (canvas.slot > 0 && owner > 0) {
                                if (owner == screen.currentPlayer + 1 && screen.players[owner - 1].state == 17) {
                                    tileY -= 10;
                                } else if (screen.getFieldFour(battle.target) > 1) {
                                    tileY -= (screen.getFieldFour(battle.target) >> 1) * 5;
                                }
                            }
                            // battle.timer selects the frame. Below 3 the bobbing marker is drawn,
                            // 3 and 4 give the 38 by 34 frame at source x 15, and 5 or more give
                            // the 43 by 43 frame at source x 54. For example, timer 4 draws the
                            // middle frame.
                            if (battle.timer < 3) {
                                GameCanvas.drawImageRegion(g, battle.image, screen.cellCoords[coordIndex] - screen.offsetX - 7,
                                        tileY - screen.offsetY - canvas.blink * 5 - 25, 0, 0, 14, 23);
                                break;
                            }
                            if (battle.timer < 5) {
                                GameCanvas.drawImageRegion(g, battle.image, screen.cellCoords[coordIndex] - screen.offsetX - 19,
                                        tileY - screen.offsetY - 36, 15, 0, 38, 34);
                                break;
                            }
                            GameCanvas.drawImageRegion(g, battle.image, screen.cellCoords[coordIndex] - screen.offsetX - 21,
                                    tileY - screen.offsetY - 45, 54, 0, 43, 43);
                        }
                        break;
                    }

                    // The header appears only in phase 0, but drawActors runs in every phase.
                    case 2:
                        if (battle.phase == 0) {
                            battle.paintPanel(g);
                        }
                        battle.paintMapEffect(g);
                        break;

                    // The portrait shown is the other of players 0 and 1: a current player of 0
                    // shows player 1, and any other value shows player 0.
                    case 3:
                        battle.paintPanel(g);
                        if (screen.currentPlayer == 0) {
                            screen.drawSprite(g, 1, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        } else {
                            screen.drawSprite(g, 0, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        }
                        // Phase 1 has no branch here, so only the header and portrait appear in
                        // it.
                        if (battle.phase == 0) {
                            canvas.drawText(g, battle.labels[2], canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 40, canvas.panelY + 100 - 35, 0, 0, 20, 35);
                            canvas.drawPrevKey(g);
                            break;
                        }
                        // Here battle.target indexes landNames. The message joins that land's name
                        // with the current player's name.
                        if (battle.phase == 2) {
                            canvas.drawText(g,
                                    new StringBuffer(String.valueOf(screen.landNames[battle.target]))
                                    .append("\u7684\u65b0\u4e3b\u4eba\u662f")
                                    .append(screen.players[screen.currentPlayer].label).append(".").toString(),
                                    canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 45, canvas.panelY + 100 - 42, 21, 0, 30, 42);
                            break;
                        }
                        if (battle.phase == 3) {
                            canvas.drawText(g, battle.labels[3], canvas.centerX - 65, canvas.panelY + 115);
                            GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 45, canvas.panelY + 100 - 42, 21, 0, 30, 42);
                        }
                        break;

                    case 4:
                        battle.paintPanel(g);
                        canvas.drawText(g,
                                new StringBuffer(String.valueOf(screen.players[screen.currentPlayer].label)).append(battle.labels[2])
                                .toString(), canvas.centerX - 65, canvas.panelY + 115);
                        GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 40, canvas.panelY + 100 - 11, 0, 0, 9, 11);
                        // The second sprite is drawn only while frame5 > 2, so it flickers in and
                        // out as frame5 cycles.
                        if (canvas.frame5 > 2) {
                            GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 35, canvas.panelY + 100 - 20 - 6, 10, 0, 11, 20);
                        }
                        screen.drawCard(g, screen.currentPlayer, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        canvas.drawPrevKey(g);
                        break;

                    case 5:
                        battle.paintPanel(g);
                        // As in skill 3, the name and lit portrait belong to the other of players
                        // 0 and 1.
                        if (screen.currentPlayer == 0) {
                            canvas.drawText(g,
                                    new StringBuffer(String.valueOf(screen.players[1].label)).append(battle.labels[2])
                                    .toString(), canvas.centerX - 65, canvas.panelY + 115);
                            screen.drawSprite(g, 1, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        } else {
                            canvas.drawText(g,
                                    new StringBuffer(String.valueOf(screen.players[0].label)).append(battle.labels[2])
                                    .toString(), canvas.centerX - 65, canvas.panelY + 115);
                            screen.drawSprite(g, 0, canvas.centerX + 30, canvas.panelY + 100, true, true, false);
                        }
                        // The sprite switches from the small 10 by 15 frame to the 19 by 36 frame
                        // once frame5 reaches 2.
                        if (canvas.frame5 < 2) {
                            GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 40, canvas.panelY + 85, 0, 0, 10, 15);
                        } else {
                            GameCanvas.drawImageRegion(g, battle.image, canvas.centerX - 49, canvas.panelY + 64, 11, 0, 19, 36);
                        }
                        canvas.drawPrevKey(g);
                        break;

                    case 6:
                        battle.paintPanel(g);
                        battle.paintSwapEffect(g);
                        break;

                    case 7:
                        battle.paintPanel(g);
                        battle.paintSelfEffect(g);
                        break;

                    default:
                        break;
                }
                return;
            }
            case 34:
                drawCouponPanel(g);
                return;
            case 35:
                drawEscapeCard(g);
                return;
            case 36:
                return;
            case 37:
                drawRewardPopup(g);
                return;
            case 38:
                drawSalaryPanel(g);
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
                GameCanvas.fillClipRectAlt(g, canvas.centerX - 65, canvas.panelY, 120, 130);
                GameCanvas.font.setColor(-1);
                if (this.menuIndex == 0) {
                    GameCanvas.font.drawString(g, "1.\u5fc5\u6740\u6280\u80fd", canvas.centerX - 17 + canvas.frame5 / 4, canvas.panelY + 10);
                    if (canvas.frame5 < 4) {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45 - 3, canvas.panelY - 8 + 10, 40, 20, 24, 28);
                    } else {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY - 4 + 10, 29, 0, 16, 19);
                    }
                } else {
                    GameCanvas.font.drawString(g, "1.\u5fc5\u6740\u6280\u80fd", canvas.centerX - 17, canvas.panelY + 10);
                    // An unselected row 0 shows the icon at source x 29 only when slot is non-zero
                    // and the current player's energy equals exactly 10. Otherwise it uses the
                    // alternate icon at source x 105.
                    if (canvas.slot != 0 && this.players[this.currentPlayer].fatigue == 10) {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY - 4 + 10, 29, 0, 16, 19);
                    } else {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY - 4 + 10, 105, 0, 16, 19);
                    }
                }
                if (this.menuIndex == 1) {
                    GameCanvas.font.drawString(g, "2.\u6301\u6709\u9053\u5177", canvas.centerX - 17 + canvas.frame5 / 4, canvas.panelY + 35);
                    if (canvas.frame5 < 4) {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45 - 2, canvas.panelY + 25 - 6 + 10, 14, 20, 25, 24);
                    } else {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 25 - 3 + 10, 10, 0, 18, 17);
                    }
                } else {
                    GameCanvas.font.drawString(g, "2.\u6301\u6709\u9053\u5177", canvas.centerX - 17, canvas.panelY + 35);
                    // Likewise, an unselected row 1 uses the icon at source x 10 only when slot is
                    // non-zero and itemFlags[0][0] is set, and the icon at source x 86 otherwise.
                    if (canvas.slot != 0 && canvas.itemCounts[0][0] != 0) {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 25 - 3 + 10, 10, 0, 18, 17);
                    } else {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 25 - 3 + 10, 86, 0, 18, 17);
                    }
                }
                if (this.menuIndex == 2) {
                    GameCanvas.font.drawString(g, "3.\u571f\u5730\u4fe1\u606f", canvas.centerX - 17 + canvas.frame5 / 4, canvas.panelY + 60);
                    if (canvas.frame5 < 4) {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 50, canvas.panelY + 50 - 8 + 10, 65, 20, 27, 28);
                    } else {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 50 - 3 + 10, 46, 0, 18, 19);
                    }
                } else {
                    GameCanvas.font.drawString(g, "3.\u571f\u5730\u4fe1\u606f", canvas.centerX - 17, canvas.panelY + 60);
                    canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 50 - 3 + 10, 46, 0, 18, 19);
                }
                if (this.menuIndex == 3) {
                    GameCanvas.font.drawString(g, "4.\u8d22\u4ea7\u4fe1\u606f", canvas.centerX - 17 + canvas.frame5 / 4, canvas.panelY + 85);
                    if (canvas.frame5 < 4) {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45 - 4, canvas.panelY + 75 - 6 + 10, 93, 20, 28, 25);
                    } else {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 75 - 3 + 10, 65, 0, 20, 18);
                    }
                } else {
                    GameCanvas.font.drawString(g, "4.\u8d22\u4ea7\u4fe1\u606f", canvas.centerX - 17, canvas.panelY + 85);
                    canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 45, canvas.panelY + 75 - 3 + 10, 65, 0, 20, 18);
                }
                if (this.menuIndex == 4) {
                    GameCanvas.font.drawString(g, "5.\u80dc\u5229\u6761\u4ef6", canvas.centerX - 17 + canvas.frame5 / 4,
                            canvas.panelY + 110);
                    if (canvas.frame5 < 4) {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 43 - 2, canvas.panelY + 100 - 6 + 10, 0, 20, 13, 25);
                    } else {
                        canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 43, canvas.panelY + 100 - 2 + 10, 0, 0, 9, 17);
                    }
                } else {
                    GameCanvas.font.drawString(g, "5.\u80dc\u5229\u6761\u4ef6", canvas.centerX - 17, canvas.panelY + 110);
                    canvas.drawImageClipped(g, this.iconSheet, canvas.centerX - 43, canvas.panelY + 100 - 2 + 10, 0, 0, 9, 17);
                }
                canvas.drawOkKey(g);
                canvas.drawBackKey(g);
                return;
            }
            // victory conditions
            case 40: {
                // The content depends on canvas.slot. Slot 0 shows fixed text, and slot 1 shows
                // labels[0] with both players' progress against labels[1]. Any other slot repeats
                // the city summary of state 22. This panel ends with the next key rather than OK.
                GameCanvas canvas = this.game;
                canvas.panelY = canvas.centerY - 90;
                canvas.drawTopPanel(g, 140);
                canvas.text.resetMargins();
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
                            new StringBuffer("[").append(this.players[0].score).append("/").append(this.labels[1]).append("]")
                            .toString(), canvas.centerX - 60, canvas.panelY + 150);
                    canvas.drawText(g,
                            new StringBuffer("[").append(this.players[1].score).append("/").append(this.labels[1]).append("]")
                            .toString(), canvas.centerX + 18, canvas.panelY + 150);
                    this.drawIcon(g, 0, canvas.centerX - 40, canvas.panelY + 145, true, true, false);
                    this.drawIcon(g, 1, canvas.centerX + 40, canvas.panelY + 145, true, true, false);
                } else {
                    this.hud.drawCityCard(g, this.amount, canvas.centerX - 42, canvas.panelY + 50);
                    MapRenderer.drawCityName(g, canvas.centerX, canvas.panelY + 60, this.amount);
                    canvas.drawText(g,
                            new StringBuffer("\u6240\u6301\u6709\u7684\u5730(\u89d2 +1\u5206)|\u97e9\u56fd\u72ec\u5360(+5\u5206)|\u72ec\u5360\u4ea4\u901a\u624b\u6bb5(+5\u5206)|")
                            .append(this.landNames[this.amount]).append(" \u8d2d\u4e70(+3\u5206)|\u603b\u5206X")
                            .append("\u5165\u573a\u8d39\u9762\u5305").append(this.breadFee).append("\u4e2a").toString(),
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
                canvas.drawTopPanel(g, 120);
                canvas.drawText(g, "\u653e\u5f03", canvas.centerX - 18, canvas.panelY + 9);
                this.drawSprite(g, this.currentPlayer, canvas.centerX, canvas.panelY + 60, true, true, false);
                canvas.text.resetMargins();
                canvas.drawText(g, "\u8981\u653e\u5f03\u8fdb\u884c\u4e2d\u7684\u6e38\u620f\u4e48?",
                        canvas.centerX - 65, canvas.panelY + 70);
                canvas.drawYesNo(g, this.menuIndex, canvas.panelY + 130);
                return;
            }
            case 42:
                paintBuyLand(g);
                return;
            case 43:
                // The helper is drawn only when partySlots for the current player is 1. Any other
                // type falls through to the end of paint with only the background drawn.
                if (this.game.partySlots[currentPlayer] == 1) {
                    paintLandPrompt(g);
                    return;
                }
                break;
            case 44:
                paintDisposeLand(g);
                return;
            case 45:
                drawLandDisposal(g);
                return;
            case 46:
                // State 46 also skipped paintBackground above, so when partySlots is not 1
                // nothing at all is painted in this state.
                if (this.game.partySlots[currentPlayer] == 1) {
                    drawBuildMenu(g);
                    return;
                }
                break;
            // Uses break instead of return; both end paint, since nothing follows the switch.
            case 52:
                paintPaymentDetails(g);
                break;
            case 53:
                paintPaymentAmount(g);
                return;
            case 54:
                // The GoldKeyCard object draws this state's whole overlay itself.
                this.goldKeyCard.paint(g);
                return;
            case 55:
                drawDesertIsland(g);
                return;
            case 56:
                drawFundPanel(g);
                return;
            case 57:
                drawSpaceTravelPanel(g);
                return;
            case 58:
                paintIntro(g);
                return;
            case 59:
                paintTyphoon(g);
                return;
            case 60:
                paintEarthquake(g);
                return;
            case 61:
                paintBlizzard(g);
                return;
            case 62:
                paintTollSummary(g);
                return;
            case 63:
                drawEarthquake(g);
                return;
            case 64:
                paintCommunicationFee(g);
                return;
            case 65:
                paintSpecial(g);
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

    /*
     * Turns a single key press into game progress by dispatching on state2, the current game state,
     * and then, in many states, on a sub-step held in state or in the eventDialog and skillScreen dialog
     * objects. Most branches play a sound through game.sound, change menuIndex, state, confirmCount or
     * waitCounter, and move on by calling beginTurn with the next state number. Several states pass
     * the key unchanged to a dedicated handler method. The event dialog (state 32) and trade screen
     * (state 33) are driven here by writing their phase, step, selected, target and timer fields
     * directly. When game.partySlots[currentPlayer] is 1, select advances those dialogs; otherwise it
     * usually only sets their timer to 10 or 20.
     */
    /**
     * Holds the turn, menu and dialog state that handleKey reads and changes: player slots, board cell
     * data, dice, menu cursors and two dialog helpers.
     */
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
                handleRollKey(keyCode);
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

            // In sub-step 1, rollValue picks one of 40 cells, and select or -8 then checks the
            // player's spaceTicket. In sub-step 3, select confirms and moves to state 28. Other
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
                            // A nonzero spaceTicket opens sub-step 2 with sound 46; a zero spaceTicket
                            // returns to state 39. Sound 55 has already played above, so the zero
                            // path plays it twice.
                            if (players[currentPlayer].spaceTicket != 0)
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
                            // -4/54 counts rollValue down and -3/52 counts it up, so -4 from 0
                            // gives 39 and -3 from 39 gives 0.
                            rollValue = rollValue == 0 ? 39 : rollValue - 1;
                            break;

                        case -3:
                        case 52:
                            game.sound.playSound(2, false);
                            rollValue = rollValue == 39 ? 0 : rollValue + 1;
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
                handlePanelKey(keyCode);
                return;
            }

            case 32:
            {
                // Phase 0 of the dialog is item selection; every other phase dispatches on the
                // current player's eventType.
                EventDialog knead = eventDialog;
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
                    switch (knead.game.player.players[knead.game.player.currentPlayer].itemInUse)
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
                                knead.game.player.players[knead.selected].restTurns = 3;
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
                MenuScreen trade = skillScreen;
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
                                        [trade.target].restTurns = 3;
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
                    trade.handleKey(j);
                    return;

                case 4:
                    trade.handleKey(j);
                    return;

                case 7:
                    trade.handleKey(j);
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
                            message = new StringBuffer(String.valueOf(players[currentPlayer].label))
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

                // Entries 0 and 1 are skipped depending on the player's fatigue and the item count
                case -2:
                    game.sound.playSound(2, false);
                    // With game.slot 0, the menu runs only over entries 2 to 4: -2 from 4 gives 2,
                    // and -1 from 2 gives 4.
                    if (game.slot == 0)
                    {
                        menuIndex = menuIndex == 4 ? 2 : menuIndex + 1;
                        return;
                    }
                    // Example: at entry 4 with fatigue 5 and game.itemCounts[0][0] equal to 0, -2
                    // lands on 2. The item test always reads player 0's first count, whoever is
                    // current.
                    if (menuIndex == 4)
                    {
                        if (players[currentPlayer].fatigue == 10)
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
                    // Stepping back from 1 lands on 0 only when fatigue is 10, and otherwise wraps to
                    // 4. From 2 it tries 1, then 0, then 4. From 0, 3 or 4 it takes the plain
                    // wrapping step at the end.
                    if (menuIndex == 1)
                    {
                        menuIndex = players[currentPlayer].fatigue == 10 ? 0 : 4;
                        return;
                    }
                    if (menuIndex == 2)
                    {
                        if (game.itemCounts[0][0] != 0)
                            menuIndex = 1;
                        else if (players[currentPlayer].fatigue == 10)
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
                onFireKeyPaymentChoice(keyCode);
                break;
            }

            case 53:
            {
                onFireKeyPayment(keyCode);
                return;
            }

            case 54:
            {
                // Uses this screen's own sound object, not game.sound.
                goldKeyCard.keyPressed(keyCode);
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
                onTyphoonKey(keyCode);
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
                onBlizzardKey(keyCode);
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

    /*
     * Runs the board screen's turn flow. It scrolls the view to a piece or a board cell, scores each
     * player by the current stage's goal, and hands the turn on. setCursorAt turns a target point into
     * the offsetX/offsetY view offsets, clamped by the scene size in hud and the screen size and
     * centre in game; centerOnPiece and centerOnSlot feed it. chooseNextMove reads the shared players
     * array and game.partySlots, decides whether the match is over, moves activeSlot/currentPlayer on,
     * and calls beginTurn with the next state code. stepMovement moves a small sub-state held in
     * state.
     */
    /**
     * Three cases decide the target: restTurns > 0 picks a fixed point per player, spaceTicket > 0 picks
     * another fixed set, and otherwise landCount and houseCount are used as the piece's x and y. A
     * negative player is ignored.
     */
    public final void centerOnPiece(int player) {
        if (player < 0) {
            return;
        }

        if(players[player].restTurns > 0) {
            if (player == 0) {
                setCursorAt(190, 176);
            } else if(player == 1) {
                setCursorAt(235, 163);
            } else if(player == 2) {
                setCursorAt(270, 190);
            } else {
                setCursorAt(282, 154);
            }
        } else if(players[player].spaceTicket > 0) {
            if (player == 0) {
                setCursorAt(708, 195);
            } else if(player == 1) {
                setCursorAt(672, 202);
            } else if(player == 2) {
                setCursorAt(637, 191);
            } else if(player == 3) {
                setCursorAt(607, 214);
            }
        } else {
            // The same clamping as setCursorAt, written inline, with landCount as x.
            if (players[player].landCount > game.centerX && players[player].landCount < hud.sceneWidth - game.centerX) {
                offsetX = players[player].landCount - game.centerX;
            } else if (players[player].landCount <= game.centerX) {
                offsetX = 0;
            } else {
                offsetX = hud.sceneWidth - game.screenW;
            }
            // houseCount is the y coordinate, clamped the same way against sceneHeight and
            // screenH.
            if(players[player].houseCount > game.centerY && players[player].houseCount < hud.sceneHeight - game.centerY) {
                offsetY = players[player].houseCount - game.centerY;
            } else if(players[player].houseCount <= game.centerY) {
                offsetY = 0;
            } else {
                offsetY = hud.sceneHeight - game.screenH;
            }
        }
    }

    /**
     * Example: slot 5 reads x = cellCoords[20] and y = cellCoords[21]. Any slot above 39 falls
     * back to cell 0.
     */
    public final void centerOnSlot(int slot) {
        int x, y;

        if (slot > 39) {
            x = cellCoords[0];
            y = cellCoords[1];
        } else {
            x = cellCoords[slot << 2];
            y = cellCoords[(slot << 2) + 1];
            // Only when getGroup is positive, y is raised 5 pixels for every two units of
            // getFieldFour; getFieldFour 4 gives 4 >> 1 = 2, so y drops by 10.
            if (getGroup(slot) > 0) {
                y -= (getFieldFour(slot) >> 1) * 5;
            }
        }
        setCursorAt(x, y);
    }

    /**
     * Places x, y at the screen centre when possible, and otherwise pins the view to a scene edge.
     * Example with centerX 120, sceneWidth 800, screenW 240: x 190 gives offsetX 70, x 100 gives
     * 0, and x 750 gives 800 - 240 = 560, so the view's right edge meets the scene's.
     */
    private void setCursorAt(int x, int y) {
        if (x > game.centerX && x < hud.sceneWidth - game.centerX) {
            offsetX = x - game.centerX;
        } else if (x <= game.centerX) {
            offsetX = 0;
        } else {
            offsetX = hud.sceneWidth - game.screenW;
        }
        if (y > game.centerY && y < hud.sceneHeight - game.centerY) {
            offsetY = y - game.centerY;
        } else if(y <= game.centerY) {
            offsetY = 0;
        } else {
            offsetY = hud.sceneHeight - game.screenH;
        }
    }

    // Resets the per-turn selection state and switches to the given state.
    public final void beginTurn(int fallback) {
        // The previous selection is saved before clearing, so the next state can still read it
        // through lastSelected and choice.
        lastSelected = menuIndex;
        choice = confirmCount;
        state = 0;
        confirmCount = 0;
        menuIndex = 0;
        cursor = 0;
        waitCounter = 0;

        if (currentPlayer == -1) {
            currentPlayer = 0;
        }
        // A null entry is tolerated; only an existing player has zeroCounter reset.
        if (players[currentPlayer] != null) {
            players[currentPlayer].zeroCounter = 0;
        }
        // phase must be read from state2 before state2 is overwritten with 18, or the state being
        // left would be lost.
        phase = state2;
        frame = fallback;

        state2 = 18;
    }

    // Updates the scores, checks whether the game is over and hands the turn to the next player.
    private void chooseNextMove() {
        int ownedCount = 0;
        players[currentPlayer].selected = 0;
        // An inactive player's seat is marked -1 in both partySlots and slotIds, which the
        // game-over checks below treat as out.
        if (!players[currentPlayer].active) {
            game.partySlots[currentPlayer] = -1;
            slotIds[currentPlayer] = -1;
        }

        // Four-seat game: seats with value 1 are counted in field and seats with value 2 in
        // player2. The game is over when there is a value-2 seat but no value-1 seat, or no
        // value-2 seat and fewer than two value-1 seats. For example, {1,-1,2,-1} goes on, while
        // {-1,-1,2,2} and {1,-1,-1,-1} end.
        if (game.slot == 0) {
            boolean local = false;
            int field = 0;
            int player2 = 0;

            local = false;
            for(int i = 0; i < 4; i++) {
                if (game.partySlots[i] == 1) {
                    field++;
                } else if (game.partySlots[i] == 2) {
                    player2++;
                }

            }

            if (player2 > 0) {
                if (field == 0) {
                    local = true;
                }
            } else if (field < 2) {
                local = true;
            }
            turnEnded = local;
        } else if (game.slot == 1) {
            updateMonopoly(currentPlayer);
            if (game.partySlots[0] == -1) {
                if(game.slot == 1 && players[0].index == 0 && game.savedStage == 2) {
                    players[1].score++;
                }
                turnEnded = true;
            }

            // Seat 1 dropping out does not end the game: it is restored with value 2, slotIds 1,
            // 500 funds and active set. In stage 2 of index 0, seat 0 gets a point.
            if (game.partySlots[1] == -1) {
                if(game.slot == 1 && players[0].index == 0 && game.savedStage == 2) {
                    players[0].score++;
                }
                game.partySlots[1] = 2;
                slotIds[1] = 1;
                players[1].funds = 500;
                players[1].active = true;
            }

            // Each stage counts the score by its own goal.
            switch (this.players[0].index) {
                case 0:
                    if (game.savedStage == 0) {
                        for(int i = 0; i < 2; i++) {
                            this.players[i].score = this.players[i].typeTwoCount;
                        }
                    }
                    break;

                case 1:
                    if (game.savedStage == 0) {
                        for(int i = 0; i < 2; i++) {
                            this.players[i].score = this.players[i].cityCount;
                        }
                    } else if (game.savedStage == 1) {
                        // Five fixed cells; each owned one gives its owner a point.
                        int i = 31;
                        int j = 33;
                        int field1 = 34;
                        int j1 = 36;
                        int field2 = 37;
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(i) > 0) {
                            this.players[getGroup(i) - 1].score++;
                        }
                        if (getGroup(j) > 0) {
                            this.players[getGroup(j) - 1].score++;
                        }
                        if (getGroup(field1) > 0) {
                            this.players[getGroup(field1) - 1].score++;
                        }
                        if (getGroup(j1) > 0) {
                            this.players[getGroup(j1) - 1].score++;
                        }
                        if (getGroup(field2) > 0) {
                            this.players[getGroup(field2) - 1].score++;
                        }
                    } else if (game.savedStage == 2) {
                        this.players[0].score = this.players[1].score = 0;

                        // A cell counts when its owner is set and digits 1, 2 and 3 are all
                        // nonzero.
                        for(int i = 0; i < 40; i++) {
                            if (getGroup(i) > 0 && getDigitAt(i, 1) != 0 && getDigitAt(i, 2) != 0 && getDigitAt(i, 3) != 0) {
                                this.players[getGroup(i) - 1].score++;
                            }
                        }
                    } else if (game.savedStage == 3) {
                        this.players[0].score = this.players[1].score = 0;

                        for(int i = 0; i < 40; i++) {
                            if (getGroup(i) > 0) {
                                // A cell counts only when its digits 1..3 are a permutation of 1,
                                // 2, 3: 3,1,2 scores but 1,1,2 does not.
                                if (getDigitAt(i, 1) == 1 && getDigitAt(i, 2) == 2 && getDigitAt(i, 3) == 3) {
                                    this.players[getGroup(i) - 1].score++;
                                }  else if (getDigitAt(i, 1) == 1 && getDigitAt(i, 2) == 3 && getDigitAt(i, 3) == 2) {
                                    this.players[getGroup(i) - 1].score++;
                                } else if (getDigitAt(i, 1) == 2 && getDigitAt(i, 2) == 1 && getDigitAt(i, 3) == 3) {
                                    this.players[getGroup(i) - 1].score++;
                                }  else if (getDigitAt(i, 1) == 2 && getDigitAt(i, 2) == 3 && getDigitAt(i, 3) == 1) {
                                    this.players[getGroup(i) - 1].score++;
                                } else if (getDigitAt(i, 1) == 3 && getDigitAt(i, 2) == 1 && getDigitAt(i, 3) == 2) {
                                    this.players[getGroup(i) - 1].score++;
                                } else if (getDigitAt(i, 1) == 3 && getDigitAt(i, 2) == 2 && getDigitAt(i, 3) == 1) {
                                    this.players[getGroup(i) - 1].score++;
                                }
                            }
                        }
                    }
                    break;

                case 2:
                    if (game.savedStage == 3) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(5) > 0) {
                            this.players[getGroup(5) - 1].score++;
                        }
                        if (getGroup(15) > 0) {
                            this.players[getGroup(15) - 1].score++;
                        }
                        if (getGroup(25) > 0) {
                            this.players[getGroup(25) - 1].score++;
                        }
                        if (getGroup(28) > 0) {
                            this.players[getGroup(28) - 1].score++;
                        }
                        if (getGroup(32) > 0) {
                            this.players[getGroup(32) - 1].score++;
                        }
                        if (getGroup(39) > 0) {
                            this.players[getGroup(39) - 1].score++;
                        }
                    }
                    break;

                case 3:
                    if (game.savedStage == 0) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(5) > 0) {
                            this.players[getGroup(5) - 1].score++;
                        }
                        if (getGroup(25) > 0) {
                            this.players[getGroup(25) - 1].score++;
                        }
                        if (getGroup(39) > 0) {
                            this.players[getGroup(39) - 1].score++;
                        }
                    } else if (game.savedStage == 3) {
                        this.players[0].score = this.players[1].score = 0;

                        // Cell 0 is never counted. The last three tests are player-wide, so when
                        // any of them holds, every cell that player owns scores.
                        for(int i = 1; i < 40; i++) {
                            if (getGroup(i) > 0 && (
                                    getFieldFour(i) > 1 || this.players[getGroup(i) - 1].effectId == 17 || this.players[getGroup(i) - 1].ownsFirstSet || this.players[getGroup(i) - 1].ownsSecondSet)) {
                                this.players[getGroup(i) - 1].score++;
                            }
                        }
                    }
                    break;

                case 4:
                    if (game.savedStage == 0) {
                        for(int i = 0; i < 2; i++) {
                            this.players[i].score = this.players[i].typeThreeCount;
                        }
                    } else if (game.savedStage == 2) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(1) > 0) {
                            this.players[getGroup(1) - 1].score++;
                        }
                        if (getGroup(3) > 0) {
                            this.players[getGroup(3) - 1].score++;
                        }
                        if (getGroup(4) > 0) {
                            this.players[getGroup(4) - 1].score++;
                        }
                        if (getGroup(6) > 0) {
                            this.players[getGroup(6) - 1].score++;
                        }
                        if (getGroup(8) > 0) {
                            this.players[getGroup(8) - 1].score++;
                        }
                        if (getGroup(9) > 0) {
                            this.players[getGroup(9) - 1].score++;
                        }
                    } else if (game.savedStage == 3) {
                        int i = 0;
                        int j = 0;
                        this.players[0].score = this.players[1].score = 0;

                        // For each player, cells with digits all 1, all 2 or all 3 are counted
                        // separately. One point is given per kind present, so at most 3. For
                        // example, two 1-1-1 cells and one 3-3-3 cell give 2.
                        for(int i1 = 0; i1 < 2; i1++) {
                            int i2 = 0;
                            int i3 = 0;
                            int i4 = 0;

                            for(int i5 = 1; i5 < 40; i5++) {
                                if (getGroup(i5) == i1 + 1) {
                                    if (getDigitAt(i5, 1) == 1 && getDigitAt(i5, 2) == 1 && getDigitAt(i5, 3) == 1) {
                                        i4++;
                                    } else if (getDigitAt(i5, 1) == 2 && getDigitAt(i5, 2) == 2 && getDigitAt(i5, 3) == 2) {
                                        i3++;
                                    } else if (getDigitAt(i5, 1) == 3 && getDigitAt(i5, 2) == 3 && getDigitAt(i5, 3) == 3) {
                                        i2++;
                                    }
                                }
                            }

                            if (i4 > 0) {
                                players[i1].score++;
                            }
                            if (i3 > 0) {
                                players[i1].score++;
                            }
                            if (i2 > 0) {
                                players[i1].score++;
                            }
                        }
                    }
                    break;

                case 5:
                    if (game.savedStage == 2) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(3) > 0) {
                            this.players[getGroup(3) - 1].score++;
                        }
                        if (getGroup(31) > 0) {
                            this.players[getGroup(31) - 1].score++;
                        }
                        if (getGroup(33) > 0) {
                            this.players[getGroup(33) - 1].score++;
                        }
                        if (getGroup(34) > 0) {
                            this.players[getGroup(34) - 1].score++;
                        }
                    }
                    break;

                case 6:
                    if (game.savedStage == 0) {
                        this.players[0].score = this.players[1].score = 0;

                        // Only funds of exactly 369 give a point; any other amount leaves 0.
                        for(int i = 0; i < 2; i++) {
                            if (this.players[i].funds == 369) {
                                this.players[i].score = 1;
                            }
                        }
                    } else if (game.savedStage == 2) {
                        for(int i = 0; i < 2; i++) {
                            this.players[i].score = this.players[i].typeOneCount;
                        }
                    }
                    break;

                case 7:
                    if (game.savedStage == 0) {
                        this.players[0].score = this.players[1].score = 0;
                        if (getGroup(15) > 0) {
                            this.players[getGroup(15) - 1].score++;
                        }
                        if (getGroup(28) > 0) {
                            this.players[getGroup(28) - 1].score++;
                        }
                        if (getGroup(32) > 0) {
                            this.players[getGroup(32) - 1].score++;
                        }
                    } else if (game.savedStage == 1) {
                        this.players[0].score = this.players[1].score = 0;

                        for(int i = 0; i < 2; i++) {
                            if (this.players[i].typeOneCount != 0) {
                                if (this.players[i].typeOneCount < 3) {
                                    this.players[i].score += this.players[i].typeOneCount;
                                } else {
                                    this.players[i].score = 3;
                                }
                            }
                            // typeTwoCount adds at most 6 and typeThreeCount at most 9; for
                            // example, counts of 8 and 4 add 6 + 4.
                            if (this.players[i].typeTwoCount != 0) {
                                if (this.players[i].typeTwoCount < 6) {
                                    this.players[i].score += this.players[i].typeTwoCount;
                                } else {
                                    this.players[i].score += 6;
                                }
                            }
                            if (this.players[i].typeThreeCount != 0) {
                                if (this.players[i].typeThreeCount < 9) {
                                    this.players[i].score += this.players[i].typeThreeCount;
                                } else {
                                    this.players[i].score += 9;
                                }
                            }
                        }
                    } else if (game.savedStage == 2) {
                        this.players[0].score = this.players[1].score = 0;

                        for(int i = 1; i < 40; i++) {
                            // Starts from cell 1 and counts owned cells whose computeSlotValue is
                            // 200 or more.
                            if (getGroup(i) > 0 && computeSlotValue(i) > 199) {
                                this.players[getGroup(i) - 1].score++;
                            }
                        }
                    } else if (game.savedStage == 3) {
                        for(int i = 0; i < 2; i++) {
                            // Integer division: 4999 funds score 2.
                            this.players[i].score = this.players[i].funds / 2000;
                        }
                    }
                    break;
            }

            if (players[currentPlayer].score > scoreGoal - 1) {
                turnEnded = true;
            }
        } else if (game.slot == 2) {
            updateMonopoly(currentPlayer);
            if (game.partySlots[0] == -1
                    || game.partySlots[1] == -1) {
                turnEnded = true;
            }
        }

        if (turnEnded) {
            if (game.slot == 0) {
                for(int i = 0; i < 4; i++) {
                    if (game.partySlots[i] == 1) {
                        ownedCount++;
                    }
                }
            }

            // The loop overwrites currentPlayer for each value-1 seat, so the highest-indexed one
            // decides, through its next field.
            if (game.slot == 0) {
                if (ownedCount > 0) {
                    for(int i = 0; i < 4; i++) {
                        if (game.partySlots[i] == 1) {
                            currentPlayer = players[i].pageIndex;
                        }
                    }
                    game.sound.playSound(44, false);
                    beginTurn(19);
                } else {
                    game.sound.playSound(45, false);
                    currentPlayer = players[currentPlayer].pageIndex;
                    beginTurn(20);
                }
            } else if (game.slot == 1) {
                // Seat 0 wins unless it is out or the computer seat reached the target on its
                // own turn; currentPlayer is set to 0 only after that test.
                boolean seatZeroWins = game.partySlots[0] != -1 && currentPlayer != 1;
                currentPlayer = 0;
                if (seatZeroWins) {
                    game.sound.playSound(44, false);
                    beginTurn(19);
                } else {
                    game.sound.playSound(45, false);
                    beginTurn(20);
                }
            } else if (game.slot == 2) {
                currentPlayer = 0;
                if (game.partySlots[0] == -1) {
                    game.sound.playSound(45, false);
                    beginTurn(20);
                } else {
                    game.sound.playSound(44, false);
                    beginTurn(19);
                }
            }
        } else {
            // A nonzero streak keeps the same player; otherwise the seat moves on, wrapping from 3
            // to 0.
            if (streak == 0) {
                if (game.slot == 0) {
                    if (activeSlot < 3) {
                        activeSlot++;
                    } else {
                        activeSlot = 0;
                    }
                    // Skip slots whose player is out of the game.
                    while (game.partySlots[activeSlot] <= 0) {
                        if (activeSlot < 3) {
                            activeSlot++;
                        } else {
                            activeSlot = 0;
                        }
                    }
                } else if (activeSlot == 0) {
                    activeSlot = 1;
                } else {
                    activeSlot = 0;
                }

                currentPlayer = activeSlot;
            }

            selectBest(currentPlayer);
            selectWorst(currentPlayer);
            // Outside four-seat games, effectTurns counts down once per turn; once it is zero,
            // effectId is cleared as well.
            if (game.slot > 0) {
                if (this.players[currentPlayer].effectTurns > 0) {
                    this.players[currentPlayer].effectTurns--;
                } else {
                    this.players[currentPlayer].effectId = this.players[currentPlayer].effectTurns = 0;
                }
            }

            this.players[currentPlayer].selected = 0;
            // Priority order: mode first, then spaceTicket, then restTurns, where taxRate picks 35 or
            // 55; otherwise a normal roll with cleared dice.
            if (this.players[currentPlayer].mode > 0) {
                game.sound.playSound(10, false);
                beginTurn(63);
            } else if (this.players[currentPlayer].spaceTicket > 0) {
                beginTurn(57);
            } else if (this.players[currentPlayer].restTurns > 0) {
                if (this.players[currentPlayer].taxRate > 0) {
                    beginTurn(35);
                } else {
                    beginTurn(55);
                }
            } else {
                dice[0] = dice[1] = 0;
                // Only seats with value 2 in two-seat modes with no streak try the special starts.
                // When randomInt(0, 100) is below 80, fatigue 10 picks 33, then a nonzero first entry
                // in itemCounts picks 32; every other path goes to 24.
                if (game.partySlots[currentPlayer] == 2) {
                    if (game.slot > 0 && streak == 0) {
                        if (game.randomInt(0, 100) < 80) {
                            if (this.players[currentPlayer].fatigue == 10) {
                                beginTurn(33);
                            } else if (game.itemCounts[currentPlayer][0] != 0) {
                                beginTurn(32);
                            } else {
                                beginTurn(24);
                            }
                        } else {
                            beginTurn(24);
                        }
                    } else {
                        beginTurn(24);
                    }
                } else {
                    beginTurn(24);
                }
            }
        }
    }

    /**
     * Acts only in sub-state 1. If the player at menuIndex has cityCount above 0, findNext gets
     * menuIndex, confirmCount and choice (the count saved by beginTurn), its result replaces
     * confirmCount, and the sub-state moves to 2; otherwise it moves to 3. A repaint is requested
     * in both cases before the sub-state changes.
     */
    private void stepMovement() {
        if (this.state == 1) {
            boolean odd = false;
            if (this.players[menuIndex].cityCount > 0) {
                odd = true;
            }

            if (odd) {
                confirmCount = findNext(menuIndex, confirmCount, choice);
                game.repaintNow();
                this.state = 2;
            } else {
                game.repaintNow();
                this.state = 3;
            }

        }
    }

    /*
     * Draws and drives a property-information panel: a list of players with their total assets, then
     * views of one player's land, chosen by the state field. paintPanel renders whatever state is
     * current, and handlePanelKey changes state, menuIndex, cursor and choice in response to keys, so the
     * next paint shows the result. State 0 lists the players, state 1 is painted by paintBoard, state 2
     * shows one land card with building counts and funds, and state 3 says the player owns no land.
     * When game.slot is 0 up to four slots are listed; otherwise only the first two.
     */
   private void paintPanel(Graphics graphics) {
      // The panel top sits 90 pixels above the screen bottom and every row is offset from it, so
      // it is recomputed on each paint.
      this.game.panelY = this.game.centerY - 90;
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

                  this.game.text.setMargins(this.game.centerX - 25, this.game.centerX + 70);
                  // The total shown is funds plus landValue, so funds 300 and landValue 200 give
                  // 500.
                  this.game.drawText(graphics, new StringBuffer(String.valueOf(this.players[slotIndex].label)).append("|总资产").append(this.players[slotIndex].funds + this.players[slotIndex].landValue).append("万元").toString(), this.game.centerX - 25, this.game.panelY + 30 + slotIndex * 40);
               } else if (slotIndex > 1) {
                  // unused slots 3P and 4P are shown as closed
                  this.game.drawImageClipped(graphics, this.imgOut, this.game.centerX - 50 - 13, this.game.panelY + 60 + slotIndex * 40 - 27, 0, 0, 27, 27);
                  this.game.text.setMargins(this.game.centerX - 25, this.game.centerX + 70);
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

                  this.game.text.setMargins(this.game.centerX - 25, this.game.centerX + 70);
                  this.game.drawText(graphics, new StringBuffer(String.valueOf(this.players[slotIndex].label)).append("|总资产").append(this.players[slotIndex].funds + this.players[slotIndex].landValue).append("万元").toString(), this.game.centerX - 25, this.game.panelY + 30 + slotIndex * 40);
               }
            }
         }

         this.game.drawPrevKey(graphics);
         this.game.drawInfoKey(graphics);
      } else if (this.state == 1) {
         this.paintBoard(graphics);
      } else if (this.state == 2) {
         // Land detail: the card and name for city confirmCount, the selected player's land and
         // building counts, then a box with the land name, its fee from getValue and the player's
         // funds.
         this.game.drawTopPanel(graphics, 120);
         this.game.text.resetMargins();
         this.game.drawText(graphics, "资产情报", this.game.centerX - 22, this.game.panelY + 10);
         this.hud.drawCityCard(graphics, this.confirmCount, this.game.centerX - 65, this.game.panelY + 50);
         MapRenderer.drawCityName(graphics, this.game.centerX - 28, this.game.panelY + 60, this.confirmCount);
         this.game.text.setMargins(this.game.centerX + 15, this.game.centerX + 75);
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
         this.game.text.resetMargins();
         this.game.drawText(graphics, "财产信息", this.game.centerX - 22, this.game.panelY + 10);
         graphics.setColor(74, 27, 143);
         GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 95, 130, 50);
         this.game.drawText(graphics, "没有所持的土地.", this.game.centerX - 60, this.game.panelY + 100);
         this.game.drawText(graphics, new StringBuffer("所持金 ").append(this.players[this.menuIndex].funds).append("万元").toString(), this.game.centerX - 60, this.game.panelY + 130);
         this.game.drawOkKey(graphics);
      }

   }

   private void handlePanelKey(int keyCode) {
      if (this.state == 0) {
         switch (keyCode) {
            // Soft keys -8 and -7 leave the panel through beginTurn(39).
            case -8:
            case -7:
               this.game.sound.playSound(55, false);
               this.beginTurn(39);
               return;
            // Opening a player's lands always starts at the first entry, with cursor 0 and choice
            // 0.
            case -6:
            case -5:
            case 53:
               this.game.sound.playSound(55, false);
               this.cursor = 0;
               this.choice = 0;
               this.state = 1;
               return;
            case -2:
            case 56:
               this.game.sound.playSound(2, false);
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
               this.game.sound.playSound(2, false);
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
               this.game.sound.playSound(55, false);
               this.cursor = 0;
               this.state = 0;
               return;
            case -4:
            case 54:
               this.game.sound.playSound(2, false);
               // Steps back with wrap, so from 0 it goes to cityCount - 1, which is 4 for five
               // lands. Choice 1 records the backward move before state 1 takes over.
               this.cursor = this.cursor == 0 ? this.players[this.menuIndex].cityCount - 1 : this.cursor - 1;
               this.choice = 1;
               this.state = 1;
               return;
            case -3:
            case 52:
               this.game.sound.playSound(2, false);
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
               this.game.sound.playSound(55, false);
               this.cursor = 0;
               this.state = 0;
               return;
         }
      }

   }

    /*
     * Paints a centred overlay panel in one of three layouts, chosen by the state field. State 0 shows
     * an illustrated message with a label from labels. State 1 shows a result summary for the mode in
     * game.slot. State 2 breaks the world-travel bonus down piece by piece. Every coordinate is an
     * offset from game.centerX and game.panelY, and paintScreen rewrites panelY at the start of each
     * state before its first draw call. The figures come from game.coins, game.dieDataExtra, the
     * players array, this class's breadFee and amount fields, getGroup and isOwnedBy, so those must be
     * set before a paint.
     */
    /**
     * Only draws; the one field it writes is game.panelY, which each branch sets before drawing so
     * every offset below is measured from that panel top.
     */
    private void paintScreen(Graphics graphics) {
        int index = 0;
        if (this.state == 0) {
            // The panel top sits 60 pixels above the vertical centre, and the first icon is drawn
            // 40 pixels above panelY.
            this.game.panelY = this.game.centerY - 60;
            GameCanvas game = this.game;
            int panelY = this.game.panelY;
            game.drawTopPanel(graphics, 120);
            this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 23, this.game.panelY - 40, 0, 19, 46, 44);
            this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 47, this.game.panelY + 5, 0, 0, 94, 18);
            this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 22, this.game.panelY + 80, 47, 19, 45, 21);
            drawCard(graphics, 0, this.game.centerX, this.game.panelY + 83, true, true, false);
            // The small icon is raised 5 pixels while game.frame5 is 4 or more, so it shifts as
            // that counter changes.
            if (this.game.frame5 < 4) {
                this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 6, this.game.panelY + 48, 47, 41, 13, 12);
            } else {
                this.game.drawImageClipped(graphics, this.iconImage, this.game.centerX - 6, this.game.panelY + 48 - 5, 47, 41, 13, 12);
            }
            this.game.text.resetMargins();
            // labels must hold an entry at messageIndex, or this throws an index error during
            // paint.
            this.game.drawText(graphics, this.labels[this.messageIndex], this.game.centerX - 65, this.game.panelY + 105);
            this.game.drawOkKey(graphics);
        } else if (this.state == 1) {
            // Fixed near the top because this layout is tall: its lower total row lands at panelY
            // + 140.
            this.game.panelY = 5;
            // game.slot picks the mode: 0 and 1 have their own layouts, and every other value
            // falls through to the world-travel layout.
            if (this.game.slot == 0) {
                GameCanvas game2 = this.game;
                int panelY = this.game.panelY;
                game2.drawTopPanel(graphics, 130);
                this.game.drawText(graphics, "传统模式", this.game.centerX - 22, this.game.panelY + 10);
                graphics.setColor(54, 12, 115);
                // Upper block: coins[0] on the first row, the amount added on the second, and
                // their sum under the 1-pixel divider drawn 35 pixels below the block's top.
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 35, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 70, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 30, 0, 0, 26, 14);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), this.game.centerX + 60, this.game.panelY + 40, 0);
                // This mode adds nothing to coins, so the middle row is a literal 0 and the total
                // equals coins[0].
                this.game.drawNumberIconRight(graphics, "0", this.game.centerX + 60, this.game.panelY + 40 + 15, 1);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), this.game.centerX + 60, this.game.panelY + 40 + 35, 3);
                graphics.setColor(54, 12, 115);
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 105 - 5, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 140 - 5, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 100 - 5, 0, 15, 33, 12);
                // The lower block pairs this mode's dieDataExtra entry (index 0) with the current
                // player's funds; for example, 200 and 50 print 250 as the total.
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[0])).toString(), this.game.centerX + 60, this.game.panelY + 100 + 5, 0);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.players[this.currentPlayer].funds)).toString(), this.game.centerX + 60, this.game.panelY + 100 + 20, 1);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[0] + this.players[this.currentPlayer].funds)).toString(), this.game.centerX + 60, this.game.panelY + 140, 3);
            } else if (this.game.slot == 1) {
                GameCanvas game3 = this.game;
                int panelY = this.game.panelY;
                game3.drawTopPanel(graphics, 130);
                this.game.drawText(graphics, "探索模式", this.game.centerX - 22, this.game.panelY + 10);
                graphics.setColor(54, 12, 115);
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 35, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 70, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 30, 0, 0, 26, 14);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), this.game.centerX + 60, this.game.panelY + 40, 0);
                // Here the added amount is players[0].bread, and the total is coins[0] plus it.
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.players[0].bread)).toString(), this.game.centerX + 60, this.game.panelY + 40 + 15, 1);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0] + this.players[0].bread)).toString(), this.game.centerX + 60, this.game.panelY + 40 + 35, 3);
                graphics.setColor(54, 12, 115);
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 105 - 5, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 140 - 5, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 100 - 5, 0, 15, 33, 12);
                // Index 1 of dieDataExtra belongs to this mode and is paired with
                // players[0].funds, not with the current player's funds.
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[1])).toString(), this.game.centerX + 60, this.game.panelY + 100 + 5, 0);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.players[0].funds)).toString(), this.game.centerX + 60, this.game.panelY + 100 + 20, 1);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[1] + this.players[0].funds)).toString(), this.game.centerX + 60, this.game.panelY + 140, 3);
            } else {
                // Points are one per city of player 0, plus 3 when isOwnedBy(0) holds, plus 5 for
                // each of indices 5, 25, 39 and indices 15, 28, 32 that all have group 1; 4 cities,
                // ownership and one full set give 12.
                int bonus = 0 + this.players[0].cityCount;
                if (isOwnedBy(0)) {
                    bonus += 3;
                }
                if (getGroup(5) == 1 && getGroup(25) == 1 && getGroup(39) == 1) {
                    bonus += 5;
                }
                if (getGroup(15) == 1 && getGroup(28) == 1 && getGroup(32) == 1) {
                    bonus += 5;
                }
                GameCanvas game4 = this.game;
                int panelY = this.game.panelY;
                game4.drawTopPanel(graphics, 130);
                this.game.drawText(graphics, "环球旅游模式", this.game.centerX - 22, this.game.panelY + 10);
                graphics.setColor(54, 12, 115);
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 35, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 70, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 30, 0, 0, 26, 14);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0])).toString(), this.game.centerX + 60, this.game.panelY + 40, 0);
                // Points become coins through breadFee; with breadFee 100 and 12 points the row
                // reads 1200 and the total is coins[0] + 1200.
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.breadFee * bonus)).toString(), this.game.centerX + 60, this.game.panelY + 40 + 15, 1);
                this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0] + (this.breadFee * bonus))).toString(), this.game.centerX + 60, this.game.panelY + 40 + 35, 3);
                graphics.setColor(54, 12, 115);
                GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 105 - 5, 130, 55);
                graphics.setColor(255, 193, 4);
                GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 140 - 5, 130, 1);
                this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 65, this.game.panelY + 100 - 5, 0, 15, 33, 12);
                // Index 2 of dieDataExtra belongs to the world-travel mode.
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[2])).toString(), this.game.centerX + 60, this.game.panelY + 100 + 5, 0);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.players[0].funds)).toString(), this.game.centerX + 60, this.game.panelY + 100 + 20, 1);
                this.game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(this.game.dieDataExtra[2] + this.players[0].funds)).toString(), this.game.centerX + 60, this.game.panelY + 140, 3);
            }
            this.game.drawOkKey(graphics);
        } else if (this.state == 2) {
            // The panel top is lifted 90 pixels above centre to fit this taller layout, whose last
            // box ends at panelY + 200.
            this.game.panelY = this.game.centerY - 90;
            GameCanvas game5 = this.game;
            int panelY = this.game.panelY;
            game5.drawTopPanel(graphics, 174);
            this.game.drawText(graphics, "环球旅游模式", this.game.centerX - 22, this.game.panelY + 10);
            graphics.setColor(54, 12, 115);
            // Backdrop for the board image, which is drawn at the same corner (centerX - 61,
            // panelY + 30).
            GameCanvas.fillClipRect(graphics, this.game.centerX - 61, this.game.panelY + 30, 56, 56);
            this.game.drawImageClipped(graphics, this.boardImage, this.game.centerX - 65 + 4, this.game.panelY + 35 - 5, 0, 0, 56, 56);
            graphics.setColor(255, 252, 0);
            // mark squares along the four sides of the mini map, ten per side
            for (int i = 0; i < 40; i++) {
                // Each marked index gets a 4-pixel dot, with dots 5 pixels apart. Indices 0-9 run
                // leftward along the bottom at y = panelY + 81, starting from x = centerX - 10.
                // Indices 10-19 climb the left edge at x = centerX - 60, 20-29 run rightward along
                // the top at y = panelY + 31, and 30-39 descend the right edge at x = centerX -
                // 10. Index 12, for example, lands at (centerX - 60, panelY + 71).
                if (getGroup(i) == 1) {
                    if (i < 10) {
                        GameCanvas.fillClipRect(graphics, this.game.centerX - 10 - (i * 5), ((this.game.panelY + 29) + 56) - 4, 4, 4);
                    } else if (i < 20) {
                        GameCanvas.fillClipRect(graphics, this.game.centerX - 60, (this.game.panelY + 29 + 52) - ((i - 10) * 5), 4, 4);
                    } else if (i < 30) {
                        GameCanvas.fillClipRect(graphics, (this.game.centerX - 60) + ((i - 20) * 5), this.game.panelY + 29 + 2, 4, 4);
                    } else if (i < 40) {
                        GameCanvas.fillClipRect(graphics, this.game.centerX - 10, this.game.panelY + 29 + 2 + ((i - 30) * 5), 4, 4);
                    }
                }
            }
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 15, this.game.panelY + 30 + 11, 0, 0, 27, 20);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX - 55, this.game.panelY + 66, 113, 0, 12, 9);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX - 42, this.game.panelY + 65, 0, 0, 11, 11);
            // Player 0's city count, which is also the starting value of bonus2 just below.
            this.game.drawNumber(graphics, new StringBuffer(String.valueOf(this.players[0].cityCount)).toString(), this.game.centerX - 30, this.game.panelY + 65, 4);
            // bonus2 grows as the boxes are drawn, so each addition is made next to the marker
            // that shows whether it applied.
            int bonus2 = 0 + this.players[0].cityCount;
            graphics.setColor(103, 36, 0);
            // Three stacked fills give a dark border, a lighter body and a brighter upper 14
            // pixels; the magenta and teal boxes below repeat this pattern.
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 5, this.game.panelY + 30, 52, 28);
            graphics.setColor(255, 150, 0);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 6, this.game.panelY + 31, 50, 26);
            graphics.setColor(255, 186, 0);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 6, this.game.panelY + 31, 50, 14);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 11, this.game.panelY + 33, 28, 0, 38, 12);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX + 17, this.game.panelY + 47, 113, 0, 12, 9);
            // First set: +5 only when indices 5, 25 and 39 all have group 1; the marker cut from x
            // 46 of iconImage2 shows a hit and the one from x 60 shows a miss.
            if (getGroup(5) == 1 && getGroup(25) == 1 && getGroup(39) == 1) {
                bonus2 += 5;
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 30, this.game.panelY + 49, 39, 27, 6, 6);
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 37, this.game.panelY + 48, 46, 26, 6, 7);
            } else {
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 30, this.game.panelY + 49, 39, 27, 6, 6);
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 37, this.game.panelY + 48, 60, 26, 6, 7);
            }
            graphics.setColor(103, 36, 0);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 5, this.game.panelY + 29 + 28, 52, 28);
            graphics.setColor(246, 6, 246);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 6, this.game.panelY + 30 + 28, 50, 26);
            graphics.setColor(251, 71, 223);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX + 6, this.game.panelY + 30 + 28, 50, 14);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 11, this.game.panelY + 60, 28, 13, 38, 12);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX + 17, this.game.panelY + 60 + 14, 113, 0, 12, 9);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 30, this.game.panelY + 76, 39, 27, 6, 6);
            // The second set works the same way over indices 15, 28 and 32, and each complete set
            // adds its own 5 to bonus2.
            if (getGroup(15) == 1 && getGroup(28) == 1 && getGroup(32) == 1) {
                bonus2 += 5;
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 37, this.game.panelY + 75, 46, 26, 6, 7);
            } else {
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX + 37, this.game.panelY + 75, 60, 26, 6, 7);
            }
            graphics.setColor(0, 67, 55);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 61 + 39, this.game.panelY + 91, 79, 26);
            graphics.setColor(0, 224, 195);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 60 + 39, this.game.panelY + 92, 77, 24);
            graphics.setColor(0, 255, 210);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 60 + 39, this.game.panelY + 92, 77, 14);
            // amount chooses which city name is written in this box.
            MapRenderer.drawCityName(graphics, this.game.centerX - 61 + 45 + 13, this.game.panelY + 95 + 8, this.amount);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 82, this.game.panelY + 95, 0, 21, 18, 10);
            this.game.drawImageClipped(graphics, this.game.numberIcon, this.game.centerX - 61 + 78, this.game.panelY + 95 + 11, 113, 0, 12, 9);
            this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 91, this.game.panelY + 95 + 13, 39, 27, 6, 6);
            // Adds 3 when isOwnedBy(0) holds; its hit marker is cut from x 53 instead of 46.
            if (isOwnedBy(0)) {
                bonus2 += 3;
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 98, this.game.panelY + 95 + 12, 53, 26, 6, 7);
            } else {
                this.game.drawImageClipped(graphics, this.iconImage2, this.game.centerX - 61 + 98, this.game.panelY + 95 + 12, 60, 26, 6, 7);
            }
            graphics.setColor(54, 12, 115);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 127 - 5, 130, 55);
            graphics.setColor(255, 193, 4);
            GameCanvas.fillClipRect(graphics, this.game.centerX - 65, this.game.panelY + 162 - 5, 130, 1);
            // Bottom block: the multiplier, bonus2 and their product. With centerX 100 and bonus2
            // = 4 + 5 + 5 + 3 = 17, the rows read 100, 17 and 1700.
            this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.breadFee)).toString(), this.game.centerX + 60, this.game.panelY + 132 - 5, 5);
            this.game.drawNumberPlain(graphics, new StringBuffer(String.valueOf(bonus2)).toString(), this.game.centerX + 60, this.game.panelY + 147 - 5, 4);
            this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.breadFee * bonus2)).toString(), this.game.centerX + 60, this.game.panelY + 167 - 5, 1);
            graphics.setColor(54, 12, 115);
            GameCanvas.fillClipRectAlt(graphics, this.game.centerX - 65, this.game.panelY + 187 - 5, 130, 18);
            this.game.drawImageClipped(graphics, this.game.breadImage, this.game.centerX - 70, (this.game.panelY + 187 - 5) - 5, 0, 0, 42, 14);
            // The grand total adds the product to coins[0] for display only; nothing here changes
            // coins.
            this.game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(this.game.coins[0] + (this.breadFee * bonus2))).toString(), this.game.centerX + 60, this.game.panelY + 189 - 5, 0);
            this.game.drawOkKey(graphics);
            // Only state 2 draws the previous-key hint alongside OK.
            this.game.drawPrevKey(graphics);
        }
    }

    /*
     * Runs one player's move across the board and paints the matching screens, including an
     * end-of-game scoring panel. updateState drives a shared integer state for the current player.
     * It picks a destination cell into rollValue, commits the move, then hands off to
     * beginTurn. paintTravel and paintResult read the same state and rollValue fields to choose
     * what to draw, so each paint call shows whatever updateState last set. The scoring view adds up
     * owned cities, two group bonuses and an ownership bonus, multiplies the total by centerX, and
     * subtracts that from coins[0], never showing a result below zero.
     */
    /**
     * updateState and both paint methods share these mutable fields, so changing what a field means
     * requires updating every reader below.
     */
    /**
     * Advances the sequence one step per call. State 0 chooses a cell, state 1 only keeps the view
     * centred on it, state 2 commits a chosen move, and state 3 waits, then starts the next turn.
     * No branch here leaves state 1, so that screen persists until state is changed elsewhere.
     */
    private void updateState() {
        if (state == 0) {
            // With spaceTicket zero, the player's current cell is shown and no new one is chosen.
            // cityLevel holds the cell doubled, so a cityLevel of 14 gives cell 7.
            if (players[currentPlayer].spaceTicket == 0) {
                rollValue = players[currentPlayer].cityLevel >> 1;
                state = 1;
                return;
            }
            timer = 0;
            // A player whose party slot is 1 gets cell 30 directly and goes to state 1, not state
            // 2, so no move is committed.
            if (game.partySlots[currentPlayer] == 1) {
                rollValue = 30;
                state = 1;
                return;
            }
            // When game.slot is 1 the destination comes from ai.pickTarget; in every other
            // slot it comes from findTargetCell. State 2 handles both results the same way.
            if (game.slot == 1) {
                rollValue = ai.pickTarget();
            } else {
                rollValue = findTargetCell();
            }
            state = 2;
            return;
        }
        if (state == 1) {
            centerOnSlot(rollValue);
            return;
        }
        if (state == 2) {
            // Cell 30 is treated as no move: the view returns to state 1 and nothing about the
            // player changes.
            if (rollValue != 30) {
                state = 3;
                // A cell below 30 also pauses the player, and outside slot 0 it marks the player
                // dirty. A cell above 30 moves the player without setting either flag.
                if (rollValue < 30) {
                    players[currentPlayer].paused = true;
                    if (game.slot > 0) {
                        players[currentPlayer].dirty = true;
                    }
                }
                // Stores the cell back in the doubled form that state 0 reads, so cell 12 becomes
                // cityLevel 24. It also clears spaceTicket, so a later pass through state 0 takes
                // the show-current-cell branch. updatePosition runs after both writes so it sees
                // the new values.
                players[currentPlayer].cityLevel = rollValue << 1;
                players[currentPlayer].spaceTicket = 0;
                updatePosition(currentPlayer);
                return;
            }
            state = 1;
            return;
        }
        // Only a player with party slot 2 leaves state 3 here; for anyone else this state does
        // nothing.
        if (state == 3 && game.partySlots[currentPlayer] == 2) {
            // Holds for frames until delay reaches 20. delay is never reset here, so the length of
            // the wait depends on its value when state 3 began.
            if (delay < 20) {
                delay++;
                return;
            }
            // An extra point is given only in slot 1, when player 0's index is 3 and savedStage is
            // 2, and before the turn is handed off.
            if (game.slot == 1 && players[0].index == 3 && game.savedStage == 2) {
                players[currentPlayer].score++;
            }
            beginTurn(28);
        }
    }

    /**
     * Paints the screen for the current state: a dice panel with one pooled message in state 0, a
     * summary per game.slot in state 1, and a full score breakdown with a board minimap in state
     * 2. Each branch sets game.panelY first, because every drawing call below positions itself
     * relative to it.
     */
    private void paintResult(Graphics graphics) {
        int direction;

        // direction never changes, so the scores below start from cityCount alone.
        direction = 0;
        if (state == 0) {
            game.panelY = game.centerY - 60;
            GameCanvas canvas = game;
            canvas.drawTopPanel(graphics, 120);
            game.drawImageClipped(graphics, iconImage, game.centerX - 25, game.panelY - 36, 67, 0, 50, 40);
            game.drawImageClipped(graphics, iconImage, game.centerX - 33, game.panelY + 5, 0, 0, 66, 18);
            game.drawImageClipped(graphics, iconImage, game.centerX - 23, game.panelY + 85, 49, 41, 47, 19);
            drawSprite(graphics, 0, game.centerX, game.panelY + 90, true, true, false);
            game.drawImageClipped(graphics, iconImage, game.centerX - 24, game.panelY + 25, 0, 19, 48, 48);
            game.text.resetMargins();
            game.drawText(graphics, labels[messageIndex], game.centerX - 65, game.panelY + 105);
            game.drawOkKey(graphics);
            return;
        }
        if (state == 1) {
            game.panelY = 5;
            // Slots 0 and 1 show coins[0], a zero deduction and coins[0] again, plus dieDataExtra
            // for that slot. Any other slot works out the same deduction that state 2 itemises.
            switch (game.slot) {
                case 0:
                    GameCanvas canvasSlot0 = game;
                    canvasSlot0.drawTopPanel(graphics, 130);
                    game.drawText(graphics, "\u4f20\u7edf\u6a21\u5f0f", game.centerX - 22, game.panelY + 10);
                    graphics.setColor(54, 12, 115);
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 35, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 70, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 30, 0, 0, 26, 14);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 40, 0);
                    game.drawNumberIconRight(graphics, "0", game.centerX + 60, game.panelY + 55, 1);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 75, 3);
                    graphics.setColor(54, 12, 115);
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 100, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 135, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 95, 0, 15, 33, 12);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[0])).toString(), game.centerX + 60, game.panelY + 105, 0);
                    game.drawNumberIconMid(graphics, "0", game.centerX + 60, game.panelY + 120, 1);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[0])).toString(), game.centerX + 60, game.panelY + 140, 3);
                    break;
                case 1:
                    GameCanvas canvasSlot1 = game;
                    canvasSlot1.drawTopPanel(graphics, 130);
                    game.drawText(graphics, "\u63a2\u7d22\u6a21\u5f0f", game.centerX - 22, game.panelY + 10);
                    graphics.setColor(54, 12, 115);
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 35, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 70, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 30, 0, 0, 26, 14);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 40, 0);
                    game.drawNumberIconRight(graphics, "0", game.centerX + 60, game.panelY + 55, 1);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 75, 3);
                    graphics.setColor(54, 12, 115);
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 100, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 135, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 95, 0, 15, 33, 12);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[1])).toString(), game.centerX + 60, game.panelY + 105, 0);
                    game.drawNumberIconMid(graphics, "0", game.centerX + 60, game.panelY + 120, 1);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[1])).toString(), game.centerX + 60, game.panelY + 140, 3);
                    break;
                default:
                    // Score is the number of cities owned by players[1], plus 3 if isOwnedBy(1),
                    // plus 5 for each of two cell triples where all three cells have group 2. For
                    // example, 4 cities, the ownership bonus and one full triple give 4 + 3 + 5 =
                    // 12. This sum must match the one built in state 2.
                    int score = direction + players[1].cityCount;
                    if (isOwnedBy(1)) {
                        score += 3;
                    }
                    if (getGroup(5) == 2 && getGroup(25) == 2 && getGroup(39) == 2) {
                        score += 5;
                    }
                    if (getGroup(15) == 2 && getGroup(28) == 2 && getGroup(32) == 2) {
                        score += 5;
                    }
                    GameCanvas canvasDefault = game;
                    canvasDefault.drawTopPanel(graphics, 130);
                    game.drawText(graphics, "\u73af\u7403\u65c5\u6e38\u6a21\u5f0f", game.centerX - 32, game.panelY + 10);
                    graphics.setColor(54, 12, 115);
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 35, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 70, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 30, 0, 0, 26, 14);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0])).toString(), game.centerX + 60, game.panelY + 40, 0);
                    game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(breadFee * score)).toString(), game.centerX + 60, game.panelY + 55, 2);
                    // The remaining coins are clamped at zero only on screen; coins[0] itself is
                    // not changed. With coins 100, centerX 10 and score 12, 100 - 120 is negative,
                    // so 0 is drawn.
                    if (game.coins[0] - (breadFee * score) < 0) {
                        game.drawNumberIconRight(graphics, "0", game.centerX + 60, game.panelY + 75, 3);
                    } else {
                        game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0] - (breadFee * score))).toString(), game.centerX + 60, game.panelY + 75, 3);
                    }
                    graphics.setColor(54, 12, 115);
                    GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 100, 130, 55);
                    graphics.setColor(255, 193, 4);
                    GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 135, 130, 1);
                    game.drawImageClipped(graphics, game.breadImage, game.centerX - 65, game.panelY + 95, 0, 15, 33, 12);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[2])).toString(), game.centerX + 60, game.panelY + 105, 0);
                    game.drawNumberIconMid(graphics, "0", game.centerX + 60, game.panelY + 120, 1);
                    game.drawNumberIconMid(graphics, new StringBuffer(String.valueOf(game.dieDataExtra[2])).toString(), game.centerX + 60, game.panelY + 140, 3);
                    break;
            }
            game.drawOkKey(graphics);
            return;
        }
        if (state == 2) {
            // The panel top is placed at centerY-90 for drawTopPanel, then moved to centerY-77 for
            // the content. It is restored before drawOkKey at the end.
            game.panelY = game.centerY - 90;
            GameCanvas canvas = game;
            int canvasY = game.panelY;
            canvas.drawTopPanel(graphics, 174);
            game.panelY = game.centerY - 77;
            game.drawText(graphics, "\u73af\u7403\u65c5\u6e38\u6a21\u5f0f", game.centerX - 32, game.panelY + 10);
            graphics.setColor(54, 12, 115);
            GameCanvas.fillClipRect(graphics, game.centerX - 61, game.panelY + 30, 56, 56);
            game.drawImageClipped(graphics, boardImage, game.centerX - 61, game.panelY + 30, 0, 0, 56, 56);
            graphics.setColor(255, 252, 0);
            // Minimap of all 40 cells, with a 4x4 dot on each cell whose group is 2. Cells run
            // around the square in runs of ten, 5 px apart: 0-9 right to left along the bottom,
            // 10-19 up the left side, 20-29 left to right along the top, 30-39 down the right
            // side. For example, cell 12 lands at x centerX-60 and y panelY+81-10 = panelY+71.
            for (int cellIdx = 0; cellIdx < 40; cellIdx++) {
                if (getGroup(cellIdx) == 2) {
                    if (cellIdx < 10) {
                        GameCanvas canvasDot = game;
                        GameCanvas.fillClipRect(graphics, game.centerX - 10 - (cellIdx * 5), game.panelY + 29 + 2 + 50, 4, 4);
                    } else if (cellIdx < 20) {
                        GameCanvas canvasDot = game;
                        GameCanvas.fillClipRect(graphics, game.centerX - 60, game.panelY + 29 + 2 + 50 - ((cellIdx - 10) * 5), 4, 4);
                    } else if (cellIdx < 30) {
                        GameCanvas canvasDot = game;
                        GameCanvas.fillClipRect(graphics, game.centerX - 60 + ((cellIdx - 20) * 5), game.panelY + 29 + 2, 4, 4);
                    } else if (cellIdx < 40) {
                        GameCanvas canvasDot = game;
                        GameCanvas.fillClipRect(graphics, game.centerX - 10, game.panelY + 29 + 2 + ((cellIdx - 30) * 5), 4, 4);
                    }
                }
            }
            game.drawImageClipped(graphics, iconImage2, game.centerX - 61 + 15, game.panelY + 30 + 11, 0, 0, 27, 20);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX - 55, game.panelY + 66, 113, 0, 12, 9);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX - 42, game.panelY + 65, 0, 0, 11, 11);
            game.drawNumber(graphics, new StringBuffer(String.valueOf(players[1].cityCount)).toString(), game.centerX - 30, game.panelY + 65, 4);
            // Builds the same score as the default case of state 1. Each bonus is added in the
            // same branch that draws its marker, so the breakdown shown and the total cannot drift
            // apart within this panel.
            int score = 0 + players[1].cityCount;
            graphics.setColor(103, 36, 0);
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 5, game.panelY + 30, 52, 28);
            graphics.setColor(255, 150, 0);
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 6, game.panelY + 31, 50, 26);
            graphics.setColor(255, 186, 0);
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 6, game.panelY + 31, 50, 14);
            game.drawImageClipped(graphics, iconImage2, game.centerX + 11, game.panelY + 33, 28, 0, 38, 12);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX + 17, game.panelY + 47, 113, 0, 12, 9);
            // Each bonus row draws the same first glyph, then a second glyph whose source x in the
            // image marks whether the bonus was earned: 46 if earned, 60 if not.
            if (getGroup(5) == 2 && getGroup(25) == 2 && getGroup(39) == 2) {
                score += 5;
                game.drawImageClipped(graphics, iconImage2, game.centerX + 30, game.panelY + 49, 39, 27, 6, 6);
                game.drawImageClipped(graphics, iconImage2, game.centerX + 37, game.panelY + 48, 46, 26, 6, 7);
            } else {
                game.drawImageClipped(graphics, iconImage2, game.centerX + 30, game.panelY + 49, 39, 27, 6, 6);
                game.drawImageClipped(graphics, iconImage2, game.centerX + 37, game.panelY + 48, 60, 26, 6, 7);
            }
            graphics.setColor(103, 36, 0);
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 5, game.panelY + 29 + 28, 52, 28);
            graphics.setColor(246, 6, 246);
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 6, game.panelY + 30 + 28, 50, 26);
            graphics.setColor(251, 71, 223);
            GameCanvas.fillClipRectAlt(graphics, game.centerX + 6, game.panelY + 30 + 28, 50, 14);
            game.drawImageClipped(graphics, iconImage2, game.centerX + 11, game.panelY + 60, 28, 13, 38, 12);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX + 17, game.panelY + 74, 113, 0, 12, 9);
            game.drawImageClipped(graphics, iconImage2, game.centerX + 30, game.panelY + 76, 39, 27, 6, 6);
            if (getGroup(15) == 2 && getGroup(28) == 2 && getGroup(32) == 2) {
                score += 5;
                game.drawImageClipped(graphics, iconImage2, game.centerX + 37, game.panelY + 75, 46, 26, 6, 7);
            } else {
                game.drawImageClipped(graphics, iconImage2, game.centerX + 37, game.panelY + 75, 60, 26, 6, 7);
            }
            graphics.setColor(0, 67, 55);
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 61 + 39, game.panelY + 91, 79, 26);
            graphics.setColor(0, 224, 195);
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 60 + 39, game.panelY + 92, 77, 24);
            graphics.setColor(0, 255, 210);
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 60 + 39, game.panelY + 92, 77, 14);
            int xPos = game.centerX - 61 + 45;
            // The name of the amount field's cell goes inside the ownership box.
            MapRenderer.drawCityName(graphics, xPos + 13, game.panelY + 95 + 8, amount);
            game.drawImageClipped(graphics, iconImage2, game.centerX - 61 + 82, game.panelY + 95, 0, 21, 18, 10);
            game.drawImageClipped(graphics, game.numberIcon, game.centerX - 61 + 78, game.panelY + 95 + 11, 113, 0, 12, 9);
            game.drawImageClipped(graphics, iconImage2, game.centerX - 61 + 91, game.panelY + 95 + 13, 39, 27, 6, 6);
            // The ownership bonus uses source x 53 as its earned marker and 60 otherwise, and adds
            // 3 to the score.
            if (isOwnedBy(1)) {
                score += 3;
                game.drawImageClipped(graphics, iconImage2, game.centerX - 61 + 98, game.panelY + 95 + 12, 53, 26, 6, 7);
            } else {
                game.drawImageClipped(graphics, iconImage2, game.centerX - 61 + 98, game.panelY + 95 + 12, 60, 26, 6, 7);
            }
            graphics.setColor(54, 12, 115);
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 122, 130, 55);
            graphics.setColor(255, 193, 4);
            GameCanvas.fillClipRect(graphics, game.centerX - 65, game.panelY + 157, 130, 1);
            // Bottom rows show the multiplier centerX, the total score, and their product as the
            // deduction.
            game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(breadFee)).toString(), game.centerX + 60, game.panelY + 127, 5);
            game.drawNumberPlain(graphics, new StringBuffer(String.valueOf(score)).toString(), game.centerX + 60, game.panelY + 142, 4);
            game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(breadFee * score)).toString(), game.centerX + 60, game.panelY + 162, 2);
            graphics.setColor(54, 12, 115);
            GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 182, 130, 18);
            game.drawImageClipped(graphics, game.breadImage, game.centerX - 68, game.panelY + 182, 0, 0, 42, 14);
            // As in state 1, a negative remainder is shown as zero while coins[0] is left
            // unchanged.
            if (game.coins[0] - (breadFee * score) < 0) {
                game.drawNumberIconRight(graphics, "0", game.centerX + 60, game.panelY + 184, 0);
            } else {
                game.drawNumberIconRight(graphics, new StringBuffer(String.valueOf(game.coins[0] - (breadFee * score))).toString(), game.centerX + 60, game.panelY + 184, 0);
            }
            // Restores panelY to the panel top so drawOkKey is placed relative to the same frame
            // that drawTopPanel used.
            game.panelY = game.centerY - 90;
            game.drawOkKey(graphics);
        }
    }

    /**
     * Paints the travel screens: in state 1, a bobbing hand marking the chosen cell plus its info
     * box; in state 3, a panel announcing the trip of the current player to cell rollValue.
     */
    private void paintTravel(Graphics graphics) {
        if (state == 1) {
            // cellCoords holds four ints per cell, so rollValue<<2 is the index of the cell's x
            // and the next entry is its y. For cell 7, x is at 28 and y at 29.
            int rightX = (rollValue << 2);
            int leftX = cellCoords[rightX + 1];
            // On an owned cell (group above zero, which maps to players[group - 1]), the marker is
            // raised so it sits above the cell's buildings.
            if (game.slot > 0 && getGroup(rollValue) > 0) {
                // A 10 px lift applies when the owner's effectId is 17, or when the owner's
                // ownsFirstSet or ownsSecondSet flag is set and the cell is one of those listed with it.
                if (players[getGroup(rollValue) - 1].effectId == 17 || (players[getGroup(rollValue) - 1].ownsFirstSet && (rollValue == 5 || rollValue == 25 || rollValue == 39)) || (players[getGroup(rollValue) - 1].ownsSecondSet && (rollValue == 15 || rollValue == 28 || rollValue == 32))) {
                    leftX -= 10;
                } else {
                    getFieldFour(rollValue);
                }
                // An extra lift of 5 px per two building levels; for example, level 5 gives
                // (5>>1)*5 = 10 px.
                leftX -= (getFieldFour(rollValue) >> 1) * 5;
            }
            // The hand sprite is 18x26. Subtracting 9 centres it on x and subtracting 28 places it
            // above the cell. game.blink*5 makes it bob, and offsetX/offsetY convert board
            // coordinates to screen coordinates.
            game.drawImageClipped(graphics, imgHand, cellCoords[rightX] - offsetX - 9, leftX - offsetY - (game.blink * 5) - 28, 0, 0, 18, 26);
            // The info box flag follows whether the player's spaceTicket is nonzero, the same test
            // updateState makes in state 0.
            if (players[currentPlayer].spaceTicket != 0) {
                drawCellInfo(graphics, rollValue, true);
            } else {
                drawCellInfo(graphics, rollValue, false);
            }
            game.drawOkKey(graphics);
            return;
        }
        if (state == 3) {
            game.panelY = game.centerY - 75;
            GameCanvas canvasSlideShow = game;
            int canvasY = game.panelY;
            canvasSlideShow.drawTopPanel(graphics, 105);
            // State 3 shows the destination picture and icon for rollValue next to the moving
            // player's card.
            game.drawText(graphics, "\u5b87\u5b99\u65c5\u884c", game.centerX - 18, game.panelY + 9);
            hud.drawCityCard(graphics, rollValue, game.centerX - 42, game.panelY + 50);
            int markX = game.centerX;
            MapRenderer.drawCityName(graphics, markX, game.panelY + 60, rollValue);
            drawCard(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            game.text.resetMargins();
            // The message joins the player's label with landNames[rollValue], so rollValue must be
            // a valid index here as well as in cellCoords.
            game.drawText(graphics, new StringBuffer(String.valueOf(players[currentPlayer].label)).append("去 ").append(landNames[rollValue]).append("进行宇宙旅行.").toString(), game.centerX - 65, game.panelY + 90);
            game.drawOkKey(graphics);
        }
    }

    /*
     * Runs the turn events of a board game: salary, resolving the cell a player lands on, the donation
     * tax, paying out the shared fund, and paid space travel. Each event is a small state machine kept
     * in the shared state field. An update method advances it once per tick. A key handler lets a slot
     * whose game.partySlots value is 1 confirm. A draw method renders the panel for the current state.
     * Slots with value 2 advance on their own once waitCounter reaches 20. Money transfers are set up
     * by writing the payer into mode, the receiver into panelY and the amount into players' turn or
     * timer fields, and then calling beginTurn with the next event code.
     */
    /**
     * Every event handler reads and writes the same scratch fields (state, waitCounter, mode, panelY,
     * message), so only one event can be in progress at a time. Each update method treats state 0 as
     * the entry step of its event.
     */
    /**
     * In state 1, a confirm from a slot with value 1 clears the current cell with
     * setBonusMark(cell, 0) and starts event 28. Any other slot only gets waitCounter set to 20.
     */
    private void onPaydayKey(int keyCode) {
        if (state == 1) {
            // fire, 5 and the soft key confirm
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                game.sound.playSound(55, false);
                if (game.partySlots[currentPlayer] == 1) {
                    setBonusMark(players[currentPlayer].cityLevel >> 1, 0);
                    beginTurn(28);
                } else {
                    waitCounter = 20;
                }
            }
        }
    }

    /**
     * Per-tick step of the salary event. In state 0, a slot with value 2 waits and then moves to
     * state 1; other slots stay in state 0 here. In any nonzero state the player gains 20 funds
     * and event 28 begins, so the payment happens on the first update after state leaves 0.
     */
    private void advanceWait() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 2) {
                // Starting from 0, the counter reaches 20 after 20 calls, so the move to state 1
                // happens on the 21st call, which also resets the counter for the next wait.
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                waitCounter = 0;
                state = 1;
                return;
            }
        } else {
            players[currentPlayer].funds += 20;
            beginTurn(28);
        }
    }

    /**
     * Drawn only in state 0. It sets game.panelY to 75 pixels above the screen centre first,
     * because every later offset on this panel is relative to it.
     */
    private void drawSalaryPanel(Graphics g) {
        game.panelY = game.centerY - 75;
        if (state == 0) {
            game.drawTopPanel(g, 100);
            game.drawText(g, "\u83b7\u5f97\u6708\u85aa", game.centerX - 28, game.panelY + 9);
            hud.drawCityCard(g, 0, game.centerX - 42, game.panelY + 50);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            // The two coins blink on game.tick modulo 10. The left coin shows for remainders 3 to
            // 9 and the right one for 6 to 9, so they appear one after the other in each ten-tick
            // cycle.
            if (game.tick % 10 > 2) {
                game.drawImageClipped(g, hud.itemImage, game.centerX - 20, game.panelY + 50, 0, 27, 15, 14);
            }
            if (game.tick % 10 > 5) {
                game.drawImageClipped(g, hud.itemImage, game.centerX + 5, game.panelY + 50, 0, 27, 15, 14);
            }
            game.text.resetMargins();
            game.drawText(g, new StringBuffer(String.valueOf(players[currentPlayer].label)).append("\u83b7\u5f9720\u4e07\u5143\u6708\u85aa.").toString(), game.centerX - 65, game.panelY + 95);
            game.drawOkKey(g);
        }
    }

    /**
     * Only in state 0: a confirm moves a slot with value 1 to state 1, and gives any other slot a
     * full waitCounter.
     */
    private void onBonusKey(int keyCode) {
        if (state == 0) {
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                game.sound.playSound(55, false);
                if (game.partySlots[currentPlayer] == 1) {
                    state = 1;
                } else {
                    waitCounter = 20;
                }
            }
        }
    }

    /**
     * Picks the next event from the cell the current player stands on, x = cityLevel >> 1; for
     * example, cityLevel 21 gives cell 10. Most cells fall to default: another player's cell
     * starts a toll, the player's own cell leads to building or to event 46 or 29, and an unowned
     * cell goes to event 42. The listed cells map to fixed events.
     */
    private void resolveLanding() {
        int x;
        // for a toll, mode holds the visiting player and panelY the owner, both 1-based
        switch (x = players[currentPlayer].cityLevel >> 1) {
            default: {
                // getGroup is read as a 1-based player number with 0 meaning no owner, which is
                // why it is compared with currentPlayer + 1 and indexes players after subtracting
                // one.
                if (getGroup(x) > 0) {
                    if (getGroup(x) != currentPlayer + 1) {
                        mode = currentPlayer + 1;
                        panelY = getGroup(x);
                        // On game.slot 0 the toll is always computeSlotValue(x). Other slots first
                        // check the two effectId effects below.
                        if (game.slot == 0) {
                            // The owner's owed and the visitor's income are cleared, and the amount
                            // is written both to the visitor's owed (the debt) and to the owner's income (the credit). Both
                            // sides therefore hold the same figure when the transfer event reads
                            // them.
                            players[panelY - 1].owed = 0;
                            players[mode - 1].income = 0;
                            players[mode - 1].owed = computeSlotValue(x);
                            players[panelY - 1].income = players[mode - 1].owed;
                            // A visitor whose state is positive goes to event 34 instead of the
                            // plain payment event 53.
                            if (players[mode - 1].state > 0) {
                                beginTurn(34);
                                return;
                            }
                            beginTurn(53);
                            return;
                        } else {
                            // effectId 18 on the visitor cancels the toll. mode and panelY are
                            // cleared so no transfer is pending, and event 65 shows the message.
                            if (players[mode - 1].effectId == 18) {
                                message = new StringBuffer(String.valueOf(players[panelY - 1].label)).append("\u56e0\u4e3a\u5e7d\u7075\u6548\u679c\u4f18\u60e0\u5238\u4e0d\u6536\u53d6\u901a\u884c\u8d39.").toString();
                                panelY = 0;
                                mode = 0;
                                beginTurn(65);
                                return;
                            }
                            // effectId 19 on the owner makes the amount calcBaseWeight(x) instead
                            // of computeSlotValue(x). Everything else matches the plain toll.
                            if (players[panelY - 1].effectId == 19) {
                                players[panelY - 1].owed = 0;
                                players[mode - 1].income = 0;
                                players[mode - 1].owed = calcBaseWeight(x);
                                players[panelY - 1].income = players[mode - 1].owed;
                                if (players[mode - 1].state > 0) {
                                    beginTurn(34);
                                    return;
                                }
                                beginTurn(53);
                                return;
                            } else {
                                players[panelY - 1].owed = 0;
                                players[mode - 1].income = 0;
                                players[mode - 1].owed = computeSlotValue(x);
                                players[panelY - 1].income = players[mode - 1].owed;
                                if (players[mode - 1].state > 0) {
                                    beginTurn(34);
                                    return;
                                }
                                beginTurn(53);
                                return;
                            }
                        }
                    } else {
                        // On their own cell, a slot with value 2 goes to event 29 when
                        // getDigitAt reports non-zero at positions 1, 2 and 3 alike. Otherwise
                        // it builds, through ai.chooseAction on game.slot 1 or through decideAction
                        // elsewhere. A slot with value 1 goes to event 46.
                        if (game.partySlots[currentPlayer] == 2) {
                            if (getDigitAt(players[currentPlayer].cityLevel >> 1, 1) != 0 && getDigitAt(players[currentPlayer].cityLevel >> 1, 2) != 0 && getDigitAt(players[currentPlayer].cityLevel >> 1, 3) != 0) {
                                menuIndex = 0;
                                lastSelected = 0;
                                beginTurn(29);
                                return;
                            }
                            if (game.slot == 1) {
                                ai.chooseAction();
                                return;
                            }
                            decideAction();
                            return;
                        }
                        beginTurn(46);
                        return;
                    }
                } else {
                    beginTurn(42);
                    return;
                }
            }

            // These six cells all lead to event 54. The score bumps in this method and in
            // updateAction fire only on game.slot 1, each for its own pair of players[0].index and
            // game.savedStage. Here the pair is index 6 with stage 1.
            case 2:
            case 7:
            case 12:
            case 17:
            case 22:
            case 35: {
                if (game.slot == 1 && players[0].index == 6 && game.savedStage == 1) {
                    players[currentPlayer].score++;
                }
                beginTurn(54);
                return;
            }

            // Tolls on these six cells follow the same rules as the default branch. The difference
            // is that landing on one's own cell goes to event 42 with menuIndex 2, instead of
            // offering buildings.
            case 5:
            case 15:
            case 25:
            case 28:
            case 32:
            case 39: {
                // Only cell 39 can score here, for index 5 with stage 3.
                if (game.slot == 1 && x == 39 && players[0].index == 5 && game.savedStage == 3) {
                    players[currentPlayer].score++;
                }
                if (getGroup(x) > 0) {
                    if (getGroup(x) != currentPlayer + 1) {
                        mode = currentPlayer + 1;
                        panelY = getGroup(x);
                        if (game.slot == 0) {
                            players[panelY - 1].owed = 0;
                            players[mode - 1].income = 0;
                            players[mode - 1].owed = computeSlotValue(x);
                            players[panelY - 1].income = players[mode - 1].owed;
                            if (players[mode - 1].state > 0) {
                                beginTurn(34);
                                return;
                            }
                            beginTurn(53);
                            return;
                        } else {
                            if (players[mode - 1].effectId == 18) {
                                message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u56e0\u4e3a\u5e7d\u7075\u6548\u679c\u4f18\u60e0\u5238\u4e0d\u6536\u53d6\u901a\u884c\u8d39.").toString();
                                panelY = 0;
                                mode = 0;
                                beginTurn(65);
                                return;
                            }
                            if (players[panelY - 1].effectId == 19) {
                                players[panelY - 1].owed = 0;
                                players[mode - 1].income = 0;
                                players[mode - 1].owed = calcBaseWeight(x);
                                players[panelY - 1].income = players[mode - 1].owed;
                                if (players[mode - 1].state > 0) {
                                    beginTurn(34);
                                    return;
                                }
                                beginTurn(53);
                                return;
                            } else {
                                players[panelY - 1].owed = 0;
                                players[mode - 1].income = 0;
                                players[mode - 1].owed = computeSlotValue(x);
                                players[panelY - 1].income = players[mode - 1].owed;
                                if (players[mode - 1].state > 0) {
                                    beginTurn(34);
                                    return;
                                }
                                beginTurn(53);
                                return;
                            }
                        }
                    } else {
                        beginTurn(42);
                        // menuIndex is written after beginTurn(42) returns, so this value is what
                        // stays set once that call is done.
                        menuIndex = 2;
                        return;
                    }
                } else {
                    beginTurn(42);
                    return;
                }
            }

            // Sets cityLevel to 20, takes the coordinate pair at cellCoords 40 and 41 as landCount
            // and houseCount, sets tick to 4, and then starts event 55.
            case 10: {
                if (game.slot == 1 && players[0].index == 4 && game.savedStage == 1) {
                    players[currentPlayer].score++;
                }
                players[currentPlayer].cityLevel = 20;
                players[currentPlayer].landCount = cellCoords[20 * 2];
                players[currentPlayer].houseCount = cellCoords[20 * 2 + 1];
                players[currentPlayer].restTurns = 4;
                beginTurn(55);
                return;
            }

            // Cell 40 is the same start cell as 0 (updateAction folds 40 to 0), so both lead to
            // event 29.
            case 0:
            case 40: {
                beginTurn(29);
                return;
            }

            case 20: {
                beginTurn(56);
                return;
            }

            case 30: {
                beginTurn(57);
                return;
            }

            case 38: {
                beginTurn(58);
            }
        }
    }

    /**
     * Step machine run before a landing is resolved. State 0 sorts the player into a path. State 2
     * is the donation, state 3 random placement, and state 5 checks getBonusMark on the current
     * cell. State 6 either counts visits on another player's cell or moves on. Most paths end in
     * event 36.
     */
    private void updateAction() {
        players[currentPlayer].selected = 0;
        int x;
        // cityLevel 80 gives cell 40, which is treated as cell 0 so the start cell hits case 0 in
        // the state 6 switch.
        if ((x = players[currentPlayer].cityLevel >> 1) == 40) {
            x = 0;
        }
        if (state == 0) {
            // On game.slot 0 only pause matters: a paused player is unpaused and sent to event 38,
            // and anyone else goes straight to state 6, skipping the dirty and field checks.
            if (game.slot == 0) {
                if (players[currentPlayer].paused) {
                    game.sound.playSound(9, false);
                    players[currentPlayer].paused = false;
                    beginTurn(38);
                    return;
                }
                state = 6;
                return;
            } else {
                // Checked before the plain pause test, so a paused player holding more than 12
                // cities pays the donation in state 2 instead of going to event 38. With exactly
                // 12 cities the player takes the pause path.
                if (players[currentPlayer].paused && players[currentPlayer].cityCount > 12) {
                    if (game.slot == 1 && players[0].index == 0 && game.savedStage == 3) {
                        players[currentPlayer].score++;
                    }
                    if (game.slot == 1 && players[0].index == 5 && game.savedStage == 0) {
                        players[currentPlayer].score++;
                    }
                    players[currentPlayer].paused = false;
                    state = 2;
                    return;
                }
                if (players[currentPlayer].paused) {
                    if (game.slot == 1 && players[0].index == 5 && game.savedStage == 0) {
                        players[currentPlayer].score++;
                    }
                    game.sound.playSound(9, false);
                    players[currentPlayer].paused = false;
                    beginTurn(38);
                    return;
                } else {
                    // A dirty player is routed through the random placement in state 3, which
                    // returns to state 0 with dirty cleared, so the next update chooses state 5.
                    if (players[currentPlayer].dirty) {
                        state = 3;
                        return;
                    }
                    state = 5;
                    return;
                }
            }
        } else if (state == 2) {
            // Automatic donation after the usual wait: the player gives a tenth of landValue plus
            // funds, with integer division. Example: landValue 300 and funds 200 give owed 50,
            // and a pool of 120 in fund becomes 170. A total of 299 would give 29.
            if (game.partySlots[currentPlayer] == 2) {
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                game.sound.playSound(10, false);
                waitCounter = 0;
                // mode is the payer and panelY is 0, so event 53 takes the amount from the player
                // with no receiver. The amount instead joins the pool.
                panelY = 0;
                mode = currentPlayer + 1;
                players[currentPlayer].owed = (players[currentPlayer].landValue + players[currentPlayer].funds) / 10;
                players[mode - 1].income = 0;
                fund += players[currentPlayer].owed;
                message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u628a\u603b\u8d44\u4ea7\u7684 10%\u4e5f\u5c31\u662f ").append(players[currentPlayer].owed).append("\u4e07\u5143\u6350\u732e\u7ed9\u5e0c\u671b\u5de5\u7a0b. \u603b\u91d1\u989d\u662f ").append(fund).append("\u4e07\u5143.").toString();
                beginTurn(53);
                return;
            }
        } else if (state == 3) {
            // Each of the two draws writes only where getBonusMark returns 0 for the drawn cell,
            // so occupied cells are never overwritten. On game.slot 1 the first draw writes a
            // value from randomInt(1, 3) and the second writes 2. On game.slot 2 the first writes
            // 1 when randomInt(0, 2) returns 0 and 3 otherwise, and the second writes 3.
            int w = game.randomInt(0, 40);
            if (game.slot == 1) {
                if (getBonusMark(w) == 0) {
                    setBonusMark(w, game.randomInt(1, 3));
                }
                w = game.randomInt(0, 40);
                if (getBonusMark(w) == 0) {
                    setBonusMark(w, 2);
                }
            } else if (game.slot == 2) {
                if (getBonusMark(w) == 0) {
                    if (game.randomInt(0, 2) == 0) {
                        setBonusMark(w, 1);
                    } else {
                        setBonusMark(w, 3);
                    }
                }
                w = game.randomInt(0, 40);
                if (getBonusMark(w) == 0) {
                    setBonusMark(w, 3);
                }
            }
            players[currentPlayer].dirty = false;
            state = 0;
            return;
        } else if (state == 5) {
            // A positive getBonusMark on the current cell leads to event 37. Otherwise the player
            // moves on to state 6.
            if (getBonusMark(players[currentPlayer].cityLevel >> 1) > 0) {
                beginTurn(37);
                return;
            }
            state = 6;
            return;
        } else {
            if (state == 6) {
                // Cells 0, 10, 20, 30 and the six listed cells need no visit counting and go
                // straight to event 36.
                switch (x) {
                    case 0: {
                        beginTurn(36);
                        return;
                    }

                    case 2:
                    case 7:
                    case 12:
                    case 17:
                    case 22:
                    case 35: {
                        beginTurn(36);
                        return;
                    }

                    case 10: {
                        beginTurn(36);
                        return;
                    }

                    case 20: {
                        beginTurn(36);
                        return;
                    }

                    case 30: {
                        beginTurn(36);
                        return;
                    }

                    default: {
                        // Counting applies only when game.slot is above 0, the cell belongs to
                        // another player, that owner's effectId is not 17, and getFieldFour(x) is
                        // below 4.
                        if (game.slot > 0 && getGroup(x) > 0 && getGroup(x) != currentPlayer + 1 && players[getGroup(x) - 1].effectId != 17 && getFieldFour(x) < 4) {
                            switch (x) {
                                case 5:
                                case 25:
                                case 39: {
                                    // On cells 5, 25 and 39, an owner with ownsFirstSet skips counting
                                    // and goes to event 36. On 15, 28 and 32 the owner's ownsSecondSet
                                    // flag does the same.
                                    if (players[getGroup(x) - 1].ownsFirstSet) {
                                        beginTurn(36);
                                        return;
                                    } else {
                                        // The count is raised by one. An even result leads to
                                        // event 64, and an odd one breaks out to event 36 below.
                                        // Example: 1 becomes 2 and gives event 64; 0 becomes 1 and
                                        // gives event 36. Once the count reaches 4 the guard above
                                        // stops further counting.
                                        setFieldFour(players[currentPlayer].cityLevel >> 1, getFieldFour(players[currentPlayer].cityLevel >> 1) + 1);
                                        if (getFieldFour(players[currentPlayer].cityLevel >> 1) % 2 != 1) {
                                            beginTurn(64);
                                            return;
                                        } else {
                                            break;
                                        }
                                    }
                                }

                                case 15:
                                case 28:
                                case 32: {
                                    if (players[getGroup(x) - 1].ownsSecondSet) {
                                        beginTurn(36);
                                        return;
                                    } else {
                                        setFieldFour(players[currentPlayer].cityLevel >> 1, getFieldFour(players[currentPlayer].cityLevel >> 1) + 1);
                                        if (getFieldFour(players[currentPlayer].cityLevel >> 1) % 2 != 1) {
                                            beginTurn(64);
                                            return;
                                        } else {
                                            break;
                                        }
                                    }
                                }

                                default: {
                                    setFieldFour(players[currentPlayer].cityLevel >> 1, getFieldFour(players[currentPlayer].cityLevel >> 1) + 1);
                                    if (getFieldFour(players[currentPlayer].cityLevel >> 1) % 2 != 1) {
                                        beginTurn(64);
                                        return;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } else {
                            beginTurn(36);
                            return;
                        }
                    }

                }
            }
            // Reached by a break from the counting switch and by any state other than 0, 2, 3 and
            // 5. All of these end in event 36.
            beginTurn(36);
        }
    }

    /**
     * Drawn only in state 2, the donation step that updateAction enters for paused players with
     * more than 12 cities.
     */
    private void drawTaxPanel(Graphics g) {
        if (state == 2) {
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 80);
            game.drawText(g, "\u4ea4\u7a0e", game.centerX - 32, game.panelY + 9);
            game.text.resetMargins();
            game.drawText(g, "\u62e5\u670913\u4e2a\u4ee5\u4e0a\u5730\u7684\u5730\u4e3b\u6bcf\u7ecf\u8fc7\u4e00\u6b21\u51fa\u53d1\u70b9\u4e0d\u9700\u8981\u4ea4\u6708\u85aa, \u4f46\u662f\u9700\u8981\u50cf\u793e\u4f1a\u798f\u5229\u673a\u6784\u4ea4\u603b\u8d44\u4ea7\u768410%\u7684\u94b1.", game.centerX - 65, game.panelY + 30);
            game.drawOkKey(g);
        }
    }

    /**
     * Key-driven form of the donation in updateAction's state 2. A slot with value 1 pays at once;
     * any other slot gets waitCounter set to 20 so its automatic path pays on the next update.
     */
    private void onDonationKey(int keyCode) {
        if (state == 2) {
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                game.sound.playSound(55, false);
                if (game.partySlots[currentPlayer] == 1) {
                    panelY = 0;
                    mode = currentPlayer + 1;
                    players[currentPlayer].owed = (players[currentPlayer].landValue + players[currentPlayer].funds) / 10;
                    players[mode - 1].income = 0;
                    fund += players[currentPlayer].owed;
                    message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u628a\u603b\u8d44\u4ea7\u7684 10%\u4e5f\u5c31\u662f ").append(players[currentPlayer].owed).append("\u4e07\u5143\u6350\u732e\u7ed9\u5e0c\u671b\u5de5\u7a0b. \u603b\u91d1\u989d\u662f ").append(fund).append("\u4e07\u5143.").toString();
                    beginTurn(53);
                } else {
                    waitCounter = 20;
                }
            }
        }
    }

    /**
     * Fund payout event. State 0 picks 1 when the pool in fund is positive and 2 when it
     * is empty. States 1 and 2 wait for a confirm or for 20 updates, then add 2, turning 1 into 3
     * and 2 into 4. State 3 pays out, and state 4 ends with event 29 and no payment.
     */
    private void updateFund() {
        if (state == 0) {
            if (game.slot == 1 && players[0].index == 5 && game.savedStage == 1) {
                players[currentPlayer].score++;
            }
            if (fund > 0) {
                state = 1;
                return;
            }
            state = 2;
            return;
        } else if (state == 1 || state == 2) {
            // A slot with value 1 never advances here. Its move from 1 or 2 comes only from
            // onFundConfirmKey.
            if (game.partySlots[currentPlayer] == 1) {
                return;
            } else if (waitCounter < 20) {
                waitCounter++;
                return;
            } else {
                waitCounter = 0;
                state += 2;
                return;
            }
        } else if (state == 3) {
            // The player is the receiver and nobody pays. The whole pool goes into turn for event
            // 52 and fund is reset, so a pool of 170 is paid once as 170 and leaves 0.
            panelY = currentPlayer + 1;
            mode = 0;
            players[currentPlayer].income = fund;
            message = new StringBuffer(String.valueOf(players[currentPlayer].label)).append("\u83b7\u5f97\u793e\u4f1a\u798f\u5229\u57fa\u91d1 ").append(fund).append("\u4e07\u5143.").toString();
            fund = 0;
            beginTurn(52);
            return;
        } else if (state == 4) {
            beginTurn(29);
            return;
        } else {
            return;
        }
    }

    /**
     * Shown only in states 1 and 2, the waiting states of updateFund. State 1 shows the pool
     * amount; state 2 shows the text for an empty pool.
     */
    private void drawFundPanel(Graphics g) {
        if (state > 0 && state < 3) {
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 125);
            game.drawImageClipped(g, hud.tileImage, game.centerX - 42, game.panelY + 50, 231, 40, 85, 39);
            game.text.resetMargins();
            game.drawText(g, "\u793e\u4f1a\u798f\u5229\u57fa\u91d1", game.centerX - 36, game.panelY + 9);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            if (state == 1) {
                game.drawText(g, new StringBuffer("\u628a\u4e4b\u524d\u79ef\u7d2f\u7684\u793e\u4f1a\u798f\u5229\u57fa\u91d1\u62ff\u8d70\u5427. \u662f ").append(fund).append("\u4e07\u5143.").toString(), game.centerX - 65, game.panelY + 95);
            } else {
                game.drawText(g, "\u6ca1\u6709\u79ef\u7d2f\u793e\u4f1a\u798f\u5229\u57fa\u91d1.", game.centerX - 65, game.panelY + 95);
            }
            game.drawOkKey(g);
        }
    }

    /**
     * Adding 2 to state mirrors the automatic path in updateFund, turning the pay state 1 into 3
     * and the empty state 2 into 4.
     */
    private void onFundConfirmKey(int keyCode) {
        if (state == 1 || state == 2) {
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                game.sound.playSound(55, false);
                if (game.partySlots[currentPlayer] == 1) {
                    state += 2;
                } else {
                    waitCounter = 20;
                }
            }
        }
    }

    /**
     * State 0 sends a player holding travelPass 1 to state 1. Otherwise, funds of 20 or more lead
     * to the offer state 2 for a slot with value 1, but straight to the purchase state 3 for any
     * other slot. Less than 20 leads to state 4, so funds of 19 reach state 4 and funds of 20 do
     * not. States 1, 3 and 4 act in this method only for slot value 2, after the usual 20-update
     * wait.
     */
    private void updateSpaceTravel() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 1) {
                if (players[currentPlayer].spaceTicket == 1) {
                    state = 1;
                    return;
                }
                if (players[currentPlayer].funds >= 20) {
                    state = 2;
                    return;
                }
                state = 4;
                return;
            }
            if (players[currentPlayer].spaceTicket == 1) {
                state = 1;
                return;
            }
            if (players[currentPlayer].funds >= 20) {
                state = 3;
                return;
            }
            state = 4;
            return;
        } else if (state == 1) {
            if (game.partySlots[currentPlayer] == 2) {
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                game.sound.playSound(46, false);
                beginTurn(30);
                return;
            }
        } else if (state == 3) {
            if (game.partySlots[currentPlayer] == 2) {
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                // State 3 is entered only with funds of at least 20. The 20 goes to the owner of
                // cell 30 when getGroup(30) names one; otherwise it is simply removed from the
                // player's funds. Either way travelPass becomes 1 and event 29 follows.
                if (getGroup(30) == 0) {
                    players[currentPlayer].funds -= 20;
                    players[currentPlayer].spaceTicket = 1;
                    beginTurn(29);
                    return;
                } else {
                    players[currentPlayer].spaceTicket = 1;
                    players[currentPlayer].funds -= 20;
                    players[getGroup(30) - 1].funds += 20;
                    beginTurn(29);
                    return;
                }
            }
        } else if (state == 4) {
            if (game.partySlots[currentPlayer] == 2) {
                if (waitCounter < 20) {
                    waitCounter++;
                    return;
                }
                game.sound.playSound(55, false);
                waitCounter = 0;
                beginTurn(29);
                return;
            }
        }
    }

    /**
     * game.panelY is set before anything is drawn because every offset below is relative to it.
     * States 1 and 3 show the ship image, state 2 shows cell 30's icon and label with a yes/no
     * choice marked by menuIndex, and state 4 shows only the shortage text.
     */
    private void drawSpaceTravelPanel(Graphics g) {
        game.panelY = game.centerY - 75;
        game.drawTopPanel(g, 140);
        game.text.resetMargins();
        game.drawText(g, "\u5b87\u5b99\u65c5\u884c", game.centerX - 18, game.panelY + 9);
        game.drawOkKey(g);
        if (state == 1) {
            drawState(g, currentPlayer, game.centerX, game.panelY + 65);
            game.drawImageClipped(g, hud.spaceBgImage, game.centerX - 50, game.panelY + 30, 0, 0, 101, 55);
            game.drawText(g, "\u5229\u7528\u5de6\u53f3\u952e\u9009\u62e9\u8981\u5b87\u5b99\u65c5\u884c\u7684\u76ee\u7684\u5730. \u8def\u8fc7\u51fa\u53d1\u5730\u65f6\u5c06\u6536\u5230\u6708\u85aa.", game.centerX - 65, game.panelY + 90);
            return;
        } else if (state == 2) {
            hud.drawCityCard(g, 30, game.centerX - 42, game.panelY + 50);
            MapRenderer.drawCityName(g, game.centerX, game.panelY + 60, 30);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 75, true, true, false);
            game.drawText(g, "\u662f\u5426\u4ea420\u4e07\u5143\u7ed9\u54e5\u4f26\u6bd4\u4e9a\u53f7, \u79fb\u52a8\u5230\u5b87\u5b99\u505c\u8f66\u573a?", game.centerX - 65, game.panelY + 90);
            game.drawYesNo(g, menuIndex, game.panelY + 150);
            return;
        } else if (state == 3) {
            drawState(g, currentPlayer, game.centerX, game.panelY + 65);
            game.drawImageClipped(g, hud.spaceBgImage, game.centerX - 50, game.panelY + 30, 0, 0, 101, 55);
            if (getGroup(30) == 0) {
                game.drawText(g, new StringBuffer(String.valueOf(players[currentPlayer].label)).append("\u4e0b\u4e00\u6b21\u53ef\u4ee5\u5230\u4efb\u4f55\u5730\u65b9\u5b87\u5b99\u65c5\u884c.").toString(), game.centerX - 65, game.panelY + 90);
                return;
            } else {
                game.drawText(g, new StringBuffer(String.valueOf(players[currentPlayer].label)).append("\u53ef\u4ee5\u53bb\u4efb\u4f55\u5730\u65b9\u5b87\u5b99\u65c5\u884c. \u4ea4\u4e86").append(players[getGroup(30) - 1].label).append("\u4e07\u5143.").toString(), game.centerX - 65, game.panelY + 90);
                return;
            }
        } else if (state == 4) {
            game.drawText(g, "\u6240\u6301\u91d1\u4e0d\u8db320\u4e07\u5143 \u65e0\u6cd5\u5b87\u5b99\u65c5\u884c.", game.centerX - 65, game.panelY + 30);
            return;
        } else {
            return;
        }
    }

    /*
     * Runs the event screens for a two-player board: a fee menu whose payment goes to the owner of
     * cell 30 when it has one, a growing welfare fund, and three region-wide disasters with
     * falling-sprite effects. Each event is a small state machine driven by the shared state field. An
     * update method advances it each tick, a paint method draws the matching panel, and a key handler
     * moves it on when the player confirms. Disasters store a random region 0 to 3 in menuIndex, sweep
     * the view across that region's cells with cursor, wait for confirmation, then change players and
     * buildings before calling beginTurn. When a partySlots entry is not 1, key handlers only prime
     * waitCounter, and the update methods count it out instead.
     */
    /**
     * Key handling for the fee-menu event. Codes 52, 53 and 54 are the MIDP Canvas KEY_NUM4,
     * KEY_NUM5 and KEY_NUM6 constants, so the numeric pad's 5 confirms and 4 and 6 move the
     * choice.
     */
    private void onKeyPressed(int key) {
        if(this.state == 1) {
            switch(key) {
                case -6:
                case -5:
                case 53:
                    this.game.sound.playSound(46, false);
                    // When the entry is 1 the turn ends at once. Otherwise waitCounter is primed
                    // to 20 so that a timed update can finish the step.
                    if(this.game.partySlots[this.currentPlayer] == 1) {
                        this.beginTurn(30);
                    } else {
                        this.waitCounter = 20;
                    }

                default:
            }
        } else if(this.state == 2) {
            switch(key) {
                case -8:
                    this.game.sound.playSound(55, false);
                    this.beginTurn(29);
                    break;
                case -6:
                case -5:
                case 53:
                    this.game.sound.playSound(55, false);
                    // Choice 0 opens the payment confirmation in state 3. Any other choice, or key
                    // -8, skips straight to beginTurn(29) without paying.
                    if(this.menuIndex == 0) {
                        this.state = 3;
                    } else {
                        this.beginTurn(29);
                    }

                    return;
                case -4:
                case -3:
                case 52:
                case 54:
                    this.game.sound.playSound(2, false);
                    // With only two options, left and right both flip between 0 and 1.
                    this.menuIndex = this.menuIndex == 0?1:0;
                    break;
            }
        } else if(this.state == 3) {
            if(key == -5 || key == 53 || key == -6) {
                this.game.sound.playSound(55, false);
                if(this.game.partySlots[this.currentPlayer] == 1) {
                    if(this.game.slot == 1 && this.players[0].index == 3 && this.game.savedStage == 2) {
                        this.players[this.currentPlayer].score += 1;
                    }

                    // getGroup returns 0 for an unowned cell, and otherwise owner index + 1. Both
                    // branches charge 20 and set spaceTicket to 1; only an owned cell passes the 20
                    // on. For example, if getGroup(30) is 2, player 1 receives the fee. If the
                    // owner is the payer, the two changes cancel out.
                    if(this.getGroup(30) == 0) {
                        this.players[this.currentPlayer].funds -= 20;
                        this.players[this.currentPlayer].spaceTicket = 1;
                        this.beginTurn(29);
                    } else {
                        // the fee goes to the owner of cell 30
                        this.players[this.currentPlayer].spaceTicket = 1;
                        this.players[this.currentPlayer].funds -= 20;
                        this.players[this.getGroup(30) - 1].funds += 20;
                        this.beginTurn(29);
                    }
                } else {
                    this.waitCounter = 20;
                }
            }
        } else if(this.state == 4 && (key == -5 || key == 53 || key == -6)) {
            this.game.sound.playSound(55, false);
            if(this.game.partySlots[this.currentPlayer] == 1) {
                this.beginTurn(29);
            } else {
                this.waitCounter = 20;
            }
        }

    }

    /**
     * Update step for the welfare fund. State 0 waits, state 1 adds 15 to the total and moves on
     * to beginTurn(53). In state 0 only a player whose entry is 2 advances automatically:
     * waitCounter counts to 10, then resets to 0 and sets state 1.
     */
    private void updateFundTotal() {
        // Written on every call, before the state check, so it holds for the whole event.
        this.players[this.currentPlayer].selected = 3;
        if(this.state == 0) {
            if(this.game.partySlots[this.currentPlayer] == 2) {
                if(this.waitCounter < 10) {
                    ++this.waitCounter;
                } else {
                    this.waitCounter = 0;
                    this.state = 1;
                }
            }
        } else if(this.state == 1) {
            // The fund total only grows here and is never reset in this class, so it builds up
            // across visits. For example, 0, then 15, then 30.
            this.fund += 15;
            this.panelY = 0;
            this.mode = this.currentPlayer + 1;
            // mode was just set to currentPlayer + 1, so this sets the current player's owed to
            // 15.
            this.players[this.mode - 1].owed = 15;
            this.message = (new StringBuffer("社会福利基金 总金额是")).append(this.fund).append("万元.").toString();
            if(this.game.slot == 1 && this.players[0].index == 2 && this.game.savedStage == 2) {
                this.players[this.currentPlayer].score += 1;
            }

            this.beginTurn(53);
        }

    }

    /**
     * Draws the fund intro panel only while state is 0. It shows the card for cell 38, the player
     * sprite and the fixed 15 fee notice. text.resetMargins() clears the text layout before the long
     * paragraph is drawn.
     */
    private void paintIntro(Graphics g) {
        if(this.state == 0) {
            this.game.panelY = this.game.centerY - 90;
            this.game.drawTopPanel(g, 110);
            this.game.drawText(g, "社会福利基金", this.game.centerX - 32, this.game.panelY + 9);
            this.hud.drawCityCard(g, 38, this.game.centerX - 38, this.game.panelY + 50);
            this.hud.drawCityName(g, this.game.centerX, this.game.panelY + 60, 38);
            this.drawSprite(g, this.currentPlayer, this.game.centerX, this.game.panelY + 65, true, true, false);
            this.game.text.resetMargins();
            this.game.drawText(g, "社会福利基金缴纳地. 缴纳社会福利基金15万元.", this.game.centerX - 65, this.game.panelY + 95);
            this.game.drawOkKey(g);
        }

    }

    /**
     * Confirms the fund intro. Priming waitCounter to 10 matches the limit in updateFundTotal, so
     * the next update moves straight to state 1.
     */
    private void onKeyIntro(int key) {
        if(this.state == 0 && (key == -5 || key == 53 || key == -6)) {
            this.game.sound.playSound(55, false);
            if(this.game.partySlots[this.currentPlayer] == 1) {
                this.state = 1;
            } else {
                this.waitCounter = 10;
            }
        }

    }

    /**
     * A region disaster despite the name. It sweeps to a random region, waits for confirmation,
     * sends players inside the region to cityLevel 20, and clears the digit-1 building on each of
     * the region's ten cells.
     */
    private void updateSnow() {
        int i = 0;
        if(this.state == 0) {
            this.computeLayout();
            // Picks region 0 to 3. The bound of 4 matches the four region messages drawn in
            // paintTyphoon.
            this.menuIndex = this.game.randomInt(0, 4);
            this.state = 1;
        } else if(this.state == 1) {
            // State 1 moves cursor up to 10 and state 2 moves it back to 0, so each sweep ends
            // with cursor at 0, ready for the next event. For region 1 the view moves over slots
            // 12 to 21, then back down to 11.
            if(this.cursor < 10) {
                ++this.cursor;
            } else {
                this.state = 2;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 2) {
            if(this.cursor > 0) {
                --this.cursor;
            } else {
                this.state = 3;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 3) {
            if(this.game.partySlots[this.currentPlayer] == 2) {
                // The limit of 20 matches the waitCounter = 20 set by onTyphoonKey, so a primed
                // counter advances on the very next tick.
                if(this.waitCounter < 20) {
                    ++this.waitCounter;
                } else {
                    this.waitCounter = 0;
                    this.state = 4;
                }
            }
        } else if(this.state == 4) {
            int n;
            // players standing inside the struck region
            for(n = 0; n < 2; ++n) {
                // A player's cell is cityLevel >> 1. The test is strict at both ends, so the first
                // cell of the region (menuIndex * 10) is excluded. For example, with region 2,
                // cityLevel 42 gives cell 21, which is hit, while cityLevel 40 gives cell 20,
                // which is not. The cell loop below does include cell menuIndex * 10.
                if(this.game.partySlots[n] > 0 && this.players[n].cityLevel >> 1 > this.menuIndex * 10 && this.players[n].cityLevel >> 1 < this.menuIndex * 10 + 10) {
                    if(this.game.slot == 1 && this.players[0].index == 4 && this.game.savedStage == 1) {
                        this.players[this.currentPlayer].score += 1;
                    }

                    // The player is moved to cityLevel 20 with coordinates from cellCoords entries
                    // 40 and 41, and restTurns is set to 3.
                    this.players[n].cityLevel = 20;
                    this.players[n].landCount = this.cellCoords[40];
                    this.players[n].houseCount = this.cellCoords[41];
                    this.players[n].restTurns = 3;
                }
            }

            for(n = this.menuIndex * 10; n < this.menuIndex * 10 + 10; ++n) {
                if(this.getGroup(n) > 0) {
                    // Only digit 1 of each cell is examined. The matching type count and
                    // landValue amount (buyCostLow, buildingPrices or buyCostHigh for levels 1, 2
                    // or 3) are taken from the owner before the digit is cleared.
                    if(this.getDigitAt(n, 1) == 1) {
                        --this.players[this.getGroup(n) - 1].typeOneCount;
                        this.players[this.getGroup(n) - 1].landValue -= this.buyCostLow[n];
                    } else if(this.getDigitAt(n, 1) == 2) {
                        --this.players[this.getGroup(n) - 1].typeTwoCount;
                        this.players[this.getGroup(n) - 1].landValue -= this.buildingPrices[n];
                    } else if(this.getDigitAt(n, 1) == 3) {
                        --this.players[this.getGroup(n) - 1].typeThreeCount;
                        this.players[this.getGroup(n) - 1].landValue -= this.buyCostHigh[n];
                    }
                }

                // Clears the digit on every cell of the region, owned or not, so an unowned cell
                // ends at 0 as well.
                this.setDigitAt(n, 1, 0);
            }

            this.beginTurn(29);
        }

    }

    /**
     * Draws the disaster scene while state is above 0. Seven sprites move diagonally down and to
     * the left, and the region message appears in state 3.
     */
    private void paintTyphoon(Graphics g) {
        if(this.state > 0) {
            this.game.panelY = this.game.centerY - 90;
            byte n = 10;
            // A gray overlay is drawn on most frames but skipped when the roll is 10 or less,
            // which makes the backdrop flicker.
            if(this.game.randomInt(0, 100) > n) {
                g.setColor(0, 0, 0);
                g.setGrayScale(180);
                GameCanvas.fillClipRect(g, 0, 0, this.game.screenW, this.game.screenH);
                g.setGrayScale(255);
            }

            // Called every frame before the sprites are drawn, so the positions read below come
            // from it.
            this.computeLayout();

            // The byte n first held the flicker threshold and is reused here as the sprite index 0
            // to 6. Sprites 0, 3 and 6, sprites 1 and 5, and sprites 2 and 4 each use a different
            // part of imgMenuText.
            for(n = 0; n < 7; ++n) {
                if(n != 0 && n != 3 && n != 6) {
                    if(n == 1 || n == 5) {
                        this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] - this.frames[n] * this.heights[n], this.posY[n] + this.frames[n] * this.heights[n], 25, 46, 13, 17);
                    } else if(n == 2 || n == 4) {
                        this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] - this.frames[n] * this.heights[n], this.posY[n] + this.frames[n] * this.heights[n], 41, 46, 11, 13);
                    }
                } else {
                    this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] - this.frames[n] * this.heights[n], this.posY[n] + this.frames[n] * this.heights[n], 0, 46, 23, 26);
                }

                // restart the sprite once it has left the screen
                if(this.posX[n] - this.frames[n] * this.heights[n] < 0 && this.posY[n] + this.frames[n] * this.heights[n] > this.game.screenH) {
                    // The reset needs the sprite to be past the left edge and below the bottom at
                    // the same time. A sprite that leaves by only one edge keeps counting.
                    this.frames[n] = 0;
                } else {
                    ++this.frames[n];
                }
            }

            if(this.state == 3) {
                this.game.drawTopPanel(g, 90);
                this.game.drawText(g, "自然灾害", this.game.centerX - 22, this.game.panelY + 9);
                this.game.text.resetMargins();
                if(this.menuIndex == 0) {
                    this.game.drawText(g, "左下端发生台风. 台风所在地的角色将移动到无人岛同时摧毁该地区最古老的建筑.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 1) {
                    this.game.drawText(g, "左上端发生台风. 台风所在地的角色将移动到无人岛同时摧毁该地区最古老的建筑.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 2) {
                    this.game.drawText(g, "右上端发生台风. 台风所在地的角色将移动到无人岛同时摧毁该地区最古老的建筑.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 3) {
                    this.game.drawText(g, "右下端发生台风. 台风所在地的角色将移动到无人岛同时摧毁该地区最古老的建筑.", this.game.centerX - 65, this.game.panelY + 30);
                }

                this.game.drawOkKey(g);
            }
        }

    }

    /**
     * Confirmation for state 3. A player whose entry is 1 moves to state 4 at once. Otherwise
     * waitCounter is set to 20, which already meets the limit checked in updateTyphoon, so the
     * timed path finishes on the next tick.
     */
    private void onTyphoonKey(int key) {
        if(this.state == 3 && (key == -5 || key == 53 || key == -6)) {
            this.game.sound.playSound(55, false);
            if(this.game.partySlots[this.currentPlayer] == 1) {
                this.state = 4;
            } else {
                this.waitCounter = 20;
            }
        }

    }

    /**
     * A region disaster that stops players in the chosen region (mode = 1) and passes 0 to
     * setFieldFour for each of its ten cells. The sweep and the timed wait work as in updateSnow,
     * except that the wait limit here is 10.
     */
    private void updateTyphoon() {
        int i = 0;
        if(this.state == 0) {
            this.menuIndex = this.game.randomInt(0, 4);
            this.state = 1;
        } else if(this.state == 1) {
            if(this.cursor < 10) {
                ++this.cursor;
            } else {
                this.state = 2;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 2) {
            if(this.cursor > 0) {
                --this.cursor;
            } else {
                this.state = 3;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 3) {
            if(this.game.partySlots[this.currentPlayer] == 2) {
                if(this.waitCounter < 10) {
                    ++this.waitCounter;
                } else {
                    this.waitCounter = 0;
                    this.state = 4;
                }
            }
        } else if(this.state == 4) {
            int n;
            for(n = 0; n < 2; ++n) {
                if(this.game.partySlots[n] > 0 && this.players[n].cityLevel >> 1 > this.menuIndex * 10 && this.players[n].cityLevel >> 1 < this.menuIndex * 10 + 10) {
                    this.players[n].mode = 1;
                    // Also clears streak, but only when the affected player is the one whose turn
                    // it is.
                    if(n == this.currentPlayer && this.streak > 0) {
                        this.streak = 0;
                    }
                }
            }

            for(n = this.menuIndex * 10; n < this.menuIndex * 10 + 10; ++n) {
                this.setFieldFour(n, 0);
            }

            this.beginTurn(29);
        }

    }

    /**
     * Draws only the backdrop during the sweep states 1 and 2, and adds the region message panel
     * in state 3. States 0 and 4 draw nothing here.
     */
    private void paintEarthquake(Graphics g) {
        this.game.panelY = this.game.centerY - 90;
        if(this.state != 1 && this.state != 2) {
            if(this.state == 3) {
                this.drawBackdrop(g);
                this.game.drawTopPanel(g, 90);
                this.game.drawText(g, "自然灾害", this.game.centerX - 22, this.game.panelY + 9);
                this.game.text.resetMargins();
                if(this.menuIndex == 0) {
                    this.game.drawText(g, "左下端发生地震 地震所在区角色停止移动一回合, 地域的行情变0.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 1) {
                    this.game.drawText(g, "左上端发生地震 地震所在区角色停止移动一回合, 地域的行情变0.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 2) {
                    this.game.drawText(g, "右上端发生地震 地震所在区角色停止移动一回合, 地域的行情变0.", this.game.centerX - 65, this.game.panelY + 30);
                } else if(this.menuIndex == 3) {
                    this.game.drawText(g, "右下端发生地震 地震所在区角色停止移动一回合, 地域的行情变0.", this.game.centerX - 65, this.game.panelY + 30);
                }

                this.game.drawOkKey(g);
            }
        } else {
            this.drawBackdrop(g);
        }

    }

    /**
     * A region disaster that zeroes fatigue for players inside the region and lowers each building on
     * the region's cells by one level. Here the sweep stops at cursor 9, so it covers one slot
     * fewer than the other two disasters.
     */
    private void updateDisasterSlots() {
        int i = 0;
        int j = 0;
        if(this.state == 0) {
            this.menuIndex = this.game.randomInt(0, 4);
            this.state = 1;
        } else if(this.state == 1) {
            if(this.cursor < 9) {
                ++this.cursor;
            } else {
                this.state = 2;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 2) {
            if(this.cursor > 0) {
                --this.cursor;
            } else {
                this.state = 3;
            }

            this.centerOnSlot(this.menuIndex * 10 + 1 + this.cursor);
        } else if(this.state == 3) {
            // A player whose entry is 1 waits here until onBlizzardKey sets state 4. Anyone else
            // advances after 20 ticks.
            if(this.game.partySlots[this.currentPlayer] == 1) {
                ;
            } else if(this.waitCounter < 20) {
                ++this.waitCounter;
            } else {
                this.waitCounter = 0;
                this.state = 4;
            }
        } else if(this.state == 4) {
            int slot;
            for(slot = 0; slot < 2; ++slot) {
                if(this.game.partySlots[slot] > 0 && this.players[slot].cityLevel >> 1 > this.menuIndex * 10 && this.players[slot].cityLevel >> 1 < this.menuIndex * 10 + 10) {
                    this.players[slot].fatigue = 0;
                }
            }

            // every building in the region drops one level
            for(slot = this.menuIndex * 10; slot < this.menuIndex * 10 + 10; ++slot) {
                if(this.getGroup(slot) > 0) {
                    // Digits 1 to 3 of each owned cell are downgraded one at a time. The owner's
                    // counts and landValue move from the old level's price to the new one. For
                    // example, a level 3 digit subtracts buyCostHigh[slot], adds
                    // buildingPrices[slot], moves one from typeThreeCount to typeTwoCount and
                    // stores 2. A level 1 digit is simply removed. Because getDigitAt is read
                    // again in each branch test, a digit is lowered only once per pass.
                    for(int digit = 1; digit < 4; ++digit) {
                        if(this.getDigitAt(slot, digit) == 1) {
                            --this.players[this.getGroup(slot) - 1].typeOneCount;
                            this.players[this.getGroup(slot) - 1].landValue -= this.buyCostLow[slot];
                            this.setDigitAt(slot, digit, 0);
                        } else if(this.getDigitAt(slot, digit) == 2) {
                            --this.players[this.getGroup(slot) - 1].typeTwoCount;
                            this.players[this.getGroup(slot) - 1].landValue -= this.buildingPrices[slot];
                            ++this.players[this.getGroup(slot) - 1].typeOneCount;
                            this.players[this.getGroup(slot) - 1].landValue += this.buyCostLow[slot];
                            this.setDigitAt(slot, digit, 1);
                        } else if(this.getDigitAt(slot, digit) == 3) {
                            --this.players[this.getGroup(slot) - 1].typeThreeCount;
                            this.players[this.getGroup(slot) - 1].landValue -= this.buyCostHigh[slot];
                            ++this.players[this.getGroup(slot) - 1].typeTwoCount;
                            this.players[this.getGroup(slot) - 1].landValue += this.buildingPrices[slot];
                            this.setDigitAt(slot, digit, 2);
                        }
                    }
                }
            }

            this.beginTurn(29);
        }

    }

    /**
     * Draws the snow scene every frame it is called. A gray wash covers the screen, then seven
     * flakes fall in fixed columns with random sideways jitter, and the region message appears in
     * state 3.
     */
    private void paintBlizzard(Graphics g) {
        this.game.panelY = this.game.centerY - 90;
        g.setColor(255, 255, 255);
        g.setGrayScale(100);
        GameCanvas.fillClipRect(g, 0, 0, this.game.screenW, this.game.screenH);
        g.setGrayScale(255);
        // The columns are spaced one quarter of centerX apart, centered on centerX. For example,
        // centerX 120 gives a step of 30 and columns 30, 60, 90, 120, 150, 180 and 210. The
        // positions are rewritten on every call, so only frames carries state from one frame to
        // the next.
        this.posX[0] = this.game.centerX - (this.game.centerX >> 2) * 3;
        this.posX[1] = this.game.centerX - (this.game.centerX >> 2 << 1);
        this.posX[2] = this.game.centerX - (this.game.centerX >> 2);
        this.posX[3] = this.game.centerX;
        this.posX[4] = this.game.centerX + (this.game.centerX >> 2);
        this.posX[5] = this.game.centerX + (this.game.centerX >> 2 << 1);
        this.posX[6] = this.game.centerX + (this.game.centerX >> 2) * 3;
        this.posY[6] = this.posY[5] = this.posY[4] = this.posY[3] = this.posY[2] = this.posY[1] = this.posY[0] = 0;
        // These values are the fall distance per frame: 45 for the large flakes, 19 for the medium
        // ones and 10 for the small ones. Jitter shrinks with size too, at ±16, ±9 and ±3.
        this.heights[6] = this.heights[3] = this.heights[0] = 45;
        this.heights[5] = this.heights[1] = 19;
        this.heights[4] = this.heights[2] = 10;

        for(int n = 0; n < 7; ++n) {
            if(n != 0 && n != 3 && n != 6) {
                if(n == 1 || n == 5) {
                    this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] + this.game.randomInt(-9, 9), this.posY[n] + this.frames[n] * this.heights[n], 44, 0, 18, 19);
                } else if(n == 2 || n == 4) {
                    this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] + this.game.randomInt(-3, 3), this.posY[n] + this.frames[n] * this.heights[n], 63, 0, 9, 10);
                }
            } else {
                this.game.drawImageClipped(g, this.imgMenuText, this.posX[n] + this.game.randomInt(-16, 16), this.posY[n] + this.frames[n] * this.heights[n], 0, 0, 43, 45);
            }

            // A flake resets to the top once its offset passes screenH. For example, with a
            // screenH of 200, a large flake drawn at 45 per frame wraps after reaching frame 5 (y
            // = 225).
            if(this.posY[n] + this.frames[n] * this.heights[n] > this.game.screenH) {
                this.frames[n] = 0;
            } else {
                ++this.frames[n];
            }
        }

        if(this.state == 3) {
            this.game.drawTopPanel(g, 90);
            this.game.drawText(g, "自然灾害", this.game.centerX - 22, this.game.panelY + 9);
            this.game.text.resetMargins();
            if(this.menuIndex == 0) {
                this.game.drawText(g, "左下端发生暴雪. 暴雪所在地区的角色愤怒标准和地区建筑都会下降一个等级.", this.game.centerX - 65, this.game.panelY + 30);
            } else if(this.menuIndex == 1) {
                this.game.drawText(g, "左上端发生暴雪. 暴雪所在地区的角色愤怒标准和地区建筑都会下降一个等级.", this.game.centerX - 65, this.game.panelY + 30);
            } else if(this.menuIndex == 2) {
                this.game.drawText(g, "右上端发生暴雪. 暴雪所在地区的角色愤怒标准和地区建筑都会下降一个等级.", this.game.centerX - 65, this.game.panelY + 30);
            } else if(this.menuIndex == 3) {
                this.game.drawText(g, "右下端发生暴雪. 暴雪所在地区的角色愤怒标准和地区建筑都会下降一个等级.", this.game.centerX - 65, this.game.panelY + 30);
            }

            this.game.drawOkKey(g);
        }

    }

    /**
     * Same behavior as onTyphoonKey. The value 20 written to waitCounter equals the limit checked
     * in updateDisasterSlots, so a timed confirmation reaches state 4 on the next tick.
     */
    private void onBlizzardKey(int key) {
        if(this.state == 3 && (key == -5 || key == 53 || key == -6)) {
            this.game.sound.playSound(55, false);
            if(this.game.partySlots[this.currentPlayer] == 1) {
                this.state = 4;
            } else {
                this.waitCounter = 20;
            }
        }

    }

    /*
     * Runs a set of board-game turn screens that show a panel, wait for the player, and then hand
     * control on through beginTurn with a numeric phase code. Each screen is split into an update
     * method run every tick, a paint method and a key handler, and all three share the state field as
     * the step within the screen. A key handler or tick therefore acts only in the step that its paint
     * method shows. A slot marked 1 in partySlots advances as soon as a confirm key is pressed, while
     * a slot marked 2 waits on the pause counter. Payments carry the payer in mode and the receiver in
     * payee as 1-based player numbers, with the owed sum in the payer's timer and a reward in the
     * payee's turn field.
     */
    /**
     * Tick for a two-step screen. In step 0 a slot marked 2 counts pause up to 20 and then moves
     * to step 1, while a slot marked 1 waits for the key handler. Any later step calls
     * beginTurn(28). Starting from pause 0, that gives 20 counting ticks, one tick that sets step
     * 1, and beginTurn on the tick after.
     */
    private void tickPause() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 2) {
                if (pause < 20) {
                    pause++;
                    return;
                }
                pause = 0;
                state = 1;
                return;
            }
        } else {
            beginTurn(28);
        }
    }

    private void paintTollSummary(Graphics g) {
        if (state == 0) {
            // Anchors the panel 90 pixels above the screen centre; the portrait and text offsets
            // below are relative to panelY.
            game.panelY = game.centerY - 90;
            game.drawTopPanel(g, 90);
            // With a payer set, the sprite portrait is drawn instead of the card portrait, both
            // for currentPlayer.
            if (mode > 0) {
                drawSprite(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            } else {
                drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            }
            game.text.resetMargins();
            game.drawText(g, message, game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * Handles the confirm keys (-6, -5 and 5) in step 0. A slot marked 1 moves to step 1 at once.
     * Any other slot gets pause set to 20, so a tick that counts pause up to 20 or 10 finds the
     * limit already reached and advances on its next call.
     */
    private void onFireKeyIdle(int keyCode) {
        if (state == 0) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        state = 1;
                        return;
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Same two-step pattern as tickPause, but a slot marked 2 waits only 10 ticks and the later
     * step calls beginTurn(36).
     */
    private void tickWaitShort() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 2) {
                if (pause < 10) {
                    pause++;
                    return;
                }
                pause = 0;
                state = 1;
                return;
            }
        } else {
            beginTurn(36);
        }
    }

    private void paintCommunicationFee(Graphics g) {
        if (state == 0) {
            game.panelY = game.centerY - 90;
            game.drawTopPanel(g, 70);
            game.drawText(g, "\u884c\u60c5\u4e0a\u5347", game.centerX - 28, game.panelY + 9);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            game.text.resetMargins();
            StringBuffer sb = new StringBuffer();
            sb.append("\u901a\u4fe1\u8d39\u4e0a\u5347 ");
            // The land index (cityLevel halved, rounded down) goes to getFieldFour, whose result
            // is halved again and scaled by 50 before being shown with a percent sign; a result of
            // 5 gives 2 * 50 = 100.
            int val = (getFieldFour(players[currentPlayer].cityLevel >> 1) >> 1) * 50;
            sb.append(val).append("%.");
            game.drawText(g, sb.toString(), game.centerX - 65, game.panelY + 70);
        }
    }

    private void onFireKeyInfo(int keyCode) {
        if (state == 0) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        state = 1;
                        return;
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Same pattern as tickPause with a 20-tick wait, ending in beginTurn(29).
     */
    private void tickWaitLong() {
        if (state == 0) {
            if (game.partySlots[currentPlayer] == 2) {
                if (pause < 20) {
                    pause++;
                    return;
                }
                pause = 0;
                state = 1;
                return;
            }
        } else {
            beginTurn(29);
        }
    }

    private void paintSpecial(Graphics g) {
        if (state == 0) {
            game.panelY = game.centerY - 90;
            game.drawTopPanel(g, 90);
            game.drawText(g, "\u7279\u6b8a", game.centerX - 28, game.panelY + 9);
            drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, true);
            game.text.resetMargins();
            game.drawText(g, message, game.centerX - 65, game.panelY + 70);
        }
    }

    private void onFireKeyStatus(int keyCode) {
        if (state == 0) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        state = 1;
                        return;
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Moves the payer's owed sum, held in players[mode - 1].owed. Step 0 checks whether the
     * payer's funds cover the sum. When they do and a payee is set, the sum is deducted here and
     * beginTurn(52) follows; without a payee the deduction waits for step 2. A payer who cannot
     * cover the sum sends the game to phase 45, or in phase 28 only records 45 in state2.
     */
    private void updateTransfer() {
        if (state == 0) {
            if (players[mode - 1].funds >= players[mode - 1].owed) {
                if (panelY > 0) {
                    players[mode - 1].funds -= players[mode - 1].owed;
                    // When game.slot is above 0, currentPlayer's fatigue rises by 2 and is clamped at
                    // 10, and the sound stops once the cap is reached; fatigue 9 becomes 11 and is
                    // held to 10.
                    if (game.slot > 0) {
                        players[currentPlayer].fatigue += 2;
                        if (players[currentPlayer].fatigue >= 10) {
                            game.sound.vibrate();
                            players[currentPlayer].fatigue = 10;
                        }
                    }
                    beginTurn(52);
                } else {
                    // Without a payee, fatigue rises by only 1, with the same cap of 10.
                    if (game.slot > 0) {
                        players[currentPlayer].fatigue++;
                        if (players[currentPlayer].fatigue >= 10) {
                            game.sound.vibrate();
                            players[currentPlayer].fatigue = 10;
                        }
                    }
                    game.sound.playSound(10, false);
                    // The sound just started is cancelled at once when the current slot is marked
                    // 1.
                    if (game.partySlots[currentPlayer] == 1) {
                        game.sound.vibrate();
                    }
                    state = 1;
                }
            } else {
                // In phase 28 state stays 0, so each tick repeats the funds check until the funds,
                // the sum or the phase change elsewhere.
                if (phase == 28) {
                    state = 0;
                    state2 = 45;
                } else {
                    beginTurn(45);
                }
            }
        } else if (state == 1) {
            // Step 1 waits 20 ticks only when the payer's slot is marked 2; otherwise
            // onFireKeyPayment moves the screen to step 2.
            if (game.partySlots[mode - 1] == 2) {
                if (pause < 20) {
                    pause++;
                    return;
                }
                pause = 0;
                state = 2;
                return;
            }
        } else if (state == 2) {
            // The owed sum is deducted here for the no-payee path, since step 0 skipped that
            // deduction.
            players[mode - 1].funds -= players[mode - 1].owed;
            // A payer who is still active has the sum, mode and payee cleared before returning to
            // phase 28 or 29; an inactive payer goes to 29 with mode and timer left set.
            if (players[mode - 1].active) {
                players[mode - 1].owed = 0;
                mode = 0;
                panelY = 0;
                if (phase == 28) {
                    beginTurn(28);
                } else {
                    beginTurn(29);
                }
            } else {
                beginTurn(29);
            }
        }
    }

    /**
     * Drawn only in step 1, using the payer's sprite taken from mode - 1.
     */
    private void paintPaymentAmount(Graphics g) {
        if (state == 1) {
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 105);
            game.drawText(g, "\u652f\u4ed8  \u91d1\u989d", game.centerX - 22, game.panelY + 9);
            drawSprite(g, mode - 1, game.centerX, game.panelY + 65, true, true, false);
            game.text.resetMargins();
            game.drawText(g, message, game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * Confirm in step 1. A current slot marked 1 jumps to step 2; any other slot gets pause 20, so
     * updateTransfer's 20-tick wait ends on its next tick.
     */
    private void onFireKeyPayment(int keyCode) {
        if (state == 1) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        state = 2;
                        return;
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Credits the payee with the sum stored in that player's income field and builds the message in
     * step 0. Step 1 waits for the key, or for 20 ticks when the current slot is marked 2. It then
     * goes to step 2, or to step 3 when a payer exists and is no longer active. Steps 2 and 3
     * clear the payer and payee fields so later screens start with neither set.
     */
    private void updateReward() {
        if (state == 0) {
            players[panelY - 1].selected = 2;
            // The credit happens only in step 0, which moves straight to step 1, so repeated ticks
            // never add it twice.
            players[panelY - 1].funds += players[panelY - 1].income;
            game.sound.playSound(9, false);
            // With a payer, the message names both players; an inactive payer gets a longer
            // variant of the same text.
            if (mode > 0) {
                if (players[mode - 1].active) {
                    message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u7ed9 ")
                            .append(players[panelY - 1].label).append("\u652f\u4ed8\u4e86")
                            .append(players[panelY - 1].income).append("\u4e07\u5143.").toString();
                } else {
                    message = new StringBuffer(String.valueOf(players[mode - 1].label)).append("\u7ed9 ")
                            .append(players[panelY - 1].label).append("\u652f\u4ed8\u4e86")
                            .append(players[panelY - 1].income)
                            .append("\u4e07\u5143. \u5bfc\u81f4\u7834\u4ea7.").toString();
                }
                if (game.partySlots[mode - 1] == 1) {
                    game.sound.vibrate();
                }
            } else {
                // With no payer, the message names only the receiver and the sum.
                message = new StringBuffer(String.valueOf(players[panelY - 1].label)).append("\u83b7\u5f97 ")
                        .append(players[panelY - 1].income).append("\u4e07\u5143.").toString();
            }
            state = 1;
            return;
        }
        if (state == 1) {
            if (game.partySlots[currentPlayer] == 2) {
                if (pause < 20) {
                    pause++;
                    return;
                }
                pause = 0;
                if (mode > 0) {
                    if (players[mode - 1].active) {
                        state = 2;
                        return;
                    }
                    state = 3;
                    return;
                }
                state = 2;
                return;
            }
        } else {
            if (state == 2) {
                if (mode > 0) {
                    // The payer's owed is cleared through a saved reference after mode is reset
                    // to 0, since mode - 1 can no longer reach the payer after that.
                    players[mode - 1].selected = 0;
                    PlayerSlot payer = players[mode - 1];
                    mode = 0;
                    payer.owed = 0;
                }
                players[panelY - 1].selected = 0;
                players[panelY - 1].income = 0;
                panelY = 0;
                if (phase == 28) {
                    beginTurn(28);
                } else {
                    beginTurn(29);
                }
                return;
            }
            if (state == 3) {
                if (mode > 0) {
                    players[mode - 1].selected = 0;
                    players[mode - 1].owed = 0;
                    PlayerSlot payer = players[mode - 1];
                    mode = 0;
                    payer.owed = 0;
                    // Step 3 also resets activeSlot and always returns to phase 29, whatever the
                    // phase.
                    activeSlot = 0;
                }
                players[panelY - 1].selected = 0;
                players[panelY - 1].income = 0;
                panelY = 0;
                beginTurn(29);
            }
        }
    }

    /**
     * Draws step 1 of updateReward, animating on a ten-frame cycle taken from game.tick.
     */
    private void paintPaymentDetails(Graphics g) {
        if (state == 1) {
            int t = game.tick % 10;
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 85);
            if (mode > 0) {
                game.drawText(g, "\u652f\u4ed8\u91d1\u989d", game.centerX - 22, game.panelY + 9);
                drawSprite(g, mode - 1, game.centerX - 40, game.panelY + 65, true, true, false);
                drawCard(g, panelY - 1, game.centerX + 40, game.panelY + 65, true, true, false);
                // Each value of t picks one of ten regions of iconImage and a position. The x
                // position moves from centerX - 21 at t 0 to centerX + 18 at t 9. The y position
                // rises from panelY + 45 to panelY + 25 at t 4 and 5 and falls back, tracing an
                // arc from the payer's side to the payee's.
                switch (t) {
                    case 0:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX - 21, game.panelY + 45, 37, 0, 3, 5);
                        break;
                    case 1:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX - 22, game.panelY + 45, 31, 0, 5, 5);
                        break;
                    case 2:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX - 11, game.panelY + 35, 9, 0, 3, 8);
                        break;
                    case 3:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX - 14, game.panelY + 35, 0, 0, 8, 8);
                        break;
                    case 4:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX - 1, game.panelY + 25, 26, 0, 3, 13);
                        break;
                    case 5:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX - 6, game.panelY + 25, 13, 0, 12, 13);
                        break;
                    case 6:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX + 10 - 1, game.panelY + 35, 9, 0, 3, 8);
                        break;
                    case 7:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX + 10 - 4, game.panelY + 35, 0, 0, 8, 8);
                        break;
                    case 8:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX + 20 - 1, game.panelY + 45, 37, 0, 3, 5);
                        break;
                    case 9:
                        game.drawImageClipped(g, game.effects.moneyIcon, game.centerX + 20 - 2, game.panelY + 45, 31, 0, 5, 5);
                        break;
                }
                // Item images appear in stages: none for t 0 to 2, one for t 3 to 5, and a second
                // from t 6 to 9.
                if (t > 2) {
                    game.drawImageClipped(g, hud.itemImage, game.centerX + 20, game.panelY + 50, 0, 27, 15, 14);
                }
                if (t > 5) {
                    game.drawImageClipped(g, hud.itemImage, game.centerX + 45, game.panelY + 50, 0, 27, 15, 14);
                }
            } else {
                // Without a payer, only the payee's card is drawn, centred, and the two item
                // images sit nearer the centre.
                game.drawText(g, "\u652f\u4ed8\u91d1\u989d", game.centerX - 22, game.panelY + 9);
                drawCard(g, panelY - 1, game.centerX, game.panelY + 65, true, true, false);
                if (t > 2) {
                    game.drawImageClipped(g, hud.itemImage, game.centerX - 20, game.panelY + 50, 0, 27, 15, 14);
                }
                if (t > 5) {
                    game.drawImageClipped(g, hud.itemImage, game.centerX + 5, game.panelY + 50, 0, 27, 15, 14);
                }
            }
            game.text.resetMargins();
            game.drawText(g, message, game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * Confirm in step 1 repeats the branch that updateReward makes after its wait: step 3 only for
     * a payer who is no longer active, otherwise step 2. A current slot not marked 1 gets pause
     * 20, so the wait ends on the next tick.
     */
    private void onFireKeyPaymentChoice(int keyCode) {
        if (state == 1) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    if (game.partySlots[currentPlayer] == 1) {
                        if (mode > 0) {
                            if (players[mode - 1].active) {
                                state = 2;
                                return;
                            }
                            state = 3;
                            return;
                        } else {
                            state = 2;
                            return;
                        }
                    }
                    pause = 20;
                    return;
            }
        }
    }

    /**
     * Step 0 marks the current player and sends a slot marked 1 to the menu in step 1. Any other
     * slot decides on its own. The land index is cityLevel halved, so cityLevel 11 gives land 5.
     * The purchase goes ahead only when funds reach the price and getGroup does not already return
     * this player's 1-based number.
     */
    private void updateBuyLand() {
        if (state == 0) {
            players[currentPlayer].selected = 2;
            if (game.partySlots[currentPlayer] == 1) {
                state = 1;
                return;
            }
            int land = players[currentPlayer].cityLevel >> 1;
            if (baseValue[land] <= players[currentPlayer].funds && getGroup(land) != currentPlayer + 1) {
                players[currentPlayer].selected = 2;
                game.sound.playSound(52, false);
                // Funds fall and landValue rises by the same price, cityCount grows by one, and
                // the owner is recorded 1-based through setGroup and then saved with saveOwner.
                players[currentPlayer].funds -= baseValue[land];
                players[currentPlayer].landValue += baseValue[land];
                players[currentPlayer].cityCount++;
                setGroup(land, currentPlayer + 1);
                game.saveOwner();
                // These six land indices end the turn right after purchase via beginTurn(29); all
                // others go on to the digit check.
                switch (land) {
                    case 5:
                    case 15:
                    case 25:
                    case 28:
                    case 32:
                    case 39:
                        beginTurn(29);
                        break;
                    default:
                        // When getDigitAt is nonzero at positions 1, 2 and 3 for this land, the
                        // menu cursor is reset and the turn ends. Otherwise game.slot 1 calls
                        // ai.chooseAction, and any other slot calls decideAction.
                        if (getDigitAt(players[currentPlayer].cityLevel >> 1, 1) != 0 && getDigitAt(players[currentPlayer].cityLevel >> 1, 2) != 0 && getDigitAt(players[currentPlayer].cityLevel >> 1, 3) != 0) {
                            menuIndex = 0;
                            lastSelected = 0;
                            beginTurn(29);
                            return;
                        }
                        if (game.slot == 1) {
                            ai.chooseAction();
                            return;
                        }
                        decideAction();
                        return;
                }
            } else {
                // Without enough funds, or when the land already belongs to this player, the
                // cursor is reset and the game moves to phase 29.
                menuIndex = 0;
                lastSelected = 0;
                beginTurn(29);
            }
        }
    }

    private void paintBuyLand(Graphics g) {
        if (state == 1) {
            int c = players[currentPlayer].cityLevel >> 1;
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 120);
            game.text.resetMargins();
            game.drawText(g, "\u571f\u5730\u8d2d\u4e70", game.centerX - 22, game.panelY + 10);
            hud.drawCityCard(g, c, game.centerX - 65, game.panelY + 50);
            MapRenderer.drawCityName(g, game.centerX - 28, game.panelY + 60, c);
            game.drawText(g, "\u571f\u5730\u8d2d\u4e70", game.centerX + 22, game.panelY + 45);
            game.drawText(g, "\u571f\u5730\u5904\u7f6e", game.centerX + 22, game.panelY + 60);
            game.drawText(g, "\u56de\u5408\u7ed3\u675f", game.centerX + 22, game.panelY + 75);
            // The cursor row sits 15 pixels per option below panelY + 45, so menuIndex 2 lands at
            // panelY + 75 beside the third entry; subtracting game.blink shifts it sideways.
            game.drawText(g, ">", game.centerX + 12 - game.blink, game.panelY + 45 + menuIndex * 15);
            g.setColor(74, 27, 143);
            // Fills a 130 by 50 box behind the land name, price and income lines.
            GameCanvas.fillClipRectAlt(g, game.centerX - 65, game.panelY + 95, 130, 50);
            game.drawText(g, landNames[c], game.centerX - 60, game.panelY + 100);
            StringBuffer buffer = new StringBuffer();
            buffer.append("\u8d2d\u4e70\u8d39\u7528 ").append(baseValue[c]).append("\u4e07\u5143");
            game.drawText(g, buffer.toString(), game.centerX - 60, game.panelY + 115);
            buffer = new StringBuffer();
            buffer.append("\u9884\u671f\u6536\u76ca ").append(baseScores[c]).append("\u4e07\u5143");
            game.drawText(g, buffer.toString(), game.centerX - 60, game.panelY + 130);
            game.drawOkKey(g);
        }
    }

    /**
     * Confirm sends menu entries 0 and 1 to phases 43 and 44, keeping the choice in lastSelected;
     * entry 2 resets both indices and ends with phase 29.
     */
    private void onKeyBuyLand(int keyCode) {
        if (state == 1) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53:
                    game.sound.playSound(55, false);
                    switch (menuIndex) {
                        case 0:
                            lastSelected = menuIndex;
                            beginTurn(43);
                            break;
                        case 1:
                            lastSelected = menuIndex;
                            beginTurn(44);
                            break;
                        case 2:
                            menuIndex = 0;
                            lastSelected = 0;
                            beginTurn(29);
                            break;
                    }
                    break;
                // Keys -2 and 8 move down and wrap from 2 to 0, and keys -1 and 2 move up and wrap
                // from 0 to 2, which keeps menuIndex within 0 to 2.
                case -2:
                case 56: // Number 8
                    game.sound.playSound(2, false);
                    if (menuIndex == 2) {
                        menuIndex = 0;
                    } else {
                        menuIndex += 1;
                    }
                    break;

                case -1:
                case 50: // Number 2
                    game.sound.playSound(2, false);
                    if (menuIndex == 0) {
                        menuIndex = 2;
                    } else {
                        menuIndex -= 1;
                    }
                    break;
            }
        }
    }

    /**
     * Buys the current land without a menu, whichever slot is playing. In step 0, a land already
     * owned by this player leads to step 2. An affordable land is bought with the same bookkeeping
     * as updateBuyLand, then the game moves to phase 29 for the six listed indices or 46
     * otherwise. An unaffordable land leads to step 1.
     */
    private void updateBuyLandPrompt() {
        int c = players[currentPlayer].cityLevel >> 1;
        if (state == 0) {
            if (getGroup(c) == currentPlayer + 1) {
                state = 2;
            } else {
                if (players[currentPlayer].funds >= baseValue[c]) {
                    players[currentPlayer].selected = 2;
                    game.sound.playSound(52, false);
                    players[currentPlayer].funds -= baseValue[c];
                    players[currentPlayer].landValue += baseValue[c];
                    players[currentPlayer].cityCount++;
                    setGroup(c, currentPlayer + 1);
                    game.saveOwner();
                    switch (c) {
                        case 5:
                        case 15:
                        case 25:
                        case 28:
                        case 32:
                        case 39:
                            beginTurn(29);
                            break;
                        default:
                            beginTurn(46);
                            break;
                    }
                } else {
                    state = 1;
                }
            }
        }
    }

    /**
     * Picks the note from the step: step 1 shows the too-little-funds text and step 2 the
     * already-owned text, while step 0 draws nothing.
     */
    private void paintLandPrompt(Graphics g) {
        String note = "";
        if (state == 1) {
            note = "\u6240\u6301\u91d1\u4e0d\u8db3 \u4e0d\u80fd\u8d2d\u4e70\u571f\u5730.";
        } else if (state == 2) {
            note = "\u5df2\u7ecf\u8d2d\u4e70\u7684\u571f\u5730. \u5904\u7f6e\u571f\u5730\u6216\u7ed3\u675f\u6b64\u56de\u5408.";
        }
        if (state > 0) {
            game.panelY = game.centerY - 75;
            game.drawTopPanel(g, 120);
            game.drawText(g, "\u8d2d\u4e70\u571f\u5730", game.centerX - 22, game.panelY + 9);
            drawIcon(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            game.text.resetMargins();
            game.drawText(g, note, game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * In either note step, a confirm key moves the game to phase 42.
     */
    private void onKeyLandSkip(int keyCode) {
        if (state == 1 || state == 2) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53: // Number 5
                    game.sound.playSound(55, false);
                    beginTurn(42);
                    break;
            }
        }
    }

    /**
     * Step 0 decides whether any land can be offered. In phase 42 one owned land is enough, but in
     * other phases the player must own at least two; otherwise step 4 shows the nothing-to-dispose
     * message. Step 1 asks findNext for the next land from confirmCount using choice, stores the
     * result back in confirmCount, and moves to step 2.
     */
    private void updateDisposeLand() {
        if (state == 0) {
            if (phase == 42) {
                state = players[currentPlayer].cityCount > 0 ? 1 : 4;
            } else {
                state = players[currentPlayer].cityCount > 1 ? 1 : 4;
            }
        } else if (state == 1) {
            confirmCount = findNext(currentPlayer, confirmCount, choice);
            state = 2;
        }
    }

    /**
     * Panel and title are drawn in every step; steps 0 and 1 are each passed through by a single
     * update and show nothing more.
     */
    private void paintDisposeLand(Graphics g) {
        game.panelY = game.centerY - 75;
        game.drawTopPanel(g, 120);
        game.text.resetMargins();
        game.drawText(g, "\u5904\u7f6e\u571f\u5730", game.centerX - 22, game.panelY + 10);
        if (state == 2) {
            g.setColor(74, 27, 143);
            GameCanvas.fillClipRectAlt(g, game.centerX - 65, game.panelY + 95, 130, 50);
            hud.drawCityCard(g, confirmCount, game.centerX - 65, game.panelY + 50);
            MapRenderer.drawCityName(g, game.centerX - 28, game.panelY + 60, confirmCount);
            game.drawText(g, "\u5904\u7f6e", game.centerX + 25, game.panelY + 45);
            game.drawText(g, "\u4e0d\u5904\u7f6e", game.centerX + 25, game.panelY + 60);
            game.drawText(g, ">", game.centerX + 15 - game.blink, game.panelY + 45 + menuIndex * 15);
            game.drawText(g, landNames[confirmCount], game.centerX - 60, game.panelY + 100);
            StringBuffer buffer = new StringBuffer();
            // The disposal value comes from getValue for the offered land and is shown beside the
            // player's current funds.
            buffer.append("\u5904\u7f6e\u91d1 ").append(getValue(confirmCount)).append("\u4e07\u5143");
            game.drawText(g, buffer.toString(), game.centerX - 60, game.panelY + 115);
            buffer = new StringBuffer();
            buffer.append("\u6240\u6301\u91d1 ").append(players[currentPlayer].funds).append("\u4e07\u5143");
            game.drawText(g, buffer.toString(), game.centerX - 60, game.panelY + 130);
            game.drawOkKey(g);
        } else if (state == 4) {
            drawSprite(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
            game.drawText(g, "\u6ca1\u6709\u9700\u8981\u5904\u7f6e\u7684\u571f\u5730.", game.centerX - 65, game.panelY + 70);
            game.drawOkKey(g);
        }
    }

    /**
     * In step 2, key -8 leaves without disposing. Confirm with menuIndex 0 adds what remove
     * returns for the offered land to funds. Both confirm choices then re-enter the current phase
     * through beginTurn(phase).
     */
    private void onKeyDisposeLand(int keyCode) {
        if (state == 2) {
            switch (keyCode) {
                case -8:
                    game.sound.playSound(55, false);
                    beginTurn(phase);
                    break;

                case -6:
                case -5:
                case 53:
                    game.sound.playSound(55, false);
                    if (menuIndex == 0) {
                        players[currentPlayer].funds += remove(confirmCount);
                        // A score point is added only when game.slot is 1, the first player's
                        // index is 6 and savedStage is 3.
                        if (game.slot == 1 && players[0].index == 6 && game.savedStage == 3) {
                            players[currentPlayer].score++;
                        }
                        beginTurn(phase);
                        return;
                    }
                    beginTurn(phase);
                    break;

                // Keys -4 and 6, and -3 and 4, set choice to 1 or 0 and return to step 1, so the
                // next update calls findNext again from the offered land.
                case -4:
                case 54:
                    game.sound.playSound(2, false);
                    choice = 1;
                    state = 1;
                    break;

                // With only two entries, both the up and down keys just flip menuIndex between 0
                // and 1.
                case -2:
                case 56:
                    game.sound.playSound(2, false);
                    menuIndex = (menuIndex == 0) ? 1 : 0;
                    break;

                case -1:
                case 50:
                    game.sound.playSound(2, false);
                    menuIndex = (menuIndex == 0) ? 1 : 0;
                    break;

                case -3:
                case 52:
                    game.sound.playSound(2, false);
                    choice = 0;
                    state = 1;
                    break;
            }
        } else if (state == 4 && (keyCode == -5 || keyCode == 53 || keyCode == -6)) {
            beginTurn(phase);
        }
    }

    /*
     * Turn-phase screens for a board game, each run as a small state machine over the shared state
     * field. An update method advances the state each frame, a paint method draws the dialog for the
     * current state, and a key method moves the state on user input. Player data sits in the players
     * array, indexed either by currentPlayer (0-based) or by mode (1-based). game.partySlots decides
     * for each player whether input comes from keys (1) or from a timed automatic path (2). Each phase
     * ends by calling beginTurn with the next phase code.
     */
	/**
	 * Handles a player (mode, 1-based) who cannot pay what he owes.
	 * If even selling every plot is not enough he goes bankrupt and his
	 * remaining money goes to the payee; otherwise plots are sold one by one
	 * until the debt can be paid.
	 */
	private void updateBankruptcy() {
		// State 0 chooses between bankruptcy and selling: with landValue 30 and funds 10 against
		// a debt (timer) of 50, 40 < 50 leads to state 1; against a debt of 35, state 2.
		if (state == 0) {

			if (players[mode - 1].landValue + players[mode - 1].funds < players[mode - 1].owed) {
				state = 1;
			} else
				state = 2;
		} else if (state == 1) {
			// Sells every board index from 1 to 39 whose getGroup owner equals this player and
			// adds each sale's proceeds to funds; index 0 is never checked.
			for (int i = 1; i < 40; i++) {
				if (getGroup(i) == mode) {
					players[mode - 1].funds += remove(i);
					// Only in slot 1, with the first player's index at 6 and savedStage at 1, does
					// each sale also raise the current player's score.
					if (this.game.slot == 1 && players[0].index == 6 && game.savedStage == 1) {
						players[currentPlayer].score++;
					}

				}

			}

			// After selling everything, the debt is lowered to what the player now holds, so the
			// payee's turn field receives exactly the remaining funds.
			players[mode - 1].landValue = 0;
			players[mode - 1].owed = players[mode - 1].funds;
			if (panelY > 0) {
				players[panelY - 1].income = players[mode - 1].owed;
				message = (new StringBuffer("支付金额不足 ")).append(players[mode - 1].label).append("破产了. 剩下的所持金 ")
						.append(players[mode - 1].funds).append("万元 ").append(players[panelY - 1].label).append("支付给.")
						.toString();
			} else {
				message = (new StringBuffer("支付金额不足 ")).append(players[mode - 1].label).append("破产了. 剩下的所持金 ")
						.append(players[mode - 1].funds).append("万元 支付给.").toString();
			}
			// The bankrupt player is marked inactive before phase 53 starts, and that phase shows
			// the message built above.
			players[mode - 1].active = false;
			beginTurn(53);
		} else if (state == 2) {
			// Keyed players step from the current plot to the next one they own, in direction
			// choice; automatic players get the plot chosen by selectBest, which is read back from
			// their arrears field.
			if (this.game.partySlots[mode - 1] == 1) {
				confirmCount = findNext(mode - 1, confirmCount, choice);
			} else if (this.game.partySlots[mode - 1] == 2) {

				selectBest(mode - 1);
				confirmCount = players[mode - 1].ownedCount;

			}
			// Repaints at once so the chosen plot is on screen before state 3 starts waiting.
			this.game.repaintNow();
			state = 3;
		} else if (state == 3) {
			// Only automatic players wait 20 frames here and then sell; keyed players stay in
			// state 3 until handleDisposalKey moves them to state 2 or 4.
			if (this.game.partySlots[mode - 1] == 2) {
				if (waitCounter < 20) {
					waitCounter++;
					return;
				}
				waitCounter = 0;
				state = 4;
			}
		} else if (state == 4) {
			// Sells one plot and checks the debt again. With funds 20, debt 50 and a sale of 40,
			// funds become 60 ≥ 50 and the phase ends; with a sale of 20, funds are 40 < 50, so
			// state 2 picks another plot.
			players[mode - 1].funds += remove(confirmCount);
			if (this.game.slot == 1 && players[0].index == 6 && game.savedStage == 1) {
				players[currentPlayer].score++;
			}
			if (players[mode - 1].funds >= players[mode - 1].owed) {
				if (phase == 28) {
					state = 0;
					state2 = 53;
				} else {
					beginTurn(53);
				}
			} else {
				state = 2;
			}

		}
	}

	/**
	 * Paint handler for the land-sale dialog shown while a debt is being paid off.
	 */
	private void drawLandDisposal(Graphics g) {
		// State 2 is drawn by paintBoard; state 3 shows the plot card, its sale price from getValue,
		// the funds and the shortfall.
		if (state == 2) {
			paintBoard(g);
		} else if (state == 3) {
			game.panelY = game.centerY - 75;
			game.drawTopPanel(g, 135);
			game.text.resetMargins();
			game.drawText(g, "土地 处置", game.centerX - 22, game.panelY + 10);
			hud.drawCityCard(g, confirmCount, game.centerX - 65, game.panelY + 50);
			hud.drawCityName(g, game.centerX - 28, game.panelY + 60, confirmCount);
			g.setColor(74, 27, 143);
			GameCanvas.fillClipRectAlt(g, game.centerX - 65, game.panelY + 95, 130, 65);
			game.drawText(g, landNames[confirmCount], game.centerX - 60, game.panelY + 100);
			game.drawText(g, (new StringBuffer("处置金 ")).append(getValue(confirmCount)).append("万元").toString(),
					game.centerX - 60, game.panelY + 115);
			game.drawText(g, (new StringBuffer("所持金 ")).append(players[currentPlayer].funds).append("万元").toString(),
					game.centerX - 60, game.panelY + 130);
			// Shortfall is the indebted player's debt minus funds: a debt of 50 with funds of 20
			// shows 30.
			game.drawText(g,
					(new StringBuffer("不足金额 ")).append(players[mode - 1].owed - players[mode - 1].funds).append("万元")
							.toString(),
					game.centerX - 60, game.panelY + 145);
			// A keyed player gets the cursor and OK key; an automatic player sees a progress label
			// in the same place.
			if (game.partySlots[mode - 1] == 1) {
				game.drawText(g, "进行处置", game.centerX + 21, game.panelY + 60);
				game.drawText(g, ">", (game.centerX + 15) - game.blink, game.panelY + 60 + menuIndex * 15);
				game.drawOkKey(g);
			} else {
				game.drawText(g, "处置中..", (game.centerX + 15) - game.blink, game.panelY + 60 + menuIndex * 15);
			}
		}
	}

	/**
	 * Key handler for the land-sale dialog: left/right pick another plot,
	 * OK sells the selected one.
	 */
	private void handleDisposalKey(int key) {
		if (state == 3) {
			switch (key) {
			default:
				break;

			case -6: // '\uFFFA'
			case -5: // '\uFFFB'
			case 53: // '5'
				// OK sells at once for a keyed player; for an automatic player it sets waitCounter
				// to 20, so the next update skips the rest of the wait and goes to state 4.
				game.sound.playSound(55, false);
				if (this.game.partySlots[mode - 1] == 1)
					state = 4;
				else
					waitCounter = 20;
				break;

			case -4: // '\uFFFC'
			case 54: // '6'
				// Changing plots works only for keyed players: it sets the direction and returns
				// to state 2, where updateBankruptcy calls findNext.
				if (this.game.partySlots[mode - 1] == 1) {
					game.sound.playSound(2, false);
					choice = 1;
					state = 2;
				}
				break;

			case -3: // '\uFFFD'
			case 52: // '4'
				if (this.game.partySlots[mode - 1] == 1) {
					game.sound.playSound(2, false);
					choice = 0;
					state = 2;
				}
				break;
			}
		}
	}

	/**
	 * Paint handler for the building purchase menu: 别墅 (villa), 大厦 (high-rise),
	 * 旅馆 (hotel), 不购买 (skip), showing cost and expected income (预期收入).
	 */
	private void drawBuildMenu(Graphics graphics) {
		game.panelY = game.centerY - 75;
		game.drawTopPanel(graphics, 120);
		game.text.resetMargins();
		game.drawText(graphics, "购买建筑", game.centerX - 22, game.panelY + 10);
		// The plot index is cityLevel shifted right by one, so cityLevel 14 and 15 both show plot
		// 7.
		if (state == 0) {
			graphics.setColor(74, 27, 143);
			GameCanvas.fillClipRectAlt(graphics, game.centerX - 65, game.panelY + 95, 130, 50);
			int cityIndex = players[currentPlayer].cityLevel >> 1;
			hud.drawCityCard(graphics, cityIndex, game.centerX - 65, game.panelY + 50);
			hud.drawCityName(graphics, game.centerX - 28, game.panelY + 60, cityIndex);
			game.drawText(graphics, "购买别墅", game.centerX + 22, game.panelY + 30);
			game.drawText(graphics, "购买大厦", game.centerX + 22, game.panelY + 45);
			game.drawText(graphics, "购买旅馆", game.centerX + 22, game.panelY + 60);
			game.drawText(graphics, "不购买", game.centerX + 22, game.panelY + 75);
			game.drawText(graphics, ">", game.centerX + 13 - game.blink, game.panelY + 30 + menuIndex * 15);
			game.drawText(graphics, landNames[cityIndex], game.centerX - 60, game.panelY + 100);
			// Rows 0, 1 and 2 take their price from buyCostLow, buildingPrices and buyCostHigh
			// respectively; row 3 shows fixed text.
			if (menuIndex == 0)
				game.drawText(graphics, (new StringBuffer("购买费用 ")).append(buyCostLow[cityIndex])
						.append("万元").toString(), game.centerX - 60, game.panelY + 115);
			else if (menuIndex == 1)
				game.drawText(graphics, (new StringBuffer("购买费用 ")).append(buildingPrices[cityIndex])
						.append("万元").toString(), game.centerX - 60, game.panelY + 115);
			else if (menuIndex == 2)
				game.drawText(graphics, (new StringBuffer("购买费用 ")).append(buyCostHigh[cityIndex])
						.append("万元").toString(), game.centerX - 60, game.panelY + 115);
			else if (menuIndex == 3)
				game.drawText(graphics, "\u6ca1\u6709\u8d2d\u4e70\u8d39\u7528", game.centerX - 60, game.panelY + 115);
			// calcWeight gets the building type as menuIndex + 1, so types 1 to 3 match the rows
			// and the skip row passes 4.
			game.drawText(graphics, (new StringBuffer("预期收入 ")).append(calcWeight(cityIndex, menuIndex + 1))
					.append("万元").toString(), game.centerX - 60, game.panelY + 130);
		} else if (state == 1) {
			drawSprite(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
			game.drawText(graphics, "不能再造建筑了.", game.centerX - 65, game.panelY + 70);
		} else if (state == 2) {
			drawSprite(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
			game.drawText(graphics, "\u6240\u6301\u91d1\u4e0d\u8db3\u4e0d\u80fd\u9020\u5efa\u7b51.", game.centerX - 65,
					game.panelY + 70);
		}
		game.drawOkKey(graphics);
	}

	/**
	 * Key handler for the building purchase menu.
	 */
	private void handleBuildKey(int key) {
		switch (key) {
		default:
			break;

		// Moving up from row 0 wraps to row 3.
		case -1: // '\uFFFF'
		case 50: // '2'
			if (state == 0) {
				game.sound.playSound(2, false);
				if (menuIndex == 0)
					menuIndex = 3;
				else
					menuIndex--;
			}
			break;

		// Moving down from row 3 wraps to row 0.
		case -2: // '\uFFFE'
		case 56: // '8'
			if (state == 0) {
				game.sound.playSound(2, false);
				if (menuIndex == 3)
					menuIndex = 0;
				else
					menuIndex++;
			}
			break;

		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
		case 53: // '5'
			if (state == 0) {
				// every building type already stands on this plot
				if (getDigitAt(players[currentPlayer].cityLevel >> 1, 1) != 0
						&& getDigitAt(players[currentPlayer].cityLevel >> 1, 2) != 0
						&& getDigitAt(players[currentPlayer].cityLevel >> 1, 3) != 0) {
					game.sound.playSound(55, false);
					// On a plot that already has all three types, the skip row moves on to phase
					// 29; any other row vibrates and shows the refusal in state 1.
					if (menuIndex == 3) {
						menuIndex = 0;
						lastSelected = 0;
						beginTurn(29);
						return;
					}
					game.sound.vibrate();
					menuIndex = 0;
					state = 1;
					break;
				}
				// Purchase phases 48, 49 and 50 match rows 0, 1 and 2, and each starts only if
				// funds cover that row's price; otherwise state 2 shows the lack of funds.
				lastSelected = menuIndex;
				menuIndex = 0;
				cursor = 0;
				if (lastSelected == 0) {
					if (players[currentPlayer].funds >= buyCostLow[players[currentPlayer].cityLevel >> 1]) {
						beginTurn(48);
						return;
					}
					game.sound.playSound(55, false);
					state = 2;
				} else if (lastSelected == 1) {
					if (players[currentPlayer].funds >= buildingPrices[players[currentPlayer].cityLevel >> 1]) {
						beginTurn(49);
						return;
					}
					game.sound.playSound(55, false);
					state = 2;
				} else if (lastSelected == 2) {
					if (players[currentPlayer].funds >= buyCostHigh[players[currentPlayer].cityLevel >> 1]) {
						beginTurn(50);
						return;
					}
					game.sound.playSound(55, false);
					menuIndex = 0;
					state = 2;
				} else if (lastSelected == 3) {
					game.sound.playSound(55, false);
					menuIndex = 0;
					lastSelected = 0;
					beginTurn(29);
					return;
				}
			} else if (state == 1) {
				menuIndex = 3;
				state = 0;
			} else if (state == 2) {
				state = 0;
				menuIndex = 0;
			}
			break;
		}
	}

	/**
	 * Runs while a player is stranded on the desert island.
	 */
	private void updateIslandStay() {
		// Sets the current player's selected field to 3 on every call while this phase runs.
		players[currentPlayer].selected = 3;
		if (state == 0) {
			// A tick of exactly 4 gives the general island text in state 1; in phase 26, state 2
			// shows the turns left; in any other case phase 24 starts at once.
			if (players[currentPlayer].restTurns == 4) {
				state = 1;
			} else if (phase == 26) {
				state = 2;
			} else {
				beginTurn(24);
				return;
			}
		}  else if (state == 1 || (state == 2 && game.partySlots[currentPlayer] == 2)) {
			if (waitCounter < 20) {
				waitCounter++;
			} else {
				waitCounter = 0;
				players[currentPlayer].restTurns = players[currentPlayer].restTurns - 1;
				beginTurn(29);
			}
		}
	}

	/**
	 * Draws the desert-island dialog while a player is stranded.
	 */
	private void drawDesertIsland(Graphics g) {
		// Only states 1 and 2 have a dialog; state 0 lasts a single update.
		if (state > 0 && state < 3) {
			String message = "";
			if (state == 1) {
				message = "如果到了无人岛会被关3回合，如果有双可以逃出无人岛.";
			} else if (state == 2) {
				// Ticks 3, 2 and 1 choose the turns-left text; any other tick leaves the message
				// empty.
				switch (players[currentPlayer].restTurns) {
				default:
					break;
				case 3:
					message = "没有双无法逃出无人岛，还剩2回合.";
					break;
				case 2:
					message = "没有双无法逃出无人岛，还剩1回合.";
					break;
				case 1:
					message = "下回合可以逃出无人岛.";
					break;

				}
			}
			game.panelY = game.centerY - 75;
			game.drawTopPanel(g, 125);
			game.drawText(g, "无人岛", game.centerX - 14, game.panelY + 9);
			game.drawImageClipped(g, hud.islandBgImage, game.centerX - 25, game.panelY + 50, 0, 0, 51, 40);
			drawState(g, currentPlayer, game.centerX - 1, game.panelY + 60);
			game.text.resetMargins();
			game.drawText(g, message, game.centerX - 65, game.panelY + 95);
			game.drawOkKey(g);
		}
	}

	/**
	 * Handles confirmation input on the desert island screen.
	 */
	private void handleIslandKey(int key) {
		// The confirm keys -5, -6 and '5' have the same effect as the timed path: tick drops by
		// one, then phase 29.
		if ((state == 1 || state == 2) && (key == -5 || key == 53 || key == -6)) {
			game.sound.playSound(55, false);
			players[currentPlayer].restTurns = players[currentPlayer].restTurns - 1;
			beginTurn(29);
		}
	}

	/**
	 * Handles the coupon: a human player is asked, an AI player uses it
	 * after a short wait.
	 */
	private void updateRest() {
		if (state == 0) {
			// Keyed players go to state 1 to be asked; state 1 has no timed step here, so it waits
			// for the player's answer.
			if (game.partySlots[currentPlayer] == 1) {
				state = 1;
			} else {
				state = 2;
			}
		} else if (state == 2) {
			if (waitCounter < 20) {
				waitCounter++;
			} else {
				waitCounter = 0;
				// Uses one coupon by lowering the player's state field, then moves to phase 29.
				players[currentPlayer].state = players[currentPlayer].state - 1;
				beginTurn(29);
			}
		}
	}

	/**
	 * Paints the coupon (优待券) popup.
	 */
	private void drawCouponPanel(Graphics g) {
		game.panelY = game.centerY - 75;
		game.drawTopPanel(g, 120);
		game.text.resetMargins();
		game.drawText(g, "优待券", game.centerX - 18, game.panelY + 9);
		drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
		game.drawOkKey(g);
		// State 1 asks with a yes/no cursor at confirmCount; state 2 reports that the coupon was
		// used.
		if (state == 1) {
			game.drawText(g, "要使用优惠券么? 可以不收取通行费在此地停留.", game.centerX - 65, game.panelY + 70);
			game.drawYesNo(g, confirmCount, game.panelY + 130);
		} else if (state == 2) {
			game.drawText(g, (new StringBuffer(String.valueOf(players[currentPlayer].label)))
					.append("使用了优惠券.").toString(), game.centerX - 65, game.panelY + 70);
		}
	}

	/**
	 * Draws the earthquake dialog.
	 */
	private void drawEarthquake(Graphics g) {
		// Draws the same earthquake message whatever the state.
		game.panelY = game.centerY - 75;
		game.drawTopPanel(g, 90);
		game.drawText(g, "地震灾害", game.centerX - 18, game.panelY + 9);
		drawSprite(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
		game.text.resetMargins();
		game.drawText(
				g,
				(new StringBuffer(String.valueOf(players[currentPlayer].label))).append("因为地震原因").append(" 休息此回合.")
						.toString(), game.centerX - 65, game.panelY + 70);
		game.drawOkKey(g);
	}

	/**
	 * Handles the desert-island escape card: a human player is asked, an AI
	 * player uses it after a short wait.
	 */
	private void updateEscapeCard() {
		// The message is built here once, so drawEscapeCard only prints it.
		if (state == 0) {
			if (game.partySlots[currentPlayer] == 1) {
				message = "要使用无人岛逃出卷么? 1回合后将会被收回.";
				state = 1;
			} else {
				message = (new StringBuffer(String.valueOf(players[currentPlayer].label)))
						.append("使用了无人岛逃出卷.").toString();
				state = 2;
			}
		} else if (state == 2) {
			if (waitCounter < 20) {
				waitCounter++;
			} else {
				// Uses one escape card from taxRate and clears tick so the island stay ends, then
				// starts phase 24.
				players[currentPlayer].taxRate = players[currentPlayer].taxRate - 1;
				players[currentPlayer].restTurns = 0;
				beginTurn(24);
			}
		}
	}

	/**
	 * Draws the desert-island escape card.
	 */
	private void drawEscapeCard(Graphics g) {
		game.panelY = game.centerY - 75;
		game.drawTopPanel(g, 120);
		game.text.resetMargins();
		game.drawText(g, "无人岛逃出卷", game.centerX - 32, game.panelY + 9);
		drawCard(g, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
		game.drawOkKey(g);
		// State 0 shows only the card; the text and, in state 1, the yes/no choice appear once
		// updateEscapeCard has set the message.
		if (state > 0) {
			game.drawText(g, message, game.centerX - 65, game.panelY + 70);
			if (state == 1) {
				game.drawYesNo(g, confirmCount, game.panelY + 130);
			}
		}
	}

    /*
     * Draws one frame of the board view and works out what an owned board slot is worth. paintBoard lays
     * down the background, fixed scenery and player markers. It then walks the forty slots side by
     * side: corner 20, slots 21–29, corner 30, 31–39, 19–11, corner 10, 9–1 and corner 0. Each tile is
     * skipped when off screen, and upgraded properties get extra layers stacked beneath them. After
     * the board come the remaining player pieces, the top and side slot strips and the fatigue gauge.
     * computeSlotValue combines per-slot price tables with the owner's flags and the house count to
     * give a slot's value.
     */
   /**
    * Paints back to front, so anything drawn later covers what came before. Reordering these
    * blocks changes which sprites hide which.
    */
   public final void paintBoard(Graphics g) {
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
      // marker at a fixed island spot; otherwise a positive spaceTicket puts it in the row near x
      // 661–696, y 212. Slots run 3 down to 0, so player 0's marker lands on top.
      if(this.hud.game.partySlots[3] > 0) {
         if(this.hud.game.player.players[3].restTurns > 0) {
            this.hud.game.player.drawState(g, 3, 282 - this.hud.game.player.offsetX, 179 - this.hud.game.player.offsetY);
         } else if(this.hud.game.player.players[3].spaceTicket > 0) {
            this.hud.game.player.drawState(g, 3, 671 - this.hud.game.player.offsetX, 212 - this.hud.game.player.offsetY);
         }
      }

      if(this.hud.game.partySlots[2] > 0) {
         if(this.hud.game.player.players[2].restTurns > 0) {
            this.hud.game.player.drawState(g, 2, 270 - this.hud.game.player.offsetX, 215 - this.hud.game.player.offsetY);
         } else if(this.hud.game.player.players[2].spaceTicket > 0) {
            this.hud.game.player.drawState(g, 2, 684 - this.hud.game.player.offsetX, 212 - this.hud.game.player.offsetY);
         }
      }

      if(this.hud.game.partySlots[1] > 0) {
         if(this.hud.game.player.players[1].restTurns > 0) {
            this.hud.game.player.drawState(g, 1, 235 - this.hud.game.player.offsetX, 188 - this.hud.game.player.offsetY);
         } else if(this.hud.game.player.players[1].spaceTicket > 0) {
            this.hud.game.player.drawState(g, 1, 696 - this.hud.game.player.offsetX, 212 - this.hud.game.player.offsetY);
         }
      }

      if(this.hud.game.partySlots[0] > 0) {
         if(this.hud.game.player.players[0].restTurns > 0) {
            this.hud.game.player.drawState(g, 0, 190 - this.hud.game.player.offsetX, 201 - this.hud.game.player.offsetY);
         } else if(this.hud.game.player.players[0].spaceTicket > 0) {
            this.hud.game.player.drawState(g, 0, 661 - this.hud.game.player.offsetX, 212 - this.hud.game.player.offsetY);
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
      this.hud.game.drawNumberIconLeft(g, (new StringBuffer(String.valueOf(this.hud.game.player.fund))).toString(), 475 - this.hud.game.player.offsetX, 151 - this.hud.game.player.offsetY, 0);
      // Corner slot 20. The rectangle test takes right, left, bottom, top and skips the tile and
      // its icon when it is off screen.
      int x = 399 - this.hud.game.player.offsetX;
      int y = 50 - this.hud.game.player.offsetY;
      if(this.hud.game.isRectOnScreen(x + 85, x, y + 39, y)) {
         this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 40, 85, 39);
         if(this.hud.game.slot > 0 && this.hud.game.player.getBonusMark(20) > 0) {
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
            if(this.hud.game.slot > 0 && this.hud.game.player.getGroup(b) > 0) {
               // An owner whose effectId is 17 lifts every slot in this row by 10. Slot 22 gets no
               // base copy.
               if(this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].effectId == 17) {
                  if(b == 25 || b == 28) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  } else if(b != 22) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 75, 76, 36);
                  }

                  y -= 10;
               } else if((!this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].ownsFirstSet || b != 25) && (!this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].ownsSecondSet || b != 28)) {
                  if(this.hud.game.player.getFieldFour(b) > 1) {
                     if(b == 25 || b == 28) {
                        this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                     } else if(b != 22) {
                        this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 77, 75, 76, 36);
                     }

                     y -= (this.hud.game.player.getFieldFour(b) >> 1) * 5;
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
            if(b != 22 && this.hud.game.player.getGroup(b) > 0) {
               this.hud.game.drawImageClipped(g, this.hud.usernameImage, x + 14, y + 21, (this.hud.game.player.getGroup(b) - 1) * 19, 0, 18, 12);
            }

            if(this.hud.game.slot > 0 && this.hud.game.player.getBonusMark(b) > 0) {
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
         if(this.hud.game.slot > 0 && this.hud.game.player.getBonusMark(30) > 0) {
            this.hud.drawSlotIcon(g, 30);
         }
      }

      // Slots 31 to 39 step 39 left and 13 down; for example, slot 35 sits at 603,252. Here
      // ownsSecondSet lifts 32 and ownsFirstSet lifts 39, and 35 gets no base copy under effectId 17.
      for(b = 31; b < 40; ++b) {
         x = 759 - (b - 31) * 39 - this.hud.game.player.offsetX;
         y = 200 + (b - 31) * 13 - this.hud.game.player.offsetY;
         if(this.hud.game.isRectOnScreen(x + 76, x, y + 36, y)) {
            if(this.hud.game.slot > 0 && this.hud.game.player.getGroup(b) > 0) {
               if(this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].effectId == 17) {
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
               } else if(this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].ownsSecondSet && b == 32) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 0, 76, 36);
                  y -= 10;
               } else if(this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].ownsFirstSet && b == 39) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 80, 76, 36);
                  y -= 10;
               } else if(this.hud.game.player.getFieldFour(b) > 1) {
                  if(b == 32) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 0, 76, 36);
                  } else if(b == 38) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 38, 76, 36);
                  } else if(b == 39) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 231, 80, 76, 36);
                  } else if(b != 35) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 0, 76, 36);
                  }

                  y -= (this.hud.game.player.getFieldFour(b) >> 1) * 5;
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

            if(b != 35 && b != 38 && this.hud.game.player.getGroup(b) > 0) {
               // Owner tags on this side come from the lower strip of usernameImage, row 13 with
               // height 14.
               this.hud.game.drawImageClipped(g, this.hud.usernameImage, x + 58, y + 16, (this.hud.game.player.getGroup(b) - 1) * 19, 13, 18, 14);
            }
         }
      }

      // Slots 19 down to 11 run left and down from x 360; for example, slot 15 sits at 204,119.
      // Counting down keeps y growing, so nearer tiles paint last. Slots 12 and 17 share one plain
      // piece with no base copy, flag or owner tag, and only ownsSecondSet lifts 15.
      for(b = 19; b >= 11; --b) {
         x = 360 - (19 - b) * 39 - this.hud.game.player.offsetX;
         y = 67 + (19 - b) * 13 - this.hud.game.player.offsetY;
         if(this.hud.game.isRectOnScreen(x + 76, x, y + 36, y)) {
            if(this.hud.game.slot > 0 && this.hud.game.player.getGroup(b) > 0) {
               if(this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].effectId == 17) {
                  if(b == 15) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 75, 76, 36);
                  } else if(b != 12 && b != 17) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 74, 76, 36);
                  }

                  y -= 10;
               } else if(this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].ownsSecondSet && b == 15) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 75, 76, 36);
                  y -= 10;
               } else if(this.hud.game.player.getFieldFour(b) > 1) {
                  if(b == 15) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 154, 75, 76, 36);
                  } else if(b != 12 && b != 17) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 74, 76, 36);
                  }

                  y -= (this.hud.game.player.getFieldFour(b) >> 1) * 5;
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

            if(b != 12 && b != 17 && this.hud.game.player.getGroup(b) > 0) {
               this.hud.game.drawImageClipped(g, this.hud.usernameImage, x + 58, y + 15, (this.hud.game.player.getGroup(b) - 1) * 19, 13, 18, 14);
            }

            if(this.hud.game.slot > 0 && this.hud.game.player.getBonusMark(b) > 0) {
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
         if(this.hud.game.slot > 0 && this.hud.game.player.getBonusMark(10) > 0) {
            this.hud.drawSlotIcon(g, 10);
         }
      }

      // Slots 9 down to 1 run right and down from x 48; for example, slot 5 sits at 204,252. Slots
      // 2 and 7 are the plain ones here, and ownsFirstSet lifts 5.
      for(b = 9; b > 0; --b) {
         x = 48 + (9 - b) * 39 - this.hud.game.player.offsetX;
         y = 200 + (9 - b) * 13 - this.hud.game.player.offsetY;
         if(this.hud.game.isRectOnScreen(x + 76, x, y + 36, y)) {
            if(this.hud.game.slot > 0 && this.hud.game.player.getGroup(b) > 0) {
               if(this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].effectId == 17) {
                  if(b == 5) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  } else if(b != 2 && b != 7) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 37, 76, 36);
                  }

                  y -= 10;
               } else if(this.hud.game.player.players[this.hud.game.player.getGroup(b) - 1].ownsFirstSet && b == 5) {
                  this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  y -= 10;
               } else if(this.hud.game.player.getFieldFour(b) > 1) {
                  if(b == 5) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 317, 0, 76, 36);
                  } else if(b != 2 && b != 7) {
                     this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 0, 37, 76, 36);
                  }

                  y -= (this.hud.game.player.getFieldFour(b) >> 1) * 5;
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

            if(b != 2 && b != 7 && this.hud.game.player.getGroup(b) > 0) {
               this.hud.game.drawImageClipped(g, this.hud.usernameImage, x + 14, y + 21, (this.hud.game.player.getGroup(b) - 1) * 19, 0, 18, 12);
            }
         }
      }

      // Corner slot 0 at the bottom of the board.
      x = 399 - this.hud.game.player.offsetX;
      y = 317 - this.hud.game.player.offsetY;
      if(this.hud.game.isRectOnScreen(x + 85, x, y + 39, y)) {
         this.hud.game.drawImageClipped(g, this.hud.tileImage, x, y, 308, 80, 85, 39);
         if(this.hud.game.slot > 0 && this.hud.game.player.getBonusMark(0) > 0) {
            this.hud.drawSlotIcon(g, 0);
         }
      }

      // Pieces not already shown as markers (restTurns and spaceTicket both zero) are split by cityLevel
      // >> 1. Those from 10 to 30 are drawn here, before the slot strips and the object at
      // 744,181, so those overlays can cover them. For example, cityLevel 41 gives 20 and is drawn
      // here.
      for(b = 3; b >= 0; --b) {
         if(this.game.partySlots[b] > 0 && this.players[b].cityLevel >> 1 > 9 && this.players[b].cityLevel >> 1 < 31 && this.players[b].restTurns == 0 && this.players[b].spaceTicket == 0) {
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
         if(this.game.partySlots[i] > 0 && (this.players[i].cityLevel >> 1 < 10 || this.players[i].cityLevel >> 1 > 30) && this.players[i].restTurns == 0 && this.players[i].spaceTicket == 0) {
            this.drawByType(g, i);
         }
      }

      b = this.players[this.currentPlayer].cityLevel;
      // The fatigue gauge goes last, above the whole board.
      this.drawFatigueGauge(g);
   }

   /**
    * Returns 0 for an unowned slot. Otherwise it checks digits 1 to 3 of getDigitAt and adds
    * scoreA, buildingTolls or hotelTolls for each digit that is 1, 2 or 3; other digits add
    * nothing. For example, digits 1, 2, 0 with scoreA 10 and buildingTolls 30 give 40.
    */
   private int computeSlotValue(int slot) {
      int result = 0;
      int total = 0;
      if(this.getGroup(slot) > 0) {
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

         // Bonuses apply only when game.slot is positive. An effectId of 17, ownsFirstSet on slots 5, 25
         // or 39, or ownsSecondSet on 15, 28 or 32 doubles the total and returns at once, so the
         // house-count bonus is never added on top.
         if(this.game.slot > 0) {
            if(this.players[this.getGroup(slot) - 1].effectId == 17 || this.players[this.getGroup(slot) - 1].ownsFirstSet && (slot == 5 || slot == 25 || slot == 39) || this.players[this.getGroup(slot) - 1].ownsSecondSet && (slot == 15 || slot == 28 || slot == 32)) {
               return total << 1;
            }

            // A house count of 1 leaves the total unchanged. A count of 2 or 3 adds half, rounded
            // down by the shift, so 15 becomes 22; a count of 4 doubles it, so 15 becomes 30.
            // Counts above 4 add nothing.
            if(this.getFieldFour(slot) > 0) {
               if(this.getFieldFour(slot) == 2 || this.getFieldFour(slot) == 3) {
                  total += total >> 1;
               } else if(this.getFieldFour(slot) == 4) {
                  total <<= 1;
               }
            }
         }

         result = total;
      }

      return result;
   }

    /*
     * Works out per-cell weights and values on a 40-cell board, keeps each player's best and worst
     * owned cell current, picks cells to target or step to, and draws player tokens, icons, sprites
     * and marks shifted by the camera offset. Ownership is read through getGroup as a 1-based player
     * number, with 0 for an unowned cell. Buildings are read through getDigitAt at positions 1 to 3,
     * and each digit 1, 2 or 3 adds an entry from a per-cell table. remove ties these together by
     * clearing a cell and then calling selectBest, so the owner's ownedCount never points at a cell it
     * has lost.
     */
    /**
     * Sums the per-cell amount for each building digit at positions 1 to 3, then adds one more as
     * though extra were a digit in another slot. Unowned cells return 0. For example, digits 1 and
     * 2 with extra 3 give scoreA + buildingTolls + hotelTolls.
     */
    private int calcWeight(int index, int extra) {
        int weight = 0;
        if (getGroup(index) > 0) {
            for (int dir = 1; dir < 4; dir++) {
                if (getDigitAt(index, dir) == 1) {
                    weight += this.scoreA[index];
                } else if (getDigitAt(index, dir) == 2) {
                    weight += this.buildingTolls[index];
                } else if (getDigitAt(index, dir) == 3) {
                    weight += this.hotelTolls[index];
                }
            }

            // An extra of 0 or any value outside 1 to 3 adds nothing.
            if (extra == 1) {
                weight += this.scoreA[index];
            } else if (extra == 2) {
                weight += this.buildingTolls[index];
            } else if (extra == 3) {
                weight += this.hotelTolls[index];
            }

            // A cell with no buildings and no extra still yields baseScores rather than 0.
            if (weight == 0) {
                weight = this.baseScores[index];
            }
            if (game.slot > 0) {
                // Doubled when the owner's effectId is 17 or one of its flags covers this cell;
                // otherwise scaled by getFieldFour.
                if (players[getGroup(index) - 1].effectId != 17 && (!players[this.getGroup(index) - 1].ownsFirstSet || index != 5 && index != 25 && index != 39) && (!players[this.getGroup(index) - 1].ownsSecondSet || index != 15 && index != 28 && index != 32)) {
                    // A field-four value of 2 or 3 multiplies by 1.5 with the half rounded down,
                    // so 41 becomes 61. A value of 4 doubles, so 40 becomes 80. A value of 1 or
                    // above 4 leaves the weight unchanged.
                    if (getFieldFour(index) > 0) {
                        if (getFieldFour(index) != 2 && getFieldFour(index) != 3) {
                            if (getFieldFour(index) == 4) {
                                weight += weight;
                            }
                        } else {
                            weight += weight >> 1;
                        }
                    }
                } else {
                    weight += weight;
                }
            }

            return weight;
        } else {
            return weight;
        }
    }

    /**
     * Applies the same owner and field-four multipliers as calcWeight, but to baseScores alone and
     * without adding any building amounts. Unlike calcWeight it does not check getGroup first, so
     * when game.slot is above 0 the cell must be owned for the players lookup to be in range.
     */
    private int calcBaseWeight(int index) {
        int weight = this.baseScores[index];
        if (game.slot > 0) {
            if (players[getGroup(index) - 1].effectId != 17 && (!this.players[this.getGroup(index) - 1].ownsFirstSet || index != 5 && index != 25 && index != 39) && (!this.players[this.getGroup(index) - 1].ownsSecondSet || index != 15 && index != 28 && index != 32)) {
                if (this.getFieldFour(index) > 0) {
                    if (this.getFieldFour(index) != 2 && this.getFieldFour(index) != 3) {
                        if (this.getFieldFour(index) == 4) {
                            weight += weight;
                        }
                    } else {
                        weight += weight >> 1;
                    }
                }
            } else {
                weight += weight;
            }
        }

        return weight;
    }

    /**
     * Gives baseValue plus one purchase amount per building digit. For example, digits 1, 3, 0
     * give baseValue + buyCostLow + buyCostHigh.
     */
    public final int getValue(int index) {
        int value = this.baseValue[index];

        for (int dir = 1; dir < 4; ++dir) {
            if (this.getDigitAt(index, dir) == 1) {
                value += this.buyCostLow[index];
            } else if (this.getDigitAt(index, dir) == 2) {
                value += this.buildingPrices[index];
            } else if (this.getDigitAt(index, dir) == 3) {
                value += this.buyCostHigh[index];
            }
        }

        return value;
    }

    /**
     * Hands an owned cell back to the pool and returns the value the owner loses, or 0 if no one
     * owns the cell.
     */
    public final int remove(int index) {
        int owner;
        if ((owner = this.getGroup(index)) > 0) {
            // Must be read before the digits are cleared below, or the loss would count only
            // baseValue.
            int value = this.getValue(index);
            this.players[owner - 1].landValue -= value;

            for (int dir = 1; dir < 4; ++dir) {
                if (this.getDigitAt(index, dir) == 1) {
                    --this.players[owner - 1].typeOneCount;
                } else if (this.getDigitAt(index, dir) == 2) {
                    --this.players[owner - 1].typeTwoCount;
                } else if (this.getDigitAt(index, dir) == 3) {
                    --this.players[owner - 1].typeThreeCount;
                }

                // Each digit is cleared right after its counter is decremented, so the type counts
                // fall by exactly the number of buildings that were on the cell.
                this.setDigitAt(index, dir, 0);
            }

            --this.players[owner - 1].cityCount;
            this.setFieldFour(index, 0);
            this.setGroup(index, 0);
            // Runs after setGroup has cleared ownership, so the removed cell cannot be picked
            // again as the owner's best.
            this.selectBest(owner - 1);
            return value;
        } else {
            return 0;
        }
    }

    /**
     * Scans cells 1 to 39, skipping the listed cells, and stores in ownedCount the owned cell with
     * the highest getValue. Because the comparison is strict, the lowest-numbered cell wins a tie.
     * With a single city the scan takes that cell directly, and with none ownedCount stays 0.
     */
    public final void selectBest(int index) {
        int bestValue;
        int value;
        // ownedCount starts at 0, so the first candidate is compared with getValue(0).
        this.players[index].ownedCount = 0;

        for (int cell = 1; cell < 40; ++cell) {
            switch (cell) {
                case 2:
                case 7:
                case 10:
                case 12:
                case 17:
                case 20:
                case 22:
                case 30:
                case 35:
                case 38:
                    break;
                default:
                    if (this.getGroup(cell) == index + 1) {
                        if (this.players[index].cityCount == 1) {
                            this.players[index].ownedCount = cell;
                            break;
                        }

                        if (this.players[index].cityCount > 0) {
                            value = this.getValue(cell);
                            bestValue = this.getValue(this.players[index].ownedCount);
                            if (value > bestValue) {
                                this.players[index].ownedCount = cell;
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Mirrors selectBest but keeps the lowest getValue in freeCount. Here 0 means that no
     * candidate has been seen yet, and the earliest cell again wins a tie.
     */
    public final void selectWorst(int index) {
        int value;
        this.players[index].freeCount = 0;

        for (int cell = 1; cell < 40; ++cell) {
            switch (cell) {
                case 2:
                case 7:
                case 10:
                case 12:
                case 17:
                case 20:
                case 22:
                case 30:
                case 35:
                case 38:
                    break;
                default:
                    if (this.getGroup(cell) == index + 1) {
                        if (this.players[index].cityCount == 1) {
                            this.players[index].freeCount = cell;
                            break;
                        }

                        if (this.players[index].cityCount > 0) {
                            value = this.getValue(cell);
                            if (this.players[index].freeCount == 0) {
                                this.players[index].freeCount = cell;
                            } else if (value < this.getValue(this.players[index].freeCount)) {
                                this.players[index].freeCount = cell;
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Returns 0 for a player with no cities and the best cell for a player with one. Otherwise it
     * draws random cells until it hits one the player owns, so with several cities any owned cell
     * can be returned.
     */
    public final int pickTarget(int index) {
        int cell;
        switch (this.players[index].cityCount) {
            case 0:
                cell = 0;
                break;
            case 1:
                this.selectBest(index);
                cell = this.players[index].ownedCount;
                break;
            default:
                // Loops until getGroup matches, so the result is always a cell owned by this
                // player.
                for (cell = game.randomInt(1, 39); this.getGroup(cell) != index + 1; cell = game.randomInt(1, 39)) {
                    ;
                }
        }

        return cell;
    }

    /**
     * Moves one cell from start, forward when direction is 0 and backward otherwise, then keeps
     * stepping in the same direction until it reaches a cell owned by the player. A single-city
     * player gets its only city without any walking.
     */
    private int findNext(int index, int start, int direction) {
        int cell;
        if (this.players[index].cityCount == 1) {
            this.selectBest(index);
            cell = this.players[index].ownedCount;
        } else {
            if (direction == 0) {
                // Forward steps wrap from 39 to 1, so cell 0 is never reached going forward. For
                // example, a start of 39 gives 1.
                if (start == 39) {
                    cell = 1;
                } else {
                    cell = start + 1;
                }
            } else if (start == 0) {
                cell = 39;
            } else {
                cell = start - 1;
            }

            if (this.state2 != 44) {
                while (this.getGroup(cell) != index + 1) {
                    if (direction == 0) {
                        if (cell == 39) {
                            cell = 1;
                        } else {
                            ++cell;
                        }
                    } else if (cell == 0) {
                        cell = 39;
                    } else {
                        --cell;
                    }
                }
            } else {
                // In state 44 the cell the player stands on (cityLevel >> 1) is also skipped, so
                // the walk always lands on a different owned cell.
                while (this.getGroup(cell) != index + 1 || this.players[index].cityLevel >> 1 == cell) {
                    if (direction == 0) {
                        if (cell == 39) {
                            cell = 1;
                        } else {
                            ++cell;
                        }
                    } else if (cell == 0) {
                        cell = 39;
                    } else {
                        --cell;
                    }
                }
            }
        }

        return cell;
    }

    /**
     * Draws a player's token for its current cursor row; when focused it uses the blink frame
     * and is lifted on blink 0. Otherwise a mark is drawn near the current player when it stands
     * on the focus position.
     */
    private void drawUnit(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        // Standing on focusPos forces the unfocused path, which also draws the icon above the
        // current player.
        if (this.players[currentPlayer].cityLevel == this.focusPos) {
            focused = false;
        }
        int frameIndex;
        if (focused) {
            // Each cursor row owns 8 dataTable entries, made of two 4-entry frames selected by
            // blink. For example, cursor 2 with blink 1 gives frameIndex 20, which reads entries
            // 48 to 51. The unfocused token always uses the second frame, at +4.
            frameIndex = (players[index].cursor << 3) + (game.blink << 2);
        } else {
            frameIndex = (players[index].cursor << 3) + 4;
        }

        // Entries 30 and 31 are the frame's width and height, so the token is centred on x with
        // its bottom at y. For example, width 24 and height 30 at (100, 80) start at (88, 50).
        int drawX = x - (players[index].dataTable[frameIndex + 30] >> 1);
        int drawY = y - players[index].dataTable[frameIndex + 31];

        int clampedX = drawX - offsetX;
        int clampedY = drawY - offsetY;

        if (focused) {
            // On blink 0 the focused token is drawn 10 pixels higher, which makes it bob between
            // the two frames.
            if (game.blink == 0) {
                game.drawImageClipped(graphics, players[index].cityImages[1], clampedX, clampedY - 10, players[index].dataTable[frameIndex + 28], players[index].dataTable[frameIndex + 29], players[index].dataTable[frameIndex + 30], players[index].dataTable[frameIndex + 31]);
            } else {
                game.drawImageClipped(graphics, players[index].cityImages[1], clampedX, clampedY, players[index].dataTable[frameIndex + 28], players[index].dataTable[frameIndex + 29], players[index].dataTable[frameIndex + 30], players[index].dataTable[frameIndex + 31]);
            }
        } else {
            // The icon sits at the current player's own token position. A zeroCounter of 1 uses
            // the 30x10 strip at the image's left edge, and 2 or more uses the 49x27 rectangle
            // starting at x 31.
            if (players[currentPlayer].cityLevel == focusPos && players[currentPlayer].zeroCounter > 0) {
                if (players[currentPlayer].zeroCounter < 2) {
                    game.drawImageClipped(graphics, iconImage, players[currentPlayer].landCount - offsetX - 10, players[currentPlayer].houseCount - offsetY - 5, 0, 0, 30, 10);
                } else {
                    game.drawImageClipped(graphics, iconImage, players[currentPlayer].landCount - offsetX - 25, players[currentPlayer].houseCount - offsetY - 14, 31, 0, 49, 27);
                }
            }
            game.drawImageClipped(graphics, players[index].cityImages[1], clampedX, clampedY, players[index].dataTable[frameIndex + 28], players[index].dataTable[frameIndex + 29], players[index].dataTable[frameIndex + 30], players[index].dataTable[frameIndex + 31]);
        }
        if (focused) {
            drawItem(graphics, players[index].pageIndex, clampedX + (players[index].dataTable[frameIndex + 30] >> 1), clampedY);
        } else {
            // The unfocused token's item and badge sit 4 pixels higher than the focused ones.
            drawItem(graphics, players[index].pageIndex, clampedX + (players[index].dataTable[frameIndex + 30] >> 1), clampedY - 4);
        }
        if (focused) {
            drawBadge(graphics, players[index].pageIndex, clampedX + (players[index].dataTable[frameIndex + 30] >> 1), clampedY);
        } else {
            drawBadge(graphics, players[index].pageIndex, clampedX + (players[index].dataTable[frameIndex + 30] >> 1), clampedY - 4);
        }
    }

    /**
     * Draws a player's icon; when focused and frame5 is at least 4 the raised frame is used.
     */
    public final void drawIcon(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        // Only the focused icon alternates with frame5. At 4 or above it switches to the second
        // rectangle (entries 4 to 7) and rises 5 pixels, and otherwise it uses entries 0 to 3.
        int drawX;
        int drawY;

        if (focused && game.frame5 >= 4) {
            drawX = x - (players[index].dataTable[6] >> 1);
            drawY = y - (players[index].dataTable[7] + 5);
        } else {
            drawX = x - (players[index].dataTable[2] >> 1);
            drawY = y - players[index].dataTable[3];
        }

        // Absolute coordinates skip the camera offset, and they also suppress the badge below.
        if (!absolute) {
            drawX -= offsetX;
            drawY -= offsetY;
        }

        if (focused && game.frame5 >= 4) {
            game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[4], players[index].dataTable[5], players[index].dataTable[6], players[index].dataTable[7]);
        } else {
            game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[0], players[index].dataTable[1], players[index].dataTable[2], players[index].dataTable[3]);
        }

        if (withLabel) {
            if (focused && game.frame5 >= 4) {
                drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[6] >> 1), drawY);
            } else {
                drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[2] >> 1), drawY);
            }
        }

        if (!absolute) {
            if (focused && game.frame5 >= 4) {
                drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[6] >> 1), drawY);
            } else {
                drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[2] >> 1), drawY);
            }
        }
    }

    /**
     * Draws a player's sprite; it is lifted by 5 pixels when frame5 is at least 4.
     */
    public final void drawSprite(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        int drawX;
        int drawY;

        // Both branches centre on entries 8 to 11. From frame5 4 upward the sprite is drawn 5
        // pixels higher whether or not it is focused.
        if (game.frame5 < 4) {
            drawX = x - (players[index].dataTable[10] >> 1);
            drawY = y - players[index].dataTable[11];
        } else {
            drawX = x - (players[index].dataTable[10] >> 1);
            drawY = y - (players[index].dataTable[11] + 5);
        }

        if (!absolute) {
            drawX -= offsetX;
            drawY -= offsetY;
        }

        game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[8], players[index].dataTable[9], players[index].dataTable[10], players[index].dataTable[11]);

        if (withLabel) {
            drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[10] >> 1), drawY);
        }

        if (!absolute) {
            drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[10] >> 1), drawY);
        }
    }

    /**
     * Draws a player's card frame; when focused it alternates with the idle frame by frame5.
     */
    public final void drawCard(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        int drawX;
        int drawY;

        // The focused card shows the idle rectangle (entries 0 to 3) while frame5 is below 4 and
        // the raised card rectangle (entries 12 to 15) from 4 upward. The unfocused card always
        // uses entries 12 to 15.
        if (focused) {
            if (game.frame5 < 4) {
                drawX = x - (players[index].dataTable[2] >> 1);
                drawY = y - players[index].dataTable[3];
            } else {
                drawX = x - (players[index].dataTable[14] >> 1);
                drawY = y - (players[index].dataTable[15] + 5);
            }
        } else {
            drawX = x - (players[index].dataTable[14] >> 1);
            drawY = y - players[index].dataTable[15];
        }

        if (!absolute) {
            drawX -= offsetX;
            drawY -= offsetY;
        }

        if (focused) {
            if (game.frame5 < 4) {
                game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[0], players[index].dataTable[1], players[index].dataTable[2], players[index].dataTable[3]);
            } else {
                game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[12], players[index].dataTable[13], players[index].dataTable[14], players[index].dataTable[15]);
            }
        } else {
            game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[12], players[index].dataTable[13], players[index].dataTable[14], players[index].dataTable[15]);
        }

        if (withLabel) {
            if (focused) {
                if (game.frame5 < 4) {
                    drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[2] >> 1), drawY);
                } else {
                    drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[14] >> 1), drawY);
                }
            } else {
                drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[14] >> 1), drawY);
            }
        }

        if (!absolute) {
            if (focused) {
                if (game.frame5 < 4) {
                    drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[2] >> 1), drawY);
                } else {
                    drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[14] >> 1), drawY);
                }
            } else {
                drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[14] >> 1), drawY);
            }
        }
    }

    /**
     * Draws the bank image behind a player's sprite; the sprite is lifted by 5 pixels on blink 0.
     */
    public final void drawLabel(Graphics graphics, int index, int x, int y, boolean focused, boolean absolute, boolean withLabel) {
        // Centres the player's rectangle from entries 16 to 19 on x with its bottom at y, raised 5
        // pixels on blink 0.
        int drawX = x - (players[index].dataTable[18] >> 1);
        int drawY = y - players[index].dataTable[19];

        if (game.blink == 0) {
            drawY -= 5;
        }

        if (!absolute) {
            drawX -= offsetX;
            drawY -= offsetY;
        }

        // The 29x56 bank image is centred 15 pixels left of the sprite's middle, with its bottom 5
        // pixels below the sprite's bottom. Drawing it first keeps it behind the sprite.
        game.drawImageClipped(graphics, bankImage, drawX + (players[index].dataTable[18] >> 1) - 15, drawY + players[index].dataTable[19] - 56 + 5, 0, 0, 29, 56);
        game.drawImageClipped(graphics, players[index].cityImages[0], drawX, drawY, players[index].dataTable[16], players[index].dataTable[17], players[index].dataTable[18], players[index].dataTable[19]);

        if (withLabel) {
            drawItem(graphics, players[index].pageIndex, drawX + (players[index].dataTable[18] >> 1), drawY);
        }

        if (!absolute) {
            drawBadge(graphics, players[index].pageIndex, drawX + (players[index].dataTable[18] >> 1), drawY);
        }
    }

    /**
     * Draws a player's image centred on x with its bottom at y; the size depends on the player.
     */
    public final void drawState(Graphics g, int index, int x, int y) {
        // Each player index picks the size of the image's top-left rectangle. The x shift is half
        // the width rounded down, so the 25-pixel-wide case uses x - 12. Indexes above 7 draw
        // nothing.
        switch (players[index].index) {
            case 0:
                game.drawImageClipped(g, players[index].cityImages[0], x - 17, y - 23, 0, 0, 34, 23);
                break;
            case 1:
                game.drawImageClipped(g, players[index].cityImages[0], x - 16, y - 20, 0, 0, 32, 20);
                break;
            case 2:
                game.drawImageClipped(g, players[index].cityImages[0], x - 12, y - 26, 0, 0, 25, 26);
                break;
            case 3:
                game.drawImageClipped(g, players[index].cityImages[0], x - 13, y - 23, 0, 0, 27, 23);
                break;
            case 4:
                game.drawImageClipped(g, players[index].cityImages[0], x - 17, y - 26, 0, 0, 34, 26);
                break;
            case 5:
                game.drawImageClipped(g, players[index].cityImages[0], x - 14, y - 20, 0, 0, 28, 20);
                break;
            case 6:
                game.drawImageClipped(g, players[index].cityImages[0], x - 13, y - 20, 0, 0, 27, 20);
                break;
            case 7:
                game.drawImageClipped(g, players[index].cityImages[0], x - 13, y - 21, 0, 0, 27, 21);
        }
    }

    /**
     * Updates the coordinates of the given player's token
     * according to its current location.
     */
    public final void updatePosition(int index) {
        // cityLevel counts two steps per cell, so cell is the board cell. For example, cityLevel
        // 31 is cell 15.
        int cell = players[index].cityLevel >> 1;
        // A level past 78 wraps back to the start, where token coordinates come from the first
        // pair in cellCoords.
        if (players[index].cityLevel > 78) {
            players[index].cityLevel = 0;
            cell = 0;
            players[index].landCount = cellCoords[0];
            players[index].houseCount = cellCoords[1];
        }

        // The x coordinate always comes straight from cellCoords. The y coordinate may be raised
        // below when an owned cell has buildings.
        players[index].landCount = cellCoords[players[index].cityLevel << 1];
        if (game.slot != 0 && this.getGroup(cell) != 0) {
            switch (cell) {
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
                case 38:
                    break;
                default:
                    players[index].houseCount = cellCoords[(players[index].cityLevel << 1) + 1];
                    if (game.slot > 0 && getGroup(cell) > 0) {
                        if (players[getGroup(cell) - 1].effectId != 17 && (!players[getGroup(cell) - 1].ownsFirstSet || cell != 5 && cell != 25 && cell != 39) && (!players[getGroup(cell) - 1].ownsSecondSet || cell != 15 && cell != 28 && cell != 32)) {
                            // The token rises 5 pixels for each step of fieldFour >> 1. For
                            // example, a value of 4 lifts it 10 pixels and a value of 2 or 3 lifts
                            // it 5. Cells whose weight calcWeight doubles always lift it 10.
                            players[index].houseCount -= (getFieldFour(cell) >> 1) * 5;
                        } else {
                            players[index].houseCount -= 10;
                        }
                    }
            }
        } else {
            players[index].houseCount = cellCoords[(players[index].cityLevel << 1) + 1];
        }

        // Outside state 5 the cursor row follows the board quarter. For example, cityLevel 45 is
        // below 60 but not below 40, which gives row 2. drawUnit uses this row to choose the
        // token's frames.
        if (this.state2 != 5) {
            if (players[index].cityLevel < 20) {
                players[index].cursor = 0;
            } else if (players[index].cityLevel < 40) {
                players[index].cursor = 1;
            } else if (players[index].cityLevel < 60) {
                players[index].cursor = 2;
            } else {
                players[index].cursor = 3;
            }

        }
    }

    /**
     * Stops every sound, then plays one of four sounds for the current player's index, chosen by
     * board quarter with the same 20, 40 and 60 bounds as the cursor row. For example, index 1 at
     * position 50 plays 14. Indexes above 7 leave everything silent.
     */
    public final void showStatus() {
        int position = players[currentPlayer].cityLevel;
        game.sound.stopSound();
        switch (players[currentPlayer].index) {
            case 0:
                if (position < 20) {
                    game.sound.playSound(28, true);
                } else if (position < 40) {
                    game.sound.playSound(29, true);
                } else if (position < 60) {
                    game.sound.playSound(30, true);
                } else {
                    game.sound.playSound(31, true);
                }
                break;
            case 1:
                if (position < 20) {
                    game.sound.playSound(12, true);
                } else if (position < 40) {
                    game.sound.playSound(13, true);
                } else if (position < 60) {
                    game.sound.playSound(14, true);
                } else {
                    game.sound.playSound(15, true);
                }
                break;
            case 2:
                if (position < 20) {
                    game.sound.playSound(40, true);
                } else if (position < 40) {
                    game.sound.playSound(41, true);
                } else if (position < 60) {
                    game.sound.playSound(42, true);
                } else {
                    game.sound.playSound(43, true);
                }
                break;
            case 3:
                if (position < 20) {
                    game.sound.playSound(24, true);
                } else if (position < 40) {
                    game.sound.playSound(25, true);
                } else if (position < 60) {
                    game.sound.playSound(26, true);
                } else {
                    game.sound.playSound(27, true);
                }
                break;
            case 4:
                if (position < 20) {
                    game.sound.playSound(36, true);
                } else if (position < 40) {
                    game.sound.playSound(37, true);
                } else if (position < 60) {
                    game.sound.playSound(38, true);
                } else {
                    game.sound.playSound(39, true);
                }
                break;
            case 5:
                if (position < 20) {
                    game.sound.playSound(16, true);
                } else if (position < 40) {
                    game.sound.playSound(17, true);
                } else if (position < 60) {
                    game.sound.playSound(18, true);
                } else {
                    game.sound.playSound(19, true);
                }
                break;
            case 6:
                if (position < 20) {
                    game.sound.playSound(20, true);
                } else if (position < 40) {
                    game.sound.playSound(21, true);
                } else if (position < 60) {
                    game.sound.playSound(22, true);
                } else {
                    game.sound.playSound(23, true);
                }
                break;
            case 7:
                if (position < 20) {
                    game.sound.playSound(32, true);
                } else if (position < 40) {
                    game.sound.playSound(33, true);
                } else if (position < 60) {
                    game.sound.playSound(34, true);
                } else {
                    game.sound.playSound(35, true);
                }
        }

    }

    /**
     * Checks whether the cell held in amount belongs to the given player slot, using the same
     * getGroup == index + 1 rule as the scans above.
     */
    private boolean isOwnedBy(int index) {
        return this.getGroup(this.amount) == index + 1;
    }

    /*
     * Draws the board's cell information panels and the dice, and holds the turn logic that picks a
     * player's next step from their funds and who owns each cell. Cell ownership comes from getGroup,
     * which returns 0 for an unowned cell and otherwise a player number one above that player's index
     * in players. initBoard must run first because it allocates every per-die array. prepareRoll then
     * fills and positions the two dice, and drawDice draws them. canUpgrade and findTargetCell read
     * the current player's funds against the price tables, and decideAction and the turn code act on
     * the results.
     */
 // name of each cell

	/**
	 * Each cell has four ints in cellCoords starting at cell << 2, with X at base and Y at base +
	 * 1. The 85 by 45 black panel sits 40 pixels left of and 80 above that point, and text rows
	 * fall at +2, +17 and +32. Cells 19, 20 and 21 put the panel 90 pixels lower. For cell 7 at
	 * (200, 300) with zero offsets, the panel starts at (160, 220).
	 */
	public final void drawCellInfo(Graphics g, int cell, boolean isPlayer) {
		int base = cell << 2;
		int owner = getGroup(cell);
		int ownerX4 = cellCoords[base + 1];

		switch (cell) {
		case 0:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setMargins(0, game.screenW);
			game.drawText(g, "出发地", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			game.drawText(g, "每回通过时", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
			game.drawText(g, "月薪20万元", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			return;
		case 2:
		case 7:
		case 12:
		case 17:
		case 22:
		case 35:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setMargins(0, game.screenW);
			game.drawText(g, "黄金钥匙", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			game.drawText(g, "连击成功时", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
			game.drawText(g, "100万元", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			return;
		case 10:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setMargins(0, game.screenW);
			game.drawText(g, "无人岛", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			game.drawText(g, "3回合被关", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
			game.drawText(g, "逃脱方法 双倍", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			return;
		case 19:
		case 21:
			// Raises the panel above an owned cell's building. effectId 17 lifts it by 10, and
			// otherwise a getFieldFour value of 4 lifts it by (4 >> 1) * 5 = 10.
			if (game.slot > 0 && getGroup(cell) > 0) {
				if (players[getGroup(cell) - 1].effectId == 17) {
					ownerX4 -= 10;
				} else if (getFieldFour(cell) > 1) {
					ownerX4 -= (getFieldFour(cell) >> 1) * 5;
				}
			}
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80 + 90, 85, 45);
			game.text.setMargins(0, game.screenW);
			if (owner == 0) {
				game.drawText(g, "没有所有者", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2 + 90);
				game.drawText(g, landNames[cell], cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17 + 90);
				game.drawText(g, "土地费" + baseValue[cell] + "万元", cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 32 + 90);
			} else {
				// owner is at least 1 here, so owner - 1 is the owner's index in players.
				game.drawText(g, "所有者" + players[owner - 1].label, cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 2 + 90);
				game.drawText(g, landNames[cell], cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17 + 90);
				game.drawText(g, "通行费" + computeSlotValue(cell) + "万元", cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 32 + 90);
			}
			return;
		case 20:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80 + 90, 85, 45);
			game.text.setMargins(0, game.screenW);
			game.drawText(g, "社会福利基金", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2 + 90);
			game.drawText(g, "总基金额", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17 + 90);
			game.drawText(g, fund + "万元", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32 + 90);
			return;
		case 30:
			// centerOnSlot runs every time this panel is drawn, before any of the panel's
			// coordinates are used.
			centerOnSlot(30);
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setMargins(0, game.screenW);
			game.drawText(g, "宇宙旅行", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			// isPlayer picks the prompt. A human is told to choose a destination with the left and
			// right keys, and anyone else gets the cost notice.
			if (isPlayer) {
				game.drawText(g, "利用左右键", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
				game.drawText(g, "选择旅行目的地.", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			} else {
				game.drawText(g, "下回合宇宙旅行", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
				game.drawText(g, "旅行费用 20万元", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 32);
			}
			return;
		case 38:
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setMargins(0, game.screenW);
			game.drawText(g, "社会福利基金", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
			game.drawText(g, "(接收处)", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
			return;
		default:
			if (game.slot > 0 && getGroup(cell) > 0) {
				if (players[getGroup(cell) - 1].effectId == 17) {
					ownerX4 -= 10;
				} else if ((players[getGroup(cell) - 1].ownsFirstSet)
						&& (cell == 5 || cell == 25 || cell == 39)) {
					ownerX4 -= 10;
				} else if ((players[getGroup(cell) - 1].ownsSecondSet)
						&& (cell == 15 || cell == 28 || cell == 32)) {
					ownerX4 -= 10;
				} else if (getFieldFour(cell) > 1) {
					ownerX4 -= (getFieldFour(cell) >> 1) * 5;
				}
			}
			g.setColor(0, 0, 0);
			GameCanvas.fillClipRectAlt(g, cellCoords[base] - offsetX - 40, ownerX4 - offsetY - 80, 85, 45);
			game.text.setMargins(0, game.screenW);
			if (owner == 0) {
				game.drawText(g, "没有所有者", cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 2);
				game.drawText(g, landNames[cell], cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
				game.drawText(g, "土地费" + baseValue[cell] + "万元", cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 32);
			} else {
				game.drawText(g, "所有者" + players[owner - 1].label, cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 2);
				game.drawText(g, landNames[cell], cellCoords[base] - offsetX - 37, ownerX4 - offsetY - 80 + 17);
				game.drawText(g, "通行费" + computeSlotValue(cell) + "万元", cellCoords[base] - offsetX - 37,
						ownerX4 - offsetY - 80 + 32);
			}
			return;
		}
	}

	/**
	 * Prices are indexed by cityLevel >> 1, so cityLevel 4 or 5 both read index 2. Steps other
	 * than 1 to 3 always return false.
	 */
	public final boolean canUpgrade(int verticalStep) {
		return (verticalStep == 1 && players[currentPlayer].funds >= buyCostLow[players[currentPlayer].cityLevel >> 1])
				|| (verticalStep == 2
						&& players[currentPlayer].funds >= buildingPrices[players[currentPlayer].cityLevel >> 1])
				|| (verticalStep == 3
						&& players[currentPlayer].funds >= buyCostHigh[players[currentPlayer].cityLevel >> 1]);
	}

	/**
	 * Tries the dearest upgrade first, so a player who can afford step 3 never gets the cheaper
	 * states. With no affordable step, the menu selection is cleared before entering state 29.
	 */
	public final void decideAction() {
		if (canUpgrade(3)) {
			beginTurn(50);
		} else {
			if (canUpgrade(2)) {
				beginTurn(49);
			} else {
				if (canUpgrade(1)) {
					beginTurn(48);
				} else {
					menuIndex = 0;
					lastSelected = 0;
					beginTurn(29);
				}
			}
		}
	}

	/**
	 * Scans from cell 39 down to 1, skipping cells that cannot be bought. It returns the
	 * highest-numbered unowned cell the current player can pay for. Cell 0 is never checked, so 0
	 * doubles as the result when nothing qualifies.
	 */
	public final int findTargetCell() {
		for (int cell = 39; cell > 0; cell--) {
			switch (cell) {
			case 2:
			case 7:
			case 10:
			case 12:
			case 17:
			case 20:
			case 22:
			case 30:
			case 35:
			case 38:
				break;
			default:
				if (getGroup(cell) == 0 && players[currentPlayer].funds >= baseValue[cell]) {
					return cell;
				}
			}
		}
		// Falls back to cell 20 only when no land is affordable and the fund holds money.
		if (fund > 0) {
			return 20;
		}
		return 0;
	}

	/**
	 * Both flags are recomputed from current ownership on every call, so selling or losing any one
	 * cell of a trio clears the flag.
	 */
	private void updateMonopoly(int playerIndex) {
		if (getGroup(5) == playerIndex + 1 && getGroup(25) == playerIndex + 1 && getGroup(39) == playerIndex + 1) {
			players[playerIndex].ownsFirstSet = true;
		} else {
			players[playerIndex].ownsFirstSet = false;
		}
		if (getGroup(15) == playerIndex + 1 && getGroup(28) == playerIndex + 1 && getGroup(32) == playerIndex + 1) {
			players[playerIndex].ownsSecondSet = true;
		} else {
			players[playerIndex].ownsSecondSet = false;
		}
	}

	/**
	 * Every per-die array has two entries, one per die. dice starts at 1 and 1, so the first
	 * drawDice shows real faces. Because rollDiceOutcome only fills faces that are 0, these
	 * starting values survive until something sets a die to 0.
	 */
	public final void initBoard() {
		dieStopFrames = new int[2];
		dice = new int[2]; // dice values
		buildings = new int[2]; // dice X coordinate
		diceY = new int[2]; // dice Y coordinate
		counts = new int[2];
		eventTimer = new int[2];
		trailX = new int[2][5];
		trailY = new int[2][5];
		baseValues = new int[2];
		arrears = new int[2];
		cellWidths = new int[2];
		bonuses = new int[2];
		bonusValues = new int[2];
		placedLevels = new int[2];
		cellXs = new int[6];
		cellYs = new int[6];

		lastIndex = 0;
		boundX = game.screenW;
		limit = 16;
		fontIndex = game.screenH;
		dice[1] = 1;
		dice[0] = 1;

		// width and height of each face in the dice sheet
		cellXs[0] = 44;
		cellXs[1] = 45;
		cellXs[2] = 43;
		cellXs[3] = 47;
		cellXs[4] = 46;
		cellXs[5] = 40;
		cellYs[0] = 43;
		cellYs[1] = 47;
		cellYs[2] = 52;
		cellYs[3] = 46;
		cellYs[4] = 50;
		cellYs[5] = 48;

		baseValues[0] = 22;
		baseValues[1] = 22;
		arrears[0] = 22;
		arrears[1] = 22;
	}

	/**
	 * Only dice whose value is 0 are rolled. range1 picks a pair of faces and range2 picks one
	 * face of that pair at 50. Modes 1 to 5 favour faces 1 and 2, modes 6 to 10 favour 3 and 4,
	 * and modes 11 to 15 favour 5 and 6. Modes 5, 10 and 15 use a 50/25/25 split instead of
	 * 70/15/15 or 60/20/20. Any other mode leaves the die unchanged.
	 */
	private void rollDiceOutcome() {
		int ownerX4 = 0;
		int owner = 0;

		for (int i = 0; i < 2; i++) {
			if (dice[i] == 0) {
				int range1 = game.randomInt(0, 100);
				int range2 = game.randomInt(0, 100);
				switch (diceMode) {
				case 1:
				case 2:
					// With range1 40 and range2 60 the die becomes 2. With range1 90 and range2 10
					// it becomes 5.
					if (range1 < 70) {
						if (range2 < 50) {
							dice[i] = 1;
							// Each break leaves the switch, so no case falls through into the next
							// mode's table.
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else if (range1 < 85) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 3:
				case 4:
					if (range1 < 60) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else if (range1 < 80) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 5:
					if (range1 < 50) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else if (range1 < 75) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 6:
				case 7:
					if (range1 < 70) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else if (range1 < 85) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 8:
				case 9:
					if (range1 < 60) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else if (range1 < 80) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 10:
					if (range1 < 50) {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					} else if (range1 < 75) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					}
				case 11:
				case 12:
					if (range1 < 70) {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					} else if (range1 < 85) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					}
				case 13:
				case 14:
					if (range1 < 60) {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					} else if (range1 < 80) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					}
				case 15:
					if (range1 < 50) {
						if (range2 < 50) {
							dice[i] = 5;
							break;
						} else {
							dice[i] = 6;
							break;
						}
					} else if (range1 < 75) {
						if (range2 < 50) {
							dice[i] = 1;
							break;
						} else {
							dice[i] = 2;
							break;
						}
					} else {
						if (range2 < 50) {
							dice[i] = 3;
							break;
						} else {
							dice[i] = 4;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The dice are placed 29 pixels either side of centerX - 34, which puts them 58 pixels apart
	 * on the same row.
	 */
	private void prepareRoll() {
		int owner = 0;
		buildings[0] = game.centerX - 34 - 29;
		diceY[0] = diceY[1] = game.centerY - 36;
		buildings[1] = game.centerX - 34 + 29;
		bounceCount = 0;
		// A mode of 0 would match no table in rollDiceOutcome, so it is promoted to mode 1 before
		// rolling.
		if (diceMode == 0) {
			diceMode = 1;
		}
		rollDiceOutcome();
		// While a streak is running and the two dice match, a 50 percent draw decides whether
		// the dice are cleared and rollDiceOutcome is called a second time.
		if (streak > 0) {
			if (dice[0] == dice[1]) {
				int controlMode = game.randomInt(0, 100);
				if (controlMode < 50) {
					dice[0] = dice[1] = 0;
					rollDiceOutcome();
				}
			}
		}
		// A player's itemInUse selects a one-off dice override. Value 1 redraws the second die until
		// the sum is at most 7, so a first die of 6 forces the second to be 1. Value 2 redraws
		// until the sum is at least 7.
		if (players[currentPlayer].itemInUse == 1) {
			dice[0] = game.randomInt(1, 6);
			do {
				dice[1] = game.randomInt(1, 6);
			} while (dice[0] + dice[1] > 7); // control dice (sum ≤ 7)
		} else {
			if (players[currentPlayer].itemInUse == 2) {
				dice[0] = game.randomInt(1, 6);
				do {
					dice[1] = game.randomInt(1, 6);
				} while (dice[0] + dice[1] < 7); // control dice (sum ≥ 7)
			} else {
				if (players[currentPlayer].itemInUse == 3) {
					dice[0] = game.randomInt(1, 6);
					dice[0] = dice[1]; // force doubles
				}
			}
		}
		// Clearing offsetY here makes any override apply to a single roll only.
		players[currentPlayer].itemInUse = 0;
		for (int d = 0; d < 2; d++) {
			// Both values start at 60, so dieStopFrames is always set to 60.
			cellWidths[d] = bonuses[d] = 60;
			if (cellWidths[d] < bonuses[d]) {
				dieStopFrames[d] = cellWidths[d];
			} else {
				dieStopFrames[d] = bonuses[d];
			}
			for (int e = 0; e < 5; e++) {
				trailX[d][e] = trailY[d][e] = 0;
			}
			// A 50 percent draw flips both signs for this die.
			int controlMode = game.randomInt(0, 10);
			if (controlMode < 5) {
				cellWidths[d] = -cellWidths[d];
				bonuses[d] = -bonuses[d];
			}
			counts[d] = eventTimer[d] = placedLevels[d] = bonusValues[d] = 0;
		}
		// If both dice drew the same cellWidths sign, the second die's sign is flipped so the two
		// always differ. bonuses is not adjusted by this step.
		if (cellWidths[0] == cellWidths[1]) {
			cellWidths[1] = -cellWidths[0];
		}
	}

	/**
	 * A face of 0 draws a new random face on every call, so a die still waiting on its outcome
	 * appears to tumble. Faces outside 1 to 6 draw nothing. Each face is drawn roughly centred on
	 * (dx, dy) using half its size.
	 */
	public final void drawDice(Graphics g, int face, int dx, int dy) {
		if (face == 0) {
			face = game.randomInt(1, 6);
		}
		switch (face) {
		case 1:
			// The six faces sit in one row of diceImage, and each starts one pixel after the
			// previous one ends. For example, face 2 starts at 0 + 44 + 1 = 45.
			game.drawImageClipped(g, diceImage, dx - 22, dy - 21, 0, 0, 44, 43);
			return;
		case 2:
			game.drawImageClipped(g, diceImage, dx - 22, dy - 23, 45, 0, 45, 47);
			return;
		case 3:
			game.drawImageClipped(g, diceImage, dx - 21, dy - 26, 91, 0, 43, 52);
			return;
		case 4:
			game.drawImageClipped(g, diceImage, dx - 23, dy - 23, 135, 0, 47, 46);
			return;
		case 5:
			game.drawImageClipped(g, diceImage, dx - 23, dy - 25, 183, 0, 46, 50);
			return;
		case 6:
			game.drawImageClipped(g, diceImage, dx - 20, dy - 24, 230, 0, 40, 48);
			return;
		default:
			return;
		}
	}

	/**
	 * After this call players and hud are null, so both must be rebuilt before drawCellInfo,
	 * prepareRoll or any turn logic runs again.
	 */
	private void releaseImages() {
		breadIcon = bankImage = badgeIcon = barImage = boardImage = effectImage = cardImage2 = null;
		hud = null;
		players = null;
	}

    /*
     * Draws the in-game heads-up panel for the current player and the square board minimap, and holds
     * the per-turn state that the turn methods change. The render helpers all read
     * `players[currentPlayer]` plus frame counters on `game` (`blink`, `frame5`), so blinking comes
     * from redraws across frames rather than from state kept here. GameScreen cells are stored in `buffer`
     * as fixed six-character decimal entries read and written through the digit accessors.
     * `drawTimeMarks` colours cells by entry digit 0, and `drawBackdrop` rewrites digit 4. The
     * mutators (`addBread`, `addFatigue`, `receiveMoney`, `payMoney`, `setLevel`) change the
     * current player and then hand off by setting `state` or calling `beginTurn` with a fixed code.
     */
	/**
	 * Each case draws a full frame from one region of the ground image, then overlays a strip
	 * fatigue*3 pixels tall whose top is at frameHeight - fatigue*3, so the strip grows upward 3 pixels
	 * per point; e.g. case 0 with fatigue 4 draws a 12-pixel strip from 19. At fatigue 10, which
	 * `addFatigue` never exceeds, the whole top frame blinks instead.
	 */
	private void drawFatigueGauge(Graphics graphics) {
		switch (players[currentPlayer].index) {
			case 0: // '\0'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 32, 34, 31);
				if (players[currentPlayer].fatigue < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 31 - players[currentPlayer].fatigue * 3, 0,
							31 - players[currentPlayer].fatigue * 3, 34, players[currentPlayer].fatigue * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 34, 31);
				}
				break;

			case 1: // '\001'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 29, 32, 28);
				if (players[currentPlayer].fatigue < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 28 - players[currentPlayer].fatigue * 3, 0,
							28 - players[currentPlayer].fatigue * 3, 32, players[currentPlayer].fatigue * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 32, 28);
				}
				break;

			case 2: // '\002'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 35, 25, 34);
				if (players[currentPlayer].fatigue < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 34 - players[currentPlayer].fatigue * 3, 0,
							34 - players[currentPlayer].fatigue * 3, 25, players[currentPlayer].fatigue * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 25, 34);
				}
				break;

			case 3: // '\003'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 32, 27, 31);
				if (players[currentPlayer].fatigue < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 31 - players[currentPlayer].fatigue * 3, 0,
							31 - players[currentPlayer].fatigue * 3, 27, players[currentPlayer].fatigue * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 27, 31);
				}
				break;

			case 4: // '\004'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 35, 34, 34);
				if (players[currentPlayer].fatigue < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 34 - players[currentPlayer].fatigue * 3, 0,
							34 - players[currentPlayer].fatigue * 3, 34, players[currentPlayer].fatigue * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 34, 34);
				}
				break;

			case 5: // '\005'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 29, 30, 28);
				if (players[currentPlayer].fatigue < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 28 - players[currentPlayer].fatigue * 3, 0,
							28 - players[currentPlayer].fatigue * 3, 30, players[currentPlayer].fatigue * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 30, 28);
				}
				break;

			case 6: // '\006'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 29, 27, 28);
				if (players[currentPlayer].fatigue < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 28 - players[currentPlayer].fatigue * 3, 0,
							28 - players[currentPlayer].fatigue * 3, 27, players[currentPlayer].fatigue * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 27, 28);
				}
				break;

			case 7: // '\007'
				game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 30, 27, 29);
				if (players[currentPlayer].fatigue < 10) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 29 - players[currentPlayer].fatigue * 3, 0,
							29 - players[currentPlayer].fatigue * 3, 27, players[currentPlayer].fatigue * 3);
				} else if (game.blink == 0) {
					game.drawImageClipped(graphics, players[currentPlayer].groundImage, 1, 1, 0, 0, 27, 29);
				}
				break;
		}
		// Hit points, then points; the points icon switches between two crops at `frame5` 4.
		game.drawImageClipped(graphics, game.numberIcon, 36, 1, 99, 0, 13, 10);
		game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].cityCount).toString(), 50, 1, 1);
		if (game.frame5 < 4) {
			game.drawImageClipped(graphics, game.effects.moneyIcon, 36, 12, 13, 0, 12, 13);
		} else {
			game.drawImageClipped(graphics, game.effects.moneyIcon, 40, 12, 26, 0, 4, 13);
		}
		game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].funds).toString(), 50, 13, 0);
		if (players[currentPlayer].taxRate > 0) {
			// The bar source row is `(frame5/4) << 4`: `frame5` 0 to 3 selects row 0, and 4 to 7
			// selects row 16.
			game.drawImageClipped(graphics, barImage, 36, 26, 0, (game.frame5 / 4) << 4, 49, 15);
		}
		// This bar moves right to x 86 when the tax bar already takes x 36, so the two never
		// overlap.
		if (players[currentPlayer].state > 0) {
			if (players[currentPlayer].taxRate > 0) {
				game.drawImageClipped(graphics, barImage, 86, 26, 50, (game.frame5 / 4) << 4, 33, 15);
			} else {
				game.drawImageClipped(graphics, barImage, 36, 26, 50, (game.frame5 / 4) << 4, 33, 15);
			}
		}
		// The slot picks the lower panel: time in slot 0, bread and progress in slot 1, `amount`
		// in slot 2.
		if (game.slot == 0) {
			game.drawImageClipped(graphics, cardImage2, 1, 40, 0, 0, 15, 15);
			// Time below 11 blinks with `game.blink`, and a negative value draws a fixed icon
			// instead of digits.
			if (game.playerHp >= 0) {
				if (game.playerHp < 11) {
					if (game.blink == 0) {
						game.drawTime(graphics, game.playerHp, 17, 42);
					}
				} else {
					game.drawTime(graphics, game.playerHp, 17, 42);
				}
			} else {
				game.drawImageClipped(graphics, game.numberIcon, 17, 42, 173, 0, 32, 12);
			}
		} else if (game.slot == 1) {
			game.drawImageClipped(graphics, breadIcon, 1, 40, 27, 0, 15, 14);
			game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].bread).toString(), 17, 42, 1);
		} else if (game.slot == 2) {
			game.drawImageClipped(graphics, game.numberIcon, 1, 40, 113, 0, 12, 9);
			game.drawImageClipped(graphics, game.numberIcon, 14, 40, 36, 0, 11, 10);
			game.drawNumber(graphics, (new StringBuffer()).append(amount).toString(), 25, 40, 3);
		}
		if (streak > 0 && game.blink == 0) {
			game.drawImageClipped(graphics, badgeIcon, 1, 16, 0, 12, 37, 11);
		}
		if (game.slot == 1) {
			game.drawImageClipped(graphics, cardImage2, 4, 55, 0, 0, 9, 17);
			graphics.setColor(255, 255, 255);
			GameCanvas.fillClipRect(graphics, 17, 66, 38, 6);
			graphics.setColor(0, 0, 0);
			GameCanvas.fillClipRect(graphics, 18, 67, 36, 4);
			graphics.setColor(206, 16, 253);
			// The bar is 36 pixels wide and fills fully when score equals `scoreGoal`; otherwise the
			// width is `(36/scoreGoal)*score` in integer steps, e.g. scoreGoal 5 and score 2 give 7*2 = 14
			// pixels.
			if (scoreGoal == players[currentPlayer].score) {
				GameCanvas.fillClipRect(graphics, 18, 67, 36, 4);
			} else {
				GameCanvas.fillClipRect(graphics, 18, 67, (36 / scoreGoal) * players[currentPlayer].score, 4);
			}
			// The separator and total shift 10 pixels right only when both `scoreGoal` and score have
			// two digits, making room for the wider score.
			if (scoreGoal < 10) {
				game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].score).toString(), 17, 55, 3);
				game.drawImageClipped(graphics, game.numberIcon, 28, 55, 126, 0, 7, 10);
				game.drawNumber(graphics, (new StringBuffer()).append(scoreGoal).toString(), 36, 55, 3);
			} else if (players[currentPlayer].score < 10) {
				game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].score).toString(), 17, 55, 3);
				game.drawImageClipped(graphics, game.numberIcon, 28, 55, 126, 0, 7, 10);
				game.drawNumber(graphics, (new StringBuffer()).append(scoreGoal).toString(), 36, 55, 3);
			} else {
				game.drawNumber(graphics, (new StringBuffer()).append(players[currentPlayer].score).toString(), 17, 55, 3);
				game.drawImageClipped(graphics, game.numberIcon, 38, 55, 126, 0, 7, 10);
				game.drawNumber(graphics, (new StringBuffer()).append(scoreGoal).toString(), 46, 55, 3);
			}
		}
		// The 56x56 board sits in the top-right corner. The cell marks and markers below use the
		// same origin, and the `MapRenderer` marker is centred at `screenW-28`, 28.
		game.drawImageClipped(graphics, boardImage, game.screenW - 57, 1, 0, 0, 56, 56);
		drawTimeMarks(graphics);
		// Other players are drawn first; the current player goes last, only on `frame5` below 4,
		// so it blinks on top.
		for (int i = 0; i < 4; i++) {
			if (game.partySlots[i] > 0 && i != currentPlayer) {
				drawSlotMarker(graphics, i);
			}
		}

		if (game.frame5 < 4) {
			drawSlotMarker(graphics, currentPlayer);
		}
		// The marker follows a live cursor only while a menu is open (`menuIndex` in state 30, the
		// knead or battle cursor in states 32 and 33 with their extra conditions). Otherwise it
		// shows `cityLevel >> 1`.
		if (state2 == 30) {
			MapRenderer.drawCityName(graphics, game.screenW - 28, 28, menuIndex);
		} else if (state2 == 32) {
			if (players[currentPlayer].itemInUse == 7 || players[currentPlayer].itemInUse == 16) {
				if (eventDialog.step == 1 || eventDialog.step == 2) {
					MapRenderer.drawCityName(graphics, game.screenW - 28, 28, eventDialog.selected);
				} else {
					MapRenderer.drawCityName(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
				}
			} else {
				MapRenderer.drawCityName(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
			}
		} else if (state2 == 33) {
			if (players[currentPlayer].index == 1 || players[currentPlayer].index == 2) {
				if (skillScreen.phase == 1 || skillScreen.phase == 2) {
					MapRenderer.drawCityName(graphics, game.screenW - 28, 28, skillScreen.target);
				} else {
					MapRenderer.drawCityName(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
				}
			} else {
				MapRenderer.drawCityName(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
			}
		} else {
			MapRenderer.drawCityName(graphics, game.screenW - 28, 28, players[currentPlayer].cityLevel >> 1);
		}
	}

	private void drawItem(Graphics graphics, int i, int j, int k) {
		// The 20x11 crop is chosen by player index at 21-pixel steps. The current player's badge
		// blinks with `frame5`, while others stay on.
		if (players[i].pageIndex != currentPlayer || game.frame5 < 4) {
			game.drawImageClipped(graphics, badgeIcon, j - 10, k - 16, i * 21, 0, 20, 11);
		}
	}

	private void drawBadge(Graphics graphics, int i, int j, int k) {
		// `effectId` 17, 18 and 19 each pick an effect animated by `frame5`; any other value draws
		// nothing.
		if (players[i].effectId == 17) {
			game.drawImageClipped(graphics, effectImage, j - 5, k - 30, 0, 37, 10, 12);
			if (game.frame5 > 2) {
				game.drawImageClipped(graphics, effectImage, j, k - 45, 11, 37, 13, 20);
			}
		} else if (players[i].effectId == 18) {
			if (game.frame5 < 2) {
				game.drawImageClipped(graphics, effectImage, j - 14, k - 13, 32, 0, 28, 43);
			} else if (game.frame5 < 4) {
				game.drawImageClipped(graphics, effectImage, j - 14, k - 10, 32, 44, 28, 40);
			}
		} else if (players[i].effectId == 19) {
			if (game.frame5 < 2) {
				game.drawImageClipped(graphics, effectImage, j, k - 18 - 1, 0, 0, 10, 15);
			} else {
				game.drawImageClipped(graphics, effectImage, j - 9, k - 18 - 36 - 1, 11, 0, 19, 36);
			}
		}
	}

	/**
	 * Maps the 40 board cells to a square ring of 4-pixel dots on a 5-pixel pitch, 10 per side,
	 * using the same offsets as `drawSlotMarker`. Cells 0 to 9 run right to left along the bottom,
	 * 10 to 19 go up the left, 20 to 29 run left to right along the top, and 30 to 39 go down the
	 * right. E.g. cell 13 lands at x `screenW-56`, y 37.
	 */
	private void drawTimeMarks(Graphics graphics) {
		for (int i = 0; i < 40; i++) {
			// Group 0 draws nothing, and groups 1 to 4 use the same colours as players 0 to 3 in
			// `drawSlotMarker`.
			if (getGroup(i) > 0) {
				if (getGroup(i) == 1) {
					graphics.setColor(255, 252, 0);
				} else if (getGroup(i) == 2) {
					graphics.setColor(0, 252, 255);
				} else if (getGroup(i) == 3) {
					graphics.setColor(230, 62, 255);
				} else if (getGroup(i) == 4) {
					graphics.setColor(24, 255, 0);
				}
				if (i < 10) {
					GameCanvas.fillClipRect(graphics, (game.screenW - 6) - i * 5, 52, 4, 4);
				} else if (i < 20) {
					GameCanvas.fillClipRect(graphics, game.screenW - 56, 52 - (i - 10) * 5, 4, 4);
				} else if (i < 30) {
					GameCanvas.fillClipRect(graphics, (game.screenW - 56) + (i - 20) * 5, 2, 4, 4);
				} else if (i < 40) {
					GameCanvas.fillClipRect(graphics, game.screenW - 6, 2 + (i - 30) * 5, 4, 4);
				}
			}
		}

	}

	private void drawSlotMarker(Graphics graphics, int i) {
		// The cell is half of `cityLevel`, e.g. level 25 gives cell 12 on the left side at y 40.
		// Cells 40 and above draw nothing.
		int j = 0;
		if ((j = players[i].cityLevel >> 1) < 10) {
			// A grey 8x8 square, then a 6x6 player-coloured square inset by 1 pixel, placed 2
			// pixels outside the `drawTimeMarks` dot for the same cell.
			graphics.setColor(99, 101, 99);
			GameCanvas.fillClipRect(graphics, (game.screenW - 8) - j * 5, 50, 8, 8);
			if (i == 0) {
				graphics.setColor(255, 252, 0);
			} else if (i == 1) {
				graphics.setColor(0, 252, 255);
			} else if (i == 2) {
				graphics.setColor(230, 62, 255);
			} else if (i == 3) {
				graphics.setColor(24, 255, 0);
			}
			GameCanvas.fillClipRect(graphics, (game.screenW - 7) - j * 5, 51, 6, 6);
		} else if (j < 20) {
			graphics.setColor(99, 101, 99);
			GameCanvas.fillClipRect(graphics, game.screenW - 58, 50 - (j - 10) * 5, 8, 8);
			if (i == 0) {
				graphics.setColor(255, 252, 0);
			} else if (i == 1) {
				graphics.setColor(0, 252, 255);
			} else if (i == 2) {
				graphics.setColor(230, 62, 255);
			} else if (i == 3) {
				graphics.setColor(24, 255, 0);
			}
			GameCanvas.fillClipRect(graphics, game.screenW - 57, 51 - (j - 10) * 5, 6, 6);
		} else if (j < 30) {
			graphics.setColor(99, 101, 99);
			GameCanvas.fillClipRect(graphics, (game.screenW - 58) + (j - 20) * 5, 0, 8, 8);
			if (i == 0) {
				graphics.setColor(255, 252, 0);
			} else if (i == 1) {
				graphics.setColor(0, 252, 255);
			} else if (i == 2) {
				graphics.setColor(230, 62, 255);
			} else if (i == 3) {
				graphics.setColor(24, 255, 0);
			}
			graphics.fillRect((game.screenW - 57) + (j - 20) * 5, 1, 6, 6);
		} else if (j < 40) {
			graphics.setColor(99, 101, 99);
			GameCanvas.fillClipRect(graphics, game.screenW - 8, 0 + (j - 30) * 5, 8, 8);
			if (i == 0) {
				graphics.setColor(255, 252, 0);
			} else if (i == 1) {
				graphics.setColor(0, 252, 255);
			} else if (i == 2) {
				graphics.setColor(230, 62, 255);
			} else if (i == 3) {
				graphics.setColor(24, 255, 0);
			}
			GameCanvas.fillClipRect(graphics, game.screenW - 7, 1 + (j - 30) * 5, 6, 6);
		}
	}

	/**
	 * Must run before `computeLayout`, which writes into these arrays.
	 */
	private void initArrays() {
		posX = new int[10];
		posY = new int[10];
		frames = new int[10];
		heights = new int[10];
		for (int i = 0; i < 7; i++) {
			frames[i] = i;
		}

		imgMenuText = GameCanvas.loadImage("natural_effect");
	}

	/**
	 * With `centerX` 120, `posX` gets 120, 160 and 320; `posY[4..6]` split `screenHeight` into
	 * thirds, and each height is a quarter of its `posX`.
	 */
	private void computeLayout() {
		posX[0] = game.centerX;
		posX[1] = game.centerX + game.centerX / 3;
		posX[2] = (game.centerX + game.centerX / 3) << 1;
		posX[3] = posX[4] = posX[5] = posX[6] = game.screenW;
		posY[0] = posY[1] = posY[2] = posY[3] = 0;
		posY[4] = game.screenH / 3;
		posY[5] = (game.screenH / 3) << 1;
		posY[6] = game.screenH;
		heights[0] = posX[0] / 4;
		heights[1] = posX[1] / 4;
		heights[2] = posX[2] / 4;
		heights[3] = posX[3] / 4;
		heights[4] = posX[4] / 4;
		heights[5] = posX[5] / 4;
		heights[6] = posX[6] / 4;
	}

	/**
	 * Dims the screen on most frames and puts random values into the fourth digit of nine entries
	 * of the current menu row.
	 */
	private void drawBackdrop(Graphics graphics) {
		if (game.randomInt(0, 100) > 10) {
			graphics.setColor(0, 0, 0);
			graphics.setGrayScale(150);
			GameCanvas.fillClipRect(graphics, 0, 0, game.screenW, game.screenH);
			graphics.setGrayScale(255);
		}
		// Writes digit 4 of entries `menuIndex*10+1` through `menuIndex*10+9`, e.g. entries 21 to
		// 29 for row 2.
		for (int i = 0; i < 9; i++) {
			setFieldFour(i + 1 + menuIndex * 10, game.randomInt(-5, 10));
		}
	}

	/**
	 * Draws the player's piece in the style chosen by its selected type.
	 */
	private void drawByType(Graphics graphics, int i) {
		// Type 5 and unlisted types draw nothing. Only type 0 draws differently for the current
		// player, and type 1 differs while `state2` is 28.
		switch (players[i].selected) {
			case 0: // '\0'
				if (currentPlayer == players[i].pageIndex) {
					drawIcon(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				} else {
					drawIcon(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, false, false, true);
				}
				break;

			case 1: // '\001'
				if (state2 == 28) {
					drawUnit(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, false, false, true);
				} else {
					drawUnit(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				}
				break;

			case 2: // '\002'
				drawCard(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				break;

			case 3: // '\003'
				drawSprite(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				break;

			case 4: // '\004'
				drawUnit(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				break;

			case 6: // '\006'
				drawLabel(graphics, players[i].pageIndex, players[i].landCount, players[i].houseCount, true, false, true);
				break;
		}
	}

	// Entries in buffer are six decimal digits wide.
	public final int getGroup(int i) {
		// Character.digit returns -1 when the stored character is not a decimal digit.
		return Character.digit(buffer.charAt(i * 6), 10);
	}

	public final int getDigitAt(int i, int j) {
		return Character.digit(buffer.charAt(i * 6 + j), 10);
	}

	public final int getFieldFour(int i) {
		return Character.digit(buffer.charAt(i * 6 + 4), 10);
	}

	public final int getBonusMark(int i) {
		return Character.digit(buffer.charAt(i * 6 + 5), 10);
	}

	/**
	 * The setters store only the first character of the value's decimal text. 0 to 9 round-trip,
	 * 12 stores '1', and -3 stores '-', which reads back as -1.
	 */
	public final void setGroup(int i, int j) {
		buffer.setCharAt(i * 6, (new StringBuffer()).append(j).toString().charAt(0));
	}

	public final void setDigitAt(int i, int j, int k) {
		buffer.setCharAt(i * 6 + j, (new StringBuffer()).append(k).toString().charAt(0));
	}

	public final void setFieldFour(int i, int j) {
		buffer.setCharAt(i * 6 + 4, (new StringBuffer()).append(j).toString().charAt(0));
	}

	private void setBonusMark(int i, int j) {
		buffer.setCharAt(i * 6 + 5, (new StringBuffer()).append(j).toString().charAt(0));
	}

	public final void addBread(int i) {
		// Score rises only when slot 1 is shown, `players[0].index` is 0 and `savedStage` is 1.
		players[currentPlayer].bread += i;
		message = (new StringBuffer()).append(players[currentPlayer].label).append("\u83B7\u5F97\u4E86 ").append(i).append("\u4E2A\u9762\u5305.").toString();
		if (game.slot == 1 && players[0].index == 0 && game.savedStage == 1) {
			players[currentPlayer].score++;
		}
		state = 5;
	}

	public final void addFatigue(int i) {
		// Fatigue is clamped at 10, and the alert plays whenever the total reaches it.
		players[currentPlayer].fatigue += i;
		if (players[currentPlayer].fatigue >= 10) {
			game.sound.vibrate();
			players[currentPlayer].fatigue = 10;
		}
		// The message reports the requested step times 10, not the clamped change: fatigue 8 plus 3
		// ends at 10 but still reports 30%.
		message = (new StringBuffer()).append(players[currentPlayer].label).append("\u75B2\u52B3\u7A0B\u5EA6 ").append(i * 10).append("% \u4E0A\u5347\u4E86.").toString();
		state = 5;
	}

	/**
	 * receiveMoney stores the argument in `income` and clears `owed`; `payMoney` does the reverse.
	 * Each hands off to `beginTurn` with its own code (52 or 53).
	 */
	public final void receiveMoney(int i) {
		mode = 0;
		panelY = currentPlayer + 1;
		players[currentPlayer].income = i;
		players[currentPlayer].owed = 0;
		beginTurn(52);
	}

	public final void payMoney(int i) {
		panelY = 0;
		mode = currentPlayer + 1;
		players[currentPlayer].owed = i;
		players[currentPlayer].income = 0;
		beginTurn(53);
	}

	public final void setLevel(int i) {
		// `paused` is set only when the new level is lower than the old one, and it is never
		// cleared here.
		if (players[currentPlayer].cityLevel > i) {
			players[currentPlayer].paused = true;
		}
		players[currentPlayer].cityLevel = i;
		players[currentPlayer].landCount = cellCoords[i << 1];
		players[currentPlayer].houseCount = cellCoords[(i << 1) + 1];
		beginTurn(28);
	}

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
    public GameScreen(GameCanvas game) {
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
                GameScreen board = this;
                // The first pass only allocates the seat arrays and the LoadingScreen, and then falls
                // through to repaintNow. All the loading work runs on the next call, so a frame is
                // drawn between the two passes.
                if (board.cursor == 0) {
                    board.slotIds = new int[4];
                    board.cellY = new int[4];
                    if (board.game.slot == 0) {
                        // Four seats in mode 0 and two otherwise. Later code clears partySlots 2
                        // and 3 in the two-seat modes to match this length.
                        board.players = new PlayerSlot[4];
                    } else {
                        board.players = new PlayerSlot[2];
                    }

                    if (board.game.slot == 1) {
                        board.ai = new AiController(board.game);
                    }

                    board.loader = new LoadingScreen(board.game);
                    board.cursor = 1;
                } else {
                    LoadingScreen loading;
                    (loading = board.loader).game.player.cellCoords = new int[162];
                    loading.game.player.cellCoords = loading.game.store.readFixedInts("/XY.dat", 634, 162);
                    loading.advanceProgress();
                    loading.game.player.goldKeyCard = new GoldKeyCard(loading.game);
                    loading.advanceProgress();
                    GameScreen player;
                    GameScreen player2 = player = loading.game.player;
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
                    loading.advanceProgress();
                    // loader.hasTip chooses a resumed match over a fresh one. Here it restores the
                    // saved gold keys or shuffles new ones, and the same flag chooses the branch
                    // below and the restart logic at the end.
                    if (loading.hasTip) {
                        loading.game.loadGoldKeys();
                    } else {
                        loading.game.shuffleGoldKeys();
                    }

                    loading.advanceProgress();
                    int val;
                    // Fresh match: clear ownership, then mark every seat empty before seat 0 is
                    // filled.
                    if (!loading.hasTip) {
                        loading.game.resetOwner();
                        loading.advanceProgress();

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
                        loading.game.player.players[0] = new PlayerSlot(loading.game, 0, loading.game.player.cellY[0]);
                        loading.advanceProgress();
                        loading.game.player.selectBest(0);
                        loading.advanceProgress();
                        if (loading.game.slot == 0) {
                            loading.assignSlots();
                        } else if (loading.game.slot == 1) {
                            loading.game.player.players[0].score = 0;
                            LoadingScreen stepper = loading;
                            int[] story = loading.game.store.readFixedInts("/STORYPLAYER.dat", 64, 32);
                            stepper.advanceProgress();
                            // STORYPLAYER holds four entries per selected choice, one per stage,
                            // at index (selected << 2) + savedStage. For example, selected 2 at
                            // stage 1 reads entry 9. Both seats start at level 0.
                            stepper.game.player.cellY[1] = story[(stepper.game.selected << 2) + stepper.game.savedStage];
                            stepper.game.player.slotIds[1] = 1;
                            stepper.game.partySlots[1] = 2;
                            stepper.advanceProgress();
                            stepper.game.player.players[1] = new PlayerSlot(stepper.game, 1, stepper.game.player.cellY[1]);
                            stepper.advanceProgress();
                            stepper.game.player.players[1].score = 0;
                        } else if (loading.game.slot == 2) {
                            LoadingScreen stepper = loading;
                            // Mode 2 picks a random savedScore and a random opponent choice. The
                            // loop below rerolls the choice until it differs from seat 0's.
                            loading.game.savedScore = stepper.game.randomInt(1, 7);
                            stepper.game.player.cellY[1] = stepper.game.randomInt(0, 8);
                            stepper.advanceProgress();

                            while (stepper.game.player.cellY[0] == stepper.game.player.cellY[1]) {
                                stepper.game.player.cellY[1] = stepper.game.randomInt(0, 8);
                            }

                            stepper.game.player.slotIds[1] = 1;
                            stepper.game.partySlots[1] = 2;
                            stepper.advanceProgress();
                            stepper.game.player.players[1] = new PlayerSlot(stepper.game, 1, stepper.game.player.cellY[1]);
                        }

                        loading.advanceProgress();
                        // Turns begin at seat 0. The new match is written out at once through the
                        // three save calls.
                        loading.game.player.activeSlot = 0;
                        loading.game.player.currentPlayer = loading.game.player.slotIds[loading.game.player.activeSlot];
                        loading.advanceProgress();
                        loading.game.saveGame();
                        loading.advanceProgress();
                        loading.game.savePlayInit();
                        loading.advanceProgress();
                        loading.game.savePlayer();
                        loading.advanceProgress();
                    } else {
                        // Resume: restore ownership and the initial setup, then rebuild only seats
                        // whose partySlots value is nonzero. A negative value still builds a
                        // PlayerSlot but sets slotIds to -1.
                        loading.game.loadOwner();
                        loading.advanceProgress();
                        loading.game.loadPlayInit();
                        loading.advanceProgress();

                        if (loading.game.slot == 0) {
                            for (int i = 0; i < 4; ++i) {
                                if (loading.game.partySlots[i] != 0) {
                                    if (loading.game.partySlots[i] < 0) {
                                        loading.game.player.slotIds[i] = -1;
                                    }

                                    loading.game.player.players[i] = new PlayerSlot(loading.game, i, loading.game.player.cellY[i]);
                                    loading.advanceProgress();
                                    loading.game.player.selectBest(i);
                                    loading.advanceProgress();
                                }
                            }
                        } else {
                            for (int i = 0; i < 2; ++i) {
                                if (loading.game.partySlots[i] != 0) {
                                    if (loading.game.partySlots[i] < 0) {
                                        loading.game.player.slotIds[i] = -1;
                                    }

                                    loading.game.player.players[i] = new PlayerSlot(loading.game, i, loading.game.player.cellY[i]);
                                    loading.advanceProgress();
                                    loading.game.player.selectBest(i);
                                    loading.advanceProgress();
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
                        loading.advanceProgress();
                    }

                    loading.game.player.hud = new MapRenderer(loading.game);
                    loading.advanceProgress();
                    loading.game.player.initBoard();
                    loading.advanceProgress();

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
                            loading.advanceProgress();
                            int[] worldBread = loading.game.store.readInts("/WORLDBREAD.dat", 29);
                            loading.game.player.breadFee = worldBread[loading.game.savedLevel];
                            loading.advanceProgress();
                        }

                        loading.game.itemNames = loading.game.store.readFixedStrings("/ITEMNAME.dat", 136, 20);
                        loading.advanceProgress();

                        for (int i = 0; i < 2; ++i) {
                            loading.game.player.updatePosition(i);
                        }

                        loading.game.saveStage();
                        loading.advanceProgress();
                    }

                    if (loading.game.slot == 0) {
                        // Starts the mode 0 countdown. playerHp begins equal to bonus, and the
                        // running states later recompute it as bonus minus the whole seconds
                        // elapsed since startTime.
                        loading.game.startTime = System.currentTimeMillis();
                        loading.advanceProgress();
                        loading.game.playerHp = loading.game.bonus;
                        loading.advanceProgress();
                    } else if (loading.game.slot == 1) {
                        String[] mission = loading.game.store.readStrings(new StringBuffer("/MISSION[").append(loading.game.player.players[0].index).append("][").append(loading.game.savedStage).append("].dat").toString(), 2);
                        loading.advanceProgress();
                        // Integer.parseInt throws NumberFormatException if the second mission
                        // string is not a plain integer.
                        loading.game.player.scoreGoal = Integer.parseInt(mission[1]);
                        loading.advanceProgress();
                    }

                    loading.tipShown = true;
                    // Resume: restore the game, rebuild currentPlayer, and map the saved frame
                    // onto a state to restart from. Clearing ready means a later load starts in
                    // the fresh-match branch unless the flag is set again.
                    if (board.loader.hasTip) {
                        board.game.loadGame();
                        board.currentPlayer = board.slotIds[board.activeSlot];
                        board.frame = board.game.mapIndex;
                        board.loader.hasTip = false;
                        // Saved frames map as follows: 17 goes to the opening state for the mode,
                        // 25 goes back to 24 to roll again, 26 and 27 reload the dice and replay
                        // the doubles handling before entering 26, and 62 goes to 29. Any other
                        // frame is re-entered directly.
                        switch(board.frame) {
                            case 17:
                                if (board.game.slot == 0) {
                                    board.game.sound.playSound(54, false);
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
                                    if (board.game.slot == 1 && board.players[0].index == 2 && board.game.savedStage == 1) {
                                        board.players[board.currentPlayer].score++;
                                    }

                                    board.game.sound.playSound(8, false);
                                    board.streak++;
                                } else {
                                    board.game.sound.playSound(55, false);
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
                            // Mode 1 makes one setBonusMark call per block of ten lands (starting
                            // at 0, 10, 20 and 30), with a second argument from randomInt(1, 3).
                            // Mode 2 chooses between 1 and 3 by testing whether randomInt(0, 2)
                            // returns 0.
                            for (int i = 0; i < 40; i += 10) {
                                board.setBonusMark(board.game.randomInt(i, 10), board.game.randomInt(1, 3));
                            }
                        } else if (board.game.slot == 2) {
                            for (int i = 0; i < 40; i += 10) {
                                if (board.game.randomInt(0, 2) == 0) {
                                    board.setBonusMark(board.game.randomInt(i, 10), 1);
                                } else {
                                    board.setBonusMark(board.game.randomInt(i, 10), 3);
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
                            board.game.sound.playSound(54, false);
                            board.beginTurn(23);
                        } else {
                            board.beginTurn(22);
                        }
                    }

                    // The camera is centred on the current piece, then the LoadingScreen is dropped and a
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
                this.players[this.currentPlayer].zeroCounter = 0;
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
                        this.eventDialog = null;
                        this.menuIndex = 1;
                        this.streak = 0;
                        this.game.saveItems();
                        break;

                    case 33:
                        this.skillScreen = null;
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
                                    if (this.game.savedItems[this.players[0].index] < 3) {
                                        this.game.savedItems[this.players[0].index]++;
                                        this.game.savedStage++;
                                    } else {
                                        this.game.savedItems[this.players[0].index] = 4;
                                        this.game.savedStage = 0;
                                    }

                                    this.game.saveStage();
                                    // Seat 0's payout goes into coins[0], and its funds go into
                                    // dieDataExtra[slot].
                                    if (this.game.coins[0] + this.players[0].bread <= Integer.MAX_VALUE) {
                                        this.game.coins[0] += this.players[0].bread;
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
                                    // The reward is seat 0's land count, plus 3 if isOwnedBy(0), plus 5
                                    // for each of the two land trios that getGroup reports as 1 on
                                    // all three lands. For example, 4 lands, owned, and one trio
                                    // gives 12, and with centerX 50 that adds 600 coins.
                                    amount += this.players[0].cityCount;
                                    if (this.isOwnedBy(0)) {
                                        amount += 3;
                                    }

                                    if (this.getGroup(5) == 1 && this.getGroup(25) == 1 && this.getGroup(39) == 1) {
                                        amount += 5;
                                    }

                                    if (this.getGroup(15) == 1 && this.getGroup(28) == 1 && this.getGroup(32) == 1) {
                                        amount += 5;
                                    }

                                    if (this.game.coins[0] + amount * this.breadFee <= Integer.MAX_VALUE) {
                                        this.game.coins[0] += amount * this.breadFee;
                                    } else {
                                        this.game.coins[0] = Integer.MAX_VALUE;
                                    }

                                    if (this.game.dieDataExtra[this.game.slot] + this.players[0].funds <= Integer.MAX_VALUE) {
                                        this.game.dieDataExtra[this.game.slot] += this.players[0].funds;
                                    }
                                } else {
                                    // On a loss, the amount uses seat 1's land count and isOwnedBy(1),
                                    // and the two trios share a single +5. The penalty floors
                                    // coins at 0. For example, with coins 300, amount 8 and
                                    // centerX 50, 300 - 400 is not positive, so coins becomes 0.
                                    amount += this.players[1].cityCount;
                                    if (this.isOwnedBy(1)) {
                                        amount += 3;
                                    }

                                    if (this.getGroup(5) == 2 && this.getGroup(25) == 2 && this.getGroup(39) == 2 || this.getGroup(15) == 2 && this.getGroup(28) == 2 && this.getGroup(32) == 2) {
                                        amount += 5;
                                    }

                                    if (this.game.coins[0] - amount * this.breadFee > 0) {
                                        this.game.coins[0] -= amount * this.breadFee;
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
                                                                              .append(this.players[0].index)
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
                            if (i + (this.players[this.currentPlayer].cityLevel >> 1) < 40) {
                                if (this.getGroup(i + (this.players[this.currentPlayer].cityLevel >> 1)) > 0 && this.currentPlayer != this.getGroup(i + (this.players[this.currentPlayer].cityLevel >> 1)) - 1) {
                                    String prefix = this.message;
                                    this.message = new StringBuffer(String.valueOf(prefix)).append(i).append(" ").toString();
                                }
                            } else if (this.getGroup(i + (this.players[this.currentPlayer].cityLevel >> 1) - 40) > 0 && this.currentPlayer != this.getGroup(i + (this.players[this.currentPlayer].cityLevel >> 1) - 40) - 1) {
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
                                this.game.sound.playSound(4, false);
                            } else {
                                this.game.saveGame();
                                this.game.sound.playSound(53, false);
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
                        GameScreen self = this;
                        self.players[index].selected = 1;
                        self.lastState = self.players[index].cityLevel;
                        self.dragY = steps;
                        self.elapsed = 0;
                        self.focusPos = self.lastState + self.dragY;
                        if (self.focusPos > 79) {
                            self.focusPos -= 80;
                            PlayerSlot mover;
                            mover = self.players[index];
                            self.players[index].paused = true;
                            mover.dirty = true;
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
                        this.game.sound.playSound(50, false);
                        this.eventDialog = new EventDialog(this.game);
                        break;
                    case 33:
                        this.skillScreen = new MenuScreen(this.game);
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
                                } else if (this.players[this.currentPlayer].fatigue == 10) {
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
                                                                          .append(this.players[0].index)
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
                                    if (this.game.partySlots[i] > 0 && this.players[i].landValue > best) {
                                        best = this.players[i].landValue;
                                        this.currentPlayer = i;
                                    }
                                }

                                if (this.game.partySlots[this.currentPlayer] == 1) {
                                    this.game.sound.playSound(44, false);
                                    this.beginTurn(19);
                                } else {
                                    this.game.sound.playSound(45, false);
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
                        this.players[this.currentPlayer].selected = 0;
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
                        this.eventDialog.update();
                        break;
                    case 33:
                        this.skillScreen.update();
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
                        this.players[this.currentPlayer].selected = 2;
                        // The first construction frame plays a sound and sets a HUD flag: midZone
                        // for lands 11 to 29, edgeZone for the rest. The next four frames only
                        // advance cursor to 5.
                        if (this.cursor == 0) {
                            this.game.sound.playSound(7, false);
                            if (this.players[this.currentPlayer].cityLevel >> 1 > 10 && this.players[this.currentPlayer].cityLevel >> 1 < 30) {
                                this.hud.animating = true;
                            } else {
                                this.hud.reducedDetail = true;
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
                            if (this.getDigitAt(this.players[this.currentPlayer].cityLevel >> 1, i) != 0) {
                                ++i;
                                continue;
                            }

                            if (this.state2 == 48) {
                                this.players[this.currentPlayer].funds -= this.buyCostLow[this.players[this.currentPlayer].cityLevel >> 1];
                                this.players[this.currentPlayer].landValue += this.buyCostLow[this.players[this.currentPlayer].cityLevel >> 1];
                                this.setDigitAt(this.players[this.currentPlayer].cityLevel >> 1, i, 1);
                                ++this.players[this.currentPlayer].typeOneCount;
                            } else if (this.state2 == 49) {
                                this.players[this.currentPlayer].funds -= this.buildingPrices[this.players[this.currentPlayer].cityLevel >> 1];
                                this.players[this.currentPlayer].landValue += this.buildingPrices[this.players[this.currentPlayer].cityLevel >> 1];
                                this.setDigitAt(this.players[this.currentPlayer].cityLevel >> 1, i, 2);
                                ++this.players[this.currentPlayer].typeTwoCount;
                            } else if (this.state2 == 50) {
                                this.players[this.currentPlayer].funds -= this.buyCostHigh[this.players[this.currentPlayer].cityLevel >> 1];
                                this.players[this.currentPlayer].landValue += this.buyCostHigh[this.players[this.currentPlayer].cityLevel >> 1];
                                this.setDigitAt(this.players[this.currentPlayer].cityLevel >> 1, i, 3);
                                ++this.players[this.currentPlayer].typeThreeCount;
                            }
                            break;
                        }

                        // Resets the frame counter and clears whichever HUD flag was set, using
                        // the same land test, before moving to state 29.
                        this.cursor = 0;
                        if (this.players[this.currentPlayer].cityLevel >> 1 > 10 && this.players[this.currentPlayer].cityLevel >> 1 < 30) {
                            this.hud.animating = false;
                        } else {
                            this.hud.reducedDetail = false;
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
                        this.goldKeyCard.update();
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
                        this.updatePosition(this.players[i].pageIndex);
                    }
                }

                this.game.requestRepaint();
            }
        }
    }

    /*
     * Runs the dice part of a turn on the board canvas. It draws the roll screen with a power gauge,
     * animates two dice bouncing inside a box, shows their total, walks the current player's token one
     * step per frame, and hands out the reward on the cell where the token stops. Whether the player
     * is human depends on whether game.partySlots[currentPlayer] is 1. Screens change through the
     * numbers passed to beginTurn, and the state field tracks the sub-step within one screen. For a
     * human the order is: handleRollKey sets state to 1, updateDiceRoll fills the gauge and rolls,
     * advanceDice runs every frame until cursor reaches dieStopFrames[0], and then the result, movement
     * and reward steps run through updateEnding, updateAnimFrame and updateGetReward.
     */
    /**
     * Draws the roll screen. A human sees the button and card while idle (state 0) and the power
     * gauge once rolling has started (state 1). A computer player only sees the dice, whose face
     * changes when its waitCounter reaches 10.
     */
    private void drawRollScreen(Graphics graphics) {
        game.panelY = game.centerY - 75;
        if (game.partySlots[currentPlayer] == 1) {
            if (state == 0) {
                game.drawImageClipped(graphics, backgroundImage, game.centerX - 76, game.centerY - 58 - 40, 0, 0, 152, 108);
                game.drawImageClipped(graphics, imgButton, game.centerX - 38, game.centerY - 58 - 40, 0, 0, 47, 27);
                if (streak > 0) {
                    // With a doubles streak running, a different 110x37 crop of the card sheet is
                    // drawn.
                    game.drawImageClipped(graphics, cardImage, game.centerX - 56, game.centerY - 6 - 40, 0, 41, 110, 37);
                } else {
                    game.drawImageClipped(graphics, cardImage, game.centerX - 49, game.centerY - 8 - 40, 0, 0, 100, 40);
                }
                drawDice(graphics, 1, game.centerX - 29, game.centerY + 35);
                drawDice(graphics, 1, game.centerX + 29, game.centerY + 35);
            } else {
                // power gauge while the roll key is held
                game.drawImageClipped(graphics, imgDieGage, game.centerX - 38, game.centerY - 9, 0, 9, 76, 8);
                // The filled part of the gauge is 1 + diceMode * 5 pixels wide, so at the top
                // level of 15 it reaches 76, the full width of the empty strip drawn just before
                // it.
                game.drawImageClipped(graphics, imgDieGage, game.centerX - 38, game.centerY - 9, 0, 0, 1 + diceMode * 5, 8);
                drawDice(graphics, 0, game.centerX - 29, game.centerY + 35);
                drawDice(graphics, 0, game.centerX + 29, game.centerY + 35);
            }
            game.drawDeleteKey(graphics);
            game.drawSupportKey(graphics);
            game.drawSoftKeys(graphics, null, null, "菜单");
        } else {
            if (waitCounter < 10) {
                drawDice(graphics, 1, game.centerX - 29, game.centerY + 35);
                drawDice(graphics, 1, game.centerX + 29, game.centerY + 35);
            } else {
                drawDice(graphics, 0, game.centerX - 29, game.centerY + 35);
                drawDice(graphics, 0, game.centerX + 29, game.centerY + 35);
            }
        }
    }

    /**
     * Draws a message that scrolls right to left in a dark strip above the bottom of the screen.
     * The message is drawn twice, 20 pixels apart, so the strip never shows a gap.
     */
    private void drawScrollText(Graphics graphics) {
		graphics.setGrayScale(150);
		graphics.setColor(0, 0, 0);
		GameCanvas.fillClipRect(graphics, 0, game.screenH - 40, game.screenW, 20);
		graphics.setGrayScale(255);
		graphics.setColor(255, 255, 255);
		// Small, plain, proportional MIDP font; anchor 20 is TOP|LEFT.
		Font font = Font.getFont(32, 0, 8);
		graphics.setFont(font);
		graphics.drawString(message, dangerCount, game.screenH - 38, 20);
		graphics.drawString(message, dangerCount + 20 + font.stringWidth(message), game.screenH - 38, 20);
		// Once the first copy has fully left the screen, the second copy stands where the first
		// began, so jumping back to 20 continues the scroll smoothly.
		if (dangerCount < -font.stringWidth(message)) {
			dangerCount = 20;
		}
		dangerCount -= 5;
	}

    /**
     * Per-frame update of the roll screen. For a human, the gauge rises one level per frame after
     * the key press: 15 frames take it from 0 to 15, the next frame sets dirty, and the frame
     * after that rolls. For a computer, the roll follows a short wait and a random gauge level.
     */
    private void updateDiceRoll() {
        if (players[currentPlayer].fatigue < 10) {
            players[currentPlayer].selected = 2;
        } else {
            players[currentPlayer].selected = 6;
        }
        if (game.partySlots[currentPlayer] == 1) {
            if (state == 1) {
                if (!dirty) {
                    if (diceMode < 15) {
                        diceMode++;
                    } else {
                        dirty = true;
                    }
                } else {
                    // Dice are zeroed before prepareRoll, and the doubles check below reads them
                    // after it runs. placedLevels holds the previous face and bonusValues the
                    // current face, both starting from random faces 1 to 6.
                    dice[0] = dice[1] = 0;
                    placedLevels[0] = game.randomInt(1, 6);
                    placedLevels[1] = game.randomInt(1, 6);
                    bonusValues[0] = placedLevels[0];
                    bonusValues[1] = placedLevels[1];
                    prepareRoll();
                    // With settings[3] at 0, the dice are animated by going to screen 25.
                    // Otherwise the roll is resolved at once: cursor is set to -1, a double adds
                    // to streak and plays sound 8, any other roll clears streak, and the game goes
                    // to screen 26.
                    if (game.settings[3] == 0) {
                        beginTurn(25);
                    } else {
                        cursor = -1;
                        if (dice[0] == dice[1]) {
                            game.sound.playSound(8, false);
                            streak++;
                            // Extra score is given only in slot 1 with players[0].index 2 and
                            // savedStage 1.
                            if (game.slot == 1 && players[0].index == 2 && game.savedStage == 1) {
                                players[currentPlayer].score++;
                            }
                        } else {
                            game.sound.playSound(55, false);
                            streak = 0;
                        }
                        beginTurn(26);
                    }
                }
            }
        } else {
            // computer player: wait a little, then roll
            if (waitCounter < 10) {
                waitCounter++;
                // With no doubles streak the counter rises by 2 per frame, so it reaches 10 in 5
                // frames instead of 10. Five more single steps then bring it to 15.
                if (streak == 0) {
                    waitCounter++;
                }
                return;
            } else if (waitCounter < 15) {
                waitCounter++;
                return;
            }
            players[currentPlayer].selected = 2;
            if (state == 0) {
                state = 1;
                // The computer skips the gauge and picks its level directly. It rolls on the next
                // frame, when state is 1.
                diceMode = game.randomInt(1, 14);
                state = 1;
            } else if (state == 1) {
                dice[0] = dice[1] = 0;
                placedLevels[0] = game.randomInt(1, 6);
                placedLevels[1] = game.randomInt(1, 6);
                bonusValues[0] = placedLevels[0];
                bonusValues[1] = placedLevels[1];
                // Unlike the human path, the computer path resets cursor to 0 before prepareRoll.
                cursor = 0;
                prepareRoll();
                if (game.settings[3] == 0) {
                    beginTurn(25);
                } else {
                    cursor = -1;
                    if (dice[0] == dice[1]) {
                        game.sound.playSound(8, false);
                        streak++;
                        if (game.slot == 1 && players[0].index == 2 && game.savedStage == 1) {
                            players[currentPlayer].score++;
                        }
                    } else {
                        game.sound.playSound(55, false);
                        streak = 0;
                    }
                    beginTurn(26);
                }
            }
        }
    }

    /**
     * Handles keys on the roll screen. For a human, the number keys 1 to 5 and the negative codes
     * -5 and -6 reset the gauge and start it (state 1). For a computer player, the same keys only
     * skip the rest of its wait by jumping waitCounter to 15.
     */
    private void handleRollKey(int n) {
		switch (n) {
		default:
			break;
		case 49:
		case 50:
		case 51:
		case 52:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(5, false);
				diceMode = 0;
				dirty = false;
				state = 1;
				break;
			}
			if (waitCounter < 15) {
				waitCounter = 15;
				break;
			}
			break;
		// '#' for a human goes to screen 39, and -7 or -8 goes to screen 15; both play sound 55.
		// The computer ignores these keys.
		case 35:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(55, false);
				beginTurn(39);
			}
			break;
		case 53:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(5, false);
				diceMode = 0;
				dirty = false;
				state = 1;
			} else if (waitCounter < 15) {
				waitCounter = 15;
			}
			break;
		case -8:
		case -7:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(55, false);
				beginTurn(15);
			}
			break;
		case -6:
		case -5:
			if (game.partySlots[currentPlayer] == 1) {
				game.sound.playSound(5, false);
				diceMode = 0;
				dirty = false;
				state = 1;
			} else if (waitCounter < 15) {
				waitCounter = 15;
			}
			break;
		}
	}

	/**
	 * Draws the dice while they roll. A die still moving is drawn dimmed at its previous spot with
	 * its previous face, then at full brightness at its current spot. A die that has stopped is
	 * drawn with its final value dice[i].
	 */
	private void drawRollingDice(Graphics graphics) {
		for (int i = 0; i < 2; ++i) {
			if (cursor < dieStopFrames[i]) {
				graphics.setGrayScale(100);
				drawDice(graphics, placedLevels[i], counts[i], eventTimer[i]);
				graphics.setGrayScale(255);
				drawDice(graphics, bonusValues[i], buildings[i], diceY[i]);
				// The trail and the bursts below cover both dice, so a frame draws them only once.
				if (i > 0 && cursor < dieStopFrames[0]) {
					continue;
				}
				int cur = cursor;
				Graphics canvasGraphics = graphics;
				GameScreen board = this;
				int count = 0;
				// trail of stars behind the dice
				for (int row = 0; row < 2; ++row) {
					for (int col = 0; col < 5; ++col) {
						if (cur < board.dieStopFrames[row] - 12) {
							if (board.trailX[row][col] != 0) {
								if (col == 0) {
									board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.trailX[row][col] - 20, board.trailY[row][col] - 19, 0, 0, 39, 38);
								} else if (col < 3) {
									board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.trailX[row][col] - 12, board.trailY[row][col] - 12, 40, 0, 23, 23);
								} else if (col > 2) {
									board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.trailX[row][col] - 7, board.trailY[row][col] - 7, 64, 0, 14, 14);
								}
							}
						} else if (board.cursor < board.dieStopFrames[row] - 12) {
							if (col == 0) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.trailX[row][col] - 20, board.trailY[row][col] - 19, 0, 0, 39, 38);
							} else if (col > 0) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.trailX[row][col] - 12, board.trailY[row][col] - 12, 40, 0, 23, 23);
							}
						} else if (board.cursor < board.dieStopFrames[row] - 9) {
							if (col == 1) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.trailX[row][col] - 12, board.trailY[row][col] - 12, 40, 0, 23, 23);
							} else if (col > 1) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.trailX[row][col] - 7, board.trailY[row][col] - 7, 64, 0, 14, 14);
							}
						} else if (board.cursor < board.dieStopFrames[row] - 6) {
							if (col > 0) {
								board.game.drawImageClipped(canvasGraphics, board.game.effects.starIcon, board.trailX[row][col] - 7, board.trailY[row][col] - 7, 64, 0, 14, 14);
							}
						}
					}
				}
				StarBurst burst = game.effects;
				int screenH = game.screenH;
				Graphics burstGraphics = graphics;
				StarBurst burstAlias = burst;
				// Each active burst slot draws five sparks in a fan around slotX and slotY. Their
				// vertical offsets grow with slotKind, which rises by one per frame. The slot is
				// cleared once the outer sparks fall below the screen.
				for (int row = 0; row < 2; ++row) {
					if (burstAlias.slotActive[row]) {
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row] - 40, burstAlias.slotY[row] - 15 + (burstAlias.slotKind[row] - 1) * 35, 42, 30, 9, 9);
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row] - 16, burstAlias.slotY[row] - 9 + (burstAlias.slotKind[row] - 1) * 25, 40, 10, 12, 12);
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row], burstAlias.slotY[row] + (burstAlias.slotKind[row] - 1) * 35, 0, 24, 15, 15);
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row] + 16, burstAlias.slotY[row] - 9 + (burstAlias.slotKind[row] - 1) * 25, 40, 10, 12, 12);
						burstAlias.game.drawImageClipped(burstGraphics, burstAlias.starIcon, burstAlias.slotX[row] + 40, burstAlias.slotY[row] - 15 + (burstAlias.slotKind[row] - 1) * 35, 42, 30, 9, 9);
						if (burstAlias.slotY[row] - 15 + (burstAlias.slotKind[row] - 1) * 35 > screenH) {
							int[] slotXs = burstAlias.slotX;
							burstAlias.slotY[row] = 0;
							slotXs[row] = 0;
							burstAlias.slotKind[row] = 0;
							burstAlias.slotActive[row] = false;
							break;
						}
						burstAlias.slotKind[row]++;
					}
				}
			} else {
				drawDice(graphics, dice[i], buildings[i], diceY[i]);
			}
		}
		game.drawSkipKey(graphics);
	}

	/**
	 * Moves both dice one frame. Each die that is more than 3 frames from its end gets a speed
	 * equal to its frames left, keeping the sign of its direction, so it slows down steadily. For
	 * example, with dieStopFrames 30 and cursor 10, a die moving left has an x speed of -20. Its
	 * face also steps 1, 2, …, 6, 1, and its half size comes from the cellXs and cellYs tables for
	 * that face.
	 */
	private void advanceDice() {
		int i = 0;
		players[currentPlayer].selected = 2;
		for (i = 0; i < 2; ++i) {
			if (cursor < dieStopFrames[i] - 3) {
				if (cellWidths[i] > 0) {
					cellWidths[i] = dieStopFrames[i] - cursor;
				} else {
					cellWidths[i] = cursor - dieStopFrames[i];
				}
				if (bonuses[i] > 0) {
					bonuses[i] = dieStopFrames[i] - cursor;
				} else {
					bonuses[i] = cursor - dieStopFrames[i];
				}
				placedLevels[i] = bonusValues[i];
				bonusValues[i] = bonusValues[i] == 6 ? 1 : bonusValues[i] + 1;
				baseValues[i] = cellXs[bonusValues[i] - 1] >> 1;
				arrears[i] = cellYs[bonusValues[i] - 1] >> 1;
				counts[i] = buildings[i];
				eventTimer[i] = diceY[i];
				// The trail is shifted from old to new (index 3 into 4, then 2 into 3, and so on)
				// so that no entry is overwritten before it is copied. The previous position then
				// becomes entry 0.
				for (int level = 3; level >= 0; --level) {
					trailX[i][level + 1] = trailX[i][level];
					trailY[i][level + 1] = trailY[i][level];
				}
				trailX[i][0] = counts[i];
				trailY[i][0] = eventTimer[i];
				buildings[i] += cellWidths[i];
				diceY[i] += bonuses[i];
				// bounce off the left and right edges
				if (cellWidths[i] > 0) {
					if (buildings[i] + baseValues[i] >= boundX) {
						game.sound.playSound(6, false);
						// The overshoot past the edge is mirrored back inside the box. With boundX
						// 176 and a half width of 10, an x of 170 puts the die's edge at 180, 4
						// past the bound, so x becomes 176 - 10 - 4 = 162.
						buildings[i] = boundX - baseValues[i] - (buildings[i] + baseValues[i] - boundX);
						cellWidths[i] = -cellWidths[i];
						bounceCount++;
						game.effects.setSlot(i, buildings[i], diceY[i]);
					}
				} else if (cellWidths[i] < 0) {
					if (buildings[i] - baseValues[i] <= 0) {
						game.sound.playSound(6, false);
						buildings[i] = 0 + baseValues[i] + (0 - (buildings[i] - baseValues[i]));
						cellWidths[i] = -cellWidths[i];
						bounceCount++;
						game.effects.setSlot(i, buildings[i], diceY[i]);
					}
				}
				// bounce off the bottom and top edges
				if (bonuses[i] > 0) {
					// Vertical bounces play a cue instead of sound 6. Only a bounce off the top
					// edge starts a star burst.
					if (diceY[i] + arrears[i] >= fontIndex) {
						game.sound.vibrate();
						diceY[i] = fontIndex - arrears[i] - (diceY[i] + arrears[i] - fontIndex);
						bonuses[i] = -bonuses[i];
						bounceCount++;
					}
				} else if (bonuses[i] < 0) {
					if (diceY[i] - arrears[i] <= limit) {
						game.sound.vibrate();
						diceY[i] = limit + arrears[i] + (limit - (diceY[i] - arrears[i]));
						bonuses[i] = -bonuses[i];
						bounceCount++;
						game.effects.setSlot(i, buildings[i], diceY[i]);
					}
				}
			}
		}
		if (bounceCount < 5) {
			cursor++;
		} else {
			cursor += 5;
		}
		// The roll ends when cursor passes die 0's frame count. Doubles are then scored the same
		// way as in the non-animated path, and the game goes to screen 26.
		if (cursor >= dieStopFrames[0]) {
			cursor = -1;
			if (dice[0] == dice[1]) {
				game.sound.playSound(8, false);
				streak++;
				if (game.slot == 1 && players[0].index == 2 && game.savedStage == 1) {
					players[currentPlayer].score++;
				}
			} else {
				game.sound.playSound(55, false);
				streak = 0;
			}
			beginTurn(26);
		}
	}

	/**
	 * After the result screen's 20-frame wait, the turn goes to screen 27 if the player's restTurns is
	 * 0 or a doubles streak is running; a streak also clears restTurns. Otherwise sound 10 plays, the
	 * game goes to screen 55, and state 2 is assigned after beginTurn, so that value is the one
	 * left in place.
	 */
	private void updateEnding() {
		players[currentPlayer].selected = 2;
		if (waitCounter < 20) {
			waitCounter++;
			return;
		}
		if (players[currentPlayer].restTurns == 0) {
			beginTurn(27);
			return;
		}
		if (streak > 0) {
			players[currentPlayer].restTurns = 0;
			beginTurn(27);
			return;
		}
		game.sound.playSound(10, false);
		beginTurn(55);
		state = 2;
	}

	/**
	 * Shows the total of both dice in a badge. On doubles it adds the celebration card and a star
	 * burst that restarts at a random on-screen point whenever drawBurst returns true. The OK key
	 * appears once waitCounter passes 3.
	 */
	private void drawResult(Graphics graphics) {
		StringBuffer stat = new StringBuffer(String.valueOf(dice[0] + dice[1]));
		game.drawCountBadge(graphics, stat.toString(), game.screenW - 1, 65, 6);
		if (streak > 0) {
			game.drawImageClipped(graphics, backgroundImage, game.centerX - 76, game.centerY - 58 - 40, 0, 0, 152, 108);
			game.drawImageClipped(graphics, cardImage, game.centerX - 43, game.centerY - 13 - 40, 0, 0, 91, 48);
			if (game.effects.drawBurst(graphics)) {
				game.effects.start(game.randomInt(20, game.screenW - 20), game.randomInt(20, game.screenH - 20));
			}
			game.effects.drawSideBorders(graphics);
		}
		drawDice(graphics, dice[0], game.centerX - 29, game.centerY + 35);
		drawDice(graphics, dice[1], game.centerX + 29, game.centerY + 35);
		if (waitCounter > 3) {
			game.drawOkKey(graphics);
		}
	}

	/**
	 * Walks the token one step per frame until it reaches focusPos. After arriving, it waits 4
	 * more frames using zeroCounter and then goes to screen 28.
	 */
	private void updateAnimFrame() {
		if (players[currentPlayer].cityLevel != focusPos) {
			players[currentPlayer].selected = 1;
		}
		if (players[currentPlayer].cityLevel == focusPos) {
			if (players[currentPlayer].zeroCounter < 4) {
				players[currentPlayer].zeroCounter++;
				return;
			}
			beginTurn(28);
			return;
		}
		// advance one step around the 80-step board
		if (players[currentPlayer].cityLevel < 79) {
			players[currentPlayer].cityLevel++;
		} else {
			players[currentPlayer].cityLevel = 0;
		}
		elapsed++;
		lastState = players[currentPlayer].cityLevel;
		if (players[currentPlayer].cityLevel < 20) {
			players[currentPlayer].cursor = 0;
		} else if (players[currentPlayer].cityLevel < 40) {
			players[currentPlayer].cursor = 1;
		} else if (players[currentPlayer].cityLevel < 60) {
			players[currentPlayer].cursor = 2;
		} else {
			players[currentPlayer].cursor = 3;
		}
	}

	private void drawTimer(Graphics graphics) {
		if (players[currentPlayer].cityLevel != focusPos) {
			// Subtraction binds tighter than the shift, so the badge shows (dragY - elapsed) / 2.
			// For example, dragY 14 and elapsed 4 show 5.
			StringBuffer stat = new StringBuffer(String.valueOf(dragY - elapsed >> 1));
			game.drawCountBadge(graphics, stat.toString(), game.screenW - 1, 65, 6);
		}
		game.drawSkipKey(graphics);
	}

	/**
	 * In state 0 it grants the reward for the cell where the token stopped, found as cityLevel >>
	 * 1, and moves to state 1. In state 1 a computer player waits 20 frames, empties the cell and
	 * goes to screen 28. The cell is emptied only here because drawRewardPopup reads the cell kind
	 * again on every frame.
	 */
	private void updateGetReward() {
		if (state == 0) {
			int level = players[currentPlayer].cityLevel >> 1;
			mode = 0;
			panelY = currentPlayer + 1;
			if (getBonusMark(level) == 1) {
				int s = 0;
				// The item goes into the first of the player's four item slots whose count is 0.
				while (s < 4 && game.itemCounts[currentPlayer][s] != 0) {
					s++;
				}
				int roll;
				// Rolls below 70 give item 1 to 7 as roll / 10 + 1, so 43 gives 5. Each next band
				// of 5 gives items 8 to 12, the single values 96 to 99 give items 13 to 16, and
				// any other roll gives 17.
				if ((roll = game.randomInt(0, 100)) < 70) {
					menuIndex = game.itemCounts[currentPlayer][s] = roll / 10 + 1;
				} else if (roll < 75) {
					game.itemCounts[currentPlayer][s] = 8;
					menuIndex = 8;
				} else if (roll < 80) {
					game.itemCounts[currentPlayer][s] = 9;
					menuIndex = 9;
				} else if (roll < 85) {
					game.itemCounts[currentPlayer][s] = 10;
					menuIndex = 10;
				} else if (roll < 90) {
					game.itemCounts[currentPlayer][s] = 11;
					menuIndex = 11;
				} else if (roll < 95) {
					game.itemCounts[currentPlayer][s] = 12;
					menuIndex = 12;
				} else if (roll == 96) {
					game.itemCounts[currentPlayer][s] = 13;
					menuIndex = 13;
				} else if (roll == 97) {
					game.itemCounts[currentPlayer][s] = 14;
					menuIndex = 14;
				} else if (roll == 98) {
					game.itemCounts[currentPlayer][s] = 15;
					menuIndex = 15;
				} else if (roll == 99) {
					game.itemCounts[currentPlayer][s] = 16;
					menuIndex = 16;
				} else {
					game.itemCounts[currentPlayer][s] = 17;
					menuIndex = 17;
				}
				// The item slots are saved right after the item is stored.
				game.saveItems();
			} else if (getBonusMark(level) == 2) {
				if (game.slot == 1) {
					// In slot 1 the bread reward is 5 * (savedStage + 1), so stage 2 gives 15. In
					// any other slot the centerX field is added.
					players[currentPlayer].bread += 5 * (game.savedStage + 1);
					if (game.slot == 1 && players[0].index == 0 && game.savedStage == 1) {
						players[currentPlayer].score++;
					}
				} else {
					players[currentPlayer].bread += breadFee;
				}
			} else if (getBonusMark(level) == 3) {
				players[currentPlayer].funds += 30;
			}
			state = 1;
		} else if (state == 1 && game.partySlots[currentPlayer] == 2) {
			if (waitCounter < 20) {
				waitCounter++;
				return;
			}
			waitCounter = 0;
			setBonusMark(players[currentPlayer].cityLevel >> 1, 0);
			beginTurn(28);
		}
	}

    /**
     * Draws the reward popup in state 1, with a heading, card and message that depend on the kind
     * of cell under the token. Two copies of the reward icon blink out of step: the left one shows
     * when tick % 10 is above 2 (7 of every 10 frames) and the right one when it is above 5 (4 of
     * every 10).
     */
    private void drawRewardPopup(Graphics graphics) {
        game.panelY = game.centerY - 75;
        if (state == 1) {
            game.drawTopPanel(graphics, 70);
            if (getBonusMark(players[currentPlayer].cityLevel >> 1) == 1) {
                game.drawText(graphics, "获得道具", game.centerX - 28, game.panelY + 10);
                drawCard(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
                if (game.tick % 10 > 2) {
                    game.drawImageClipped(graphics, hud.itemImage, game.centerX - 20, game.panelY + 50, 0, 12, 14, 14);
                }
                if (game.tick % 10 > 5) {
                    game.drawImageClipped(graphics, hud.itemImage, game.centerX + 5, game.panelY + 50, 0, 12, 14, 14);
                }
                game.text.resetMargins();
                // Item numbers start at 1, so menuIndex - 1 is used to index itemNames.
                game.drawText(graphics, String.valueOf(players[currentPlayer].label) + "获得道具 " + game.itemNames[menuIndex - 1], game.centerX - 65, game.panelY + 70);
            } else if (getBonusMark(players[currentPlayer].cityLevel >> 1) == 2) {
                game.drawText(graphics, "获得面包", game.centerX - 17, game.panelY + 10);
                drawCard(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
                if (game.tick % 10 > 2) {
                    game.drawImageClipped(graphics, hud.itemImage, game.centerX - 20, game.panelY + 55, 0, 0, 17, 11);
                }
                if (game.tick % 10 > 5) {
                    game.drawImageClipped(graphics, hud.itemImage, game.centerX + 5, game.panelY + 55, 0, 0, 17, 11);
                }
                game.text.resetMargins();
                if (game.slot < 2) {
                    // The bread amount in the message is computed from savedStage or centerX, in
                    // the same form as the reward itself.
                    game.drawText(graphics, String.valueOf(players[currentPlayer].label) + "获得 " + ((game.savedStage + 1) * 5) + "个 面包.", game.centerX - 65, game.panelY + 70);
                } else {
                    game.drawText(graphics, String.valueOf(players[currentPlayer].label) + "获得 " + breadFee + "个 面包.", game.centerX - 65, game.panelY + 70);
                }
            } else if (getBonusMark(players[currentPlayer].cityLevel >> 1) == 3) {
                game.drawText(graphics, "获得钱", game.centerX - 17, game.panelY + 10);
                drawCard(graphics, currentPlayer, game.centerX, game.panelY + 65, true, true, false);
                if (game.tick % 10 > 2) {
                    game.drawImageClipped(graphics, hud.itemImage, game.centerX - 20, game.panelY + 50, 0, 27, 15, 15);
                }
                if (game.tick % 10 > 5) {
                    game.drawImageClipped(graphics, hud.itemImage, game.centerX + 5, game.panelY + 50, 0, 27, 15, 15);
                }
                game.text.resetMargins();
                game.drawText(graphics, String.valueOf(players[currentPlayer].label) + "获得30万元.", game.centerX - 65, game.panelY + 70);
            }
            game.drawOkKey(graphics);
        }
    }
}
