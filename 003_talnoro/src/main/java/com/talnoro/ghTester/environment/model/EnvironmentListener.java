package com.talnoro.ghTester.environment.model;

/**
 * Any object implementing this interface can add itself as a listener to an
 * environment.
 */
public interface EnvironmentListener {

	/**
	 * Triggered when the entire environment has changed.
	 * 
	 * @param environment
	 */
	public void environmentChanged(final Environment environment);
	
	/** 
	 * The specified property has been added, modified or removed.
	 */
	public void environmentPropertyChange(final int propertyChange, final String s, final Environment environment);
	
	/**
	 * Values passed as propertyChange. setProperty picks added or modified by whether the name
	 * already existed.
	 */
	public static final int ADDED_ENVIRONMENT_PROPERTY = 1;
	public static final int MODIFIED_ENVIRONMENT_PROPERTY = 2;
	public static final int REMOVED_ENVIRONMENT_PROPERTY = 3;
}
