// Stand-in for the platform's hidden com.android.internal.util.Predicate, which the Android versions this app was
// written for ship and Fresco 1.3.0's image pipeline uses; Android 15 (the Robolectric host here) no longer has it.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
