/*
 * Gives the rest of the program its access to one embedded H2 database, kept at the path passed to
 * the constructor. Most methods open their own JDBC connection from that path, run prepared SQL
 * against the twelve mwx_ tables, turn rows into core objects such as Kwic, WVPattern, Filler,
 * FillerTable and CollocationCluster, and close the connection in a finally block. Most reads
 * connect with ACCESS_MODE_DATA=r. Multi-step writes turn auto-commit off, set a savepoint, commit
 * at the end and roll back to it on failure, while private _noCommit helpers work inside the
 * caller's transaction. The constructor must run first: it creates the schema or checks it, and
 * the check-and-repair methods add columns that older database files lack.
 */
package quavivia.dao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import quavivia.control.ModelInterface.KwicStoreType;
import quavivia.core.CollocationCluster;
import quavivia.core.CollocationKwic;
import quavivia.core.CollocationProfile;
import quavivia.core.Filler;
import quavivia.core.FillerTable;
import quavivia.core.Kwic;
import quavivia.core.KwicInterface;
import quavivia.core.MatchResult;
import quavivia.core.MatchResultInterface;
import quavivia.core.StoreEntry;
import quavivia.core.WVPattern;
import quavivia.core.WVPatternInterface;
import quavivia.core.WVPatternStoreInterface;

/**
 * DBAccess provides a collection of functions to access and perform operations
 * on the data stored in the database.
 * 
 */
public class DBAccess {

  /**
   * H2 database path that follows "jdbc:h2:" in every connection URL built here; read-only calls
   * append ";ACCESS_MODE_DATA=r" to it, and write calls use it bare.
   */
  private final String destDir;

  /**
   * Lower-case names of all twelve schema tables. tableCount matches the names reported by
   * information_schema against this set after lowercasing them, and initialize accepts either none
   * of them or exactly this many.
   */
  private final String[] tables = { "mwx_data_store", "mwx_kwic", "mwx_cluster",
      "mwx_wvpat", "mwx_filler", "mwx_fillertab", "mwx_rel_cluster_kwic", "mwx_rel_wvp_kwic",
      "mwx_rel_filler_kwic", "mwx_tag", "mwx_rel_cluster_tag", "mwx_rel_filler_tag" };

  /**
   * Rejects a null path, then registers the H2 driver, then creates or checks the schema through
   * initialize, and finally prints the table names. Any schema mismatch makes construction throw,
   * so no instance exists over a database whose table set is neither empty nor exactly the known
   * twelve.
   */
  public DBAccess(String destDir) throws ClassNotFoundException, SQLException, Exception {
    if (destDir == null) {
      throw new Exception("DB directory is null: " + destDir);
    }
    this.destDir = destDir;
    // Loading the driver class registers it with DriverManager so that "jdbc:h2:" URLs resolve;
    // initialize opens its first connection right after, so this step must come first. If H2 is
    // missing from the class path, this throws ClassNotFoundException.
    Class.forName("org.h2.Driver");
    initialize();
    showTables();
  }

  public String getDestDir() {
    return destDir;
  }

  /**
   * Counts the tables in the PUBLIC schema and how many of them bear a known name, and returns the
   * total. With H2's default settings, connecting read-write to a path with no database creates an
   * empty one, which yields 0 here. Example: the twelve known tables plus one extra give count 13
   * and match 12, so a bare Exception is thrown.
   */
  private int tableCount() throws Exception {
    int count = 0;
    int match = 0;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");

      String sql = "select table_name from information_schema.tables where table_schema='PUBLIC'";
      PreparedStatement stmt = conn.prepareStatement(sql);
      ResultSet res = stmt.executeQuery();
      Set<String> tabs = new HashSet<String>(Arrays.asList(tables));
      while (res.next()) {
        String tabname = res.getString(1);
        // H2 reports unquoted identifiers in upper case, e.g. MWX_KWIC, so each name is lowercased
        // before it is compared with the lower-case names in tables.
        if (tabs.contains(tabname.toLowerCase())) {
          match++;
        }
        count++;
      }
      // This check only catches extra, unknown tables. If a known table is missing, count stays
      // below tables.length, and initialize reports that case.
      if (count > match) {
        // unknown tables in the scheme
        throw new Exception();
      }

    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return count;
  }

  /**
   * This method checks whether the init file must be executed and creates the
   * tables in the h2 database if necessary
   * 
   * @throws Exception
   * @throws SQLException
   */
  public void initialize() throws Exception {
    // A count of 0 means a fresh database, so the init script runs once. Any other count must
    // equal tables.length: 12 passes silently, while 7 (a partial schema) throws SQLException. On
    // later starts the script is not run again, because all twelve tables already exist.
    int count = tableCount();
    if (count == 0) {
      // The path is relative, so it resolves against the process working directory. executeUpdate
      // sends the whole file to H2 in a single statement call.
      executeUpdate("conf/MuWex_init.txt");
    } else if (count != tables.length) {
      throw new SQLException();
    }
  }

