package com.talnoro.swing.filechooser;

/** Decides whether a path or name passes a set of wildcard patterns. */
public interface IWildcardPathProcessor {

	boolean accept(String path);
}
