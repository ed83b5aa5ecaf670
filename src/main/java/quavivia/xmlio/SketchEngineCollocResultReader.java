package quavivia.xmlio;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import quavivia.core.CollocationCluster;
import quavivia.dao.DBAccess;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * This class reads collocation information returned by Sketch Engine in form of an XML file.
 */


public class SketchEngineCollocResultReader extends DefaultHandler {

  
  /** The Hash Map of Results
   * 
   */
  public Map<String, CollocationCluster> collocClusters = new HashMap<>();
  
  /** Search Query
   * 
   */
  public String query;

  /** Corpus for which search was performed (e.g. 'deutsche Zeitung')
   * 
   */
  public String corpus;

  /** Access to database
   * 
   */
  private DBAccess dbAccess;
  
  /** Buffer to store the content the xml tag
   * 
   */
  private StringBuilder currContent = new StringBuilder();
  
  
  
  /** Current collocation
   */
  private String collname;
  
  /** Current collocation count
   */
  private Integer freq;

  /** Current collocation score
   */
  private Double score;
  
  /** StatType 
   */
  private String statType;
  
  /** Running number of collocation items
   * 
   */
  private int counter = 0;
  
  /** We are in the Heading
   * 
   */
  private boolean inHeading = true;
  

  /**
   * Fills collocClusters from the file; dbAccess is only handed to each cluster.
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

    // Must be set before parse(), since endElement passes it to every cluster it builds.
    this.dbAccess = dbAccess;
    saxParser.parse(myFile, this);
  }

  
  @Override
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

    String eName = localName; // element name
    // Without namespace awareness the parser reports an empty local name, so the qualified name is
    // used instead.
    if ("".equals(eName))
      eName = qName; // namespaceAware = false
    if (null != eName) {
      
      // Tags inside the heading mean something different: "score" there names the statistic, while
      // after it "score" is a value.
      if (inHeading){
        if (eName.equals("heading")){
          inHeading = false;
        }
        else if (eName.equals("query")){
          query = currContent.toString().trim();
        }
        else if (eName.equals("corpus")){
          corpus = currContent.toString().trim();
        }
        else if (eName.equals("score")){
          statType = currContent.toString().trim();
        }
      }

      
      else if (eName.equals("str")) {
        collname = currContent.toString().trim();
      } 
      else if (eName.equals("freq")) {
        // Dots are removed before parsing: "1.234" becomes 1234. Any other non-digit throws
        // NumberFormatException.
        freq = Integer.parseInt(currContent.toString().trim().replaceAll("\\.",""));
      }
      else if (eName.equals("score")) {
        System.out.println("SCORE:" + currContent.toString().trim());
        score = Double.parseDouble(currContent.toString().trim());
        System.out.println("SCORE converted:" + score);
      } 
      
      
      
      
      
      
      else if (eName.equals("item")) {
        // Numbering is 1-based, in document order.
        counter++;
        System.out.println("StatType: " + statType);
        
        
        Set<Long> kwicIDs = new HashSet<>();
        CollocationCluster cluster = new CollocationCluster(counter, collname, collname, "", 0, 0, 
            score, statType, freq, kwicIDs,  dbAccess );
        // Keyed by collocate text, so a repeated collocate replaces the earlier cluster while
        // counter still advances.
        collocClusters.put(collname, cluster);
        
        // clear the temporary fields
        collname = new String();
        // Reset so an item lacking freq or score gets 0 rather than the previous item's value.
        freq = 0;
        score = 0.0;
        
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

}