  /**
   * Returns the IDs of the kwics that belong to store kwicStoreID and are linked to pattern
   * wvPatID in mwx_rel_wvp_kwic. The store is filtered through the kwic's own ds_id, not the
   * relation's, and the active flag is ignored. Gives an empty set when nothing matches. A null
   * argument fails with NullPointerException when setLong unboxes it.
   */
  public Set<Long> getWVPatternKwicMatchesIDs(Long kwicStoreID, Long wvPatID) throws SQLException {
    Connection conn = null;
    Set<Long> kwicMatches = new HashSet<Long>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select mwx_kwic.k_id from mwx_kwic" + " inner join mwx_rel_wvp_kwic"
          + " on mwx_kwic.k_id=mwx_rel_wvp_kwic.k_id where mwx_rel_wvp_kwic.wvp_id=?"
          + " and mwx_kwic.ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, wvPatID);
      stmt.setLong(2, kwicStoreID);
      ResultSet resultKwics = stmt.executeQuery();
      while (resultKwics.next()) {
        Long k_id = resultKwics.getLong(1);
        kwicMatches.add(k_id);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return kwicMatches;
  }

  /**
   * Uses the same join as getWVPatternKwicMatchesIDs, but maps each kwic ID to the raw matchfields
   * string of its relation row. When onlyActive is true, the query adds active=1, so deactivated
   * kwics are left out. If one kwic had two relation rows for the pattern, the put of the later
   * row overwrites the earlier string.
   */
  public Map<Long, String> getWVPatternKwicMatchesIDsWithMatchPos(Long kwicStoreID, Long wvPatID,
      boolean onlyActive) throws SQLException {
    Connection conn = null;
    Map<Long, String> kwicMatches = new HashMap<Long, String>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "";
      if (onlyActive) {
        sql = "select mwx_kwic.k_id, mwx_rel_wvp_kwic.matchfields from mwx_kwic" + " inner join mwx_rel_wvp_kwic"
            + " on mwx_kwic.k_id=mwx_rel_wvp_kwic.k_id where mwx_rel_wvp_kwic.wvp_id=?"
            + " and mwx_kwic.ds_id=? and mwx_kwic.active=1;";
      } else {
        sql = "select mwx_kwic.k_id, mwx_rel_wvp_kwic.matchfields from mwx_kwic" + " inner join mwx_rel_wvp_kwic"
            + " on mwx_kwic.k_id=mwx_rel_wvp_kwic.k_id where mwx_rel_wvp_kwic.wvp_id=?"
            + " and mwx_kwic.ds_id=?;";
      }
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, wvPatID);
      stmt.setLong(2, kwicStoreID);
      ResultSet resultKwics = stmt.executeQuery();
      while (resultKwics.next()) {
        Long k_id = resultKwics.getLong(1);
        String matchF = resultKwics.getString(2);
        kwicMatches.put(k_id, matchF);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return kwicMatches;
  }

  /**
   * Returns the kwics of one store that no given pattern matches within that same store, as the
   * complement of the match sets. The subquery limits relation rows by the relation's ds_id, while
   * the outer query limits kwics by the kwic's ds_id.
   */
  public Set<Long> getNonMatchesForWVPats(Long kwicStoreID, Set<Long> wvPatIDs) throws SQLException {
    Connection conn = null;
    Set<Long> restKwics = new HashSet<Long>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select mwx_kwic.k_id \n" + "from mwx_kwic\n"
          + "where mwx_kwic.ds_id=?\n" + "and mwx_kwic.k_id not in\n"
          + "(select mwx_rel_wvp_kwic.k_id \n" + "from mwx_rel_wvp_kwic\n"
          + "where mwx_rel_wvp_kwic.ds_id=? and(";
      // The loop adds one "wvp_id=? OR" per pattern and the closing term is FALSE; with three IDs
      // this gives "a OR b OR c OR FALSE", so the placeholder count is always wvPatIDs.size(); an
      // empty set leaves every kwic of the store.
      for (int i = 0; i < wvPatIDs.size(); i++) {
        sql += "mwx_rel_wvp_kwic.wvp_id=? OR ";
      }
      sql += "FALSE));";
      // Prints the whole generated SQL to standard output on every call.
      System.out.println("RESTKWICS: " + sql);

      PreparedStatement stmt = conn.prepareStatement(sql);
      // The store ID fills both the outer and the subquery placeholder, so pattern IDs start at
      // index 3. Example: two patterns bind indices 3 and 4, which matches the two "wvp_id=?"
      // terms built above. Their order does not matter because the terms are ORed.
      stmt.setLong(1, kwicStoreID);
      stmt.setLong(2, kwicStoreID);
      int i = 3;
      for (Long wvPatID : wvPatIDs) {
        stmt.setLong(i, wvPatID);
        i++;
      }

      ResultSet resultKwics = stmt.executeQuery();
      while (resultKwics.next()) {
        Long k_id = resultKwics.getLong(1);
        restKwics.add(k_id);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return restKwics;
  }

  /**
   * Returns every kwic ID linked to one filler, read from the relation table alone. The IDs are
   * not limited by store or by the active flag, and an unknown filler gives an empty set.
   */
  public Set<Long> getFillerKwicMatchesIDs(Long fillerID) throws SQLException {
    Connection conn = null;
    Set<Long> kwicMatches = new HashSet<Long>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select k_id from mwx_rel_filler_kwic where f_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, fillerID);
      ResultSet resultKwics = stmt.executeQuery();
      while (resultKwics.next()) {
        Long k_id = resultKwics.getLong(1);
        kwicMatches.add(k_id);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return kwicMatches;
  }

  /**
   * Builds a Kwic object for each kwic of store kwicStoreID that pattern wvPatID matches, and
   * passes this instance to each one. The cast to T is unchecked, so a caller typed for a
   * KwicInterface other than Kwic gets a ClassCastException only when it uses an element. An
   * active value of 0 gives an inactive kwic; any other value counts as active.
   */
  public <T extends KwicInterface> Set<T> getWVPatternKwicMatches(Long wvPatID, Long kwicStoreID)
      throws SQLException {
    Connection conn = null;
    Set<T> kwicMatches = new HashSet<T>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select k.k_id, k.ds_id, k.sigle, k.surf, k.active from mwx_kwic k"
          + " inner join mwx_rel_wvp_kwic relwvp" + " on k.k_id=relwvp.k_id" + " where relwvp.wvp_id=?"
          + " and k.ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, wvPatID);
      stmt.setLong(2, kwicStoreID);
      ResultSet resultKwics = stmt.executeQuery();
      while (resultKwics.next()) {
        Long k_id = resultKwics.getLong(1);
        Long ds_id = resultKwics.getLong(2);
        String sigle = resultKwics.getString(3);
        // surf is read as a Clob here. Its whole length is copied with the 1-based getSubString,
        // and free releases the Clob's resources afterwards. A null column leaves the empty
        // string.
        Clob surfClob = resultKwics.getClob(4);
        String surf = "";
        if (surfClob != null) {
          int len = (int) surfClob.length();
          surf = surfClob.getSubString(1, len);
          surfClob.free();
        }
        int active = resultKwics.getInt(5);
        boolean isActive = true;
        if (active == 0) {
          isActive = false;
        }
        @SuppressWarnings("unchecked")
        T k = (T) new Kwic(k_id, ds_id, surf, sigle, isActive, this);
        k.setID(k_id);
        kwicMatches.add(k);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return kwicMatches;
  }

  /**
   * Groups every kwic that one pattern matches by the store the kwic belongs to. Example: rows
   * (k5, store 1), (k6, store 1) and (k9, store 2) give {1: {5, 6}, 2: {9}}. An unmatched pattern
   * gives an empty map.
   */
  public Map<Long, Set<Long>> getWVPatternAllKwicMatches(Long wvPatID) throws SQLException {
    Connection conn = null;
    Map<Long, Set<Long>> kwicMatches = new HashMap<Long, Set<Long>>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select mwx_kwic.k_id, mwx_kwic.ds_id from mwx_kwic" + " inner join mwx_rel_wvp_kwic"
          + " on mwx_kwic.k_id=mwx_rel_wvp_kwic.k_id where mwx_rel_wvp_kwic.wvp_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, wvPatID);
      ResultSet resultKwics = stmt.executeQuery();
      while (resultKwics.next()) {
        Long k_id = resultKwics.getLong(1);
        Long ds_id = resultKwics.getLong(2);
        // A fresh set is made for each row but is kept only the first time a store appears; after
        // that the set already in the map is reused.
        Set<Long> kwicHits = new HashSet<Long>();
        if (kwicMatches.containsKey(ds_id)) {
          kwicHits = kwicMatches.get(ds_id);
        }
        kwicHits.add(k_id);
        kwicMatches.put(ds_id, kwicHits);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return kwicMatches;
  }

  /**
   * Splits a pattern's matches within one profile by cluster. profile.getID() is bound as the
   * kwic's ds_id, so the profile's ID must be its store ID. A kwic that sits in two clusters is
   * added under both. Each cluster key is whatever profile.getCluster returns for the cl_id of the
   * row.
   */
  public Map<CollocationCluster, Set<Long>> getWVPatternKwicMatchesPerCluster(
      CollocationProfile<CollocationKwic> profile, Long wvPatID) throws SQLException {
    Connection conn = null;
    Map<CollocationCluster, Set<Long>> matchMap = new HashMap<CollocationCluster, Set<Long>>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select k.k_id, relcl.cl_id from mwx_kwic k " + "inner join mwx_rel_wvp_kwic relwvp "
          + "  on k.k_id=relwvp.k_id " + "inner join mwx_rel_cluster_kwic relcl "
          + "  on k.k_id=relcl.k_id where k.ds_id=? and relwvp.wvp_id=?";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, profile.getID());
      stmt.setLong(2, wvPatID);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long k_id = result.getLong(1);
        Long cl_id = result.getLong(2);
        CollocationCluster cluster = profile.getCluster(cl_id);
        Set<Long> kwicIDs = new HashSet<Long>();
        if (matchMap.containsKey(cluster)) {
          kwicIDs = matchMap.get(cluster);
        }
        kwicIDs.add(k_id);
        matchMap.put(cluster, kwicIDs);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return matchMap;
  }

  /**
   * Returns the pattern ID for an exact surface string, or -1 when no row has that surface. If
   * several rows share the surface, the last row read wins, and without ORDER BY the SQL does not
   * fix which one that is.
   */
  public Long getStoreIDofWVPatternSurface(String surface) throws SQLException {
    Connection conn = null;
    Long id = -1L;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select wvp_id from mwx_wvpat where surf=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setString(1, surface);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        id = result.getLong(1);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return id;
  }

  /**
   * Returns the stored pattern as a WVPattern with its database ID set, or null if the ID is
   * unknown. The cast to T is unchecked, so the caller's type must accept a WVPattern.
   */
  @SuppressWarnings("unchecked")
  public <T extends WVPatternInterface> T getWVPatStoreElem(Long id) throws SQLException {
    T wvPat = null;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select surf from mwx_wvpat where wvp_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        String surf = result.getString(1);
        wvPat = (T) new WVPattern(surf, this);
        wvPat.setID(id);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return wvPat;
  }

  /**
   * Inserts one pattern surface and returns the key the database generated for it. The connection
   * stays in auto-commit mode, so the row is stored as soon as executeUpdate returns. No lookup
   * for an existing row with the same surface is made here.
   */
  public <T extends WVPatternInterface> Long insertWVPattern(T elem) throws SQLException {
    Connection conn = null;
    Long wvp_id = -1L;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "insert into mwx_wvpat (surf) values (?)";
      PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      stmt.setString(1, elem.getSurface());
      stmt.executeUpdate();
      ResultSet keyres = stmt.getGeneratedKeys();
      keyres.next(); // only one key should result
      wvp_id = keyres.getLong(1); // auto generated key is in column 1
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return wvp_id;
  }

  /**
   * Removes a pattern and everything that hangs off it, using the caller's connection and without
   * committing. It first removes each of the pattern's filler tables through
   * deleteFillerTable_noCommit, then its kwic relations, and last the pattern row, so child rows
   * go before the row they refer to. Callers commit or roll back the whole unit themselves.
   */
  private void deleteWVPat_noCommit(Long wvp_id, Connection conn) throws SQLException {
    String sql = "select ft_id from mwx_fillertab where wvp_id=?";
    PreparedStatement stmt = conn.prepareStatement(sql);
    stmt.setLong(1, wvp_id);
    ResultSet result = stmt.executeQuery();
    // Each filler table is deleted while this result set is still open. The helper prepares its
    // own statements, so iterating over this set is not disturbed.
    while (result.next()) {
      Long ft_id = result.getLong(1);
      deleteFillerTable_noCommit(ft_id, conn);
    }

    sql = "delete from mwx_rel_wvp_kwic where wvp_id=?";
    stmt = conn.prepareStatement(sql);
    stmt.setLong(1, wvp_id);
    stmt.executeUpdate();

    sql = "delete from mwx_wvpat where wvp_id=?";
    stmt = conn.prepareStatement(sql);
    stmt.setLong(1, wvp_id);
    stmt.executeUpdate();
  }

  /**
   * Deletes a wvPattern together with its filler tables and kwic relations.
   * 
   * @param id
   * @throws SQLException
   */
  public void deleteWVPatStoreElem(Long id) throws SQLException {
    // Deletes one pattern with its filler tables and kwic relations in a single transaction. The
    // savepoint is set right after auto-commit is turned off, so rolling back to it undoes every
    // delete made here. The exception is then passed to the caller.
    Connection conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();
    try {
      deleteWVPat_noCommit(id, conn);
      conn.commit();
    } catch (Exception e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Deletes one filler table with its fillers and their relations, then commits. If a step fails,
   * deleteFillerTable_noCommit has already rolled back to its own savepoint and rethrown, so the
   * exception skips the commit and the finally block closes the connection.
   */
  public void deleteFillerTable(Long ft_id) throws SQLException {
    Connection conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();
    try {
      deleteFillerTable_noCommit(ft_id, conn);
      conn.commit();
    } finally {
      try {
        conn.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sets its own savepoint and does not commit; the caller owns the transaction. On failure it
   * rolls back only to its own savepoint and rethrows.
   */
  private void deleteFillerTable_noCommit(Long ft_id, Connection conn) throws SQLException {
    // The savepoint is local to this call, so several filler tables deleted in one caller
    // transaction each undo only their own partial work before the exception passes on. For each
    // filler of the table, its kwic relations go first, then its tag relations, then the filler
    // row itself; the filler table row is deleted last.
    Savepoint save1 = conn.setSavepoint();
    try {
      String sql = "select f_id from mwx_filler where ft_id=?";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ft_id);
      ResultSet result = stmt.executeQuery();
      // stmt is rebound to new delete statements inside the loop. The select's ResultSet belongs
      // to the first statement object, which is not closed here, so iteration continues over all
      // fillers.
      while (result.next()) {
        Long f_id = result.getLong(1);
        sql = "delete from mwx_rel_filler_kwic where f_id=?";
        stmt = conn.prepareStatement(sql);
        stmt.setLong(1, f_id);
        stmt.executeUpdate();

        sql = "delete from mwx_rel_filler_tag where f_id=?";
        stmt = conn.prepareStatement(sql);
        stmt.setLong(1, f_id);
        stmt.executeUpdate();

        sql = "delete from mwx_filler where f_id=?";
        stmt = conn.prepareStatement(sql);
        stmt.setLong(1, f_id);
        stmt.executeUpdate();
      }

      sql = "delete from mwx_fillertab where ft_id=?";
      stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ft_id);
      stmt.executeUpdate();

    } catch (Exception e) {
      conn.rollback(save1);
      throw e;
    }
  }

  /**
   * count(*) always returns exactly one row, so the -1 start value is replaced by the number of
   * patterns, which is 0 for an empty table.
   */
  public int getWVPatStoreSize() throws SQLException {
    Connection conn = null;
    int size = -1;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select count(*) from mwx_wvpat;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        size = result.getInt(1);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return size;
  }

  /**
   * Loads every pattern as a WVPattern with its database ID set. The set is empty when there are
   * no patterns. The unchecked cast means T must be a type that WVPattern satisfies.
   */
  public <T extends WVPatternInterface> Set<T> getWVPatStoreElems() throws SQLException {
    Set<T> elems = new HashSet<>();
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select wvp_id, surf from mwx_wvpat;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long wvp_id = result.getLong(1);
        String surf = result.getString(2);
        WVPatternInterface wvPat = new WVPattern(surf, this);
        wvPat.setID(wvp_id);
        @SuppressWarnings("unchecked")
        T wvPatT = (T) wvPat;
        elems.add(wvPatT);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return elems;
  }

  /**
   * Returns only the IDs of all stored patterns, without building pattern objects.
   */
  public Set<Long> getWVPatStoreElementIDs() throws SQLException {
    Set<Long> elems = new HashSet<>();
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select wvp_id from mwx_wvpat;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long wvp_id = result.getLong(1);
        elems.add(wvp_id);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return elems;
  }

  /**
   * Retrieves the IDs of the WVPatterns related to this kwic.
   * 
   * @param k_id
   * @return
   * @throws SQLException
   */
  public Set<Long> getKwicWVPatternIDs(Long k_id) throws SQLException {
    Connection conn = null;
    Set<Long> wvPatIDs = new HashSet<Long>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      // The lookup uses k_id alone, so the result covers the patterns linked to this kwic without
      // any store filter.
      String sql = "select wvp_id from mwx_rel_wvp_kwic where k_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, k_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        wvPatIDs.add(result.getLong(1));
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return wvPatIDs;
  }

  /**
   * Reads the relation row of one kwic and one pattern and turns it into a MatchResult, or returns
   * null if no row exists. matchfields is split on runs of spaces and each piece is parsed as an
   * int, so "2 3  5" gives [2, 3, 5]. A leading space produces an empty first piece, and
   * Integer.parseInt then throws NumberFormatException, which is passed on.
   */
  public MatchResultInterface getKwicMatchResult(Long wvp_id, Long k_id) throws SQLException,
      NumberFormatException {
    Connection conn = null;
    MatchResultInterface matchRes = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select matchfields, free_match, sent_border"
          + " from mwx_rel_wvp_kwic where k_id=? and wvp_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, k_id);
      stmt.setLong(2, wvp_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        String matchfields = result.getString(1);
        String freeMStr = result.getString(2);
        String sentBStr = result.getString(3);
        List<Integer> posVec = new ArrayList<Integer>();
        for (String p : matchfields.split("\\ +")) {
          posVec.add(Integer.parseInt(p));
        }
        boolean freeM = false;
        // Only the exact string "T" means true; "F" or any other value gives false, matching the
        // "T"/"F" strings written by insertWVPatMatches.
        if (freeMStr.equals("T")) {
          freeM = true;
        }
        boolean sentB = false;
        if (sentBStr.equals("T")) {
          sentB = true;
        }
        // The MatchResult constructor takes the sentence-border flag before the free-match flag,
        // the reverse of the column order in the select.
        matchRes = new MatchResult(posVec, sentB, freeM);
      }
    } catch (NumberFormatException | SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return matchRes;
  }

  /**
   * 
   * @param wvp_id
   * @param k_ids
   * @return a map of kwic IDs and MatchResults for a group of kwic IDs
   * @throws SQLException
   * @throws NumberFormatException
   */
  public Map<Long, MatchResultInterface> getMatchResultsForKwicGroup(Long wvp_id, Set<Long> k_ids)
      throws SQLException, NumberFormatException {
    // Runs one query per kwic ID over a single connection, and stores each kwic's result under its
    // ID. A kwic with no relation to the pattern gets no entry, so the map can be smaller than
    // k_ids. An empty set of IDs gives an empty map without any query.
    Connection conn = null;
    Map<Long, MatchResultInterface> res = new HashMap<Long, MatchResultInterface>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      for (Long k_id : k_ids) {
        String sql = "select matchfields, free_match, sent_border"
            + " from mwx_rel_wvp_kwic where k_id=? and wvp_id=?;";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setLong(1, k_id);
        stmt.setLong(2, wvp_id);
        ResultSet result = stmt.executeQuery();
        while (result.next()) {
          String matchfields = result.getString(1);
          String freeMStr = result.getString(2);
          String sentBStr = result.getString(3);
          List<Integer> posVec = new ArrayList<Integer>();
          for (String p : matchfields.split("\\ +")) {
            posVec.add(Integer.parseInt(p));
          }
          boolean freeM = false;
          if (freeMStr.equals("T")) {
            freeM = true;
          }
          boolean sentB = false;
          if (sentBStr.equals("T")) {
            sentB = true;
          }
          res.put(k_id, new MatchResult(posVec, sentB, freeM));
        }
      }
      // The connection is closed here on success and again in finally. Calling close on a JDBC
      // connection that is already closed has no effect.
      conn.close();
    } catch (NumberFormatException | SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return res;
  }
  
  
  /**
   * Works like getMatchResultsForKwicGroup, but joins mwx_kwic and requires active=1. Inactive
   * kwics are therefore missing from the map, in the same way as kwics without a match.
   */
  public Map<Long, MatchResultInterface> getMatchResultsForKwicGroup_activeOnly(Long wvp_id, Set<Long> k_ids)
      throws SQLException, NumberFormatException {
    Connection conn = null;
    Map<Long, MatchResultInterface> res = new HashMap<Long, MatchResultInterface>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      for (Long k_id : k_ids) {
        String sql = "select matchfields, free_match, sent_border"
            + " from mwx_rel_wvp_kwic rel inner join mwx_kwic k "
            + "on rel.k_id=k.k_id where k.active=1 and rel.k_id=? and rel.wvp_id=?;";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setLong(1, k_id);
        stmt.setLong(2, wvp_id);
        ResultSet result = stmt.executeQuery();
        while (result.next()) {
          String matchfields = result.getString(1);
          String freeMStr = result.getString(2);
          String sentBStr = result.getString(3);
          List<Integer> posVec = new ArrayList<Integer>();
          for (String p : matchfields.split("\\ +")) {
            posVec.add(Integer.parseInt(p));
          }
          boolean freeM = false;
          if (freeMStr.equals("T")) {
            freeM = true;
          }
          boolean sentB = false;
          if (sentBStr.equals("T")) {
            sentB = true;
          }
          res.put(k_id, new MatchResult(posVec, sentB, freeM));
        }
      }
      conn.close();
    } catch (NumberFormatException | SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return res;
  }

  
  /**
   * 
   * @param wvPatID
   * @param ds_id
   * @param kwicMatches
   * @throws SQLException
   */
  public void insertWVPatMatches(Long wvPatID, Long ds_id,
      Map<KwicInterface, MatchResultInterface> kwicMatches) throws SQLException {
    // Writes one relation row for each kwic in the map, all in a single transaction: if any insert
    // throws SQLException, the rollback to save1 removes the rows already inserted. Flags are
    // stored as "T"/"F", and the position string must be space-separated ints, because
    // getKwicMatchResult parses it back that way. ds_id is written as given and is not checked
    // against the kwic's own store.
    Connection conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();

    try {
      for (KwicInterface kwic : kwicMatches.keySet()) {
        MatchResultInterface matchRes = kwicMatches.get(kwic);
        String sql = "insert into mwx_rel_wvp_kwic"
            + " (k_id, wvp_id, ds_id, matchfields, free_match, sent_border)"
            + " values (?, ?, ?, ?, ?, ?);";
        String freeMStr = "F";
        if (matchRes.isFreeMatch()) {
          freeMStr = "T";
        }
        String sentBStr = "F";
        if (matchRes.isSentenceBorder()) {
          sentBStr = "T";
        }
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setLong(1, kwic.getID());
        stmt.setLong(2, wvPatID);
        stmt.setLong(3, ds_id);
        stmt.setString(4, matchRes.getPositionVecString());
        stmt.setString(5, freeMStr);
        stmt.setString(6, sentBStr);
        stmt.executeUpdate();
      }
      conn.commit();
      conn.close();
    } catch (SQLException e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 
   * @param wvPatID
   * @param kwicID
   * @param dsID
   * @param matchRes
   * @throws SQLException
   */
  public void insertKwicWVPatMatch(Long wvPatID, Long kwicID, Long dsID,
      MatchResultInterface matchRes) throws SQLException {
    // Stores a single kwic-pattern match in its own transaction. It uses the same encoding as
    // insertWVPatMatches: position string in matchfields, and "T"/"F" for free match and sentence
    // border.
    Connection conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();
    try {
      String sql = "insert into mwx_rel_wvp_kwic"
          + " (k_id, wvp_id, ds_id, matchfields, free_match, sent_border)"
          + " values (?, ?, ?, ?, ?, ?);";
      String freeMStr = "F";
      if (matchRes.isFreeMatch()) {
        freeMStr = "T";
      }
      String sentBStr = "F";
      if (matchRes.isSentenceBorder()) {
        sentBStr = "T";
      }
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, kwicID);
      stmt.setLong(2, wvPatID);
      stmt.setLong(3, dsID);
      stmt.setString(4, matchRes.getPositionVecString());
      stmt.setString(5, freeMStr);
      stmt.setString(6, sentBStr);
      stmt.executeUpdate();
      conn.commit();
    } catch (SQLException e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 
   * @param wvPatID
   * @param kwicID
   * @throws SQLException
   */
  public void deleteKwicWVPatMatch(Long wvPatID, Long kwicID) throws SQLException {
    // Removes one kwic-pattern relation and commits. The pattern row stays even when this was its
    // last relation, whereas deleteAnnotationFromKwicGroup removes the pattern in that case.
    Connection conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();
    try {
      String sql = "delete from mwx_rel_wvp_kwic where k_id=? and wvp_id=?";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, kwicID);
      stmt.setLong(2, wvPatID);
      stmt.executeUpdate();
      conn.commit();
    } catch (SQLException e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 
   * @param wvp_id
   * @param k_id
   * @return <code>true</code> if exactly one relationship of k_id and wvp_id exists
   * @throws SQLException
   */
  public boolean containsKwicWVPatMatch(Long wvp_id, Long k_id) throws SQLException {
    // The answer is true only when the count is exactly 1; a count of 0 or of 2 or more both give
    // false.
    Connection conn = null;
    boolean contains = false;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select count(*) from mwx_rel_wvp_kwic where k_id=? and wvp_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, k_id);
      stmt.setLong(2, wvp_id);
      ResultSet result = stmt.executeQuery();
      int size = 0;
      while (result.next()) {
        size = result.getInt(1);
      }
      if (size == 1) {
        contains = true;
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return contains;
  }

  /**
   * 
   * @return a map of ID and StoreEntry objects
   * @throws SQLException
   */
  public Map<Long, StoreEntry> getStoreEntriesForDatabase() throws SQLException {
    // Lists every data store keyed by the ID of the StoreEntry built for it. The type column must
    // hold the exact name of a KwicStoreType constant; otherwise valueOf throws
    // IllegalArgumentException, which passes through the rethrow.
    Map<Long, StoreEntry> stores = new HashMap<Long, StoreEntry>();
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select ds_id, type, name from mwx_data_store;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long ds_id = result.getLong(1);
        KwicStoreType type = KwicStoreType.valueOf(result.getString(2));
        String name = result.getString(3);
        StoreEntry se = new StoreEntry(ds_id, name, type);
        stores.put(se.getID(), se);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return stores;
  }

  /**
   * Retrieves the number of inactive kwic objects for an element of type
   * 'type'
   * 
   * @param id
   * @param type
   *          wvpat, filler, cluster or store
   * @return number of inactive kwic objects within an element
   * @throws Exception
   */
  public int getNrOfInactiveKwics(Long id, String type) throws Exception {
    // type picks the relation table that links id to kwics: "wvpat", "filler" or "cluster". The
    // count covers joined kwics with active=0, while "store" counts mwx_kwic rows directly.
    // Example: type "filler" with id 7 counts the inactive kwics related to filler 7. Any other
    // type throws before a connection query runs, and a null type throws NullPointerException on
    // equals.
    int nrOfInactive = 0;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "";
      if (type.equals("wvpat")) {
        sql = "select count(*) from mwx_rel_wvp_kwic rel "
            + "inner join mwx_kwic k on  k.k_id=rel.k_id where k.active=0 and rel.wvp_id=?";
      } else if (type.equals("filler")) {
        sql = "select count(*) from mwx_rel_filler_kwic rel "
            + "inner join mwx_kwic k on  k.k_id=rel.k_id where k.active=0 and rel.f_id=?";
      } else if (type.equals("cluster")) {
        sql = "select count(*) from mwx_rel_cluster_kwic rel "
            + "inner join mwx_kwic k on  k.k_id=rel.k_id where k.active=0 and rel.cl_id=?";
      } else if (type.equals("store")) {
        sql = "select count(*) from mwx_kwic where active=0 and ds_id=?";
      } else {
        throw new Exception("Unknown type in getNrOfInactiveKwics: " + type);
      }
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        nrOfInactive = result.getInt(1);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return nrOfInactive;
  }

  /**
   * Debug dump of all data store rows to standard output. Errors are printed rather than thrown,
   * and the same applies to every showContent method below.
   */
  public void showContentOfDataStore() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_data_store ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select ds_id, type, header, name, focusword, uniq_focus, dat, corpus, query from mwx_data_store;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf(
            "ds_id: %s type: %s header: %s name: %s focusword: %s uniq_focus: %s dat: %s corpus: %s query: %s\n",
            result.getLong(1), result.getString(2), result.getString(3), result.getString(4),
            result.getString(5), result.getString(6), result.getString(7), result.getString(8),
            result.getString(9));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints the ID, store, sigle and surface of every kwic. The surface comes from a Clob and is
   * copied in full, as in getWVPatternKwicMatches.
   */
  public void showContentOfKwic() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_kwic ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select k_id, ds_id, sigle, surf from mwx_kwic;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        Clob surfClob = result.getClob(4);
        String surf = "";
        if (surfClob != null) {
          int len = (int) surfClob.length();
          surf = surfClob.getSubString(1, len);
          surfClob.free();
        }
        System.out.printf("ID: %s ds_ID: %s sigle: %s surf: %s\n", result.getLong(1),
            result.getLong(2), result.getString(3), surf);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints each cluster-kwic relation row with its store ID.
   */
  public void showContentOfRelClusterKwic() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_rel_cluster_kwic ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select k_id, cl_id, ds_id from mwx_rel_cluster_kwic;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("k_id: %s cl_id: %s ds_id: %s\n", result.getLong(1), result.getLong(2),
            result.getLong(3));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints the main columns of each cluster row. count, llr, f_left and f_right are all read with
   * getInt for the printout.
   */
  public void showContentOfCluster() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_cluster ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select cl_id, ds_id, name, count, llr, f_left, f_right, synpat, prim, com, tags from mwx_cluster;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf(
            "cl_id: %s, ds_id: %s, name: %s, count: %s, llr: %s, f_left: %s, f_right: %s,"
                + "  synpat: %s, prim: %s\n com: %s tags:%s",
            result.getLong(1), result.getLong(2), result.getString(3), result.getInt(4),
            result.getInt(5), result.getInt(6), result.getInt(7), result.getString(8),
            result.getString(9), result.getString(10), result.getString(11));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints the ID and surface of every stored pattern.
   */
  public void showContentOfWVPat() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_wvPat ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select wvp_id, surf from mwx_wvpat;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("wvp_id: %s, surf: %s\n", result.getLong(1), result.getString(2));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

  }

  /**
   * Prints each filler with its table ID, frequency, share, tags and comment.
   */
  public void showContentOfFiller() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_filler ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select f_id, ft_id, surf, freq, perc, tags, com from mwx_filler;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("f_id: %s ft_id: %s surf: %s freq: %s perc: %s tags: %s com: %s\n",
            result.getLong(1), result.getLong(2), result.getString(3), result.getInt(4),
            result.getDouble(5), result.getString(6), result.getString(7));

      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints each filler table with its pattern, store and raw varpos string.
   */
  public void showContentOfFillerTab() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_fillertab ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select ft_id, wvp_id, ds_id, varpos from mwx_fillertab;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("ft_id: %s wvp_id: %s ds_id: %s varpos: %s\n", result.getLong(1),
            result.getLong(2), result.getLong(3), result.getString(4));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints every row of the tag table.
   */
  public void showContentOfTag() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_tag ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select t_id, name, descr from mwx_tag;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("t_id: %s name: %s descr: %s\n", result.getLong(1), result.getString(2),
            result.getString(3));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints each kwic-pattern relation with its matchfields string. The two flag columns are not
   * printed.
   */
  public void showContentRelWvpKwic() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_rel_wvp_kwic ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select k_id, wvp_id, ds_id, matchfields from mwx_rel_wvp_kwic;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("k_id: %s wvp_id: %s ds_id: %s matchfields: %s\n", result.getLong(1),
            result.getLong(2), result.getLong(3), result.getString(4));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints each filler-kwic relation row.
   */
  public void showContentRelFillerKwic() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_rel_filler_kwic ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select k_id, f_id, ds_id from mwx_rel_filler_kwic;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("k_id: %s f_id: %s ds_id:%s\n", result.getLong(1), result.getLong(2),
            result.getLong(3));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints each cluster-tag relation row.
   */
  public void showContentRelClusterTag() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_rel_cluster_tag ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select t_id, cl_id from mwx_rel_cluster_tag;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("t_id: %s cl_id: %s\n", result.getLong(1), result.getLong(2));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints each filler-tag relation row.
   */
  public void showContentRelFillerTag() {
    Connection conn = null;
    System.out.println("---------------- TAB mwx_rel_filler_tag ----------------");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String showContent = "select t_id, f_id from mwx_rel_filler_tag;";
      ResultSet result = stmt.executeQuery(showContent);
      while (result.next()) {
        System.out.printf("t_id: %s f_id: %s\n", result.getLong(1), result.getLong(2));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Reads a stream line by line in the given charset and joins the lines without separators, so
   * "a\nb" becomes "ab". The reader closes the stream through try-with-resources, and the result
   * is also printed.
   */
  private String convert(InputStream inputStream, Charset charset) throws IOException {

    StringBuilder stringBuilder = new StringBuilder();
    String line = null;
    try (BufferedReader bufferedReader = new BufferedReader(
        new InputStreamReader(inputStream, charset))) {
      while ((line = bufferedReader.readLine()) != null) {
        stringBuilder.append(line);
      }
    }
    System.out.println("converted string: " + stringBuilder.toString());
    return stringBuilder.toString();
  }

  /**
   * Runs the whole file content as a single statement. Errors go to the caller.
   */
  public void executeUpdate(String filename) throws Exception {
    // Opens a read-write connection with auto-commit on, so the statement takes effect without an
    // explicit commit.
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      Statement stmt = conn.createStatement();

      String insertTestData = readFile(filename);
      stmt.executeUpdate(insertTestData);

    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Reads a UTF-8 text file line by line and appends "\n" after each line, so line breaks in the
   * file are kept (unlike convert). A missing file throws FileNotFoundException to the caller.
   * Errors while closing are ignored.
   */
  private String readFile(String filename) throws Exception {
    StringBuilder res = new StringBuilder();
    FileInputStream inputStream = null;
    Scanner sc = null;
    try {
      inputStream = new FileInputStream(filename);
      sc = new Scanner(inputStream, "UTF8");
      while (sc.hasNextLine()) {
        res.append(sc.nextLine()).append("\n");
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
          if (sc != null) {
            sc.close();
          }
        } catch (Exception e) {
          /* safely ignored */ }
      }
    }
    return res.toString();
  }

  /**
   * Deletes all entries that are related to one entry in the data store
   *
   * @param ds_id
   */
  public void deleteDataStore(Long ds_id) throws SQLException {
    // Removes one data store and every row that depends on it in a single transaction, in
    // child-before-parent order. The order is: cluster relations, clusters, the store's filler
    // tables, its pattern relations, patterns left with no match anywhere, its kwics, and last the
    // store row. Example: a pattern matched in stores 1 and 2 keeps its store-2 relations and
    // survives deletion of store 1; a pattern matched only in store 1 is deleted.
    Connection conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();

    try {
      // retrieve all wvPats that match kwics of this store
      Map<Long, Integer> wvPatMatches = getKwicStoreGetAllWVPatCounts(ds_id);

      // delete relation and cluster tables before wvPats
      String deleteClRel = "delete from mwx_rel_cluster_kwic where ds_id=?";
      PreparedStatement stmt = conn.prepareStatement(deleteClRel);
      stmt.setLong(1, ds_id);
      stmt.executeUpdate();

      String deleteCluster = "delete from mwx_cluster where ds_id=?";
      stmt = conn.prepareStatement(deleteCluster);
      stmt.setLong(1, ds_id);
      stmt.executeUpdate();

      // the store's filler tables go with their fillers, also where the wvPat stays
      String getFillerTabs = "select ft_id from mwx_fillertab where ds_id=?";
      stmt = conn.prepareStatement(getFillerTabs);
      stmt.setLong(1, ds_id);
      ResultSet resFT = stmt.executeQuery();
      while (resFT.next()) {
        // Filler tables are selected by the table's own ds_id, so they are removed here even when
        // their pattern survives because other stores still match it.
        deleteFillerTable_noCommit(resFT.getLong(1), conn);
      }

      String deleteWvpRel = "delete from mwx_rel_wvp_kwic where ds_id=?";
      stmt = conn.prepareStatement(deleteWvpRel);
      stmt.setLong(1, ds_id);
      stmt.executeUpdate();

      // Delete the wvPats that have no matches left.
      for (Long wvpID : wvPatMatches.keySet()) {
        // The count runs on the same connection as the uncommitted deletes above, so it already
        // excludes this store's relations. A result of 0 means nothing references the pattern any
        // more.
        String sql = "select count(*) from mwx_rel_wvp_kwic where wvp_id=?;";
        stmt = conn.prepareStatement(sql);
        stmt.setLong(1, wvpID);
        ResultSet resWVP = stmt.executeQuery();
        int count = 0;
        while (resWVP.next()) {
          count = resWVP.getInt(1);
        }
        if (count == 0) {
          deleteWVPat_noCommit(wvpID, conn);
        }
      }

      // delete kwic table
      String deleteKwics = "delete from mwx_kwic where ds_id=?";
      stmt = conn.prepareStatement(deleteKwics);
      stmt.setLong(1, ds_id);
      stmt.executeUpdate();

      // delete data_store table
      String deleteDS = "delete from mwx_data_store where ds_id=?";
      stmt = conn.prepareStatement(deleteDS);
      stmt.setLong(1, ds_id);
      stmt.executeUpdate();

      // everything's done and correct -> commit
      conn.commit();
    } catch (SQLException e) {
      e.printStackTrace();
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Stores a collocation profile in one transaction: the data store row, every kwic, every cluster
   * and each cluster-kwic relation. It returns the generated store ID. Keys of kwicStore are the
   * caller's own IDs, and the database assigns new ones, which kwicIdsOldToNew maps back. Every ID
   * in a cluster's getKwicIDs() must be a key of kwicStore; otherwise the lookup yields null and
   * setLong's unboxing throws NullPointerException.
   */
  public Long insertCollocProf(Map<Long, KwicInterface> kwicStore,
      Map<String, CollocationCluster> collocClusters, KwicStoreType type, String header,
      String name, String focusword, boolean uniq_focus, String date, String corpus, String query)
          throws SQLException {
    Connection conn = null;

    Long ds_id = null;
    conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();
    try {
      String insertDataStore = "insert into mwx_data_store"
          + " (type, header, name, focusword, uniq_focus, dat, corpus, query)"
          + " values (?, ?, ?, ?, ?, ?, ?, ?)";
      PreparedStatement stmt = conn.prepareStatement(insertDataStore,
          Statement.RETURN_GENERATED_KEYS);
      stmt.setString(1, type.name());
      stmt.setString(2, header);
      stmt.setString(3, name);
      stmt.setString(4, focusword);
      // The boolean is stored as "T" or "F", and getKwicStoreParams turns exactly "T" back into
      // true.
      String uniq = "F";
      if (uniq_focus) {
        uniq = "T";
      }
      stmt.setString(5, uniq);
      stmt.setString(6, date);
      stmt.setString(7, corpus);
      stmt.setString(8, query);
      stmt.executeUpdate();
      ResultSet keyres = stmt.getGeneratedKeys();
      keyres.next(); // only one key should result
      ds_id = keyres.getLong(1); // auto generated
      // key is in column 1

      // mapping between old ID (id in dataStore) and new one (from db)
      Map<Long, Long> kwicIdsOldToNew = new HashMap<Long, Long>();

      // insert all kwics of this dataStore
      for (Long kwicID : kwicStore.keySet()) {
        KwicInterface kwic = kwicStore.get(kwicID);
        String insertKwic = "insert into mwx_kwic (ds_id, sigle, surf, active) values (?, ?, ?, 1)";
        stmt = conn.prepareStatement(insertKwic, Statement.RETURN_GENERATED_KEYS);
        stmt.setLong(1, ds_id);
        stmt.setString(2, kwic.getSigle());
        // Insert parts of kwic with markup tags
        String kwicFields = kwic.getFields()[0] + "<bzg>" + kwic.getFields()[1] + "</bzg>"
            + kwic.getFields()[2];
        // getFields() must have at least three elements; the middle one is wrapped in <bzg> tags.
        // Example: {"the ", "dog", " ran"} is stored as "the <bzg>dog</bzg> ran". New kwics always
        // start active.
        stmt.setString(3, kwicFields);
        stmt.executeUpdate();
        keyres = stmt.getGeneratedKeys();
        keyres.next(); // only one key should result
        Long k_id = keyres.getLong(1); // auto generated key is in column 1
        kwicIdsOldToNew.put(kwicID, k_id);

      }

      // insert all clusters of this dataStore
      for (CollocationCluster clus : collocClusters.values()) {
        String insertClus = "insert into mwx_cluster"
            + " (ds_id, pos, name, count, llr, stat_type, f_left, f_right, "
            + "synpat, prim, com, tags, snr) " + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        stmt = conn.prepareStatement(insertClus, Statement.RETURN_GENERATED_KEYS);
        stmt.setLong(1, ds_id);
        stmt.setInt(2, clus.getPosition());
        stmt.setString(3, clus.getName());
        stmt.setInt(4, clus.getKwicCount());
        stmt.setDouble(5, clus.getStat());
        stmt.setString(6, clus.getStatType());
        stmt.setInt(7, clus.getFocusLeft());
        stmt.setInt(8, clus.getFocusRight());
        stmt.setString(9, clus.getSyntagPattern());
        // The primary flag uses the same "T"/"F" encoding, which getCollocProfClusters reads back
        // into prim.
        if (clus.isPrimary()) {
          stmt.setString(10, "T");
        } else {
          stmt.setString(10, "F");
        }
        stmt.setString(11, clus.getComment());
        stmt.setString(12, clus.getTagStr());
        stmt.setInt(13, clus.getSortNr());
        stmt.executeUpdate();
        keyres = stmt.getGeneratedKeys();
        keyres.next(); // only one key should result
        Long cl_id = keyres.getLong(1); // auto generated key is in column 1

        // insert relations between kwic and cluster
        // get all IDs of the kwic matched by the cluster
        for (Long kID : clus.getKwicIDs()) {
          // get the new kwic ID for this store
          String insertClusKwicRel = "insert into mwx_rel_cluster_kwic (k_id, cl_id, ds_id)"
              + " values (?, ?, ?);";
          stmt = conn.prepareStatement(insertClusKwicRel);
          // Cluster kwic IDs use the caller's numbering, so each one is translated into the key
          // the database generated for that kwic before the relation row is written.
          stmt.setLong(1, kwicIdsOldToNew.get(kID));
          stmt.setLong(2, cl_id);
          stmt.setLong(3, ds_id);
          stmt.executeUpdate();
        }
      }
      conn.commit();

    } catch (SQLException e) {
      System.out.println("Rollback!");
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return ds_id;
  }

  /**
   * Wraps insertKwicStore_noCommit in its own transaction. If the helper throws SQLException, the
   * rollback removes the store row and any kwics already inserted, and the exception is passed on.
   * Returns the new store ID.
   */
  public Long insertKwicStore(Map<Long, KwicInterface> kwicStore, KwicStoreType type, String header,
      String name, String focusword, boolean uniq_focus, String date, String corpus, String query)
          throws SQLException {
    Connection conn = null;
    Long ds_id = null;
    conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();

    try {
      ds_id = insertKwicStore_noCommit(kwicStore, type, header, name, focusword, uniq_focus, date,
          corpus, query, conn);

      conn.commit();
      conn.close();
    } catch (SQLException e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return ds_id;
  }

  /**
   * Inserts the store row and one active kwic per map value on the caller's connection, without
   * committing, and returns the generated store ID. Kwic keys are not fetched here, so the caller
   * learns the new kwic IDs only by reloading, for example through getKwicStoreElems. Map keys are
   * ignored.
   */
  private Long insertKwicStore_noCommit(Map<Long, KwicInterface> kwicStore, KwicStoreType type,
      String header, String name, String focusword, boolean uniq_focus, String date, String corpus,
      String query, Connection conn) throws SQLException {
    Long ds_id = null;
    conn.setAutoCommit(false);
    String insertDataStore = "insert into mwx_data_store"
        + " (type, header, name, focusword, uniq_focus, dat, corpus, query)"
        + " values (?, ?, ?, ?, ?, ?, ?, ?)";
    PreparedStatement stmt = conn.prepareStatement(insertDataStore, Statement.RETURN_GENERATED_KEYS);
    stmt.setString(1, type.name());
    stmt.setString(2, header);
    stmt.setString(3, name);
    stmt.setString(4, focusword);
    String uniq = "F";
    if (uniq_focus) {
      uniq = "T";
    }
    stmt.setString(5, uniq);
    stmt.setString(6, date);
    stmt.setString(7, corpus);
    stmt.setString(8, query);
    stmt.executeUpdate();
    ResultSet keyres = stmt.getGeneratedKeys();
    keyres.next(); // only one key should result
    ds_id = keyres.getLong(1); // auto generated key is in column 1

    // insert all kwics of this dataStore
    for (KwicInterface kwic : kwicStore.values()) {
      String insertKwic = "insert into mwx_kwic (ds_id, sigle, surf, active) values (?, ?, ?, 1)";
      stmt = conn.prepareStatement(insertKwic);
      stmt.setLong(1, ds_id);
      stmt.setString(2, kwic.getSigle());
      // Put together all kwic parts for insertion
      String kwicFields = kwic.getFields()[0] + "<bzg>" + kwic.getFields()[1] + "</bzg>"
          + kwic.getFields()[2];
      stmt.setString(3, kwicFields);
      stmt.executeUpdate();
    }
    return ds_id;
  }

  /**
   * Inserts one filler table for a pattern and store and returns its generated ID. varPosStr is
   * stored unchanged, and getFillerTableIDForVarPos finds the table again only by the exact same
   * string.
   */
  public Long insertFillerTable(Long wvPatID, Long kwicStoreID, String varPosStr)
      throws SQLException {
    Connection conn = null;
    Long ft_id = -1L;
    conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();
    try {
      String sql = "insert into mwx_fillertab (wvp_id, ds_id, varPos)" + " values (?, ?, ?)";
      PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      stmt.setLong(1, wvPatID);
      stmt.setLong(2, kwicStoreID);
      stmt.setString(3, varPosStr);

      stmt.executeUpdate();
      ResultSet keyres = stmt.getGeneratedKeys();
      keyres.next();
      // only one key should result
      ft_id = keyres.getLong(1); // auto generated key is in
      // column 1

      conn.commit();

    } catch (Exception e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return ft_id;
  }

  /**
   * Inserts one filler, starting with empty tags and comment, and links it to each given kwic
   * under the kwic's own store ID, all in one transaction. snr is not in the insert column list,
   * so the table's column default applies. Returns the new filler ID.
   */
  public Long insertFiller(Long ft_id, String surf, int freq, Float perc,
      Set<KwicInterface> kwics) throws SQLException {
    Connection conn = null;
    Long f_id = -1L;
    conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();

    try {
      String sql = "insert into mwx_filler (ft_id, surf, freq, perc, tags, com)"
          + " values (?, ?, ?, ?, ?, ?);";
      PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      stmt.setLong(1, ft_id);
      stmt.setString(2, surf);
      stmt.setInt(3, freq);
      stmt.setFloat(4, perc);
      stmt.setString(5, "");
      stmt.setString(6, "");
      stmt.executeUpdate();
      ResultSet keyres = stmt.getGeneratedKeys();
      keyres.next();
      // only one key should result
      f_id = keyres.getLong(1); // auto generated key is in
      // column 1

      // insert relations between kwic and filler
      for (KwicInterface k : kwics) {

        sql = "insert into mwx_rel_filler_kwic" + " (k_id, f_id, ds_id)" + " values (?, ?, ?);";
        stmt = conn.prepareStatement(sql);
        stmt.setLong(1, k.getID());
        stmt.setLong(2, f_id);
        stmt.setLong(3, k.getStoreID());
        stmt.executeUpdate();
      }

      conn.commit();

    } catch (Exception e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return f_id;
  }

  /**
   * Inserts one filler per surface form of a filler table, with its kwic relations, in one
   * transaction. freq is the size of the surface's kwic set, and perc is freq divided by
   * kwicGroupSize in float arithmetic: 3 kwics in a group of 12 give 0.25. A kwicGroupSize of 0
   * gives Infinity (or NaN for 0/0) rather than an exception.
   */
  public void insertAllFillers(Long ft_id, Map<String, Set<KwicInterface>> kwicsOfFiller,
      int kwicGroupSize) throws SQLException {
    Connection conn = null;
    Long f_id = -1L;
    conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();

    try {
      for (String surf : kwicsOfFiller.keySet()) {
        Set<KwicInterface> kwics = kwicsOfFiller.get(surf);
        int freq = kwics.size();

        Float perc = (float) freq / kwicGroupSize;
        String sql = "insert into mwx_filler (ft_id, surf, freq, perc, tags, com, snr)"
            + " values (?, ?, ?, ?, ?, ?, ?);";
        PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        stmt.setLong(1, ft_id);
        stmt.setString(2, surf);
        stmt.setInt(3, freq);
        stmt.setFloat(4, perc);
        stmt.setString(5, "");
        stmt.setString(6, "");
        stmt.setInt(7, 0);
        stmt.executeUpdate();
        ResultSet keyres = stmt.getGeneratedKeys();
        keyres.next();
        // only one key should result
        f_id = keyres.getLong(1); // auto generated key is in
        // column 1

        // insert relations between kwic and filler
        for (KwicInterface k : kwics) {

          sql = "insert into mwx_rel_filler_kwic" + " (k_id, f_id, ds_id)" + " values (?, ?, ?);";
          stmt = conn.prepareStatement(sql);
          stmt.setLong(1, k.getID());
          stmt.setLong(2, f_id);
          stmt.setLong(3, k.getStoreID());
          stmt.executeUpdate();
        }
      }

      conn.commit();
      conn.close();

    } catch (Exception e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Return the wvp ID of the filler table a filler belongs to.
   * 
   * @param f_id
   * @return
   * @throws SQLException
   */
  public Long getWVPatIdForFiller(Long f_id) throws SQLException {
    // Follows the filler to its filler table and returns that table's pattern ID, or -1 when the
    // filler is unknown.
    Long wvp_id = -1L;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select mwx_fillertab.wvp_id from mwx_fillertab inner join "
          + "mwx_filler on mwx_fillertab.ft_id=mwx_filler.ft_id where " + "mwx_filler.f_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, f_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        wvp_id = result.getLong(1);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return wvp_id;
  }

  /**
   * Get all fillers of a filler table.
   * 
   * @param ft_id
   * @return
   * @throws SQLException
   */
  public Set<Filler> getFillers(Long ft_id) throws SQLException {
    // Builds a Filler for every row of one filler table, with comment, tags and sort number, and
    // hands this instance to each. Gives an empty set for an unknown table.
    Set<Filler> elems = new HashSet<>();
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select f_id, surf, freq, perc, com, tags, snr from mwx_filler where ft_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ft_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long f_id = result.getLong(1);
        String surf = result.getString(2);
        Integer freq = result.getInt(3);
        Float perc = result.getFloat(4);
        String comment = result.getString(5);
        String tags = result.getString(6);
        Integer snr = result.getInt(7);
        Filler fill = new Filler(f_id, surf, freq, perc, comment, tags, snr, this);
        elems.add(fill);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return elems;
  }

  /**
   * This method counts, per WVPattern, the matching kwic entries of a kwic
   * store
   * 
   * @param ds_id
   *          Id of the respective kwic store
   * @return
   * @throws SQLException
   */
  public Map<Long, Integer> getKwicStoreGetAllWVPatCounts(Long ds_id) throws SQLException {
    // Counts relation rows per pattern for the kwics of one store. Example: rows (k1, P), (k2, P)
    // and (k2, Q) give {P: 2, Q: 1}. Patterns with no match in the store are absent, not 0.
    Connection conn = null;
    Map<Long, Integer> wvPatCounts = new HashMap<Long, Integer>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select mwx_kwic.k_id, mwx_rel_wvp_kwic.wvp_id from "
          + "mwx_kwic inner join mwx_rel_wvp_kwic on "
          + "mwx_kwic.k_id=mwx_rel_wvp_kwic.k_id where mwx_kwic.ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ds_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        @SuppressWarnings("unused")
        Long k_id = result.getLong(1);
        Long wvp_id = result.getLong(2);
        int count = 0;
        if (wvPatCounts.containsKey(wvp_id)) {
          count = wvPatCounts.get(wvp_id);
        }
        count++;
        wvPatCounts.put(wvp_id, count);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return wvPatCounts;
  }

  /**
   * Returns the data store's columns under the keys "type", "header", "name", "focusword",
   * "uniq_focus", "dat", "corpus" and "query". The map is empty when ds_id is unknown. type
   * becomes a KwicStoreType and uniq_focus a boolean ("T" means true), while the rest remain
   * strings. A null uniq_focus column throws NullPointerException on equals.
   */
  public Map<String, Object> getKwicStoreParams(Long ds_id) throws SQLException {
    Connection conn = null;
    Map<String, Object> params = new HashMap<String, Object>();

    conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();
    try {
      String sql = "select type, header, name, focusword, uniq_focus, dat, corpus, query "
          + "from mwx_data_store where ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ds_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        params.put("type", KwicStoreType.valueOf(result.getString(1)));
        params.put("header", result.getString(2));
        params.put("name", result.getString(3));
        params.put("focusword", result.getString(4));
        boolean uniq = false;
        String uniqStr = result.getString(5);
        if (uniqStr.equals("T")) {
          uniq = true;
        }
        params.put("uniq_focus", uniq);
        params.put("dat", result.getString(6));
        params.put("corpus", result.getString(7));
        params.put("query", result.getString(8));

      }
      // The transaction here wraps only a select, so commit and rollback change no data.
      conn.commit();
    } catch (Exception e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return params;

  }

  /**
   * count(*) returns one row, so an unknown store gives 0, never the -1 start value.
   */
  public int getStoreSize(Long ds_id) throws SQLException {
    Connection conn = null;
    int size = -1;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select count(*) from mwx_kwic where ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ds_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        size = result.getInt(1);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return size;
  }

  /**
   * Loads all kwics of one store as Kwic objects, with the active flag mapped as 0 = inactive.
   * Unlike getWVPatternKwicMatches, surf is read with getString here.
   */
  public <T extends KwicInterface> Set<T> getKwicStoreElems(Long ds_id) throws SQLException {
    Set<T> elems = new HashSet<>();
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select k_id, sigle, surf, active from mwx_kwic where ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ds_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long k_id = result.getLong(1);
        String sigle = result.getString(2);
        String surf = result.getString(3);
        int active = result.getInt(4);
        boolean isActive = true;
        if (active == 0) {
          isActive = false;
        }
        @SuppressWarnings("unchecked")
        T k = (T) new Kwic(k_id, ds_id, surf, sigle, isActive, this);
        k.setID(k_id);
        elems.add(k);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return elems;
  }

  /**
   * Returns the kwic IDs of one store, or an empty set for an unknown store.
   */
  public Set<Long> getKwicStoreElementIDs(Long ds_id) throws SQLException {
    Set<Long> ids = new HashSet<>();
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select k_id from mwx_kwic where ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ds_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long k_id = result.getLong(1);
        ids.add(k_id);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return ids;
  }

  /**
   * Returns the names of the store's clusters, one per row and duplicates kept. Without ORDER BY,
   * the list order is whatever order the database returns the rows in.
   */
  public List<String> getCollocProfCollocPartners(Long ds_id) throws SQLException {
    Connection conn = null;
    List<String> collPartners = new ArrayList<String>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select name from mwx_cluster where ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ds_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        collPartners.add(result.getString(1));
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return collPartners;
  }

  /**
   * Removes the relation between one pattern and each given kwic, in one transaction. If the
   * pattern then has no relation left in any store, it is deleted with its filler tables in the
   * same transaction. If any step fails, everything rolls back, including the relation deletes.
   */
  public void deleteAnnotationFromKwicGroup(Set<Long> kwicIDs, Long wvPatID,
      WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore) throws SQLException {
    Connection conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
    conn.setAutoCommit(false);
    Savepoint save1 = conn.setSavepoint();
    try {
      for (Long k_id : kwicIDs) {

        String sql = "delete from mwx_rel_wvp_kwic where k_id=? and wvp_id=?;";
        PreparedStatement stmt = conn.prepareStatement(sql);

        stmt.setLong(1, k_id);
        stmt.setLong(2, wvPatID);
        stmt.executeUpdate();

      }

      String sql = "select count(*) from mwx_rel_wvp_kwic where wvp_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, wvPatID);
      ResultSet result = stmt.executeQuery();
      int count = 0;
      while (result.next()) {
        count = result.getInt(1);
      }
      // The count is read on the transaction's own connection, so it already reflects the deletes
      // above.
      if (count == 0) {
        // wvPat has no assignments left
        deleteWVPat_noCommit(wvPatID, conn);
      }

      conn.commit();
    } catch (SQLException e) {
      conn.rollback(save1);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the filler of one filler table with exactly this surface, or null if there is none. If
   * two fillers share the surface, the last row read wins.
   */
  public Filler getFillerForSurface(String surf, Long ft_id) throws SQLException {
    Filler fill = null;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select f_id, freq, perc, com, tags, snr from mwx_filler where ft_id=? "
          + "and surf=?";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ft_id);
      stmt.setString(2, surf);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long f_id = result.getLong(1);
        Integer freq = result.getInt(2);
        Float perc = result.getFloat(3);
        String comment = result.getString(4);
        String tags = result.getString(5);
        Integer snr = result.getInt(6);
        fill = new Filler(f_id, surf, freq, perc, comment, tags, snr, this);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return fill;
  }

  /**
   * Builds every cluster of one store. For each row it calls getCollocationClusterKwicIDs, which
   * opens a second connection while this result set is still open, so n clusters cost n + 1
   * queries. Kwic IDs are loaded with onlyActive false, so inactive kwics are included. prim is
   * true only for the exact string "T".
   */
  public Set<CollocationCluster> getCollocProfClusters(Long ds_id) throws SQLException {
    Connection conn = null;
    Set<CollocationCluster> clusters = new HashSet<CollocationCluster>();
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select cl_id, pos, name, count, llr, stat_type, f_left, f_right, synpat, prim, "
          + "com, tags, snr from mwx_cluster where ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ds_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long cl_id = result.getLong(1);
        int pos = result.getInt(2);
        String name = result.getString(3);
        int count = result.getInt(4);
        Double llr = result.getDouble(5);
        String stat_type = result.getString(6);
        int f_left = result.getInt(7);
        int f_right = result.getInt(8);
        String synpat = result.getString(9);
        String primStr = result.getString(10);
        boolean prim = false;
        if (primStr.equals("T")) {
          prim = true;
        }
        String comm = result.getString(11);
        String tags = result.getString(12);
        Integer snr = result.getInt(13);
        Set<Long> kwicIDs = getCollocationClusterKwicIDs(cl_id, false);
        CollocationCluster cl = new CollocationCluster(cl_id, ds_id, pos, name, synpat, f_left,
            f_right, llr, stat_type, count, prim, kwicIDs, comm, tags, snr, this);
        clusters.add(cl);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return clusters;
  }

  /**
   * Returns the kwic IDs of one cluster. With onlyActive, the query joins mwx_kwic and keeps only
   * rows with active=1; otherwise it reads the relation table alone. An unknown cluster gives an
   * empty set.
   */
  public Set<Long> getCollocationClusterKwicIDs(Long cl_id, boolean onlyActive)
      throws SQLException {
    Set<Long> clusterIDs = new HashSet<Long>();
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "";
      if (onlyActive) {
        sql = "select rel.k_id from mwx_rel_cluster_kwic rel inner join "
            + "mwx_kwic kwic on kwic.k_id=rel.k_id where rel.cl_id=? and kwic.active=1";
      } else {
        sql = "select k_id from mwx_rel_cluster_kwic where cl_id=?";
      }

      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, cl_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long k_id = result.getLong(1);
        clusterIDs.add(k_id);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return clusterIDs;
  }

  /**
   * Returns the clusters that contain one kwic, joined to mwx_cluster so each ID has an existing
   * cluster row. The query has no store filter.
   */
  public Set<Long> getCollocationKwicClusterIDs(Long k_id) throws SQLException {
    Set<Long> clusterIDs = new HashSet<Long>();
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select cl.cl_id from mwx_cluster cl inner join "
          + "mwx_rel_cluster_kwic relkwic " + "  on cl.cl_id=relkwic.cl_id where relkwic.k_id=?";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, k_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long cl_id = result.getLong(1);
        clusterIDs.add(cl_id);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return clusterIDs;
  }

  /**
   * Overwrites a filler's comment with auto-commit on. An unknown f_id updates no row and raises
   * no error; the update methods below behave the same way.
   */
  public void updateFillerComment(Long f_id, String comm) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "update mwx_filler set com=? where f_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setString(1, comm);
      stmt.setLong(2, f_id);
      stmt.executeUpdate();
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Overwrites a cluster's comment; the change is stored as soon as the update returns.
   */
  public void updateClusterComment(Long cl_id, String comm) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "update mwx_cluster set com=? where cl_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setString(1, comm);
      stmt.setLong(2, cl_id);
      stmt.executeUpdate();
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Replaces a cluster's tag string as a whole; mwx_rel_cluster_tag is not touched.
   */
  public void updateClusterTags(Long cl_id, String tagStr) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "update mwx_cluster set tags=? where cl_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setString(1, tagStr);
      stmt.setLong(2, cl_id);
      stmt.executeUpdate();
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sets a cluster's snr value directly. No other row is renumbered.
   */
  public void updateClusterSnr(Long cl_id, int snr) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "update mwx_cluster set snr=? where cl_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setInt(1, snr);
      stmt.setLong(2, cl_id);
      stmt.executeUpdate();
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Replaces a filler's tag string as a whole; mwx_rel_filler_tag is not touched.
   */
  public void updateFillerTags(Long f_id, String tagStr) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "update mwx_filler set tags=? where f_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setString(1, tagStr);
      stmt.setLong(2, f_id);
      stmt.executeUpdate();
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sets a filler's snr value directly, in auto-commit mode.
   */
  public void updateFillerSnr(Long f_id, int snr) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "update mwx_filler set snr=? where f_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setInt(1, snr);
      stmt.setLong(2, f_id);
      stmt.executeUpdate();
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Renames a data store; no other columns change.
   */
  public void updateStoreName(Long ds_id, String name) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "update mwx_data_store set name=? where ds_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setString(1, name);
      stmt.setLong(2, ds_id);
      stmt.executeUpdate();
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sets the active flag of many kwics with one prepared statement that is run as a batch. The
   * active != ? condition skips kwics that already hold the requested value, e.g. deactivating {4,
   * 5} where 5 is already 0 changes only 4. An empty set adds no batch entries.
   */
  public void updateKwicIsActiveForGroup(Set<Long> kwic_ids, boolean isActive) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      // skip kwics that already have the requested value
      String sql = "update mwx_kwic set active=? where k_id=? and mwx_kwic.active!=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      for (Long kwic_id : kwic_ids) {
        int actVal = 0;
        if (isActive) {
          actVal = 1;
        }
        stmt.setInt(1, actVal);
        stmt.setLong(2, kwic_id);
        stmt.setInt(3, actVal);
        stmt.addBatch();
      }
      stmt.executeBatch();
      System.out.println("Kwic Active (group) updated: " + isActive);
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sets one kwic's active flag to 1 or 0. Unlike the group version it has no inequality guard, so
   * the row is written even when its value is unchanged.
   */
  public void updateKwicIsActive(Long kwic_id, boolean isActive) throws SQLException {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      String sql = "update mwx_kwic set active=? where k_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      if (isActive) {
        stmt.setInt(1, 1);
      } else {
        stmt.setInt(1, 0);
      }

      stmt.setLong(2, kwic_id);
      stmt.executeUpdate();
      System.out.println("Kwic Active updated: " + isActive);
    } catch (SQLException e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * This method returns one Kwic object that matches an ID it is assumed that
   * each kwic has a unique kwicID in the database
   * 
   * @param k_id
   * @return
   * @throws SQLException
   * @throws IllegalArgumentException
   */
  public KwicInterface getKwic(Long k_id) throws SQLException, IllegalArgumentException {
    // Returns null when no kwic has this ID.
    KwicInterface k = null;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select ds_id, sigle, surf, active from mwx_kwic where k_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, k_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long ds_id = result.getLong(1);
        String sigle = result.getString(2);
        String surf = result.getString(3);
        int active = result.getInt(4);
        boolean isActive = true;
        if (active == 0) {
          isActive = false;
        }
        k = new Kwic(k_id, ds_id, surf, sigle, isActive, this);
        k.setID(k_id);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return k;
  }

  /**
   * This method returns one FillerTab object that matches an ID it is assumed
   * that each FillerTab has a unique ID in the database
   * 
   * @param ft_id
   * @return
   * @throws SQLException
   */
  public FillerTable getFillerTable(Long ft_id) throws SQLException {
    // Returns null when no filler table has this ID. The varpos string is passed to FillerTable
    // unchanged.
    FillerTable ft = null;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select wvp_id, ds_id, varpos from mwx_fillertab where ft_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, ft_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        Long wvp_id = result.getLong(1);
        Long ds_id = result.getLong(2);
        String varPosStr = result.getString(3);
        ft = new FillerTable(ft_id, wvp_id, ds_id, varPosStr, this);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return ft;
  }

  /**
   * 
   * @param wvp_id
   * @param ds_id
   * @param varPosStr
   * @return the FillerTab ID for a wvPat, a dsID and variable positions
   * @throws SQLException
   */
  public Long getFillerTableIDForVarPos(Long wvp_id, Long ds_id, String varPosStr)
      throws SQLException {
    // Returns -1 when no table matches all three values; varPos is compared as an exact string.
    Long ft_id = -1L;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select ft_id from mwx_fillertab where varPos=? and ds_id=? and wvp_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setString(1, varPosStr);
      stmt.setLong(2, ds_id);
      stmt.setLong(3, wvp_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        ft_id = result.getLong(1);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return ft_id;
  }

  /**
   * Returns the pattern's surface as a WVPattern, or null for an unknown ID. Unlike
   * getWVPatStoreElem, it does not call setID on the result here.
   */
  public WVPatternInterface getWVPattern(Long wvp_id) throws SQLException {
    WVPatternInterface wvPat = null;
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      String sql = "select surf from mwx_wvpat where wvp_id=?;";
      PreparedStatement stmt = conn.prepareStatement(sql);
      stmt.setLong(1, wvp_id);
      ResultSet result = stmt.executeQuery();
      while (result.next()) {
        String surf = result.getString(1);
        wvPat = new WVPattern(surf, this);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return wvPat;
  }

  /**
   * Prints each table name in the PUBLIC schema. Errors are printed, not thrown, so the
   * constructor's call cannot fail because of it.
   */
  public void showTables() {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      System.out.println("Liste Tabellen...");

      String tablesQ = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='PUBLIC'";
      ResultSet tablesRS = stmt.executeQuery(tablesQ);

      while (tablesRS.next()) {
        System.out.printf("Tabelle %s vorhanden \n", tablesRS.getString(1));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Manual runner: it builds an instance on a fixed absolute path, then prints the result of the
   * stat_type check followed by the repair.
   */
  public static void main(String[] args) {
    try {
      DBAccess test = new DBAccess("C:/Users/exampleuser/Desktop/projects/quavivia_NochEinProjekt/db/mwx_tabs");

      Connection conn = DriverManager.getConnection("jdbc:h2:" + "./projects/test/db/mwx_tabs", "", "");

      System.out.println("checkForColumnStatType:" + test.checkForColumnStatType());
      System.out.println("checkbAndRepairColumnStatType:" + test.checkAndRepairColumnStatType());

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Changes mwx_cluster.llr to DOUBLE. Errors, such as a database where the column cannot be
   * changed, are printed and not thrown.
   */
  public void llr_column_to_doubletype() {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      Statement stmt = conn.createStatement();
      String query = "ALTER TABLE mwx_cluster ALTER COLUMN llr DOUBLE";
      stmt.executeUpdate(query);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * This method checks if the SNR column was added during an update.
   * 
   * @return a set of tab names that miss the column SNR
   */
  public Set<String> checkForColumnSNR() {
    // Starts from the tables that should have SNR and removes each one that information_schema
    // lists with that column, so the result holds the tables still missing it. Example: if only
    // MWX_CLUSTER has SNR, the result is {MWX_FILLER}. If the query fails, the error is printed
    // and both names are returned.
    Connection conn = null;
    Set<String> expected = new HashSet<String>();
    expected.add("MWX_FILLER");
    expected.add("MWX_CLUSTER");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      // Column and table names are compared in upper case, the form H2 keeps for unquoted
      // identifiers.
      String query = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS" + " where COLUMN_NAME='SNR'";
      ResultSet res = stmt.executeQuery(query);
      while (res.next()) {
        String tab = res.getString(1);
        if (expected.contains(tab)) {
          expected.remove(tab);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return expected;
  }

  /**
   * Tries to add snr to both tables without checking first. An ALTER that fails, for example
   * because the column already exists, is printed and that table is left out of the result. NOT
   * NULL with default '0' gives every existing row an snr of 0. Returns the tables actually
   * changed.
   */
  public Set<String> checkAndRepairColumnSNR() {
    Connection conn = null;
    Set<String> updatedTabs = new HashSet<String>();
    Set<String> expected = new HashSet<String>();
    expected.add("MWX_FILLER");
    expected.add("MWX_CLUSTER");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      Statement stmt = conn.createStatement();
      for (String tab : expected) {
        try {
          String query = "ALTER TABLE " + tab + " ADD snr NUMBER NOT NULL DEFAULT '0'";
          stmt.executeUpdate(query);
          updatedTabs.add(tab);
        } catch (Exception e) {
          System.out.println("Exception in checkAndRepairColumnSNR: " + e.getMessage());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return updatedTabs;
  }

  /**
   * This method checks if the STAT_TYPE column was added during an update.
   * 
   * @return a set of tab names that miss the column STAT_TYPE
   */
  public Set<String> checkForColumnStatType() {
    // Works like checkForColumnSNR for STAT_TYPE, and checks only MWX_CLUSTER. A failing query
    // returns {MWX_CLUSTER}.
    System.out.println("execute checkForColumnStatType");
    Connection conn = null;
    Set<String> expected = new HashSet<String>();
    expected.add("MWX_CLUSTER");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir + ";ACCESS_MODE_DATA=r", "", "");
      Statement stmt = conn.createStatement();
      String query = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS" + " where COLUMN_NAME='STAT_TYPE'";
      ResultSet res = stmt.executeQuery(query);
      while (res.next()) {
        String tab = res.getString(1);
        if (expected.contains(tab)) {
          expected.remove(tab);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return expected;
  }

  /**
   * Tries to add stat_type to mwx_cluster with default 'LLR', so existing clusters get that value.
   * A failure (for example, the column already exists) is printed, and the result is then empty.
   */
  public Set<String> checkAndRepairColumnStatType() {
    System.out.println("execute checkAndRepairColumnStatType");
    Connection conn = null;
    Set<String> updatedTabs = new HashSet<String>();
    Set<String> expected = new HashSet<String>();
    expected.add("MWX_CLUSTER");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      Statement stmt = conn.createStatement();
      for (String tab : expected) {
        try {
          String query = "ALTER TABLE " + tab + " ADD stat_type VARCHAR2(20) NOT NULL DEFAULT 'LLR'";
          stmt.executeUpdate(query);
          updatedTabs.add(tab);
        } catch (Exception e) {
          System.out.println("Exception in checkAndRepairColumnStatType: " + e.getMessage());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return updatedTabs;
  }

  /**
   * This method checks if the kwic attribute called active was added during
   * an update.
   * 
   * @return a set of tab names that miss the column ACTIVE
   */
  public Set<String> checkForKwicActiveColumn() {
    // Works like the other column checks for ACTIVE on MWX_KWIC, but connects in read-write mode.
    // Returns {MWX_KWIC} when the column is missing or the query fails.
    System.out.println("execute checkForKwicActiveColumn");
    Connection conn = null;
    Set<String> expected = new HashSet<String>();
    expected.add("MWX_KWIC");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      Statement stmt = conn.createStatement();
      String query = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS" + " where COLUMN_NAME='ACTIVE'";
      ResultSet res = stmt.executeQuery(query);
      while (res.next()) {
        String tab = res.getString(1);
        if (expected.contains(tab)) {
          expected.remove(tab);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return expected;
  }

  /**
   * Tries to add active to mwx_kwic as NOT NULL with default '1', so every existing kwic starts
   * active, which matches the value new kwics receive on insert. A failed ALTER is printed, and
   * the result is then empty.
   */
  public Set<String> checkAndRepairKwicActiveColumn() {
    System.out.println("execute checkAndRepairKwicActiveColumn");
    Connection conn = null;
    Set<String> updatedTabs = new HashSet<String>();
    Set<String> expected = new HashSet<String>();
    expected.add("MWX_KWIC");
    try {
      conn = DriverManager.getConnection("jdbc:h2:" + destDir, "", "");
      Statement stmt = conn.createStatement();
      for (String tab : expected) {
        try {
          String query = "ALTER TABLE " + tab + " ADD active INTEGER NOT NULL DEFAULT '1'";
          stmt.executeUpdate(query);
          updatedTabs.add(tab);
        } catch (Exception e) {
          System.out.println("Exception in checkAndRepairKwicActiveColumn: " + e.getMessage());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return updatedTabs;
  }

}
