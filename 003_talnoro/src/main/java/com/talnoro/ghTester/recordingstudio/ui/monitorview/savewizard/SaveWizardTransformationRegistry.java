/*
 * Keeps one eagerly created, process-wide instance that holds a map from string keys to lists of
 * transformation entries, set and read through plain accessors.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;

import java.util.List;
import java.util.Map;

public class SaveWizardTransformationRegistry {

	private static final SaveWizardTransformationRegistry instance = new SaveWizardTransformationRegistry();

	/**
	 * Null until setTransforms is called; the map passed in is kept as given.
	 */
	private Map<String,List<TransformationEntry>> transformations;

	private SaveWizardTransformationRegistry() {
		//private ctor to avoid multiple instantiations
	}


	public void setTransforms(Map<String, List<TransformationEntry>> transforms) {
		this.transformations = transforms;
	}

	public Map<String, List<TransformationEntry>> getTransforms() {
		return transformations;
	}


	public static SaveWizardTransformationRegistry getInstance() {
		return instance;
	}


}
