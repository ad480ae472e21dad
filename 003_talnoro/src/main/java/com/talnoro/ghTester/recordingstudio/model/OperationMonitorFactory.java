package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.providers.GenericOperationMonitorDefinitionProvider;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.genericGUI.colour.ColorPool;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A generic OperationMonitorProvider that iteratively queries each of the registered OperationMonitorPorviders.
 */
public class OperationMonitorFactory implements OperationMonitorProvider {
	/**
	 * Singleton.
	 */
	private static final OperationMonitorFactory m_instance = new OperationMonitorFactory();

	/**
	 * The registered implementation of {@link OperationMonitorProvider} from the plug-in
	 * extension point.
	 */
	private final List<OperationMonitorProvider> m_providers;

	/**
	 * Fallback provider, consulted only after every extension provider has declined or thrown.
	 */
	private final GenericOperationMonitorDefinitionProvider m_defaultProvider = new GenericOperationMonitorDefinitionProvider();

	private final Set<String> m_monitorableTypes;

	private final ColorPool m_colourPool = ColorPool.INSTANCE;

	/**
	 * Private constructor to enforce singleton behaviour.
	 */
	private OperationMonitorFactory() {
		// Providers must be loaded before their types are gathered in the loop below.
		this.m_providers = loadProvidersFromExtensionPoint();

		m_monitorableTypes = new HashSet<>();

		// The set merges the types of all providers, so a type offered by several providers
		// appears once.
		for (final OperationMonitorProvider provider : m_providers) {
			m_monitorableTypes.addAll(provider.getMonitorableTypes());
		}

		// add the general types that are supported by the 'default' providers.
		m_monitorableTypes.addAll(m_defaultProvider.getMonitorableTypes());
	}

	/**
	 * @return the singleton
	 */
	public static OperationMonitorFactory getInstance() {
		return m_instance;
	}

	public Color getNextColour() {
		return m_colourPool.next();
	}

	@Override
	public boolean canProvideMonitorDefinition(final Project project, final Recordable od, final TransportResolver transportResolver) throws OperationMonitorProviderException {
		// Runs the full provider search each time; the result is not kept.
		if (findSuitableProvider(project, od, transportResolver) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IMonitorDefinition getMonitorDetails(final Recordable od, final Project project, final TransportResolver transportResolver, final SecurityContext securityContext) throws OperationMonitorProviderException {
		// The search runs again here. A provider that stopped accepting since
		// canProvideMonitorDefinition leads to the exception below.
		final OperationMonitorProvider provider = findSuitableProvider(project, od, transportResolver);

		if (provider == null) {
			// Also thrown for a null recordable, because no provider is consulted then.
			throw new OperationMonitorProviderException(GHMessages.OperationMonitorFactory_noSuitableProvider);
		}

		return provider.getMonitorDetails(od, project, transportResolver, securityContext);
	}

	/**
	 * Fetches a suitable provider capable of recording the supplied operation definition.
	 * @param od the operation definition to return a operation monitor source for
	 * @return the first provider capable of create a monitor definition, or null if none could be found.
	 * @throws OperationMonitorProviderException
	 */
	private OperationMonitorProvider findSuitableProvider(final Project project, final Recordable od, final TransportResolver transportResolver) throws OperationMonitorProviderException {
		// A null recordable returns null without asking any provider, which keeps the interface's
		// non-null argument rule.
		OperationMonitorProvider retVal = null;

		if (od != null) {
			// Extension order decides priority: the first provider that accepts wins.
			for (final OperationMonitorProvider provider : m_providers) {
				try {
					// A provider that throws counts as declining, and the search moves on to the
					// next one.
					if (provider.canProvideMonitorDefinition(project, od, transportResolver) == true) {
						retVal = provider;
						break;
					}
				} catch (final OperationMonitorProviderException e) {
					// silently consume exception.
				}
			}

			// finally, try the default provider.
			if (retVal == null && m_defaultProvider.canProvideMonitorDefinition(project, od, transportResolver)) {
				retVal = m_defaultProvider;
			}
		}

		// Exceptions from the default provider are not caught and reach the caller.
		return retVal;
	}

	@Override
	public Set<String> getMonitorableTypes() {
		// Returns the internal mutable set, so changes made by a caller alter what this factory
		// reports.
		return m_monitorableTypes;
	}

	/**
	 * Generates a list of {@link OperationMonitorProvider}s by querying the eclipse extension point for a list of
	 * {@link OperationMonitorProvider} implementations.
	 * @return a list of {@link OperationMonitorProvider}s.
	 */
	private List<OperationMonitorProvider> loadProvidersFromExtensionPoint() {
		final List<OperationMonitorProvider> retVal = new ArrayList<OperationMonitorProvider>();

		final IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.eventMonitorProvider");
		for (final IConfigurationElement element : extensions) {
			try {
				// Any Throwable, including class-loading errors and a failed cast, is printed and
				// that extension skipped, so the others still load.
				final OperationMonitorProvider om = new OperationMonitorProviderItem(element).getPluginInstance();
				retVal.add(om);
			} catch (final Throwable exception) {
				exception.printStackTrace();
			}
		}

		return retVal;
	}

	/**
	 * Class the encapsulates the configuration element representing an OperationMonitorProvider extension.
	 */
	private static class OperationMonitorProviderItem {
		private static final String PLUGIN_CLASS_ATTRIBUTE = "pluginClass"; //$NON-NLS-1$
		private final IConfigurationElement element;

		OperationMonitorProviderItem(final IConfigurationElement element) {
			this.element = element;

			// A blank pluginClass is rejected before any class is loaded; the loading loop then
			// skips this element.
			if (StringUtils.isBlank(element.getAttribute(PLUGIN_CLASS_ATTRIBUTE))) {
				throw new IllegalArgumentException(GHMessages.OperationMonitorFactory_monitorClass);
			}
		}

		/**
		 * Will initialise the instance of class specified by the plug in and return it as a OperationMonitorProvider.
		 * Attention: The plug in class is only initialised when this method is called.
		 */
		OperationMonitorProvider getPluginInstance() throws CoreException {
			// Eclipse instantiates the class named by the pluginClass attribute. The cast fails if
			// that class does not implement OperationMonitorProvider.
			return (OperationMonitorProvider) element.createExecutableExtension(PLUGIN_CLASS_ATTRIBUTE);
		}

	}
}
