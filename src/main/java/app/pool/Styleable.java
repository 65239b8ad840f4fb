/*
 * Declares an empty marker interface with no methods to implement.
 */
package app.pool;

public abstract interface Styleable{
}
