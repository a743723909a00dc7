/*
 * Draws the about page onto the shared GameCanvas. It fills the background, draws the starfield,
 * the bread icon and the first coin count, then a titled panel and a larger panel holding the
 * stored about text, and ends with the back-key hint. All layout values and images come from the
 * canvas, and nothing is drawn while the canvas state is -1.
 */
package src;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen {
	  GameCanvas canvas;
	  private String aboutText;

	  public AboutScreen(GameCanvas gc)
	  {
		this.canvas = gc;
	    this.aboutText = "|版权提供：|  示例电信|国内授权：|  示例科技公司|客服电话：|  010-00000000|邮箱：|  service@ mail.example";
	  }
	  public final void paint(Graphics g)
	  {
	    if (this.canvas.state == -1) return;
	    g.setColor(255, 120, 255);
	    g.fillRect(0, 0, this.canvas.screenW, this.canvas.screenH);
	    this.canvas.drawStarfield(g);

	    GameCanvas.drawImageRegion(g, this.canvas.breadImage, 1, 1, 0, 0, 42, 14);
	    this.canvas.drawNumber(g, this.canvas.coins[0] + "", 44, 1, 1);

	    g.setColor(143, 0, 142);
	    // panelY is written back to the canvas, so the title, divider and text panel are all
	    // placed from 120 pixels above the centre line.
	    this.canvas.panelY = (this.canvas.centerY - 120);
	    GameCanvas.fillClipRectAlt(g, this.canvas.centerX - 55, this.canvas.panelY, 110, 25);
	    GameCanvas.font.setColor(6554466);
	    GameCanvas.font.drawString(g, "游戏关于", this.canvas.centerX - 30, this.canvas.panelY + 1);
	    
	    GameCanvas.drawImageRegion(g, this.canvas.menuLineImage, this.canvas.centerX - 55, this.canvas.panelY + 18, 0, 0, 109, 3);
	    g.setColor(143, 0, 142);
	    GameCanvas.fillClipRectAlt(g, this.canvas.centerX - 80, this.canvas.panelY + 45, 160, 150);
	    this.canvas.drawText(g, this.aboutText, this.canvas.centerX - 70, this.canvas.panelY + 50);
	    this.canvas.drawPrevStepKey(g);
	    
	  }

}
