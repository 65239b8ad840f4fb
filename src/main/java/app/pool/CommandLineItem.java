package app.pool;

import neat.BufferFactory;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.system.Loadable;
import neat.system.ObjectPool;
import app.pool.Sprite;

public class CommandLineItem implements Loadable {
	
	private static ObjectPool pool = new ObjectPool(CommandLineItem.class);

	private RenderBatch owner = null;
	public PooledBytes label = null;
	public int type;
	public PooledBytes hint = null;
	public PooledBytes tooltip = null;
	public PooledBytes icon = null;
	public boolean enabled;
	public Widget onClick = null;
	public Widget onChange = null;
	public float ratio;
	public int progress;
	public int phase;
	public int stepA;
	public int stepB;
	public int stepC;
	public int stepD;
	public boolean locked;
	public boolean active;
	public PooledBytes variable = null;
	public PooledBytes selectVariable = null;
	public PooledBytes selectValue = null;
	public PooledBytes checkVariable = null;
	public PooledBytes trueValue = null;
	public PooledBytes falseValue = null;
	public PooledBytes radioVariable = null;
	public PooledBytes valueVariable = null;
	public int valueChange;
	public int valueMin;
	public int valueMax;
	public PooledBytes valuePrefix = null;
	public PooledBytes valueExt = null;
	public boolean valueLooped;
	public Sprite sprite = null;
	public boolean spriteOwned;
	public PooledBytes keyA = null;
	public PooledBytes keyB = null;
	public boolean hidden;
	public int focusIndex;
	public int lastIndex;
	public PooledBytes textC = null;
	public int count;
	public PooledBytes textD = null;
	public int rowA;
	public int rowB;
	public int rowC;
	public int rowD;
	public Sprite spriteA = null;
	public Sprite spriteB = null;
	public Sprite spriteC = null;
	public Sprite spriteD = null;
	public Sprite spriteE = null;
	public Sprite spriteF = null;
	public int trackIndex;
	

