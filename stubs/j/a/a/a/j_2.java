/*
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (obfuscated here as j.a.a.a.j_2), which a sequence
 * gives each of its items: b the delay in milliseconds before an item shows, c the mask colour.
 */
package j.a.a.a;

public class j_2 {
    public long b;
    public int c = g_2.MASK;
}
