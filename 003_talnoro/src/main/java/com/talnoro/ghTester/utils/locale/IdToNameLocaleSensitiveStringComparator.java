/*
 * Orders item identifiers by the names of the items they stand for: each id is looked up in the
 * project's application model, and the two names are compared with a locale-sensitive string
 * comparison.
 */
package com.talnoro.ghTester.utils.locale;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.Comparator;

public class IdToNameLocaleSensitiveStringComparator implements Comparator<String>{
	private final IApplicationModel		model;

	/**
	 * Constructor. 
	 * @param project the Project containing the resources to be compared.
	 */
	public IdToNameLocaleSensitiveStringComparator(Project project){
		model = project.getApplicationModel();
	}

	/**
	 * @see com.talnoro.utils.locale.LocaleSensitiveStringComparator#compare(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public int compare(String strOne, String strTwo) {
		// Both ids are resolved again on every call, so a sort looks up the same id many times.
		return LocaleSensitiveStringComparator.compare(model.getItem(strOne).getName(), model.getItem(strTwo).getName());
	}
}
