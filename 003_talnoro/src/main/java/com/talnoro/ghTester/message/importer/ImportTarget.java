/*
 * Defines what an import control works on: the edited resource, its message definition, separate
 * header and body link proxies, and hooks to validate an import and to react after one.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.problems.ProblemsModel;

public interface ImportTarget {

    EditableResource getResource();

    MessageDefinition getMessageDefinition();

    MessageDefinitionProxy getHeaderProxy();

    MessageDefinitionProxy getBodyProxy();

    void validateImport(final ProblemsModel problemsModel);

    void onPostImport();
}
