package app.ui;

/** A dispatcher that a start task binds to its owner. */
public class FragmentDispatcher {
}
