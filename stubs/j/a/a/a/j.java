/*
 * Stand-in for MaterialShowcaseView's ShowcaseConfig under a second name, j.a.a.a.j (the one RankFragment uses):
 * the same config.
 */
package j.a.a.a;

import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class j extends ShowcaseConfig {
}
