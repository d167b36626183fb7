/*
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (uk.co.deanwild.materialshowcaseview.ShowcaseConfig), which
 * a sequence gives each of its items: mDelay the delay in milliseconds before an item shows, mMaskColour the mask
 * colour.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    public long mDelay;
    public int mMaskColour = MaterialShowcaseView.MASK;
}
