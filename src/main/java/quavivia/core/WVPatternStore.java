/*
 * Serves patterns from the database by passing each read, count and delete straight to DBAccess,
 * holding no state of its own. Patterns cannot be added through this class because setElem throws
 * UnsupportedOperationException. getName, getID and setDir throw as well, so callers must not
 * treat this store like a named data store.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.Set;

import quavivia.dao.DBAccess;

public class WVPatternStore<T extends WVPatternInterface> implements WVPatternStoreInterface<T> {
	
	private final DBAccess dbAccess;
	
	public WVPatternStore(DBAccess dbAccess) {
		this.dbAccess = dbAccess;
	}

	@Override
	public Long getStoreIDofWVPatternSurface(String surface) throws ClassNotFoundException, SQLException {
		// Looks up a store ID by the pattern's surface text, entirely in DBAccess.
		return this.dbAccess.getStoreIDofWVPatternSurface(surface);
	}
        
        @Override
	public T getElem(Long id) throws SQLException {
		return this.dbAccess.getWVPatStoreElem(id);
	}

	@Override
	public boolean containsElem(Long id) throws ClassNotFoundException, SQLException {
		// Existence is tested by loading the whole element and checking for null.
		WVPatternInterface wvPat = this.getElem(id);
		if (wvPat == null) {
			return false;
		}
		return true;
	}

	@Override
	public void setElem(T elem) throws ClassNotFoundException, SQLException {
		// Adding a pattern always fails here.
		throw new UnsupportedOperationException("Not supported for WVPatternStore.");
	}

	@Override
	public void removeElem(Long id) throws ClassNotFoundException, SQLException {
		this.dbAccess.deleteWVPatStoreElem(id);
	}

	@Override
	public int size() throws ClassNotFoundException, SQLException {
		// The count comes from the database on each call, not from a cached value.
		return this.dbAccess.getWVPatStoreSize();
	}

	@Override
	public Set<T> getElems() throws SQLException {
		return this.dbAccess.getWVPatStoreElems();
	}
        
        @Override
        public Set<Long> getElementIDs() throws SQLException {
          return this.dbAccess.getWVPatStoreElementIDs();
        }

        @Override
	public String getName() {
		// There is no store name; calling this always throws.
		throw new UnsupportedOperationException("Not supported for WVPatternStore.");
	}
	
	@Override
	public Long getID() {
		throw new UnsupportedOperationException("Not supported for WVPatternStore.");
	}
	
	@Override
	public void setDir(String dir) {
		// Always throws; no directory is kept.
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
