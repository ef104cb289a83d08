/*
 * A layout item that wraps its text into lines to fit the given widths and draws them with the
 * style's font and color. layout must run before paint, because it fills lines and sets minWidth
 * and minHeight, which paint relies on. Lines are drawn left-, right- or centre-aligned according
 * to inherited flags.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedLabel extends LayoutItem
{
	public Font font;
	public int color;
	public String text;
	public String[] lines;

	public WrappedLabel(String name, String text)
	{
		this(name, text, 0);
	}
	public WrappedLabel(String name, String text, Style style)
	{
		this(name, text, 0, style);
	}
	public WrappedLabel(String name, String text, int flags)
	{
		this(name, text, flags, null);
	}
	public WrappedLabel(String name, String text, int flags, Style style)
	{
		super(name, 0, flags, style);
		this.text = text;
	}

	public String getText() { return text; }
	public void setText(String text)
	{
		this.text = text;
		// A null text clears the lines, but a non-null text keeps the old lines until layout runs
		// again after invalidate.
		if (text == null)
		{
			lines = null;
		}
		invalidate();
	}

	// The first line starts at x, the following ones at left.
	public void paint(int x, int y, int left, int right, Graphics g)
	{
		if (text != null)
		{
			g.setFont(font);
			g.setColor(color);
			int lineHeight = font.getHeight() + lineSpacing;
			int xx = 0;
			if (centered)
			{
				// The centre x is worked out once from the edges, so left 0 and right 100 give 50.
				xx = left + (right - left) / 2;
			}
			for (int i = 0; i < lines.length; i++)
			{
				String text = lines[i];
				if (rightAligned)
				{
					g.drawString(text, right, y, Graphics.RIGHT | Graphics.TOP);
				}
				else if (centered)
				{
					g.drawString(text, xx, y, Graphics.HCENTER | Graphics.TOP);
				}
				else
				{
					g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
				}
				// After the first line x resets to left, so only the first line starts at the
				// indented x.
				x = left;
				y += lineHeight;
			}
		}
	}

	public void layout(int firstLineWidth, int lineWidth)
	{
		// The default font is used when no style has set one.
		if (text != null && font == null) { font = Font.getDefaultFont(); }
		if (text == null)
		{
			minWidth = 0;
			minHeight = 0;
		}
		else
		{
			int maxWidth = 0;
			String[] lines = TextWrapper.wrap(text, font, firstLineWidth, lineWidth);
			int lineHeight = font.getHeight();
			// Spacing falls only between lines, so 3 lines of height 12 with spacing 2 give 3*14-2
			// = 40.
			minHeight = lines.length * (lineHeight + lineSpacing) - lineSpacing;
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i];
				int width = font.stringWidth(line);
				// minWidth becomes the widest wrapped line.
				if (width > maxWidth) { maxWidth = width; }
			}
			minWidth = maxWidth;
			this.lines = lines;
		}
	}

	public void applyStyle(Style style)
	{
		super.applyStyle(style);
		this.color = style.color;
		this.font = style.font;
	}
}
