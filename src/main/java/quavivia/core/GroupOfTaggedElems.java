/*
 * Declares operations on elements grouped by string tags. They build tag-to-element maps for all
 * tags or for one filter combination string, fetch the elements of a single tag, and list every
 * tag; all of them may reach a SQL database.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import quavivia.control.ModelInterface;
import quavivia.exception.TagCombinationException;

public interface GroupOfTaggedElems {
    public Map<String, Set<TaggedElem>> generateTagGroups(ModelInterface.PrintRest printRest) throws ClassNotFoundException, SQLException;
    public Map<String, Set<TaggedElem>> generateTagCombination(String filterTagCombStr, ModelInterface.PrintRest printRest) throws TagCombinationException, ClassNotFoundException, SQLException;
    public Set<TaggedElem> getElemsForTag(String tag, boolean checkForNegation) throws TagCombinationException, ClassNotFoundException, SQLException;
    public Set<String> getAllTags() throws ClassNotFoundException, SQLException;
}
