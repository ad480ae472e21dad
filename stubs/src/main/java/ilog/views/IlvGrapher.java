/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

/** A manager of nodes and the links between them. */
public class IlvGrapher extends IlvManager {

	/** The links that start or end at a node. */
	public IlvGraphicEnumeration getLinks(IlvGraphic node) {
		java.util.Iterator<IlvGraphic> links = getObjects().stream()
				.filter(g -> g instanceof IlvLinkImage && (((IlvLinkImage) g).getFrom() == node || ((IlvLinkImage) g).getTo() == node))
				.iterator();
		return new IlvGraphicEnumeration() {
			@Override
			public boolean hasMoreElements() {
				return links.hasNext();
			}

			@Override
			public IlvGraphic nextElement() {
				return links.next();
			}
		};
	}
}
