// Stand-in for the fragment library's controller of container operations: it runs each one it is
// handed.
package fragment;

public class FragmentOperationRunner implements FragmentOperationHandler {
    @Override
    public void handle(FragmentOperation operation) {
        operation.run();
    }
}
