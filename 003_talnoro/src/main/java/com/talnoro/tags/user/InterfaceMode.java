package com.talnoro.tags.user;

/** Which user tags make up a test's input or output interface: none, all, or the selected ones. */
public enum InterfaceMode {
	NONE, ALL, SELECT
}
