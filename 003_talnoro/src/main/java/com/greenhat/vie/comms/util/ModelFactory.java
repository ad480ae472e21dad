package com.greenhat.vie.comms.util;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of one of the program's models, and the builder of its package: the package is made
 * in code, with an EClass for each model class, and registered under its namespace URI so that
 * the model's XML documents can be read.
 */
public abstract class ModelFactory extends EFactoryImpl {

	private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

	protected final EPackage ePackage;

	protected ModelFactory(final String name, final String nsURI) {
		ePackage = ECORE.createEPackage();
		ePackage.setName(name);
		ePackage.setNsPrefix(name);
		ePackage.setNsURI(nsURI);
		ePackage.setEFactoryInstance(this);
		EPackage.Registry.INSTANCE.put(nsURI, ePackage);
	}

	/** @return a new object of the class; called when documents are read */
	@Override
	public abstract org.eclipse.emf.ecore.EObject create(EClass eClass);

	protected EClass eClass(final String name) {
		return (EClass) ePackage.getEClassifier(name);
	}

	protected EClass addClass(final String name, final Class<?> instanceClass, final boolean isAbstract,
			final EClass... superTypes) {
		final EClass c = ECORE.createEClass();
		c.setName(name);
		c.setInstanceClass(instanceClass);
		c.setAbstract(isAbstract);
		c.setInterface(isAbstract);
		for (final EClass s : superTypes) {
			c.getESuperTypes().add(s);
		}
		ePackage.getEClassifiers().add(c);
		return c;
	}

	protected <E extends Enum<E> & Enumerator> EEnum addEnum(final String name, final Class<E> instanceClass) {
		final EEnum e = ECORE.createEEnum();
		e.setName(name);
		e.setInstanceClass(instanceClass);
		for (final E constant : instanceClass.getEnumConstants()) {
			final EEnumLiteral literal = ECORE.createEEnumLiteral();
			literal.setName(constant.getName());
			literal.setLiteral(constant.getLiteral());
			literal.setValue(constant.getValue());
			literal.setInstance(constant);
			e.getELiterals().add(literal);
		}
		ePackage.getEClassifiers().add(e);
		return e;
	}

	/** Adds an attribute; a many-valued one when many is true. */
	protected static void attribute(final EClass c, final String name, final EClassifier type, final boolean many) {
		final EAttribute a = ECORE.createEAttribute();
		a.setName(name);
		a.setEType(type);
		a.setUpperBound(many ? -1 : 1);
		c.getEStructuralFeatures().add(a);
	}

	/** Adds a containment reference; a many-valued one when many is true. */
	protected static void contains(final EClass c, final String name, final EClass type, final boolean many) {
		final EReference r = ECORE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(true);
		r.setUpperBound(many ? -1 : 1);
		c.getEStructuralFeatures().add(r);
	}

	/** Enumeration values are read as the model's Java enumeration constants. */
	@Override
	public Object createFromString(final EDataType eDataType, final String value) {
		if (eDataType instanceof EEnum && eDataType.getInstanceClass() != null && value != null) {
			final EEnumLiteral literal = ((EEnum) eDataType).getEEnumLiteralByLiteral(value);
			if (literal == null) {
				throw new IllegalArgumentException("'" + value + "' is no " + eDataType.getName());
			}
			return literal.getInstance();
		}
		return super.createFromString(eDataType, value);
	}
}
