/*
 * Keeps an ordered trail of items on a track layout and moves them along it. Items enter through
 * insertItem sorted by ascending position. move pushes the trail back toward a floor, advanceTo
 * drives the front item forward, and decelerate brakes the trail while items that fall behind the
 * stop point are destroyed. checkArrival measures how long the furthest item has stayed near the
 * end. A separate marker pass (tick/updateMarkers) fades pooled sprites in along the free stretch
 * of track and reports progress to the world's unit for this track index. Instances come from a
 * shared ObjectPool and expect attach before any movement call.
 */
package app.pool;

import neat.IntList;
import neat.MapIterator;
import neat.PooledList;
import neat.Resource;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Layer;

public class TrackRunner implements Loadable
{
	private static ObjectPool POOL;
	private SpriteHost world;

	private int holdAmount;
	private int stepSize;
	private float maxSpeed;
	private float acceleration;
	private float brakeLimit;
	private float brakeAccel;
	private int slopeLimit;
	private int timeLimit;
	private boolean enabled;
	private Layer renderer;
	private PooledList trail;
	private boolean running;
	private float speed;
	private float distance;
	private float brakeSpeed;
	private float brakeDistance;
	/**
	 * Counts items still to be destroyed by decelerate; values above 1 keep braking going, and the
	 * count only drops to 0 when an item reaches the stop point or braking cannot run.
	 */
	private int stopTimer;
	private boolean blocked;
	/**
	 * Time accumulated while the furthest item stays in the arrival zone, capped at timeLimit.
	 */
	private int holdCounter;
	private int maxLevel;
	private int baseLevel;
	private int levelCount;
	/**
	 * Per-segment count of item slots still free, indexed from baseLevel and filled by
	 * updateLevels.
	 */
	private int[] levelTable;
	private int index;
	private TrackLayout track;
	private PooledList markers;
	private boolean markersActive;
	private float markerPeak;
	private int markerPeriod;
	private int countdown;
	/**
	 * Track position for the next marker; -1 asks updateMarkers to recompute it from the trail's
	 * end.
	 */
	private int nextPosition;
	private int markerSpan;
	private int elapsed;
	private float markerDelayScale;
	/**
	 * While positive, markers wait before a new sweep; 10000 also serves as the upper bound on
	 * that wait.
	 */
	private int resetTimer;
	private int timerTick;
	private static Class loadedClass;
	private static String[] strings;

	public TrackRunner()
	{
		this.world = null;
		this.renderer = null;
		this.track = null;
		this.markers = null;
		// Starts empty so the first updateLevels always allocates a table of the needed size.
		this.levelTable = new int[0];
	}

	/**
	 * Only the marker animation advances per tick; movement is driven by the explicit move,
	 * advanceTo and decelerate calls.
	 */
	public void tick(int delta)
	{
		this.updateMarkers(delta);
	}

	public void setHold(int amount)
	{
		this.holdAmount = amount;
	}

	public void init(RunnerConfig config)
	{
		this.stepSize = config.stepSize;
		if (this.stepSize <= 0)
		{
			this.stepSize = 1;
		}

		this.maxSpeed = config.maxSpeed;
		this.acceleration = config.acceleration;
		this.speed = 0.0F;
		this.brakeLimit = config.brakeLimit;
		this.brakeAccel = config.brakeAccel;
		this.brakeSpeed = 0.0F;
		this.slopeLimit = config.slopeLimit;
		this.timeLimit = config.timeLimit;
		this.resetState(config);
		this.setupMarkers(config);
	}

	private void resetState(RunnerConfig config)
	{
		this.clearState();
	}

	private void clearState()
	{
	}

	public void setEnabled(boolean value)
	{
		if (this.enabled == value)
		{
			return;
		}
		else
		{
			this.enabled = value;
		}
	}

	/**
	 * Requires an attached track and an item belonging to this runner's track index; otherwise it
	 * throws. The item goes before the first existing item whose position is greater or equal, so
	 * among equal positions the newest comes first, and index 0 always holds the smallest
	 * position.
	 */
	void insertItem(ItemRef item)
	{
		if (this.track == null)
		{
			throw new RuntimeException(strings[2]);
		}
		else if (item.getTrackIndex() != this.index)
		{
			throw new RuntimeException(strings[0] + this.index + strings[1] + item.getTrackIndex() + "");
		}
		else
		{
			// keeps the trail sorted by position
			MapIterator iterator = this.trail.iterator();

			while (true)
			{
				if (!iterator.hasNext())
				{
					this.trail.add(item);
					break;
				}

				ItemRef other = (ItemRef) iterator.next();
				if (other.getPosition() >= item.getPosition())
				{
					this.trail.insert(iterator.index(), item);
					break;
				}
			}

			iterator.recycle();
		}
	}

