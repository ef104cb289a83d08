/*
 * A marquee item that scrolls a cycle of texts to the left. layout measures the current text and
 * places it just past the right edge. Each advance call moves it by the step until it has left on
 * the left, then switches to the next text, wrapping to the first. texts must not be empty.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollingText extends LayoutItem {
	private Font font;
	private int color;
	private int scrollStep;
	private int textIndex;
	private String[] texts;
	private String currentText;

	private int textWidth;

	private int scrollX;

	/**
	 * Shows texts one after another, each scrolling in from the right by step pixels a tick.
	 */
	public ScrollingText(String[] texts, int step) {
		this.texts = texts;
		this.currentText = texts[0];
		this.scrollStep = step;
	}

	public void layout(int firstLineWidth, int lineWidth) {
		if (font == null) {
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
		}

		textWidth = font.stringWidth(currentText);

		minWidth = firstLineWidth;
		minHeight = font.getHeight();
		scrollX = -firstLineWidth;
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		// scrollX counts up from minus the width, so the text enters at the right edge and slides
		// left.
		x -= scrollX;
		g.setColor(color);
		g.setFont(font);
		g.drawString(currentText, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public void applyStyle(Style s) {
		font = s.font;
		color = s.color;
		super.applyStyle(s);
	}

	public boolean advance() {
		if (scrollX < textWidth) {
			scrollX += scrollStep;
		} else {
			scrollX = -minWidth;
			textIndex++;
			if (textIndex >= texts.length) {
				textIndex = 0;
			}
			currentText = texts[textIndex];
			textWidth = font.stringWidth(currentText);
		}
		// advance always reports a change, so every tick leads to a repaint.
		return true;
	}
}
