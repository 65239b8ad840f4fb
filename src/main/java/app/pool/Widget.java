package app.pool;

import neat.MapIterator;
import neat.Numbers;
import neat.PooledBytes;
import neat.PooledList;
import neat.TextBuilder;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Texture;

/**
 * Draws text to the screen as a set of glyph sprites. The text may contain
 * tags in braces that change the alignment, position, style and scale. Glyph
 * metrics, fonts and spacing come from the layer set that owns the view.
 */
public class Widget implements Loadable {
	// The layer set that owns this view.
	private LayerSet owner = null;

	// Whether this view is visible.
	private boolean enabled;

	// Position of the view.
	private int offsetX;
	private int offsetY;

	// The area to which drawing should be limited.
	private Rect clipRect = null;

	// Depth and scale.
	private int depth;
	private float scaleX;
	private float scaleY;

	// Whether lines prefer to break at spaces.
	private boolean wrapText;

	// The drop-shadow for rendering.
	private boolean shadowEnabled;
	private float shadeSource;
	private float shadeDest;
	private int shadowColor;
	private float shadowX;
	private float shadowY;

	// Filter effects.
	public PooledList addedTags = null;
	public PooledList removedTags = null;

	// Text formatting parameters.
	private PooledBytes styleName = null;
	private boolean stylesLocked;
	private PooledBytes text = null;
	private PooledList glyphs = null;
	private boolean needsRelayout;

	// The region of the visible lines.
	private Rect contentBounds = null;

	// The region that the whole text occupies.
	private Rect textBounds = null;

	// Whether the glyphs are drawn through a cached render batch.
	private boolean batched;
	private Element renderBatch = null;

	// Hands this view back to its owner, or to the pool when it has none.
	public void release(RenderHost host) {
		if (owner != null) {
			owner.releaseView(host, this);
		} else {
			release();
		}
	}

	// Adds a view to a layer set.
	public void setOwner(RenderHost host, LayerSet layer) {
		if (layer == owner) {
			return;
		}
		detachFromOwner(host);
		owner = layer;
		layer.addView(this);

		// Apply text layout so it matches the owner's layout.
		layoutText(host);
	}

	// Removes this view from its layer set.
	public void detachFromOwner(RenderHost host) {
		if (owner == null) {
			return;
		}
		clearRenderCache(host);
		owner.removeView(this);
		owner = null;
	}

	void clearRenderState(RenderHost host) {
		// Clear glyph views and rendering resources from the host.
		clearRenderCache(host);
	}

	void onOwnerChanged(RenderHost host) {
		refresh(host);
	}

	// Shows the view, laying it out first if that was put off.
	public void enable(RenderHost host) {
		if (enabled) {
			return;
		}
		enabled = true;
		applyPendingLayout(host);
		applyRenderState(host);
	}

	// Hides a view.
	public void disable(RenderHost host) {
		if (!enabled) {
			return;
		}
		enabled = false;
		applyRenderState(host);
	}

	// Returns whether this view is visible.
	public boolean isEnabled() {
		return enabled;
	}

	// Sets a clipping rectangle.
	public void setClipRect(RenderHost host, int x, int y, int width, int height) {
		// Ignore set calls with the same parameters.
		if (clipRect.isSet() && x == clipRect.getX() && y == clipRect.getY() && width == clipRect.getWidth() && height == clipRect.getHeight()) {
			return;
		}

		// Update the clipping rect.
		clipRect.setBounds(x, y, width, height);

		// Relayout the text.
		relayout(host);
	}

	// Sets the text's depth.
	public void setDepth(RenderHost host, int val) {
		// Don't apply matching depth.
		if (depth == val) {
			return;
		}
		depth = val;
		applyRenderState(host);
	}

	// Returns a view's depth.
	public int getDepth() {
		return depth;
	}

	// Sets the location that rendering should begin.
	public void setOffset(RenderHost host, int offX, int offY) {
		// Avoid setting the same offset.
		if (offsetX == offX && offsetY == offY) {
			return;
		}
		int relX = offX - offsetX;
		int relY = offY - offsetY;
		offsetX = offX;
		offsetY = offY;
		shiftBy(host, relX, relY);
	}

