/*
 * Stand-in for MaterialShowcaseView's IShowcaseListener (uk.co.deanwild.materialshowcaseview.IShowcaseListener):
 * told when the showcase is displayed and when it is dismissed.
 */
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {
    /**
     * The library's two callbacks also receive the showcase view; these take no argument.
     */
    void onShowcaseDisplayed();

    void onShowcaseDismissed();
}
