/*
 * Runs the whole game on one full-screen LCDUI canvas: a frame loop, a numbered screen state
 * machine, per-state key routing and the save files. `run()` ticks the animation counters and
 * advances the current state. It then reschedules itself with `Display.callSerially`, so one call
 * follows another after pending repaints are serviced. A state change goes through `setState`,
 * which parks `state` at -1. The next `run()` then frees the old screen, builds the new one and
 * only then publishes the new state, so `paint` and `keyPressed` never see a half-built screen.
 * Save and load helpers pack fields into fixed-layout int arrays or pipe-separated text for
 * `SaveStore`, using file names that carry the current `slot`. The drawing helpers all set the
 * clip themselves, and later raw `Graphics` calls rely on whatever clip they leave behind.
 */
package src;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.BitmapFont;

/**
 * Implements `Runnable` so the same object serves as the started thread's body and as the callback
 * queued on the display each frame.
 */
final class GameCanvas extends Canvas implements Runnable   {



	// Current game state
	int state;


	// Previous game state
	int prevState;


	// Pending game state
	private int pendingState;


	/**
	 * Every persisted record goes through this store, under names such as "/SAVECARD.RMS" or a
	 * per-slot name built from `slot`.
	 */
	SaveStore store;

	BlueMarble midlet;

	// Star animation effects
	StarBurst effects;

	TextRenderer text;
	
	// Sound system
	MidiSoundPlayer sound;
	
	// Game screens
	private ProgressStrip introScreen;
	/**
	 * Each screen object is created by the -1 transition when its state is entered, and set to
	 * null when that state is left so the garbage collector can reclaim its images.
	 */
	private DisplayConfig menuScreen;
	private StartDialog choiceScreen;
	private CharSelectPanel mapScreen;
	private SettingsScreen stageScreen;
	private StoryScreen listScreen;
	private StageSelectPanel shopScreen;
	private ItemShop itemScreen;
	private MenuItem helpScreen;
	private SettingsPanel optionsScreen;
	private AboutScreen aboutScreen;
	/**
	 * The GameScreen for state 16. Leaving state 16 drops it only when its state2 is 21, so help
	 * and options can jump straight back to it.
	 */
	GameScreen player;
	
	// Color font

	public static BitmapFont font = null;
	
	public boolean started = false;
	
	// Main Thread
	private Thread gameThread;

	// Blocks key handling until the next frame has run
	private boolean inputLocked;
	
	/**
	 * Used to call `gc()` between screens, after the outgoing screen's references are cleared and
	 * before the next screen allocates its images.
	 */
	Runtime runtime;
	
	// Timer
	int tick;

	// Animation
	int blink;
	/**
	 * `frame5` cycles 0..5 and `frame11` cycles 0..11, one step per `run()`; paint code uses
	 * `frame5` for blinking and highlight offsets.
	 */
	int frame5;
	int frame11;

	/**
	 * Positions of the 25 scrolling background tiles drawn by `drawStarfield`, laid out in state 0
	 * and advanced on every call.
	 */
	private int[] starX;
	private int[] starY;

	/**
	 * Scratch array reused by every save and load method; each one replaces it before filling it,
	 * so its contents are only meaningful inside one call.
	 */
	private int[] saveBuffer;
	/**
	 * Counts frames spent in the loading state before the intro starts.
	 */
	private int stateTimer;

	/**
	 * Vertical anchor of the current panel, recomputed during `paint`. Drawing code that reads it
	 * before reassigning it sees the value from the previous block.
	 */
	int panelY;

	// Game
	int slot;
	/**
	 * Copied from the GameScreen by `saveGame` and restored by `loadGame` (indices 0 and 1 of the
	 * SAVEGAME record).
	 */
	int mapIndex;
	int stageIndex;
	/**
	 * Set once in the constructor after full-screen mode is on; `centerX` and `centerY` are half
	 * of these via a right shift.
	 */
	int screenW;
	int screenH;
	int centerX;
	int centerY;
	/**
	 * Character index (0..7) chosen on the character screen; also used to index `talkData` in the
	 * story screen.
	 */
	int selected;
	
	// Coins
	int[] coins;
	
	/**
	 * Persisted in SAVECARD indices 3..6. Index 0 holds the sound mode (0, 1 or 2), index 2 the
	 * speed choice 0..2 that picks the frame delay, and index 3 a 0/1 flag.
	 */
	int[] settings;
	/**
	 * One entry per character, 1 when unlocked. Buying a character sets it and saves SAVECARD.
	 */
	int[] cardsUnlocked;
	private int ownedCount;
	
	/**
	 * Persisted in SAVECARD indices 20..22 and 23..25 respectively.
	 */
	int[] dieData;
	int[] dieDataExtra;
	
	long startTime;
	int playerHp;
	/**
	 * Cycles -1, 300, 600, 900, 1200 on the settings screen; saved in PLAYER_0 index 26 only.
	 */
	int bonus;
	/**
	 * Loaded from SAVESTAGE indices 0 and 1. `savedLevel` is overwritten with the stage index
	 * bought on the stage screen.
	 */
	int savedStage;
	int savedLevel;
	
	// Player Score
	int savedScore;
	/**
	 * `savedItems` holds SAVESTAGE 3..10. `savedFlags` holds 11..39, one per stage entry 0..28; a
	 * value above 0 makes the entry selectable.
	 */
	int[] savedItems;
	int[] savedFlags;
	/**
	 * Four party seats. Entering a game resets them to {1, 2, 0, 0}; the settings screen edits
	 * seats 1 to 3, and a seat at 0 is skipped when players are saved or loaded.
	 */
	int[] partySlots;
	/**
	 * Row 0 is the five user slots, each holding a 1-based item index, with 0 meaning empty. Row 1
	 * is five more values saved after them in ITEMDATA.
	 */
	int[][] itemCounts;
	/**
	 * Filled from the first eight OPENDATA values; the ninth element is never loaded.
	 */
	private int[] openData;
	/**
	 * Text for the item shop's notice panel (phase 10); cleared on every state transition.
	 */
	String message;
	/**
	 * Parallel per-item arrays; `itemCosts` entries are parsed with `Integer.parseInt` for the
	 * affordability check, so they must be decimal strings.
	 */
	String[] itemNames;
	String[] itemLabels;
	String[] itemCosts;

	// User Name
	private String profileName;
	/**
	 * These fields, with `ownerIndex` and `profileLevel`, form the seven pipe-separated USERDATA
	 * fields in the order read in state 0 and written after a character purchase.
	 */
	private String profileTag;
	private String profileRegion;
	private String profileExtra1;
	private String profileExtra2;
	private int profileLevel;
	/**
	 * Set to the character just bought and saved as the fourth USERDATA field.
	 */
	int ownerIndex;
	
	/**
	 * Set by `hideNotify`. While true, `paint` shows only the pause screen, `run` skips game
	 * updates, and only key -7 is acted on.
	 */
	public static boolean paused = false;
	private static boolean restartFlag = false;

	// Image Asset
	private Image logoImage;
	/**
	 * Images loaded on demand by the -1 transition; `introBgImage` is nulled on entering state 16
	 * and reloaded when the menu is built.
	 */
	private Image dieImage;
	Image loadingImage;
	private Image numberImage;
	Image numberIcon;
	Image menuButtonImage;
	Image menuHandImage;
	Image menuLineImage;
	Image menuStarImage;
	private Image menuBgImage;
	Image introBgImage;
	Image buttonArrowImage;
	Image breadImage;
	/**
	 * Scratch rectangle for `drawImageClipped`, overwritten on each call.
	 */
	private int clipX;
	private int clipY;
	private int clipW;
	private int clipH;
	private boolean clipVisible;
	/**
	 * `exitPrompt` shows the exit confirmation; `showLogo`, set by confirming it, replaces that
	 * with the closing image and makes the next soft key leave the app.
	 */
	public static boolean exitPrompt = false;
	private static boolean showLogo = false;

	// Random Generator
	private java.util.Random random;

	/**
	 * Sets up the canvas, loads the persisted card data and the shared font, then starts the frame
	 * loop. If the thread cannot start, the constructor returns and no frames run.
	 */
	public GameCanvas(BlueMarble midlet) {
		this.midlet = midlet;
		// Full-screen mode is switched on before `getWidth`/`getHeight`, so the stored size covers
		// the full display.
		super.setFullScreenMode(true);
		// Initialize runtime reference
		runtime = Runtime.getRuntime();
		// Get screen dimensions
		screenW = getWidth();
		screenH = getHeight();
		// Halving by shift, e.g. a 240x320 screen gives a centre of (120, 160).
		centerX = screenW >> 1;
		centerY = screenH >> 1;

		store = new SaveStore();
		partySlots = new int[4];
		itemCounts = new int[2][5];
		openData = new int[9];
		sound = new MidiSoundPlayer(this);
		// Must come before `settings[0] = 0` below, because `loadCards` is what allocates
		// `settings` and the other card arrays.
		loadCards();
		// Initialize font system
		if (font == null) {
			// The font is static, so it is loaded from "/font.dat" once and shared by every later
			// canvas; white fill with a black outline is the default that drawing code later
			// restores.
			font = new BitmapFont();
			InputStream is = getClass().getResourceAsStream("/font.dat");
			font.load(is);
			font.resetColor(16777215);
			font.setOutlineColor(0);
			try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
		}

		// Whatever sound mode was saved, each launch starts with `settings[0]` at 0; state 0 then
		// begins the load sequence.
		settings[0] = 0;
		state = 0;

		try {
			gameThread = new Thread(this);
			gameThread.start();
		} catch (Exception exception) {
            return;
        }
	}

