package com.talnoro.a3.a3utils;

import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;

/**
 * How the nodes built from a schema are set up: which optional parts are included, how deep and
 * how many, the values they start with, and how the expected values are compared.
 */
public interface MessageFieldNodeSettings {

	/** The occurrences of a node that the settings leave to the schema. */
	int SCHEMA_OCCURRENCES = -1;

	boolean isIncludeTextNodes();

	boolean isIncludeOptionalFields();

	boolean isAnyOrder();

	boolean isIgnoreMissing();

	boolean isIgnoreAdditional();

	boolean isEnableTimeBasedValidation();

	/** @return how many levels of the schema are built */
	int getMaxDepth();

	/** @return how many optional fields are built at most */
	int getMaxOptionalFields();

	/** @return true to warn the user when the limit of optional fields was reached */
	boolean showOptionalFieldLimitWarning();

	/** @return true to give the nodes built values as well as expressions */
	boolean isAlsoSetValue();

	/**
	 * @param nodePath the path of the node to build, such as {@code /order/item}
	 * @return how many nodes of the schema element to build, or {@link #SCHEMA_OCCURRENCES}
	 */
	int getOverridingOccurences(AssocDef intendedAD, Provider<String> nodePath);

	/** @return how many nodes of the schema element to build under the parent, or {@link #SCHEMA_OCCURRENCES} */
	int getOverridingOccurences(MessageFieldNode parent, AssocDef child);

	/** @return the content to give the node built, or null for the schema's */
	Object getOverridingExpression(MessageFieldNode node);

	/** Makes the paths of the nodes built start with the prefix. */
	void setSchemaPathPrefix(String schemaPathPrefix);

	/** Sets up the actions of a tree just built. */
	void applySettingsInitially(MessageFieldNode node);
}
