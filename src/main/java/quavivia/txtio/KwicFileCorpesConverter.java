/*
 * Reads a CORPES text export as ISO-8859-1 with a small state machine. Until a RESULTADOS banner,
 * lines are header lines: a MODO DE CITA marker starts collecting the corpus name, a CONSULTA
 * banner stores it and starts collecting the query, and the RESULTADOS banner stores the query and
 * switches to the result section for the rest of the file. In results, a bracketed number line
 * sets the next sigle, a Concordancia marker opens the concordance text, and a Referencia
 * bibliográfica marker closes it and stores one KWIC. No expected count is read, so status depends
 * only on whether any line was converted.
 */
package quavivia.txtio;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import quavivia.control.ModelInterface;
import quavivia.core.Kwic;
import quavivia.dao.DBAccess;

/**
 * Converts Corpes TXT File
 *
 *
 */
public class KwicFileCorpesConverter extends TxtConverter {

    public KwicFileCorpesConverter(DBAccess dbAccess) {
        super(dbAccess);
    }


    /**
     * Extraktion der Daten
     *
     * @param file Pfad zur Eingabe-Datei
     * @throws java.lang.Exception
     */
    @Override
    protected void parseTxtInput(String file) throws Exception {
        String strLine;
        StringBuilder currKwic;
        String currID;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
            ArrayList<String> currSuchanfrage = new ArrayList<>();

            // Flags:
            boolean inKwicList = false;
            boolean inKwic = false;
            currKwic = new StringBuilder();
            currID = new String();
            StringBuilder anfrage = new StringBuilder();
            boolean inAnfrage = false;
            StringBuilder korpusname = new StringBuilder();
            boolean inKorpus = false;

            numberOfKwics = 0;

            // Branch order matters in the header part: once inAnfrage is set, every line up to
            // RESULTADOS is query text, and while inKorpus is set, lines go to the corpus name
            // before the date test, so a date line is only recognised outside those sections.
            while ((strLine = br.readLine()) != null) {
                // PARSE HEADER lines
                if (!inKwicList) {
                    // inKwicList is never reset, so header parsing stops for good at the first
                    // RESULTADOS banner.
                    if (strLine.contains("========================= RESULTADOS ======================")) {
                        inKwicList = true;
                        suchanfrage = anfrage.toString().trim();
                        anfrage = new StringBuilder();
                        inAnfrage = false;
                    } else if (strLine.contains("===================== CONSULTA =========================")) {
                        inAnfrage = true;
                        // If no MODO DE CITA marker came first, korpus becomes the empty string.
                        korpus = korpusname.toString().trim();
                        korpusname = new StringBuilder();
                        inKorpus = false;
                    } else if (inAnfrage) {
                        anfrage.append(strLine).append(" ");
                    } else if (strLine.contains("------------------ MODO DE CITA ------------------")) {
                        inKorpus = true;
                    } else if (inKorpus) {
                        korpusname.append(strLine).append(" ");
                    } else if (strLine.matches("\\s*\\d+/\\d+/\\d+\\s-\\s\\d+:\\d+:\\d+\\s*")) {
                        datum = strLine.trim();
                        System.out.println("Datum: " + datum);
                    }
                    continue;
                }
                // PARSE KWIC LINES
                if (!inKwic) {
                    if (strLine.contains("-={Concordancia}=-")) {
                        inKwic = true;
                    } else if (strLine.matches("\\[\\d+\\]")) {
                        currID = strLine.trim();
                    }
                    continue;
                }
                // The joined concordance text is stored as the left context with empty keyword and
                // right context; the hash key is whatever getID returns, and the counter starts at
                // 0.
                if (strLine.contains("-={Referencia bibliográfica}=-")) {
                    inKwic = false;
                    String[] kwicFields = new String[3];
                    kwicFields[0] = currKwic.toString().trim();
                    kwicFields[1] = "";
                    kwicFields[2] = "";
                    Kwic newKwic = new Kwic((long) numberOfKwics, kwicFields, currID, dbAccess);
                    kwicHash.put(newKwic.getID(), newKwic);
                    numberOfKwics = numberOfKwics + 1;

                    System.out.println(numberOfKwics + ": SIG: " + currID + " LINKS: " + kwicFields[0] + " BEZUG: " + kwicFields[1] + " RECHTS: " + kwicFields[2]);
                    currKwic = new StringBuilder();
                    // Reset so that an entry without its own bracket line gets an empty sigle, not
                    // the previous one.
                    currID = new String();
                } else if (!strLine.matches("\\s+")) {
                    currKwic.append(strLine).append(" ");
                }
            }

            if (kwicHash.isEmpty()) {
                message = "Anzahl der konvertierten KWIC-Zeilen ist Null.<br/>\n";
                status = TxtConverter.ParseStatus.WARNING;
            } else {
                message = kwicHash.size() + " KWIC-Zeilen wurden erfolgreich konvertiert.<br/>\n";
                status = TxtConverter.ParseStatus.SUCCESS;
            }
        } catch (FileNotFoundException fnfe) {
            throw fnfe;
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    // writes data to DB
    @Override
    public Long writeToDB(DBAccess dbAccess, String name) throws Exception {
        // The reference-word fields are not set by this parser, so their inherited values are
        // passed on as KWIC_CORPES.
        return dbAccess.insertKwicStore(kwicHash, ModelInterface.KwicStoreType.KWIC_CORPES, header, name, bezugswort, hasUniqueBezugswort, datum, korpus, suchanfrage);
    }
}