	// Offsets the view's position by a relative amount.
	public void moveBy(RenderHost host, int relX, int relY) {
		// Return if the text isn't moved.
		if (relX == 0 && relY == 0) {
			return;
		}
		offsetX += relX;
		offsetY += relY;

		// Move the clipping rectangle.
		if (clipRect.isSet()) {
			clipRect.setPosition(clipRect.getX() + relX, clipRect.getY() + relY);
		}
		shiftBy(host, relX, relY);
	}

	// Scales this view by a multiplier.
	public void setScale(RenderHost host, float sx, float sy) {
		// If the same scale parameters are given, return immediately.
		if (scaleX == sx && scaleY == sy) {
			return;
		}
		scaleX = sx;
		scaleY = sy;
		relayout(host);
	}

	// Scales a width parameter.
	public int scaleWidth(int val) {
		float factor = scaleX;
		if (owner != null) {
			factor *= owner.getScaleX();
		}
		if (factor == 1) {
			return val;
		}
		return (int) (factor * val);
	}

	// Scales a height parameter.
	public int scaleHeight(int val) {
		float factor = scaleY;
		if (owner != null) {
			factor *= owner.getScaleY();
		}
		if (factor == 1) {
			return val;
		}
		return (int) (factor * val);
	}

	// Turns on shadowing for this view.
	public void setShadowColor(RenderHost host, int color) {
		// Skip shadow definitions that aren't altered.
		if (shadowEnabled && color == shadowColor) {
			return;
		}
		shadowEnabled = true;
		shadowColor = color;
		applyRenderState(host);
	}

	// Blends the glyphs as source * glyph + dest * background, as
	// Element.setTransform does: (1, 0) shows them as drawn.
	public void setShade(RenderHost host, float source, float dest) {
		if (shadeSource == source && shadeDest == dest) {
			return;
		}
		shadeSource = source;
		shadeDest = dest;
		applyRenderState(host);
	}

	// Disables a shadow effect.
	public void disableShadow(RenderHost host) {
		if (!shadowEnabled) {
			return;
		}
		shadowEnabled = false;
		applyRenderState(host);
	}

	// Sets the offset of a view's shadow.
	public void setShadowOffset(RenderHost host, float sx, float sy) {
		// Skip unchanged offsets.
		if (shadowX == sx && shadowY == sy) {
			return;
		}
		shadowX = sx;
		shadowY = sy;
		applyRenderState(host);
	}

	// Adds all of supplied tags to this view and its sprites.
	public void addTags(RenderHost host, MapIterator tags) {
		while(tags.hasNext()) {
			PooledBytes tag = (PooledBytes) tags.next();
			addedTags.add(tag.copy());
		}
		applyRenderState(host);
	}

	// Adds the given tags to the list of filters to leave out.
	public void removeTags(RenderHost host, MapIterator tags) {
		while(tags.hasNext()) {
			PooledBytes tag = (PooledBytes) tags.next();
			removedTags.add(tag.copy());
		}
		applyRenderState(host);
	}

	// Sets the default style for this view.
	public void setStyle(RenderHost host, PooledBytes newStyle, boolean lock) {
		// Avoid setting the same names.
		if (styleName != null) {
			if (styleName.equals(newStyle)) {
				return;
			}
			styleName.release();
			styleName = null;
		} else if (newStyle == null) {
			// Exit if no style is actually provided.
			return;
		}
		if (newStyle != null) {
			styleName = newStyle.copy();
		}
		stylesLocked = lock;
		applyRenderState(host);
	}

	public void setStyle(RenderHost host, PooledBytes newStyle) {
		setStyle(host, newStyle, false);
	}

	// Sets the text to show.
	public void setText(RenderHost host, PooledBytes newText) {
		// Skip text assignments that don't alter the text's content.
		if (text != null) {
			if (text.equals(newText)) {
				return;
			}
		} else if (newText == null) {
			return;
		}
		clearText(host);
		if (newText != null) {
			// Store the specified text.
			text = newText.copy();
			layoutText(host);
		}
	}

	// Returns the text that this view holds.
	public PooledBytes getText() {
		return this.text;
	}

	public void clearText(RenderHost host) {
		if (text != null) {
			clearRenderCache(host);
			text.release();
			text = null;
		}
	}

	// When set, the glyphs are drawn once into a surface and shown through a
	// single render batch.
	public void setBatched(RenderHost host, boolean val) {
		if (host.isBatchingDisabled()) {
			val = false;
		}
		if (batched == val) {
			return;
		}
		batched = val;
		if (batched) {
			drawBatch(host);
		} else {
			layoutText(host);
		}
	}

