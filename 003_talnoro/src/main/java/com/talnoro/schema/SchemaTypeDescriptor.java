package com.talnoro.schema;

import java.util.Comparator;

/** How the user interface shows a schema type: name, icon, description and category. */
public class SchemaTypeDescriptor {

	public enum SchemaCategory {
		Messaging, Uncategorized
	}

	/** Formats a root of this type's schemas for display; null leaves the generic form. */
	public interface RootDisplayFormatter {
		String formatRoot(Root root);
	}

	public static final class Comparators {
		public static final Comparator<SchemaTypeDescriptor> BY_NAME = Comparator
				.comparing((SchemaTypeDescriptor d) -> String.valueOf(d.getName()), String.CASE_INSENSITIVE_ORDER)
				.thenComparing(d -> String.valueOf(d.getGroupID()));

		private Comparators() {
		}
	}

	private final String m_groupID;
	private final String m_name;
	private final String m_iconPath;
	private final String m_description;
	private final SchemaCategory m_category;
	private RootDisplayFormatter m_rootDisplayFormatter;

	public SchemaTypeDescriptor(final String name, final String iconPath, final String description, final SchemaCategory category) {
		this(null, name, iconPath, description, category);
	}

	/** @param groupID the ID of the group of types shown together, or null for none */
	public SchemaTypeDescriptor(final String groupID, final String name, final String iconPath, final String description,
			final SchemaCategory category) {
		m_groupID = groupID;
		m_name = name;
		m_iconPath = iconPath;
		m_description = description;
		m_category = category == null ? SchemaCategory.Uncategorized : category;
	}

	public String getGroupID() {
		return m_groupID;
	}

	public String getName() {
		return m_name;
	}

	public String getIconPath() {
		return m_iconPath;
	}

	public String getDescription() {
		return m_description;
	}

	/** @return the name of the category, which the menus group the types under */
	public String getCategory() {
		return m_category.name();
	}

	public RootDisplayFormatter getRootDisplayFormatter() {
		return m_rootDisplayFormatter;
	}

	public void setRootDisplayFormatter(final RootDisplayFormatter formatter) {
		m_rootDisplayFormatter = formatter;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
