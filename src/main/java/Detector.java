/*
 * Finds a two-dimensional code in a picture and samples it into a grid of modules. The constructor
 * runs the whole chain: binarize makes a doubled dark/light bitmap, row and column scans collect
 * runs in finder proportions, and mergeCandidates stacks them. Crossings of the stacked runs give
 * three finder centres, and their geometry gives the orientation, module size and version.
 * findAlignmentPatterns and sampleGrid then read the modules. The fixed-point fields fracBits,
 * dirX/dirY and moduleSizeX/Y are shared by the offset helpers and are valid only after the
 * constructor sets them. getGrid returns the result indexed [x][y], with true meaning dark.
 */
import java.util.Vector;

public class Detector {

	private Point origin;

	private Point topRight;
	private Point bottomLeft;
	private int version;
	private CodeSpec spec;
	/**
	 * Fixed-point shift for directions and module sizes, chosen so that any bitmap coordinate
	 * shifted left by it stays below 2^31.
	 */
	private int fracBits;


	// radial direction
	private int dirX;
	/**
	 * dirX holds the sine and dirY the cosine of the top edge running from origin to topRight,
	 * each scaled by 2^fracBits.
	 */
	private int dirY;
	/**
	 * Module pitch along each edge in fixed point: the side length divided by 17 + 4 * version
	 * modules.
	 */
	private int moduleSizeX;
	private int moduleSizeY;
	/**
	 * Edge length in fixed point from the outer side of one finder to the outer side of the other,
	 * which is the centre distance plus one finder width.
	 */
	private int sideX;
	private int sideY;
	private boolean[][] grid;

