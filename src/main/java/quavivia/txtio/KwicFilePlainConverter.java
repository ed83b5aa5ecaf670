/*
 * Reads a tab-separated UTF-8 text file whose first line is a header and whose other lines hold
 * one KWIC each. Field 1 goes through generateSigle, fields 2 to 4 are left context, keyword and
 * right context, and further fields are ignored. IDs run from 1 in order of the accepted lines,
 * and status is WARNING only when no line was converted.
 */
package quavivia.txtio;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import quavivia.control.ModelInterface;
import quavivia.core.Kwic;
import quavivia.dao.DBAccess;

/**
 * Konvertiert TXT-Format in eine KwicStore.
 * 
 * 
 */
public class KwicFilePlainConverter extends TxtConverter {

    public KwicFilePlainConverter(DBAccess dbAccess) {
        super(dbAccess);
    }


    /**
     * Reads KWIC lines from a tab-delimited text file
     *
     * @param file Dateiname für die TXT-File
     * @throws java.io.FileNotFoundException
     */
    @Override
    protected void parseTxtInput(String file) throws FileNotFoundException, IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF8"));
            String strLine;
            numberOfKwics = 0;
            // The first line is skipped whatever it holds, even if it is data.
            boolean firstLine = true;
            while ((strLine = br.readLine()) != null) {
                    // skip the header line
                    if (firstLine) {
                        firstLine = false;
                        continue;
                    }
                    // The limit of -1 keeps trailing empty fields. A line with fewer than 5 tab
                    // fields is not converted; unless it is blank, it goes to the error log.
                    // Field 0 is ignored.
                    String[] lineFields = strLine.split("\t", -1);
                    if (lineFields.length < 5) {
                        if (!strLine.trim().isEmpty()) errLog.append(strLine).append("\n");
                        continue;
                    }
                    // The counter is raised before the Kwic is built, so IDs start at 1.
                    numberOfKwics += 1;
                    System.out.println("len: " + lineFields.length);
                    // Only the sigle field is trimmed; e.g. "x\tS1\tder\tMann\tging" gives sigle
                    // from "S1" and contexts "der", "Mann", "ging", whitespace kept.
                    String mySigle = generateSigle(lineFields[1].trim());
                    String[] kwicFields = {lineFields[2], lineFields[3], lineFields[4]};
                    Kwic newKwic = new Kwic((long) numberOfKwics, kwicFields, mySigle, dbAccess);
                    kwicHash.put(newKwic.getID(), newKwic);
                }
                // No expected count exists in this format, so only an empty result gives a
                // warning.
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

    @Override
    public Long writeToDB(DBAccess dbAccess, String name) throws Exception {
        return dbAccess.insertKwicStore(kwicHash, ModelInterface.KwicStoreType.KWIC_PLAIN, header, name, bezugswort, hasUniqueBezugswort, datum, korpus, suchanfrage);
    }
}
