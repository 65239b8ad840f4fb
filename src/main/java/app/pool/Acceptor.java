package app.pool;

import neat.system.Event;
import neat.system.Signal;

public interface Acceptor extends Visitable
{
    public abstract boolean accept(Event event);

    public abstract boolean accept(Signal signal);
}
