package com.talnoro.ghTester.datamodel.model.type.io;

import com.talnoro.ghTester.datamodel.model.IEMFModel;

/**
 * A change of a data model's types, made while {@link ModelIOs} writes the model.
 */
public interface ModelWriteTransaction {

	/** Changes the model's types in place; they are validated and written afterwards. */
	void doUpdate(IEMFModel model);
}
