/**
 * Nearest-pixel scaling without interpolation.
 */
public final class ImageResampler
{
	private ImageResampler() {}

/*: Resamples the source image to the destination size by picking
	the nearest source pixel.

	@param dw, @dh: destination width and height
	@param pitch: number of pixels per row in the source array
	@param sw, @sh: source width and height
	@param srcRgb: the source RGB pixels
	@return a new RGB image of dw by dh pixels
*/	
	public static int[] resample(int dw, int dh, int pitch, int sw, int sh, int[] srcRgb)
	{
		int[] dstRgb = new int[dh * dw];
		for (int y = 0; y < dh; y++)
		{
			int yd = y  * dw;
			// Source row y*sh/dh stays below sh, e.g. sh 100, dh 40: row 39 maps to 97; pitch may
			// exceed sw.
			int oy = (y * sh / dh) * pitch;
			for (int x = 0; x < dw; x++)
			{
				int xo = x * sw / dw;
				dstRgb[yd + x] = srcRgb[oy + xo];
			}
		}
		return dstRgb;
	}
}
