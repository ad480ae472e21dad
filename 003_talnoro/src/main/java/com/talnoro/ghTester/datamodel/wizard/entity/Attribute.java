package com.talnoro.ghTester.datamodel.wizard.entity;

/**
 * An attribute of an {@link Entity}: simple (a value) or complex (a reference to another entity).
 * Attributes are created through their entity.
 */
public abstract class Attribute implements NameExists {

	/**
	 * @return the name of the entity that the attribute refers to, or null for a null or simple
	 *         attribute
	 */
	public static String referedTypeName(Attribute attribute) {
		if (attribute == null || !attribute.complex()) {
			return null;
		}
		Entity type = attribute.asComplex().referedType();
		return type == null ? null : type.name();
	}

	private final String name;
	private final boolean exists;

	Attribute(String name, boolean exists) {
		this.name = name;
		this.exists = exists;
	}

	@Override
	public String name() {
		return name;
	}

	/**
	 * @return True if this attribute exists already OR exists on commit
	 */
	@Override
	public boolean exists() {
		return exists;
	}

	/**
	 * @return true when the attribute refers to another entity
	 */
	public boolean complex() {
		return this instanceof ComplexAttribute;
	}

	/**
	 * @return this attribute as a complex one
	 * @throws ClassCastException when it is simple
	 */
	public ComplexAttribute asComplex() {
		return (ComplexAttribute) this;
	}

	@Override
	public String toString() {
		return name;
	}
}
