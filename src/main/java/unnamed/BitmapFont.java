/*
 * Loads a font description from a stream, then measures and draws strings with it. load fills the
 * sorted character table, the line height and per-glyph metrics, and for format 1 a list of stroke
 * runs per glyph. drawString finds each character by binary search and fills one rectangle per
 * run, doing an optional outline pass first. drawStringAligned measures the string, shifts x and
 * y, and then calls drawString. Both draw methods return early unless load finished and the format
 * is not 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont 
{

	/**
	 * Character codes, one per glyph; indexOf needs them in ascending order.
	 */
	private char[] chars;

	/**
	 * Format 0 keeps three shorts per glyph (x, y, width); format 1 keeps one width per glyph.
	 */
	private short[] metrics;

	private int charCount;

	private int spaceWidth = 5;

	private int lineHeight;

	// 0: glyphs as image rectangles, 1: glyphs as stroke runs
	private int format;

	/**
	 * For each glyph, pairs of shorts: a start offset packed as y * width + x, then a length in
	 * bits 0-6 with a vertical flag in bit 7.
	 */
	private short[][] runs;

	private int color;

	/**
	 * Set only when load reaches its end without an exception; the draw methods check it.
	 */
	private boolean loaded;

	private int strokeWidth = 1;

	/**
	 * -1 turns the outline off; any other value adds an outline pass and 2 px to each glyph
	 * advance.
	 */
	private int outlineColor = -1;

	// Extra advance after each glyph that drawString draws.
	private int spacing;
	
	
	/**
	 * Fields are read in a fixed order. On any exception the trace is printed, loaded stays false
	 * and fields may be partly filled.
	 */
	public final void load(InputStream file) 
	{
		try {
			DataInputStream is;
			is = new DataInputStream(file);
			format = is.readUnsignedByte();
			charCount = is.readShort();
			chars = new char[charCount];

			int i;
			for (i = 0; i < charCount; i++)
				chars[i] = is.readChar();

			// This short is read and discarded so the following fields line up.
			is.readShort();
			lineHeight = is.readShort();

			// read metric info
			if (format == 0) 
			{
				byte flags;

				flags = is.readByte();
				metrics = new short[charCount * 3];
				for (i = 0; i < metrics.length; i += 3) {
					metrics[i] = is.readShort(); // overwritten below

					// x
					if ((flags & 1) != 0)
						metrics[i] = is.readShort();
					else
						metrics[i] = is.readByte();

					// y
					if ((flags & 0x02) != 0)
						metrics[i + 1] = is.readShort();
					else
						metrics[i + 1] = is.readByte();

					// width
					if ((flags & 0x04) != 0)
						metrics[i + 2] = is.readShort();
					else
						metrics[i + 2] = is.readByte();
				}
			} else if (format == 1) 
			{
				color = is.readInt();
				metrics = new short[charCount];
				for (i = 0; i < charCount; i++)
					metrics[i] = (short) is.readUnsignedByte();

				runs = new short[charCount][];
				int numRuns;
				boolean complex = is.readBoolean();
				for (i = 0; i < charCount; i++) {
					// The run count is a short when the complex flag is set, otherwise an unsigned
					// byte; each run takes two array slots.
					numRuns = complex ? is.readShort() : is.readUnsignedByte();
					runs[i] = new short[numRuns << 1];

					for (int j = 0; j < numRuns; j++) {
						if (complex)
							runs[i][j * 2] = is.readShort();
						else
							runs[i][j * 2] = (short) (is.readUnsignedByte() & 0xFF);

						runs[i][j * 2 + 1] = (short) (is.readUnsignedByte() & 0xFF);
					}
				}
			}

			loaded = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Binary search over [low, high), returning -1 when c is out of range or the interval stops
	 * shrinking. For chars {A,B,C} and 'C': mid 1 is 'B', so low becomes 1; mid 2 then matches.
	 */
	private int indexOf(char c)
	{
		if (c < chars[0] || c > chars[charCount - 1])
			return -1;

		int mid;
		int low = 0;
		int high = charCount;

		while (true) {
			mid = low + ((high - low) / 2);
			if (chars[mid] == c)
				return mid;

			if (low == high || mid == low || mid == high)
				return -1;

			if (c > chars[mid])
				low = mid;
			else
				high = mid;
		}
	}
	
	public final void setOutlineColor(int c)
	{
		outlineColor = c;
	}
	
	public final void drawString(Graphics g, String str, int x, int y)
	{
		g.setClip(0, 0, 240, 320);
		if (format == 0 || !loaded || str == null)
			return;

		int idx, i;

		int clipX = 0;
		int clipY = 0;
		int clipWidth = 0;
		int clipHeight = 0;

		if (format == 0) 
		{
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
		}

		for (i = 0; i < str.length(); i++) 
		{
			char ch = str.charAt(i);
			// CR and LF are skipped without advancing x.
			if (ch == 13 || ch == 10)
				continue;

			if (ch == ' ') 
			{
				x += spaceWidth;
				continue;
			}

			idx = indexOf(ch);

			// A missing glyph is drawn as a red box with a green inner box, two space widths wide.
			if (idx == -1) {
				// not found, draw a placeholder box
				g.setColor(0xFF0000);
				g.fillRect(x + 1, y + 1, (spaceWidth << 1) - 2, lineHeight - 2);
				g.setColor(0x00FF00);
				g.fillRect(x + 2, y + 2, (spaceWidth << 1) - 4, lineHeight - 4);

				x += (spaceWidth << 1);
				continue;
			}

			if (format == 0) 
			{
				short glyphX = metrics[idx * 3];
				short glyphY = metrics[idx * 3 + 1];
				short glyphW = metrics[idx * 3 + 2];

				g.setClip(x, y, glyphW, lineHeight);
				g.drawImage(null, x - glyphX, y - glyphY, Graphics.TOP | Graphics.LEFT);
				x += glyphW;

				continue;
			}

			if (format == 1) {
				g.setColor(color);

				int len = runs[idx].length;
				int width = metrics[idx];
				int xp, yp;
				int run;
				boolean vertical;
				int r;

				// The outline pass comes first so the glyph strokes are drawn over it; each run
				// grows by 1 px on every side.
				if (outlineColor != -1)
					for (r = 0; r < len; r += 2) 
					{
						// Unpacking example: width 6 and offset 14 give xp 2 and yp 2; a second
						// value of 0x83 gives a vertical run of 3.
						xp = runs[idx][r] % width;
						yp = runs[idx][r] / width;
						run = runs[idx][r + 1] & 0x7F;
						vertical = ((runs[idx][r + 1] >> 7) & 0x01) != 0;

						g.setColor(outlineColor);
						if (vertical)
							g.fillRect(x + xp - 1, y + yp - 1, strokeWidth + 2, run + 2);
						else
							g.fillRect(x + xp - 1, y + yp - 1, run + 2, strokeWidth + 2);

						g.setColor(color);
					}

				for (r = 0; r < len; r += 2) 
				{
					xp = runs[idx][r] % width;
					yp = runs[idx][r] / width;
					run = runs[idx][r + 1] & 0x7F;
					vertical = ((runs[idx][r + 1] >> 7) & 0x01) != 0;

					if (vertical)
						g.fillRect(x + xp, y + yp, strokeWidth, run);
					else
						g.fillRect(x + xp, y + yp, run, strokeWidth);
				}

				// The advance includes spacing, plus 2 when an outline is drawn.
				x += width + spacing + (outlineColor == -1 ? 0 : 2);
			}
		}

		if (format == 0)
			g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public final void drawStringAligned(Graphics g, String str, int x, int y, int align)
	{
			if (format == 0 || !loaded || str == null)
				return;

			int idx, i;
			int width = 0;

			// Measures like drawString but leaves spacing out; LF is counted when the font has a
			// glyph for it.
			for (i = 0; i < str.length(); i++) 
			{
				char ch = str.charAt(i);
				if (ch == 13)
					continue;

				if (ch == ' ') 
				{
					width += spaceWidth;
					continue;
				}

				idx = indexOf(ch);

				if (idx == -1) 
				{
					// not found, measured as a placeholder box; line breaks are skipped
					if (ch == 13 || ch == 10)
						continue;

					width += spaceWidth << 1;
					continue;
				}

				if (format == 0) 
				{
					width += metrics[(idx * 3) + 2] + (outlineColor == -1 ? 0 : 2);
					continue;
				}

				width += metrics[idx] + (outlineColor == -1 ? 0 : 2);
			}

			// HCENTER takes away half the width, so a width of 40 moves x left by 20.
			if ((align & Graphics.HCENTER) != 0) 
			{
				x -= width >> 1;
			} else if ((align & Graphics.RIGHT) != 0) {
				x -= width;
			}

			// Vertical anchoring uses lineHeight the same way: half of it for VCENTER, all of it
			// for BOTTOM.
			if ((align & Graphics.VCENTER) != 0) {
				y -= lineHeight >> 1;
			} else if ((align & Graphics.BOTTOM) != 0) {
				y -= lineHeight;
			}

			drawString(g, str, x, y);
	}
	
	public final void resetColor(int c)
	{
		color = 0xFFFFFF;
	}

	public final void setSpacing(int s)
	{
		spacing = s;
	}

	public final void setColor(int c)
	{
		color = c;
	}
}
