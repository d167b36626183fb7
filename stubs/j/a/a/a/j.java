/*
 * Stand-in for MaterialShowcaseView's ShowcaseConfig under its second obfuscated name, j.a.a.a.j (the one
 * RankFragment uses): the same config as j_2.
 */
package j.a.a.a;

public class j extends j_2 {
}
