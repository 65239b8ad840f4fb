package app.pool;

import neat.PooledObject;

/**
 * The state a scene hands to its controller when it starts.
 */
public class SceneState extends PooledObject {
}