	// Aligns the view to the center of the clipping rectangle.
	public void centerOnClip(RenderHost host, boolean horizontal, boolean vertical) {
		// Center the text if the text bounds and clipping rectangle are set.
		if (!textBounds.isSet() || !clipRect.isSet()) {
			return;
		}
		int relX = 0;
		if (horizontal) {
			int horzCenter = clipRect.getX();
			horzCenter += (clipRect.getWidth() - textBounds.getWidth()) / 2;
			relX = horzCenter - textBounds.getX();
		}
		int relY = 0;
		if (vertical) {
			int vertCenter = clipRect.getY();
			vertCenter += (clipRect.getHeight() - textBounds.getHeight()) / 2;
			relY = vertCenter - textBounds.getY();
		}
		if (relX != 0 || relY != 0) {
			setOffset(host, offsetX + relX, offsetY + relY);
		}
	}

	// Returns the screen region that this view occupies.
	public Rect getBounds() {
		return contentBounds;
	}

	// Returns the text's width, and copies the text to the given buffer until
	// the buffer would exceed this view's clipping region width.
	public int wrapLine(PooledBytes newText, TextBuilder buffer) {
		if (owner == null) {
			throw new RuntimeException(errorMessages[1]);
		}
		boolean getSpace = buffer != null;
		int clip;
		if (clipRect.isSet()) {
			clip = clipRect.getWidth();
		} else {
			clip = -1;
		}

		// Define the view's text formatting parameters.
		int curX = 0;
		int textLeft = 0;
		int textRight = 0;
		int breakSpace = 0;
		int breakLeft = 0;
		int breakRight = 0;
		boolean spaceBreakAllowed = true;
		int spaceWidth = scaleWidth(owner.getSpaceWidth());
		int letterWidth = scaleWidth(owner.getLetterSpacing());

		// Calculate the width that this view would occupy.
		for(int i = 0;i < newText.length();) {
			int sectionStart = i;
			PooledBytes directMetrics = null;
			char w = newText.charAt(i);
			boolean directEntry = false;
			boolean lineBreak = false;

			// Check for tags.
			if (w == '{') {
				int startTag = i;
				int endTag = newText.indexOf('}', startTag);
				if (endTag == -1) {

					// Throw an error if a tag is invalid.
					throw new RuntimeException(errorMessages[0] + newText);
				} else {
					i = endTag;
				}

				// Check if this a real tag (skip "{}")
				if (endTag - startTag > 1) {
					directEntry = true;
					w = newText.charAt(startTag + 1);

					// A line-break was found.
					if (w == 'n') {
						curX = 0;
						lineBreak = true;
					} else if (w == '!') {
						directEntry = false;

						// Set a direct metric
						directMetrics = newText.substring(startTag + 1, endTag);
					}
				}
			}

			// Count spaces as a width adjustment.
			if (w == ' ') {
				curX += spaceWidth;
			} else if (!directEntry) {

				// Append the character, then grab its metrics. A direct
				// metric is applied if one is supplied.
				if (directMetrics == null) {
					TextBuilder metricKey = TextBuilder.obtain();

					// Prepend a ! to reference normal characters.
					metricKey.appendChar('!');
					metricKey.appendChar(w);
					directMetrics = metricKey.toByteString();
				}
				ViewMetrics m = owner.getMetrics(directMetrics);
				if (m != null) {
					int left = curX - scaleWidth(m.innerTop);
					int right = left + scaleWidth(m.right - m.left);
					if (textLeft > left) {
						textLeft = left;
					}
					if (textRight < right) {
						textRight = right;
					}

					// Increase the character offset by its width.
					curX += scaleWidth(m.innerRight) + letterWidth;
				}
			}
			i++;
			if (directMetrics != null) {
				directMetrics.release();
			}

			// When a buffer is given, stop at the last break point once the
			// text is wider than the clipping rectangle.
			if (getSpace) {
				if (clip >= 0 && breakSpace > 0 && textRight - textLeft > clip) {
					textLeft = breakLeft;
					textRight = breakRight;
					buffer.setLength(breakSpace);
					break;
				}

				// Add the current (untreated) character the buffer.
				for(int j = sectionStart;j < i;j++) {
					buffer.appendChar(newText.charAt(j));
				}

				// A line-break tag ends the line.
				if (lineBreak) {
					break;
				}

				// Check if this is a proper line/text break.
				boolean validBreak = false;
				if (w == ' ') {
					validBreak = true;
				} else if (!wrapText || spaceBreakAllowed) {
					validBreak = !directEntry;
				}

				// Mark the character as the most recent available break
				// position.
				if (validBreak) {
					breakSpace = i;
					breakLeft = textLeft;
					breakRight = textRight;
				}

				// Breaks inside words are only allowed until the first space.
				if (w == ' ') {
					spaceBreakAllowed = false;
				}
			}
		}
		return textRight - textLeft;
	}

