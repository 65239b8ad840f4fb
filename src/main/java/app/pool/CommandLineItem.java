/*
 * Pooled record for one command-line entry, holding its text, widgets, sprites, animation counters
 * and a type code with the variables that type uses. obtain takes an instance from the shared pool
 * and binds the RenderHost owner, and applyCommand then sets the type and copies its settings out
 * of a command table. reset restores scalar defaults, and dispose gives back every held buffer,
 * widget and sprite before clearing the owner. recycle hands the instance back to the pool.
 */
package app.pool;

import neat.BufferFactory;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.Recyclable;
import neat.system.graphics.renderer.Element;

public class CommandLineItem implements Loadable, Recyclable {
	
	/**
	 * One pool shared by every instance: obtain draws from it and recycle returns to it.
	 */
	private static ObjectPool pool = new ObjectPool(CommandLineItem.class);

	/**
	 * Set only by obtain and cleared at the end of dispose, which needs it to release widgets and
	 * sprites, so an instance must come from obtain before dispose runs.
	 */
	private RenderHost owner = null;
	public PooledBytes name = null;
	public int type;
	public PooledBytes text = null;
	public PooledBytes normalText = null;
	public PooledBytes activeText = null;
	public boolean isText;
	public Widget textWidget = null;
	public Widget effectWidget = null;
	public float effectShade;
	public int x;
	public int y;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public boolean upToDate;
	public boolean hovered;
	public PooledBytes textVariable = null;
	public PooledBytes targetVariable = null;
	public PooledBytes targetValue = null;
	public PooledBytes checkVariable = null;
	public PooledBytes checkedText = null;
	public PooledBytes uncheckedText = null;
	public PooledBytes radioVariable = null;
	public PooledBytes spinVariable = null;
	public int spinStep;
	public int spinMin;
	public int spinMax;
	public PooledBytes spinPrefix = null;
	public PooledBytes spinSuffix = null;
	public boolean spinWrap;
	public Element sprite = null;
	public boolean ownsSprite;
	public PooledBytes spriteVariable = null;
	public PooledBytes spriteName = null;
	public boolean spriteHasPos;
	public int priority;
	public int spriteX;
	public PooledBytes animation = null;
	public int spriteY;
	public PooledBytes savedAnimation = null;
	public int animPos;
	public int animTicks;
	public int animFrames;
	public int loopCount;
	public Element bodySprite = null;
	public Element middleSprite = null;
	public Element rightSprite = null;
	public Element bottomSprite = null;
	public Element icon = null;
	public Element secondIcon = null;
	public int savedAnimPos;
	

