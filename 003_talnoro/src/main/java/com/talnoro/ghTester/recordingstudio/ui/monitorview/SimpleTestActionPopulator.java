/*
 * Concrete AbstractMessageActionPopulator subclass that declares only a constructor taking a
 * PopulatorBuilder; all other behaviour comes from the superclass.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.component.model.testgeneration.AbstractMessageActionPopulator;
import com.talnoro.ghTester.component.model.testgeneration.PopulatorBuilder;

public class SimpleTestActionPopulator extends AbstractMessageActionPopulator {

	public SimpleTestActionPopulator(PopulatorBuilder populatorBuilder) {
	}


}
