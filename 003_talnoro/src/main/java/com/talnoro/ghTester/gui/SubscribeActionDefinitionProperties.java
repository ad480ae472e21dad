/*
 * Holds a subscribe step's settings: transport, formatter, header and body message trees,
 * subscriber config, timeout and tolerance. It also writes these to and reads them from a Config.
 * A null timeout or tolerance falls back to the test editor preferences when read and is left out
 * when saved, so later preference changes reach steps that never set their own value. While the
 * header proxy is active, the subscriber config comes from the proxy, setSubscriberConfig is
 * ignored, and saveState skips the transport, formatter, header and subconfig.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageConfig;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.workspace.preferences.TestEditorPreferencesAccessor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;

public class SubscribeActionDefinitionProperties extends MessageDefinition
{
    /**
     * Value that turns off the timeout, matching the hint given when a timeout fails to parse.
     */
    public static final String DISABLED_TIMEOUT = "0"; //$NON-NLS-1$

    public static final String DISABLED_TOLERANCE = "0"; //$NON-NLS-1$

    /**
     * Child name of the saved subscriber config; SubscribeActionDefinition also uses it when
     * migrating.
     */
    protected static final String SUBSCRIBER_CONFIG = "subconfig"; //$NON-NLS-1$

    protected static final String TIMEOUT = "timeout"; //$NON-NLS-1$

    protected static final String TIMEOUT_TOLERANCE = "timeoutTolerance"; //$NON-NLS-1$

    /**
     * Used only while the header proxy is inactive; getSubscriberConfig stamps the current
     * transport and formatter into it on every read.
     */
    private Config m_subscriberConfig;

    /**
     * A null value means the preference default is used. Any non-null value, including an empty
     * string, counts as user-set.
     */
    private String m_timeout;

    private String m_timeoutTolerance;

    public SubscribeActionDefinitionProperties(String transport, String formatter, MessageFieldNode settings, MessageFieldNode message, Config subscriberConfig)
    {
        this(transport, formatter, settings, message, subscriberConfig, null, null);
    }

    public SubscribeActionDefinitionProperties(String transport, String formatter, MessageFieldNode settings, MessageFieldNode message, Config subscriberConfig, String timeout, String timeoutTolerance)
    {
        super(transport, formatter, settings, message);
        m_subscriberConfig = subscriberConfig;
        m_timeout = timeout;
        m_timeoutTolerance = timeoutTolerance;
    }

    public Config getSubscriberConfig()
    {
        // Reading is not side-effect free. When the local config is used, the transport, formatter
        // and version number are written into it first, so it always matches the current settings.
        if (getHeaderProxy().isActive())
        {
            return getHeaderProxy().getSubscriberConfig();
        }
        else
        {
            if (m_subscriberConfig != null)
            {
                m_subscriberConfig.set("transport", getTransportID()); //$NON-NLS-1$
                m_subscriberConfig.set("formatter", getFormatter()); //$NON-NLS-1$

                MessageConfig.populateVersionNumber(m_subscriberConfig);
            }

            return m_subscriberConfig;
        }
    }

    public void setSubscriberConfig(Config subscriberConfig)
    {
        if (!getHeaderProxy().isActive())
        {
            m_subscriberConfig = subscriberConfig;
        }
        // While the header proxy is active, an attempt to set the
        // subscriber config is ignored.
    }

    public String getTimeout()
    {
        // For example, a null m_timeout with a preference of "10000" returns "10000", while a
        // stored "500" returns "500".
        if (isUseTimeoutDefault())
        {
            return getTimeoutDefault();
        }
        else
        {
            return m_timeout;
        }
    }

    public String getNonDefaultTimeout()
    {
    	// If timeout was set by the user, then return that.
    	// Otherwise return null so it won't be written to the save file. 
    	if(!isUseTimeoutDefault())
        {
        	return getTimeout();
        }
    	return null;
    }

    public void setTimeout(String timeout)
    {
        m_timeout = timeout;
    }

    public String getTimeoutTolerance()
    {
        if (isUseTimeoutToleranceDefault())
        {
            return getTimeoutToleranceDefault();
        }
        else
        {
            return m_timeoutTolerance;
        }
    }

    public String getNonDefaultTimeoutTolerance()
    {
    	// If timeout tolerance was set by the user, then return that.
    	// Otherwise return null so it won't be written to the save file.
    	if(!isUseTimeoutToleranceDefault())
        {
        	return getTimeoutTolerance();
        }
    	return null;
    }

    public void setTimeoutTolerance(String timeoutTolerance)
    {
        m_timeoutTolerance = timeoutTolerance;
    }

    @Override
    public void saveState(Config config)
    {
    	// If timeout/timeout tolerance was set by the user, then write that value to the save file.
    	// Otherwise set it to null so it won't be written to the save file.
    	config.set(SubscribeActionDefinitionProperties.TIMEOUT, getNonDefaultTimeout());
    	config.set(SubscribeActionDefinitionProperties.TIMEOUT_TOLERANCE, getNonDefaultTimeoutTolerance());

        if (!getHeaderProxy().isActive())
        {
            config.set("transport", getTransportID()); //$NON-NLS-1$
            config.set("formatter", getFormatter()); //$NON-NLS-1$

            if (getHeader() != null)
            {
                Config headerMessageConfig = config.createNew();
                MessageFieldNodeConfigSerializer.saveState(getHeader(), headerMessageConfig);
                headerMessageConfig.setName("headerMessage"); //$NON-NLS-1$
                config.addChild(headerMessageConfig);
            }

            // The sub-config is written to the file even if it is empty.
            SimpleXMLConfig subConf = new SimpleXMLConfig();
            // getSubscriberConfig is called twice, and each call stamps the transport and
            // formatter again. A null config still produces an empty child.
            if (getSubscriberConfig() != null)
            {
                getSubscriberConfig().copyTo(subConf);
            }

            subConf.setName(SUBSCRIBER_CONFIG);
            config.addChild(subConf);
        }

        // The body is saved on its own terms, depending only on the body proxy and not on the
        // header proxy.
        if (!getBodyProxy().isActive() && getBody() != null)
        {
            Config bodyMessageConfig = config.createNew();
            MessageFieldNodeConfigSerializer.saveState(getBody(), bodyMessageConfig);
            bodyMessageConfig.setName("bodyMessage"); //$NON-NLS-1$
            config.addChild(bodyMessageConfig);
        }
    }

    @Override
    public void restoreState(Config config, ResourceDeserialisationContext resourceDeserialisationContext)
    {
        setTransportID(config.getString("transport")); //$NON-NLS-1$
        setFormatter(config.getString("formatter")); //$NON-NLS-1$
        // Whatever config.getString returns is stored directly. A null keeps the preference
        // default in force.
        setTimeout(config.getString( SubscribeActionDefinitionProperties.TIMEOUT ));
        setTimeoutTolerance(config.getString( SubscribeActionDefinitionProperties.TIMEOUT_TOLERANCE ));

        Config bodyConfig = config.getChild("bodyMessage"); //$NON-NLS-1$
        if (bodyConfig != null)
        {
            DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();
            // The body and header are restored into the existing trees rather than replaced, each
            // with its own default deserialisation context.
            MessageFieldNodeConfigSerializer.restoreState(getBody(), bodyConfig, context);
        }

        Config headerConfig = config.getChild("headerMessage"); //$NON-NLS-1$
        if (headerConfig != null)
        {
            DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();
            MessageFieldNodeConfigSerializer.restoreState(getHeader(), headerConfig, context);
        }

        Config subscriberConfig = config.getChild(SUBSCRIBER_CONFIG);
        if (subscriberConfig != null)
        {
            // A config is created only when none exists. Clearing before the copy means keys
            // missing from the saved subconfig do not survive from earlier state.
            if (getSubscriberConfig() == null)
            {
                setSubscriberConfig(new SimpleXMLConfig());
            }
            getSubscriberConfig().clear();
            subscriberConfig.copyTo(getSubscriberConfig());
        }
    }

    @Override
    protected SubscribeActionDefinitionProperties clone()
    {
        // super.clone handles the other fields. The subscriber config is then copied into a new
        // SimpleXMLConfig, so edits to the clone's config do not reach the original.
        SubscribeActionDefinitionProperties clone = (SubscribeActionDefinitionProperties) super.clone();

        if (m_subscriberConfig != null)
        {
            clone.m_subscriberConfig = new SimpleXMLConfig();
            m_subscriberConfig.copyTo(clone.m_subscriberConfig);
        }
        return clone;
    }
    
    private String getTimeoutDefault() {
        return TestEditorPreferencesAccessor.getTimeout();
    }

    private boolean isUseTimeoutDefault() {
    	// Only null selects the default; the timeout value itself is never inspected.
    	if (m_timeout == null) {
    		return true;
    	}
    	return false;
    }
    
    private String getTimeoutToleranceDefault() {
        return TestEditorPreferencesAccessor.getTimeoutTolerance();
    }

    private boolean isUseTimeoutToleranceDefault() {
    	if (m_timeoutTolerance == null) {
    		return true;
    	}
    	return false;
    }
}
