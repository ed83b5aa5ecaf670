/*
 * Reads SketchEngine XML exports rather than plain text. For version 2, the default, the file is
 * first converted to the version-1 layout in a temporary file, which SketchEngineResultReader then
 * parses. The reader's corpus, query, KWIC map and expected count are copied into the inherited
 * fields and checked as in the text converters. The temporary file is then deleted. writeToDB
 * picks the store type from the same version number.
 */
package quavivia.txtio;

import java.nio.file.Files;
import java.nio.file.Paths;

import quavivia.control.ModelInterface;
import quavivia.dao.DBAccess;
import quavivia.xmlio.SketchEngineResultReader;
import quavivia.xmlio.SketchEngineV2toV1;

/**
 * Converts the SketchEngine XML format (version 2 via a temporary file
 * in version 1 format) into KWIC lines.
 * 
 * 
 */
public class KwicFileSketchEngineConverter extends TxtConverter {
    /**
     * Only 2 triggers conversion and only 1 selects KWIC_SKETCH, so any other value reads the file
     * directly but stores as KWIC_SKETCH_V2.
     */
    int version = 2;

    public KwicFileSketchEngineConverter(DBAccess dbAccess) {
        super(dbAccess);
    }

    public KwicFileSketchEngineConverter(DBAccess dbAccess, int version) {
        super(dbAccess);
        this.version = version;
    }

    @Override
    protected void parseTxtInput(String file) throws Exception {
        SketchEngineResultReader handler = new SketchEngineResultReader();
        // Relative path, resolved against the process's working directory.
        String tempFileName = "conf/se_temp.xml"; // temporary file

        // Test for current version:
        if (version == 2) {
            // convert SketchEngine Format Version 2 to KwicFileSketchEngine Format Version 1:
            SketchEngineV2toV1 v2conv = new SketchEngineV2toV1();
            // convert KWIC format
            v2conv.convertSketchEngineFormatV2(file, tempFileName, "kwic");
            // Redirected so the reader parses the converted file instead of the input.
            file = tempFileName;
        }

        // Parse XML KwicFileSketchEngine Format:
        handler.buildStore(file, dbAccess);
        korpus = handler.korpus;
        suchanfrage = handler.suchanfrage;
        // The reader's map replaces kwicHash outright rather than being merged into it.
        kwicHash = handler.kwicHash;
        ergebnis = handler.ergebnis;

        if (kwicHash.isEmpty()) {
            message = "Anzahl der konvertierten KWIC-Zeilen ist Null.<br/>\n";
            status = TxtConverter.ParseStatus.WARNING;
        } else if (ergebnis != kwicHash.size()) {
            message = "Anzahl der konvertierten KWIC-Zeilen (" + kwicHash.size()
                    + ") nicht identisch mit der KWIC-Anzahl, die in der Eingabedatei angegeben ist (" + ergebnis
                    + ").<br/>\n";
            status = TxtConverter.ParseStatus.WARNING;
        } else {
            message = kwicHash.size() + " KWIC-Zeilen wurden erfolgreich konvertiert.<br/>\n";
            status = TxtConverter.ParseStatus.SUCCESS;
        }

        // Delete temporary file:
        if (version == 2) {
            try {
                Files.delete(Paths.get(tempFileName));
                System.out.println("temp file deleted");
            } catch (Exception x) {
                System.err.format("%s: could not be deleted%n", tempFileName);
                x.printStackTrace();
            }
        }
    }

    @Override
    public Long writeToDB(DBAccess dbAccess, String name) throws Exception {
        ModelInterface.KwicStoreType type = ModelInterface.KwicStoreType.KWIC_SKETCH_V2;
        if (version == 1) type = ModelInterface.KwicStoreType.KWIC_SKETCH;
        return dbAccess.insertKwicStore(kwicHash, type, header, name, bezugswort, hasUniqueBezugswort, datum, korpus, suchanfrage);
    }
}
