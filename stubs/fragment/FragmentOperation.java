// Stand-in for the fragment library's pending container operation: handling it runs it.
package fragment;

public interface FragmentOperation extends Runnable {
}
