package neat;

/**
 * A state record with no fields of its own.
 */
public class ShadowBase extends Shadow
{
}