	void removeItem(ItemRef item)
	{
		this.trail.remove(item);
	}

	public void start()
	{
		this.running = true;
		this.speed = 0.0F;
		this.distance = 0.0F;
		this.brakeSpeed = 0.0F;
		this.brakeDistance = 0.0F;
		this.stopTimer = 0;
	}

	public void stop()
	{
		this.running = false;
	}

	/**
	 * Repeatedly moves the front item at most stepSize toward target and lets getSpacing push each
	 * following item ahead of its new predecessor. For example, with stepSize 4, front at 10 and
	 * target 20, the first round sets the front to 14. A spacing of 0 stops pushing, so later
	 * items keep their place. It returns false when not running or when getSpacing reports
	 * -1000000000, in which case that round's positions are discarded.
	 */
	public boolean advanceTo(int target)
	{
		if (!this.running)
		{
			return false;
		}
		else if (this.track == null)
		{
			return true;
		}
		else if (this.trail.isEmpty())
		{
			return true;
		}
		else
		{
			boolean failed = false;

			do
			{
				ItemRef previous = (ItemRef) this.trail.get(0);
				int position = previous.getPosition();
				if (position >= target)
				{
					return true;
				}

				int next = position + this.stepSize;
				int limit = target;
				if (target > next)
				{
					limit = next;
				}

				IntList positions = IntList.obtain();
				positions.add(limit);

				// The update clause carries the just-computed position of this item forward as the
				// predecessor limit for the next one.
				for (int itemIndex = 1; itemIndex < this.trail.size(); limit = next)
				{
					ItemRef current = (ItemRef) this.trail.get(itemIndex);
					next = current.getPosition();
					int offset = this.track.getSpacing(next, current.getSize(), limit, previous.getSize(), 1);
					if (offset == 0)
					{
						break;
					}

					// -1000000000 aborts the whole step
					if (offset == -1000000000)
					{
						failed = true;
						break;
					}

					next += offset;
					positions.add(next);
					previous = current;
					++itemIndex;
				}

				if (!failed)
				{
					for (int itemIndex = 0; itemIndex < positions.size(); ++itemIndex)
					{
						((ItemRef) this.trail.get(itemIndex)).setPosition(positions.get(itemIndex));
					}
				}

				positions.recycle();
			} while (!failed);

			return !failed;
		}
	}

	/**
	 * Speed grows by acceleration per delta up to maxSpeed, and distance keeps the fractional part
	 * between calls. For example, distance 2.7 plus 0.6 gives 3.3, so remaining is 3 − 2 = 1 unit
	 * this call. The floor is the track start unless the world has a sprite for this index.
	 */
	public boolean move(int delta, boolean force)
	{
		if (!this.running)
		{
			return false;
		}
		else if (this.track == null)
		{
			return true;
		}
		else if (this.trail.isEmpty())
		{
			return true;
		}
		else
		{
			if (this.speed == 0.0F)
			{
				// A stopped trail drops any leftover fraction so the next start does not jump.
				this.distance = 0.0F;
			}

			this.speed += this.acceleration * delta;
			if (this.speed > this.maxSpeed)
			{
				this.speed = this.maxSpeed;
			}

			int previousDistance = (int) this.distance;
			this.distance = this.distance + this.speed * delta;
			int remaining = (int) this.distance - previousDistance;
			int floor = this.getTrack().getStart();
			ItemRef sprite = this.world.getSprite(this.getIndex());
			if (sprite != null)
			{
				floor = sprite.getPosition();
			}

			boolean failed = false;

			// Works in chunks of at most stepSize so the spacing checks never see a larger jump
			// than that.
			while (remaining != 0)
			{
				int step = remaining;
				if (remaining > this.stepSize)
				{
					step = this.stepSize;
				}

				remaining -= step;
				int shift = this.track.toDistance(step);
				IntList positions = IntList.obtain();
				boolean moved = false;
				ItemRef previous = (ItemRef) this.trail.get(0);
				int previousPosition = previous.getPosition();
				// The front item only moves back when forced; it is clamped at the floor, and a
				// clamped move does not count as movement.
				if (previousPosition > floor && force && !previous.isFixed())
				{
					previousPosition -= shift;
					if (previousPosition < floor)
					{
						previousPosition = floor;
					}
					else
					{
						moved = true;
					}
				}

				positions.set(0, previousPosition);

				for (int itemIndex = 1; itemIndex < this.trail.size(); ++itemIndex)
				{
					ItemRef current = (ItemRef) this.trail.get(itemIndex);
					int position = current.getPosition();
					// Items above the floor, or all items when forced, slide back unless fixed.
					// getSpacing then returns how far to push them forward again so they do not
					// overlap their predecessor.
					if ((position > floor || force) && !current.isFixed())
					{
						position -= shift;
						int offset = this.track.getSpacing(position, current.getSize(), previousPosition, previous.getSize(), 1);
						if (offset == -1000000000)
						{
							failed = true;
							break;
						}

						if (offset > 0)
						{
							position += offset;
						}
						else
						{
							moved = true;
						}
					}

					positions.set(itemIndex, position);
					previous = current;
					previousPosition = position;
				}

				if (!failed)
				{
					for (int itemIndex = 0; itemIndex < positions.size(); ++itemIndex)
					{
						((ItemRef) this.trail.get(itemIndex)).setPosition(positions.get(itemIndex));
					}
				}

				positions.recycle();
				// A chunk in which nothing could move, or a failed spacing check, stops the trail
				// and resets speed so the next call ramps up from zero.
				if (!moved || failed)
				{
					this.speed = 0.0F;
					break;
				}
			}

			return !failed;
		}
	}