	// type: 1 text, 2 textVariable, 3 select, 4 checkbox, 5 radio, 6 value, 0 none
	public void applyCommand(PooledBytes buttonType, PooledHashtable commandData) {
		if(buttonType.equals(Variables.COMMAND__LINE__TYPE__TEXT)) {
			type = 1;
		} else if(buttonType.equals(Variables.COMMAND__LINE__TYPE__VARIABLE)) {
			type = 2;
			// A missing key leaves the field null. A present value is stored as its copy() result,
			// which dispose later releases, so this method never releases the table's own entry.
			textVariable = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__VARIABLE__VARIABLE);
		    if(textVariable != null) {
		        textVariable = textVariable.copy();
		    }
		} else if(buttonType.equals(Variables.COMMAND__LINE__TYPE__SELECT)) {
			type = 3;
			targetVariable = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__SELECT__VARIABLE);
		    if(targetVariable != null) {
		        targetVariable = targetVariable.copy();
		    }
		    targetValue = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__SELECT__VALUE);
		    if(targetValue != null) {
		        targetValue = targetValue.copy();
		    }
		} else if(buttonType.equals(Variables.COMMAND__LINE__TYPE__CHECKBOX)) {
			type = 4;
			checkVariable = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__CHECKBOX__VARIABLE);
		    if(checkVariable != null) {
		        checkVariable = checkVariable.copy();
		    }
		    // The checked and unchecked labels are read under the shared button true and false
		    // keys rather than under checkbox-specific ones.
		    checkedText = (PooledBytes) commandData.get(Variables.VARIABLE__BUTTON__TRUE);
		    if(checkedText != null) {
		        checkedText = checkedText.copy();
		    }
		    uncheckedText = (PooledBytes) commandData.get(Variables.VARIABLE__BUTTON__FALSE);
		    if(uncheckedText != null) {
		        uncheckedText = uncheckedText.copy();
		    }
		} else if(buttonType.equals(Variables.COMMAND__LINE__TYPE__RADIO)) {
			type = 5;
			radioVariable = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__RADIO__VARIABLE);
		    if(radioVariable != null) {
		        radioVariable = radioVariable.copy();
		    }
		} else if(buttonType.equals(Variables.COMMAND__LINE__TYPE__VALUE)) {
			type = 6;
			spinVariable = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__VALUE__VARIABLE);
			if(spinVariable != null) {
			    spinVariable = spinVariable.copy();
			}
			// These three ints are always overwritten in this branch. After reset they are 0, so a
			// value-type item gets its step and range only through this call.
			spinStep = BufferFactory.parseInt((PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__VALUE__CHANGE), 1);
			spinMin = BufferFactory.parseInt((PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__VALUE__MIN), 0);
			spinMax = BufferFactory.parseInt((PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__VALUE__MAX), 100);
			spinPrefix = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__VALUE__PREFIX);
			if(spinPrefix != null) {
			    spinPrefix = spinPrefix.copy();
			}
			spinSuffix = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__VALUE__EXT);
			if(spinSuffix != null) {
			    spinSuffix = spinSuffix.copy();
			}
			// spinWrap changes only when the key is present, and becomes true only for a value
			// equal to the button true constant. If the key is absent, spinWrap keeps its earlier
			// value, which is false after reset.
			final PooledBytes isLooped = (PooledBytes) commandData.get(Variables.COMMAND__LINE__TYPE__VALUE__IS_LOOPED);
			if(isLooped != null) {
			    spinWrap = isLooped.equals(Variables.VARIABLE__BUTTON__TRUE);
			}
		} else {
			// Any unrecognised name gives type 0 and reads nothing from commandData.
			type = 0;
		}
	}	


	/**
	 * Only owner is set here; the type and its settings come from a later applyCommand call.
	 */
	public static CommandLineItem obtain(RenderHost owner) {
		CommandLineItem commandLineItem = (CommandLineItem) pool.acquire();
		commandLineItem.owner = owner;
		return commandLineItem;
	}

	/**
	 * Returns this instance to the shared pool without calling dispose here.
	 */
	public void recycle() {
		pool.release(this);
	}

	/**
	 * Restores only the scalar fields, while dispose clears the references. Most fields go to 0 or
	 * false, but isText starts true and effectShade, priority, spriteX and savedAnimPos start at
	 * -1.
	 */
	public void reset() {
		type = 0;
		x = 0;
		y = 0;
		isText = true;
		effectShade = -1.0f;
		clipX = 0;
		clipY = 0;
		clipWidth = 0;
		clipHeight = 0;
		upToDate = false;
		hovered = false;
		spinStep = 0;
		spinMin = 0;
		spinMax = 0;
		spinWrap = false;
		ownsSprite = false;
		priority = -1;
		spriteX = -1;
		spriteHasPos = false;
		spriteY = 0;
		animPos = 0;
		animTicks = 0;
		animFrames = 0;
		loopCount = 0;
		savedAnimPos = -1;
	}
	
	/**
	 * Frees every reference field and nulls it, so a second call finds nothing left to free.
	 * Buffers are released directly, the two widgets go through release(owner), and sprites go
	 * back through the owner.
	 */
	public void dispose() {
		if(name != null) {
			name.release();
			name = null;
		}
		if(text != null) {
			text.release();
			text = null;
		}
		if(normalText != null) {
			normalText.release();
			normalText = null;
		}
		if(activeText != null) {
			activeText.release();
			activeText = null;
		}
		if(textWidget != null) {
			textWidget.release(owner);
			textWidget = null;
		}
		if(effectWidget != null) {
			effectWidget.release(owner);
			effectWidget = null;
		}
		if(textVariable != null) {
			textVariable.release();
			textVariable = null;
		}
		if(targetVariable != null) {
			targetVariable.release();
			targetVariable = null;
		}
		if(targetValue != null) {
			targetValue.release();
			targetValue = null;
		}
		if(checkVariable != null) {
			checkVariable.release();
			checkVariable = null;
		}
		if(checkedText != null) {
			checkedText.release();
			checkedText = null;
		}
		if(uncheckedText != null) {
			uncheckedText.release();
			uncheckedText = null;
		}
		if(radioVariable != null) {
			radioVariable.release();
			radioVariable = null;
		}
		if(spinVariable != null) {
			spinVariable.release();
			spinVariable = null;
		}
		if(spinPrefix != null) {
			spinPrefix.release();
			spinPrefix = null;
		}
		if(spinSuffix != null) {
			spinSuffix.release();
			spinSuffix = null;
		}
		// The main sprite goes back to the owner only when ownsSprite is set; otherwise it is only
		// deactivated. The sprite fields below are always released through the owner, whatever
		// ownsSprite says.
		if(sprite != null) {
			if(ownsSprite) {
				owner.releaseSprite(sprite);
			} else {
				sprite.setActive(false);
			}
			sprite = null;
		}
		if(spriteVariable != null) {
			spriteVariable.release();
			spriteVariable = null;
		}
		if(spriteName != null) {
			spriteName.release();
			spriteName = null;
		}
		if(animation != null) {
			animation.release();
			animation = null;
		}
		if(savedAnimation != null) {
			savedAnimation.release();
			savedAnimation = null;
		}
		if(bodySprite != null) {
			owner.releaseSprite(bodySprite);
			bodySprite = null;
		}
		if(middleSprite != null) {
			owner.releaseSprite(middleSprite);
			middleSprite = null;
		}
		if(rightSprite != null) {
			owner.releaseSprite(rightSprite);
			rightSprite = null;
		}
		if(bottomSprite != null) {
			owner.releaseSprite(bottomSprite);
			bottomSprite = null;
		}
		if(icon != null) {
			owner.releaseSprite(icon);
			icon = null;
		}
		if(secondIcon != null) {
			owner.releaseSprite(secondIcon);
			secondIcon = null;
		}
		// Cleared last because every widget and sprite release above goes through owner.
		owner = null;
	}

}
