package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Static factory methods only; not instantiable.
 */
public class ResolverFactory {
    private ResolverFactory() {
    }

    /**
     * Creates a resolver which wraps the given resolver. This implementation is
     * cached such that the same object is returned for the same ID. This caching
     * is done forever and so presents a potential memory problem for long running
     * resolvers.
     *
     * @param delegate
     *            the resolver to wrap
     * @return a caching resolver
     */
    public static <T> Resolver<T> createCachedResolver(final Resolver<? extends T> delegate) {
        return new Resolver<T>() {
            Map<String, T> cache = new HashMap<String, T>();

            @Override
            public synchronized T resolve(final String id) {
                T result = cache.get(id);
                if (result == null) {
                    // The assignment inside put stores the value and returns it in one step.
                    cache.put(id, result = delegate.resolve(id));
                }

                return result;
            }
        };
    }

    /**
     * Creates a resolver which can be used to resolve the default IMonitorDefinition
     * implementation strategy.
     *
     * @param project
     *            the project to use during the resolution.
     */
    public static Resolver<IMonitorDefinition> createMonitorDefinitionResolver(final Project project) {
        // Checked here so a missing project fails when the resolver is created, not on the first
        // resolve.
        if (project == null) {
            throw new IllegalArgumentException("project can't be null");
        }
        return new Resolver<IMonitorDefinition>() {

            @Override
            public IMonitorDefinition resolve(final String id) {
                // The application model is fetched on every call rather than once when the
                // resolver is created.
                final IApplicationModel model = project.getApplicationModel();
                try {
                    Recordable od = (Recordable) model.getEditableResource(id);
                    return OperationMonitorFactory.getInstance()
                                                  .getMonitorDetails(od,
                                                                     project,
                                                                     ProjectTransportResolver.getResolver(project),
                                                                     project);
                } catch (final ClassCastException ex) {
                    // An id whose resource is not a Recordable becomes an
                    // IllegalArgumentException, with the cast failure as its cause.
                    throw new IllegalArgumentException(GHMessages.ProjectMonitorDefinitionResolver_couldNotResolvedId,
                                                       ex);
                } catch (final OperationMonitorProviderException ex) {
                    // Provider failures are rethrown with the item's display path and the
                    // provider's message.
                    throw new IllegalArgumentException(MessageFormat.format(GHMessages.ProjectMonitorDefinitionResolver_couldNotCreateARecordable,
                                                                            model.getItem(id).getDisplayPath(),
                                                                            ex.getMessage()),
                                                       ex);
                }
            }
        };
    }

    /**
     * Creates a resolver which can be used to resolve recordables. Null is returned if the id maps
     * to something that is not a Recordable.
     *
     * @param project
     *            the project to use during resolution
     */
    public static Resolver<Recordable> createRecordableResolver(final Project project) {
        // Unlike the monitor definition resolver, a non-Recordable id yields null instead of an
        // exception, and the project is not checked for null.
        return new Resolver<Recordable>() {

            @Override
            public Recordable resolve(final String id) {
                try {
                    return (Recordable) project.getApplicationModel().getEditableResource(id);
                } catch (ClassCastException re) {
                    re.printStackTrace();
                    // The id does not map to a Recordable
                    return null;
                }
            }
        };
    }
}
