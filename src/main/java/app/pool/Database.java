package app.pool;

/**
 * The roots of asset bundles: a bundle holds data only, so it has no actor
 * and ComponentManager keeps it as a plain root.
 */
public class Database {
	public static RootNode getRoot() {
		// Returns null, so a bundle's createRoot leads ComponentManager to wrap it in a plain
		// Root.
		return null;
	}
}
