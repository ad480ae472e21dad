/*
 * Holds an environment task's name and definition, plus a dirty flag that changes how the task
 * prints. Equality and hashing use only the name and the definition's ID, so two tasks that differ
 * only in their dirty state are equal.
 */
package com.talnoro.ghTester.environment.tasks.ui;

import com.talnoro.ghTester.gui.EnvironmentTaskDefinition;

public class EnvironmentTask {

	private String name;

	private EnvironmentTaskDefinition definition;
	
	
	/**
	 * Volatile, so a dirty state set on one thread is seen by toString and isDirty on another.
	 */
	private volatile boolean changed;
	
	public EnvironmentTask(String name, EnvironmentTaskDefinition definition) {
		this.name = name;
		this.definition = definition;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EnvironmentTaskDefinition getDefintion() {
		return definition;
	}

	public void setDefintion(EnvironmentTaskDefinition definition) {
		this.definition = definition;
	}
	
	@Override
	public String toString() {
		if(changed) {
			// A dirty task shows its name with a trailing star, e.g. "Deploy" prints as "Deploy*";
			// String.valueOf turns a null name into "null*".
			return new StringBuilder(String.valueOf(name)).append("*").toString();
		}
		
		return name;
	}

	public boolean isDirty() {
		return changed;
	}
	
	public void setDirty(boolean b) {
		changed = b;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		if(!(o instanceof EnvironmentTask)) {
			return false;
		}
		
		EnvironmentTask et = (EnvironmentTask)o;
		if ((name == null && et.getName() != null) || 
			(name != null && !name.equals( et.getName()))){
			return false;
		}
		if((definition == null && et.getDefintion() != null) ||
			(definition != null && et.getDefintion() == null)) {
			return false;
		}
		if(definition != null && !definition.getID().equals(et.getDefintion().getID())) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		int i = name != null ? name.hashCode() : 0;
		// Hashes the same two parts that equals compares, so equal tasks hash alike; any non-null
		// definition must return a non-null ID here.
		int j = definition != null ? definition.getID().hashCode() : 0;
		
		return i+j;
	}
}
