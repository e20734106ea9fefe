// Stand-in for the coroutine library's node of a lock-free linked list; only its subclassing is used.
package internal;

public class LinkedNode {
}
