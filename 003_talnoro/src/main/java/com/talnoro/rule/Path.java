package com.talnoro.rule;

import com.talnoro.a3.path.IPathSegment;

import java.util.List;

/** A path into a message, from below its root, as the user sees it. */
public interface Path {

	List<IPathSegment> getSegments();

	/** @return the last field's name, with its position when it is one of several: "line[2]" */
	String getShortForm();

	/** @return the whole path: "/order/line[2]/qty" */
	String getToolTipText();
}
