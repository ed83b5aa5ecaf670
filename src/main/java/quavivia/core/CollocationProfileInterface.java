/*
 * Extends the KWIC store contract with a profile's collocation partners and its collocation
 * clusters, singly or all.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface CollocationProfileInterface<T extends KwicInterface> extends KwicStoreInterface<T> {
    
    List<String> getCollocPartners() throws SQLException;
    
    CollocationCluster getCluster(Long clID) throws SQLException;
    
    Set<CollocationCluster> getAllClusters() throws SQLException;
}
