package app.pool;

import neat.IntList;
import neat.PooledBytes;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.Recyclable;

/**
 * The TrackLayout class describes the layout of points in a path and is used
 * for position calculation.
 */
public class TrackLayout implements Loadable, Recyclable {

	// the start x position
	private int startX;

	// the start y position
	private int startY;

	// the raw data of path
	private PooledBytes data = null;

	// the current point index
	private int currentIndex;

	// the length of front offset
	private int offset;

	// the length of the track
	private int length;

	// the size of each pixel
	private int scale;

	// the data of points status
	private int count;
	private int[] xs = new int[0];
	private int[] ys = new int[0];
	private int[] levels = new int[0];
	private char[] kinds = new char[0];
	private int[] dxs = new int[0];
	private int[] dys = new int[0];
	private int[] dlevels = new int[0];

	// the start and end index of the track excluding the offsets
	private int startIndex;
	private int endIndex;
	
	// the data of estimated curve
	private boolean valid;
	private int zoom;
	
	// the cached curve data
	private IntList cache = null;

	/**
	 * Assign the path data to the TrackLayout.
	 * 
	 * @param x -
	 *            the start x position
	 * @param y -
	 *            the start y position
	 * @param data -
	 *            the raw data of path
	 * @param currentIndex -
	 *            the current point index
	 * @param offset -
	 *            the length of the front and end offset
	 * @param length -
	 *            the length of the the tracks
	 */
	public void setData(int x, int y, PooledBytes data,
			int currentIndex, int offset, int length) {

		// clear the previous data
		clear();

		// set up the data
		if (data == null) {
			return;
		}

		// assign the fields
		this.startX = x;
		this.startY = y;
		this.data = data.copy();
		this.currentIndex = currentIndex;
		this.offset = offset;
		this.length = length;

		// generate the data
		rebuild();
	}

	/**
	 * Clear the track layout.
	 */
	public void clear() {

		// clear the track data
		if (data != null) {
			data.recycle();
			data = null;
			currentIndex = -1;

			// rebuild the status
			rebuild();
		}

	}

	/**
	 * Returns the current postion index.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Indicate if the given index is a valid position in layout.
	 */
	public boolean isValidIndex(int index) {
		return index >= 0 && index < count * scale;
	}

	/**
	 * Returns the X distance of the given position.
	 */
	public int getX(int index) {
		index = getSegment(index);
		return index >= 0 ? xs[index] : -1;
	}

	/**
	 * Returns the Y distance of the given position.
	 */
	public int getY(int index) {
		index = getSegment(index);
		return index >= 0 ? ys[index] : -1;
	}

	/**
	 * Returns the Level distance of the given position.
	 */
	public int getLevel(int index) {
		index = getSegment(index);
		return index >= 0 ? levels[index] : -1;
	}

	/**
	 * Returns the start position of the tracks.
	 */
	public int getStart() {
		return positionOf(startIndex);
	}

	/**
	 * Returns the end position of the tracks.
	 */
	public int getEnd() {
		return positionOf(endIndex);
	}

	/**
	 * Returns the length of the layout.
	 */
	public int getLength() {
		return count * scale;
	}

