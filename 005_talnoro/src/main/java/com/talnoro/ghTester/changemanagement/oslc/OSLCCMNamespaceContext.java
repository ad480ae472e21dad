package com.talnoro.ghTester.changemanagement.oslc;

import com.talnoro.cm.oslc.nls.GHMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * <p>
 * This naming context maps namespace URIs to namespace prefixes.
 * </p>
 */
public class OSLCCMNamespaceContext implements NamespaceContext
{
	/**
	 * The XML Prefix for the RDF Namespace.
	 */
	public static final String RDF_PREFIX = "rdf"; //$NON-NLS-1$

	/**
	 * The RDF Namespace.
	 */
	public static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

	/**
	 * The XML Prefix for the Dublin Core Namespace.
	 */
	public static final String DUBLIN_CORE_PREFIX = "dc"; //$NON-NLS-1$

	/**
	 * The Dublin Core Namespace.
	 */
	public static final String DUBLIN_CORE_NAMESPACE = "http://purl.org/dc/terms/"; //$NON-NLS-1$

	/**
	 * The XML Prefix for the OSLC CM Namespace.
	 */
	public static final String OSLC_CM_PREFIX = "oslc_cm"; //$NON-NLS-1$

	/**
	 * The OSLC CM Namespace.
	 */
	public static final String OSLC_CM_NAMESPACE = "http://open-services.net/xmlns/cm/1.0/"; //$NON-NLS-1$

	/**
	 * The XML Prefix for the OSLC Discovery Namespace.
	 */
	public static final String OSLC_DISCOVERY_PREFIX = "oslc_disc"; //$NON-NLS-1$

	/**
	 * The OSLC Discovery Namespace.
	 */
	public static final String OSLC_DISCOVERY_NAMESPACE = "http://open-services.net/xmlns/discovery/1.0/"; //$NON-NLS-1$

	/**
	 * <p>
	 * Static self-reference.
	 * </p>
	 */
	public static final OSLCCMNamespaceContext INSTANCE = new OSLCCMNamespaceContext();

	/**
	 * The two maps mirror each other. Any binding added to one must be added to the other, or
	 * getPrefix and getNamespaceURI will disagree. Neither map is changed after the constructor,
	 * and the only instance is INSTANCE.
	 */
	private final Map<String, String> prefixToNamespace = new HashMap<String, String>();
	private final Map<String, String> namespaceToPrefix = new HashMap<String, String>();

	/**
	 * <p>
	 * Initialises a new instance.
	 * </p>
	 */
	private OSLCCMNamespaceContext()
	{
		/*
		 * Prefix to namespace map...
		 */
		this.prefixToNamespace.put(DUBLIN_CORE_PREFIX, DUBLIN_CORE_NAMESPACE);
		this.prefixToNamespace.put(RDF_PREFIX, RDF_NAMESPACE);
		this.prefixToNamespace.put(OSLC_CM_PREFIX, OSLC_CM_NAMESPACE);
		this.prefixToNamespace.put(OSLC_DISCOVERY_PREFIX, OSLC_DISCOVERY_NAMESPACE);

		// these prefixes are standard/baked into XML parsers
		this.prefixToNamespace.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
		// The xml and xmlns bindings are fixed by the XML namespaces standard. The
		// NamespaceContext contract expects them to resolve.
		this.prefixToNamespace.put(XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE_NS_URI);

		/*
		 * Namespace to prefix map...
		 */
		this.namespaceToPrefix.put(DUBLIN_CORE_NAMESPACE, DUBLIN_CORE_PREFIX);
		this.namespaceToPrefix.put(RDF_NAMESPACE, RDF_PREFIX);

		this.namespaceToPrefix.put(OSLC_CM_NAMESPACE, OSLC_CM_PREFIX);
		this.namespaceToPrefix.put(OSLC_DISCOVERY_NAMESPACE, OSLC_DISCOVERY_PREFIX);

		// these prefixes are standard/baked into XML parsers
		this.namespaceToPrefix.put(XMLConstants.XML_NS_URI, XMLConstants.XML_NS_PREFIX);
		this.namespaceToPrefix.put(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
				XMLConstants.XMLNS_ATTRIBUTE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.namespace.NamespaceContext#getPrefixes(java.lang.String)
	 */
	@Override
	public Iterator<String> getPrefixes(final String namespaceURI)
	{
		final Iterator<String> returnedValue;

		if(namespaceURI == null)
		{
			/*
			 * Part of API contract of NamespaceContext is to throw
			 * IllegalArgumentException if the namespaceURI input parameter is null...
			 */
			throw new IllegalArgumentException(
					GHMessages.OSLCCMNamespaceContext_nullNamespaceURISuppliedException);
		}

		/*
		 * Contract is to return an Iterator over a single prefix string that is bound to the
		 * provided namespace URI...
		 */
		if(this.namespaceToPrefix.containsKey(namespaceURI))
		{
			// A new list is built on each call, so changes made through the returned iterator
			// never reach the map. Each URI maps to exactly one prefix here, so the list has at
			// most one element.
			final List<String> prefixes = new ArrayList<String>(1);
			prefixes.add(this.namespaceToPrefix.get(namespaceURI));
			returnedValue = prefixes.iterator();
		}
		else
		{
			/*
			 * Return an empty Iterator if no prefix is bound to the provided namespace URI
			 */
			List<String> prefixes = new ArrayList<String>(0);
			returnedValue = prefixes.iterator();
		}

		return returnedValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.namespace.NamespaceContext#getPrefix(java.lang.String)
	 */
	@Override
	public String getPrefix(String namespaceURI)
	{
		final String returnedValue;

		if(namespaceURI == null)
		{
			/*
			 * Part of API contract of NamespaceContext is to throw
			 * IllegalArgumentException if the namespaceURI input parameter is null...
			 */
			throw new IllegalArgumentException(
					GHMessages.OSLCCMNamespaceContext_nullNamespaceURIException);
		}

		/*
		 * Contract is to return the prefix string that is bound to the provided namespace URI...
		 */
		if(this.namespaceToPrefix.containsKey(namespaceURI))
		{
			// No null values are stored, so a hit from containsKey always yields a non-null
			// prefix.
			returnedValue = this.namespaceToPrefix.get(namespaceURI);
		}
		else
		{
			// An unbound URI returns null rather than throwing, as NamespaceContext requires.
			returnedValue = null;
		}

		return returnedValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
	 */
	@Override
	public String getNamespaceURI(String prefix)
	{
		final String returnedValue;

		if(prefix == null)
		{
			/*
			 * Part of API contract of NamespaceContext is to throw
			 * IllegalArgumentException if the prefix input parameter is null...
			 */
			throw new IllegalArgumentException(GHMessages.OSLCCMNamespaceContext_nullPrefixException);
		}

		/*
		 * Contract is to return the namespace URI that is bound to the provided prefix...
		 */
		if(this.prefixToNamespace.containsKey(prefix))
		{
			// Every stored value is a non-null URI.
			returnedValue = this.prefixToNamespace.get(prefix);
		}
		else
		{
			/*
			 * NB: Part of the contract for this method is to return the empty string if there
			 * is no mapping (and not to return null)...
			 */
			returnedValue = ""; //$NON-NLS-1$
		}

		return returnedValue;
	}
}
