/*
 * Stand-in for the showcase library the code names as showcase.*: the listener of a ShowcaseView,
 * onCompleted() when the showcase is displayed and onSkipped() when it is dismissed.
 */
package showcase;

public interface ShowcaseListener {
    void onCompleted();

    void onSkipped();
}
