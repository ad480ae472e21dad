package com.talnoro.treemodel.fieldLauncher;

/**
 * The value of a field that a {@link FieldLauncher} opens in another program, and where an edited
 * value goes back to.
 */
public interface FieldLauncherValueProvider {

	/** @return the field's name, which the file that holds the value is named after */
	String getName();

	String getValue();

	void setValue(String value);
}
