package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult.ResultSummary;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;

import java.awt.Window;

/**
 * Defines the {@link MessageFieldNode} repairer available in the Message editor.
 *
 */
public abstract class FieldRepairer {

    /**
     * Default is true; subclasses that need no received field or memento override this to return
     * false.
     */
    public boolean isReceivedFieldRequired() {
        return true;
    }
    
    public boolean isMementoRequired() {
        return true;
    }

	/**
	 * Modifies the {@link MessageFieldNode} expectedValueMessageFieldNode
	 * to repair its difference from the actual field.
	 * 
	 * @param expectedValueMessageFieldNode
	 * @param actualMessageFieldNode
	 * @param fieldActionCategory the {@link FieldActionCategory} the {@link ResultSummary} applies to
	 * @param ruleCacheStatusManagement used to obtain user input on how the expected is handled (disable rule, leave rule flagged, etc)
	 * @param parent the window to new windows off
	 * @return the result of the repair
	 */
    public abstract ResultSummary repair( MessageFieldNode expectedValueMessageFieldNode,
                                          MessageFieldNode actualMessageFieldNode,
                                          FieldActionCategory fieldActionCategory,
                                          RuleCacheStatusManagement ruleCacheStatusManagement,
                                          Window parent );

	/**
	 * @return the repair name that will be used as the tree node text
	 */
    public abstract String getRepairName();
    
    /**
     * Callers run this after putting a rule on the payload. Message nodes are skipped. For other
     * nodes the ignore set is cleared to null and rule lookup is turned on.
     */
    static void enableIgnoreRulesForExpectedMessageFieldNode( MessageFieldNode expectedField ) {
        if( !expectedField.isMessage() ) {
            expectedField.setFieldActionCategoryRuleCacheIgnores( null );
            expectedField.setRuleLookupEnabled( true );
        }
    }
}
