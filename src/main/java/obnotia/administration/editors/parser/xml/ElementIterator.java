package obnotia.administration.editors.parser.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Walks a DOM tree depth-first and reports every node, text nodes included, to its Callback.
 */
public class ElementIterator {
	Document document;
	Callback callback;

	public ElementIterator(Document document) {
		this.document = document;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * The callback must be set first. The recursion goes as deep as the tree's nesting.
	 */
	public void dumpNode(Node node) {
		if (node == null)
			return;
		callback.startNode(node);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			dumpNode(child);
		callback.endNode(node);
	}
}
