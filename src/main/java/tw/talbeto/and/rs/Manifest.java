/*
 * Holds the cloud-to-device message permission name as a constant.
 */
package tw.talbeto.and.rs;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "kr.xdg.rs.android.permission.C2D_MESSAGE";
	}
}