	// Resets the text formatting according to the setup made by the layer
	// set.
	private void layoutText(RenderHost host) {
		// Clear the old sprites and bounds.
		clearRenderCache(host);
		if (!isEnabled()) {
			needsRelayout = true;
			return;
		}

		// Return if no text is supplied.
		if (text == null || owner == null) {
			return;
		}

		// Define the view's text formatting parameters.
		int height = scaleHeight(owner.getLineHeight());
		int baseY = scaleHeight(owner.getBaseline());
		int letterWidth = scaleWidth(owner.getLetterSpacing());
		int spaceWidth = scaleWidth(owner.getSpaceWidth());
		int lineSpacing = scaleHeight(owner.getLineSpacing());
		PooledBytes defaultStyle = owner.getSpaceGlyph();
		char align = '<';

		// Clear the bounds before they are rebuilt.
		contentBounds.clear();
		textBounds.clear();

		Texture curFont;
		if (styleName == null) {
			curFont = owner.getDefaultFont();
		} else {

			// Look for a named font from layer.
			curFont = owner.getFont(styleName);
		}
		int charX = offsetX;
		int charY = offsetY;
		PooledBytes storedFont = null;
		float newScaleX = scaleX;
		float newScaleY = scaleY;
		int lineY = offsetY;
		int numRows = 0;

		// This is so splitting can destroy the current object.
		PooledBytes newText;
		newText = text.copy();

		// Collects the text of one line at a time.
		TextBuilder lineWriter = TextBuilder.obtain();
		PooledList spriteList = PooledList.obtain();
		while(true) {
			int lineMax = lineY + height;

			// Forget this part if its segment isn't visible.
			boolean isVisible = false;
			if (!clipRect.isSet()) {
				isVisible = true;
			} else {
				if (lineMax < clipRect.getY()) {
					isVisible = false;
				} else if (lineY > clipRect.getY() + clipRect.getHeight()) {
					isVisible = false;
				} else {
					isVisible = true;
				}
			}

			// Make a sub-string of one line's worth of characters.
			int lineWidth = wrapLine(newText, lineWriter);
			if (lineWriter.length() == 0) {
				newText.release();
				lineWriter.recycle();
				spriteList.release();
				if (newScaleX == scaleX && newScaleY == scaleY) {
					applyRenderState(host);
					if (storedFont != null) {
						setStyle(host, storedFont);
						storedFont.release();
					}
					setOffset(host, charX, charY);
					drawBatch(host);
					return;
				}

				// A scale tag changed the scale, which lays the text out again.
				if (storedFont != null) {
					storedFont.release();
				}
				setScale(host, newScaleX, newScaleY);
				return;
			}
			PooledBytes splitText = lineWriter.asByteString();
			lineWriter.setLength(0);

			// Split off the text that will be left over for following rows.
			PooledBytes nextStringToSplit = newText.substring(splitText.length());
			newText.release();
			newText = nextStringToSplit;

			// Render each of the characters, extracting metrics and drawing
			// a sprite.
			int curX = offsetX;
			int lineLeft = offsetX;
			int lineRight = offsetX;
			for(int i = 0;i < splitText.length();i++) {
				PooledBytes directMetrics = null;
				char w = splitText.charAt(i);
				boolean directEntry = false;

				// Check for tags.
				if (w == '{') {
					int startTag = i;
					int endTag = splitText.indexOf('}', startTag);
					if (endTag == -1) {

						// Throw an error if a tag is invalid.
						throw new RuntimeException(errorMessages[0] + text);
					} else {
						i = endTag;
					}

					// Check if this a real tag (skip "{}")
					if (endTag - startTag > 1) {
						directEntry = true;
						w = splitText.charAt(startTag + 1);

						// Process an alignment change to be applied to this
						// element.
						if (w == '<' || w == '=' || w == '>') {
							align = w;
						}

						// A direct symbol should be used for this item.
						else if (w == '!') {
							directEntry = false;
							directMetrics = splitText.substring(startTag + 1, endTag);
						} else if (w == 'x') {
							PooledBytes tagValue = splitText.substring(startTag + 2, endTag);
							charX = Numbers.parseInt(tagValue);
							tagValue.release();

							// Set the horizontal rendering start.
							charX += clipRect.isSet() ? clipRect.x : 0;
						} else if (w == 'y') {
							PooledBytes tagValue = splitText.substring(startTag + 2, endTag);
							charY = Numbers.parseInt(tagValue);
							tagValue.release();

							// Set the vertical rendering start.
							charY += clipRect.isSet() ? clipRect.y : 0;
						} else if (w == '@') {
							// Remember the named style unless styles are
							// locked.
							if (!stylesLocked) {
								// Release any previous style name.
								if (storedFont != null) {
									storedFont.release();
								}
								storedFont = splitText.substring(startTag + 2, endTag);
							}
						} else if (w == 'z') {
							PooledBytes tagValue = splitText.substring(startTag + 2, endTag);
							newScaleX = Numbers.parseInt(tagValue) / 100.0f;
							tagValue.release();

							// Change both scales.
							newScaleY = newScaleX;
						}
					}
				}

				// Lay out every line, so that the text's bounds cover it all;
				// only a visible line keeps its sprites.
				if (!directEntry) {

					// Spaces have preset widths.
					if (w == ' ' && defaultStyle == null) {
						curX += spaceWidth;

						// Spaces widen the line.
						if (curX >= lineRight) {
							lineRight = curX;
						}
					} else {

						// Render the character.
						if (w == ' ' && defaultStyle != null) {
							directMetrics = defaultStyle.copy();
						}

						// Append the character, then grab its metrics.
						if (directMetrics == null) {
							TextBuilder metricKey = TextBuilder.obtain();

							// Prepend a ! to reference normal characters.
							metricKey.appendChar('!');
							metricKey.appendChar(w);
							directMetrics = metricKey.toByteString();
						}
						ViewMetrics m = owner.getMetrics(directMetrics);
						if (m != null) {
							int metricOffX = m.innerTop;
							int metricOffY = m.innerLeft;
							int left = curX - scaleWidth(metricOffX);
							int vertical = lineY + baseY - scaleHeight(metricOffY);
							int bitmapWidth = m.right - m.left;
							int bitmapHeight = m.bottom - m.top;

							// Apply the metrics adjustments to the bitmap
							// size.
							int targetWidth = scaleWidth(bitmapWidth);
							int targetHeight = scaleHeight(bitmapHeight);

							// Sizes that are an exact multiple of the bitmap
							// grow by one pixel.
							if (bitmapWidth != 0 && targetWidth > bitmapWidth) {
								if (targetWidth % bitmapWidth == 0) {
									targetWidth++;
								}
							}
							if (bitmapHeight != 0 && targetHeight > bitmapHeight) {
								if (targetHeight % bitmapHeight == 0) {
									targetHeight++;
								}
							}
							if (targetWidth > 0 && targetHeight > 0) {

								// Widen the line bounds.
								if (left < lineLeft) {
									lineLeft = left;
								}
								if (left + targetWidth > lineRight) {
									lineRight = left + targetWidth;
								}
								SpriteView sprite = SpriteView.obtain();
								sprite.attach(host, m);
								sprite.setTexture(curFont);
								sprite.setPosition(left, vertical);
								sprite.setSize(targetWidth, targetHeight);
								if (isVisible) {
									glyphs.add(sprite);
								}
								spriteList.add(sprite);
							}

							// Increase the character offset by its width.
							curX += scaleWidth(m.innerRight) + letterWidth;
						}
					}
				}
				if (directMetrics != null) {
					directMetrics.release();
				}
			}

			// Calculate the text alignment shift to apply, and apply it to all
			// sprites.
			int clipWidth = 0;
			if (clipRect.isSet()) {
				if (clipRect.getX() == offsetX) {
					clipWidth = clipRect.getWidth();
				}
			}
			int pixelShift = 0;
			if (align == '=') {
				int centerX = (lineRight + lineLeft) / 2 - offsetX;
				pixelShift = clipWidth / 2 - centerX;
			} else if (align == '>') {
				pixelShift = clipWidth - lineWidth;
			}

			// Shift the line's sprites by the alignment offset.
			if (pixelShift != 0) {
				MapIterator spriteCursor = spriteList.cursor();
				while(spriteCursor.hasNext()) {
					SpriteView s = (SpriteView) spriteCursor.next();
					s.translate(pixelShift, 0);
				}
				spriteCursor.release();
			}

			// Update the bounding region.
			if (lineWidth > 0) {
				Rect lineBounds = Rect.obtain();
				MapIterator spriteCursor = spriteList.cursor();
				while(spriteCursor.hasNext()) {
					SpriteView s = (SpriteView) spriteCursor.next();
					Rect secBounds = s.getBounds();

					// Only include sprites with visible bounds.
					if (secBounds.isSet()) {
						if (lineBounds.isSet()) {
							lineBounds.union(secBounds);
						} else {
							lineBounds.copyFrom(secBounds);
						}
					}
					secBounds.release();
				}
				spriteCursor.release();
				if (lineBounds.isSet()) {
					textBounds.union(lineBounds);

					// Increase the total bounds only if the line is visible.
					if (isVisible) {
						contentBounds.union(lineBounds);
					}
				}
				lineBounds.release();
			}

			// A line out of view gives its sprites back once measured.
			if (!isVisible) {
				MapIterator spriteCursor = spriteList.cursor();
				while(spriteCursor.hasNext()) {
					SpriteView s = (SpriteView) spriteCursor.next();
					s.detach(host);
				}
				spriteCursor.release();
				spriteList.removeAll();
			}

			// Advance to the next line.
			lineY = lineMax + lineSpacing;
			spriteList.clear();
			splitText.release();
		}
	}

