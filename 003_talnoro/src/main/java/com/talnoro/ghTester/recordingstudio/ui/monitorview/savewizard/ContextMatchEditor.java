/*
 * Filters wizard items by the resource type chosen in the wizard, as a Glazed Lists matcher editor
 * that listens to the shared WizardContext. Each change of the "resource.type" attribute builds a
 * fresh matcher and fires it to any list filtered by this editor. An item passes when the
 * extension factory for its recording monitor lists the chosen type among its supported types. The
 * project and resolver are read from the context at the moment of each change.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.matchers.Matchers;

import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardContributionProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardContextListener;

import java.util.Set;

final class ContextMatchEditor extends AbstractMatcherEditor<Object> implements WizardContextListener {
    private final WizardContext context;
    private final Resolver<Recordable> resolver;

    public ContextMatchEditor(WizardContext context) {
        this.context = context;
        // The unchecked cast relies on the context holding a Resolver<Recordable> under
        // "recordableResolver"; a different type would fail here with a ClassCastException.
        this.resolver = (Resolver<Recordable>) context.getAttribute("recordableResolver");

        // Registration comes last, so any callback already finds both fields assigned.
        context.addContextListener(this);
    }

    @Override
    public void attributeChanged(Object attribute, Object oldValue, final Object newValue) {
        // Changes to any other attribute leave the current matcher in place.
        if ("resource.type".equals(attribute)) {
            final Project project = (Project) context.getAttribute("project");
            final Resolver<Recordable> resolver = (Resolver<Recordable>) context.getAttribute("recordableResolver");
            final Matcher<Object> matcher;
            // If the type is cleared or the project or resolver is absent, every item is let
            // through rather than filtering against incomplete data.
            if (newValue == null || project == null || resolver == null) {
                matcher = Matchers.trueMatcher();
            } else {
                matcher = new Matcher<Object>() {
                    @Override
                    public boolean matches(Object item) {
                        // An item maps to a recordable id, the resolver turns that id into a
                        // Recordable, the project and Recordable select a factory, and the item
                        // matches when that factory's supported types contain the chosen type.
                        return getSupportedTypes(getRecordableId(item)).contains(newValue);
                    }

                    private Set<ResourceType> getSupportedTypes(String recordable) {
                        // The factory is looked up again on every match call; nothing is cached
                        // between items.
                        RecordingStudioWizardExtensionFactory factory = RecordingStudioWizardContributionProvider.getFactoryForMonitor(project, resolver.resolve(recordable));
                        return factory.getSupportedTypes();
                    }

                    private String getRecordableId(Object item) {
                        if (item instanceof RecordingStudioWizardItem) {
                            return ((RecordingStudioWizardItem) item).getSource();
                        } else if (item instanceof RecordingStudioEvent) {
                            return ((RecordingStudioEvent) item).getMonitorId();
                        }

                        // Only these two item kinds can be matched, so the filtered list must hold
                        // nothing else.
                        throw new IllegalStateException();
                    }
                };
            }

            // Filtered lists using this editor re-evaluate all items against the new matcher.
            fireChanged(matcher);
        }
    }
}
