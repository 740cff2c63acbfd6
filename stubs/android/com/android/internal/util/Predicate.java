// Stand-in for the framework's hidden com.android.internal.util.Predicate, which Fresco 0.x calls
// and SDK 35's android-all no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
