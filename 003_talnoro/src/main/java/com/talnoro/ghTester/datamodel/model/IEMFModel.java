package com.talnoro.ghTester.datamodel.model;

/**
 * A data model as it is being written: the packages of its types.
 */
public interface IEMFModel {

	EPackageRegistry getRegistry();
}
