/*
 * Reads a Sketch Engine collocation result through SketchEngineCollocResultReader into clusters,
 * query and corpus, with no KWICs. Version 2 input is first converted by SketchEngineV2toV1 into a
 * temporary file, which is parsed in its place and deleted afterwards. writeToDB then passes the
 * result on with a store type chosen by version.
 */
package quavivia.txtio;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import quavivia.control.ModelInterface;
import quavivia.core.CollocationCluster;
import quavivia.dao.DBAccess;
import quavivia.xmlio.SketchEngineCollocResultReader;
import quavivia.xmlio.SketchEngineV2toV1;

public class CollocFileSketchEngineConverter extends TxtConverter {

  private Map<String, CollocationCluster> collocClusters;
  private final boolean hasKwics;
  /**
   * Only 2 triggers conversion; any other value parses the file as given.
   */
  private int version = 2;

  public CollocFileSketchEngineConverter(DBAccess dbAccess) {
    super(dbAccess);
    hasKwics = false;
  }

  public CollocFileSketchEngineConverter(DBAccess dbAccess, int version) {
    super(dbAccess);
    hasKwics = false;
    this.version = version;
  }

  @Override
  protected void parseTxtInput(String file) throws Exception {

    // Fixed path, so each version 2 parse overwrites the same file.
    String tempFileName = "conf/se_temp.xml";
    if (version == 2) {
      SketchEngineV2toV1 v2conv = new SketchEngineV2toV1();
      v2conv.convertSketchEngineFormatV2(file, tempFileName, "colloc");
      file = tempFileName;
    }

    SketchEngineCollocResultReader handler = new SketchEngineCollocResultReader();

    handler.buildStore(file, dbAccess);

    collocClusters = handler.collocClusters;
    suchanfrage = handler.query;
    korpus = handler.corpus;

    if (collocClusters.isEmpty()) {
      message = "Anzahl der konvertierten Kookkurrenzcluster ist Null.<br/>\n";
      status = TxtConverter.ParseStatus.WARNING;
    } else {
      message = collocClusters.size() + " Kookkurrenzcluster wurden erfolgreich konvertiert.<br/>\n";
      status = TxtConverter.ParseStatus.SUCCESS;
    }

    // A failed delete is only logged; the parse result stands.
    if (version == 2) {
      try {
        Files.delete(Paths.get(tempFileName));
        System.out.println("temp file deleted");

      } catch (Exception x) {
        // File permission problems are caught here.
        System.err.format("%s: could not be deleted%n", tempFileName);
        x.printStackTrace();
      }
    }

  }

  @Override
  public Long writeToDB(DBAccess dbAccess, String name) throws Exception {
    ModelInterface.KwicStoreType type;
    // Any version other than 1 is stored as the V2 type.
    if (version == 1)
      type = ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS;
    else
      type = ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2;
    return dbAccess.insertCollocProf(kwicHash, collocClusters, type, header, name, bezugswort,
        hasUniqueBezugswort, datum, korpus, suchanfrage);

  }

}
