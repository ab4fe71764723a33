package obnotia.administration.editors.parser.xml;

import org.w3c.dom.Node;

/**
 * Receives the nodes of a DOM tree from an ElementIterator: startNode before the children of a
 * node, endNode after them.
 */
public interface Callback {
	/**
	 * Each startNode call is followed by an endNode call for the same node once its children are
	 * done.
	 */
	public void startNode(Node node);
	public void endNode(Node node);
}
