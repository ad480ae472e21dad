package com.talnoro.ghTester.datamodel.wizard.entity;

/**
 * An attribute that refers to another entity, created by Entity.createAttributeStrictly(String,
 * Provider).
 */
public class ComplexAttribute extends Attribute {

	private final Entity referedType;

	ComplexAttribute(String name, Entity referedType, boolean exists) {
		super(name, exists);
		this.referedType = referedType;
	}

	/**
	 * @return the entity this attribute refers to
	 */
	public Entity referedType() {
		return referedType;
	}
}
