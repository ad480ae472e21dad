/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm;

import java.util.Enumeration;

import ilog.views.sdm.event.SDMModelListener;

/** The data of a diagram: nodes (which may contain nodes) and links, each with properties. */
public interface IlvSDMModel {

	Object createNode(String tag);

	Object createLink(String tag);

	void addObject(Object object, Object parent, Object before);

	void removeObject(Object object);

	Object getObject(String id);

	String getID(Object object);

	Enumeration<?> getObjects();

	Enumeration<?> getChildren(Object parent);

	Object getParent(Object object);

	boolean isLink(Object object);

	Object getFrom(Object link);

	Object getTo(Object link);

	void setFrom(Object link, Object node);

	void setTo(Object link, Object node);

	Object getObjectProperty(Object object, String property);

	void setObjectProperty(Object object, String property, Object value);

	String getTag(Object object);

	void setAdjusting(boolean adjusting);

	boolean isAdjusting();

	void addSDMModelListener(SDMModelListener listener);

	void removeSDMModelListener(SDMModelListener listener);
}
