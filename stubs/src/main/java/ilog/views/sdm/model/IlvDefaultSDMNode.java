/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A node or link of a default model: a tag, an id, properties and children. */
public class IlvDefaultSDMNode {
	private final String tag;
	private String id;
	final Map<String, Object> properties = new LinkedHashMap<>();
	final List<IlvDefaultSDMNode> children = new ArrayList<>();
	IlvDefaultSDMNode parent;
	IlvDefaultSDMNode from;
	IlvDefaultSDMNode to;
	final boolean link;

	public IlvDefaultSDMNode(String tag) {
		this(tag, false);
	}

	IlvDefaultSDMNode(String tag, boolean link) {
		this.tag = tag;
		this.link = link;
	}

	public String getTag() {
		return tag;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public int getChildrenCount() {
		return children.size();
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public String toString() {
		return tag + "[" + id + "]";
	}
}