	/**
	 * Only ever raises the pending count. Starting from zero also restarts the brake ramp.
	 */
	public void setStopTimer(int value)
	{
		if (this.stopTimer == 0)
		{
			this.brakeSpeed = 0.0F;
		}

		if (value > this.stopTimer)
		{
			this.stopTimer = value;
		}

	}

	public boolean isHolding()
	{
		return this.stopTimer > 0;
	}

	/**
	 * Brakes the trail the same way move pushes it, but using brakeAccel and brakeLimit, and
	 * returns whether items are still pending. Without running state, track or items, the pending
	 * count is cleared and it returns false.
	 */
	public boolean decelerate(int delta)
	{
		if (this.running && this.track != null && !this.trail.isEmpty())
		{
			if (this.brakeSpeed == 0.0F)
			{
				this.brakeDistance = 0.0F;
			}

			this.brakeSpeed += this.brakeAccel * delta;
			if (this.brakeSpeed > this.brakeLimit)
			{
				this.brakeSpeed = this.brakeLimit;
			}

			int previousDistance = (int) this.brakeDistance;
			this.brakeDistance = this.brakeDistance + this.brakeSpeed * delta;
			int remaining = (int) this.brakeDistance - previousDistance;
			int start = this.track.getStart();
			int stopPosition = start;
			ItemRef sprite = this.world.getSprite(this.getIndex());
			if (sprite != null)
			{
				stopPosition = sprite.getPosition();
			}

			boolean failed = false;

			while (remaining != 0)
			{
				int step = remaining;
				if (remaining > this.stepSize)
				{
					step = this.stepSize;
				}

				remaining -= step;
				int shift = this.track.toDistance(step);
				IntList positions = IntList.obtain();
				ItemRef previous = null;
				int previousPosition = 0;

				for (int itemIndex = 0; itemIndex < this.trail.size(); ++itemIndex)
				{
					ItemRef current = (ItemRef) this.trail.get(itemIndex);
					int position = current.getPosition();
					int shifted = position - shift;
					if (current.isFixed())
					{
						shifted = position;
					}
					else
					{
						// On the last pending stop, an item crossing the stop point this chunk
						// ends braking and is snapped exactly onto that point.
						if (this.stopTimer <= 1 && shifted <= stopPosition && position >= stopPosition)
						{
							this.stopTimer = 0;
							shifted = stopPosition;
						}

						// Spacing is enforced only behind a predecessor that is past the track
						// start, so items bunched at the start are not pushed.
						if (previous != null && previousPosition > start)
						{
							int offset = this.track.getSpacing(shifted, current.getSize(), previousPosition, previous.getSize(), 1);
							if (offset == -1000000000)
							{
								failed = true;
								break;
							}

							if (offset > 0)
							{
								shifted += offset;
							}
						}
					}

					positions.set(itemIndex, shifted);
					previousPosition = shifted;
					previous = current;
				}

				if (!failed)
				{
					// While items remain pending, anything at or below the start is consumed. Once
					// braking ends, anything below the stop point is consumed instead.
					int threshold = this.stopTimer == 0 ? stopPosition - 1 : start;

					// Walks from the back so the count decrements come from the rear items first.
					// Each consumed item is parked at the start and destroyed with no delay.
					for (int itemIndex = positions.size() - 1; itemIndex >= 0; --itemIndex)
					{
						ItemRef current = (ItemRef) this.trail.get(itemIndex);
						int position = positions.get(itemIndex);
						if (position > threshold)
						{
							current.setPosition(position);
						}
						else
						{
							current.setPosition(start);
							if (!current.isRemoved())
							{
								this.world.destroyItem(current, 0, -1);
								if (this.stopTimer > 1)
								{
									--this.stopTimer;
								}
							}
						}
					}
				}

				positions.recycle();
				if (failed)
				{
					this.brakeSpeed = 0.0F;
					break;
				}

				if (this.stopTimer == 0)
				{
					break;
				}
			}

			return this.isHolding();
		}
		else
		{
			this.stopTimer = 0;
			return this.isHolding();
		}
	}

