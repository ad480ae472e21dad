/*
 * Describes a behaviour method by name, description and ordered parameter list; the Function and
 * Event subclasses mark its kind and can be constructed only within this package.
 */
package com.talnoro.ghTester.behaviour;

import java.util.Collections;
import java.util.List;

public abstract class Method {
	private final String m_name;
	private final String m_description;
	private final List<Parameter> m_parameters;

	
	protected Method(String name, String description, List<Parameter> parameters) {
		m_name = name;
		m_description = description;
		// The list is stored as given, so later changes to it by the caller still show.
		m_parameters = parameters;
	}
	
	public String getName() {
		return m_name;
	}

	public String getDescription() {
		return m_description;
	}
	
	public List<Parameter> getParameters() {
		// A read-only view over the stored list.
		return Collections.unmodifiableList(m_parameters);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(m_name);
		if (m_parameters.size()==0) {
			sb.append( "( )");
		} else {
			sb.append( " ( ");
		}
		for (Parameter parameter : m_parameters) {
			sb.append( parameter.getName() + ", ");
		}
		if (m_parameters.size()!=0) {
			// Swaps the trailing ", " for " )": name foo with parameters a and b gives "foo ( a, b
			// )", and no parameters gives "foo( )".
			sb.replace(sb.length()-2, sb.length(), " )");
		}
		return sb.toString();
	}
	
	public static class Function extends Method {
	    Function(String name, String description, List<Parameter> parameters) {
	        super(name, description, parameters);
	    }
	}

	public static class Event extends Method {
	    Event(String name, String description, List<Parameter> parameters) {
	        super(name, description, parameters);
	    }
	}
}
