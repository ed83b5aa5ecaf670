package quavivia.helpers;

import java.util.Arrays;

/**
 * Field comparisons for equals methods; null is equal only to null, arrays compare by content.
 */
public final class EqualsUtil {

	public static boolean areEqual(boolean aThis, boolean aThat) {
		return aThis == aThat;
	}

	public static boolean areEqual(Object aThis, Object aThat) {
		// Both must be Object arrays. deepEquals then compares nested arrays element by element as
		// well.
		if (aThis instanceof Object[] && aThat instanceof Object[]) {
			return Arrays.deepEquals((Object[]) aThis, (Object[]) aThat);
		}
		return aThis == null ? aThat == null : aThis.equals(aThat);
	}

}
