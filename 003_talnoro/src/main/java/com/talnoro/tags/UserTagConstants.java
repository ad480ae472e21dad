package com.talnoro.tags;

import com.google.common.base.Predicate;

import java.util.LinkedHashSet;
import java.util.Set;

/** Names and properties of user tags, and the naming rule of data model tags ("DATAMODEL/Entity/attr"). */
public final class UserTagConstants {

	public static final String DATA_MODEL_PREFIX = "DATAMODEL/"; //$NON-NLS-1$

	public static final String DATA_MODEL = "dataModel"; //$NON-NLS-1$
	public static final String INTERFACE_INPUT = "interfaceInput"; //$NON-NLS-1$
	public static final String INTERFACE_OUTPUT = "interfaceOutput"; //$NON-NLS-1$
	public static final String EXECUTION_SCOPE = "executionScope"; //$NON-NLS-1$

	private UserTagConstants() {
	}

	public static boolean isDataModelTag(final String name) {
		return name != null && name.startsWith(DATA_MODEL_PREFIX);
	}

	public static String trimDataModePrefix(final String name) {
		return isDataModelTag(name) ? name.substring(DATA_MODEL_PREFIX.length()) : name;
	}

	/** The reference text of a data model tag for the path ("Entity/attr"). */
	public static String asDataModelTagRef(final String path) {
		return TagUtils.asTagReference(DATA_MODEL_PREFIX + path);
	}

	/** The root entity of a data model tag name or reference, or null where it is none. */
	public static String getDataModelRootEntity(final String tag) {
		if (tag == null) {
			return null;
		}
		final String name = TagUtils.getOnlyTagName(tag);
		if (!isDataModelTag(name)) {
			return null;
		}
		final String path = trimDataModePrefix(name);
		final int slash = path.indexOf('/');
		final String root = slash < 0 ? path : path.substring(0, slash);
		return root.isEmpty() ? null : root;
	}

	/** The root entities of all data model tags the referencer refers to. */
	public static Set<String> getDataModelRootEntities(final TagReferencer referencer) {
		final Set<String> ret = new LinkedHashSet<String>();
		referencer.visitTagsUntilTrue(new Predicate<String>() {
			@Override
			public boolean apply(final String tag) {
				final String root = getDataModelRootEntity(tag);
				if (root != null) {
					ret.add(root);
				}
				return false;
			}
		});
		return ret;
	}
}