	// Releases all glyph sprites.
	private void clearGlyphs(RenderHost host) {
		if (glyphs.isEmpty()) {
			return;
		}
		MapIterator glyphIter = glyphs.cursor();
		while(glyphIter.hasNext()) {
			SpriteView s = (SpriteView) glyphIter.next();
			s.detach(host);
		}
		glyphIter.release();
		glyphs.removeAll();
	}

	private void clearRenderCache(RenderHost host) {
		clearGlyphs(host);
		contentBounds.clear();
		textBounds.clear();
		releaseRenderBatch(host);
	}

	// Lays the text out again.
	private void relayout(RenderHost host) {
		layoutText(host);
	}

	private void applyPendingLayout(RenderHost host) {
		if (needsRelayout) {
			needsRelayout = false;
			relayout(host);
		}
	}

	// Applies all rendering properties to the glyph views.
	private void applyRenderState(RenderHost host) {
		updateRenderBatch(host);
		if (glyphs.isEmpty()) {
			return;
		}
		boolean visibleFlag = isEnabled();
		Texture curFont;
		if (styleName == null) {
			curFont = owner.getDefaultFont();
		} else {

			// Look for a named font from layer.
			curFont = owner.getFont(styleName);
		}
		MapIterator iter = glyphs.cursor();
		while(iter.hasNext()) {
			SpriteView s = (SpriteView) iter.next();
			s.setVisible(false);
			s.setTexture(curFont);
			s.setDepth(depth);
			s.setShadow(shadowEnabled, shadowColor, shadowX, shadowY);
			s.setTransform(shadeSource, shadeDest);

			// Add filters.
			if (!addedTags.isEmpty()) {
				MapIterator cur = addedTags.cursor();
				while(cur.hasNext()) {
					PooledBytes tagName = (PooledBytes) cur.next();
					Layer curFilter = host.getLayer(tagName);
					if (curFilter != null) {
						s.setFilter(curFilter);
					}
				}
				cur.release();
			} else if (!removedTags.isEmpty()) {
				MapIterator cur = host.keyIterator();
				while(cur.hasNext()) {
					PooledBytes tagName = (PooledBytes) cur.next();

					// Add every filter that was not removed.
					if (!removedTags.contains(tagName)) {
						Layer curFilter = host.getLayer(tagName);
						if (curFilter != null) {
							s.setFilter(curFilter);
						}
					}
				}
				cur.release();
			}
			s.setVisible(visibleFlag);
		}
		iter.release();
	}