	public void clearBlocked()
	{
		this.blocked = false;
	}

	/**
	 * The furthest item arrives when it reaches the end less the hold distance, or when reachesEnd
	 * says it spans there. A negative slopeLimit instead shrinks the checked size and uses a slope
	 * of 1. The result is true once arrival has lasted timeLimit. For example, with a limit of 500
	 * and deltas of 200, the third call returns true with the counter held at 500.
	 */
	public boolean checkArrival(int delta)
	{
		boolean arrived = false;
		if (this.track != null && !this.trail.isEmpty())
		{
			int lastIndex = this.trail.size() - 1;
			if (lastIndex >= 0)
			{
				ItemRef last = (ItemRef) this.trail.get(lastIndex);
				if (!last.isRemoved())
				{
					int position = last.getPosition();
					int end = this.track.getEnd();
					if (this.holdAmount != 0)
					{
						end -= this.track.toDistance(this.holdAmount);
					}

					if (position >= end)
					{
						arrived = true;
					}
					else if (this.slopeLimit < 0)
					{
						int size = last.getSize() + this.slopeLimit;
						if (size > 0 && this.track.reachesEnd(position, size, end, 1))
						{
							arrived = true;
						}
					}
					else if (this.track.reachesEnd(position, last.getSize(), end, this.slopeLimit))
					{
						arrived = true;
					}
				}
			}
		}

		// Entering the arrival zone restarts the counter, so clearBlocked followed by a new
		// arrival times again from zero.
		if (this.blocked != arrived)
		{
			this.blocked = arrived;
			if (arrived)
			{
				this.holdCounter = 0;
			}
		}

		if (arrived)
		{
			this.holdCounter += delta;
			if (this.holdCounter >= this.timeLimit)
			{
				this.holdCounter = this.timeLimit;
				return true;
			}
		}

		return false;
	}

	/**
	 * Looks outward from the item, ring by ring, and destroys non-removed neighbours within three
	 * item sizes times the ring number, measured by squared screen distance. Each side examined
	 * uses up one of count even when nothing is hit. For example, count 3 checks both sides at
	 * ring 1 and only the higher-index side at ring 2. Each ring adds delayStep to the delay.
	 */
	public int destroyAround(ItemRef item, int count, int delay, int delayStep, int type)
	{
		if (this.track == null)
		{
			return 0;
		}
		else if (this.trail.isEmpty())
		{
			return 0;
		}
		else
		{
			int itemIndex = this.trail.indexOf(item);
			if (itemIndex < 0)
			{
				return 0;
			}
			else
			{
				int hits = 0;
				int reach = item.getSize() * 3;

				// checks neighbours on both sides, moving one step further out each round
				int offset = 1;
				do
				{
					int radius = reach * offset;

					for (int side = 0; side < 2 && count > 0; --count)
					{
						int neighbourIndex = itemIndex + (side == 0 ? offset : -offset);
						if (neighbourIndex >= 0 && neighbourIndex < this.trail.size())
						{
							ItemRef neighbour = (ItemRef) this.trail.get(neighbourIndex);
							if (!neighbour.isRemoved())
							{
								int dx = item.getX() - neighbour.getX();
								int dy = item.getY() - neighbour.getY();
								if (dx * dx + dy * dy <= radius * radius)
								{
									this.world.destroyItem(neighbour, delay, type);
									++hits;
								}
							}
						}

						++side;
					}

					delay += delayStep;
					++offset;
				} while (count > 0);

				return hits;
			}
		}
	}

	/**
	 * Destroys up to count non-removed items from the furthest back, each one delayStep later. For
	 * example, count 2, delay 0 and step 50 gives delays 0 and 50.
	 */
	public int destroyFromBack(int count, int delay, int delayStep, int type)
	{
		if (this.track == null)
		{
			return 0;
		}
		else if (this.trail.isEmpty())
		{
			return 0;
		}
		else
		{
			int removed = 0;

			for (int itemIndex = this.trail.size() - 1; itemIndex >= 0 && count > 0; --itemIndex)
			{
				ItemRef item = (ItemRef) this.trail.get(itemIndex);
				if (!item.isRemoved())
				{
					this.world.destroyItem(item, delay, type);
					--count;
					delay += delayStep;
					++removed;
				}
			}

			return removed;
		}
	}

