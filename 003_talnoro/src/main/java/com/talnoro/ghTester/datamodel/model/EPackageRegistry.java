package com.talnoro.ghTester.datamodel.model;

import java.util.List;

import org.eclipse.emf.ecore.EPackage;

/**
 * The packages of a data model, the model's own package first.
 */
public interface EPackageRegistry {

	List<EPackage> getRegistries();
}
