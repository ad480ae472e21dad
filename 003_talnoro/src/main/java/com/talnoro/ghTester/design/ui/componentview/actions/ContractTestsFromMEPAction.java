/*
 * A plain tests-from-MEP action with contract test generation switched on at construction, a fixed
 * menu label and a fixed accessible name.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class ContractTestsFromMEPAction extends TestsFromMEPAction {

    public ContractTestsFromMEPAction(final Project project, final ComponentTree tree) {
        super(project, tree);
        super.generateContractTests(true);
    }

    @Override
    public void setText(final String text) {
        super.setText(GHMessages.ContractTestsFromMEPAction_UsingMEP);
    }

    @Override
    public void setGuideAccessibleName(String s) {
        // The passed name is discarded in favour of a fixed one.
        s = "contracttestsfrommep";
        super.setGuideAccessibleName(s);
    }

}
