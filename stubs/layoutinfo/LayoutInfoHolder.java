// Stand-in for the window library's layout info of a window.
package layoutinfo;

public final class LayoutInfoHolder {
}
