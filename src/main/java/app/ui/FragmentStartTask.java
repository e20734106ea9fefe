package app.ui;

/** A task added to an owner to start a dispatcher with it. */
public final class FragmentStartTask {
    public final q_2 owner;
    public final FragmentDispatcher dispatcher;

    public FragmentStartTask(q_2 owner, FragmentDispatcher dispatcher) {
        this.owner = owner;
        this.dispatcher = dispatcher;
    }
}