	// Moves this view in a specified direction after it is drawn.
	public void shiftBy(RenderHost host, int offX, int offY) {
		if (!textBounds.isSet() || owner == null) {
			return;
		}
		textBounds.setPosition(textBounds.getX() + offX, textBounds.getY() + offY);

		// Adjust the view and text boundaries.
		if (contentBounds.isSet()) {
			contentBounds.setPosition(contentBounds.getX() + offX, contentBounds.getY() + offY);
		}

		// Lay out again when lines move into or out of the clipping
		// rectangle.
		if (clipRect.isSet()) {
			if (contentBounds.isSet()) {
				int baseY = scaleHeight(owner.getLineHeight());
				int paddingY = scaleHeight(owner.getLineSpacing());
				int viewTop = clipRect.getY();
				int viewBottom = viewTop + clipRect.getHeight();
				int contentTop = contentBounds.getY();
				int contentBottom = contentTop + contentBounds.getHeight();
				int textTop = textBounds.getY();
				int textBottom = textTop + textBounds.getHeight();
				if (contentTop - paddingY > viewTop && textTop < contentTop || contentBottom + paddingY < viewBottom && textBottom > contentBottom || contentTop + baseY + paddingY < viewTop || contentBottom - baseY - paddingY > viewBottom) {
					relayout(host);
					return;
				}
			} else if (clipRect.intersects(textBounds)) {
				relayout(host);
				return;
			}
		}

		// Otherwise just move the sprites.
		MapIterator iter = glyphs.cursor();
		while(iter.hasNext()) {
			SpriteView s = (SpriteView) iter.next();
			s.translate(offX, offY);
		}
		iter.release();
		moveRenderBatch(host, offX, offY);
	}