	/**
	 * One frame: wait, step counters, advance the current state, then requeue itself with
	 * `callSerially`. The first call runs on the thread started in the constructor; later calls
	 * are queued on the display.
	 */
	public final void run() {
		try {
			// Game states (15 and up) wait 150, 90 or 30 ms for speed setting 0, 1 or 2; any other
			// value skips the wait. Every menu state waits 30 ms.
			if (state >= 15) {
				if (settings[2] == 0) {
					Thread.sleep(150);
				} else if (settings[2] == 1) {
					Thread.sleep(90);
				} else if (settings[2] == 2) {
					Thread.sleep(30);
				}
			} else {
				Thread.sleep(30);
			}
		} catch (Exception e) {
			
		}

		
		// `blink` alternates 0/1 each frame, and `tick` wraps after 60, giving 61 values.
		blink = (blink == 0 ? 1 : 0);
		frame5 = (frame5 == 5 ? 0 : frame5 + 1);
		frame11 = (frame11 == 11 ? 0 : frame11 + 1);
		tick = (tick == 60 ? 0 : tick + 1);
		switch (state) {
		// Transition state set by `setState`. It first clears the screen for `prevState`, collects
		// garbage, then builds the screen for `pendingState`.
		case -1:
			System.out.println(new StringBuffer("preState:").append(prevState)
					.toString());
			message = "";
			switch (prevState) {
			case 3:
				menuScreen = null;
				break;
			case 4:
				choiceScreen = null;
				break;
			case 5:
				mapScreen = null;
				break;
			case 6:
				stageScreen = null;
				break;
			case 7:
				listScreen = null;
				break;
			case 8:
				shopScreen = null;
				break;
			case 9:
				itemScreen = null;
				break;
			case 10:
				helpScreen = null;
				break;
			case 11:
				optionsScreen = null;
				break;
			case 13:
				aboutScreen = null;
				break;
			case 16:
				// The GameScreen is discarded only when its state2 is 21; otherwise it stays alive
				// for help and options, which return to state 16 without rebuilding it.
				if (player.state2 == 21) {
					player = null;
					runtime.gc();
				}
				break;
			}

			runtime.gc();

			// Builds the incoming screen. Some cases also clear screens by `prevState` so the old
			// screen's memory is freed before the new one loads.
			switch (pendingState) {
			case 1:
				text = new TextRenderer(this);
				loadImage("imgBluemarble");
				break;
			case 2:
				// The star effect is created only on the first pass from loading into the intro.
				if (this.prevState == 1) {
					effects = new StarBurst(this);
					runtime.gc();
				}

				// Paths without a leading slash are resolved under "/img/" by `loadImage`, e.g.
				// "/img/240/imgIntroBg.png".
				introBgImage = loadImage("240/imgIntroBg");
				
				buttonArrowImage = loadImage("imgButtonArrow");
				breadImage = loadImage("imgMyBread");
				loadingImage = loadImage("imgLoading");
				dieImage = loadImage("imgDie_s");
				numberImage = loadImage("imgNum");
				numberIcon = loadImage("imgNumIcon");
				loadImage("imgPop");
				
				introScreen = new ProgressStrip(this);
			
				introScreen.bgImage = loadImage("240/imgIntroBackBg");
				introScreen.stripImage = loadImage("240/imgIntroBlock");
				introScreen.edgeImage = loadImage("240/imgTitleTxt");
			
				
				break;
			case 3:
				// Drops the intro background and the intro screen before the menu images load, to
				// keep peak memory down.
				if (this.introScreen != null && this.introScreen.bgImage != null) {
					introScreen.bgImage = null;
				}
		
				introScreen = null;
				runtime.gc();
				// Menu images are loaded only the first time the menu is built and are kept across
				// later visits.
				if (menuButtonImage == null) {
					menuButtonImage = loadImage("240/imgMenu_Button");
					menuHandImage = loadImage("240/imgMenu_Hand");
					menuLineImage = loadImage("240/imgMenu_Line");
					menuStarImage = loadImage("240/imgMenu_Star");
					menuBgImage = loadImage("240/imgMenuBackBg");
				}
				
				// `setState(16)` nulls `introBgImage`, so coming back to the menu from a game has
				// to reload it.
				if (introBgImage == null) {
					introBgImage = loadImage("240/imgIntroBg");	
				}
				menuScreen = new DisplayConfig(this);
				break;
			case 4:
				// The choice screen can be entered from the menu or from the character screen, so
				// the screen matching `prevState` is released.
				if (prevState == 3) {
					menuScreen = null;
				} else if (prevState == 5) {
					mapScreen = null;
				}
				runtime.gc();
				choiceScreen = new StartDialog(this);
				break;
			case 5:
				choiceScreen = null;
				runtime.gc();
				mapScreen = new CharSelectPanel(this);
				break;
			case 6:
				mapScreen = null;
				runtime.gc();
				stageScreen = new SettingsScreen(this);
				break;
			case 7:
				mapScreen = null;
				runtime.gc();
				listScreen = new StoryScreen(this);
				break;
			case 8:
				mapScreen = null;
				runtime.gc();
				shopScreen = new StageSelectPanel(this);
				break;
			case 9:
				menuScreen = null;
				runtime.gc();
				itemScreen = new ItemShop(this);
				break;
			case 10:
				menuScreen = null;
				runtime.gc();
				helpScreen = new MenuItem(this);
				break;
			case 11:
				menuScreen = null;
				runtime.gc();
				optionsScreen = new SettingsPanel(this);
				break;
			case 13:
				menuScreen = null;
				runtime.gc();
				aboutScreen = new AboutScreen(this);
				break;		
			case 16:
				// The game can start from the choice, settings, story or stage screens; whichever
				// one was active is released before the GameScreen allocates.
				if (prevState == 4) {
					menuScreen = null;
				} else if (prevState == 6) {
					stageScreen = null;
				} else if (prevState == 7) {
					listScreen = null;
				} else if (prevState == 8) {
					shopScreen = null;
				}
				runtime.gc();
				player = new GameScreen(this);
				break;
			}
			// Publishing the new state last means `paint` and `keyPressed`, which have no case for
			// -1, skip the screen until it is fully built.
			state = pendingState;
			break;
		// First frame: restores profile, open, stage and item data, seeds the random generator and
		// lays out the background tiles, then moves to the loading state.
		case 0:
			// The seven fields come back in save order; fields 3 and 6 are parsed as ints, so they
			// must be decimal.
			String[] ss = store.loadStrings("/USERDATA.RMS", 7);
			profileName = ss[0];
			profileTag = ss[1];
			profileRegion = ss[2];
			ownerIndex = Integer.parseInt(ss[3]);
			profileExtra1 = ss[4];
			profileExtra2 = ss[5];
			profileLevel = Integer.parseInt(ss[6]);
			
			saveBuffer = null;
			saveBuffer = new int[8];
			// OPENDATA holds 8 ints, copied into the first 8 of the 9 `openData` entries.
			saveBuffer = store.loadInts("/OPENDATA.RMS", 8);
			for (int i = 0; i < 8; i++) {
				openData[i] = saveBuffer[i];
			}
	
			saveBuffer = null;
			saveBuffer = new int[40];
			// SAVESTAGE layout is 40 ints: 0 stage, 1 level, 2 score, 3..10 the eight items, and
			// 11..39 the 29 stage flags (e.g. index 11 is flag 0).
			saveBuffer = store.loadInts("/SAVESTAGE.RMS", 40);
			savedItems = new int[8];
			savedFlags = new int[29];
			savedStage = saveBuffer[0];
			savedLevel = saveBuffer[1];
			savedScore = saveBuffer[2];
			for (int i = 3; i < 40; i++) {
				if (i < 11) {
					savedItems[i - 3] = saveBuffer[i];
				} else {
					savedFlags[i - 11] = saveBuffer[i];
				}
			}
			saveBuffer = null;
			saveBuffer = new int[10];
			// ITEMDATA layout is 10 ints: 0..4 are the user slots (row 0), and 5..9 are row 1.
			saveBuffer = store.loadInts("/ITEMDATA.RMS", 10);
			for (int i = 0; i < 5; i++) {
				itemCounts[0][i] = saveBuffer[i];
				itemCounts[1][i] = saveBuffer[i + 5];
			}
			// Seeded from the clock; `randomInt` would also create it lazily if called earlier.
			initRandom();
			starX = new int[25];
			starY = new int[25];
			// Five diagonal rows of five tiles, 110 px apart. Each row starts at (0,220), (0,110),
			// (0,0), (110,0) or (220,0), so tile i of the first row sits at (110i, 220+110i).
			for (int i = 0; i < 5; i++) {
				starX[i] = i * 110;
				starY[i] = 220 + i * 110;
				starX[i + 5] = i * 110;
				starY[i + 5] = 110 + i * 110;
				starX[i + 10] = i * 110;
				starY[i + 10] = i * 110;
				starX[i + 15] = 110 + i * 110;
				starY[i + 15] = i * 110;
				starX[i + 20] = 220 + i * 110;
				starY[i + 20] = i * 110;
			}
			setState(1);
			break;
		case 1:
			// Holds the loading screen for 26 frames (`stateTimer` 0..25) before building the
			// intro.
			if (stateTimer < 25) {
				stateTimer++;
			} else {
				stateTimer = 0;
				setState(2);
			}
			requestRepaint();
			break;
		case 2:
			// The intro runs in phases chosen by `cursor`, and -1 stops it from advancing. Phase 0
			// steps `stage` to 7, starting music on its first step. Phase 1 animates the title and
			// waits for a key. Phases 2 and 3 are the exit animation.
			if (introScreen.cursor != -1) {
				if (introScreen.cursor == 0) {
					if (introScreen.stage < 7) {
						if (introScreen.stage == 0) {
							introScreen.game.sound.playSound(1, true);
						}
						introScreen.stage++;
					} else {
						introScreen.cursor = 1;
					}
				} else if (introScreen.cursor == 1) {
					// `elapsed` climbs to 25 then drops back to 9, so it loops between 9 and 25
					// while `spare` grows once per frame after 9 and stops at 11. `spare` above 8
					// enables the key prompt.
					if (introScreen.elapsed < 25) {
						introScreen.elapsed++;
						if (introScreen.elapsed > 9) {
							if (introScreen.spare < 11) {
								introScreen.spare++;
							}
						}
					} else {
						introScreen.elapsed = 9;
					}
				} else if (introScreen.cursor == 2) {
					// Phase 2 lasts two frames, then phase 3 runs five frames before the menu
					// state is requested.
					if (introScreen.elapsed < 2) {
						introScreen.elapsed++;
					} else {
						introScreen.spare = 0;
						introScreen.elapsed = 0;
						introScreen.cursor = 3;
					}
				} else if (introScreen.cursor == 3) {
					if (introScreen.elapsed < 5) {
						introScreen.elapsed++;
					} else {
						introScreen.spare = 0;
						introScreen.elapsed = 0;
						introScreen.game.setState(3);
					}
				}
				introScreen.game.requestRepaint();
			}
			break;
		case 3:
			// `extra` 0 is the slide-in: `padding` counts down one per frame, and at 0 the menu
			// becomes interactive (`extra` 1).
			if (menuScreen.extra != -1) {
				if (menuScreen.extra == 0) {
					if (menuScreen.padding > 0) {
						menuScreen.padding--;
					} else {
						menuScreen.extra = 1;
					}
				}
				menuScreen.game.requestRepaint();
			}
			break;
		case 4:
			choiceScreen.handleInput();
			break;
		case 5:
			if (mapScreen.game.state != -1) {
				// `state` 1 means a character was confirmed. The music is stopped, the choice
				// copied to `selected`, the party reset, and `slot` picks the next screen: 0 goes
				// to settings (6), 1 to story (7), 2 to stage select (8).
				if (mapScreen.state == 1) {
					mapScreen.game.sound.stopSound();
					mapScreen.game.selected = mapScreen.selected;
					mapScreen.game.partySlots[0] = 1;
					mapScreen.game.partySlots[1] = 2;
					// Seats 2 and 3 are cleared together by the chained assignment.
					mapScreen.game.partySlots[3] = (mapScreen.game.partySlots[2] = 0);
					if (mapScreen.game.slot == 0) {
						mapScreen.game.setState(6);
					} else if (mapScreen.game.slot == 1) {
						mapScreen.game.setState(7);
					} else if (mapScreen.game.slot == 2) {
						mapScreen.game.setState(8);
					}
				} else {
					mapScreen.game.requestRepaint();
				}
			}
			break;
		case 6:
			stageScreen.game.requestRepaint();
			break;
		case 7:
			listScreen.game.requestRepaint();
			break;
		case 8:
			shopScreen.game.requestRepaint();
			break;
		case 9:
			if (itemScreen.game.state != -1) {
				// Phase 2 is the confirmed purchase; it runs in the frame loop rather than in the
				// key handler.
				if (itemScreen.phase == 2) {
					itemScreen.purchaseItem();
				} else {
					itemScreen.game.requestRepaint();
				}
			}
			break;
		case 10:
			if (helpScreen.game.state != -1) {
				helpScreen.game.requestRepaint();
			}
			break;
		case 11:
			if (optionsScreen.game.state != -1) {
				optionsScreen.game.requestRepaint();
			}
			break;
		case 13:
			if (aboutScreen.canvas.state != -1) {
				aboutScreen.canvas.requestRepaint();
			}
			break;
		case 16:
			// While paused the GameScreen is not updated, but frames keep being scheduled.
			if (!paused) {
				player.update();
			}
			break;
		}

		// Re-enables key handling; `keyPressed` locks itself after each handled key, so at most
		// one key per frame reaches the state handlers.
		inputLocked = false;

		// Schedule next frame render opportunity
		midlet.display.callSerially(this);
	}

