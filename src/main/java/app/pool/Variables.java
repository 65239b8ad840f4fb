package app.pool;

import neat.PooledBytes;

/**
 * The keys of a dialog's command lines, the values of their TYPE, and the
 * words of its button variables. Each value is the last part of its name, as
 * the dialog scripts write it.
 */
public class Variables {
	/**
	 * Each constant is one instance shared by every reader; a holder that may recycle what it
	 * keeps should keep a copy instead.
	 */
	public static final PooledBytes COMMAND__LINE__ACTIVE_TEXT = PooledBytes.of("ACTIVE_TEXT");
	public static final PooledBytes COMMAND__LINE__BUTTON_SIZE = PooledBytes.of("BUTTON_SIZE");
	public static final PooledBytes COMMAND__LINE__CLIP_OFFSET = PooledBytes.of("CLIP_OFFSET");
	public static final PooledBytes COMMAND__LINE__FONT = PooledBytes.of("FONT");
	public static final PooledBytes COMMAND__LINE__IS_BUTTON_BODY = PooledBytes.of("IS_BUTTON_BODY");
	public static final PooledBytes COMMAND__LINE__IS_TEXT = PooledBytes.of("IS_TEXT");
	public static final PooledBytes COMMAND__LINE__NAME = PooledBytes.of("NAME");
	public static final PooledBytes COMMAND__LINE__NORMAL_TEXT = PooledBytes.of("NORMAL_TEXT");
	public static final PooledBytes COMMAND__LINE__PRIORITY = PooledBytes.of("PRIORITY");
	public static final PooledBytes COMMAND__LINE__SPRITE = PooledBytes.of("SPRITE");
	public static final PooledBytes COMMAND__LINE__SPRITE_ANIM = PooledBytes.of("SPRITE_ANIM");
	public static final PooledBytes COMMAND__LINE__SPRITE_HAS_POS = PooledBytes.of("SPRITE_HAS_POS");
	/**
	 * The same bytes as COMMAND__LINE__TYPE__TEXT: one is a key, the other a TYPE value, and only
	 * where they are read tells them apart.
	 */
	public static final PooledBytes COMMAND__LINE__TEXT = PooledBytes.of("TEXT");
	public static final PooledBytes COMMAND__LINE__TEXT_VARIABLE = PooledBytes.of("TEXT_VARIABLE");
	/**
	 * The key of a line's TYPE; its values are CHECKBOX, RADIO, SELECT, TEXT, VALUE and VARIABLE
	 * below.
	 */
	public static final PooledBytes COMMAND__LINE__TYPE = PooledBytes.of("TYPE");
	public static final PooledBytes COMMAND__LINE__TYPE__CHECKBOX = PooledBytes.of("CHECKBOX");
	/**
	 * Several constants hold the same word VARIABLE, nested by name under different TYPE values;
	 * compared by content they are equal, so a match on the word alone cannot tell which was
	 * meant.
	 */
	public static final PooledBytes COMMAND__LINE__TYPE__CHECKBOX__VARIABLE = PooledBytes.of("VARIABLE");
	public static final PooledBytes COMMAND__LINE__TYPE__RADIO = PooledBytes.of("RADIO");
	public static final PooledBytes COMMAND__LINE__TYPE__RADIO__VARIABLE = PooledBytes.of("VARIABLE");
	public static final PooledBytes COMMAND__LINE__TYPE__SELECT = PooledBytes.of("SELECT");
	/**
	 * Equal in content to COMMAND__LINE__TYPE__VALUE.
	 */
	public static final PooledBytes COMMAND__LINE__TYPE__SELECT__VALUE = PooledBytes.of("VALUE");
	public static final PooledBytes COMMAND__LINE__TYPE__SELECT__VARIABLE = PooledBytes.of("VARIABLE");
	public static final PooledBytes COMMAND__LINE__TYPE__TEXT = PooledBytes.of("TEXT");
	public static final PooledBytes COMMAND__LINE__TYPE__VALUE = PooledBytes.of("VALUE");
	public static final PooledBytes COMMAND__LINE__TYPE__VALUE__CHANGE = PooledBytes.of("CHANGE");
	public static final PooledBytes COMMAND__LINE__TYPE__VALUE__EXT = PooledBytes.of("EXT");
	public static final PooledBytes COMMAND__LINE__TYPE__VALUE__IS_LOOPED = PooledBytes.of("IS_LOOPED");
	public static final PooledBytes COMMAND__LINE__TYPE__VALUE__MAX = PooledBytes.of("MAX");
	public static final PooledBytes COMMAND__LINE__TYPE__VALUE__MIN = PooledBytes.of("MIN");
	public static final PooledBytes COMMAND__LINE__TYPE__VALUE__PREFIX = PooledBytes.of("PREFIX");
	public static final PooledBytes COMMAND__LINE__TYPE__VALUE__VARIABLE = PooledBytes.of("VARIABLE");
	public static final PooledBytes COMMAND__LINE__TYPE__VARIABLE = PooledBytes.of("VARIABLE");
	public static final PooledBytes COMMAND__LINE__TYPE__VARIABLE__VARIABLE = PooledBytes.of("VARIABLE");
	public static final PooledBytes COMMAND__LINE__X = PooledBytes.of("X");
	public static final PooledBytes COMMAND__LINE__Y = PooledBytes.of("Y");
	public static final PooledBytes VARIABLE__BUTTON__CLOSE_DEFAULT = PooledBytes.of("CLOSE_DEFAULT");
	public static final PooledBytes VARIABLE__BUTTON__FALSE = PooledBytes.of("FALSE");
	public static final PooledBytes VARIABLE__BUTTON__TRUE = PooledBytes.of("TRUE");
}