	private void drawBatch(RenderHost host) {
		if (host.isBatchingDisabled() && batched) {
			releaseRenderBatch(host);
			batched = false;
			return;
		}
		if (!batched) {
			return;
		}

		// Return if no content bounds are given.
		if (!contentBounds.isSet()) {
			return;
		}
		int contentWidth = contentBounds.getWidth();
		int contentHeight = contentBounds.getHeight();

		// Get a surface from the owner, using its register or the style's.
		Texture surface = null;
		int registerIndex = owner.getRegisterIndex();
		if (registerIndex != -1) {
			surface = owner.obtainSurface(host, contentWidth, contentHeight, registerIndex, -1);
		} else {
			Texture style;
			if (styleName == null) {
				style = owner.getDefaultFont();
			} else {

				// Look for a named font from layer.
				style = owner.getFont(styleName);
			}
			int defaultRegisterIndex = -1;
			if (style.hasRegister()) {
				defaultRegisterIndex = style.getRegister();
			}
			surface = owner.obtainSurface(host, contentWidth, contentHeight, -1, defaultRegisterIndex);
		}

		// Give up on the batch when no surface is available.
		if (surface == null) {
			setBatched(host, false);
			return;
		}
		MapIterator iter = glyphs.cursor();
		while(iter.hasNext()) {
			SpriteView s = (SpriteView) iter.next();

			// Draw each sprite into the surface.
			s.drawClipped(surface, contentWidth, contentHeight, contentBounds.getX(), contentBounds.getY());
		}
		iter.release();

		// Show the surface through a render batch.
		renderBatch = host.createElement();
		renderBatch.setTexture(surface);
		renderBatch.setSourceRect(0, 0, contentWidth, contentHeight);
		renderBatch.setSize(contentWidth, contentHeight);
		updateRenderBatch(host);

		// The sprites are no longer needed.
		clearGlyphs(host);
	}

	private void releaseRenderBatch(RenderHost host) {
		if (renderBatch == null) {
			return;
		}
		Texture font = renderBatch.getTexture();
		renderBatch.clearTexture();
		host.releaseElement(renderBatch);
		renderBatch = null;
		owner.releaseSurface(host, font);
	}

	private void updateRenderBatch(RenderHost host) {
		if (renderBatch == null) {
			return;
		}
		renderBatch.setPosition(contentBounds.getX(), contentBounds.getY());
		renderBatch.setDepth(depth);
		renderBatch.setTransform(shadeSource, shadeDest);
		if (shadowEnabled) {
			renderBatch.setShadow(shadowColor, shadowX, shadowY);
		} else {
			renderBatch.clearShadow(shadowX, shadowY);
		}

		// Add filters.
		if (!addedTags.isEmpty()) {
			MapIterator cur = addedTags.cursor();
			while(cur.hasNext()) {
				PooledBytes tagName = (PooledBytes) cur.next();
				Layer curFilter = host.getLayer(tagName);
				if (curFilter != null) {
					renderBatch.addLayer(curFilter);
				}
			}
			cur.release();
		} else if (!removedTags.isEmpty()) {
			MapIterator cur = host.keyIterator();
			while(cur.hasNext()) {
				PooledBytes tagName = (PooledBytes) cur.next();

				// Add every filter that was not removed.
				if (!removedTags.contains(tagName)) {
					Layer curFilter = host.getLayer(tagName);
					if (curFilter != null) {
						renderBatch.addLayer(curFilter);
					}
				}
			}
			cur.release();
		}
		renderBatch.setVisible(isEnabled());
	}

