/*
 * Reads a COSMAS II text export line by line as ISO-8859-1 and turns it into KWIC entries plus
 * header values. KWIC lines are taken only between a line starting with "KWIC" and a line starting
 * with "Belege". Each such line is split into sigle, left context, bold keyword and right context
 * and stored in the inherited kwicHash. Header lines give the date, corpus, expected hit count and
 * a query that may span several lines. After reading, the number of converted lines is checked
 * against the expected count to set message and status, and writeToDB passes these collected
 * fields on as a KWIC_C2 store.
 */
package quavivia.txtio;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivia.control.ModelInterface;
import quavivia.core.Kwic;
import quavivia.dao.DBAccess;
import quavivia.helpers.StringHelp;

/**
 * Konvertiert TXT-Format von COSMAS II
 *
 *
 */
public class KwicFileCOSMASTxtConverter extends TxtConverter {

    public KwicFileCOSMASTxtConverter(DBAccess dbAccess) {
        super(dbAccess);
    }


    /**
     * Extraktion der Daten
     *
     * @param file
     * @throws java.lang.Exception
     */
    @Override
    @SuppressWarnings("resource")
	protected void parseTxtInput(String file) throws Exception {
        String strLine;
        Kwic newKwic;

        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
            ArrayList<String> currSuchanfrage = new ArrayList<>();

            // Flags:
            boolean inKwicList = false;
            boolean inSuchanfrage = false;

            numberOfKwics = 0;
            // Group 1 is the first non-blank token (the sigle), group 2 is the lazy left context
            // up to the first <B>, group 3 is the keyword up to the next '<', and group 4 is the
            // rest; e.g. "S1 der alte <B>Mann</B> ging" gives "S1", "der alte ", "Mann", "</B>
            // ging".
            Pattern kwicPat = Pattern.compile("([^\\s]+)\\s+(.*?)<B>([^<]+)</B>(.*)", Pattern.DOTALL);

            while ((strLine = br.readLine()) != null) {
                // Look for the start of KWIC lines
                if (strLine.matches("\\s*KWIC.*")) {
                    inKwicList = true;
                    System.out.println("IN KWIC");
                } else if (strLine.matches("\\s*Belege\\s.*")) {
                    inKwicList = false;
                }

                Matcher kwicMat = kwicPat.matcher(strLine);
                // Lines with a bold tag that do not fit the pattern are logged whether or not they
                // lie inside the KWIC list.
                if (strLine.contains("<B>") && !kwicMat.matches()) {
                    errLog.append(strLine).append("\n");
                }

                if (inKwicList && kwicMat.matches()) {
                    String mySigle;
                    String[] kwicFields;
                    kwicFields = new String[3];
                    // Any leftover <B> or </B> tags in the contexts become spaces, so only the
                    // first bold span counts as the keyword and group 4's leading "</B>"
                    // disappears.
                    kwicFields[0] = kwicMat.group(2).replaceAll("(<B>)|(</B>)", " ");
                    kwicFields[1] = kwicMat.group(3);
                    kwicFields[2] = kwicMat.group(4).replaceAll("(<B>)|(</B>)", " ");
                    mySigle = kwicMat.group(1).trim();

                    // IDs and hash keys count up from 0 in file order.
                    newKwic = new Kwic((long) numberOfKwics, kwicFields, mySigle, dbAccess);
                    kwicHash.put((long) numberOfKwics, newKwic);

                    numberOfKwics = numberOfKwics + 1;
                }

                // header information
                if (strLine.matches("\\s*Datum\\s*:.*")) {
                    Matcher mat = Pattern.compile("\\s*Datum\\s*:(.*)").matcher(strLine);
                    mat.matches();
                    datum = mat.group(1).trim();
                    System.out.println("Datum: " + datum);
                } else if (strLine.matches("\\s*Korpus\\s*:.*")) {
                    Matcher mat = Pattern.compile("\\s*Korpus\\s*:(.*)").matcher(strLine);
                    mat.matches();
                    korpus = mat.group(1).trim();
                    System.out.println("Korpus: " + korpus);
                } else if (strLine.matches("\\s*Anz(\\.|ahl) Treffer\\s*(=|:).*")) {
                    Matcher mat = Pattern.compile("\\s*Anz(\\.|ahl) Treffer\\s*(=|:)(.*)").matcher(strLine);
                    mat.matches();
                    // Dots are removed as thousands separators and anything after a comma is cut
                    // off, e.g. "Anz. Treffer: 1.234, ..." gives "1234"; a value with no leading
                    // digits makes Integer.valueOf throw NumberFormatException.
                    String ergLine = mat.group(3).trim().replace(".", "").split(",")[0];
                    System.out.println("ERG: " + ergLine);
                    ergebnis = Integer.valueOf(ergLine);
                } else if (strLine.matches("\\s*Anz(\\.|ahl) exportierte[^=:]+[:=]([^(]+)\\(?.*")) {
                    System.out.println("ANZ exportierte");
                    Matcher mat = Pattern.compile("\\s*Anz(\\.|ahl) exportierte[^=:]+(:|=)([^(]+)\\(?.*").matcher(strLine);
                    mat.matches();
                    System.out.println("MAT group3: " + mat.group(3).trim());
                    ergebnis = Integer.valueOf(mat.group(3).trim().replace(".", ""));
                    System.out.println("Anz Exportiert: " + ergebnis);
                } else if (strLine.matches("^\\s*Suchanfrage\\s*:.*")) {
                    inSuchanfrage = true;
                    Matcher mat = Pattern.compile("\\s*Suchanfrage\\s*:(.*)").matcher(strLine);
                    mat.matches();
                    if (!mat.group(1).matches("\\s*")) {
                        currSuchanfrage.add(mat.group(1).trim());
                    }
                    System.out.println("SUCHANFRAGE: " + currSuchanfrage);
                } else if (strLine.matches("^\\s*Ergebnis\\s*:.*")) {
                    inSuchanfrage = false;
                    // Only when analyzeSuchanfrage returns true does the first query entry become
                    // the reference word.
                    hasUniqueBezugswort = analyzeSuchanfrage(currSuchanfrage);
                    if (hasUniqueBezugswort) bezugswort = currSuchanfrage.get(0).trim();
                    suchanfrage = StringHelp.joinCollection(currSuchanfrage, " ");
                    System.out.println("Bezugswort:" + bezugswort);
                } else {
                    // Query continuation lines are trimmed, and blank lines are added as empty
                    // strings.
                    if (inSuchanfrage) currSuchanfrage.add(strLine.trim());
                }
            }

            // Zero lines, or a count differing from the header's expected count, gives WARNING;
            // otherwise SUCCESS.
            if (kwicHash.isEmpty()) {
                message = "Anzahl der konvertierten KWIC-Zeilen ist Null.<br/>\n";
                status = TxtConverter.ParseStatus.WARNING;
            } else {
                if (ergebnis != kwicHash.size()) {
                    message = "Anzahl der konvertierten KWIC-Zeilen (" + kwicHash.size() + ") nicht identisch mit der KWIC-Anzahl, die in der Eingabedatei angegeben ist (" + ergebnis + ").<br/>\n";
                    status = TxtConverter.ParseStatus.WARNING;
                } else {
                    message = kwicHash.size() + " KWIC-Zeilen wurden erfolgreich konvertiert.<br/>\n";
                    status = TxtConverter.ParseStatus.SUCCESS;
                }
            }
        } catch (FileNotFoundException fnfe) {
            // Errors are passed on unchanged; try-with-resources closes the stream in every case.
            throw fnfe;
        } catch (IOException ioe) {
            throw ioe;
        }
    }



    @Override
    public Long writeToDB(DBAccess dbAccess, String name) throws Exception {
        System.out.println("insert in DB");
        System.out.println("Suchanfrage: " + suchanfrage);
        return dbAccess.insertKwicStore(kwicHash, ModelInterface.KwicStoreType.KWIC_C2, header, name, bezugswort, hasUniqueBezugswort, datum, korpus, suchanfrage);
    }

}
