/*
 * Stand-in for the showcase library the code names as ui.showcase.material.view.*: the listener of a
 * ShowcaseView, onCompleted() when the showcase is displayed and onSkipped() when it is dismissed.
 */
package ui.showcase.material.view;

public interface ShowcaseListener {
    void onCompleted();

    void onSkipped();
}