	/**
	 * Clamps the position into 0..end, then each round destroys the non-removed item with the
	 * smallest absolute distance to it. Because the scan runs from the back and replaces only on a
	 * strictly smaller distance, ties go to the higher index. It stops when count runs out or no
	 * candidate is found.
	 */
	public int destroyNearest(int position, int count, int delay, int delayStep, int type)
	{
		if (this.track == null)
		{
			return 0;
		}
		else if (this.trail.isEmpty())
		{
			return 0;
		}
		else
		{
			if (position < 0)
			{
				position = 0;
			}
			else if (position > this.track.getEnd())
			{
				position = this.track.getEnd();
			}

			int removed;
			for (removed = 0; count > 0 && this.trail.size() != 0; delay += delayStep)
			{
				ItemRef nearest = null;
				int nearestDistance = 0;

				for (int itemIndex = this.trail.size() - 1; itemIndex >= 0 && count > 0; --itemIndex)
				{
					ItemRef item = (ItemRef) this.trail.get(itemIndex);
					if (!item.isRemoved())
					{
						int itemDistance = item.getPosition() - position;
						if (itemDistance < 0)
						{
							itemDistance = -itemDistance;
						}

						if (nearest == null || itemDistance < nearestDistance)
						{
							nearest = item;
							nearestDistance = itemDistance;
						}
					}
				}

				if (nearest == null)
				{
					break;
				}

				this.world.destroyItem(nearest, delay, type);
				--count;
				++removed;
			}

			return removed;
		}
	}

	/**
	 * Furthest item's position clamped to the track end; an empty trail reports the start.
	 */
	public int lastPosition()
	{
		if (this.trail.isEmpty())
		{
			return this.track.getStart();
		}
		else
		{
			int position = ((ItemRef) this.trail.get(this.trail.size() - 1)).getPosition();
			if (position > this.track.getEnd())
			{
				position = this.track.getEnd();
			}

			return position;
		}
	}

	/**
	 * Finds the end of the contiguous group starting from the track start. Items count as
	 * contiguous while each gap is under 16/5 of an item length. For example, with item length 10
	 * the limit is 32; with start 0 and items at 5, 20 and 60 the walk stops before 60 and returns
	 * 30.
	 */
	public int rearPosition()
	{
		if (this.track == null)
		{
			return 0;
		}
		else if (this.trail.isEmpty())
		{
			return this.track.getStart();
		}
		else
		{
			int itemLength = this.track.toDistance(this.world.getItemSize());
			int gapLimit = itemLength * 2 * 8 / 5;
			int position = this.track.getStart() - itemLength;

			for (int itemIndex = 0; itemIndex < this.trail.size(); ++itemIndex)
			{
				int itemPosition = ((ItemRef) this.trail.get(itemIndex)).getPosition();
				if (itemPosition - position >= gapLimit)
				{
					break;
				}

				position = itemPosition;
			}

			return position + itemLength;
		}
	}

	/**
	 * Furthest non-removed item of type 0 that the world has not reserved, or null.
	 */
	public ItemRef lastItem()
	{
		ItemRef found = null;

		for (int itemIndex = this.trail.size() - 1; itemIndex >= 0; --itemIndex)
		{
			ItemRef item = (ItemRef) this.trail.get(itemIndex);
			if (!item.isRemoved() && item.getType() == 0 && !this.world.isReserved(item))
			{
				found = item;
				break;
			}
		}

		return found;
	}

	public ItemRef findItemByType(int type)
	{
		ItemRef found = null;

		for (int itemIndex = this.trail.size() - 1; itemIndex >= 0; --itemIndex)
		{
			ItemRef item = (ItemRef) this.trail.get(itemIndex);
			// -1 matches any item with a non-zero type
			if (!item.isRemoved() && (type == -1 ? item.getType() != 0 : item.getType() == type))
			{
				found = item;
				break;
			}
		}

		return found;
	}

	public int getMaxLevel()
	{
		if (this.track == null)
		{
			return 0;
		}
		else
		{
			return this.levelCount == 0 ? 0 : this.maxLevel;
		}
	}

	/**
	 * Uses the front item's segment. Before the first tracked segment it reports maxLevel, and
	 * past the table it reports 0.
	 */
	public int getLevelAt()
	{
		if (this.track == null)
		{
			return 0;
		}
		else if (this.trail.isEmpty())
		{
			return this.getMaxLevel();
		}
		else
		{
			int position = ((ItemRef) this.trail.first()).getPosition();
			if (this.levelCount == 0)
			{
				return 0;
			}
			else
			{
				int segment = this.track.getSegment(position) - this.baseLevel;
				if (segment < 0)
				{
					return this.maxLevel;
				}
				else
				{
					return segment >= this.levelCount ? 0 : this.levelTable[segment];
				}
			}
		}
	}