	/**
	 * Rebuild the layout information.
	 */
	private void rebuild() {

		// clear the status
		invalidate();
		count = 0;
		startIndex = -1;
		endIndex = -1;
		if (data == null) {
			return;
		}

		// calculate the number of counts
		int repeatCount = data.length();
		if (repeatCount == 0) {
			return;
		}
		count += 1;
		for (int index = 0; index < repeatCount; index++) {
			char kind = data.charAt(index);
			if (kind < '0' || kind > '7') {
				continue;
			}

			count += 1;
		}
		count += offset * 2;

		// allocate the points
		if (xs.length < count) {
			xs = new int[count];
			ys = new int[count];
			levels = new int[count];
			kinds = new char[count];
			dxs = new int[count];
			dys = new int[count];
			dlevels = new int[count];
		}

		// generate the point status
		int index = offset;
		char kind = 'p';
		int curX = startX;
		int curY = startY;
		int curLevel = 0;
		int repeat = 0;
		while (true) {

			// store the status
			xs[index] = curX;
			ys[index] = curY;
			levels[index] = curLevel;
			kinds[index] = kind;
			dxs[index] = 0;
			dys[index] = 0;
			dlevels[index] = 0;

			// check the method kind
			if (kind == 'd') {

				// store the start index
				if (startIndex == -1) {
					startIndex = index;
				}

				// move to next stop
				kind = 'p';
			} else if (kind == 'e') {

				// store the end index
				endIndex = index;

				// fill the front offset
				if (offset > 0) {

					for (int i = offset - 1; i >= 0; i--) {
						xs[i] = xs[i + 1];
						ys[i] = ys[i + 1];
						levels[i] = levels[i + 1] - 1;
						kinds[i] = 'p';
						dxs[i] = 0;
						dys[i] = 0;
						dlevels[i] = 1;
					}

					// store the start index
					if (startIndex == offset) {
						startIndex = 0;
					}

					// fill back offset
					for (int i = count - offset, size = count; i < size; i++) {
						xs[i] = xs[i - 1];
						ys[i] = ys[i - 1];
						levels[i] = levels[i - 1] + dlevels[i - 1];
						kinds[i] = 'p';
						dxs[i] = 0;
						dys[i] = 0;
						dlevels[i] = -1;
					}
				}

				// make sure the start and end is valid
				if (startIndex < 0) {
					startIndex = 0;
				}
				if (endIndex < 0) {
					if (offset > 0) {
						endIndex = count - offset - 1;
					} else {
						endIndex = count - 1;
					}
				}

				// make position calculated
				updateCurve();

				// stop the stepping
				break;
			}

			// finish the path once all characters are read
			if (repeat >= repeatCount) {
				kind = 'e';
				continue;
			}

			// read the next path character
			char step = data.charAt(repeat);

			// a non-step character becomes the kind of the current point
			if (step < '0' || step > '7') {
				kind = step;
				repeat++;
				continue;
			}

			// calculate the position change
			int dx = 0;
			int dy = 0;
			switch (step) {
			case '0':
				dx = -1;
				dy = -1;
				break;
			case '1':
				dx = 0;
				dy = -1;
				break;
			case '2':
				dx = 1;
				dy = -1;
				break;
			case '3':
				dx = -1;
				dy = 0;
				break;
			case '4':
				dx = 1;
				dy = 0;
				break;
			case '5':
				dx = -1;
				dy = 1;
				break;
			case '6':
				dx = 0;
				dy = 1;
				break;
			case '7':
				dx = 1;
				dy = 1;
				break;
			}

			// make a step move
			dxs[index] = dx;
			dys[index] = dy;
			dlevels[index] = 0;
			curX += dx;
			curY += dy;
			curLevel = 0;
			index++;

			// move to next repeat
			repeat++;
		}
	}

	/**
	 * Returns the point index for the given position.
	 */
	public int getSegment(int position) {
		if (data == null) {
			return -1;
		}

		// check the position
		if (position < 0) {
			position = 0;
		}
		int index = (position + scale / 2) / scale;
		if (index >= count) {
			return count - 1;
		}
		return index;
	}

	/**
	 * Returns the position for the given point index.
	 */
	private int positionOf(int index) {
		if (data == null) {
			return -1;
		}

		// check the index
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}

