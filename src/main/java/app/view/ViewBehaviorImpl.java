/*
 * Final subtype of ViewBehavior that adds no members.
 */
package app.view;

public final class ViewBehaviorImpl extends ViewBehavior {
}
