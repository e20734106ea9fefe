/*
 * Abstract LinkedNode subclass that adds no fields or methods.
 */
package coroutines;

import internal.LinkedNode;

public abstract class AbstractLinkedNode extends LinkedNode {}
