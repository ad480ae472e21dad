package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.architectureschool.model.Dependency;

import java.util.Collections;
import java.util.List;

/**
 * Mixin for exposing the current dependency selection.
 */
public interface DependencySelection {

	/**
	 * Get the current selected dependencies.
	 */
	public List<Dependency> getSelectedDependencies();

	/**
	 * Shared fallback for views without dependencies. It returns an empty immutable list, never
	 * null.
	 */
	public static final DependencySelection NONE = new DependencySelection() {

		@Override
		public List<Dependency> getSelectedDependencies() {
			return Collections.emptyList();
		}
	};

}
