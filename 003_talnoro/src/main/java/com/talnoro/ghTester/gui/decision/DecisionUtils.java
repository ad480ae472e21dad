/*
 * Opens a modal dialog for trying out a decision's expressions interactively. It first asks the
 * user, through the edit-time tag store dialog, for values of the tags the decision references.
 * Only when that step returns a store does it build a test context around that store and the
 * project, then show the test dialog.
 */
package com.talnoro.ghTester.gui.decision;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.DecisionTestDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.edittime.EditTimeStoreProvider;
import com.talnoro.tags.edittime.UIProperties;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.WindowConstants;

public class DecisionUtils {

    public static void  showTestDialog(JComponent parent,
                                       IApplicationItem applicationItem,
                                       TagDataStore tds,
                                       Project project,
                                       DecisionPropertiesData data) {

        // The tag scan and the test dialog both work on this new DecisionProperties filled from
        // data, not on data itself.
        DecisionProperties copy = new DecisionProperties();
        copy.set(data);

        String dialogTitle = copy.getTechnicalDescription();
        UIProperties props = new UIProperties(parent, dialogTitle,
                                              GHMessages.DecisionUtils_runTest,
                                              GHMessages.DecisionUtils_inputTagDialogDescription);

        // A LinkedHashSet drops tags referenced more than once while keeping the order they were
        // found in, so each tag is asked for once.
        Set<String> tags = new LinkedHashSet<String>();
        copy.referencedTags(tds, tags);
        TagDataStore editStore = EditTimeStoreProvider.showEditTimeStore(tds, props, tags);
        if (editStore == null) {
            // they cancelled
            return;
        }

        // The window held by props becomes the owner of the test dialog and the reference it is
        // centred on.
        Window window = props.getWindow();
        DecisionTestDialog testDialog = new DecisionTestDialog(window,
                                                               dialogTitle,
                                                               applicationItem,
                                                               new TestContext(new CompileContext(new NullResultsWriter(), false), editStore,
                                                                               project), copy);
        testDialog.setModal(true);
        testDialog.pack();
        GeneralGUIUtils.centreOnParent(testDialog, window);

        // Set before setVisible, because for a modal dialog setVisible(true) does not return until
        // the dialog closes.
        testDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        testDialog.setVisible(true);
    }



}
