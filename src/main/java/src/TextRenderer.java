/*
 * Draws a char array glyph by glyph onto a MIDP Graphics, advancing x and wrapping between
 * leftMargin and rightLimit. Digits and letters come from the "alpha" strip image and ASCII
 * punctuation from the "special" strip. Any character outside 32 to 127 is drawn with
 * GameCanvas.font instead. The margins start at centerX ± 70 and can be changed with setMargins or
 * reset to ± 65. unknownCharWidth is static, so resetMargins changes it for every renderer.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
   /**
    * Advance in pixels for characters drawn with the system font. It starts at 13, and
    * resetMargins lowers it to 12 for all instances.
    */
   public static int unknownCharWidth = 13;
   private GameCanvas game;
   private Image alphaFont;
   private Image specialFont;
   private int rightLimit;
   private int leftMargin;

   public TextRenderer(GameCanvas game) {
      this.game = game;
      this.leftMargin = game.centerX - 70;
      this.rightLimit = game.centerX + 70;
      GameCanvas owner = this.game;
      this.alphaFont = GameCanvas.loadImage("alpha");
      owner = this.game;
      this.specialFont = GameCanvas.loadImage("special");
   }

   /**
    * Stops at length or at the first NUL char, whichever comes first. Printable ASCII advances x
    * by 6 and system-font characters by unknownCharWidth. Wrapping is checked before each glyph,
    * so a glyph starting at rightLimit - 5 still fits on the current line.
    */
   public final void drawText(Graphics graphics, char[] chars, int length, int x, int y) {
      int lineY = y;

      for(int i = 0; i < length && chars[i] != 0; ++i) {
         int widthType = 0;
         int baselineOffset = 1;
         // Automatic wrap moves down 16 pixels and back to leftMargin.
         if (x > this.rightLimit - 5) {
            lineY += 16;
            x = this.leftMargin;
         }

         if (chars[i] >= ' ' && chars[i] < 128) {
            if ('0' <= chars[i] && '9' >= chars[i]) {
               GameCanvas owner = this.game;
               // The glyph row is the character's offset into the strip times 9. Digits use rows 0
               // to 9.
               GameCanvas.drawImageStrip(graphics, this.alphaFont, x, lineY + 1, 5, 9, 0, (chars[i] - 48) * 9);
            } else if ('A' <= chars[i] && 'Z' >= chars[i]) {
               GameCanvas owner = this.game;
               // Subtracting 55 puts 'A' at row 10. Example: 'C' (67) gives row 12, passed as 108.
               GameCanvas.drawImageStrip(graphics, this.alphaFont, x, lineY + 1, 5, 9, 0, (chars[i] - 55) * 9);
            } else if ('a' <= chars[i] && 'z' >= chars[i]) {
               baselineOffset = 1;
               // letters with descenders sit one pixel lower
               switch(chars[i]) {
               case 'g':
               case 'p':
               case 'q':
               case 'y':
                  baselineOffset = 2;
               }

               GameCanvas owner = this.game;
               // Subtracting 61 puts 'a' at row 36 after the 36 digit and capital rows. 'z' lands
               // on row 61.
               GameCanvas.drawImageStrip(graphics, this.alphaFont, x, lineY + baselineOffset, 5, 9, 0, (chars[i] - 61) * 9);
            } else if (chars[i] == '|') {
               lineY += 16;
               // An explicit '|' line break sets x to leftMargin - 5. The usual +6 advance then
               // leaves the next glyph at leftMargin + 1.
               x = this.leftMargin - 5;
            } else if (chars[i] != ' ') {
               GameCanvas owner = this.game;
               Image glyphImage = this.specialFont;
               int glyphX = x;
               int glyphY = lineY + 1;
               char symbol = chars[i];
               // A symbol missing from the switch keeps row 32 of the special strip. Special
               // glyphs are 7 pixels wide but still advance x by only 6.
               byte glyphIndex = 32;
               switch(symbol) {
               case '!':
                  glyphIndex = 0;
                  break;
               case '"':
                  glyphIndex = 1;
                  break;
               case '#':
                  glyphIndex = 2;
                  break;
               case '$':
                  glyphIndex = 3;
                  break;
               case '%':
                  glyphIndex = 4;
                  break;
               case '&':
                  glyphIndex = 5;
                  break;
               case '(':
                  glyphIndex = 7;
                  break;
               case ')':
                  glyphIndex = 8;
                  break;
               case '*':
                  glyphIndex = 9;
                  break;
               case '+':
                  glyphIndex = 10;
                  break;
               case ',':
                  glyphIndex = 11;
                  break;
               case '-':
                  glyphIndex = 12;
                  break;
               case '.':
                  glyphIndex = 13;
                  break;
               case '/':
                  glyphIndex = 14;
                  break;
               case ':':
                  glyphIndex = 15;
                  break;
               case ';':
                  glyphIndex = 16;
                  break;
               case '<':
                  glyphIndex = 17;
                  break;
               case '=':
                  glyphIndex = 18;
                  break;
               case '>':
                  glyphIndex = 19;
                  break;
               case '?':
                  glyphIndex = 20;
                  break;
               case '@':
                  glyphIndex = 21;
                  break;
               case '[':
                  glyphIndex = 22;
                  break;
               case '\\':
                  glyphIndex = 23;
                  break;
               case ']':
                  glyphIndex = 24;
                  break;
               case '^':
                  glyphIndex = 25;
                  break;
               case '_':
                  glyphIndex = 26;
                  break;
               case '`':
               case '\'':
                  // The backquote and the apostrophe share row 27. No row 6 is assigned.
                  glyphIndex = 27;
                  break;
               case '{':
                  glyphIndex = 28;
                  break;
               case '|':
                  glyphIndex = 29;
                  break;
               case '}':
                  glyphIndex = 30;
                  break;
               case '~':
                  glyphIndex = 31;
               }

               GameCanvas.drawImageStrip(graphics, glyphImage, glyphX, glyphY, 7, 9, 0, glyphIndex * 9);
            }
         } else {
            // characters outside the bitmap font are drawn with the system font
            graphics.setClip(0, 0, this.game.screenW, this.game.screenH);
            GameCanvas.font.setSpacing(-1);
            GameCanvas.font.drawString(graphics, (new StringBuffer()).append(chars[i]).toString(), x, lineY - 2);
            widthType = 2;
         }

         if (widthType == 0) {
            x += 6;
         } else if (widthType == 1) {
            x += 10;
         } else if (widthType == 2) {
            x += unknownCharWidth;
         }
      }

   }

   /**
    * Sets both wrap bounds directly. leftMargin is where wrapped lines restart, and a line wraps
    * once x passes rightLimit - 5.
    */
   public final void setMargins(int leftMargin, int rightLimit) {
      this.leftMargin = leftMargin;
      this.rightLimit = rightLimit;
   }

   /**
    * Narrows the bounds to centerX ± 65, 5 pixels tighter on each side than the constructor's, and
    * sets the shared fallback width to 12.
    */
   public final void resetMargins() {
      this.leftMargin = this.game.centerX - 65;
      this.rightLimit = this.game.centerX + 65;
      unknownCharWidth = 12;
   }
}
