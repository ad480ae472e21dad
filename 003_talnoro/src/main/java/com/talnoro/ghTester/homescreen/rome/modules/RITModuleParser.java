package com.talnoro.ghTester.homescreen.rome.modules;

import java.util.Locale;

import org.jdom2.Element;
import org.jdom2.Namespace;

import com.rometools.rome.feed.module.Module;
import com.rometools.rome.io.ModuleParser;

/**
 * Reads a feed entry's {@link RITModule}; ROME finds it through the rome.properties file at the
 * root of the product's resources.
 */
public class RITModuleParser implements ModuleParser {

	private static final Namespace NAMESPACE = Namespace.getNamespace(RITModule.URI);

	@Override
	public String getNamespaceUri() {
		return RITModule.URI;
	}

	@Override
	public Module parse(Element element, Locale locale) {
		Element condition = element.getChild("condition", NAMESPACE); //$NON-NLS-1$
		if (condition == null) {
			return null;
		}
		RITModule module = new RITModuleImpl();
		module.setCondition(condition.getTextTrim());
		return module;
	}
}
