/*
 * Declares access to an element's tags, comment and sort number; the _db-suffixed setters and
 * removeTag_db are the methods declared to throw SQLException.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.Set;

public interface TaggedElem {

	public Set<String> getAllTags();

	public String getTagStr();

	/**
	 * Splits a single tag string into a set of tags.
	 */
	public Set<String>  splitTagString(String tagStr);

	public int getSortNr();

	public String getComment();

	public boolean containsTags(String tags);

	public boolean removeTag_db(String tag) throws SQLException;

	public void addTag_db(String tag) throws SQLException;

	public void setTags_db(String tags) throws SQLException;

	public void setComment_db(String comment) throws SQLException;

	public void setSortNr_db(int sortNr) throws SQLException;

}//end interface TaggedElem