	// Fills the level table with the number of item slots left after each track segment.
	private void updateLevels()
	{
		// Steps an item-sized slot at a time from the start toward the end minus the hold
		// distance. Each segment a step reaches is stamped with the number of slots placed so far,
		// and stepping stops at the same arrival test checkArrival uses.
		if (this.track == null)
		{
			return;
		}
		else
		{
			int start = this.track.getStart();
			int end = this.track.getEnd() - this.track.toDistance(this.holdAmount);
			this.maxLevel = 0;
			this.baseLevel = this.track.getSegment(start);
			this.levelCount = this.track.getSegment(end) - this.baseLevel;
			if (this.levelCount <= 0)
			{
				return;
			}

			if (this.levelTable.length < this.levelCount)
			{
				// Grows with 500 spare entries so small layout changes do not reallocate.
				this.levelTable = new int[this.levelCount + 500];
			}

			this.levelTable[0] = 0;

			for (int segment = 1; segment < this.levelCount; ++segment)
			{
				this.levelTable[segment] = -1;
			}

			int position = start;
			int itemSize = this.world.getItemSize();

			while (true)
			{
				int spacing = this.track.getSpacing(position, itemSize, position, itemSize, 1);
				if (spacing == 0 || spacing == -1000000000)
				{
					break;
				}

				int first = this.track.getSegment(position) - this.baseLevel + 1;
				if (first < 0)
				{
					first = 0;
				}

				if (first >= this.levelCount)
				{
					break;
				}

				int last = this.track.getSegment(position + spacing) - this.baseLevel;
				if (last < first)
				{
					break;
				}

				if (last >= this.levelCount)
				{
					last = this.levelCount - 1;
				}

				for (int segment = first; segment <= last; ++segment)
				{
					this.levelTable[segment] = this.maxLevel;
				}

				position += spacing;
				if (position >= end)
				{
					break;
				}

				if (this.slopeLimit < 0)
				{
					int size = itemSize + this.slopeLimit;
					if (size > 0 && this.track.reachesEnd(position, size, end, 1))
					{
						break;
					}
				}
				else if (this.track.reachesEnd(position, itemSize, end, this.slopeLimit))
				{
					break;
				}

				++this.maxLevel;
			}

			// The last counted slot is dropped so the maximum matches the slots that actually fit.
			if (this.maxLevel > 0)
			{
				--this.maxLevel;
			}

			// Turns stamps into slots remaining, and unreached segments (-1) become 0. For
			// example, with maxLevel 5 a segment stamped 2 becomes 3.
			for (int segment = 0; segment < this.levelCount; ++segment)
			{
				int level = this.levelTable[segment];
				if (level >= 0)
				{
					level = this.maxLevel - level;
				}

				if (level < 0)
				{
					level = 0;
				}

				this.levelTable[segment] = level;
			}
		}
	}

	/**
	 * Levels are computed here only, so holdAmount must be set before attaching for it to count.
	 */
	public void attach(int index, TrackLayout track)
	{
		this.index = index;
		this.track = track;
		this.updateLevels();
	}

	public void detach()
	{
		this.index = -1;
		this.track = null;
	}

	public TrackLayout getTrack()
	{
		return this.track;
	}

	public int getIndex()
	{
		return this.index;
	}

	/**
	 * Replaces any earlier markers with duration / period pooled markers, at least one; for
	 * example, 1000 / 300 gives 3. Each marker starts idle with its sprite hidden. A resolved
	 * resource that is not a MarkerConfig throws, as does a sprite name the world cannot create.
	 * The config values are copied before the config is recycled.
	 */
	private void setupMarkers(RunnerConfig config)
	{
		this.clearMarkers();
		if (config.markerSource != null)
		{
			Resource data = config.markerSource.resolve();
			if (!(data instanceof MarkerConfig))
			{
				throw new RuntimeException((new StringBuffer(strings[4])).append(config.markerSource).toString());
			}
			else
			{
				MarkerConfig markers = (MarkerConfig) data;
				this.markers = PooledList.obtain();
				this.markersActive = true;
				int markerCount = 1;
				if (markers.period > 0)
				{
					markerCount = markers.duration / markers.period;
				}

				if (markerCount <= 0)
				{
					markerCount = 1;
				}

				for (int markerIndex = 0; markerIndex < markerCount; ++markerIndex)
				{
					Cipher marker = Cipher.obtain();
					this.markers.add(marker);
					marker.idle = true;
					if (markers.spriteName != null)
					{
						marker.sprite = this.world.createSprite(markers.spriteName);
						if (marker.sprite == null)
						{
							throw new RuntimeException((new StringBuffer(strings[3])).append(markers.spriteName).toString());
						}

						marker.sprite.setVisible(false);
						marker.halfWidth = marker.sprite.getWidth() / 2;
						marker.halfHeight = marker.sprite.getHeight() / 2;
					}

					marker.startValue = markers.startValue;
					marker.endValue = markers.endValue;
					marker.duration = markers.duration;
				}

				this.markerPeak = markers.peakFraction;
				this.markerPeriod = markers.period;
				this.markerSpan = markers.span;
				this.markerDelayScale = markers.delayScale;
				this.timerTick = 0;
				// Forces an initial wait before the first sweep begins.
				this.resetTimer = 10000;
				markers.recycle();
			}
		}
	}

