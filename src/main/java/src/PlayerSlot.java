/*
 * Holds one player's per-game state, built from board data read through the canvas's player
 * object. The constructor starts the slot active with 500 funds. It then scans board cells 1 to 39
 * and counts each cell whose group equals playerIndex + 1. For those cells it sums the fourth
 * field into landValue and tallies digits 1, 2 and 3 at positions 1 to 3. Finally it builds the
 * label from partySlots and loads the images and a 60-int table chosen by imageIndex.
 */
package src;

import javax.microedition.lcdui.Image;

public final class PlayerSlot {
	  private GameCanvas canvas;
	  int score;
	  int funds;
	  int income;
	  int bread;
	  int itemInUse;
	  int effectId;
	  int effectTurns;
	  boolean dirty;
	  int restTurns;
	  int cityLevel;
	  int owed;
	  boolean active;
	  Image[] cityImages;
	  Image groundImage;
	  int[] dataTable;
	  int mode;
	  int pageIndex;
	  int cursor;
	  int index;
	  int taxRate;
	  boolean ownsFirstSet;
	  boolean ownsSecondSet;
	  int state;
	  int selected;
	  int ownedCount;
	  int freeCount;
	  int zeroCounter;
	  int landCount;
	  int cityCount;
	  int typeOneCount;
	  int typeTwoCount;
	  int typeThreeCount;
	  boolean paused;
	  boolean finished;
	  int fatigue;
	  int landValue;
	  int houseCount;
	  String label;
	  // 1 while the player holds a space-travel ticket; saved with the player record.
	  int spaceTicket;

	  public PlayerSlot(GameCanvas gameCanvas, int playerIndex, int imageIndex)
	  {
	    this.canvas = gameCanvas;
	    // index picks the image and data files, and pageIndex keeps the zero-based player number.
	    this.index = imageIndex;
	    this.pageIndex = playerIndex;
	    this.ownedCount = 0;
	    this.freeCount = 0;
	    this.zeroCounter = 0;
	    this.funds = 500;
	    this.active = true;

	    // Count the cells owned by this player and the buildings on them
	    for (int i = 1; i < 40; i++) {
	      if (gameCanvas.player.getGroup(i) == playerIndex + 1) {
	        this.cityCount += 1;
	        int j = gameCanvas.player.getFieldFour(i);

	        this.landValue += j;
	        for (int k = 1; k < 4; k++)
	          if (gameCanvas.player.getDigitAt(i, k) == 1) {
	            this.typeOneCount += 1;
	          }
	          else if (gameCanvas.player.getDigitAt(i, k) == 2) {
	            this.typeTwoCount += 1;
	          }
	          else if (gameCanvas.player.getDigitAt(i, k) == 3) {
	            this.typeThreeCount += 1;
	          }
	      }
	    }
	    // Labels are one-based: playerIndex 0 gives "1P(" plus the user, computer or none marker.
	    int i = playerIndex + 1;
	    this.label = (i + "P(");
	    if (gameCanvas.partySlots[playerIndex] == 1)
	      this.label += "用户)";
	    else if (gameCanvas.partySlots[playerIndex] == 2)
	      this.label += "电脑)";
	    else {
	      this.label += "没有)";
	    }
	    this.cityImages = new Image[2];
	    // For index 2 this loads imgC21 into slot 0 and imgC20 into slot 1.
	    this.cityImages[0] = GameCanvas.loadImage("imgC" + this.index + "1");
	    this.cityImages[1] = GameCanvas.loadImage("imgC" + this.index + "0");
	    this.groundImage = GameCanvas.loadImage("imgG" + this.index);
	    this.dataTable = this.canvas.store.readInts("/X" + this.index + ".dat", 60);
	  }

}
