/**
 * Exception class for catching errors during the parsing of an XML file
 * by XMLParser.
 */
public class XMLParserException extends Exception {
    
    /**
     * construct the exception and save the message
     */
    public XMLParserException(String msg) {
        // Only the message is kept; wrapped IOExceptions survive as text alone.
        super(msg);
    }
}