	private void clearMarkers()
	{
		if (this.markers != null)
		{
			MapIterator iterator = this.markers.iterator();

			while (iterator.hasNext())
			{
				Cipher marker = (Cipher) iterator.next();
				if (marker.sprite != null)
				{
					this.world.releaseSprite(marker.sprite);
					marker.sprite = null;
				}
			}

			iterator.recycle();
			this.markers.clear();
			this.markers.recycle();
			this.markers = null;
		}
	}

	/**
	 * Stops the animation and hides every marker, but keeps them for reuse.
	 */
	public void pause()
	{
		this.markersActive = false;
		if (this.markers != null)
		{
			MapIterator iterator = this.markers.iterator();

			while (iterator.hasNext())
			{
				Cipher marker = (Cipher) iterator.next();
				marker.idle = true;
				if (marker.sprite != null)
				{
					marker.sprite.setVisible(false);
				}
			}

			iterator.recycle();
		}
	}

	public boolean hasPending()
	{
		if (this.markers == null)
		{
			return false;
		}
		else if (!this.markersActive)
		{
			return false;
		}
		else
		{
			boolean pending = false;
			MapIterator iterator = this.markers.iterator();

			while (iterator.hasNext())
			{
				if (!((Cipher) iterator.next()).idle)
				{
					pending = true;
					break;
				}
			}

			iterator.recycle();
			return pending;
		}
	}

	private void updateMarkers(int delta)
	{
		if (this.markers == null)
		{
			return;
		}
		else if (!this.markersActive)
		{
			return;
		}
		else
		{
			if (this.resetTimer > 0)
			{
				if (!this.world.isRunning())
				{
					return;
				}

				// The wait scales with the free track ahead of the trail. For example, a gap of
				// 200, period 300, span distance 50 and scale 1 gives 200 * 300 / 50 = 1200. It is
				// then clamped to at least 100 and at most resetTimer. Time only accumulates while
				// the world is running.
				int wait = (int) ((this.track.getEnd() - this.lastPosition()) * this.markerPeriod / this.track.toDistance(this.markerSpan) * this.markerDelayScale);
				if (wait < 100)
				{
					wait = 100;
				}

				if (wait > this.resetTimer)
				{
					wait = this.resetTimer;
				}

				this.timerTick += delta;
				if (this.timerTick < wait)
				{
					return;
				}

				this.resetTimer = 0;
				this.timerTick = 0;
				this.nextPosition = -1;
				this.elapsed = 0;
				this.countdown = 0;
			}

			boolean anyActive = false;
			MapIterator iterator = this.markers.iterator();

			while (iterator.hasNext())
			{
				Cipher marker = (Cipher) iterator.next();
				if (!marker.idle)
				{
					anyActive = true;
					marker.elapsed += delta;
					if (marker.elapsed >= marker.duration)
					{
						marker.idle = true;
						if (marker.sprite != null)
						{
							marker.sprite.setVisible(false);
						}
					}
					else if (marker.sprite != null)
					{
						// rises until the peak fraction, then falls back
						float progress = (float) marker.elapsed / marker.duration;
						if (progress >= this.markerPeak)
						{
							progress = (1.0F - progress) / (1.0F - this.markerPeak);
						}
						else
						{
							progress /= this.markerPeak;
						}

						if (progress < 0.0F)
						{
							progress = 0.0F;
						}
						else if (progress > 1.0F)
						{
							progress = 1.0F;
						}

						float value = marker.startValue + (marker.endValue - marker.startValue) * progress;
						marker.sprite.setAlpha(value);
					}
				}
			}

			iterator.recycle();
			// All positions are covered. The unit is told markers are active until every marker
			// finishes; then a new wait begins and the unit is told they are inactive.
			if (this.nextPosition > this.track.getEnd())
			{
				this.elapsed -= delta;
				if (anyActive)
				{
					this.notifyLevel(true);
					return;
				}
				else
				{
					this.resetTimer = 10000;
					this.timerTick = 0;
					this.notifyLevel(false);
				}
			}
			else
			{
				this.elapsed += delta;
				int spacing = this.track.toDistance(this.markerSpan);
				this.countdown -= delta;

				// Launches one marker per elapsed period, so a long delta can launch several. If
				// no marker is idle, it returns with the countdown already advanced.
				while (this.countdown <= 0)
				{
					this.countdown += this.markerPeriod;
					if (this.nextPosition < 0)
					{
						int last = this.lastPosition();
						int limit = this.track.getEnd() - this.world.getItemSize();
						int gap = limit - last;
						// Aligns positions to whole spacings back from the limit. For example,
						// limit 100, last 37 and spacing 10 give a gap of 63 and a first position
						// of 40.
						this.nextPosition = limit - (gap - gap % spacing);
					}

					Cipher free = null;
					MapIterator search = this.markers.iterator();

					while (search.hasNext())
					{
						Cipher marker = (Cipher) search.next();
						if (marker.idle)
						{
							free = marker;
							break;
						}
					}

					search.recycle();
					if (free == null)
					{
						return;
					}

					free.idle = false;
					free.elapsed = 0;
					if (free.sprite != null)
					{
						free.x = this.track.getX(this.nextPosition);
						free.y = this.track.getY(this.nextPosition);
						free.sprite.setPosition(free.x - free.sprite.getWidth() / 2, free.y - free.sprite.getHeight() / 2);
						free.sprite.setAlpha(free.startValue);
						free.sprite.setVisible(true);
					}

					this.nextPosition += spacing;
					if (this.nextPosition > this.track.getEnd())
					{
						this.notifyFinished();
						break;
					}
				}

			}
		}
	}

