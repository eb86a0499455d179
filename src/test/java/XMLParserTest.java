/*
 * Feeds the parser byte arrays through a DataInputStream and checks the XMLTree it builds. A
 * leaf's value is its trimmed text, an element with children holds a Vector of subtrees, and a
 * bin_block holds raw bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * The parameter file's parser and tree.
 */
public class XMLParserTest
{
	private XMLTree parse(byte[] xml) throws XMLParserException
	{
		return new XMLParser().parseFile(new DataInputStream(new ByteArrayInputStream(xml)));
	}

	@Test
	public void skipsPrologAndCommentsAndNestsElements() throws Exception
	{
		XMLTree tree = parse(("<?xml version=\"1.0\"?>\n<!-- images -->\n<parameters>\n"
			+ "  <!-- first --><image><name> a </name><profiles><profile><name>b</name></profile></profiles></image>\n"
			+ "  <image><name>c</name></image>\n</parameters>\n").getBytes());

		assertEquals("parameters", tree.getTag());
		Vector images = (Vector) tree.getValue();
		assertEquals(2, images.size());
		XMLTree first = (XMLTree) images.elementAt(0);
		// getValue(tag) searches below the node. Here it finds the nested profile's b rather than
		// the image's own a, and from the root it finds the last image's c.
		assertEquals("b", first.getValue("name"));
		assertEquals("a", ((XMLTree) ((Vector) first.getValue()).elementAt(0)).getValue());
		assertEquals("c", tree.getValue("name"));
	}

	@Test(expected = XMLParserException.class)
	public void rejectsUnmatchedTags() throws Exception
	{
		parse("<parameters><image><name>a</image></name></parameters>".getBytes());
	}

	@Test
	public void readsLengthPrefixedBinaryData() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("<data><bin_block>");
		// The four-byte length 3 comes before raw bytes that include < and >, which must not be
		// read as markup.
		out.writeInt(3);
		out.write(new byte[] {7, '<', '>'});
		out.writeBytes("</bin_block><name>x</name></data>");

		XMLTree tree = parse(bytes.toByteArray());
		assertArrayEquals(new byte[] {7, '<', '>'}, (byte[]) tree.getValue("bin_block"));
		assertEquals("x", tree.getValue("name"));
	}
}
