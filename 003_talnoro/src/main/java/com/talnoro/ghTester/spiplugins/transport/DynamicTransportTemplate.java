/*
 * Describes a transport supplied by an SPI implementation so the framework can list, name and
 * create it. Callers get a Builder through createBuilder, which rejects a blank id, name or icon
 * URL and a null implementation. They may then set logical and physical names and call build. The
 * template derives its names from these values and hands transport creation to TransportFactory
 * with the SPI implementation. It reports no features, settings, descriptions or endpoints of its
 * own.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.AbstractTransportTemplate;
import com.talnoro.a3.a3core.EndpointTechnicalDescriber;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.spi.transport.SpiTransport;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Template for creating a plug-in'd transport.
 */
class DynamicTransportTemplate extends AbstractTransportTemplate implements EndpointTechnicalDescriber
{
	// template characteristics

	private final String id;
	private final String iconUrl;

  /**
   * Holds the four required values, which are checked when the Builder is constructed, and the two
   * optional names, which may stay null until build.
   */
  static class Builder
  {
    private final String id;
    private final String iconUrl;
    private final SpiTransport transportImpl;
    private final String name;
    private String logicalName;
    private String physicalName;
    
    private Builder(final String id,
                    final String name,
                    final String iconUrl,
                    final SpiTransport transportImpl)
    {
      this.id = id;
      this.name = name;
      this.iconUrl = iconUrl;
      this.transportImpl = transportImpl;
      
      // Fields are assigned before these checks, but a failing check throws from the constructor,
      // so no Builder with invalid values is returned. isBlank treats null, empty and
      // whitespace-only strings alike, and the first failing check decides the message.
      if (StringUtils.isBlank(id))
      {
        throw new IllegalArgumentException(GHMessages.DynamicTransportTemplate_blankId);
      }
      
      if (StringUtils.isBlank(name))
      {
        throw new IllegalArgumentException(GHMessages.DynamicTransportTemplate_blankName);
      }

      if (StringUtils.isBlank(iconUrl))
      {
        throw new IllegalArgumentException(GHMessages.DynamicTransportTemplate_blankIconURL);
      }

      if (transportImpl == null)
      {
        throw new IllegalArgumentException(GHMessages.DynamicTransportTemplate_nullTransportImpl);
      }
    }
    
    /**
     * Accepts null or blank; the template constructor then falls back to the name, so callers may
     * pass a missing attribute straight through.
     */
    public Builder logicalName(final String name)
    {
      this.logicalName = name;
      return this;
    }
    
    public Builder physicalName(final String name)
    {
      this.physicalName = name;
      return this;
    }
    
    /**
     * Each call makes a new template from the current builder values; all such templates share the
     * same SPI implementation instance.
     */
    public DynamicTransportTemplate build()
    {
      return new DynamicTransportTemplate(this);
    }
  }
  
  /**
   * This is the only way to get a Builder, because its constructor is private.
   */
  public static Builder createBuilder(final String id,
                                      final String name,
                                      final String iconUrl,
                                      final SpiTransport transportImpl)
  {
    return new Builder(id, name, iconUrl, transportImpl);
  }
  
  private final String logicalName;
	private final String physicalName;
	private final Set<String> compileType;

	// implementation of the transport

	private final SpiTransport transportImpl;

	private DynamicTransportTemplate(final Builder builder)
	{
    this.id = builder.id;
    this.iconUrl = builder.iconUrl;
    // Fallback chain: with name "Alpha" and a blank logical and null physical name, both names
    // become "Alpha". With logical "Beta" and a blank physical name, both become "Beta". A
    // non-blank physical name is kept as given.
    this.logicalName = StringUtils.isBlank(builder.logicalName) ? builder.name : builder.logicalName;
    this.physicalName = StringUtils.isBlank(builder.physicalName) ? this.logicalName : builder.physicalName;
    // An immutable one-element set holding only the id, so the iterator from getCompiledType
    // cannot change it.
    this.compileType = Collections.singleton(this.id);
    this.transportImpl = builder.transportImpl;
	}

	// see AbstractTransportTemplate#isSupported(Feature)

	@Override
	public boolean isSupported(TransportTemplate.Feature feature)
	{
		// Every feature is reported as unsupported, whatever is asked.
		return false;
	}

	// see AbstractTransportTemplate#getTransportSchema()

	public String getTransportSchema()
	{
		return "";
	}

	// see AbstractTransportTemplate#create(Config)

	@Override
	public Transport create(Config config) throws GHException
	{
		// The transport is built from the physical name, not the logical one. A null result
		// becomes a GHException naming the SPI implementation's class.
		final Transport ret = TransportFactory.createTransport(this.physicalName, this.transportImpl, config);

		if (ret == null)
		{
			throw new GHException(MessageFormat.format(GHMessages.DynamicTransportTemplate_cannotCreateTransport, transportImpl.getClass().getName()));
		}

		return ret;
	}

	// see AbstractTransportTemplate#getCompiledType()

	@Override
	public Iterator<String> getCompiledType()
	{
		return this.compileType.iterator();
	}

	// see AbstractTransportTemplate#getName()

	@Override
	public String getName()
	{
		// Returns the id rather than the configured display name.
		return this.id;
	}

	// see AbstractTransportTemplate#getTransportDescription()

	@Override
	public String getTransportDescription()
	{
		return GHMessages.DynamicTransportTemplate_description;
	}

	// see AbstractTransportTemplate#getPhysicalName()

	@Override
	public String getPhysicalName()
	{
		return this.physicalName;
	}

	// see AbstractTransportTemplate#getPhysicalNameNewText()

	@Override
	public String getPhysicalNameNewText()
	{
		return MessageFormat.format(GHMessages.DynamicTransportTemplate_newText, this.physicalName);
	}

	// see AbstractTransportTemplate#getLogicalName()

	@Override
	public String getLogicalName()
	{
		return this.logicalName;
	}

	// see AbstractTransportTemplate#getLogicalNameNewText()

	@Override
	public String getLogicalNameNewText()
	{
		return MessageFormat.format(GHMessages.DynamicTransportTemplate_newText, this.logicalName);
	}

	// see AbstractTransportTemplate#getLogicalTransportDescription()

	@Override
	public String getLogicalTransportDescription()
	{
		return GHMessages.DynamicTransportTemplate_logicalDescription;
	}

	// see AbstractTransportTemplate#getSettings()

	@Override
	public TransportSettings getSettings(TransportTemplate.Feature feature, Object settings, Transport transport)
	{
		// No settings are offered for any feature, which matches isSupported returning false.
		return null;
	}

	public String getShortDescription(Config config)
	{
		return null;
	}

	@Override
	public String getLongDescription(Config config)
	{
		return null;
	}

	@Override
	public String getIconURL()
	{
		return this.iconUrl;
	}

	@Override
	public String getEndpointForPublisher(MessageFieldNode node)
	{
		// This and the endpoint describer methods below all return null, so the template supplies
		// no endpoint details.
		return null;
	}

	@Override
	public String getEndpointForSubscriber(Config config)
	{
		return null;
	}

	@Override
	public String getEndpointDefaultValue()
	{
		return null;
	}

	@Override
	public String getEndpointMessageFormatPattern()
	{
		return null;
	}
}
