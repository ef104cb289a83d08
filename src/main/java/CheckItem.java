/*
 * A selectable item that draws a selection icon in front of an ImageItem's text. Kind 1 gives a
 * round icon, kind 2 a square one, and any other kind shows none. applyStyle may load icons named
 * in the style. layout then draws built-in images for any still missing, reserves room for the
 * icon and picks the image for the current state. paint draws that image and shifts the text
 * right, and setSelected or toggle swap the image, so they rely on layout or a loaded icon having
 * set the images first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CheckItem extends ImageItem {

	private boolean isSquare;
	private Image unselectedImage;
	private Image selectedImage;
	private Image currentImage;

	private int iconWidth;
	/**
	 * How much taller the icon is than the laid-out text; paint moves the text down by it so both
	 * share a bottom edge.
	 */
	private int extraHeight;
	public boolean iconEnabled;
	private int colorValue;

	private int kind;

	/**
	 * Set when the style names the unselected icon "none"; then no unselected image is made, and
	 * while unselected currentImage is null and paint draws no icon.
	 */
	private boolean noIcon;

	public boolean selected;

	/**
	 * Built-in icons are cached statically and shared by every item, so they carry the colorValue
	 * of whichever item first needed them.
	 */
	private static Image ringImage;
	private static Image dotImage;
	private static Image boxImage;
	private static Image boxCrossImage;

	public CheckItem(String title, Image image, int kind_, Style style) {
		super(title, image, style);
		iconEnabled = (kind_ == 1) || (kind_ == 2);
		kind = kind_;
		isSquare = kind_ == 2;
	}

	public void layout(int firstLineWidth, int lineWidth) {
		if (!iconEnabled) {
			super.layout(firstLineWidth, lineWidth);
			return;
		}
		// Images already loaded by applyStyle are kept; only missing ones fall back to the
		// built-in drawings.
		if (selectedImage == null) {
			selectedImage = makeSelectedImage();
		}

		if (unselectedImage == null) {
			if (!noIcon) {
				unselectedImage = makeUnselectedImage();
			}
		}
		int iconW = selectedImage.getWidth();
		if (!noIcon) {
			if (unselectedImage.getWidth() > iconW) {
				iconW = unselectedImage.getWidth();
			}
		}
		// The gap after the icon reuses imageSpacing.
		iconW += imageSpacing;

		iconWidth = iconW;

		int iconH = selectedImage.getHeight();
		if (!noIcon) {
			if (unselectedImage.getHeight() > iconH) {
				iconH = unselectedImage.getHeight();
			}
		}
		// Text gets the width left after the icon column, then the icon width is added back so
		// minWidth covers both.
		super.layout(firstLineWidth - iconW, lineWidth - iconW);
		minWidth += iconW;
		// E.g. a 12-pixel icon beside 9-pixel text raises minHeight to 12 and sets extraHeight to
		// 3.
		if (minHeight < iconH) {
			extraHeight = iconH - minHeight;
			minHeight = iconH;
		} else {
			extraHeight = 0;
		}

		if (selected) {
			currentImage = selectedImage;
		} else {
			currentImage = unselectedImage;
		}

	}

	private Image makeSelectedImage() {
		if (isSquare) {
			if (boxCrossImage == null) {
				boxCrossImage = Image.createImage(12, 12);
				Graphics g = boxCrossImage.getGraphics();
				g.setColor(colorValue);
				g.drawRect(0, 0, 11, 11);
				g.drawRect(1, 1, 9, 9);
				g.drawLine(0, 0, 11, 11);
				g.drawLine(11, 0, 0, 11);
			}
			return boxCrossImage;
		} else {
			if (dotImage == null) {
				dotImage = Image.createImage(11, 11);
				Graphics g = dotImage.getGraphics();
				g.setColor(colorValue);
				g.fillRect(0, 0, 12, 12);
				g.setColor(0xffffff);
				g.fillArc(1, 1, 9, 9, 0, 360);
				g.setColor(colorValue);
				g.fillArc(3, 3, 5, 5, 0, 360);
			}
			return dotImage;
		}
	}

	private Image makeUnselectedImage() {
		if (isSquare) {
			if (boxImage == null) {
				boxImage = Image.createImage(12, 12);
				Graphics g = boxImage.getGraphics();
				g.setColor(colorValue);
				g.drawRect(0, 0, 11, 11);
				g.drawRect(1, 1, 9, 9);
			}
			return boxImage;
		} else {
			if (ringImage == null) {
				ringImage = Image.createImage(11, 11);
				Graphics g = ringImage.getGraphics();
				g.setColor(colorValue);
				g.fillRect(0, 0, 12, 12);
				g.setColor(0xffffff);
				g.fillArc(1, 1, 9, 9, 0, 360);
			}
			return ringImage;
		}
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		if (iconEnabled) {
			if (currentImage != null) {
				g.drawImage(currentImage, x, y, Graphics.LEFT | Graphics.TOP);
			}
			x += iconWidth;
			left += iconWidth;
			y += extraHeight;
		}
		super.paint(x, y, left, right, g);
	}

	public void applyStyle(Style s) {
		super.applyStyle(s);
		if (iconEnabled) {
			// Style text entries 11 and 12 name the selected and unselected icons for kind 1, and
			// entries 9 and 10 do so for kind 2; a null entry leaves the image unset.
			if (kind == 1) {
				loadIcon(s.getText(11), false);
			}
			if (kind == 1) {
				String unselText = s.getText(12);
				if ("none".equals(unselText)) {
					noIcon = true;
				} else {
					loadIcon(unselText, true);
				}
			}

			if (kind == 2) {
				loadIcon(s.getText(9), false);
			}
			if (kind == 2) {
				String unselText = s.getText(10);
				if ("none".equals(unselText)) {
					noIcon = true;
				} else {
					loadIcon(unselText, true);
				}
			}
		}
	}

	private void loadIcon(String iconName, boolean unselected) {
		if (iconName == null) {
			return;
		}
		try {
			if (unselected) {
				unselectedImage = StyleSheet.loadImage(iconName, this, true);
			} else {
				selectedImage = StyleSheet.loadImage(iconName, this, true);
			}

		} catch (IOException e) {
			// an icon that fails to load leaves the built-in image in place
		}
	}

	public void setSelected(boolean selected_) {
		selected = selected_;
		if (selected) {
			currentImage = selectedImage;
		} else {
			currentImage = unselectedImage;
		}
	}

	public void toggle() {
		setSelected(!selected);
	}

}
