/*
 * Serializable, immutable descriptor of a data store that pairs an ID, a display name and a store
 * type. Equality and hash code use all three fields and tolerate nulls, while compareTo orders by
 * name only.
 */
package quavivia.core;

import java.io.Serializable;

import quavivia.control.ModelInterface;
import quavivia.helpers.EqualsUtil;

/**
 * Raw Comparable: compareTo casts its argument to StoreEntry and throws ClassCastException for
 * other types.
 */
public class StoreEntry implements Serializable, Comparable {
	
	private final Long id;
	private final String name;
	private final ModelInterface.KwicStoreType type;

	public StoreEntry(Long id, String name, ModelInterface.KwicStoreType type){
		this.id = id;
		this.name = name;
		this.type = type;
	}


	@Override
	public String toString() {
		return getName() + " (" + getType().toString() + ")";
	}

	public String getName()	{
		return name;
	}
	public ModelInterface.KwicStoreType getType() {
		return type;
	}

	public Long getID() {
		return id;
	}

        @Override
        public int hashCode() {
          int hash = 3;
          // The 41-multiplier hash mixes the same three fields that equals compares, with null
          // counting as 0.
          hash = 41 * hash + (this.id != null ? this.id.hashCode() : 0);
          hash = 41 * hash + (this.name != null ? this.name.hashCode() : 0);
          hash = 41 * hash + (this.type != null ? this.type.hashCode() : 0);
          return hash;
        }

        @Override
        public boolean equals(Object aThat) {
          if ( this == aThat ) return true;
          if ( !(aThat instanceof StoreEntry) ) return false;
          StoreEntry that = (StoreEntry)aThat;
          return
            EqualsUtil.areEqual(this.id, that.id) &&
            EqualsUtil.areEqual(this.name, that.name) &&
            EqualsUtil.areEqual(this.type, that.type);
        }

	@Override
	public int compareTo(Object o) {
		// Entries with equal names compare as 0 even when their IDs differ and equals is false; a
		// null name throws NullPointerException.
		return this.getName().compareTo(((StoreEntry)o).getName());
	}


	
}
