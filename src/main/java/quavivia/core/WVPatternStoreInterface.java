/*
 * Adds lookup of a store ID by pattern surface, and a directory setter, to the generic store.
 */
package quavivia.core;

import java.sql.SQLException;

public interface WVPatternStoreInterface<T extends WVPatternInterface> extends StoreInterface<T> {
	
	public Long getStoreIDofWVPatternSurface(String surface) throws ClassNotFoundException, SQLException;
	public void setDir(String dir);

}
