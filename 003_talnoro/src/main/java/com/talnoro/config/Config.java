package com.talnoro.config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of a configuration tree, saved as one XML element: a name (the element name), named
 * string parameters (its attributes), an optional text value and an ordered list of child nodes.
 * Typed getters read the parameters and fall back to the given default when a value is absent or
 * cannot be read as that type. {@link SimpleXMLConfig} is the implementation that reads and
 * writes the XML.
 */
public interface Config extends Cloneable {

	String getName();

	void setName(String name);

	/**
	 * @return the text content of this node, or an empty string when it has none
	 */
	String getTextValue();

	void setTextValue(String text);

	/**
	 * @return a new, empty node of the same kind as this one, not yet added to any parent
	 */
	Config createNew();

	/**
	 * @return a new, empty node of the same kind as this one with the given name, not yet added to
	 *         any parent
	 */
	Config createNew(String name);

	/**
	 * Appends a child; a null child is ignored.
	 */
	void addChild(Config child);

	/**
	 * Removes the given child node (the same instance).
	 *
	 * @return whether it was a child of this node
	 */
	boolean removeChild(Config child);

	/**
	 * @return the first child with the given name, or null
	 */
	Config getChild(String name);

	/**
	 * @return the first child with the given name, or defaultValue
	 */
	Config getChild(String name, Config defaultValue);

	/**
	 * @return a copy of the list of children, in order
	 */
	List<Config> getChildren();

	/**
	 * @return the children with the given name, in order
	 */
	List<Config> getChildrenCalled(String name);

	/**
	 * @return the children of the first child with the given name, or an empty list when there is
	 *         no such child
	 */
	List<Config> getChildrenOf(String name);

	default Iterator<Config> getChildren_iterator() {
		return getChildren().iterator();
	}

	default Iterator<Config> getChildrenWithName_iterator(final String name) {
		return getChildrenCalled(name).iterator();
	}

	/**
	 * @return the live map of parameters (attribute name to raw value), in insertion order
	 */
	Map<String, String> getParameters();

	default Set<String> getParameters_keySet() {
		return getParameters().keySet();
	}

	default boolean getParameters_containsKey(final String name) {
		return getParameters().containsKey(name);
	}

	default String getParameters_remove(final String name) {
		return getParameters().remove(name);
	}

	default Iterator<String> getParameterNames_iterator() {
		return getParameters().keySet().iterator();
	}

	boolean hasParameter(String name);

	/**
	 * @return the value of the parameter, or null when it is absent
	 */
	String getString(String name);

	String getString(String name, String defaultValue);

	boolean getBoolean(String name, boolean defaultValue);

	int getInt(String name, int defaultValue);

	long getLong(String name, long defaultValue);

	Integer getInteger(String name, Integer defaultValue);

	/**
	 * @return the constant whose name is stored under the parameter, or null
	 */
	<E extends Enum<E>> E getEnum(Class<E> type, String name);

	<E extends Enum<E>> E getEnum(Class<E> type, String name, E defaultValue);

	/**
	 * Sets a parameter; a null value removes it.
	 */
	void set(String name, String value);

	void set(String name, boolean value);

	void set(String name, int value);

	void set(String name, long value);

	void set(String name, Integer value);

	/**
	 * Stores the constant's name; null removes the parameter.
	 */
	void set(String name, Enum<?> value);

	void setString(String name, String value);

	/**
	 * @return true when the node has no parameters, no children and no text
	 */
	boolean isEmpty();

	boolean isNotEmpty();

	/**
	 * Removes every parameter, child and the text; the name stays.
	 */
	void clear();

	/**
	 * Copies the name, parameters, text and (as deep copies made with the target's createNew)
	 * children of this node into target. Parameters already in the target that this node lacks
	 * are kept.
	 */
	void copyTo(Config target);

	/**
	 * @return a deep copy of this node
	 */
	Config clone();
}
