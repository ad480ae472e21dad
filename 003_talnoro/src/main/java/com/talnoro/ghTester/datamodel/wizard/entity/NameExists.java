package com.talnoro.ghTester.datamodel.wizard.entity;

/**
 * A shared view of entities and attributes: a case-sensitive name and an existence flag.
 */
public interface NameExists {
	
	/**
	 * 
	 * @return
	 * True if this Entity/Attribute exists already OR exists on commit, regardless of whether committed or not
	 */
	boolean exists();
	
	/**
	 * @return
	 * Name in a case-sensitive form
	 */
	String name();
	
}
