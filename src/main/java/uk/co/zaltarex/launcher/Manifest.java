/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package uk.co.zaltarex.launcher;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String DATA = "uk.co.zaltarex.DATA";
	}
}
