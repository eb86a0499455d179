import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Generates a tree mirroring the structure of an XML file. Each element in the
 * tree is an XMLTree object, and considered a one-branch tree. Some of the
 * nodes are internal nodes that correspond to the XML tags. For example, 
 * the tags <x1> and </x1> have XMLTree elements in the tree, and the data 
 * that occurs in-between those two nodes will have a leaf representing in 
 * this branch of the tree.
 */
public class XMLParser {


    /**
     * Parses the XML data into a Parse Tree. The file path of the
     * parameter file is provided as an argument.
     * 
     * @param filePath absolute file path to the parameter file
     * @return a Parse Tree of the XML data
     */
    public XMLTree parseFile(String filePath) throws XMLParserException {
        // Starts null so the finally block closes the stream only if it was actually opened.
        DataInputStream input = null;

        try {
            // open the input stream
            File f = new File(filePath);
            // A missing file is reported with a readable message rather than the raw
            // FileNotFoundException text.
            if (!f.exists()) {
                String msg = "The parameter file " + filePath + " could not "
                                + "be found. Please check the name of the "
                                + "file and try running the program again.";
                throw new XMLParserException(msg);
            }
            input = new DataInputStream(new FileInputStream(f));

            // The stream stays open until the whole tree is built and is closed in the finally
            // block.
            return parseFile(input);
        }
        catch (IOException e) {
            String msg = "" + e;
            throw new XMLParserException(msg);
        }
        finally {
            try {
                // Close errors are ignored so they cannot replace the parsed result or an earlier
                // exception.
                if (input != null) { input.close(); }
            }
            catch (IOException e) {}
        }
    }
    

    /**
     * Read the file from the DataInputStream and parse the XML data.
     */
    public XMLTree parseFile(DataInputStream input) throws XMLParserException {
        return parseTree(input, null);
    }


    /**
     * Recursively reads the XML data and parses it into an XMLTree data 
     * structure. Tags prefixed with "bin_" hold length-prefixed binary data.
     */    
    private XMLTree parseTree(DataInputStream input, String h) 
            throws XMLParserException {

        XMLTree tree = null;
        try {
            // Only the root call passes null; nested calls hand over the opening tag they already
            // read.
            if (h == null) {
                h = getNextTag(input, ' ');
            }
            // Strips the angle brackets, e.g. "<x1>" gives "x1"; any text inside the brackets
            // stays part of the tag.
            String tag = h.substring(1, h.length()-1);
            tree = new XMLTree(tag);

            String trailer = "";
            // A bin_ element holds a 4-byte length and raw bytes instead of text, followed
            // directly by its closing tag.
            if (h.startsWith("<bin_")) {
                // read binary data
                byte[] binData = readBinaryData(input);
                tree.addValue(binData);
                trailer = getNextTag(input, ' ');
            }
            else {
                // read any sub-trees
                Vector subTree = new Vector();
                String data = "";
                // Any closing tag ends the loop; whether it matches the opening tag is checked
                // afterwards.
                while (!(trailer.startsWith("</"))) {
                    char c = ' ';

                    // collect any data until the next tag is encountered
                    while (c != '<') {
                        // Each byte becomes one char, so multi-byte characters are split into
                        // separate chars.
                        int bin = input.read();
                        if (bin == -1) { throwEOFException(); }
                        c = (char) bin;
                        // Line breaks and tabs are dropped but spaces are kept; the text is
                        // trimmed only when stored.
                        if (c != '\n' && c != '\r' && c != '\t' && c != '<') {
                            data += c;
                        }
                    }

                    // read the next tag
                    trailer = "<";
                    while (c != '>') {
                        int bin = input.read();
                        if (bin == -1) { throwEOFException(); }
                        c = (char) bin;
                        // Tag text drops line breaks and tabs, unlike getNextTag, which keeps
                        // tabs.
                        if (c != '\n' && c != '\r' && c != '\t') {
                            trailer += c;
                        }
                    }

                    // make sure the tag isn't a special XML tag
                    if (!(trailer.startsWith("</") ||
                          trailer.startsWith("<?") ||
                          trailer.startsWith("<!"))) {
                        // The child call consumes everything up to and including the child's
                        // closing tag.
                        subTree.add(parseTree(input, trailer));
                    }
                }

                // Text is kept only when there are no child elements; text around children is
                // discarded.
                if (subTree.size() == 0) {
                    // this must be a leaf, grab the data and close the tag
                    tree.addValue(data.trim());
                }
                else {
                    // this must be an internal node, read the subtrees
                    tree.addValue(subTree);
                }
            }

            // both trailer and header should have the same tag now
            if (!h.substring(1).equals(trailer.substring(2))) {
                String msg = "The tag " + h + " either does not have a "
                       + "matching tag or the tags are not properly "
                       + "nested.";
                throw new XMLParserException(msg);
            }
        }
        catch (IOException e) {
            // Every IOException is reported as a premature end of the data.
            throwEOFException();
        }

        return tree;
    }


