package app.ui;

/** A task added to an owner to start a dispatcher with it. */
public final class FragmentStartTask {
    public final StartTaskOwner owner;
    public final FragmentDispatcher dispatcher;

    public FragmentStartTask(StartTaskOwner owner, FragmentDispatcher dispatcher) {
        this.owner = owner;
        this.dispatcher = dispatcher;
    }
}