		// calculate the distance and bounds
		return index * scale;
	}

	/**
	 * Compute the real pixel length of the given index.
	 */
	public int toDistance(int index) {
		return index * scale;
	}

	/**
	 * Compute the interpolated x position value.
	 */
	private int interpolateX(int position) {
		int index = getSegment(position - scale / 2);
		if (index < 0) {
			return 0;
		}

		int start = xs[index] * scale;
		if (index >= count - 1) {
			return start;
		}
		int end = xs[index + 1] * scale;
		return start + (end - start)
				* (position % scale) / scale;
	}

	/**
	 * Compute the interpolated y position value.
	 */
	private int interpolateY(int position) {
		int index = getSegment(position - scale / 2);
		if (index < 0) {
			return 0;
		}

		int start = ys[index] * scale;
		if (index >= count - 1) {
			return start;
		}
		int end = ys[index + 1] * scale;
		return start + (end - start)
				* (position % scale) / scale;
	}

	/**
	 * Compute the interpolated level value.
	 */
	private int interpolateLevel(int position) {
		int index = getSegment(position - scale / 2);
		if (index < 0) {
			return 0;
		}

		int start = levels[index] * scale;
		if (index >= count - 1) {
			return start;
		}
		int end = levels[index + 1] * scale;
		return start + (end - start)
				* (position % scale) / scale;
	}

	/**
	 * Judge if the two points are near with each other.
	 * 
	 * @param indexA
	 *            the first item
	 * @param indexAWidth
	 *            the width of the first item
	 * @param indexB
	 *            the second item
	 * @param indexBWidth
	 *            the width of the second item
	 * @return boolean
	 */
	public boolean reachesEnd(int indexA, int indexAWidth,
			int indexB, int indexBWidth) {

		// both points must be valid
		if (!isValidIndex(indexA)
				|| !isValidIndex(indexB)) {
			return false;
		}

		// simple rule to judge if two point is too far away
		long distX = interpolateX(indexA)
				- interpolateX(indexB);
		long distY = interpolateY(indexA)
				- interpolateY(indexB);
		long distLevel = interpolateLevel(indexA)
				- interpolateLevel(indexB);
		long distBound = toDistance(indexAWidth
				+ indexBWidth - 1);
		int dist = indexB - indexA;
		return distX * distX + distY * distY
				+ distLevel * distLevel < distBound * distBound
				&& dist * dist < distBound * distBound;
	}

	/**
	 * Judge if the given position is withing a distance.
	 * 
	 * @param indexA
	 *            the start point
	 * @param indexAWidth
	 *            the width of the start point
	 * @param indexB
	 *            the end point
	 * @param indexBWidth
	 *            the width of the end point
	 * @return boolean
	 */
	public boolean isWithin(int indexA, int indexAWidth,
			int indexB, int indexBWidth) {

		// check the position
		if (indexAWidth > indexBWidth) {
			return false;
		}

		if (!isValidIndex(indexA)
				|| !isValidIndex(indexB)) {
			return false;
		}

		// simple rule to judge if two point is too far away
		long distX = interpolateX(indexA)
				- interpolateX(indexB);
		long distY = interpolateY(indexA)
				- interpolateY(indexB);
		long distLevel = interpolateLevel(indexA)
				- interpolateLevel(indexB);
		long distBound = toDistance(indexBWidth
				- indexAWidth);
		return distX * distX + distY * distY
				+ distLevel * distLevel <= distBound * distBound;
	}

	/**
	 * Seek the target position with the give steps in order to find a suitable
	 * point which NO longer intersects with existing points.
	 * 
	 * @param srcIndex
	 *            the start position
	 * @param srcWidth
	 *            the width from the start position
	 * @param dstIndex
	 *            the boundary position base from the end point
	 * @param dstWidth
	 *            the width to the end position
	 * @param direction
	 *            the direction for seeking
	 */
	public int getSpacing(int srcIndex, int srcWidth,
			int dstIndex, int dstWidth, int direction) {

		// try to load the distance if the end position is the same
		if (isSameZoom(srcWidth, dstWidth, direction)) {
			return measure(srcIndex, dstIndex);
		}

		// validate the position
		if (!isValidIndex(srcIndex)
				|| !isValidIndex(dstIndex)) {
			return 0;
		}

		// store the original position
		long sourceIndex = srcIndex;
		long destinationIndex = dstIndex;

		// judge if source and destination point intersects
		long srcX = interpolateX(srcIndex);
		long srcY = interpolateY(srcIndex);
		long srcLevel = interpolateLevel(srcIndex);
		long dstX = interpolateX(dstIndex);
		long dstY = interpolateY(dstIndex);
		long dstLevel = interpolateLevel(dstIndex);
		long distBound = toDistance(srcWidth + dstWidth - 1);
		int maxDist = toDistance(count);
		long distX = srcX - dstX;
		long distY = srcY - dstY;
		long distLevel = srcLevel - dstLevel;
		if (distX * distX + distY * distY + distLevel * distLevel >= distBound
				* distBound) {
			return 0;
		}
		int dist = dstIndex - srcIndex;
		if (dist * dist >= distBound * distBound) {
			return 0;
		}

		// try to find out a new valid position
		long target = 0;
		long increment = 0;
		long steps = 0;
		for (long move = 0; move < 2; move++) {
			if (direction == 0) {
				steps = srcIndex < dstIndex ? -1 : 1;
				if (move != 0) {
					steps *= -1;
				}
			} else {
				if (move != 0) {
					break;
				}
				steps = direction < 0 ? -1 : 1;
			}
			if (steps < 0) {
				increment = dstIndex - distBound - srcIndex;
			} else {
				increment = dstIndex + distBound - srcIndex;
			}
			if (increment == 0) {
				increment = steps;
			}
			srcIndex += increment;
			if (srcIndex < 0) {
				srcIndex = 0;
			} else if (srcIndex >= maxDist) {
				srcIndex = maxDist - 1;
			}

			// judge if point intersected
			srcX = interpolateX(srcIndex);
			srcY = interpolateY(srcIndex);
			srcLevel = interpolateLevel(srcIndex);
			distX = srcX - dstX;
			distY = srcY - dstY;
			distLevel = srcLevel - dstLevel;
			boolean intersected = distX * distX
					+ distY * distY + distLevel * distLevel < distBound * distBound
					&& (dist = dstIndex - srcIndex)
							* dist < distBound * distBound;

			// try to find out the narrow position
			increment = intersected ? steps : -steps;
			long lastTarget = 0;
			boolean nextIntersected = intersected;
			do {

				// load last information
				lastTarget = srcIndex;

				// try to move a step
				srcIndex += increment;

				// check the position
				if (srcIndex < 0 || srcIndex >= maxDist) {
					break;
				}

				// judge if point intersected
				srcX = interpolateX(srcIndex);
				srcY = interpolateY(srcIndex);
				srcLevel = interpolateLevel(srcIndex);
				distX = srcX - dstX;
				distY = srcY - dstY;
				distLevel = srcLevel - dstLevel;
				nextIntersected = distX * distX
						+ distY * distY + distLevel * distLevel < distBound
						* distBound
						&& (dist = dstIndex - srcIndex)
								* dist < distBound * distBound;

				// check if intersects changed
			} while (intersected == nextIntersected);

			// try to find out an valid result
			if (intersected == false) {
				srcIndex = (int) lastTarget;
			} else if (nextIntersected == true) {
				continue;
			}

			// return the found-out just position
			return srcIndex - (int) sourceIndex;
		}

		// no boundary found
		return -1000000000;
	}

	/**
	 * Sets the zoom level of path.
	 */
	public void setZoom(int zoom) {

		// check the zoom value
		if (zoom <= 0) {
			throw new RuntimeException(
					""
							+ zoom);
		}

		// just return
		if (this.zoom == zoom) {
			return;
		}

		// update the curve data
		this.zoom = zoom;
		updateCurve();
	}

	/**
	 * Updates the curve data with the given zoom level.
	 */
	private void updateCurve() {
		invalidate();

		// nothing to estimate without data or zoom
		if (data == null || zoom <= 0) {
			return;
		}

		// calculate the curve shape
		int maxDist = toDistance(count);
		cache.setSize(maxDist);
		int sourceIndex = -1;
		int destinationIndex = 0;
		do {
			int boundary = getSpacing(destinationIndex,
					zoom, destinationIndex, zoom, 1);
			if (boundary == 0
					|| boundary == -1000000000) {
				break;
			}

			final int destinationBound = destinationIndex
					+ boundary;
			if (sourceIndex >= 0) {
				final int step = 2;
				int v_src = sourceIndex;
				int v_dst = destinationIndex;
				for (int i = 1; i <= step; i++) {
					int x_dst = sourceIndex + (destinationIndex - sourceIndex) * i
							/ step;
					boundary = getSpacing(x_dst, zoom, x_dst,
							zoom, 1);
					if (boundary == -1000000000) {
						break;
					}

					// estimate the destination boundary
					int v_bound = x_dst + boundary;
					if (v_bound < v_dst) {
						v_bound = v_dst;
					} else if (v_bound > destinationBound) {
						v_bound = destinationBound;
					}

					// store the position state
					for (int index = v_src; index < x_dst; index++) {
						int value = v_dst + (index - v_src)
								* (v_bound - v_dst) / (x_dst - v_src);
						if (value >= 0 && value < maxDist) {
							cache.set(index, value - index);
						} else {
							cache.set(index, -1000000000);
						}
					}
					v_src = x_dst;
					v_dst = v_bound;
				}
			}
			sourceIndex = destinationIndex;
			if (sourceIndex >= maxDist - 1) {
				break;
			}

			// check the destination point
			destinationIndex = destinationBound;
			if (destinationIndex > maxDist) {
				destinationIndex = maxDist - 1;
			}
		} while (true);

		// mark the curve as valid
		valid = true;
	}

	/**
	 * Asks to make the cached data invalid.
	 */
	private void invalidate() {
		if (!valid) {
			return;
		}

		// clear the valid state
		valid = false;

		// clear the previous cache data
		cache.clear();
	}

	/**
	 * Judge if the position length is the same with the zoom level.
	 */
	private boolean isSameZoom(int srcWidth, int dstWidth,
			int direction) {

		// simple rules
		if (valid == false) {
			return false;
		}

		// check the requested end position
		return srcWidth == zoom && dstWidth == zoom
				&& direction > 0;
	}

	/**
	 * Returns the distance of the given positions.
	 */
	private int measure(int srcIndex, int dstIndex) {

		// simple rules
		if (valid == false) {
			return -1000000000;
		}

		// check the position
		if (!isValidIndex(srcIndex)
				|| !isValidIndex(dstIndex)) {
			return 0;
		}

		// store the original position
		int sourceIndex = srcIndex;
		int destinationIndex = dstIndex;

		// try to find out a valid position
		if (destinationIndex < 0
				|| destinationIndex >= cache.size()) {
			return 0;
		}

		int boundary = cache.get(destinationIndex);
		if (boundary == -1000000000) {
			return -1000000000;
		}

		// try to find out the wider position
		int max = destinationIndex + boundary;
		if (max > srcIndex) {
			srcIndex = max;
		}
		if (srcIndex == 0) {
			return 0;
		}

		// return the moved distance
		return srcIndex - sourceIndex;
	}

	/**
	 * Returns an instance of the class from the recyclable object pool.
	 */
	public static TrackLayout obtain() {
		return (TrackLayout) pool.obtain();
	}

	@Override
	public void recycle() {
		pool.release(this);
	}

	@Override
	public void reset() {

		// initialize the fields
		startX = 0;
		startY = 0;
		currentIndex = -1;
		offset = 0;
		length = 0;
		scale = 10;
		count = 0;
		startIndex = -1;
		endIndex = -1;
		valid = false;
		zoom = -1;
		cache = IntList.obtain();
	}

	@Override
	public void dispose() {

		// release the data
		clear();

		// release the estimated data
		invalidate();
		cache.recycle();
		cache = null;
	}

	/**
	 * The pool with TrackLayout objects in order to improve performance.
	 */
	private static final ObjectPool pool = new ObjectPool(TrackLayout.class);

}
