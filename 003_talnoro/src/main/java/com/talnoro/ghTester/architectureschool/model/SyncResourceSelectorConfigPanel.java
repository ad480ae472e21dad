/*
 * Extends the schema selector panel so that a synced service component's location, registry
 * settings, identity provider and proxy settings can be written to and read back from a Config. It
 * uses the same child and key names as SyncedServiceComponentDefinition. Edits to the URL text
 * field mark the owning SyncedServiceComponentViewer dirty. saveState and restoreState combine the
 * location fields inherited from the superclass with the identity provider and proxy panel held
 * here.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.schemaCollection.gui.uriSelector.ISchemaSelectorExtension;
import com.talnoro.schema.schemaCollection.gui.uriSelector.SchemaSelectorConfigPanel;
import com.talnoro.tags.TagSupport;

import java.awt.Component;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SyncResourceSelectorConfigPanel extends SchemaSelectorConfigPanel {
	private static final long serialVersionUID = 4495444519547023183L;
	public static final String RESOURCE_CONFIG = "resourceConfig";
	public static final String IDENTITY_CONFIG = "identityProvider";
	private final IdentityProvider identProvider;
	private final ProxyExtension.ProxySettingsPanel proxyPanel;
	
	
	public SyncResourceSelectorConfigPanel(TagSupport ts,
			List<String> defaultExtensions, ISchemaSelectorExtension extension,
			String label, Component identityEditingComponent,
			String DialogBoxTitle, boolean forceURL, IdentityProvider ident,
			SyncedServiceComponentViewer resource, ProxyExtension.ProxySettingsPanel proxyPanel) {
		super(ts, defaultExtensions, extension, label, identityEditingComponent, DialogBoxTitle, forceURL, proxyPanel);
		this.identProvider = ident;
		this.proxyPanel = proxyPanel;
		// Only insertions and removals mark the viewer dirty. changedUpdate reports attribute
		// changes, which leave the URL text as it is.
		getURLTF().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) { resource.fireDirty(); }
			@Override
			public void insertUpdate(DocumentEvent e) { resource.fireDirty(); }
			@Override
			public void changedUpdate(DocumentEvent e) { }
		});
	}
	
	public void saveState(Config config) {
		config.set("locationtype", locationType);
		// FILE writes the path under "location". Any other type, including null, writes the URI
		// under "locationURI".
		if (locationType == LocationType.FILE) {
			Config cfg = config.createNew("location");
			cfg.setTextValue(location);
			config.addChild(cfg);
		}else {
			Config cfg = config.createNew("locationURI");
			cfg.setTextValue(locationURI);
			config.addChild(cfg);
		}
		saveRegistry(config);
		Config identCfg = config.createNew(IDENTITY_CONFIG);
		identProvider.saveState(identCfg);
		config.addChild(identCfg);
		ProxyExtension.ProxyDefinition proxyDefinition = proxyPanel.getSettings();
		// A proxy child is written only when the panel's current settings say a proxy is in use.
		if (proxyDefinition.isUseProxy()) {
			Config proxyCfg = config.createNew("proxy");
			proxyDefinition.saveState(proxyCfg);
			config.addChild(proxyCfg);
		}
	}
	
	public void restoreState(Config config) {
		if (config == null) {
			return;
		}
		// A "location" child wins and implies FILE; otherwise a "locationURI" child implies URL. A
		// stored "locationtype", when present, then overrides either guess, so a UDDI entry saved
		// with a URI restores as UDDI.
		Config cfg = config.getChild("location");
		if (cfg != null) {
			location = cfg.getTextValue();
			locationType = LocationType.FILE;
		}else {
			cfg = config.getChild("locationURI");
			if (cfg != null){
				locationURI = cfg.getTextValue();
				locationType = LocationType.URL;
			}
		}
		
		LocationType type = config.getEnum(LocationType.class, "locationtype");
		if (type != null && type != locationType) {
			locationType = type;
		}
		// Every non-FILE type shows locationURI in the text field.
		if (locationType == LocationType.FILE) {
			getURLTF().setText(location);
		}else {
			getURLTF().setText(locationURI);
		}
		
		restoreRegistry(config);
		
		Config identCfg = config.getChild(IDENTITY_CONFIG);
		if (identCfg != null) {
			identProvider.restoreState(identCfg);
		}
		Config proxyCfg = config.getChild("proxy");
		if (proxyCfg != null) {
			ProxyExtension.ProxyDefinition proxyDefinition = ProxyExtensionRegistry.restore(proxyCfg);
			proxyPanel.setSettings(proxyDefinition);
		}
	}
}
