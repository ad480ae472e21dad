package com.talnoro.a3.path;

/**
 * One step of a path into a message: the name of a field and which of the fields with that name
 * under the same parent it is. A segment that is not unique stands for all of them.
 */
public interface IPathSegment {

	/** @return the field name */
	String name();

	/**
	 * @return the index among the fields of that name under the same parent, from 0; null when the
	 *         segment is not unique, or names a part of the message ({@link PathRoots})
	 */
	Integer occurrence();

	/** @return true when the segment names one field, false when it stands for all fields of the name */
	boolean isUnique();
}