	private void moveRenderBatch(RenderHost host, int offX, int offY) {
		if (renderBatch == null) {
			return;
		}
		renderBatch.setPosition(renderBatch.getX() + offX, renderBatch.getY() + offY);
	}

	public void refresh(RenderHost host) {
		relayout(host);
	}

	public void refreshIfNeeded(RenderHost host) {
		if (renderBatch == null) {
			return;
		}
		if (!renderBatch.isInvalidated()) {
			return;
		}
		layoutText(host);
	}

	// Frees an object to be re-used.
	public void release() {
		pool.release(this);
	}

	// Frees any resources held by this view.
	public void dispose() {
		// Deallocate owner.
		owner = null;

		// Delete offset.
		offsetX = 0;
		offsetY = 0;

		// Release the clip rectangle.
		clipRect.release();
		clipRect = null;

		// Release the text.
		if (text != null) {
			text.release();
			text = null;
		}

		// Dispose of added tags.
		addedTags.removeAll();
		addedTags.release();
		addedTags = null;

		// Dispose of removed tags.
		removedTags.removeAll();
		removedTags.release();
		removedTags = null;

		// Deallocate style name.
		if (styleName != null) {
			styleName.release();
			styleName = null;
		}

		// Release the glyph list.
		glyphs.release();
		glyphs = null;

		// Release the content bounds.
		contentBounds.release();
		contentBounds = null;

		// Dispose of text bounds.
		textBounds.release();
		textBounds = null;
	}

	// Re-initializes members for re-use.
	public void reset() {
		enabled = false;
		clipRect = Rect.obtain();
		depth = 0;
		scaleX = 1.0f;
		scaleY = 1.0f;
		wrapText = true;
		shadowEnabled = false;
		shadeSource = 1.0f;
		shadeDest = 0.0f;
		shadowX = 1;
		shadowY = 0;
		addedTags = PooledList.obtain();
		removedTags = PooledList.obtain();
		stylesLocked = false;
		glyphs = PooledList.obtain();
		needsRelayout = false;
		contentBounds = Rect.obtain();
		textBounds = Rect.obtain();
		batched = false;
	}

	// Returns a view from the pool.
	public static Widget obtain() {
		return (Widget) pool.obtain();
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class cachedClass;
	private static String[] errorMessages = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };
	public static final PooledBytes emptyText;

	static {
		pool = new ObjectPool(Widget.class);
		emptyText = PooledBytes.of(decodeString(xorChars("")));
	}

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		char[] current = chars;
		int xorLen;
		char[] result;
		do {
			xorLen = current.length;
			result = chars;
			if (xorLen >= 2 || xorLen == 0) return result;
			chars = result;
			current = result;
		} while (xorLen == 0);
		result = chars;
		current[0] ^= 30;
		return result;
	}

	private static String decodeString(char[] chars) {
		int off = 0;
		int len = chars.length;
		boolean moreToProcess = (len != 1);
		char[] result = chars;

		do {
			if (moreToProcess) {
				if (len > off) {
					moreToProcess = false;
					continue;
				} else {
					break;
				}
			}
			char[] target = result;
			int offset = off;
			while(true) {
				char c = target[offset];
				int key;
				switch (off % 5) {
					case 0:
						key = 116;
						break;

					case 1:
						key = 38;
						break;

					case 2:
						key = 4;
						break;

					case 3:
						key = 120;
						break;

					default:
						key = 30;
						break;
				}
				target[offset] = (char) (c ^ key);
				off++;
				len = len;
				if (len != 0) {
					moreToProcess = true;
					break;
				} else {
					target = result;
					offset = len;
				}
			}
		} while (true);

		return (new String(result)).intern();
	}

	// The object pool for view objects.
	private static ObjectPool pool;
}
