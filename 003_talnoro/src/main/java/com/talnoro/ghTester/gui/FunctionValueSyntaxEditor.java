/*
 * Wraps a syntax-aware, tag-aware text area for function expressions and attaches a right-click
 * menu for inserting functions and tags and for testing the text. The constructors funnel into one
 * private constructor. It fixes the evaluation type, looks for a project behind the given store
 * and combines an optional extra store with the main one. The area, its tag menu and the test all
 * then share that combined store.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.gui.decision.ScriptableTagAwareSyntaxTextArea;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.function.FunctionEvaluator;
import com.talnoro.tags.AggregatedTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.TagEditingContextTagDataStore;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.tags.gui.components.TagMenuListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FunctionValueSyntaxEditor implements TextComponentFactory {

    final ScriptableTagAwareSyntaxTextArea m_area;
    private final TagDataStore m_store;
    private final Project m_project;
    /**
     * Set once in the constructor and read when a test is run.
     */
    private String m_evalType;


    public FunctionValueSyntaxEditor(TagDataStore store) {
        this(store, null);
    }


    public FunctionValueSyntaxEditor(TagDataStore store, TagDataStore additional) {
        // Uses the legacy evaluator and no extra store.
        this(store, additional, FunctionEvaluator.LEGACY, null);
    }


    public FunctionValueSyntaxEditor(TagDataStore store, String evalType, IApplicationItem applicationItem) {
        this(store, null, evalType, applicationItem);
    }


    private FunctionValueSyntaxEditor(TagDataStore store, TagDataStore additional, String evalType, @SuppressWarnings("unused") IApplicationItem applicationItem) {
        TagDataStore tds = store;
        this.m_evalType = evalType;
        // A tag-editing context store is only a wrapper, so its delegate is checked for a project
        // instead.
        if (tds instanceof TagEditingContextTagDataStore) {
            tds = ((TagEditingContextTagDataStore) tds).delegate();
        }

        // Only a project store yields a project; any other store leaves it null, which the test
        // dialog then receives.
        if (tds instanceof ProjectTagDataStore) {
            this.m_project = ((ProjectTagDataStore) tds).getProject();
        } else {
            this.m_project = null;
        }
        // With an extra store, lookups go through an aggregate of both; otherwise the given store
        // is used directly.
        if (additional != null) {
            this.m_store = new AggregatedTagDataStore(new TagDataStore[] { store, additional });
        } else {
            this.m_store = store;
        }

        this.m_area = new ScriptableTagAwareSyntaxTextArea (this.m_store) {

            @Override
            public JPopupMenu createRightClickMenu() {
                JMenu menu = new JMenu(); // this class is just here to use it's getPopupMenu()

                FunctionMenu functionMenu = new FunctionMenu();
                functionMenu.addFunctionMenuListener(new FunctionMenuListener() {

                    @Override
                    public void functionSelected(Function function) {

                        // A chosen function is inserted as its syntax text.
                        insertText(function.getSyntax());

                    }
                });

                menu.add(functionMenu);

                // The currently selected text is handed to the tag menu along with the combined
                // store.
                TagMenu tm = new TagMenu(localTagStore(), getTextArea().getSelectedText());
                tm.addTagMenuListener(new TagMenuListener() {

                    @Override
					public void tagSelected(String tagName) {
                        insertTag(tagName);
                    }
					@Override
                    public void dynamicTagSelected(String tagName, String startReferenceCharacters, String endReferenceCharacters) {
                        // A dynamic tag is inserted as raw text, its name placed between the start
                        // and end reference characters supplied by the menu.
                        insertText(startReferenceCharacters + tagName + endReferenceCharacters);
                     }
                });

                menu.add(tm);

                // The test entry appears only when the area has a tag store and is enabled only if
                // the area holds some text.
                if (this.m_tagDataStore != null) {
                    JMenuItem test = new JMenuItem(new AbstractAction(GHMessages.FunctionValueEditor_test) {

                        public void actionPerformed(@SuppressWarnings("unused") ActionEvent arg0) {
                            X_onTest();
                        }
                    });
                    test.setEnabled(FunctionValueSyntaxEditor.this.m_area.getText().length() != 0);
                    menu.add(test);
                }

                return menu.getPopupMenu();
            }

        };
    }

    public ScriptableTagAwareSyntaxTextArea getTextArea() {
        return this.m_area;
    }

    final TagDataStore localTagStore() {
        return this.m_store;
    }

    final void X_onTest() {
        // Evaluates the full text of the area using the project, which may be null, the combined
        // store and the evaluation type.
        FunctionTestDialog.doFunctionTest(this.m_project, this.m_area, this.m_store, this.m_area.getText(), this.m_evalType);
    }
}