    /**
     * Gets the next tag from the data stream based on the first 
     * non-whitespace character. Throws an exception if the next character that
     * isn't whitespace is not the opening tag character (<).
     */
    private String getNextTag(DataInputStream input, char startChar) 
            throws XMLParserException {

        String tag = "";

        try {
            // Callers pass a non-'<' character so that at least one byte is read.
            char c = startChar;

            // make sure the next tag is encountered properly
            while (c != '<') {
                int bin = input.read();
                if (bin == -1) { throwEOFException(); }
                c = (char) bin;
                // Only whitespace may come before the next tag.
                if (c != '<' && c != ' ' && c != '\n' && c != '\r' &&
                           c != '\t') {
                    String msg = "A bad character was read from the XML data. "
                             + "The character \"" + c + "\" was read while the "
                             + "program was looking for an XML tag. Please "
                             + "check the XML code and try again.";
                    throw new XMLParserException(msg);
                }
            }
            int bin = input.read();
            if (bin == -1) { throwEOFException(); }
            c = (char) bin;
            // A declaration or comment is skipped, and the next real tag is returned instead.
            if (c == '!' || c == '?') {
                // skip to the end of the tag
                while (c != '>') {
                    int byte2 = input.read();
                    if (byte2 == -1) { throwEOFException(); }
                    c = (char) byte2;
                }
                tag = getNextTag(input, ' ');
            }
            else {
                // The returned tag includes both brackets, e.g. "<x1>".
                tag = "<" + c;
                while (c != '>') {
                    int byte2 = input.read();
                    if (byte2 == -1) { throwEOFException(); }
                    c = (char) byte2;
                    if (c != '\n' && c != '\r') {
                        tag += c;
                    }
                }
            }
        }
        catch (IOException e) {
            throwEOFException();
        }

        return tag;
    }


    /**
     * Reads the binary data from a data input stream
     */
    private byte[] readBinaryData(DataInputStream input)
            throws XMLParserException {

        // next 4 bytes contain the size
        byte[] data = null;

        try {
            // Reads the 4-byte big-endian length that precedes the bytes.
            int size = input.readInt();
            if (size < 0) {
                throw new IOException("Invalid binary data length: " + size);
            }
            ByteArrayOutputStream out =
                    new ByteArrayOutputStream(Math.min(size, 8192));
            byte[] buffer = new byte[8192];
            int remaining = size;
            while (remaining > 0) {
                // read may return fewer bytes than asked for, so the loop continues until the
                // declared length is consumed.
                int n = input.read(buffer, 0, Math.min(buffer.length, remaining));
                if (n == -1) {
                    // The stream ended before the declared number of bytes arrived.
                    throw new EOFException();
                }
                out.write(buffer, 0, n);
                remaining -= n;
            }
            data = out.toByteArray();
        }
        catch (IOException e) {
            String msg = "" + e;
            throw new XMLParserException(msg);
        }

        return data;
    }


    /**
     * Throws an XMLParserException stating the reason for throwing an
     * exception.
     */
    private void throwEOFException() throws XMLParserException {
        // Always throws, so code after a call in an EOF check never runs with -1.
        String msg = "The end of the XML data was reached prematurely. "
                     + "It is likely that the XML code is not properly "
                     + "formed. Please check the XML code and try again.";
        throw new XMLParserException(msg);
    }
}