	public Detector(PixelSource source, CodeSpec spec) throws DetectionException {
		boolean[][] bitmap = Detector.binarize(source);
		int width = bitmap.length;
		int height = bitmap[0].length;
		this.spec = spec;

		// Counts the leading zero bits of bitMax, less one; e.g. a 640-pixel side has its top bit
		// at 9, which leaves 22 zeros and gives fracBits 21.
		fracBits = -1;
		int bitMax = width > height ? width : height;
		int mask = Integer.MIN_VALUE;
		while (mask != 0) {
			if ((bitMax & mask) != 0) {
				break;
			}
			fracBits += 1;
			mask >>= 1;
		}

		// scan rows for runs in the 1:1:3:1:1 finder ratio
		Vector candidates = new Vector();
		// runSizes is a ring of the last five run lengths and runX is the slot of the current run.
		// A change to light closes a dark run, so the five runs then read
		// dark-light-dark-light-dark.
		int[] runSizes = new int[5];
		int runX = 0;
		boolean state = false;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean block = bitmap[x][y];
				if (block == state) {
					runSizes[runX]++;
				} else {
					if (block == false) {
						int totalSize = checkFinderRatio(runSizes, runX);
						if (totalSize > 0) {
							ScanLine line = new ScanLine(x - totalSize, y, x, y);
							candidates.addElement(line);
						}
					}
					runX = (runX + 1) % 5;
					runSizes[runX] = 1;
					state = block;
				}
			}
			runX = 0;
			runSizes[0] = 0;
			runSizes[4] = 0;
		}
		// mergeCandidates empties candidates, so the same vector is reused for the column scan.
		Vector horizontal = mergeCandidates(candidates);

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				boolean block = bitmap[x][y];
				if (block == state) {
					runSizes[runX]++;
				} else {
					if (block == false) {
						int totalSize = checkFinderRatio(runSizes, runX);
						if (totalSize > 0) {
							// For columns, startX and endX hold the y range and y holds the
							// column, so the same merge logic applies unchanged.
							ScanLine line = new ScanLine(y - totalSize, x, y, x);
							candidates.addElement(line);
						}
					}
					runX = (runX + 1) % 5;
					runSizes[runX] = 1;
					state = block;
				}
			}
			runX = 0;
			runSizes[0] = 0;
			runSizes[4] = 0;
		}
		Vector vertical = mergeCandidates(candidates);

		// check candidates from both sides
		int finderCount = 0;
		Point[] finders = new Point[3];
		int[] arrayX = new int[finders.length];
		int[] arrayY = new int[finders.length];
		for (int i = 0; i < horizontal.size(); i++) {
			ScanLine lineH = (ScanLine) horizontal.elementAt(i);
			for (int j = 0; j < vertical.size(); j++) {
				ScanLine lineV = (ScanLine) vertical.elementAt(j);
				// A finder centre is where a horizontal run crosses a vertical one: the row lies
				// strictly inside the vertical span and the column strictly inside the horizontal
				// span.
				if (lineH.y > lineV.startX && lineH.y < lineV.endX) {
					if (lineV.y <= lineH.startX || lineV.y >= lineH.endX) {
						continue;
					}
					// A fourth crossing resets the count and leaves this inner loop, so the check
					// after the loops only passes with exactly three.
					if (finderCount >= 3) {
						finderCount = 0;
						break;
					}
					// The raw finder widths are kept per finder for the tilt correction and the
					// module size below.
					arrayX[finderCount] = lineH.endX - lineH.startX;
					arrayY[finderCount] = lineV.endX - lineV.startX;
					finders[finderCount++] = new Point((lineH.startX + lineH.endX) / 2, (lineV.startX + lineV.endX) / 2);
				}
			}
		}
		if (finderCount != 3) {
			throw new DetectionException("Can not detect Finders");
		}

		int idTopRight = 1;
		int idBottomLeft = 2;
		int idOrigin = 0;
		int maxDistance = 0;
		// The longest of the three sides is the diagonal from topRight to bottomLeft, and the
		// remaining point is the origin; e.g. for (0,0), (100,0) and (0,100), the pair 1–2 at
		// 20000 wins, so the origin is index 0.
		for (int i = 0; i < 3; i++) {
			int j = (i + 1) % 3;
			int dx = finders[i].x - finders[j].x;
			int dy = finders[i].y - finders[j].y;
			int distance = dx * dx + dy * dy;
			if (distance > maxDistance) {
				maxDistance = distance;
				idTopRight = i;
				idBottomLeft = j;
				idOrigin = (i + 2) % 3;
			}
		}

		origin = finders[idOrigin];
		topRight = finders[idTopRight];
		bottomLeft = finders[idBottomLeft];

		// The swap makes the cross product non-negative, so the order is fixed whatever the scan
		// order was; with origin (0,0), topRight (100,0) and bottomLeft (0,100), crossZ is 10000
		// and no swap happens.
		int crossZ = (topRight.x - origin.x) * (bottomLeft.y - origin.y) - (topRight.y - origin.y) * (bottomLeft.x - origin.x);
		if (crossZ < 0) {
			Point tmpPoint = topRight;
			int tmpIdx = idTopRight;
			idTopRight = idBottomLeft;
			topRight = bottomLeft;
			idBottomLeft = tmpIdx;
			bottomLeft = tmpPoint;
		}

		int dx = topRight.x - origin.x;
		int dy = topRight.y - origin.y;

		boolean flip = IntMath.abs(dx) > IntMath.abs(dy);
		int len1 = IntMath.isqrt(dx * dx + dy * dy);
		// For a level top edge dy is 0, so dirX is 0 and dirY is 2^fracBits.
		dirX = (dy << fracBits) / len1;
		dirY = (dx << fracBits) / len1;

		int len2 = IntMath.isqrt((bottomLeft.x - origin.x) * (bottomLeft.x - origin.x)
				+ (bottomLeft.y - origin.y) * (bottomLeft.y - origin.y));

		int halfBits = fracBits >> 1;
		// A run across a finder tilted by t is its width / cos t long, so each scanned width is
		// multiplied by |cos t|, or |sin t| when steeper. The 2^fracBits scale is split around the
		// division to avoid overflow, e.g. 10 bits before and 11 after for fracBits 21.
		int absDx = IntMath.abs(dx);
		int absDy = IntMath.abs(dy);
		for (int i = 0; i < arrayX.length; i++) {
			if (flip) {
				arrayX[i] = ((arrayX[i] * absDx) << halfBits) / len1 << ((fracBits + 1) >> 1);
				arrayY[i] = ((arrayY[i] * absDx) << halfBits) / len1 << ((fracBits + 1) >> 1);
			} else {
				int tmp = ((arrayY[i] * absDy) << halfBits) / len1 << ((fracBits + 1) >> 1);
				arrayY[i] = ((arrayX[i] * absDy) << halfBits) / len1 << ((fracBits + 1) >> 1);
				arrayX[i] = tmp;
			}
		}

		// Adding one average finder width to the centre distance extends the side to the outer
		// edges.
		sideX = (len1 << fracBits) + ((arrayX[idOrigin] + arrayX[idTopRight]) >> 1);
		sideY = (len2 << fracBits) + ((arrayY[idOrigin] + arrayY[idBottomLeft]) >> 1);
		if (flip) {
			// The estimate uses the axis the top edge runs closer to, where the corrected widths
			// are most reliable.
			version = estimateVersion(sideX, arrayX);
		} else {
			version = estimateVersion(sideY, arrayY);
		}

		/*
		 * From version 7 on, read the version bits beside the top-right
		 * finder, or beside the bottom-left one if those do not decode.
		 */
		if (version > 6) {
			try {
				int codeWord = 0;
				// scaler is one module in fixed point, a seventh of the finder width.
				int scaler = arrayX[idTopRight] / 7;
				// Reads 18 bits, most significant first: rows y from 2 down to -3 and columns x
				// from -5 to -7, in modules from the finder centre, rotated by dirX/dirY.
				for (int y = 2, x = -5; y >= -3; x--) {
					if (x == -8) {
						x = -5;
						y--;
						if (y < -3) {
							break;
						}
					}
					int ix = topRight.x + ((((x * scaler) >> fracBits) * dirY - ((y * scaler) >> fracBits) * dirX) >> fracBits);
					int iy = topRight.y + ((((y * scaler) >> fracBits) * dirY + ((x * scaler) >> fracBits) * dirX) >> fracBits);

					codeWord <<= 1;
					if (bitmap[ix][iy]) {
						codeWord |= 1;
					}
				}
				version = spec.decodeVersion(codeWord);
			} catch (DetectionException e) {
				int codeWord = 0;
				int scaler = arrayX[idBottomLeft] / 7;
				for (int x = -5, y = 2;;) {
					if (x == -8) {
						x = -5;
						y--;
						if (y < -3) {
							break;
						}
					}
					int ix = bottomLeft.x + ((((y * scaler) >> fracBits) * dirY - ((x * scaler) >> fracBits) * dirX) >> fracBits);
					int iy = bottomLeft.y + ((((x * scaler) >> fracBits) * dirY + ((y * scaler) >> fracBits) * dirX) >> fracBits);
					x--;
					codeWord <<= 1;
					if (bitmap[ix][iy]) {
						codeWord |= 1;
					}
				}
				version = spec.decodeVersion(codeWord);
			}
		}

		// The symbol is 17 + 4 * version modules wide, so at version 2 the side is divided by 25.
		moduleSizeX = (sideX / (17 + 4 * version));
		moduleSizeY = (sideY / (17 + 4 * version));
		Point[][] subFinders = findAlignmentPatterns(bitmap);
		grid = sampleGrid(subFinders, bitmap);
	}

	public boolean[][] getGrid() {
		return grid;
	}

	/**
	 * A histogram of R+G+B sums (0 to 765) drives an iterative threshold. Levels move one at a
	 * time from the darkest used level p into the dark class, and the threshold becomes the mean
	 * of the two class means, stopping once p reaches it. An image with a single level uses 384.
	 * Each pixel becomes a 2x2 block, true when its sum is at or below the threshold.
	 */
	public static boolean[][] binarize(PixelSource src) {
		int iw = src.getWidth();
		int ih = src.getHeight();
		int[] slice = new int[iw];
		int[] histogram = new int[766];

		for (int y = 0; y < ih; y++) {
			src.readRow(slice, 0, iw, 0, y, iw, 1);
			for (int x = 0; x < iw; x++) {
				int pixel = slice[x];
				histogram[((pixel & 0xff0000) >> 16) + ((pixel & 0xff00) >> 8) + (pixel & 0x0ff)]++;
			}
		}
		int thresh, p, q, w;
		// p and q become the lowest and highest levels that occur.
		for (p = 0; p < 766 && histogram[p] == 0; p++);
		for (q = 765; q >= p && histogram[q] == 0; q--);
		if (p < q) {
			int[] weighted = new int[766];
			int sumA = 0;
			int massA = 0;
			int sumB = 0;
			int massB = 0;
			for (int color = p; color <= q; color++) {
				int w0;
				massB += (w0 = histogram[color]);
				sumB += (weighted[color] = w0 * color);
			}
			do {
				int count = histogram[p];
				int sum = weighted[p];
				massA += count;
				massB -= count;
				sumA += sum;
				sumB -= sum;

				// E.g. with only levels 0 and 600, the first step gives means 0 and 600 and a
				// threshold of 300. Empty levels change nothing, so p then climbs to 300 and the
				// loop stops.
				thresh = (sumA / massA + sumB / massB) / 2;
			} while (++p < thresh && p <= q);
		} else {
			thresh = 384;
		}

		boolean[][] data = new boolean[iw << 1][ih << 1];
		for (int y = 0, dy = 0; y < ih; y++, dy += 2) {
			src.readRow(slice, 0, iw, 0, y, iw, 1);
			for (int x = 0, dx = 0; x < iw; x++, dx += 2) {
				int pixel = slice[x];
				int level = ((pixel & 0xff0000) >> 16) + ((pixel & 0xff00) >> 8) + (pixel & 0x0ff);
				if (level <= thresh) {
					data[dx][dy] = true;
					data[dx][dy + 1] = true;
					data[dx + 1][dy] = true;
					data[dx + 1][dy + 1] = true;
				}
			}
		}
		return data;
	}

	/**
	 * Moves x0 by ix modules along the top edge, turning the fixed-point step ix * moduleSizeX
	 * into pixels along (dirY, dirX). Magnitudes are shifted before the sign is applied, so the
	 * result truncates toward zero both ways.
	 */
	private void offsetAlongX(Point x0, int ix) {
		int sx;
		if (ix < 0) {
			sx = -(((-ix) * moduleSizeX) >> fracBits);
		} else {
			sx = (ix * moduleSizeX) >> fracBits;
		}
		int dx = sx * dirY;
		if (dx < 0)
			x0.x -= (-dx) >> fracBits;
		else
			x0.x += dx >> fracBits;
		int dy = sx * dirX;
		if (dy < 0)
			x0.y -= (-dy) >> fracBits;
		else
			x0.y += dy >> fracBits;
	}

	/**
	 * Moves x0 by iy modules along (-dirX, dirY), perpendicular to the top edge; for a level
	 * symbol that is straight down.
	 */
	private void offsetAlongY(Point x0, int iy) {
		int sy;
		if (iy < 0) {
			sy = -(((-iy) * moduleSizeY) >> fracBits);
		} else {
			sy = (iy * moduleSizeY) >> fracBits;
		}
		int ny = sy * dirX;
		if (ny < 0)
			x0.x += (-ny) >> fracBits;
		else
			x0.x -= ny >> fracBits;
		int nx = sy * dirY;
		if (nx < 0)
			x0.y -= (-nx) >> fracBits;
		else
			x0.y += nx >> fracBits;
	}

	/**
	 * Chains candidates on consecutive rows whose starts and ends each differ by at most TOL,
	 * setting absorbed entries to null so they are never started again. The inner loop relies on
	 * candidates being in y order and stops at the first entry two or more rows below the chain
	 * end.
	 */
	private static Vector mergeCandidates(Vector candidates) {
		Vector result = new Vector();
		final int TOL = 3;
		final int N = candidates.size();
		for (int i = 0; i < N; i++) {
			ScanLine lineA = (ScanLine) candidates.elementAt(i);
			if (lineA == null) {
				continue;
			}
			int count = 1;
			for (int j = i + 1; j < N; j++) {
				ScanLine lineB = (ScanLine) candidates.elementAt(j);
				if (lineB == null) {
					continue;
				}
				int diffH = lineB.startX - lineA.startX;
				int diffL = lineB.endX - lineA.endX;
				if (lineB.y == lineA.y + 1 && -TOL <= diffH && diffH <= TOL && -TOL <= diffL && diffL <= TOL) {
					lineA = lineB;
					count++;
					candidates.setElementAt(null, j);
				} else {
					if (lineB.y > lineA.y + 1) {
						break;
					}
				}
			}
			// A chain survives only if its row count times five exceeds its width, so a 28-pixel
			// run needs 6 rows; its y then moves back to the middle row.
			if ((count * 5) > (lineA.endX - lineA.startX)) {
				lineA.y -= (count / 2);
				lineA.centerY = lineA.y;
				result.addElement(lineA);
			}
		}
		candidates.setSize(0);
		return result;
	}

	/**
	 * Checks that the five runs ending at slot last fit 1:1:3:1:1. Each outer run must be within
	 * 0.75 of one seventh of the total, and the middle run within 0.75 of three sevenths. E.g.
	 * runs 2,2,6,2,2 give a unit of 2, outer bounds 0.5 to 3.5 and middle bounds 4.5 to 7.5, so
	 * the total 14 is returned; otherwise -1.
	 */
	private int checkFinderRatio(int[] arr, int last) {
		int totalSize = 0;
		for (int p = 0; p < 5; p++) {
			totalSize += arr[p];
		}
		int unit = (totalSize << fracBits) / 7;
		int tolerance = (unit / 2 + unit / 4);
		int i = 0;
		while (true) {
			int lo = unit - tolerance;
			int hi = unit + tolerance;
			if (i == 2) {
				lo += unit << 1;
				hi += unit << 1;
			}
			// Slots after last, in ring order, run from the oldest run to the newest.
			int slot = 1 + i + last;
			slot %= 5;
			int measured = arr[slot] << fracBits;
			if (measured < lo || measured > hi) {
				return -1;
			}
			if (++i >= 5) {
				break;
			}
		}
		return totalSize;
	}

	private static int estimateVersion(int side, int[] arr) {
		int moduleSize;
		if (arr[0] == arr[1] || arr[0] == arr[2]) {
			moduleSize = arr[0];
		} else if (arr[1] == arr[2]) {
			moduleSize = arr[1];
		} else {
			moduleSize = (int) (((long) arr[0] + arr[1] + arr[2]) / 3);
		}
		// 7 * side / finder width is the side in modules, n = 17 + 4v, and (n - 15) / 4 rounds (n
		// - 17) / 4 to the nearest version. So 25 or 26 modules give 2, and 27 gives 3.
		return ((int) (7 * (long) side / moduleSize - 15)) / 4;
	}

	/**
	 * Locates each alignment pattern from its predicted spot relative to the symbol centre. The
	 * three finder corners are reused, and version 1 takes the fourth corner of their parallelogram.
	 */
	private Point[][] findAlignmentPatterns(boolean[][] data) throws DetectionException {
		Point ref0 = new Point();
		Point ref1 = new Point();

		short[] positions = spec.getAlignmentPositions(version);
		Point[][] result = new Point[positions.length][positions.length];
		// The symbol centre is the midpoint of the diagonal, and half is the module index at that
		// centre.
		int cx = (topRight.x + bottomLeft.x) / 2;
		int cy = (topRight.y + bottomLeft.y) / 2;
		int half = (positions[0] + positions[positions.length - 1]) / 2;

		for (int y = 0; y < positions.length; y++) {
			Point[] u = result[y];
			ref0.x = cx;
			ref0.y = cy;
			if (positions[y] != half) {
				offsetAlongX(ref0, positions[y] - half);
			}
			for (int x = 0; x < positions.length;) {
				// Corners reuse the finder centres: [0][0] is origin, [last][0] is topRight and
				// [0][last] is bottomLeft, the first index running along the top edge.
				if (x == 0 && (y == 0 || y == positions.length - 1)) {
					// Already computed
					if (y == 0) {
						u[x] = origin;
					} else {
						u[x] = topRight;
					}
					x += 1;
					continue;
				}
				if (x == positions.length - 1 && y == 0) {
					u[x] = bottomLeft;
					x += 1;
					continue;
				}
				if (version == 1) {
					u[x] = new Point(topRight.x + bottomLeft.x - origin.x, topRight.y + bottomLeft.y - origin.y);
					x += 1;
					continue;
				}
				ref1.x = ref0.x;
				ref1.y = ref0.y;
				if (positions[x] != half) {
					offsetAlongY(ref1, positions[x] - half);
				}

				try {
					int cix = ref1.x;
					int ciy = ref1.y;
					// If the predicted cell is light, square rings of growing radius are searched
					// for the nearest dark cell.
					if (!data[cix][ciy]) {
						// search in growing squares for the nearest dark cell
						int i = 1;
						loop2: while (true) {
							for (int ix = cix + i; ix >= cix - i; ix--) {
								if (data[ix][ciy + i]) {
									cix = ix;
									ciy += i;
									break loop2;
								}
								if (data[ix][ciy - i]) {
									cix = ix;
									ciy -= i;
									break loop2;
								}
							}
							for (int iy = ciy + i - 1; iy > ciy - i; iy--) {
								if (data[cix + i][iy]) {
									cix += i;
									ciy = iy;
									break loop2;
								}
								if (data[cix - i][iy]) {
									cix -= i;
									ciy = iy;
									break loop2;
								}
							}
							i++;
						}
					}
					
					// Each walk leaves the dark centre, crosses the light ring and stops just
					// inside the next dark ring; the midpoints of the left/right and up/down
					// extents give the pattern centre.
					int xRight = cix;
					while (data[xRight][ciy]) {
						xRight++;
					}
					while (!data[xRight++][ciy]);
					
					int xLeft = cix;
					while (data[xLeft][ciy]) {
						xLeft--;
					}
					while (!data[xLeft--][ciy]);
					
					int yDown = ciy;
					while (data[cix][yDown]) {
						yDown++;
					}
					while (!data[cix][yDown++]);
					
					int yUp = ciy;
					while (data[cix][yUp]) {
						yUp--;
					}
					while (!data[cix][yUp--]);
					
					u[x] = new Point((xLeft + xRight) / 2, (yDown + yUp) / 2);
					x += 1;
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new DetectionException("Cannot detect sub-finders");
				}
			}
		}
		return result;
	}

	/**
	 * Divides the modules into regions bounded midway between alignment positions, and samples
	 * each module from its region's reference point by offsetting along Y and then along X. At
	 * finder corners, and at every corner for version 1, the reference module moves three modules
	 * toward the nearer edge.
	 */
	private boolean[][] sampleGrid(Point[][] points, boolean[][] data) {
		Point refA = new Point();
		Point refB = new Point();
		int n = 17 + 4 * version;
		short[] positions = spec.getAlignmentPositions(version);
		int[] div = new int[positions.length];
		boolean[][] result = new boolean[n][n];
		for (int i = 0; i < positions.length - 1; i++) {
			div[i] = (positions[i + 1] + positions[i]) / 2;
		}
		// The last region runs up to n, so every module falls in exactly one region.
		div[div.length - 1] = n;

		for (int j = 0, y = 0; j < div.length; y = div[j], j++) {
			int yEnd = div[j];
			for (int i = 0, x = 0; i < div.length; x = div[i], i++) {
				int xEnd = div[i];
				int ux = positions[i];
				int uy = positions[j];
				if ((j == 0 && (i == 0 || i == div.length - 1))
						|| (i == 0 && j == div.length - 1)
						|| version == 1) {
					if (j == 0) {
						uy -= 3;
					} else {
						uy += 3;
					}
					if (i == 0) {
						ux -= 3;
					} else {
						ux += 3;
					}
				}
				for (int iy = y; iy < yEnd; iy++) {
					refA.x = points[i][j].x;
					refA.y = points[i][j].y;
					if (iy != uy) {
						offsetAlongY(refA, iy - uy);
					}
					for (int ix = x; ix < xEnd; ix++) {
						refB.x = refA.x;
						refB.y = refA.y;
						if (ux != ix) {
							offsetAlongX(refB, ix - ux);
						}
						// When debugCanvas is set, every pixel that is sampled is marked in it.
						if (debugCanvas != null) {
							debugCanvas[refB.x][refB.y] = '\u00db';
						}

						if (data[refB.x][refB.y]) {
							result[ix][iy] = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Optional debug sink indexed like the bitmap; it must be at least as large as the bitmap.
	 */
	public static char[][] debugCanvas;
}