	private void notifyLevel(boolean active)
	{
		Unit unit = this.world.getUnit(this.index);
		if (unit != null)
		{
			unit.setMarkersActive(active);
		}
	}

	private void notifyFinished()
	{
		Unit unit = this.world.getUnit(this.index);
		if (unit != null)
		{
			unit.onMarkersPassed();
		}
	}

	/**
	 * The world must be set here, before init, because init uses it for marker sprites and
	 * movement uses it for the floor sprite.
	 */
	public static TrackRunner obtain(SpriteHost world)
	{
		TrackRunner runner = (TrackRunner) POOL.obtain();
		runner.world = world;
		return runner;
	}

	public void recycle()
	{
		POOL.release(this);
	}

	/**
	 * Restores defaults and obtains a fresh trail list, so dispose's recycle of the old list must
	 * have happened for lists not to be shared.
	 */
	public void reset()
	{
		this.holdAmount = 0;
		this.stepSize = 1;
		this.maxSpeed = 0.0F;
		this.acceleration = 0.0F;
		this.brakeLimit = 0.0F;
		this.brakeAccel = 0.0F;
		this.slopeLimit = 0;
		this.timeLimit = 0;
		this.levelCount = 0;
		this.index = -1;
		this.enabled = false;
		this.trail = PooledList.obtain();
		this.running = false;
		this.speed = 0.0F;
		this.distance = 0.0F;
	}

	/**
	 * Releases the trail, marker sprites and markers, and drops the world; the runner then needs
	 * obtain and reset before reuse.
	 */
	public void dispose()
	{
		this.detach();
		this.trail.recycle();
		this.trail = null;
		this.clearState();
		this.clearMarkers();
		this.world = null;
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError that carries the same message.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException exception)
		{
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}

	static
	{
		// the stored strings are masked with a repeating five-value XOR key
		String[] values = new String[] { "", "", "", "", "", "" };

		// Each character is XORed with a key chosen by its position modulo 5, and the result is
		// interned into the strings table used for exception messages.
		for (int valueIndex = 0; valueIndex < values.length; ++valueIndex)
		{
			char[] chars = values[valueIndex].toCharArray();
			int pos = 0;

			while (pos < chars.length)
			{
				int key;
				switch (pos % 5)
				{
					case 0:
						key = 113;
						break;
					case 1:
						key = 120;
						break;
					case 2:
						key = 66;
						break;
					case 3:
						key = 70;
						break;
					default:
						key = 89;
				}

				chars[pos] = (char) (chars[pos] ^ key);
				++pos;
			}

			values[valueIndex] = new String(chars).intern();
		}

		strings = values;
		POOL = new ObjectPool(TrackRunner.class);
	}
}
