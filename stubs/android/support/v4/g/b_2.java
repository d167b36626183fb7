/*
 * Stand-in for support-core-utils' ArraySet, under its obfuscated name b_2: a Set (the code passes an empty
 * one as a default value). The framework's android.util.ArraySet is final, so it is java.util's HashSet.
 */
package android.support.v4.g;

import java.util.HashSet;

public class b_2<E> extends HashSet<E> {
}
