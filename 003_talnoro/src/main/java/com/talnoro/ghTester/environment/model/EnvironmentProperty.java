package com.talnoro.ghTester.environment.model;

/**
 * A class to represent an item in the project environment.
 *
 */
public class EnvironmentProperty{
	/** The name component of this environment property. */
	private String m_name = "";

	/** The value component of this environment property. */
	private String m_value = "";

	/** A description of the property */
	private String m_description = "";
	/**
	 * Defaults to false; this class only stores the flag and reports it through toBeDeleted.
	 */
	private boolean deleteProperty = false;

	/**
	 * Constructs an environment item property with empty value and description
	 *
	 * @param name the name of the property.
	 */
	public EnvironmentProperty(String name) {
		// Value and description keep their "" initialisers, so no getter of a new property returns
		// null.
		setName(name);
	}

	/**
	 * Constructs an environment item property with all the fields populated
	 * explicitly.
	 *
	 * @param name
	 *            the name of the property.
	 * @param value
	 *            the value of the property.
	 * @param description
	 *            the description of the property.
	 */
	public EnvironmentProperty(String name, String value, String description) {
		// Each setter turns null into "", so passing null for any argument gives an empty string,
		// not a null field.
		setName(name);
		setValue(value);
		setDescription(description);
	}

	/**
	 * Obtain the description from the environment entry property.
	 *
	 * @return the property description.
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * Assign a new description to the environment item property.
	 *
	 * @param description -
	 *            the new description to assign to the property.
	 */
	public void setDescription( final String description ) {
		// Null becomes "", so getDescription never returns null.
		m_description = description;
		if(m_description == null) {
			m_description = "";
		}
	}

	/**
	 * gets the name of this environment property.
	 *
	 * @return the name of this property.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * sets the name of this environment property.
	 *
	 * @param name -
	 *            the name of this property. Name must be non null. If name is
	 *            null an empty string will be used.
	 */
	public void setName( final String name ) {
		// Null becomes "", so getName never returns null. Names are compared with equals, so case
		// matters.
		m_name = name;
		if(m_name == null) {
			m_name = "";
		}
	}

	/**
	 * gets the value of this environment property.
	 *
	 * @return the value of this environment property.
	 */
	public String getValue() {
		return m_value;
	}

	/**
	 * sets the value of this environment property.
	 *
	 * @param value -
	 *            the new value to set for this property.
	 */
	public void setValue( final String value ) {
		// Null becomes "", so getValue never returns null.
		m_value = value;
		if(m_value == null) {
			m_value = "";
		}
	}


	/** Checks if the name, value and description are equal to the supplied values
	 *
	 * @param name
	 * @param value
	 * @param description
	 * @return true if name, value and description are the same as the value in the
	 *  object; otherwise, false.
	 */
	public boolean equalsAll(String name, String value, String description){
		// The fields are never null, so a null argument never matches. For example,
		// equalsAll(null, "", "") on a property built with new EnvironmentProperty(null) is false,
		// even though that property's name was set from null.
		if( ( getName() == null && name != null ) ||
			( getName() != null && name == null ) ||
			( getName() != null && ! getName().equals( name ) ) ){
			return false;
		}

		if( ( getValue() == null && value != null ) ||
			( getValue() != null && value == null ) ||
			( getValue() != null && !getValue().equals(value) ) ){
			return false;
		}

		if( ( getDescription() == null && description != null ) ||
			( getDescription() != null && description == null ) ||
			( getDescription() != null && ! getDescription().equals( description ) ) ){
			return false;
		}

		return true;
	}

	/**
	 * Gets a value indicating whether the supplied object is "equal" to this
	 * property. They are equal if the super class method says so, the object is
	 * the same type and the name is equal.
	 *
	 * @param obj -
	 *            the object to test equality to.
	 *
	 * @return true if the indicated object is "equal" to this one; otherwise,
	 *         false.
	 *
	 * @see Object#equals
	 */
	@Override
	public boolean equals( final Object obj ) {
		// Object.equals is identity, so the same instance always matches before any field is
		// looked at.
		if(super.equals( obj )) {
			return true;
		}
		if(obj instanceof EnvironmentProperty){
			final EnvironmentProperty that = (EnvironmentProperty) obj;
			// Only the name is compared between two properties; value, description and the delete
			// flag play no part.
			if(( this.getName() == null && that.getName() != null ) ||
					( this.getName() != null && that.getName() == null ) ||
					( this.getName() != null && ! this.getName().equals( that.getName() ) ) ) {
				return false;
			}
			return true;
		}

		return false;
	}

	public boolean toBeDeleted()
	{
		return deleteProperty;
	}

	public void setDeleteProperty(boolean deleteProperty) {
		this.deleteProperty = deleteProperty;
	}
}
