package com.talnoro.schema.gui.roots;

import com.talnoro.a3.soap.wsdl.gui.SOAPBindingsPanel;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.ColorFeature;
import com.talnoro.schema.gui.IconFeature;
import com.talnoro.schema.gui.RenderFeature;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.AbstractPreviewSchemaRootSelectable;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.schema.roots.TabFactory;
import com.talnoro.schema.roots.TabFactoryConstants;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * The root selection of every schema: the roots in a list, and for the chosen one a preview of its
 * message and, when asked, the tabs that configure the schema: rule cache, data masking, and SOAP
 * bindings for a schema with ports.
 */
public final class DefaultSchemaRootSelectableFactory implements ISchemaRootSelectableFactory {

	public static final DefaultSchemaRootSelectableFactory INSTANCE = new DefaultSchemaRootSelectableFactory();

	private static final RenderFeature[] FEATURES = { ColorFeature.GRAY_OPTIONALS, IconFeature.DATA_MASKING, IconFeature.RULE_CACHE_SCHEMA };

	private DefaultSchemaRootSelectableFactory() {
	}

	@Override
	public Builder createSchemaRootSelectable(final SchemaProvider provider, final MessageFieldNodeSettings settings, final RootsModel roots,
			final MRUHistorySource history, final TagDataStore store, final TabFactory tabFactory) {
		return new AbstractPreviewSchemaRootSelectable.AbstractBuilder() {
			@Override
			public ISchemaRootSelectable build() {
				final ISelectionProvider selection = tabFactory == null ? null : tabFactory.getSelectionProvider();
				final SchemaRootPreview preview = new SchemaRootPreview(provider,
						selection instanceof SelectionProviderSupport s ? s : null, getCustomizer(), FEATURES);
				final boolean showConfiguration = isShowConfiguration();
				return new AbstractPreviewSchemaRootSelectable(roots, settings, preview) {
					private SOAPBindingsPanel m_bindings;

					@Override
					protected void addTabs(final JTabbedPane tabs) {
						if (showConfiguration && tabFactory != null) {
							addTab(tabs, tabFactory, TabFactoryConstants.RULE_CACHE);
							addTab(tabs, tabFactory, TabFactoryConstants.DATA_MASKING);
							if (hasServices(roots.getSchema())) {
								final JComponent tab = addTab(tabs, tabFactory, TabFactoryConstants.SOAP_BINDINGS);
								m_bindings = tab instanceof SOAPBindingsPanel b ? b : null;
							}
						}
					}

					@Override
					protected void rootChosen(final String rootID) {
						if (m_bindings != null) {
							m_bindings.setRoot(rootID);
						}
					}

					/** With the SOAP bindings shown, the properties of the port chosen there for the root. */
					@Override
					public SchemaProperties getSchemaProperties() {
						return m_bindings != null && isRootSelected() ? m_bindings.getSchemaProperties() : super.getSchemaProperties();
					}
				};
			}
		};
	}

	/** @return the tab added, or null when the factory builds none of that type */
	private static JComponent addTab(final JTabbedPane tabs, final TabFactory factory, final String type) {
		final JComponent tab = factory.create(type);
		if (tab != null) {
			tabs.addTab(type, tab);
		}
		return tab;
	}

	/** @return true for a schema, such as a WSDL's, whose ports bind its messages to addresses */
	private static boolean hasServices(final Schema schema) {
		return schema != null && schema.getProperties().stream().anyMatch(p -> "port:portBinding".equals(p.getName()));
	}

	@Override
	public ISchemaRootPreview createSchemaRootPreview(final SchemaProvider provider, final ISchemaRootPreviewCustomizer customizer) {
		return new SchemaRootPreview(provider, new SelectionProviderSupport(), customizer, FEATURES);
	}
}
