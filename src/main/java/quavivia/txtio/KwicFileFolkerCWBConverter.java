/*
 * Reads a FOLKER export produced with CWB as ISO-8859-1, where each line is either a KWIC line
 * with attribute tags or a "#"-prefixed header line. KWIC lines lose their con and spk tags, the
 * last angle-bracketed token becomes the keyword, and the txt_id value becomes the sigle. Header
 * lines give the date, corpus, expected match count and query. As with the other text converters,
 * the converted count is compared with the expected one to set message and status before writeToDB
 * stores everything as KWIC_CWB.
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
 * Konvertiert TXT-Format von FOLKER mit CWB
 * 
 * 
 */
public class KwicFileFolkerCWBConverter extends TxtConverter {

    public KwicFileFolkerCWBConverter(DBAccess dbAccess) {
        super(dbAccess);
    }

    
    /**
     * Daten aus der Datei extrahieren
     *
     * @param file Dateiname für die TXT-File
     * @throws java.lang.Exception 
     */
    @Override
    protected void parseTxtInput(String file) throws Exception {
        String strLine;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
            ArrayList<String> currSuchanfrage = new ArrayList<>();

            numberOfKwics = 0;
            // Group 1 is the text before the first colon, groups 2 to 5 are the txt_id, txt_type,
            // txt_label and con_id values, and group 6 is everything after ">:"; e.g. "7: <txt_id
            // T1><txt_type a><txt_label b><con_id C1>: <con>so <ja> gut</con>" gives txt_id "T1".
            Pattern kwicPat = Pattern.compile("^([^:]+):\\s*<txt_id\\s*([^>]+)><txt_type\\s*([^>]+)><txt_label\\s*([^>]+)><con_id\\s*([^>]+)>:(.*)", Pattern.DOTALL);

            while ((strLine = br.readLine()) != null) {
                Matcher kwicMat = kwicPat.matcher(strLine);
                if (kwicMat.matches()) {
                    System.out.println("LINE: " + strLine);
                    String kwic = kwicMat.group(6);
                    // Con tags become spaces. Closing spk tags are replaced first, so the next
                    // pattern only finds opening tags, which become the marker " SPK ".
                    kwic = kwic.replaceAll("</?con>", " ");
                    kwic = kwic.replaceAll("</spk>", " ");
                    kwic = kwic.replaceAll("</?spk>", " SPK ");
                    System.out.println("KWIC: " + kwic);
                    // The greedy first group makes the last angle-bracket pair the keyword; e.g. "
                    // so <ja> gut " gives left "  so ", keyword "ja", right " gut ". If no such
                    // pair is left, matches() fails and group() throws IllegalStateException.
                    Pattern keywordPat = Pattern.compile("^(.*)<([^<>]+)>(.*)$");
                    Matcher keywordMat = keywordPat.matcher(kwic);
                    keywordMat.matches();
                    String mySigle;
                    String[] kwicFields = new String[3];
                    kwicFields[0] = keywordMat.group(1);
                    kwicFields[1] = keywordMat.group(2);
                    kwicFields[2] = keywordMat.group(3);
                    // Only txt_id is used; the line prefix, txt_type, txt_label and con_id are
                    // read but dropped.
                    mySigle = kwicMat.group(2).trim(); // txt_id wird Sigle
                    Kwic newKwic = new Kwic((long) numberOfKwics, kwicFields, mySigle, dbAccess);
                    kwicHash.put(newKwic.getID(), newKwic);
                    numberOfKwics = numberOfKwics + 1;
                    System.out.println(numberOfKwics + ": SIG: " + mySigle + " LINKS: " + kwicFields[0] + " BEZUG: " + kwicFields[1] + " RECHTS: " + kwicFields[2]);
                    // KWIC lines skip the header checks below.
                    continue;
                }


                // header information
                if (strLine.matches("^\\s*#\\s*Date\\s*:.*")) {
                    Matcher mat = Pattern.compile("^\\s*#\\s*Date\\s*:(.*)").matcher(strLine);
                    mat.matches();
                    datum = mat.group(1).trim();
                    System.out.println("Datum: " + datum);
                } else if (strLine.matches("^\\s*#\\s*Corpus\\s*:.*")) {
                    Matcher mat = Pattern.compile("^\\s*#\\s*Corpus\\s*:(.*)").matcher(strLine);
                    mat.matches();
                    korpus = mat.group(1).trim();
                    System.out.println("Korpus: " + korpus);
                } else if (strLine.matches("^\\s*#\\s*Size\\s*:.*")) {
                    // The Size line must hold digits followed by "intervals/matches", e.g. "#
                    // Size: 250 intervals/matches" gives 250; any other Size line makes group()
                    // throw.
                    Matcher mat = Pattern.compile("^\\s*#\\s*Size\\s*:\\s*(\\d+)\\s+intervals/matches.*").matcher(strLine);
                    mat.matches();
                    String ergLine = mat.group(1).trim();
                    System.out.println("Anz Treffer: " + ergLine);
                    ergebnis = Integer.valueOf(ergLine);
                } else if (strLine.matches("^\\s*#\\s*Query\\s*:.*")) {
                    Matcher mat = Pattern.compile("^\\s*#\\s*Query\\s*:(.*)").matcher(strLine);
                    mat.matches();
                    // Each Query line adds an entry and suchanfrage is rebuilt, so several Query
                    // lines end up joined with spaces.
                    if (!mat.group(1).matches("\\s*")) currSuchanfrage.add(mat.group(1).trim());
                    suchanfrage = StringHelp.joinCollection(currSuchanfrage, " ");
                    System.out.println("SUCHANFRAGE: " + currSuchanfrage);
                }
            }

            // Zero lines, or a count differing from the Size value, gives WARNING; otherwise
            // SUCCESS.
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
            throw fnfe;
        } catch (IOException ioe) {
            throw ioe;
        }
    }
    
    // writes data to DB
    @Override
    public Long writeToDB(DBAccess dbAccess, String name) throws Exception {
        return dbAccess.insertKwicStore(kwicHash, ModelInterface.KwicStoreType.KWIC_CWB, header, name, bezugswort, hasUniqueBezugswort, datum, korpus, suchanfrage);
    }
}