	/**
	 * Draws the pause screen, the exit prompt or the closing image when those are active;
	 * otherwise draws the screen for the current state. Every call ends by requesting another full
	 * repaint, so screens redraw continuously.
	 */
	public final void paint(Graphics graphics) {
		// Pause overrides everything; the second line tells the player the right soft key (-7)
		// resumes.
		if (paused) {
			graphics.setColor(0);
		    graphics.fillRect(0, 0, screenW, screenH);
		    graphics.setColor(16777215);
		    graphics.drawString("游戏已暂停", screenW / 2, screenH / 2, 17);
		    graphics.drawString("按右软返回", screenW / 2, screenH / 2 + 25, 17);
		    return;
	    }
	    
	    // `showLogo` is only set after the prompt was confirmed, so the prompt and the closing
	    // image never draw together.
	    if (exitPrompt && !showLogo) {
	    	graphics.setColor(0);
	    	graphics.fillRect(0, 0, screenW, screenH);
	    	graphics.setColor(16777215);
	    	graphics.drawString("确认退出游戏", screenW / 2, screenH / 2, 17);
	    	drawSoftKeys(graphics, "确认", null, "返回");
	    	return;
	    }
	    
	    if (exitPrompt && showLogo) {
        	// The closing image is loaded lazily on first display; if loading fails the field
        	// stays null.
        	if (logoImage == null) {
    			try {
					logoImage = javax.microedition.lcdui.Image.createImage("/logo/last.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
    		graphics.drawImage(logoImage, 0, 0, 0);
    		return;
        }
	    
		// Reused as the x offset of the highlighted menu row and as a loop counter in the intro
		// wipe.
		int itemX0 = 0;

		switch (state) {
		case 0:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenW, screenH);
			break;
		case 1:
			graphics.setColor(0);
			graphics.drawString("读取中" , 100, screenH / 2, 0);
			break;
		case 2:
		
			if (introScreen.cursor != -1) {
				graphics.setColor(135, 241, 70);
				graphics.fillRect(0, 0, introScreen.game.screenW, introScreen.game.screenH);
				// Tiles the intro background image every 10 px down the screen, 10 px past the
				// bottom edge.
				for (int i = 0; i < introScreen.game.screenH + 10; i += 10) {
					graphics.drawImage(introScreen.bgImage, 0, i, 20);
				}
				if (introScreen.cursor == 0) {
					introScreen.paint(graphics);
				} else if (introScreen.cursor == 1) {
					introScreen.paint(graphics);
					if (introScreen.elapsed > 0) {
						// For `elapsed` 1..8 the picture slides up 18 px per frame, e.g. y = 302
						// then 284 on a 320-high screen. From 9 it rests at `screenH` - 149, its
						// full height.
						if (introScreen.elapsed < 9) {
							introScreen.game.drawImageClipped(graphics, introScreen.game.introBgImage, introScreen.game.centerX - 120, introScreen.game.screenH - introScreen.elapsed * 18, 0, 0, 240, 149);
						} else {
							introScreen.game.drawImageClipped(graphics, introScreen.game.introBgImage, introScreen.game.centerX - 120, introScreen.game.screenH - 149, 0, 0, 240, 149);
							if (introScreen.spare > 0) {
								if (introScreen.spare == 1) {
									// Subtraction binds before the shift, so with `centerX` 120
									// this is (120-112)>>1 = 4. Values 1 and 2 are two settle
									// steps, and any larger `spare` gives a random vertical jitter
									// of 0..2 px.
									introScreen.offsets[0] = introScreen.game.centerX - 112 >> 1;
									introScreen.positions[0] = introScreen.game.centerY - 77 >> 1;
									introScreen.offsets[1] = introScreen.game.centerX - 60 >> 2;
									introScreen.positions[1] = introScreen.game.centerY - 77 >> 2;
									introScreen.offsets[2] = introScreen.game.centerX + 30 >> 1;
									introScreen.positions[2] = introScreen.game.centerY - 55 >> 1;
								} else if (introScreen.spare == 2) {
									introScreen.offsets[0] = introScreen.game.centerX - 60 >> 2;
									introScreen.positions[0] = introScreen.game.centerY - 77 >> 2;
									introScreen.offsets[1] = introScreen.game.centerX + 52 >> 2;
									introScreen.positions[1] = introScreen.game.centerY - 97 >> 2;
									introScreen.offsets[2] = introScreen.game.centerX + 30 >> 2;
									introScreen.positions[2] = introScreen.game.centerY - 55 >> 2;
								} else {
									introScreen.offsets[0] = 0;
									introScreen.positions[0] = introScreen.game.randomInt(0, 3);
									introScreen.offsets[1] = 0;
									introScreen.positions[1] = introScreen.game.randomInt(0, 3);
									introScreen.offsets[2] = 0;
									introScreen.positions[2] = introScreen.game.randomInt(0, 3);
								}
								// Four 58x65 pieces of the title image, each offset by the first
								// jitter pair.
								introScreen.game.drawImageClipped(graphics, introScreen.edgeImage, introScreen.game.centerX - 112 - introScreen.offsets[0], introScreen.game.centerY - 126 - introScreen.positions[0], 50, 0, 58, 65);
								introScreen.game.drawImageClipped(graphics, introScreen.edgeImage, introScreen.game.centerX - 57 - introScreen.offsets[0], introScreen.game.centerY - 113 - introScreen.positions[0], 115, 0, 58, 65);
								introScreen.game.drawImageClipped(graphics, introScreen.edgeImage, introScreen.game.centerX + 3 - introScreen.offsets[0], introScreen.game.centerY - 108 - introScreen.positions[0], 50, 70, 58, 65);
								introScreen.game.drawImageClipped(graphics, introScreen.edgeImage, introScreen.game.centerX + 51 - introScreen.offsets[0], introScreen.game.centerY - 120 - introScreen.positions[0], 115, 70, 58, 65);
							}
							
							// The prompt shows on `frame5` 0..3 and hides on 4..5, giving a blink;
							// the outline colour is changed for it and restored to black.
							if (introScreen.spare > 8) {
								if (introScreen.game.frame5 < 4) {
									font.setOutlineColor(8089558);
									font.drawStringAligned(graphics, "按任意键", introScreen.game.screenW / 2, introScreen.game.screenH - 25, 17);
									font.setOutlineColor(0);
								}
							}
						}
					}
				} else if (introScreen.cursor == 2) {
					introScreen.paint(graphics);
					// During the exit phase, `elapsed` 1 and 2 pick offsets that push the title
					// pieces apart, quartered on the first frame and halved on the second.
					if (introScreen.elapsed == 1) {
						introScreen.offsets[0] = introScreen.game.centerX - 60 >> 2;
						introScreen.positions[0] = introScreen.game.centerY - 77 >> 2;
						introScreen.offsets[1] = introScreen.game.centerX + 52 >> 2;
						introScreen.positions[1] = introScreen.game.centerY - 97 >> 2;
						introScreen.offsets[2] = introScreen.game.centerX + 30 >> 2;
						introScreen.positions[2] = introScreen.game.centerY - 55 >> 2;
					} else if (introScreen.elapsed == 2) {
						introScreen.offsets[0] = introScreen.game.centerX - 112 >> 1;
						introScreen.positions[0] = introScreen.game.centerY - 77 >> 1;
						introScreen.offsets[1] = introScreen.game.centerX + 52 >> 1;
						introScreen.positions[1] = introScreen.game.centerY - 97 >> 1;
						introScreen.offsets[2] = introScreen.game.centerX + 30 >> 1;
						introScreen.positions[2] = introScreen.game.centerY - 55 >> 1;
					}
					drawImageRegion(graphics, introScreen.game.introBgImage, introScreen.game.centerX - 120, introScreen.game.screenH - 149, 0, 0, 240, 149);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX - 112 - introScreen.offsets[0], introScreen.game.centerY - 126 - introScreen.positions[0], 0, 0, 58, 50);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX - 99 - introScreen.offsets[0], introScreen.game.centerY - 83 - introScreen.positions[0], 0, 53, 45, 35);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX - 60 - introScreen.offsets[0], introScreen.game.centerY - 128 - introScreen.positions[0], 60, 0, 43, 57);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX - 60 - introScreen.offsets[0], introScreen.game.centerY - 77 - introScreen.positions[0], 49, 58, 43, 29);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX - 21 + introScreen.offsets[1], introScreen.game.centerY - 108 - introScreen.positions[1], 105, 2, 55, 55);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX + 24 + introScreen.offsets[1], introScreen.game.centerY - 113 - introScreen.positions[1], 161, 1, 31, 56);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX + 43 + introScreen.offsets[1], introScreen.game.centerY - 134 - introScreen.positions[1], 137, 58, 57, 48);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX + 52 + introScreen.offsets[1], introScreen.game.centerY - 97 - introScreen.positions[1], 82, 80, 51, 58);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX - 68 - introScreen.offsets[2], introScreen.game.centerY - 55 + introScreen.positions[2], 0, 89, 38, 40);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX - 37 - introScreen.offsets[2], introScreen.game.centerY - 57 + introScreen.positions[2], 195, 58, 38, 41);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX - 3 + introScreen.offsets[2], introScreen.game.centerY - 56 + introScreen.positions[2], 41, 89, 38, 41);
					drawImageRegion(graphics, introScreen.edgeImage, introScreen.game.centerX + 30 + introScreen.offsets[2], introScreen.game.centerY - 59 + introScreen.positions[2], 195, 2, 35, 51);
				} else if (introScreen.cursor == 3) {
					// Wipe to the menu: for `elapsed` 1..3 the green fill covers a quarter of the
					// width per step. With `screenW` 240 that is 60, 120, then 180 px, while the
					// background picture moves right by (`centerX`>>2) per step.
					if (introScreen.elapsed < 4) {
						itemX0 = 0;
						for (itemX0 = 0; itemX0 < introScreen.game.screenH; itemX0 += 10) {
							introScreen.game.drawImageClipped(graphics, introScreen.stripImage, 0, itemX0, 0, 0, introScreen.game.screenW, 10);
						}
						graphics.setColor(135, 241, 70);
						graphics.setClip(0, 0, introScreen.elapsed * (introScreen.game.screenW >> 2), introScreen.game.screenH);
						graphics.fillRect(0, 0, introScreen.elapsed * (introScreen.game.screenW >> 2), introScreen.game.screenH);
						introScreen.game.drawImageClipped(graphics, introScreen.game.introBgImage, introScreen.game.centerX - 120 + introScreen.elapsed * (introScreen.game.centerX >> 2), introScreen.game.screenH - 149, 0, 0, 240, 149);
					} else {
						graphics.setColor(135, 241, 70);
						// The clip is reset here because the wipe above narrowed it.
						graphics.setClip(0, 0, introScreen.game.screenW, introScreen.game.screenH);
						graphics.fillRect(0, 0, introScreen.game.screenW, introScreen.game.screenH);
						introScreen.game.drawImageClipped(graphics, introScreen.game.introBgImage, introScreen.game.centerX, introScreen.game.screenH - 149, 0, 0, 240, 149);
					}
				}
			}
			break;
		case 3:
			// Menu `extra` 0 slides the title box in from the right at 40 px per padding step and
			// the item boxes in from the left at 20 px per step. For example, padding 2 puts the
			// title at x 90 and the items at x -25.
			if (menuScreen.extra != -1) {
				graphics.setColor(135, 241, 70);
				graphics.fillRect(0, 0, menuScreen.game.screenW, menuScreen.game.screenH);
				menuScreen.game.drawStarfield(graphics);
				menuScreen.game.drawImageClipped(graphics, menuScreen.game.introBgImage, menuScreen.game.centerX, menuScreen.game.screenH - 149, 0, 0, 240, 149);

				if (menuScreen.extra == 0) {
					// Draw menu background
					graphics.setColor(255, 255, 255);
					fillClipRectAlt(graphics, 10 + menuScreen.padding * 40, 10, 110, 25);
					graphics.setColor(105, 62, 168);
					fillClipRectAlt(graphics, 12 + menuScreen.padding  * 40, 12, 106, 21);
					graphics.setColor(0, 181, 42);
					fillClipRectAlt(graphics, 15 - menuScreen.padding  * 20, 45, 110, 25);
					graphics.setColor(249, 152, 0);
					fillClipRectAlt(graphics, 15 - menuScreen.padding  * 20, 80, 110, 25);
					graphics.setColor(251, 99, 0);
					fillClipRectAlt(graphics, 15 - menuScreen.padding  * 20, 115, 110, 25);
					graphics.setColor(240, 0, 0);
					fillClipRectAlt(graphics, 15 - menuScreen.padding  * 20, 150, 110, 25);
					graphics.setColor(143, 0, 142);
					fillClipRectAlt(graphics, 15 - menuScreen.padding  * 20, 185, 110, 25);
					graphics.setColor(5, 50, 203);
					fillClipRectAlt(graphics, 15 - menuScreen.padding  * 20, 220, 110, 25);
					
					graphics.setColor(255, 255, 255);
					fillClipRect(graphics, 120 + menuScreen.padding * 40, 20, 65, 2);
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuStarImage, 180 + menuScreen.padding * 40, 0, 0, 0, 42, 38);
				} else if (menuScreen.extra == 1) {	
					// Draw menu background
					graphics.setColor(255, 255, 255);
					fillClipRectAlt(graphics, 10, 10, 110, 25);
					graphics.setColor(105, 62, 168);
					fillClipRectAlt(graphics, 12,  12, 106, 21);
					graphics.setColor(255, 255, 255);
					fillClipRect(graphics, 120, 20, 65, 2);
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuStarImage, 180, 0, 0, 0, 42, 38);
					
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuButtonImage, 17, 19, 0, 0, 7, 7);
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuButtonImage, 106, 19, 0, 0, 7, 7);
					font.setOutlineColor(-1);
					font.drawString(graphics, "菜  单", 47, 17);
					
					// The selected row shifts 15 px left on `frame5` 4 and 5 (`frame5/4` is 1 only
					// then), giving a nudge animation; other rows get 0.
					itemX0 = menuScreen.columnCount == 0 ? (menuScreen.game.frame5 / 4) * 15 : 0;
			
					graphics.setColor(249, 152, 0);
					fillClipRectAlt(graphics, 15 - itemX0 , 45, 110, 25);
					font.setOutlineColor(15555074);
					font.drawString(graphics, "1. 开始游戏", 20 - itemX0, 47);
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuLineImage, 15 - itemX0, 63, 0, 0, 109, 3);
					
					itemX0 = menuScreen.columnCount == 1 ? (menuScreen.game.frame5 / 4) * 15 : 0;
					graphics.setColor(0, 181, 42);
					fillClipRectAlt(graphics, 15 - itemX0, 80, 110, 25);
					// This row is drawn with the system font. White at y+1, then red at y, gives a
					// shadow. Both calls depend on the clip left by the box fill just before, so
					// the text must stay inside that box.
					graphics.setFont(menuScreen.font);
					graphics.setColor(-1);
					graphics.drawString("2. 更多游戏", 20 - itemX0 , 83, 0);
					graphics.setColor(255, 0, 0);
					graphics.drawString("2. 更多游戏", 20 - itemX0 , 82, 0);	
					
					itemX0 = menuScreen.columnCount == 2 ? (menuScreen.game.frame5 / 4) * 15 : 0;
					graphics.setColor(251, 99, 0);
					fillClipRectAlt(graphics, 15 - itemX0, 115, 110, 25);
					font.setOutlineColor(15351040);
					font.drawString(graphics, "3. 游戏帮助", 20 - itemX0, 117);
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuLineImage, 15 - itemX0, 133, 0, 0, 109, 3);
					
					itemX0 = menuScreen.columnCount == 3 ? (menuScreen.game.frame5 / 4) * 15 : 0;
					graphics.setColor(240, 0, 0);
					fillClipRectAlt(graphics, 15 - itemX0, 150, 110, 25);
					font.setOutlineColor(10616832);
					font.drawString(graphics, "4. 游戏设置", 20 - itemX0, 152);
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuLineImage, 15 - itemX0, 168, 0, 0, 109, 3);
					
					itemX0 = menuScreen.columnCount == 4 ? (menuScreen.game.frame5 / 4) * 15 : 0;
					graphics.setColor(143, 0, 142);
					fillClipRectAlt(graphics, 15 - itemX0, 185, 110, 25);
					font.setOutlineColor(6554466);
					font.drawString(graphics, "5. 游戏关于", 20 - itemX0, 187);
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuLineImage, 15 - itemX0, 203, 0, 0, 109, 3);
					
					itemX0 = menuScreen.columnCount == 5 ? (menuScreen.game.frame5 / 4) * 15 : 0;
					graphics.setColor(5, 50, 203);
					fillClipRectAlt(graphics, 15 - itemX0,	220, 110, 25);
					font.setOutlineColor(533396);
					font.drawString(graphics, "6. 退出游戏", 17 - itemX0, 222);
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuLineImage, 15 - itemX0, 238, 0, 0, 109, 3);

					// Rows are 35 px apart starting at y 45, so the hand at 43 + 35·`columnCount`
					// lines up with the selected row.
					menuScreen.game.drawImageClipped(graphics, menuScreen.game.menuHandImage, 130 - itemX0, 43 + menuScreen.columnCount * 35, 0, 0, 26, 18);
					
					menuScreen.game.drawSoftKeys(graphics, "确认", null, null);
				}
			}
			break;
		case 4:
			choiceScreen.paint(graphics);
			break;
		case 5:
			mapScreen.paint(graphics);
			break;
		case 6:
			stageScreen.paint(graphics);
			break;
		case 7:
			listScreen.render(graphics);
			break;
		case 8:
			shopScreen.paint(graphics);
			break;
		case 9:
			if (itemScreen.game.state != -1) {
				graphics.setColor(254, 216, 107);
				graphics.fillRect(0, 0, itemScreen.game.screenW, itemScreen.game.screenH);
				itemScreen.game.drawStarfield(graphics);
				itemScreen.game.drawImageClipped(graphics, itemScreen.game.breadImage, 1, 1, 0, 0, 42, 14);
				// Shows the bread count (`coins[0]`) beside the bread icon; flag 1 appends the
				// matching suffix icon.
				itemScreen.game.drawNumber(graphics, new StringBuffer(String.valueOf(itemScreen.game.coins[0])).toString(), 44, 1, 1);

				graphics.setColor(249, 152, 0);
				// Header layout: title box at `centerY`-120 and the five user slots at
				// `panelY`+40, spaced 25 px apart.
				itemScreen.game.panelY = itemScreen.game.centerY - 120;
				fillClipRectAlt(graphics, itemScreen.game.centerX - 55, itemScreen.game.panelY, 110, 25);
				font.setOutlineColor(15555074);
				font.drawString(graphics, "道具店", itemScreen.game.centerX - 25, itemScreen.game.panelY + 1);
				drawImageRegion(graphics, itemScreen.game.menuLineImage, itemScreen.game.centerX - 55, itemScreen.game.panelY + 18, 0, 0, 109, 3);
				graphics.setColor(249, 117, 0);
				fillClipRectAlt(graphics, itemScreen.game.centerX - 80, itemScreen.game.panelY + 35, 160, 28);
				itemScreen.game.drawText(graphics, "用户", itemScreen.game.centerX - 70, itemScreen.game.panelY + 37);
				itemScreen.game.drawText(graphics, "插槽", itemScreen.game.centerX - 70, itemScreen.game.panelY + 49);
				for (int i = 0; i < 5; i++) {
					itemScreen.drawSlot(graphics, itemScreen.game.centerX - 45 + i * 25, itemScreen.game.panelY + 40, itemScreen.game.itemCounts[0][i]);
				}
				switch (itemScreen.phase) {
				case 0:
					itemScreen.paint(graphics);
					break;
				case 1:
					itemScreen.game.panelY = itemScreen.game.centerY - 50;
					graphics.setColor(249, 112, 0);
					fillClipRectAlt(graphics, itemScreen.game.centerX - 80, itemScreen.game.panelY, 160, 110);
					itemScreen.game.text.resetMargins();
					// The buy prompt for the grid item at `selectedSlot`, with its cost; drawn
					// over the header in a box at `centerY`-50.
					itemScreen.game.drawText(graphics, new StringBuffer(String.valueOf(itemScreen.game.itemNames[itemScreen.selectedSlot])).append("用").append(itemScreen.game.itemCosts[itemScreen.selectedSlot]).append("个面包购买道具吗?|(插槽满的情况下将自动保存到最后一个插槽.)").toString(), itemScreen.game.centerX - 65, itemScreen.game.panelY + 5);
					itemScreen.game.drawYesNo(graphics, itemScreen.optionCursor, itemScreen.game.panelY + 90);
					itemScreen.game.drawOkKey(graphics);
					break;
				case 3:
					itemScreen.game.panelY = itemScreen.game.centerY - 50;
					graphics.setColor(249, 112, 0);
					fillClipRectAlt(graphics, itemScreen.game.centerX - 80, itemScreen.game.panelY, 160, 80);
					itemScreen.drawSlot(graphics, itemScreen.game.centerX - 10, itemScreen.game.panelY + 10, itemScreen.selectedSlot + 1);
					itemScreen.game.text.resetMargins();
					itemScreen.game.drawText(graphics, new StringBuffer(String.valueOf(itemScreen.game.itemNames[itemScreen.selectedSlot])).append(" 购买道具.").toString(), itemScreen.game.centerX - 65, itemScreen.game.panelY + 40);
					itemScreen.game.drawOkKey(graphics);
					break;
				case 5:
					itemScreen.game.panelY = itemScreen.game.centerY - 50;
					graphics.setColor(249, 112, 0);
					fillClipRectAlt(graphics, itemScreen.game.centerX - 80, itemScreen.game.panelY, 160, 125);
					itemScreen.game.text.resetMargins();
					itemScreen.game.drawText(graphics, new StringBuffer(String.valueOf(itemScreen.game.itemNames[itemScreen.selectedSlot])).append(" 可以抽取道具 要抽取道具吗??需要 ").append(itemScreen.game.itemCosts[itemScreen.selectedSlot]).append("个面包?|(插槽满的情况下将保存到最后一个插槽.)").toString(), itemScreen.game.centerX - 65, itemScreen.game.panelY + 5);
					itemScreen.game.drawYesNo(graphics, itemScreen.optionCursor, itemScreen.game.panelY + 105);
					itemScreen.game.drawOkKey(graphics);
					break;
				case 6:
					itemScreen.paintDrawChoice(graphics);
					break;
				case 8:
					itemScreen.paintDrawResult(graphics);
					break;
				case 9:
					graphics.setColor(255, 255, 255);
					// Uses `panelY` from the header, not the dialog, so the 20 px frame and its
					// blinking 22 px outer frame surround user slot `selectedSlot`.
					drawClipRect(graphics, itemScreen.game.centerX - 46 + itemScreen.selectedSlot * 25, itemScreen.game.panelY + 39, 20, 20);
					if (itemScreen.game.blink == 0) {
						drawClipRect(graphics, itemScreen.game.centerX - 47 + itemScreen.selectedSlot * 25, itemScreen.game.panelY + 38, 22, 22);
					}
					itemScreen.game.panelY = itemScreen.game.centerY - 50;
					graphics.setColor(249, 112, 0);
					fillClipRectAlt(graphics, itemScreen.game.centerX - 80, itemScreen.game.panelY, 160, 100);
					itemScreen.game.text.resetMargins();
					// User slots hold 1-based item indexes, so 1 is subtracted to index
					// `itemNames`.
					itemScreen.game.drawText(graphics, new StringBuffer(String.valueOf(itemScreen.game.itemNames[itemScreen.game.itemCounts[0][itemScreen.selectedSlot] - 1])).append("要扔掉道具么?").toString(), itemScreen.game.centerX - 65, itemScreen.game.panelY + 5);
					itemScreen.game.drawYesNo(graphics, itemScreen.optionCursor, itemScreen.game.panelY + 70);
					itemScreen.game.drawOkKey(graphics);
					break;
				
				case 10:
					itemScreen.game.panelY = itemScreen.game.centerY - 50;
					graphics.setColor(249, 112, 0);
					fillClipRectAlt(graphics, itemScreen.game.centerX - 80, itemScreen.game.panelY, 160, 100);
					itemScreen.game.text.resetMargins();
					itemScreen.game.drawText(graphics, itemScreen.game.message, itemScreen.game.centerX - 65, itemScreen.game.panelY + 5);
					itemScreen.game.drawOkKey(graphics);
					break;
				}
			}
			break;
		case 10:
			if (helpScreen.game.state != -1) {
				
				graphics.setColor(255, 172, 136);
				graphics.fillRect(0, 0, helpScreen.game.screenW, helpScreen.game.screenH);
				// The scrolling tiles are drawn only when help was opened from the menu; when
				// opened from a game the plain fill is used.
				if (helpScreen.game.prevState == 3) {
					helpScreen.game.drawStarfield(graphics);
				}
				drawImageRegion(graphics, helpScreen.game.breadImage, 1, 1, 0, 0, 42, 14);
				helpScreen.game.drawNumber(graphics, new StringBuffer(String.valueOf(helpScreen.game.coins[0])).toString(), 44, 1, 1);

				if (helpScreen.index == 0) {
				
					graphics.setColor(255, 99, 0);
					helpScreen.game.panelY = helpScreen.game.centerY - 115;
					fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY, 110, 25);
					font.setOutlineColor(15351040);
					font.drawString(graphics, "游戏方法", helpScreen.game.centerX - 30, helpScreen.game.panelY + 1);
				
					drawImageRegion(graphics, helpScreen.game.menuLineImage, helpScreen.game.centerX - 55, helpScreen.game.panelY + 18, 0, 0, 109, 3);
					helpScreen.game.panelY = helpScreen.game.centerY - 60;
					// The selected topic (`flags`) is drawn in a darker red than the others.
					if (helpScreen.flags == 0) {
						graphics.setColor(236, 23, 1);
						fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY, 110, 25);
						font.setOutlineColor(-1);
						font.drawString(graphics, "1.游戏说明", helpScreen.game.centerX - 33, helpScreen.game.panelY + 5);
					} else {
						graphics.setColor(251, 99, 0);
						fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY, 110, 25);
						font.setOutlineColor(-1);
						font.drawString(graphics, "1.游戏说明", helpScreen.game.centerX - 33, helpScreen.game.panelY + 5);
					}
					if (helpScreen.flags == 1) {
						graphics.setColor(236, 23, 1);
						fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY + 30, 110, 25);
						font.setOutlineColor(-1);
						font.drawString(graphics, "2.游戏模式", helpScreen.game.centerX - 33, helpScreen.game.panelY + 35);
					} else {
						graphics.setColor(251, 99, 0);
						fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY + 30, 110, 25);
						font.setOutlineColor(-1);
						font.drawString(graphics, "2.游戏模式", helpScreen.game.centerX - 33, helpScreen.game.panelY + 35);
					}
					if (helpScreen.flags == 2) {
						graphics.setColor(236, 23, 1);
						fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY + 60, 110, 25);
						font.setOutlineColor(-1);
						font.drawString(graphics, "3.基本规则", helpScreen.game.centerX - 33, helpScreen.game.panelY + 65);
					} else {
						graphics.setColor(251, 99, 0);
						fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY + 60, 110, 25);
						font.setOutlineColor(-1);
						font.drawString(graphics, "3.基本规则", helpScreen.game.centerX - 33, helpScreen.game.panelY + 65);
					}
					if (helpScreen.flags == 3) {
						graphics.setColor(236, 23, 1);
						fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY + 90, 110, 25);
						font.setOutlineColor(-1);
						font.drawString(graphics, "4.其他规则", helpScreen.game.centerX - 33, helpScreen.game.panelY + 95);
					} else {
						graphics.setColor(251, 99, 0);
						fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY + 90, 110, 25);
						font.setOutlineColor(-1);
						font.drawString(graphics, "4.其他规则", helpScreen.game.centerX - 33, helpScreen.game.panelY + 95);
					}
					drawImageRegion(graphics, helpScreen.game.menuHandImage, helpScreen.game.centerX + 60, helpScreen.game.panelY + 2 + helpScreen.flags * 30, 0, 0, 26, 18);
					
					helpScreen.game.drawOkKey(graphics);
					helpScreen.game.drawPrevKey(graphics);
				} else {
					helpScreen.game.panelY = helpScreen.game.centerY - 80;
					graphics.setColor(249, 112, 0);
					fillClipRectAlt(graphics, helpScreen.game.centerX - 80, helpScreen.game.panelY, 160, 155);
					// Page text is wrapped between x `centerX`-70 and `centerX`+68, with 13 as the
					// width for characters the renderer lacks.
					TextRenderer.unknownCharWidth = 13;
					helpScreen.game.text.setMargins(helpScreen.game.centerX - 70, helpScreen.game.centerX + 68);
					helpScreen.game.drawText(graphics, helpScreen.text, helpScreen.game.centerX - 70, helpScreen.game.panelY + 5);
					helpScreen.game.drawPrevStepKey(graphics);
					graphics.setColor(255, 99, 0);
					helpScreen.game.panelY = helpScreen.game.centerY - 115;
					fillClipRectAlt(graphics, helpScreen.game.centerX - 55, helpScreen.game.panelY, 110, 25);
					if (helpScreen.index == 1) {
						font.setOutlineColor(-1);
						font.drawString(graphics, "游戏说明", helpScreen.game.centerX - 26, helpScreen.game.panelY + 1);
		
					} else if (helpScreen.index == 2) {
						font.setOutlineColor(-1);
						font.drawString(graphics, "游戏模式", helpScreen.game.centerX - 26, helpScreen.game.panelY + 1);
					
					} else if (helpScreen.index == 3) {
						font.setOutlineColor(-1);
						font.drawString(graphics, "基本规则", helpScreen.game.centerX - 26, helpScreen.game.panelY + 1);
					
					
					} else if (helpScreen.index == 4) {
						font.setOutlineColor(-1);
						font.drawString(graphics, "其他规则", helpScreen.game.centerX - 26, helpScreen.game.panelY + 1);
					}
					drawImageRegion(graphics, helpScreen.game.menuLineImage, helpScreen.game.centerX - 55, helpScreen.game.panelY + 18, 0, 0, 109, 3);
				
				}
			}
			break;
		case 11:
			if (optionsScreen.game.state != -1) {
				graphics.setColor(254, 159, 184);
				graphics.fillRect(0, 0, optionsScreen.game.screenW, optionsScreen.game.screenH);
				if (optionsScreen.game.prevState == 3) {
					optionsScreen.game.drawStarfield(graphics);
				}
				drawImageRegion(graphics, optionsScreen.game.breadImage, 1, 1, 0, 0, 42, 14);
				optionsScreen.game.drawNumber(graphics, new StringBuffer(String.valueOf(optionsScreen.game.coins[0])).toString(), 44, 1, 1);
			
				optionsScreen.paint(graphics);
			
			}
			break;
		case 13:
			aboutScreen.paint(graphics);
			break;
		case 16:
			player.paint(graphics);
			break;
		// Reached from the menu's second item: opens the external page, then closes the app.
		case 142:
			openWebsite();
			exitApp();
			break;
		}

		// Requests the next repaint from inside `paint`, so drawing continues even in states whose
		// `run` step does not ask for one.
		this.repaint(0, 0, screenW, screenH);
	}

	/**
	 * Routes a key to the pause, sound-toggle, exit or current-state handlers. Negative codes are
	 * paired with the standard number keys (50, 52, 53, 54, 56 for 2, 4, 5, 6, 8 and 35 for #), so
	 * -1, -2, -3 and -4 act as up, down, left and right, and -5 and -6 as confirm.
	 */
	public final void keyPressed(int keyCode) {
		// While paused only -7 is honoured; it resumes play and restores the volume to 60.
		if (paused) {
			if (keyCode == -7) {
				paused = false;
				sound.running = true;
				sound.setVolume(60);
            }
            return;
        }
		
		paused = false;
		// Keys -13 and -14 switch sound mode between 0 and 2. Turning it on restarts the music
		// that fits the current screen or sub-state, or plays a cue if none fits. These branches
		// do not set `inputLocked`.
		if (keyCode == -13 && settings[0] == 0) {	
			settings[0] = 2;
			if (state == 2) {
				sound.playSound(1, true);
			} else {	
				if (state == 5) {
					if (mapScreen.pendingValue == 0 && mapScreen.state == 0) {
						sound.playSound(3, true);
					} else if (mapScreen.state == 3) {
						sound.playSound(51, true);
					}
				} else if (state == 9 && itemScreen.phase == 6) {	
					sound.playSound(51, true);
				} else if (state == 16 && player.state2 == 27) {
					player.showStatus();
				} else  {
					sound.playSound(55, false);
				}
			}
		} else if (keyCode == -14 && settings[0] == 2) {
			settings[0] = 0;
			sound.stopSound();
		} else {
			// `showLogo` is tested before `exitPrompt`, so the -6 press that sets `showLogo` does
			// not also exit in the same call. Neither check returns, so the key also reaches the
			// state switch below.
			if (showLogo) {
				if (keyCode == -6) {
					openWebsite();
					exitApp();
				} else if (keyCode == -7) {
					exitApp();
				}
            }
			
			if (exitPrompt) {
				if (keyCode == -6) {
					showLogo = true;
				} else if (keyCode == -7) {
					exitPrompt = false;
				}
	        }
			
			// Set at the end of this method and cleared by `run`, limiting handled keys to one per
			// frame.
			if (inputLocked) {
				return;
			}
			switch (state) {
			case 2:
				if (introScreen.cursor == 1) {
					if (introScreen.spare > 8) {
						if (keyCode == -8) {
							introScreen.game.sound.playSound(55, false);
							introScreen.stage = 0;
							introScreen.cursor = 0;
							introScreen.spare = 0;
							introScreen.elapsed = 0;
						} else {
							introScreen.game.sound.playSound(55, false);
							introScreen.spare = 0;
							introScreen.elapsed = 0;
							introScreen.cursor = 2;
						}
						
					}
				}
				break;
			case 3:
				if (menuScreen.extra == 1) {
					switch (keyCode) {
					case -1:
						menuScreen.game.sound.playSound(2, false);
						// Six menu rows (0..5) wrap at both ends.
						menuScreen.columnCount = (menuScreen.columnCount == 0) ? 5
								: menuScreen.columnCount - 1;
						break;
					case -2:
						menuScreen.game.sound.playSound(2, false);
						menuScreen.columnCount = (menuScreen.columnCount == 5) ? 0
								: menuScreen.columnCount + 1;
						break;
					case -5:
					case -6:
						menuScreen.game.sound.playSound(55, false);
						// Row 0 opens the choice screen, 1 the external page, 2 help, 3 options
						// and 4 about; row 5 raises the exit prompt.
						switch (menuScreen.columnCount) {
						
						case 0:
							menuScreen.game.setState(4);
							break;
						case 1:
							menuScreen.game.setState(142);
							break;
						case 2:
							menuScreen.game.setState(10);
							break;
						case 3:
							menuScreen.game.setState(11);
							break;
						case 4:
							menuScreen.game.setState(13);
							break;
						case 5:
							exitPrompt = true;
							break;
						}
						break;
					}
				}
				break;
			case 4:
				// Sub-state 0 picks among four modes in a wrapping row; sub-state 1 is processed
				// by `handleInput` in the frame loop.
				if (choiceScreen.state == 0) {
					switch (keyCode) {
					case -3:
					case 52:
						choiceScreen.game.sound.playSound(2, false);
						choiceScreen.mode = (choiceScreen.mode == 0) ? 3
								: choiceScreen.mode - 1;
						break;
					case -4:
					case 54:
						choiceScreen.game.sound.playSound(2, false);
						choiceScreen.mode = (choiceScreen.mode == 3) ? 0
								: choiceScreen.mode + 1;
						break;
					case -6:
					case -5:
					case 53:
						choiceScreen.game.sound.playSound(55, false);
						// Modes map to slots out of order: mode 1 uses slot 2 and mode 2 uses slot
						// 1, and mode 3 opens the item shop instead of a slot.
						if (choiceScreen.mode == 0) {
							choiceScreen.game.slot = 0;
							choiceScreen.state = 1;
						} else if (choiceScreen.mode == 1) {
							choiceScreen.game.slot = 2;
							choiceScreen.state = 1;
						} else if (choiceScreen.mode == 2) {
							choiceScreen.game.slot = 1;
							choiceScreen.state = 1;
						} else if (choiceScreen.mode == 3) {
							choiceScreen.game.setState(9);
						}
						break;
					case -8:
					case -7:
						choiceScreen.game.sound.playSound(55, false);
						choiceScreen.game.setState(3);
						break;
					}
				} else if (choiceScreen.state == 2) {
					switch (keyCode) {
					case -3:
					case -4:
					case 52:
					case 54:
						choiceScreen.game.sound.playSound(2, false);
						if (choiceScreen.mode == 0) {
							choiceScreen.mode = 1;
						} else {
							choiceScreen.mode = 0;
						}
						break;
					case -5:
					case -6:
					case 53:
						choiceScreen.game.sound.playSound(55, false);
						if (choiceScreen.mode == 0) {
							choiceScreen.game.setState(16);
						} else {
							choiceScreen.mode = 0;
							choiceScreen.state = 3;
						}
						break;
					case -8:
						choiceScreen.game.sound.playSound(55, false);
						choiceScreen.mode = 0;
						choiceScreen.state = 3;
						break;
					}
				} else if (choiceScreen.state == 3) {
					switch (keyCode) {
					case -3:
					case -4:
					case 52:
					case 54:
						choiceScreen.game.sound.playSound(2, false);
						if (choiceScreen.mode == 0) {
							choiceScreen.mode = 1;
						} else {
							choiceScreen.mode = 0;
						}
						break;
					case -5:
					case -6:
					case 53:
						choiceScreen.game.sound.playSound(55, false);
						if (choiceScreen.mode == 0) {
							choiceScreen.state = 4;
						} else {
							// Inverts the mode-to-slot mapping, so the cursor returns to the mode
							// that chose this slot (slot 1 goes back to mode 2).
							if (choiceScreen.game.slot == 0) {
								choiceScreen.mode = 0;
							} else if (choiceScreen.game.slot == 1) {
								choiceScreen.mode = 2;
							} else {
								choiceScreen.mode = 1;
							}
							choiceScreen.state = 0;
						}
						break;
					case -8:
						choiceScreen.game.sound.playSound(55, false);
						if (choiceScreen.game.slot == 0) {
							choiceScreen.mode = 0;
						} else if (choiceScreen.game.slot == 1) {
							choiceScreen.mode = 2;
						} else {
							choiceScreen.mode = 1;
						}
						choiceScreen.state = 0;
						break;
					}
				} else if (choiceScreen.state == 5) {
					switch (keyCode) {
					case -5:
					case -6:
						choiceScreen.game.sound.playSound(55, false);
						if (choiceScreen.game.slot == 0) {
							choiceScreen.mode = 0;
						} else if (choiceScreen.game.slot == 1) {
							choiceScreen.mode = 2;
						} else {
							choiceScreen.mode = 1;
						}
						choiceScreen.state = 0;
						break;
					case 53:
						choiceScreen.game.sound.playSound(55, false);
						if (choiceScreen.game.slot == 0) {
							choiceScreen.mode = 0;
						} else if (choiceScreen.game.slot == 1) {
							choiceScreen.mode = 2;
						} else {
							choiceScreen.mode = 1;
						}
						choiceScreen.state = 0;
						break;
					}
				}
				break;
			case 5:
				// Eight characters in two rows of four. Up and down swap rows by ±4 (e.g. 6 goes
				// to 2); left and right step through 0..7 and wrap.
				if (mapScreen.state == 0) {
					switch (keyCode) {
					case -1:
					case 50:
						mapScreen.selected = mapScreen.selected > 3 ? mapScreen.selected - 4
								: mapScreen.selected + 4;
						break;
					case -2:
					case 56:
						mapScreen.selected = (mapScreen.selected < 4) ? mapScreen.selected + 4
								: mapScreen.selected - 4;
						
						break;
					case -3:
					case 52:
						mapScreen.selected = (mapScreen.selected > 0) ? mapScreen.selected - 1
								: 7;
						break;
					case -4:
					case 54:
						mapScreen.selected = (mapScreen.selected < 7) ? mapScreen.selected + 1
								: 0;
						break;
					case -5:
					case -6:
					case 53:
						mapScreen.game.sound.playSound(2, false);
						// An unlocked character is confirmed at once. A locked one opens the
						// purchase dialog when `coins[0]` covers its price, otherwise the
						// not-enough dialog (state 4).
						if (mapScreen.game.cardsUnlocked[mapScreen.selected] == 1) {
							mapScreen.state = 1;
						} else {
							mapScreen.game.sound.playSound(2, false);
							if (mapScreen.game.coins[0] >= mapScreen.charPrices[mapScreen.selected]) {
								mapScreen.state = 2;
							} else {
								mapScreen.state = 4;
							}
						}
						break;
					case -7:
					case -8:
						mapScreen.game.sound.playSound(2, false);
						mapScreen.game.setState(4);
						// Leaving resets the cursor to the current slot number.
						mapScreen.selected = mapScreen.game.slot;
						break;
					}
				} else if (mapScreen.state == 2) {
					switch (keyCode) {
					case -3:
					case -4:
					case 52:
					case 54:
						mapScreen.game.sound.playSound(2, false);
						mapScreen.pendingValue = mapScreen.pendingValue == 0 ? 1 : 0;
						break;
					case -5:
					case -6:
					case 53:
						// `pendingValue` 0 is yes. The purchase unlocks the character, subtracts
						// its price, saves SAVECARD, records the owner in USERDATA and starts the
						// star effect before showing the result.
						if (mapScreen.pendingValue == 0) {
							mapScreen.game.sound.playSound(51, true);
							mapScreen.game.cardsUnlocked[mapScreen.selected] = 1;
							mapScreen.game.coins[0] -= mapScreen.charPrices[mapScreen.selected];
							mapScreen.game.saveCards();
							mapScreen.game.ownerIndex = mapScreen.selected;
						
							GameCanvas game = mapScreen.game;
							// Same field order and '|' separators that state 0 reads back, with a
							// trailing '|' after the last field.
							String userData = new StringBuffer(String.valueOf(game.profileName)).append("|").append(game.profileTag).append("|").append(game.profileRegion).append("|").append(game.ownerIndex).append("|").append(game.profileExtra1).append("|").append(game.profileExtra2).append("|").append(game.profileLevel).append("|").toString();
							game.store.saveText("/USERDATA.RMS", userData);
							mapScreen.game.effects.start(mapScreen.game.centerX, mapScreen.game.panelY + 35);
							mapScreen.state = 3;
						} else {
							mapScreen.game.sound.playSound(3, true);
							mapScreen.state = 0;
							mapScreen.pendingValue = 0;
						}
						break;
					case -8:
						mapScreen.game.sound.playSound(3, true);
						mapScreen.state = 0;
						mapScreen.pendingValue = 0;
						break;
					}
				} else if (mapScreen.state == 3) {
					switch (keyCode) {
					case -5:
					case -6:
					case 53:
						mapScreen.game.sound.playSound(3, true);
						mapScreen.state = 0;
						mapScreen.pendingValue = 0;
						break;
					}
				} else if (mapScreen.state == 4) {
					switch (keyCode) {
					case -7:
					case -8:
						mapScreen.game.sound.playSound(3, true);
						mapScreen.state = 0;
						break;
					}
				}

				
				
				
				break;
			case 6:
				switch (keyCode) {
				case -4:
				case 54:
					stageScreen.game.sound.playSound(2, false);

					// Row 1 toggles seat 1 between 1 and 2; rows 2 and 3 cycle their seat through
					// 0, 1, 2, where 0 leaves the seat empty.
					if (stageScreen.selectedRow == 1) {
						stageScreen.game.partySlots[stageScreen.selectedRow] = stageScreen.game.partySlots[stageScreen.selectedRow] == 1 ? 2
								: 1;
					} else if (stageScreen.selectedRow == 2 || stageScreen.selectedRow == 3) {
						stageScreen.game.partySlots[stageScreen.selectedRow] = (stageScreen.game.partySlots[stageScreen.selectedRow] != 2) ? stageScreen.game.partySlots[stageScreen.selectedRow] + 1
								: 0;
					} else if (stageScreen.selectedRow == 4) {
						// Right steps the bonus 300 → 600 → 900 → 1200 → -1 → 300; left runs the
						// same cycle backwards.
						if (stageScreen.game.bonus == -1) {
							stageScreen.game.bonus = 300;
						} else if (stageScreen.game.bonus == 1200) {
							stageScreen.game.bonus = -1;
						} else {
							stageScreen.game.bonus += 300;
						}
					}
					break;
				case -3:
				case 52:
					stageScreen.game.sound.playSound(2, false);
					if (stageScreen.selectedRow == 1) {
						stageScreen.game.partySlots[stageScreen.selectedRow] = stageScreen.game.partySlots[stageScreen.selectedRow] == 1 ? 2
								: 1;
					} else if (stageScreen.selectedRow == 2 || stageScreen.selectedRow == 3) {
						stageScreen.game.partySlots[stageScreen.selectedRow] = (stageScreen.game.partySlots[stageScreen.selectedRow] == 0) ? 2 : stageScreen.game.partySlots[stageScreen.selectedRow] - 1;
					} else if (stageScreen.selectedRow == 4) {
						if (stageScreen.game.bonus == -1) {
							stageScreen.game.bonus = 1200;
						} else if (stageScreen.game.bonus == 300) {
							stageScreen.game.bonus = -1;
						} else {
							stageScreen.game.bonus -= 300;
						}
					}
					break;
				case -1:
				case 50:
					stageScreen.game.sound.playSound(2, false);//发出按键音效提示
					// Rows 1..4 wrap.
					stageScreen.selectedRow = (stageScreen.selectedRow == 1) ? 4
							: stageScreen.selectedRow - 1;
					break;
				case -2:
				case 56:
					stageScreen.game.sound.playSound(2, false);
					stageScreen.selectedRow = (stageScreen.selectedRow == 4) ? 1
							: stageScreen.selectedRow + 1;
					break;
				case -6:
				case -5:
				case 53:
					stageScreen.game.sound.playSound(55, false);
					// Writes SAVEGAME for the current slot before the GameScreen is built; with no
					// GameScreen yet, indices 2..6 are written as 0.
					stageScreen.game.saveGame();
					stageScreen.game.setState(16);
					break;
				case -7:
				case -8:
					stageScreen.game.sound.playSound(55, false);
					stageScreen.game.setState(5);
					// Leaving resets the row cursor to the selected character index.
					stageScreen.selectedRow = stageScreen.game.selected;
					break;
				}
				break;
			case 7:
				switch (keyCode) {
				case -5:
				case -6:
				case 53:
					// Line counts are stored four per character, indexed by `selected`·4 +
					// `savedStage`. For example, character 2 at stage 1 reads entry 9, and the
					// game starts after its last line.
					if (listScreen.lineIndex < listScreen.talkData[(listScreen.game.selected << 2)
							+ listScreen.game.savedStage] - 1) {
						listScreen.lineIndex++;
					} else {
						
						listScreen.game.setState(16);
					}
					break;
				// # skips the story and starts the game.
				case 35:
					listScreen.game.sound.playSound(55, false);
					listScreen.game.setState(16);
					break;
				case -7:
				case -8:
					listScreen.game.setState(5);
					break;
				}
				break;
			case 8:
				switch (shopScreen.state) {
				case 0:
					switch (keyCode) {
					case -1:
					case 50:
						shopScreen.game.sound.playSound(2, false);
						// There are 29 entries (0..28) in rows of three, with a three-row window.
						// selectedRow is the cursor's row inside the window (0..2), and scrollRow is
						// the window offset (0..7).
						if (shopScreen.selected > 2) {
							shopScreen.selected -= 3;
						}
						if (shopScreen.selectedRow > 0) {
							shopScreen.selectedRow--;
						} else if (shopScreen.scrollRow > 0) {
							shopScreen.scrollRow--;
						}
						break;
					case -2:
					case 56:
						shopScreen.game.sound.playSound(2, false);
						// Down moves one row (+3). Entry 26 has nothing below it, so it goes to
						// 28, the last entry; 27 and 28 stay put.
						if (shopScreen.selected < 26) {
							shopScreen.selected += 3;
						} else if (shopScreen.selected == 26) {
							shopScreen.selected += 2;
						}
						if (shopScreen.selectedRow < 2) {
							shopScreen.selectedRow++;
						} else if (shopScreen.scrollRow < 7) {
							shopScreen.scrollRow++;
						}
						break;
					case -3:
					case 52:
						shopScreen.game.sound.playSound(2, false);
						if (shopScreen.selected > 0) {
							shopScreen.selected--;
						}
						// Left wraps into the previous row when the new index lands in column 2.
						// The window then scrolls only at its top row and only below index 21. For
						// example, 6 to 5 at `selectedRow` 0 lowers `scrollRow` by one.
						if (shopScreen.selectedRow > 0) {
							if (shopScreen.selected % 3 == 2) {
								shopScreen.selectedRow--;
							}
						} else if (shopScreen.selected >= 21
								|| shopScreen.selected % 3 != 2) {
						} else {
							shopScreen.scrollRow--;
						}
						break;
					case -4:
					case 54:
						shopScreen.game.sound.playSound(2, false);
						if (shopScreen.selected < 28) {
							shopScreen.selected++;
						}
						// Right mirrors left. For example, 8 to 9 at `selectedRow` 2 lands in
						// column 0 above index 8, so `scrollRow` rises from 0 to 1.
						if (shopScreen.selectedRow < 2) {
							if (shopScreen.selected % 3 == 0) {
								shopScreen.selectedRow++;
							}
						} else if (shopScreen.selected <= 8
								|| shopScreen.selected % 3 != 0) {
						} else {
							shopScreen.scrollRow++;
						}
						break;
					case 35:
						// # on an open entry shows its description, read from
						// "/EARTH_<index>.dat".
						if (shopScreen.game.savedFlags[shopScreen.selected] > 0) {
							shopScreen.game.sound.playSound(55, false);
							
							shopScreen.message = shopScreen.game.store.readText(new StringBuffer("/EARTH_")
								.append(shopScreen.selected).append(".dat")
								.toString());
							shopScreen.state = 2;
						}
						break;
					case -6:
					case -5:
					case 53:
						if (shopScreen.game.savedFlags[shopScreen.selected] > 0) {
							shopScreen.game.sound.playSound(55, false);
							shopScreen.state = 1;
						}
						break;
					case -7:
					case -8:
						shopScreen.game.sound.playSound(55, false);
						shopScreen.game.setState(5);
						shopScreen.selected = shopScreen.game.selected;
						break;
					}
					break;
				case 1:
					switch (keyCode) {
					case -5:
					case -6:
					case 53:
						shopScreen.game.sound.playSound(55, false);
						// `stageLevel` 0 is yes. If `coins[0]` covers the entry's cost, the entry
						// becomes `savedLevel` and its cost is deducted before the game starts;
						// otherwise sub-state 3 is shown.
						if (shopScreen.stageLevel == 0) {
							if (shopScreen.game.coins[0] >= shopScreen.costs[shopScreen.selected]) {
								shopScreen.game.savedLevel = shopScreen.selected;
								shopScreen.game.coins[0] -= shopScreen.costs[shopScreen.selected];
								shopScreen.game.setState(16);
							} else {
								shopScreen.state = 3;
							}
						} else {
							shopScreen.stageLevel = 0;
							shopScreen.state = 0;
						}
						break;
					case -3:
					case 52:
					case -4:
					case 54:
						shopScreen.game.sound.playSound(2, false);
						shopScreen.stageLevel = shopScreen.stageLevel == 0 ? 1
								: 0;
						break;
					case -8:
						shopScreen.game.sound.playSound(2, false);
						shopScreen.stageLevel = 0;
						shopScreen.state = 0;
						break;
					}
					break;
				case 2:
					switch (keyCode) {
					case -7:
					case -8:
						shopScreen.game.sound.playSound(55, false);
						shopScreen.state = 0;
						break;
					}

					break;
				case 3:
					switch (keyCode) {
					case -5:
					case 53:
						shopScreen.game.sound.playSound(55, false);
						shopScreen.stageLevel = 0;
						shopScreen.state = 0;
						break;
					}

					break;
				}
				break;
			case 9:
				switch (itemScreen.phase) {
				case 0:
					switch (keyCode) {
					case -1:
					case 50:
						itemScreen.game.sound.playSound(2, false);
						// Panel 0 is the row of 5 user slots and panel 1 is a 4x5 grid (0..19). Up
						// from the slot row jumps to the grid's bottom row, e.g. slot 2 becomes
						// 17; up from grid row 0 returns to the slot row.
						if (itemScreen.panelMode == 0) {
							itemScreen.selectedSlot += 15;
							itemScreen.panelMode = 1;
						} else if (itemScreen.panelMode == 1) {
							if (itemScreen.selectedSlot >= 5) {
								itemScreen.selectedSlot -= 5;
							} else {
								itemScreen.panelMode = 0;
							}
						}
						break;
					case -2:
					case 56:
						itemScreen.game.sound.playSound(2, false);
						// Down from the slot row enters the grid at the same column. Down from the
						// grid's bottom row (15..19) subtracts 15 and returns to the slot row.
						if (itemScreen.panelMode == 0) {
							itemScreen.panelMode = 1;
						} else {
							if (itemScreen.selectedSlot >= 15) {
								itemScreen.selectedSlot -= 15;
								itemScreen.panelMode = 0;
							} else {
								itemScreen.selectedSlot += 5;
							}
						}
						break;
					case -3:
					case 52:
						itemScreen.game.sound.playSound(2, false);
						if (itemScreen.panelMode == 0) {
							itemScreen.selectedSlot = (itemScreen.selectedSlot > 0) ? itemScreen.selectedSlot - 1
									: 4;
						} else {
							itemScreen.selectedSlot = (itemScreen.selectedSlot > 0) ? itemScreen.selectedSlot - 1
									: 19;
						}
						break;
					case -4:
					case 54:
						itemScreen.game.sound.playSound(2, false);
						if (itemScreen.panelMode == 0) {
							itemScreen.selectedSlot = (itemScreen.selectedSlot < 4) ? itemScreen.selectedSlot + 1
									: 0;
						} else {
							itemScreen.selectedSlot = (itemScreen.selectedSlot < 19) ? itemScreen.selectedSlot + 1
									: 0;
						}
						break;
					case -5:
					case -6:
					case 53:
						itemScreen.game.sound.playSound(55, false);
						// An occupied user slot opens the discard dialog (phase 9). Grid cells 11
						// and above open the draw dialog (phase 5), and lower cells open the buy
						// dialog (phase 1).
						if (itemScreen.panelMode == 0) {
							if (itemScreen.game.itemCounts[0][itemScreen.selectedSlot] > 0) {
								itemScreen.optionCursor = 0;
								itemScreen.phase = 9;
							}
						} else if (itemScreen.selectedSlot >= 11) {
							itemScreen.phase = 5;
						} else {
							itemScreen.phase = 1;
						}
						break;
					case -7:
					case -8:
						itemScreen.game.sound.playSound(55, false);
						if (itemScreen.game.prevState == 3) {
							itemScreen.game.setState(3);
						} else {
							itemScreen.game.setState(4);
						}
						break;
					}
				
					break;
				
				case 1:
					switch (keyCode) {
					case -3:
					case 52:
					case -4:
					case 54:
						itemScreen.game.sound.playSound(2, false);
						itemScreen.optionCursor = (itemScreen.optionCursor == 0) ? 1
								: 0;
						break;
					case -5:
					case -6:
					case 53:
						itemScreen.game.sound.playSound(55, false);
						if (itemScreen.optionCursor == 0) {
							// Costs are strings, parsed per check. A shortfall puts a notice in
							// `message` and shows phase 10; otherwise phase 2 lets the frame loop
							// complete the purchase.
							if (itemScreen.game.coins[0] >= Integer
									.parseInt(itemScreen.game.itemCosts[itemScreen.selectedSlot])) {
								itemScreen.phase = 2;
							} else {
								itemScreen.game.message = new StringBuffer(
										String.valueOf(itemScreen.game.itemNames[itemScreen.selectedSlot]))
										.append("用")
										.append(itemScreen.game.itemCosts[itemScreen.selectedSlot])
										.append("个面包购买道具吗.")
										.toString();
								itemScreen.phase = 10;
							}
						} else {
							itemScreen.optionCursor = 0;
							itemScreen.phase = 0;
						}
						break;
					case -8:
						itemScreen.game.sound.playSound(55, false);
						itemScreen.optionCursor = 0;
						itemScreen.phase = 0;
						break;
					}
					break;
				
				case 3:
					switch (keyCode) {
					case -5:
					case -6:
					case 53:
						itemScreen.game.sound.playSound(55, false);
						itemScreen.phase = 0;
						break;
					}
					break;
				case 5:
					itemScreen.handleShopKey(keyCode);
					break;
				case 6:
					itemScreen.handleChoiceKey(keyCode);
					break;
				case 8:
					switch (keyCode) {
					case -5:
					case -6:
					case 53:
						itemScreen.game.sound.playSound(55, false);
						itemScreen.optionCursor = 0;
						itemScreen.phase = 0;
						break;
					}
					break;
				case 9:
					itemScreen.handleResultKey(keyCode);
						break;
				// Phase 10 falls through to 11, so confirming either notice returns to the shop
				// list.
				case 10:
				
				case 11:
					switch (keyCode) {
					case -5:
					case -6:
					case 53:
						itemScreen.game.sound.playSound(55, false);
						itemScreen.optionCursor = 0;
						itemScreen.phase = 0;
						break;
					}
					break;
				}
				
				break;
			case 10:
				// `index` 0 is the topic list with cursor `flags` 0..3; other `index` values are
				// topic pages, where `count` is the page number.
				if (helpScreen.index == 0) {
					switch (keyCode) {
					case -1:
						helpScreen.game.sound.playSound(2, false);
						helpScreen.flags = (helpScreen.flags == 0) ? 3
								: helpScreen.flags - 1;
						break;
					case -2:
						helpScreen.game.sound.playSound(2, false);
						helpScreen.flags = (helpScreen.flags == 3) ? 0
								: helpScreen.flags + 1;
						break;
					case -5:
					case -6:
						helpScreen.game.sound.playSound(55, false);
						// Topic n opens page 0 from "/HELP<n>_0.dat", and `index` becomes n.
						helpScreen.text = helpScreen.game.store.readText(new StringBuffer("/HELP").append(helpScreen.flags + 1).append("_0.dat").toString());
						helpScreen.index = helpScreen.flags + 1;
						break;
					case -7:
					case -8:
						helpScreen.game.sound.playSound(55, false);
						// From a game the state is set directly instead of through `setState`, so
						// no transition runs and the existing GameScreen resumes with `menuIndex`
						// 1.
						if (helpScreen.game.prevState == 3) {
							helpScreen.game.setState(3);
						} else {
							helpScreen.game.player.menuIndex = 1;
							helpScreen.game.state = 16;
						}
						break;
					}
				} else {
					switch (keyCode) {
					case -3:
					case 52:
						if (helpScreen.count > 0) {
							helpScreen.game.sound.playSound(2, false);
							helpScreen.count--;
							helpScreen.text = helpScreen.game.store.readText(new StringBuffer("/HELP").append(helpScreen.index).append("_").append(helpScreen.count).append(".dat").toString());
						}
						break;
					case -4:
					case 54:
						// Right advances only within each topic's page range: topic 2 has pages
						// 0..5, topic 3 has 0..1 and topic 4 has 0..6, while topic 1 stays on page
						// 0.
						if (helpScreen.index == 2 && helpScreen.count < 5
								|| helpScreen.index == 3 && helpScreen.count <= 0
								|| helpScreen.index == 4 && helpScreen.count < 6) {
							helpScreen.game.sound.playSound(2, false);
							helpScreen.count++;
							helpScreen.text = helpScreen.game.store.readText(new StringBuffer("/HELP").append(helpScreen.index).append("_").append(helpScreen.count).append(".dat").toString());
						}
						break;
					case -7:
					case -8:
						helpScreen.game.sound.playSound(55, false);
						helpScreen.text = "";
						// Returning to the list puts the cursor back on the topic that was open.
						helpScreen.flags = helpScreen.index - 1;
						helpScreen.index = 0;
						helpScreen.count = 0;
						break;
					}
				}
				break;
			case 11:
				
				switch (keyCode) {
				case -1:
				case 50:
					optionsScreen.game.sound.playSound(2, false);
					// Up and down wrap `selectedRow` between 0 and 1.
					optionsScreen.selectedRow = (optionsScreen.selectedRow == 0) ? 1
							: optionsScreen.selectedRow - 1;
					break;
				case -2:
				case 56:
					optionsScreen.game.sound.playSound(2, false);
					optionsScreen.selectedRow = (optionsScreen.selectedRow == 1) ? 0
							: optionsScreen.selectedRow + 1;
					break;
				case -3:
				case 52:
					if (optionsScreen.selectedRow == 0) {
						// Row 0 toggles `settings[0]` between 0 and 1 and resets the volume; row 1
						// cycles the speed setting 0..2 that picks the frame delay in `run`.
						optionsScreen.game.settings[0] = (optionsScreen.game.settings[0] == 0) ? 1
								: 0;
						optionsScreen.game.sound.setVolume(60);
						optionsScreen.game.sound.playSound(2, false);
					}
					else if (optionsScreen.selectedRow == 1) {
						optionsScreen.game.settings[2] = (optionsScreen.game.settings[2] == 0) ? 2
								: optionsScreen.game.settings[2] - 1;
						optionsScreen.game.sound.vibrate();
					}
					else if (optionsScreen.selectedRow == 2) {
						optionsScreen.game.sound.playSound(2, false);
						optionsScreen.game.settings[2] = (optionsScreen.game.settings[2] == 0) ? 2
								: optionsScreen.game.settings[2] - 1;
					}
					else if (optionsScreen.selectedRow == 3) {
						optionsScreen.game.sound.playSound(2, false);
						optionsScreen.game.settings[3] = (optionsScreen.game.settings[3] == 0) ? 1
								: 0;
					}
					break;
					
				case -5:
				case -4:
				case 53:
				case 54:
					if (optionsScreen.selectedRow == 0) {
						optionsScreen.game.settings[0] = (optionsScreen.game.settings[0] == 0) ? 1
								: 0;
						optionsScreen.game.sound.setVolume(60);
						optionsScreen.game.sound.playSound(2, false);
					}
					else if (optionsScreen.selectedRow == 1) {
						optionsScreen.game.settings[2] = (optionsScreen.game.settings[2] == 2) ? 0
								: optionsScreen.game.settings[2] + 1;
						optionsScreen.game.sound.vibrate();
					}
					else if (optionsScreen.selectedRow == 2) {
						optionsScreen.game.sound.playSound(2, false);
						optionsScreen.game.settings[2] = (optionsScreen.game.settings[2] == 2) ? 0
								: optionsScreen.game.settings[2] + 1;
					}
					else if (optionsScreen.selectedRow == 3) {
						optionsScreen.game.sound.playSound(2, false);
						optionsScreen.game.settings[3] = (optionsScreen.game.settings[3] == 0) ? 1
								: 0;
					}
					break;
				case -7:
				case -8:
					optionsScreen.game.sound.playSound(55, false);
					// Options are saved to SAVECARD before leaving. Returning to a game sets state
					// 16 directly, keeping the GameScreen and setting its `menuIndex` to 2.
					if (optionsScreen.game.prevState == 3) {
						optionsScreen.game.saveCards();
						optionsScreen.game.setState(3);
						
					} else {
						optionsScreen.game.saveCards();
						optionsScreen.game.player.menuIndex = 2;
						optionsScreen.game.state = 16;
					}
					break;
				}
				break;
			case 13:
				switch (keyCode) {
				case -7:
				case -8:
					aboutScreen.canvas.sound.playSound(55, false);
					aboutScreen.canvas.setState(3);
					break;
				}
				break;
			case 16:
				player.handleKey(keyCode);
				break;
			}

			// Any key that got past the earlier checks, handled or not, blocks further keys until
			// the next frame.
			inputLocked = true;
		}
	}

	/**
	 * In the game, releasing a key while state2 is 24 stops the sound and marks the GameScreen
	 * dirty.
	 */
	public final void keyReleased(int keyCode) {
		if (state == 16 && player.state2 == 24) {
			sound.stopSound();
			player.dirty = true;
		}
	}

	/**
	 * Requests a screen change. It records the current state in `prevState`, stores the target,
	 * and parks `state` at -1 so the next `run` performs the teardown and build.
	 */
	public final void setState(int _pendingState) {
		System.out.println(new StringBuffer(
				" ------ State Changed to : ").append(_pendingState).append(
				" ------").toString());
		// The intro background is released when a game starts; the menu transition reloads it
		// later.
		if (_pendingState == 16) {
			introBgImage = null;
		}
		prevState = state;
		pendingState = _pendingState;
		state = -1;
	}

	/**
	 * True only when all four comparisons are strict: x1 > 0, x2 < `screenW`, y1 > 0 and y2 <
	 * `screenH`. `drawImageClipped` passes right, left, bottom and top edges, which makes this an
	 * overlap test.
	 */
	public final boolean isRectOnScreen(int x1, int x2, int y1, int y2) {
		if (x1 > 0 && x2 < screenW && y1 > 0 && y2 < screenH) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the `width`×`height` region at (`srcX`,`srcY`) of an image at (x,y), clipped to the
	 * screen. Nothing is drawn when the region is entirely off screen.
	 */
	public final void drawImageClipped(Graphics graphics, Image image, int x,
			int y, int srcX, int srcY, int width, int height) {
		clipX = x;
		clipY = y;
		clipW = width;
		clipH = height;

		// For example, x -20 and width 100 give right edge 80 > 0 and left edge -20 < `screenW`,
		// so it counts as visible. A region whose right edge is exactly 0 does not.
		clipVisible = isRectOnScreen(clipX + clipW, clipX, clipY + clipH, clipY);
		if (clipVisible) {
			// A left overhang shrinks the clip: with x -20 and width 100 the clip becomes x 0,
			// width 80.
			if (clipX < 0) {
				if (clipW > -clipX) {
					clipW += x;
					clipX = 0;
				}
			} else {
				// A right overhang is trimmed to the screen: with x 200, width 100 and `screenW`
				// 240 the clip width becomes 40.
				if (clipX + clipW > screenW) {
					clipW = screenW - x;
				}
			}

			if (clipY < 0) {
				if (clipH > -clipY) {
					clipH += y;
					clipY = 0;
				}
			} else {
				if (clipY + clipH > screenH) {
					clipH = screenH - y;
				}
			}

			graphics.setClip(clipX, clipY, clipW, clipH);
			// The whole image is shifted by the source offset so that pixel (`srcX`,`srcY`) lands
			// at (x,y), with anchor 20 (TOP|LEFT); the clip hides the rest.
			graphics.drawImage(image, x - srcX, y - srcY, 20);
		}

	}

	/**
	 * Hands the string's characters and count to the shared TextRenderer; the renderer's margins
	 * must be set or reset first by the caller.
	 */
	public final void drawText(Graphics graphics, String text, int x, int y) {
		this.text.drawText(graphics, text.toCharArray(), text.toCharArray().length, x, y);
	}

	/**
	 * The clip is one pixel wider and taller than the fill. The clip is left set, so raw draws
	 * that follow are limited to this box.
	 */
	public static void fillClipRect(Graphics graphics, int x, int y, int width,
			int height) {
		graphics.setClip(x, y, width + 1, height + 1);
		graphics.fillRect(x, y, width, height);
	}

	public static void fillClipRectAlt(Graphics graphics, int x, int y,
			int width, int height) {
		graphics.setClip(x, y, width + 1, height + 1);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * `drawRect` covers `width`+1 by `height`+1 pixels, so the enlarged clip keeps the right and
	 * bottom edges visible.
	 */
	public static void drawClipRect(Graphics graphics, int x, int y, int width,
			int height) {
		graphics.setClip(x, y, width + 1, height + 1);
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * Same source-offset technique as `drawImageClipped`, without screen trimming: the image is
	 * drawn at (x-`srcX`, y-`srcY`) under a clip of the region's size.
	 */
	public static void drawImageRegion(Graphics graphics, Image image, int x,
			int y, int srcX, int srcY, int width, int height) {
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
	}

	/**
	 * Shows a 9-pixel-high band of the image at (x,y), `width` wide; the image is raised by
	 * `height`, so its row `height` appears at y.
	 */
	public static void drawImageStrip(Graphics graphics, Image image, int x,
			int y, int width, int srcY, int srcW, int height) {
		graphics.setClip(x, y, width, 9);
		graphics.drawImage(image, x, y - height, 0);
	}

	/**
	 * SAVECARD layout is 26 ints: 0..2 `coins`, 3..6 `settings`, 7..14 `cardsUnlocked`, 20..22
	 * `dieData`, 23..25 `dieDataExtra`. Indices 15..19 are left at 0.
	 */
	public final void saveCards() {
		saveBuffer = null;
		saveBuffer = new int[26];
		for (int i = 0; i < 26; i++) {
			if (i < 3) {
				saveBuffer[i] = coins[i];
			} else if (i < 7) {
				saveBuffer[i] = settings[i - 3];
			} else if (i < 15) {
				saveBuffer[i] = cardsUnlocked[i - 7];
			} else if (i >= 20) {
				if (i < 23) {
					saveBuffer[i] = dieData[i - 20];
				} else if (i < 26) {
					saveBuffer[i] = dieDataExtra[i - 23];
				}
			}
		}
		store.saveInts("/SAVECARD.RMS", saveBuffer);
	}

	/**
	 * Reverses the `saveCards` layout, allocating fresh arrays each time; `settings[3]` is then
	 * forced to 1 whatever was saved.
	 */
	private void loadCards() {
		saveBuffer = null;
		saveBuffer = store.loadInts("/SAVECARD.RMS", 26);
		coins = new int[3];
		settings = new int[4];
		cardsUnlocked = new int[8];
		dieData = new int[3];
		dieDataExtra = new int[3];
		for (int i = 0; i < 26; i++) {
			if (i < 3) {
				coins[i] = saveBuffer[i];
			} else if (i < 7) {
				settings[i - 3] = saveBuffer[i];
			} else if (i < 15) {
				cardsUnlocked[i - 7] = saveBuffer[i];
				ownedCount = 0;
				if (saveBuffer[i] != 0) {
					ownedCount++;
				}
			} else if (i >= 20) {
				if (i < 23) {
					dieData[i - 20] = saveBuffer[i];
				} else if (i < 26) {
					dieDataExtra[i - 23] = saveBuffer[i];
				}
			}
		}
		settings[3] = 1;
	}

	/**
	 * Writes the 40-int SAVESTAGE layout that state 0 reads back.
	 */
	public final void saveStage() {
		saveBuffer = null;
		saveBuffer = new int[40];
		saveBuffer[0] = savedStage;
		saveBuffer[1] = savedLevel;
		saveBuffer[2] = savedScore;
		for (int i = 3; i < 40; i++) {
			if (i < 11) {
				saveBuffer[i] = savedItems[i - 3];
			} else {
				saveBuffer[i] = savedFlags[i - 11];
			}
		}
		store.saveInts("/SAVESTAGE.RMS", saveBuffer);
	}

	/**
	 * SAVEGAME_<slot> holds 7 ints: map and stage position, then five GameScreen fields. Indices 0
	 * and 1 are also copied into `mapIndex` and `stageIndex`.
	 */
	public final void saveGame() {
		saveBuffer = null;
		saveBuffer = new int[7];
		if (player != null) {
			saveBuffer[0] = mapIndex = player.frame;
			saveBuffer[1] = stageIndex = player.phase;
			saveBuffer[2] = player.streak;
			saveBuffer[3] = player.menuIndex;
			saveBuffer[4] = player.state;
			saveBuffer[5] = player.confirmCount;
			saveBuffer[6] = player.cursor;
		} else {
			// With no GameScreen, indices 2..6 are zeroed explicitly, and 0 and 1 are already 0 in
			// the new array.
			saveBuffer[2] = (saveBuffer[3] = (saveBuffer[4] = (saveBuffer[5] = (saveBuffer[6] = 0))));
		}
		store.saveInts(new StringBuffer("/SAVEGAME_").append(slot).append(
				".RMS").toString(), saveBuffer);
	}

	/**
	 * Position fields are always restored; the other five are applied only when a GameScreen
	 * exists.
	 */
	public final void loadGame() {
		saveBuffer = null;
		saveBuffer = new int[7];
		saveBuffer = store.loadInts(new StringBuffer("/SAVEGAME_").append(slot)
				.append(".RMS").toString(), 7);
		mapIndex = saveBuffer[0];
		stageIndex = saveBuffer[1];
		if (player != null) {
			player.streak = saveBuffer[2];
			player.menuIndex = saveBuffer[3];
			player.state = saveBuffer[4];
			player.confirmCount = saveBuffer[5];
			player.cursor = saveBuffer[6];
		}
	}

	public final void saveItems() {
		saveBuffer = null;
		saveBuffer = new int[10];
		for (int i = 0; i < 5; i++) {
			saveBuffer[i] = itemCounts[0][i];
			saveBuffer[i + 5] = itemCounts[1][i];
		}
		store.saveInts("/ITEMDATA.RMS", saveBuffer);
	}

	/**
	 * The record is the buffer text and the fund, each followed by '|'. loadOwner() reads back
	 * these two fields.
	 */
	public final void saveOwner() {
		String data = new StringBuffer(String.valueOf(player.buffer.toString()))
				.append("|").append(player.fund).append("|").toString();
		store
				.saveText(new StringBuffer("/EARTHOWNER").append(slot).append(
						".dat").toString(), data);
	}

	/**
	 * Splits the EARTHOWNER record into its two fields. The second must be a decimal int, or
	 * `parseInt` throws.
	 */
	public final void loadOwner() {
		String[] ss = store.loadStrings(new StringBuffer("/EARTHOWNER").append(
				slot).append(".dat").toString(), 2);
		player.buffer = new StringBuffer(ss[0]);
		player.fund = Integer.parseInt(ss[1]);
	}

	/**
	 * Builds 40 groups of "000000" (240 characters) as the GameScreen buffer, then saves it with
	 * the current fund.
	 */
	public final void resetOwner() {
		String s = "";
		for (int i = 0; i < 40; i++) {
			s = new StringBuffer(String.valueOf(s)).append("000000")
					.toString();
		}
		player.buffer = new StringBuffer(s);
		saveOwner();	}

	/**
	 * Writes both 9-int gold-key arrays for the slot. If no cell is 0, it first deals a fresh set;
	 * that reshuffle zeroes every cell and calls back here, where the check then passes.
	 */
	public final void saveGoldKeys() {
		boolean flag = false;
		for (int i = 0; i < 9; i++) {
			if (player.goldKeyCard.cells[i] == 0) {
				flag = true;
				break;
			}
		}

		if (!flag) {
			shuffleGoldKeys();
		}
		store.saveInts(new StringBuffer("/CLOSEGOLDKEY_").append(slot).append(
				".RMS").toString(), player.goldKeyCard.eventIds);
		store.saveInts(new StringBuffer("/OPENGOLDKEY_").append(slot).append(
				".RMS").toString(), player.goldKeyCard.cells);
	}

	public final void loadGoldKeys() {
		player.goldKeyCard.eventIds = store.loadInts(new StringBuffer(
				"/CLOSEGOLDKEY_").append(slot).append(".RMS").toString(), 9);
		player.goldKeyCard.cells = store.loadInts(new StringBuffer("/OPENGOLDKEY_")
				.append(slot).append(".RMS").toString(), 9);
	}

	/**
	 * Builds a 50-entry pool of event ids for the slot, mixes it with random swaps, deals the
	 * first 9 as the new card with every cell cleared, and saves it.
	 */
	public final void shuffleGoldKeys() {
		int i = 0;
		int j = 0;
		int k = 0;
		int[] shuffled = new int[50];
		for (int i1 = 0; i1 < 50; i1++) {
			// Slot 0 maps entries 30..49 to 10..29, so ids 10..29 appear twice and 30..49 never.
			// Slot 1 keeps 0..49. Any other slot replaces 39, 40 and 41 with 19, 20 and 28.
			if (slot == 0) {
				if (i1 < 30) {

				} else {
					shuffled[i1] = i1 - 20;
					continue;
				}
			} else if (slot == 1) {
			} else {
				if (i1 == 39) {
					shuffled[i1] = 19;
					continue;
				}
				if (i1 == 40) {
					shuffled[i1] = 20;
					continue;
				}
				if (i1 == 41) {
					shuffled[i1] = 28;
					continue;
				}
			}
			shuffled[i1] = i1;
		}

		// 250 swaps of two random positions; `randomInt(0,1000)` gives 0..999 and `% 50` reduces
		// it to a pool index 0..49.
		for (int j1 = 0; j1 < 5; j1++) {
			for (int k1 = 0; k1 < 50; k1++) {
				i = randomInt(0, 1000) % 50;
				j = randomInt(0, 1000) % 50;
				k = shuffled[i];
				shuffled[i] = shuffled[j];
				shuffled[j] = k;
			}
		}

		player.goldKeyCard.eventIds = new int[9];
		player.goldKeyCard.cells = new int[9];
		for (int i2 = 0; i2 < 9; i2++) {
			player.goldKeyCard.eventIds[i2] = shuffled[i2];
			player.goldKeyCard.cells[i2] = 0;
		}
		saveGoldKeys();
	}

	
	

	/**
	 * PLAYINIT_<slot> holds 12 ints: 0..3 `slotIds`, 4..7 `cellY`, 8..11 the party seats.
	 */
	public final void savePlayInit() {
		saveBuffer = null;
		saveBuffer = new int[12];
		for (int i = 0; i < 12; i++) {
			if (i < 4) {
				saveBuffer[i] = player.slotIds[i];
			} else if (i < 8) {
				saveBuffer[i] = player.cellY[i - 4];
			} else if (i < 12)
		
				saveBuffer[i] = partySlots[i - 8];
		}
		store.saveInts(new StringBuffer("/PLAYINIT_").append(slot).append(
				".RMS").toString(), saveBuffer);
	}

	/**
	 * Allocates new 4-element arrays on the GameScreen, then unpacks the same layout
	 * `savePlayInit` writes.
	 */
	public final void loadPlayInit() {
		saveBuffer = null;
		saveBuffer = new int[12];
		saveBuffer = store.loadInts(new StringBuffer("/PLAYINIT_").append(slot)
				.append(".RMS").toString(), 12);
		player.slotIds = new int[4];
		player.cellY = new int[4];
		for (int i = 0; i < 12; i++) {
			if (i < 4) {
				player.slotIds[i] = saveBuffer[i];
			} else if (i < 8) {
				player.cellY[i - 4] = saveBuffer[i];
			} else if (i < 12)
		
				partySlots[i - 8] = saveBuffer[i];
		}
	}

	/**
	 * PLAYER_<slot> is always 27 ints, but its layout depends on `slot`, and empty party seats are
	 * written as zeros.
	 */
	public final void savePlayer() {
		saveBuffer = null;
		saveBuffer = new int[27];
		// Slot 0 stores four players of six fields at i·6, e.g. player 2 at 12..17, plus
		// `activeSlot` at 25 and `bonus` at 26; index 24 stays 0.
		if (slot == 0) {
			for (int i = 0; i < 4; i++) {
				if (partySlots[i] > 0) {
					saveBuffer[i * 6] = player.players[i].cityLevel;
					saveBuffer[i * 6 + 1] = player.players[i].restTurns;
					saveBuffer[i * 6 + 2] = player.players[i].funds;
					saveBuffer[i * 6 + 3] = player.players[i].taxRate;
					saveBuffer[i * 6 + 4] = player.players[i].spaceTicket;
					saveBuffer[i * 6 + 5] = player.players[i].state;
				} else {
					saveBuffer[i * 6 + 5] = (saveBuffer[i * 6 + 4] = (saveBuffer[i * 6 + 3] = (saveBuffer[i * 6 + 2] = (saveBuffer[i * 6 + 1] = (saveBuffer[i * 6] = 0)) )));
				}
			}

			saveBuffer[25] = player.activeSlot;
			saveBuffer[26] = bonus;
		} else {
			// Other slots store two players of 13 fields at i·13 (0..12 and 13..25) and
			// `activeSlot` at 26.
			for (int i = 0; i < 2; i++) {
				if (partySlots[i] > 0) {
					saveBuffer[i * 13] = player.players[i].cityLevel;
					saveBuffer[i * 13 + 1] = player.players[i].restTurns;
					saveBuffer[i * 13 + 2] = player.players[i].funds;
					saveBuffer[i * 13 + 3] = player.players[i].taxRate;
					saveBuffer[i * 13 + 4] = player.players[i].spaceTicket;
					saveBuffer[i * 13 + 5] = player.players[i].state;
					saveBuffer[i * 13 + 6] = player.players[i].fatigue;
					saveBuffer[i * 13 + 7] = player.players[i].mode;
					saveBuffer[i * 13 + 8] = player.players[i].bread;
					saveBuffer[i * 13 + 9] = player.players[i].itemInUse;
					saveBuffer[i * 13 + 10] = player.players[i].effectTurns;
					saveBuffer[i * 13 + 11] = player.players[i].effectId;
					saveBuffer[i * 13 + 12] = player.players[i].score;
				} else {
					saveBuffer[i * 13 + 12] = (saveBuffer[i * 13 + 11] = (saveBuffer[i * 13 + 10] = (saveBuffer[i * 13 + 9] = (saveBuffer[i * 13 + 8] = (saveBuffer[i * 13 + 7] = (saveBuffer[i * 13 + 6] = (saveBuffer[i * 13 + 5] = (saveBuffer[i * 13 + 4] = (saveBuffer[i * 13 + 3] = (saveBuffer[i * 13 + 2] = (saveBuffer[i * 13 + 1] = (saveBuffer[i * 13] = 0)) )) )) )) )) ));
				}
			}

			saveBuffer[26] = player.activeSlot;
		}
		store.saveInts(new StringBuffer("/PLAYER_").append(slot).append(".RMS")
				.toString(), saveBuffer);
	}

	/**
	 * Mirrors `savePlayer`. Only seats above 0 are restored, and each restored player's position
	 * is recomputed.
	 */
	public final void loadPlayer() {
		if (slot == 0) {
			int[] data0 = store.loadInts(new StringBuffer("/PLAYER_").append(
					slot).append(".RMS").toString(), 27);
			for (int i = 0; i < 4; i++) {
				if (partySlots[i] > 0) {
					player.players[i].cityLevel = data0[i * 6];
					player.players[i].restTurns = data0[i * 6 + 1];
					player.players[i].funds = data0[i * 6 + 2];
					player.players[i].taxRate = data0[i * 6 + 3];
					player.players[i].spaceTicket = data0[i * 6 + 4];
					player.players[i].state = data0[i * 6 + 5];
					player.updatePosition(i);
				}
			}
			player.activeSlot = data0[25];
			bonus = data0[26];
		} else {
			int[] data1 = store.loadInts(new StringBuffer("/PLAYER_").append(
					slot).append(".RMS").toString(), 27);
				for (int i = 0; i < 2; i++) {
				if (partySlots[i] > 0) {
					player.players[i].cityLevel = data1[i * 13];
					player.players[i].restTurns = data1[i * 13 + 1];
					player.players[i].funds = data1[i * 13 + 2];
					player.players[i].taxRate = data1[i * 13 + 3];
					player.players[i].spaceTicket = data1[i * 13 + 4];
					player.players[i].state = data1[i * 13 + 5];
					player.players[i].fatigue = data1[i * 13 + 6];
					player.players[i].mode = data1[i * 13 + 7];
					player.players[i].bread = data1[i * 13 + 8];
					player.players[i].itemInUse = data1[i * 13 + 9];
					player.players[i].effectTurns = data1[i * 13 + 10];
					player.players[i].effectId = data1[i * 13 + 11];
					player.players[i].score = data1[i * 13 + 12];
					player.updatePosition(i);
				}
			}
			player.activeSlot = data1[26];
		}
	}

	/**
	 * Saves and restores the GameScreen's dice array under DIE_<slot>; the load asks for 2 ints.
	 */
	public final void saveDie() {
		store.saveInts(new StringBuffer("/DIE_").append(slot).append(".RMS").toString(),
				player.dice);
	}

	public final void loadDie() {
		player.dice = store.loadInts(new StringBuffer("/DIE_").append(slot)
				.append(".RMS").toString(), 2);
	}

	/**
	 * Runs the MIDlet's own cleanup first, then tells the platform the app has ended.
	 */
	private void exitApp() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	/**
	 * Clears the whole screen to purple, then leaves the clip limited to the top `height` rows for
	 * the caller's drawing.
	 */
	public final void drawTopPanel(Graphics graphics, int height) {
		graphics.setColor(105, 62, 168);
		graphics.fillRect(0, 0, screenW, screenH);
		graphics.setClip(0, 0, screenW, height);
	}
	
	/**
	 * Moves every tile 2 px down and right per call, so the scroll speed follows the paint rate. A
	 * row's tile wraps back to that row's starting point once its x reaches the start x + 535
	 * (535, 645 or 755).
	 */
	public final void drawStarfield(Graphics gfx) {
		for (int i = 0; i < 5; ++i) {
			if (starX[i] < 535) {
				starX[i] += 2;
				starY[i] += 2;
			} else {
				starX[i] = 0;
				starY[i] = 220;
			}
		}
		for (int i = 5; i < 10; ++i) {
			if (starX[i] < 535) {
				starX[i] += 2;
				starY[i] += 2;
			} else {
				starX[i] = 0;
				starY[i] = 110;
			}
		}

		for (int i = 10; i < 15; ++i) {
			if (starX[i] < 535) {
				starX[i] += 2;
				starY[i] += 2;
			} else {
				starX[i] = 0;
				starY[i] = 0;
			}
		}
		
		for (int i = 15; i < 20; ++i) {
			if (starX[i] < 645) {
				starX[i] += 2;
				starY[i] += 2;
			} else {
				starX[i] = 110;
				starY[i] = 0;
			}
		}
		
		for (int i = 20; i < 25; ++i) {
			if (starX[i] < 755) {
				starX[i] += 2;
				starY[i] += 2;
			} else {
				starX[i] = 220;
				starY[i] = 0;
			}
		}

		gfx.setGrayScale(60);
		for (int i = 0; i < 25; ++i) {
			// Each tile is a 95x66 region drawn 95 px up and left of its position, so tiles enter
			// from off screen.
			drawImageRegion(gfx, menuBgImage, starX[i] - 95, starY[i] - 95, 0, 0, 95, 66);
		}
		gfx.setGrayScale(255);
    }


	/**
	 * Queues a full-screen repaint and returns at once.
	 */
	public final void requestRepaint() {
		this.repaint(0, 0, screenW, screenH);
	}

	/**
	 * Blocks until the queued repaint has been painted.
	 */
	public final void repaintNow() {
		this.repaint(0, 0, screenW, screenH);
		this.serviceRepaints();
	}

	/**
	 * Draws a non-negative number as 10-px digit cells, then a suffix icon chosen by `flag`: 0, 1,
	 * 2, 5 and 6 each pick one icon, and other flags add none. A negative number draws only the
	 * icon at source x 36.
	 */
	public final void drawNumber(Graphics graphics, String num, int x, int y,
			int flag) {
		int len = 0 ;
		int cnt = num.length();

		if (Integer.parseInt(num) > -1 && cnt > 0) {
			for (len = 0; len < cnt; len++) {
				drawDigit(
						graphics,
						Integer.parseInt(num.substring(len, len + 1)),
						x + len * 10, y);
			}

			if (flag == 0) {
				drawImageRegion(graphics, numberIcon, x + cnt * 10, y, 48, 0,
						23, 12);
			} else if (flag == 1) {
				drawImageRegion(graphics, numberIcon, x + cnt * 10, y, 72, 0,
						13, 10);
			} else if (flag == 2) {
				drawImageRegion(graphics, numberIcon, x + cnt * 10, y, 86, 0,
						12, 12);
			} else if (flag == 5) {
				drawImageRegion(graphics, numberIcon, x + cnt * 10, y, 134, 0,
						11, 12);
			} else if (flag == 6) {
				drawImageRegion(graphics, numberIcon, x + cnt * 10, y, 60, 0,
						11, 12);
			}

		} else {
			drawImageRegion(graphics, numberIcon, x, y, 36, 0, 11, 10);
		}
	}

	/**
	 * Shows `time` seconds as two-digit minutes and seconds at fixed positions. For example, 125
	 * gives "0","2" at x 17 and 27, the colon glyph at 39, and "0","5" at 45 and 55. Minutes or
	 * seconds above 9 go through `drawNumber` with flag 3, which adds no suffix.
	 */
	public final void drawTime(Graphics graphics, int time, int x, int y) {

		if (time / 60 > 9) {
			drawNumber(graphics,
					new StringBuffer(String.valueOf(time / 60)).toString(), 17,
					42, 3);
		} else {
			if (time / 60 > 0) {
				drawDigit(graphics, 0, 17, 42);
				drawDigit(graphics, time / 60, 27, 42);
			} else {
				drawDigit(graphics, 0, 17, 42);
				drawDigit(graphics, 0, 27, 42);
			}
		}
		drawImageRegion(graphics, numberIcon, 39, 42, 168, 0, 4, 12);
		if (time % 60 > 9) {
			drawNumber(graphics,
					new StringBuffer(String.valueOf(time % 60)).toString(), 45,
					42, 3);
		} else {
			drawDigit(graphics, 0, 45, 42);
			drawDigit(graphics, time % 60, 55, 42);
		}
	}

	/**
	 * Right-aligns the digits to end at x on row 65, with a blinking 17x20 frame of the die image
	 * to their left on row 60. For example, "12" at x 100 puts the icon at 60 and the digits at 80
	 * and 90.
	 */
	public final void drawCountBadge(Graphics graphics, String count, int x, int y, int flag) {
		int len = 0;
		int cnt = 0;

		if ((cnt = count.length()) > 0) {
			drawImageRegion(graphics, dieImage, x - 20 - cnt * 10, 60,
					blink * 18, 0, 17, 20);
			for (len = 0; len < cnt; len++) {
				drawDigit(graphics,
						Integer.parseInt(count.substring(len, len + 1)), x - cnt * 10 + len * 10, 65);
			}
		} else {
			return;
		}
	}

	/**
	 * Digits end where the 23-px icon begins at x-23. For example, "245" at x 200 draws digits at
	 * 147, 157 and 167, then the icon at 177.
	 */
	public final void drawNumberIconLeft(Graphics graphics, String text, int x,
			int y, int type) {
		int len = 0;
		int cnt = text.length();

		if (Integer.parseInt(text) > -1 && cnt > 0) {
			for (len = 0; len < cnt; len++) {
				drawDigit(graphics,
						Integer.parseInt(text.substring(len, len + 1)), x - 23
								- cnt * 10 + len * 10, y);
			}
			drawImageClipped(graphics, numberIcon, x - 23, y, 48, 0, 23, 12);
		} else {
			return;
		}
	}

	/**
	 * Layout, right to left: suffix at x-13, digits before it, then the `type` icon 12 px further
	 * left (type 5 uses the bread image). For example, "42" at x 200 puts the icon at 155, the
	 * digits at 167 and 177, and the suffix at 187.
	 */
	public final void drawNumberIconRight(Graphics graphics, String text, int x,
			int y, int type) {
		int len = 0;
		int cnt = text.length();

		if (Integer.parseInt(text) > -1 && cnt > 0) {
			switch (type) {
			case 1:
				drawImageRegion(graphics, numberIcon, x - 25 - cnt * 10, y, 0,
						0, 11, 11);
				break;
			case 2:
				drawImageRegion(graphics, numberIcon, x - 25 - cnt * 10, y, 12,
						0, 11, 8);
				break;
			case 3:
				drawImageRegion(graphics, numberIcon, x - 25 - cnt * 10, y, 24,
						0, 11, 10);
				break;
			case 4:
				drawImageRegion(graphics, numberIcon, x - 25 - cnt * 10, y, 36,
						0, 11, 10);
				break;
			case 5:
				drawImageRegion(graphics, breadImage, x - 29
								- cnt * 10, y - 2, 27, 0, 15, 14);
				break;
			}
			for (len = 0; len < cnt; len++) {
				drawDigit(graphics,
						Integer.parseInt(text.substring(len, len + 1)), x - 13
								- cnt * 10 + len * 10, y);
			}
			drawImageRegion(graphics, numberIcon, x - 13, y, 72, 0, 13, 10);
		} else {
			return;
		}

	}

	/**
	 * Same arrangement one pixel tighter than the right variant. Type 5 draws no leading icon but
	 * swaps the suffix to the one at source x 156.
	 */
	public final void drawNumberIconMid(Graphics graphics, String text, int x,
			int y, int type) {
		int len = 0;
		int cnt = text.length();

		if (Integer.parseInt(text) > -1 && cnt > 0) {
			switch (type) {
			case 1:
				drawImageRegion(graphics, numberIcon, x - 24 - cnt * 10, y, 0,
						0, 11, 11);
				break;
			case 2:
				drawImageRegion(graphics, numberIcon, x - 24 - cnt * 10, y, 12,
						0, 11, 8);
				break;
			case 3:
				drawImageRegion(graphics, numberIcon, x - 24 - cnt * 10, y, 24,
						0, 11, 10);
				break;
			case 4:
				drawImageRegion(graphics, numberIcon, x - 24 - cnt * 10, y, 36,
						0, 11, 10);
				break;
			}
			for (len = 0; len < cnt; len++) {
				drawDigit(graphics,
						Integer.parseInt(text.substring(len, len + 1)), x - 12
								- cnt * 10 + len * 10, y);
			}

			if (type == 5) {
				drawImageRegion(graphics, numberIcon, x - 12, y, 156, 0, 11, 12);
			} else {
				drawImageRegion(graphics, numberIcon, x - 12, y, 86, 0, 12, 12);
			}
		} else {
			return;
		}
	}

	/**
	 * Two fixed icons, then digits that end exactly at x.
	 */
	public final void drawNumberPlain(Graphics graphics, String text, int x,
			int y, int type) {
		int len = 0;
		int cnt = text.length();

		if (Integer.parseInt(text) > -1 && cnt > 0) {
			drawImageRegion(graphics, numberIcon, x - 25 - cnt * 10, y, 36, 0,
					11, 10);
			drawImageRegion(graphics, numberIcon, x - 13 - cnt * 10, y, 113, 0,
					12, 9);
			for (len = 0; len < cnt; len++) {
				drawDigit(graphics,
						Integer.parseInt(text.substring(len, len + 1)), x
								- cnt * 10 + len * 10, y);
			}
		} else {
			return;
		}
	}

	/**
	 * Digit glyphs sit 11 px apart in the number strip, each 10x10, so digit 7 is taken from
	 * source x 77.
	 */
	private void drawDigit(Graphics graphics, int number, int x, int y) {
		drawImageClipped(graphics, numberImage, x, y, number * 11, 0, 10, 10);
	}

	/**
	 * Soft-key labels sit 16 px above the bottom: the left one at x 4, the middle centred (anchor
	 * 17, TOP|HCENTER) and the right one ending at `screenW`-2 (anchor 24, TOP|RIGHT). A null
	 * label is skipped, and the font outline colour is left changed.
	 */
	public final void drawSoftKeys(Graphics graphics, String leftKey,
			String middleKey, String rightKey) {
		font.setOutlineColor(2952549);
		if (leftKey != null) {
			font.drawString(graphics, leftKey, 4, screenH - 16);
		}
		if (middleKey != null) {
			font.drawStringAligned(graphics, middleKey, screenW / 2,
					screenH - 16, 17);
		}
		if (rightKey != null) {
			font.drawStringAligned(graphics, rightKey, screenW - 2,
					screenH - 16, 24);
		}
	}

	/**
	 * The helpers below only fix which of the three label positions gets which text.
	 */
	public final void drawOkKey(Graphics graphics) {
		drawSoftKeys(graphics, "确认", null, null);
	}

	public final void drawOkKeyRight(Graphics graphics) {
		drawSoftKeys(graphics, null, "确认", null);
	}

	public final void drawDeleteKey(Graphics graphics) {
		drawSoftKeys(graphics, "扔", null, null);
	}

	public final void drawSkipKey(Graphics graphics) {
		drawSoftKeys(graphics, "跳过", null, null);
	}

	public final void drawInfoKey(Graphics graphics) {
		drawSoftKeys(graphics, "信息", null, null);
	}

	public final void drawBuyKey(Graphics graphics) {
		drawSoftKeys(graphics, "购买", null, null);
	}

	public final void drawDiscardKey(Graphics graphics) {
		drawSoftKeys(graphics, "丢弃", null, null);
	}

	public final void drawNextKey(Graphics graphics) {
		drawSoftKeys(graphics, "下一步", null, null);
	}

	public final void drawPrevKey(Graphics graphics) {
		drawSoftKeys(graphics, null, null, "上一步");
	}

	public final void drawBackKey(Graphics graphics) {
		drawSoftKeys(graphics, null, null, "返回");
	}

	public final void drawLeftKey(Graphics graphics) {
		drawSoftKeys(graphics, "<按左前进", null, null);
	}

	public final void drawRightKey(Graphics graphics) {
		drawSoftKeys(graphics, null, null, "按右后退>");
	}

	public final void drawPrevStepKey(Graphics graphics) {
		drawSoftKeys(graphics, null, null, "上一步");
	}

	public final void drawSkipHashKey(Graphics graphics) {
		drawSoftKeys(graphics, null, "跳过#", null);
	}

	public final void drawInfoHashKey(Graphics graphics) {
		drawSoftKeys(graphics, null, "信息#", null);
	}

	public final void drawSupportKey(Graphics graphics) {
		drawSoftKeys(graphics, null, "支持#", null);
	}

	/**
	 * Draws both options on one row with a blinking die-frame cursor 22 px left of the chosen one;
	 * 0 selects the first option and any other value the second.
	 */
	public final void drawYesNo(Graphics graphics, int choice, int y) {
		drawText(graphics, "1.是", centerX - 47, y);
		drawText(graphics, "2.不是", centerX + 3, y);
		if (choice == 0) {
			drawImageRegion(graphics, dieImage, centerX - 69, y - 6,
					blink * 18, 0, 17, 20);
		} else {
			drawImageRegion(graphics, dieImage, centerX - 19, y - 6,
					blink * 18, 0, 17, 20);
		}
	}

	private void initRandom() {
		this.random = new Random(System.currentTimeMillis());
	}

	/**
	 * The unsigned shift drops the sign bit, so the result is `base` plus 0..`mod`-1. For example,
	 * `randomInt(0,3)` yields 0, 1 or 2.
	 */
	public final int randomInt(int base, int mod) {
		if (this.random == null) {
			this.initRandom();
		}
		return (this.random.nextInt() >>> 1) % mod + base;
	}

	
	/**
	 * Both branches resolve to "/img/<name>.png", e.g. "/x" gives "/img/x.png". Any failure is
	 * printed and null is returned, so callers get null rather than an exception.
	 */
	public static Image loadImage(String imgName) {
		Image i = null;
		try {
			if (imgName.startsWith("/"))
				i = Image.createImage(
						new StringBuffer("/img").append(imgName)
								.append(".png")
								.toString());
			else {
				i = Image.createImage(
						new StringBuffer("/img/").append(imgName).append(".png")
								.toString());
			}

		} catch (Exception exception) {	
			exception.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Becoming visible again hands control back to the MIDlet's start routine; the pause stays on
	 * until the player presses -7.
	 */
	public final void showNotify () {
        midlet.startApp();
    }

    /**
     * Hiding pauses play and silences the sound; `keyPressed` undoes both when -7 is pressed while
     * paused.
     */
    public final void hideNotify() {
    	paused = true;
        sound.running = false;
        sound.setVolume(0);
    }
    
    /**
     * Asks the platform to open a fixed web address. If the platform cannot handle it, the
     * exception is printed and the caller carries on.
     */
    private void openWebsite() {
        try {
        	midlet.platformRequest("http://portal.example/gamecms/go/more");
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

}
