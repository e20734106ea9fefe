// Stand-in for the fragment library's handler of container operations.
package fragment;

public interface FragmentOperationHandler {
    void handle(FragmentOperation operation);
}
