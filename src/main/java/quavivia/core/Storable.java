/*
 * Lets an object carry a Long identifier that can be set and read.
 */
package quavivia.core;

public interface Storable {
	public void setID(Long id);
	public Long getID();
}
