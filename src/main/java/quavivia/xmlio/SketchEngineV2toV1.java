package quavivia.xmlio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;

/**
 * Class to convert version 2 of the Sketch Engine Kwic Reader Format into Version 1
 *  
 */

public class SketchEngineV2toV1 {

  /** 
   * Converts a Sketch Engine result file in format version 2 into version 1 by an XSLT
   * transformation, and writes the result to the given temporary file.
   * @param seFileNameOrig
   * @param exportFileTemp
   * @param mode "colloc" for collocation results, otherwise kwics
   * @return the name of the temporary file
   * @throws IOException
   * @throws FileNotFoundException
   * @throws TransformerException
   */
  public String convertSketchEngineFormatV2(String seFileNameOrig, String exportFileTemp, String mode) throws IOException, FileNotFoundException, TransformerException {

    // The stylesheet paths are relative, so they are resolved against the working directory.
    String convFile = "conf/xsl/sketch-engine-V2.xsl";
    // Any other mode, including "kwic", uses the kwic stylesheet. A null mode throws
    // NullPointerException.
    if (mode.equals("colloc")){
      convFile = "conf/xsl/sketch-engine-colloc-V2.xsl";
    }


    StringBuilder origFile = new StringBuilder();
    File file = new File(seFileNameOrig); 
    FileInputStream fstream = new FileInputStream(file);
    try (DataInputStream in = new DataInputStream(fstream);)
    {
      BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF8"));
      String line;
      while ((line = br.readLine()) != null) {
        // readLine drops line breaks, so each one is put back.
        origFile.append(line).append("\n");
      }

      System.out.println("origFile: " + origFile);
    }
    catch (FileNotFoundException e) {
      throw(e);
    }
    catch (IOException e) {
      throw(e);
    }
    

    String transformedFile = transformXML(convFile, 
        origFile.toString());

    
    File tempFile = new File(exportFileTemp);

    // The writer is closed only on success; if append throws, the stream stays open.
    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF8"));
    out.append(transformedFile);
    out.flush();
    out.close();
    return exportFileTemp;
  }

/**
   * Transformation of XML file with a given xslt file
   * 
   * @param xsltFileName
   * @param xmlcontent
   * @return
   * @throws TransformerException
   */
  private String transformXML(String xsltFileName, String xmlcontent)
      throws TransformerException {
    StringWriter strWr = new StringWriter();
    StringReader xmlStrReader = new StringReader(xmlcontent);

    File xsltFile = new File(xsltFileName);
    Source xsltSource = new StreamSource(xsltFile);

    Source xmlSource = new StreamSource(xmlStrReader);
    Result res = new StreamResult(strWr);

    // The Saxon implementation is created directly instead of through the JAXP lookup, so the
    // stylesheets always run on Saxon.
    TransformerFactory transFact = new TransformerFactoryImpl();
    Transformer trans = transFact.newTransformer(xsltSource);
    
    // The whole document is held in memory both as input and as output.
    trans.transform(xmlSource, res);

    return strWr.toString();
  }

	

  public static void main(String[] args) {

    SketchEngineV2toV1 se = new SketchEngineV2toV1();
    try {
      se.convertSketchEngineFormatV2("D:\\Github\\lexpan\\testfiles\\view_preloaded_susanne_20180613115650.xml", "se_temp.xml", "kwic");
   
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }
}
