import java.util.Vector;

/**
 * Data structure for storing an XML file as a tree. Each node in the tree
 * corresponds to an XML tag. Internal nodes are associated with a sequence
 * of nodes, whereas leaves are associated with data values.
 *
 */
public class XMLTree {
  
  private String tag;
  private Object value;
  /**
   * Defaults to 0, which equals STRING, so a node without a value reads as a null string.
   */
  private int valueType;
  
  /**
   * These are per-instance fields holding fixed codes for valueType.
   */
  private int STRING = 0;
  private int BINARY_DATA = 1;
  private int VECTOR = 2;
  
  
  /**
   * Creates the tree with a root node using the provided tag. 
   */
  public XMLTree(String tag) {
    this.tag = tag;
  }
  
  
  /**
   * Adds a string to the root node of the tree
   */
  public void addValue(String value) {
    // Each addValue call replaces any earlier value and its type.
    this.value = value;
    valueType = STRING;
  }
  
  
  /**
   * Adds an array of binary data to the root node of the tree
   */
  public void addValue(byte[] value) {
    this.value = value;
    valueType = BINARY_DATA;
  }
  
  
  /**
   * Adds a vector sub-tree to the root node of the tree.
   */
  public void addValue(Vector value) {
    this.value = value;
    valueType = VECTOR;
  }
  
  
  /**
   * Retrieves the tag from the root node
   */
  public String getTag() {
    return tag;
  }
  
  
  /**
   * Retrieves the value stored in the root node of the tree
   */
  public Object getValue() {
    return value;
  }
  
  
  /**
   * Retrieves the value stored in the root node if it has the requested tag,
   * otherwise the value of the last matching node found among the sub-trees.
   */
  public Object getValue(String name) {
    Object returnValue = null;
    // A matching node returns its own value without searching its children.
    if (name.equals(tag)) {
      returnValue = value;
    }
    else if (valueType == VECTOR) {
      Vector sub = (Vector) value;
      for (int i = 0; i < sub.size(); i++) {
        // Every element of a vector value is expected to be an XMLTree.
        Object temp = ((XMLTree) sub.elementAt(i)).getValue(name);
        if (temp != null) {
          // The last non-null match among the children wins, so later siblings override earlier
          // ones.
          returnValue = temp;
        }
      }
    }
    return returnValue;
  }
  
  
  /**
   * Prints the tree to the screen, starting at the root
   */ 
  public void printTree() {
    printTree(0);
  }
  
  
  /**
   * Prints the tree to the screen, starting at the root (increments the space
   * every time the function is recursively called to provide an easier way
   * to determine which nodes are which).
   */
  public void printTree(int numSpaces) {
    // Each nesting level is indented four more spaces than its parent.
    for (int i = 0; i<numSpaces; i++) {
      System.out.print(" ");
    }
    System.out.print("<" + tag + ">    ");
    if (valueType == STRING) {
      System.out.println((String) value);
    }
    else if (valueType == BINARY_DATA) {
      System.out.println("[binary data]");
    }
    else if (valueType == VECTOR) {
      System.out.println("");
      Vector sub = (Vector) value;
      for (int i = 0; i < sub.size(); i++) {
         ((XMLTree) sub.elementAt(i)).printTree(numSpaces + 4);
      }
    }
  }
}
