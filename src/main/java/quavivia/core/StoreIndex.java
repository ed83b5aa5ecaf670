/*
 * Caches the database's store entries keyed by store ID. The map is empty until load() replaces it
 * with the database result. Removing a store deletes it in the database and then reloads the whole
 * map.
 */
package quavivia.core;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import quavivia.dao.DBAccess;

public class StoreIndex implements Serializable {

	//quick-access list of the data stores in the system and their corresponding names
	private Map<Long, StoreEntry> stores;
	private final DBAccess dbAccess;

	public StoreIndex(DBAccess dbAccess) {
		this.dbAccess = dbAccess;
		this.stores = new HashMap<Long, StoreEntry>();
	}


	public void load() throws SQLException {
		this.stores = this.dbAccess.getStoreEntriesForDatabase();
	}

	public Set<StoreEntry> getStoreEntries() {
		// Returns a new set, so callers can change it without touching the cached map.
		return new HashSet<StoreEntry>(this.stores.values());
	}

	public StoreEntry getStoreEntry(Long id) {
		return stores.get(id);
	}

	public void removeStore(StoreEntry entry) throws Exception {
		Long ds_id = entry.getID();
		this.dbAccess.deleteDataStore(ds_id);
		this.load();
	}


}
