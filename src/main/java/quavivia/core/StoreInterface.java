package quavivia.core;

import java.sql.SQLException;
import java.util.Set;

/**
 * A named store of Storable elements addressed by their Long ID. An implementation may throw
 * UnsupportedOperationException for operations it does not offer, as WVPatternStore does.
 */
public interface StoreInterface<T extends Storable> {

	public String getName();
	public Long getID();

	/**
	 * Retrieve an element of the store by ID
	 * @param id
	 * @return
	 */
	public T getElem(Long id) throws SQLException;

	/**
	 * Store an element in the store
	 * @param t
	 */
	public void setElem(T t) throws ClassNotFoundException, SQLException;

	/**
	 * Check if the store contains an element with the given id
	 * @param id
	 * @return
	 */
	public boolean containsElem(Long id) throws ClassNotFoundException, SQLException;

	/**
	 * Remove an element from the store by id
	 * @param id
	 */
	public void removeElem(Long id) throws ClassNotFoundException, SQLException;

	/**
	 * @return the number of elements in the store
	 */
	public int size() throws ClassNotFoundException, SQLException;

	/**
	 * Return the contained elements of the store
	 * @return
	 */
	public Set<T> getElems() throws SQLException;
        
        public Set<Long> getElementIDs() throws SQLException;
}//end interface StoreInterface
