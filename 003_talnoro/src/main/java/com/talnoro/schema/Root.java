package com.talnoro.schema;

/**
 * A message that a schema can build: its ID names the definition of the message, its name is the
 * top element's name, and its title is what the user sees.
 */
public class Root extends SchemaElement<SchemaElement<?>> {

	private String m_title;

	/** @return the title, or the name when none is set */
	public String getTitle() {
		return m_title != null ? m_title : getName();
	}

	public void setTitle(final String title) {
		m_title = title;
	}

	/** @return a field that occurs once, named as this root, of the root's definition */
	public AssocDef asAssocDef() {
		final AssocDef ad = new AssocDef() {
			@Override
			public Schema getSchema() {
				return Root.this.getSchema();
			}
		};
		ad.setID(getID());
		ad.setName(getName() != null ? getName() : getID());
		ad.setNameFixed(true);
		ad.setMinOccurs(1);
		ad.setMaxOccurs(1);
		ad.setMetaType(getMetaType());
		return ad;
	}
}
