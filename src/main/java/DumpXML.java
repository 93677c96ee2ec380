/*
 * Parses the XML file named by the first argument with NanoXML's default parser; the parsed
 * element is discarded, so only a parse failure is visible, as a thrown exception.
 */
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

public class DumpXML {

  /**
   * Main program.
   *
   * @param args command line arguments
   */
  public static void main(String[] args)
    throws Exception
  {
    IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
    IXMLReader reader = StdXMLReader.fileReader(args[0]);
    parser.setReader(reader);
    IXMLElement xml = (IXMLElement) parser.parse();
  }

}
