package app.pool;

import neat.PooledBytes;

/**
 * The commands of a help bubble's script, their values and parameters. Each
 * value is the last part of its name, as the scripts write it.
 */
public class Commands {
	/**
	 * Parts join with double underscores: FADE__TYPE__IN is the value IN of the TYPE parameter of
	 * FADE.
	 */
	public static final PooledBytes COMMAND__FADE = PooledBytes.of("FADE");
	public static final PooledBytes COMMAND__FADE__TIME = PooledBytes.of("TIME");
	/**
	 * TYPE and IN appear under both FADE and SCROLL with the same text; only the command they
	 * follow tells them apart.
	 */
	public static final PooledBytes COMMAND__FADE__TYPE = PooledBytes.of("TYPE");
	public static final PooledBytes COMMAND__FADE__TYPE__IN = PooledBytes.of("IN");
	public static final PooledBytes COMMAND__FONT = PooledBytes.of("FONT");
	public static final PooledBytes COMMAND__FORCE_HELP = PooledBytes.of("FORCE_HELP");
	public static final PooledBytes COMMAND__HELP = PooledBytes.of("HELP");
	public static final PooledBytes COMMAND__HELP__BUBBLE = PooledBytes.of("BUBBLE");
	/**
	 * BUBBLE_RESERVED and BUBBLE_SIZE are whole values of their own, not BUBBLE with a parameter.
	 */
	public static final PooledBytes COMMAND__HELP__BUBBLE_RESERVED = PooledBytes.of("BUBBLE_RESERVED");
	public static final PooledBytes COMMAND__HELP__BUBBLE_SIZE = PooledBytes.of("BUBBLE_SIZE");
	public static final PooledBytes COMMAND__HELP__X = PooledBytes.of("X");
	public static final PooledBytes COMMAND__HELP__Y = PooledBytes.of("Y");
	public static final PooledBytes COMMAND__SCROLL = PooledBytes.of("SCROLL");
	public static final PooledBytes COMMAND__SCROLL__SPEED = PooledBytes.of("SPEED");
	public static final PooledBytes COMMAND__SCROLL__TYPE = PooledBytes.of("TYPE");
	public static final PooledBytes COMMAND__SCROLL__TYPE__IN = PooledBytes.of("IN");
	public static final PooledBytes COMMAND__SHOW = PooledBytes.of("SHOW");
	public static final PooledBytes COMMAND__SHOW__INTERACT = PooledBytes.of("INTERACT");
	public static final PooledBytes COMMAND__SHOW__INTERACT_INSIDE = PooledBytes.of("INTERACT_INSIDE");
	public static final PooledBytes COMMAND__SHOW__OFF = PooledBytes.of("OFF");
	public static final PooledBytes COMMAND__SHOW__ON = PooledBytes.of("ON");
	public static final PooledBytes COMMAND__WAIT = PooledBytes.of("WAIT");
}
