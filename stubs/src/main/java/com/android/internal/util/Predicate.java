// Stand-in for Android's hidden com.android.internal.util.Predicate, which Fresco 0.x's image
// pipeline (the last versions with an OkHttp 2 backend) calls but which Android 9 and later, and
// Robolectric's android-all for them, no longer contain.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
