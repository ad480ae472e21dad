/*
 * Declares operations on a data model that each take a formula string. Insert and delete return a
 * number paired with a string.
 */
package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.PairValue;

public interface DataModelAccess {
	public PairValue<Number, String> insert(String formulae);
	public PairValue<Number, String> delete(String formulae);
	public Object clear(String formulae);
	public Object exists(String formulae);
	public Object id(String formulae);
	
	@Deprecated
	public TagReplacer getReplacerExcludingDataModel();
}
