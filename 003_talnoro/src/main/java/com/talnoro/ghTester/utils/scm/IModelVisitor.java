package com.talnoro.ghTester.utils.scm;

/**
 * Callback that receives each child path found during a walk.
 */
public interface IModelVisitor {

	/**
	 * Signal that a child has been reached
	 * 
	 * @param childOid seen
	 * @param childName related to the seen oid
	 */
	void pathDiscovered(String childOid, String childName);

}
