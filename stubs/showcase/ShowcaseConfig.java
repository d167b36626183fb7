/*
 * Stand-in for the showcase library the code names as showcase.*: a showcase config, the delay before a
 * showcase shows and its mask colour.
 */
package showcase;

public class ShowcaseConfig {
    public long delay;
    public int maskColor;
}
