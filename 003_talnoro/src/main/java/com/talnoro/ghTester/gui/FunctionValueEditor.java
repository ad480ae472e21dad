/*
 * Builds a tag-aware text pane for editing function expressions and gives it a right-click menu
 * for inserting functions and tags and for test-running the text. The public constructors all
 * chain into the private one. That constructor finds the owning project from the tag store and
 * merges an optional second store into the one the pane and tag menu use. It also sets the
 * evaluation type that tag insertion and the test both read from the field at call time.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.gui.decision.ScriptableTagAwareTextPane;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.function.FunctionEvaluator;
import com.talnoro.tags.AggregatedTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.TagEditingContextTagDataStore;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.tags.gui.components.TagMenuListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FunctionValueEditor implements TextComponentFactory {

    final TagAwareTextPane m_area;
    private final TagDataStore m_store;
    private final Project m_project;
    /**
     * Read each time a tag is inserted or a test runs, so calling the setter after construction
     * changes how both behave from then on.
     */
    String m_evalType;


    public void setM_evalType(String m_evalType) {
        this.m_evalType = m_evalType;
    }


    public FunctionValueEditor(TagDataStore store) {
        this (store, null);
    }


    public FunctionValueEditor(TagDataStore store, TagDataStore additional) {
        // Defaults to the legacy evaluator with no extra store.
        this(store, additional, FunctionEvaluator.LEGACY, null);
    }


    public FunctionValueEditor(TagDataStore store, String evalType, IApplicationItem applicationItem) {
        this(store, null, evalType, applicationItem);
    }


    private FunctionValueEditor(TagDataStore store, TagDataStore additional, String evalType, @SuppressWarnings("unused") IApplicationItem applicationItem) {
        TagDataStore tds = store;
        this.m_evalType = evalType;

        // A tag-editing context wraps the real store, so it is unwrapped first to let a project
        // store behind it still be found.
        if (tds instanceof TagEditingContextTagDataStore) {
            tds = ((TagEditingContextTagDataStore) tds).delegate();
        }

        // The project is taken from the store passed in, not from the merged one, and stays null
        // for any other kind of store; it is only handed on to the test dialog.
        if (tds instanceof ProjectTagDataStore) {
            this.m_project = ((ProjectTagDataStore) tds).getProject();
        } else {
            this.m_project = null;
        }

        // Both stores are combined so the pane and its tag menu see tags from either; with no
        // extra store the given store is used as is.
        if (additional != null) {
            this.m_store = new AggregatedTagDataStore(new TagDataStore[] { store, additional });
        } else {
            this.m_store = store;
        }

        this.m_area = new ScriptableTagAwareTextPane(this.m_store) {

            @SuppressWarnings( "serial" )
            @Override
            public JPopupMenu createRightClickMenu() {
                JMenu menu = new JMenu(); // this class is just here to use it's getPopupMenu()

                FunctionMenu functionMenu = new FunctionMenu();
                functionMenu.addFunctionMenuListener(new FunctionMenuListener() {

                    @Override
                    public void functionSelected(Function function) {

                        insertText(function.getSyntax());

                    }
                });

                menu.add(functionMenu);

                // The tag menu gets the merged store and the pane's current selection.
                TagMenu tm = new TagMenu(localTagStore(), getTextArea().getSelectedText());
                tm.addTagMenuListener(new TagMenuListener() {

                    @Override
					public void tagSelected(String tagName) {
                        insertTag(tagName);
                    }
					@Override
                    public void dynamicTagSelected(String tagName, String startReferenceCharacters, String endReferenceCharacters) {
                        // A dynamic tag goes in as plain text, the name wrapped in the reference
                        // characters the menu passes in: start S, name N and end E insert SNE.
                        insertText(startReferenceCharacters + tagName + endReferenceCharacters);
                          fireEvent();
                     }
                });

                menu.add(tm);

                // The test entry is offered only when the pane has a tag store, and is disabled
                // while the text is empty, since there is nothing to evaluate.
                if (this.m_tagDataStore != null) {
                    JMenuItem test = new JMenuItem(new AbstractAction(GHMessages.FunctionValueEditor_test) {

						@Override
                        public void actionPerformed(@SuppressWarnings("unused") ActionEvent arg0) {
                            X_onTest();
                        }
                    });
                    test.setEnabled(FunctionValueEditor.this.m_area.getText().length() != 0);
                    menu.add(test);
                }

                return menu.getPopupMenu();
            }

            @Override
            public void insertTag(String s) {
                // Every tag insertion is routed through the two-argument form with whatever
                // evaluation type the field holds at that moment.
                insertTag(s,m_evalType);
            }

        };
    }

    public TagAwareTextPane getTextArea() {
        return this.m_area;
    }

    final TagDataStore localTagStore() {
        return this.m_store;
    }

    
    /**
     * Tests the whole pane text with the project, which may be null, the merged store and the
     * current evaluation type.
     */
    final void X_onTest() {
    	FunctionTestDialog.doFunctionTest(this.m_project, this.m_area, this.m_store, this.m_area.getText(), m_evalType);
    }    
}
