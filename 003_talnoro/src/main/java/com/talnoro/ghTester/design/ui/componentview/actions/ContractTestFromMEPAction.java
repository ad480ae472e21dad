/*
 * Swaps in a populator that turns on contract test generation when the static schema provider can
 * find the schema of the operation's second payload. Otherwise the populator is built as for
 * ordinary tests, with the same parent, settings and properties.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionPopulator;
import com.talnoro.ghTester.component.model.testgeneration.PopulatorBuilder;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.awt.Component;

public class ContractTestFromMEPAction extends TestFromMEPAction {

    public ContractTestFromMEPAction(final Project project, final ComponentTree tree, final String resourceType) {
        super(project, tree, resourceType);
    }

    @Override
    public void setText(String text) {
    	// Whatever text is passed, including any set by a superclass, is replaced by the fixed
    	// contract-test label.
    	super.setText(GHMessages.ContractTestFromMEPAction_testUsingMEP);
    }

    @Override
    public MessageActionPopulator createPopulator(Component tree, AbstractTestableDefinition opDef, Project project, MessageFieldNodeSettings startSettings, MessageFieldNodeSettings endSettings, SchemaProperties startProps, SchemaProperties endProps, boolean... isContractTest) {
		// Work out the schema from the opDef, if it can be resolved then generate contract tests
		Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(opDef.getProperties().getPayload(1).getSchema());
		PopulatorBuilder builder = new PopulatorBuilder(opDef);

		// A null lookup means the schema name did not resolve, so contract tests are left at the
		// builder's default.
		if (schema != null) {
			builder = builder.generateContractTests(true);
		}

		builder.parent(tree);
		builder.startSettings(startSettings);
		builder.startProps(startProps);
		builder.endSettings(endSettings);
		builder.endProps(endProps);

		return builder.build();
	}
}
