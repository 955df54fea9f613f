/*
 * Exposes one permission name string as a compile-time constant for shared use.
 */
package com.velnetia.printage;

public final class Manifest {

	public static final class permission {

		public static final java.lang.String C2D_MESSAGE =
				"com.velnetia.printage.permission.C2D_MESSAGE";
	}
}