	// type: 1 text, 2 variable, 3 select, 4 checkbox, 5 radio, 6 value, 0 none
	public void applyCommand(PooledBytes buttonType, PooledHashtable commandData) {
		if(buttonType.equals(VARIABLES.COMMAND__LINE__TYPE__TEXT)) {
			type = 1;
		} else if(buttonType.equals(VARIABLES.COMMAND__LINE__TYPE__VARIABLE)) {
			type = 2;
			variable = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__VARIABLE__VARIABLE);
		    if(variable != null) {
		        variable = variable.copy();
		    }
		} else if(buttonType.equals(VARIABLES.COMMAND__LINE__TYPE__SELECT)) {
			type = 3;
			selectVariable = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__SELECT__VARIABLE);
		    if(selectVariable != null) {
		        selectVariable = selectVariable.copy();
		    }
		    selectValue = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__SELECT__VALUE);
		    if(selectValue != null) {
		        selectValue = selectValue.copy();
		    }
		} else if(buttonType.equals(VARIABLES.COMMAND__LINE__TYPE__CHECKBOX)) {
			type = 4;
			checkVariable = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__CHECKBOX__VARIABLE);
		    if(checkVariable != null) {
		        checkVariable = checkVariable.copy();
		    }
		    trueValue = (PooledBytes) commandData.get(VARIABLES.VARIABLE__BUTTON__TRUE);
		    if(trueValue != null) {
		        trueValue = trueValue.copy();
		    }
		    falseValue = (PooledBytes) commandData.get(VARIABLES.VARIABLE__BUTTON__FALSE);
		    if(falseValue != null) {
		        falseValue = falseValue.copy();
		    }
		} else if(buttonType.equals(VARIABLES.COMMAND__LINE__TYPE__RADIO)) {
			type = 5;
			radioVariable = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__RADIO__VARIABLE);
		    if(radioVariable != null) {
		        radioVariable = radioVariable.copy();
		    }
		} else if(buttonType.equals(VARIABLES.COMMAND__LINE__TYPE__VALUE)) {
			type = 6;
			valueVariable = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__VALUE__VARIABLE);
			if(valueVariable != null) {
			    valueVariable = valueVariable.copy();
			}
			valueChange = BufferFactory.toInt((PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__VALUE__CHANGE), 1);
			valueMin = BufferFactory.toInt((PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__VALUE__MIN), 0);
			valueMax = BufferFactory.toInt((PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__VALUE__MAX), 100);
			valuePrefix = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__VALUE__PREFIX);
			if(valuePrefix != null) {
			    valuePrefix = valuePrefix.copy();
			}
			valueExt = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__VALUE__EXT);
			if(valueExt != null) {
			    valueExt = valueExt.copy();
			}
			final PooledBytes isLooped = (PooledBytes) commandData.get(VARIABLES.COMMAND__LINE__TYPE__VALUE__IS_LOOPED);
			if(isLooped != null) {
			    valueLooped = isLooped.equals(VARIABLES.VARIABLE__BUTTON__TRUE);
			}
		} else {
			type = 0;
		}
	}	


	public static CommandLineItem obtain(RenderBatch owner) {
		CommandLineItem commandLineItem = (CommandLineItem) pool.acquire();
		commandLineItem.owner = owner;
		return commandLineItem;
	}

	public void release() {
		pool.release(this);
	}

	public void reset() {
		type = 0;
		progress = 0;
		phase = 0;
		enabled = true;
		ratio = -1.0f;
		stepA = 0;
		stepB = 0;
		stepC = 0;
		stepD = 0;
		locked = false;
		active = false;
		valueChange = 0;
		valueMin = 0;
		valueMax = 0;
		valueLooped = false;
		spriteOwned = false;
		focusIndex = -1;
		lastIndex = -1;
		hidden = false;
		count = 0;
		rowA = 0;
		rowB = 0;
		rowC = 0;
		rowD = 0;
		trackIndex = -1;
	}
	
	public void recycle() {
		if(label != null) {
			label.release();
			label = null;
		}
		if(hint != null) {
			hint.release();
			hint = null;
		}
		if(tooltip != null) {
			tooltip.release();
			tooltip = null;
		}
		if(icon != null) {
			icon.release();
			icon = null;
		}
		if(onClick != null) {
			onClick.display(owner);
			onClick = null;
		}
		if(onChange != null) {
			onChange.display(owner);
			onChange = null;
		}
		if(variable != null) {
			variable.release();
			variable = null;
		}
		if(selectVariable != null) {
			selectVariable.release();
			selectVariable = null;
		}
		if(selectValue != null) {
			selectValue.release();
			selectValue = null;
		}
		if(checkVariable != null) {
			checkVariable.release();
			checkVariable = null;
		}
		if(trueValue != null) {
			trueValue.release();
			trueValue = null;
		}
		if(falseValue != null) {
			falseValue.release();
			falseValue = null;
		}
		if(radioVariable != null) {
			radioVariable.release();
			radioVariable = null;
		}
		if(valueVariable != null) {
			valueVariable.release();
			valueVariable = null;
		}
		if(valuePrefix != null) {
			valuePrefix.release();
			valuePrefix = null;
		}
		if(valueExt != null) {
			valueExt.release();
			valueExt = null;
		}
		if(sprite != null) {
			if(spriteOwned) {
				owner.releaseSprite(sprite);
			} else {
				sprite.setActive(false);
			}
			sprite = null;
		}
		if(keyA != null) {
			keyA.release();
			keyA = null;
		}
		if(keyB != null) {
			keyB.release();
			keyB = null;
		}
		if(textC != null) {
			textC.release();
			textC = null;
		}
		if(textD != null) {
			textD.release();
			textD = null;
		}
		if(spriteA != null) {
			owner.releaseSprite(spriteA);
			spriteA = null;
		}
		if(spriteB != null) {
			owner.releaseSprite(spriteB);
			spriteB = null;
		}
		if(spriteC != null) {
			owner.releaseSprite(spriteC);
			spriteC = null;
		}
		if(spriteD != null) {
			owner.releaseSprite(spriteD);
			spriteD = null;
		}
		if(spriteE != null) {
			owner.releaseSprite(spriteE);
			spriteE = null;
		}
		if(spriteF != null) {
			owner.releaseSprite(spriteF);
			spriteF = null;
		}
		owner = null;
	}

}
