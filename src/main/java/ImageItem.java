/*
 * A label item that also shows an image beside, above, below or centered on its text, and can zoom
 * that image while focused. layout widens or heightens the text's measured size by the image plus
 * a spacing gap, and records a vertical offset. paint draws the image by layoutMode and shifts the
 * text origin or limits by those same amounts before WrappedLabel paints the text. animate builds
 * successively larger copies of the image's pixels into scaledFrame, which paint draws in place of
 * the image. setImage, a style image and exitFocus drop or rearm that frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends WrappedLabel {
    public Image image;
    /**
     * Placement code read by layout and paint: 4 puts the image left of the text, 8 right of it,
     * 16 above it, 32 at the bottom, and any other value centers it on the item. Only 4 and 8 lay
     * image and text side by side.
     */
    private int layoutMode = 4;
    private int imageHeight;
    private int imageWidth;
    /**
     * Downward shift of the text in side-by-side modes, so that shorter text follows the alignment
     * chosen by flag bits 0x30.
     */
    private int verticalOffset;
    private int zoomAmount;
    /**
     * Number of zoom steps up to the largest frame; animationStep moves between 0 and this value.
     */
    private int animationSteps = 4;
    private int animationStep;
    /**
     * ARGB copy of image, built lazily by animate and cleared whenever the image changes.
     */
    private int[] imagePixels;
    private boolean animatingBackward;
    private boolean animationDone;
    /**
     * Current zoom frame as {int[] pixels, Integer width}; its height is pixels.length / width.
     */
    private Object[] scaledFrame;

    public ImageItem(String text, Image img, Style style) {
        super(null, text, 1, style);
        if (img != null) {
            setImage(img);
        }

    }

    public void layout(int firstLineWidth, int lineWidth) {
        if (image == null) {
            super.layout(firstLineWidth, lineWidth);
        } else {
            this.imageWidth = this.image.getWidth();
            this.imageHeight = this.image.getHeight();
            if (this.layoutMode != 4 && this.layoutMode != 8) {
                // The stored height includes lineSpacing as a gap, and paint moves the text down by
                // this same sum.
                this.imageHeight += this.lineSpacing;
                super.layout(firstLineWidth, lineWidth);
                this.minHeight += this.imageHeight;
                if (this.imageWidth > this.minWidth) {
                    this.minWidth = this.imageWidth;
                }
            } else {
                // The stored width includes imageSpacing as a gap, and paint moves the text right by
                // this same sum.
                this.imageWidth += this.imageSpacing;
                // The first line and every following line both lose the image width plus its gap,
                // because the image sits beside the whole text block.
                firstLineWidth -= this.imageWidth;
                super.layout(firstLineWidth, lineWidth - this.imageWidth);
                if (this.imageHeight > this.minHeight) {
                    // Bits 0x30 set where shorter text sits: 0x20 at the bottom, 0x10 at the top,
                    // both or neither centered. Example: image 40 high and text 16 gives offset 24
                    // at the bottom, or 12 centered.
                    int imageAlign = this.flags & 0x30;
                    if (imageAlign != 48 && imageAlign != 0) {
                        if (imageAlign == 32) {
                            this.verticalOffset = this.imageHeight - this.minHeight;
                        } else {
                            this.verticalOffset = 0;
                        }
                    } else {
                        this.verticalOffset = (this.imageHeight - this.minHeight) / 2;
                    }

                    this.minHeight = this.imageHeight;
                } else {
                    this.verticalOffset = 0;
                }

                // In right mode at full width the text block takes the whole first-line width,
                // which pushes the image to the far edge.
                if (this.fullWidth && this.layoutMode == 8) {
                    this.minWidth = firstLineWidth;
                }

                this.minWidth += this.imageWidth;
            }

        }
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        if (this.image != null) {
            Object[] scaled = this.scaledFrame;
            int[] rgb = null;
            int sw = 0;
            int sh = 0;
            int ix = x;
            int iy = y;
            // The zoom frame replaces the image only while focused and before the shrink phase has
            // finished.
            boolean isScaled = this.focused && scaled != null && !this.animationDone;
            if (isScaled) {
                rgb = (int[]) scaled[0];
                sw = (Integer) scaled[1];
                sh = rgb.length / sw;
            }

            if (this.layoutMode == 4) {
                if (isScaled) {
                    // Shifts the larger frame up and left by half its growth so it stays centered
                    // where the image normally sits. Example: image 40 wide and frame 50 gives ix
                    // = x - 5.
                    ix -= (sw - this.image.getWidth()) / 2;
                    iy -= (sh - this.image.getHeight()) / 2;
                } else {
                    g.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP);
                }

                // Moves the text origin past the image and its gap, and down by the alignment
                // offset, before WrappedLabel paints it.
                x += this.imageWidth;
                left += this.imageWidth;
                y += this.verticalOffset;
            } else if (this.layoutMode == 8) {
                if (isScaled) {
                    // Centers the frame on an image whose right edge is at right. Example: right
                    // 200, image 40 and frame 50 give ix = 200 - 45 = 155.
                    ix = right - (this.image.getWidth() + sw) / 2;
                    iy -= (sh - this.image.getHeight()) / 2;
                } else {
                    g.drawImage(this.image, x + this.minWidth, y, Graphics.RIGHT | Graphics.TOP);
                }

                // The text's right limit loses the image width, so wrapping stays clear of the
                // image.
                right -= this.imageWidth;
                y += this.verticalOffset;
            } else if (this.layoutMode == 16) {
                int centerX = left + (right - left) / 2;
                if (isScaled) {
                    ix = centerX - sw / 2;
                    iy -= (sh - this.image.getHeight()) / 2;
                } else {
                    g.drawImage(this.image, centerX, y, Graphics.HCENTER | Graphics.TOP);
                }

                // Text starts below the image; imageHeight already includes lineSpacing from
                // layout.
                y += this.imageHeight;
            } else if (this.layoutMode == 32) {
                int centerX = left + (right - left) / 2;
                // The image is anchored at the bottom of the item's full height, while the text
                // keeps its original y.
                int bottomY = y + this.minHeight;
                if (isScaled) {
                    ix = centerX - sw / 2;
                    iy = bottomY - sh;
                } else {
                    g.drawImage(this.image, centerX, bottomY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else {
                int centerX = left + (right - left) / 2;
                int centerY = y + this.minHeight / 2;
                if (isScaled) {
                    ix = centerX - sw / 2;
                    iy = centerY - sh / 2;
                } else {
                    g.drawImage(this.image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            if (isScaled) {
                // A frame that would start at a negative position is moved to 0 on that axis.
                if (ix < 0) {
                    ix = 0;
                }

                if (iy < 0) {
                    iy = 0;
                }

                // Draws the frame with its alpha channel, using the frame width as the scanline
                // length.
                g.drawRGB(rgb, 0, sw, ix, iy, sw, sh, true);
            }
        }

        super.paint(x, y, left, right, g);
    }

    public Image getImage() {
        return this.image;
    }

    public void applyStyle(Style style) {
        super.applyStyle(style);
        // Style key 6 may name an image to load; inside a SelectionList the parent first rewrites
        // the path for this item.
        String imagePath = style.getText(6);
        if (imagePath != null) {
            if (this.parent instanceof SelectionList) {
                imagePath = ((SelectionList) this.parent).replaceIndexToken(imagePath, this);
            }

            // A failed or null load keeps the current image; a successful one drops the cached
            // pixels and frame, which belong to the old image.
            try {
                Image loadedImage = StyleSheet.loadImage(imagePath, this, true);
                if (loadedImage != null) {
                    this.image = loadedImage;
                    this.imagePixels = null;
                    this.scaledFrame = null;
                }
            } catch (IOException ignored) {
            }
        }

        // Style key 60 gives the growth at the top step as a percentage of the image size; 0 keeps
        // the animation off.
        Integer zoom = style.getInteger(60);
        if (zoom != null) {
            this.zoomAmount = zoom.intValue();
        }
    }

    public void setImage(Image img) {
        // Marks the layout stale because the image size may change, and drops the pixel cache and
        // frame of the old image.
        this.layoutValid = false;
        this.image = img;
        this.imagePixels = null;
        this.scaledFrame = null;
    }

    /**
     * Each call moves the zoom one step: it grows up to animationSteps, then shrinks back. At step
     * 0 it stops until exitFocus rearms it. Example: zoom 50, step 2 of 4, width 40 gives 40 +
     * 40*50*2/400 = 50. The return value tells whether a repaint is needed.
     */
    public boolean animate() {
        // Keeps the base class's repaint request for the case where no zoom applies.
        boolean redraw = super.animate();
        if (this.zoomAmount != 0 && !this.animationDone && this.image != null) {
            int w = this.image.getWidth();
            int h = this.image.getHeight();
            // The pixel copy is taken once per image; setImage and a newly loaded style image
            // clear it.
            if (this.imagePixels == null) {
                this.imagePixels = new int[w * h];
                this.image.getRGB(this.imagePixels, 0, w, 0, 0, w, h);
            }

            int step;
            if (this.animatingBackward) {
                step = this.animationStep;
                // The shrink phase ends when the step would reach 0: the frame is cleared and one
                // last repaint shows the plain image.
                if (--step <= 0) {
                    this.animationDone = true;
                    this.scaledFrame = null;
                    return true;
                }
            } else {
                step = this.animationStep + 1;
                // Passing the top step only flips the direction, without drawing. The next call
                // then draws step animationSteps - 1, so the sequence with 4 steps is 1, 2, 3, 4,
                // 3, 2, 1.
                if (step > this.animationSteps) {
                    this.animatingBackward = true;
                    return false;
                }
            }

            this.animationStep = step;
            int sw = w + w * this.zoomAmount * step / (this.animationSteps * 100);
            int sh = h + h * this.zoomAmount * step / (this.animationSteps * 100);
            // Resamples the cached pixels into an sw by sh buffer for paint to draw.
            int[] zoomed = ImageResampler.resample(sw, sh, w, w, h, this.imagePixels);
            this.scaledFrame = new Object[]{zoomed, new Integer(sw)};
            return true;
        } else {
            return redraw;
        }
    }

    public void exitFocus(Style oldStyle) {
        super.exitFocus(oldStyle);
        // Rearms the zoom so the next focus grows again from step 0, and drops any frame so the
        // unfocused item shows the plain image.
        this.animationDone = false;
        this.animatingBackward = false;
        this.animationStep = 0;
        this.scaledFrame = null;
    }
}
