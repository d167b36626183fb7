/*
 * Stand-in for support-core-utils' ArraySet (android.support.v4.util.ArraySet): a Set (the code passes an empty
 * one as a default value). The framework's android.util.ArraySet is final, so it is java.util's HashSet.
 */
package android.support.v4.util;

import java.util.HashSet;

public class ArraySet<E> extends HashSet<E> {
}
