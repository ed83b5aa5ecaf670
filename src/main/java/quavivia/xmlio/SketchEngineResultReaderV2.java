package quavivia.xmlio;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import quavivia.core.Kwic;
import quavivia.core.KwicInterface;
import quavivia.dao.DBAccess;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * This class reads a search result returned by Sketch Engine in form of an XML file.
 */


public class SketchEngineResultReaderV2 extends DefaultHandler {

  
  /** The Hash Map of Kwic Entries
   * 
   */
  public Map<Long, KwicInterface> kwicHash = new HashMap<>();
  
  /** The number of Kwic Entries
   * 
   */
  public int numberOfKwics = 0;

  /** Access to database
   * 
   */
  private DBAccess dbAccess;

  /** Corpus for searched part (e.g. 'deutsche Zeitung')
   * 
   */
  public String korpus = new String();
  
  /** Number of Results
   * 
   */
  public int ergebnis = 0;
  
  /** Search Query (empty for annotation tasks)
   * 
   */
  public String suchanfrage = new String();
  
  /** Buffer to store the content the xml tag
   * 
   */
  private StringBuilder currContent = new StringBuilder();
  
  /** Id of the current KWIC. Needs to be held in a String, since the unique
   * key (e.g. for frequency lists) may be more than the properties contained in the id, and
   * different from the simple sigle in case of duplicates. Will be generated, which implies
   * that it will need to be checked for duplicates, and generate multiple numbers.
   */
  private String currSigle = new String();
  
  
  /** Left part of the current result line
   */
  private String currLeft = new String();
  
  /** Right part of the current result line
   */
  private String currRight = new String();

  /** Kwic of the current result line
   */
  private String currBezugswort = new String();
  
  /**
   * Fills kwicHash and the header fields from the file; dbAccess is only handed to each Kwic.
   */
  public void buildStore(String filename, DBAccess dbAccess) throws ParserConfigurationException, SAXException, IOException {
    
    
    SAXParser saxParser = null;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // no external entities or DTDs are resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    // External parameter entities and external DTDs are switched off as well, so parsing never
    // fetches outside content.
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    saxParser = factory.newSAXParser();

    File myFile = new File(filename);

    this.dbAccess = dbAccess;
    saxParser.parse(myFile, this);
  }

  
  @Override
  public void startElement(String namespaceURI, String localName, 
      String qName, Attributes atts) {

    String eName = localName; // element name
    if ("".equals(eName))
      eName = qName; // namespaceAware = false
    if (null != eName) {
      // In this format the sigle comes from attributes of the line element, not from a ref
      // element.
      if (eName.equals("line")) {
        
        for (int i = 0; i < atts.getLength(); i++) {
          // The result depends on attribute order: "num" is appended to whatever sigle exists at
          // that point. refs="doc" then num="3" gives "doc_3", but the reverse order loses the
          // number.
          if (atts.getQName(i).equals("refs")) {
            currSigle = atts.getValue(i);
            
          } else if (atts.getQName(i).equals("num")){
            currSigle = currSigle + "_" + atts.getValue(i);
          }
          
        }
        System.out.println("currSigle now: " + currSigle);
      }
    }
  }

  
  
  @Override
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    String eName = localName; // element name
    if ("".equals(eName))
      eName = qName; // namespaceAware = false
    if (null != eName) {
      if (eName.equals("corpus")) {
        korpus = currContent.toString().trim();
      }
      // Not part of the else chain, so a subcorpus is appended after the corpus: "c" then "s"
      // gives "c (s)". This relies on corpus ending before subcorpus.
      if (eName.equals("subcorpus")) {
        korpus = korpus + " (" + currContent.toString().trim() + ")";
      } else if (eName.equals("hits")) {
        ergebnis = Integer.parseInt(currContent.toString().trim());
      } else if (eName.equals("subquery")) {
        // Subqueries are joined with a space, and each new file read adds to the same field.
        suchanfrage = (suchanfrage + " " + currContent.toString().trim()).trim();
      }
      
      else if (eName.equals("left_context")) {
        currLeft = currContent.toString().trim();
      } 
      else if (eName.equals("right_context")) {
        currRight = currContent.toString().trim();
      } 
      else if (eName.equals("kwic")) {
        currBezugswort = currContent.toString().trim();
      }
      
      
      else if (eName.equals("line")) {
        // TODO: check for duplicates
        
        
        String[] kwicFields = new String[]{currLeft, currBezugswort, currRight};
        int counter = kwicHash.size();
        // Ids follow map size, 0-based in document order.
        KwicInterface newKwic = new Kwic((long) counter, kwicFields, currSigle, dbAccess);
        System.out.println("NewKwic: " + currLeft + " >> " + currBezugswort + "<<" + currRight);
        kwicHash.put(newKwic.getID(), newKwic); 
        numberOfKwics++;
        System.out.println("NO: " + numberOfKwics);
        
        // clear the temporary fields
        currSigle = new String();
        currLeft = new String();
        currBezugswort = new String();
        // Cleared so a line missing one of its parts does not inherit it from the previous line.
        currRight = new String();
        
      }
      // The buffer is cleared at every end tag, so an element's text holds only what came after
      // the last closing tag.
      currContent = new StringBuilder();
    }
  }

  @Override
  public void characters(char[] buf, int offset, int len) throws SAXException {
    String t = new String(buf, offset, len);
    currContent.append(t);
  }

  public static void main(String[] args) {
    

    SketchEngineResultReaderV2 handler = new SketchEngineResultReaderV2();
    String file = "D:\\Github\\lexpan\\testfiles\\view_preloaded_ententen13_tt2_1_20180612120347_CONV.xml";
    try {
      DBAccess dbAcc = new DBAccess("D:\\Github\\lexpan\\lexpan_archives\\lexpan_Demo\\db\\mwx_tabs.mv.db");
      handler.buildStore(file, dbAcc);
    } catch (Exception e) {
      e.printStackTrace();
      
    }

  }
}
