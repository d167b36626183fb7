/*
 * Stand-in for MaterialShowcaseView's IShowcaseListener (uk.co.deanwild.materialshowcaseview, obfuscated
 * here as j.a.a.a.e_2): a() when the showcase is displayed, b() when it is dismissed.
 */
package j.a.a.a;

public interface e_2 {
    void a();

    void b();
}
