/*
 * Holds the editable settings of a message exchange: an MEPType, two payload trees (start at index
 * 0, end at index 1), four endpoint beans (test and stub, start and end) and three stub response
 * times. The static load and save methods map all of this to and from a flat Config, with nested
 * payloads stored as recursive child configs. When strict is false, the getters do not always
 * return the stored beans; they can return fallback views built from other endpoints. The
 * migration methods read through those getters and write through the setters.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.gui.actionconverter.MessageActionDefinitionMorpher;
import com.talnoro.ghTester.project.core.Project;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class EditableMEPProperties implements MEPProperties {

	/**
	 * Top-level keys for each payload's schema fields; nested payloads use the child names and
	 * NEST_ keys below.
	 */
	private static final String MEP_END_SCHEMA_ID 			= "mepEndSchemaID";

	private static final String MEP_END_SCHEMA_NODE_FORMATTER 	= "mepEndSchemaNodeFormatter";

	private static final String MEP_END_SCHEMA_ROOT 		= "mepEndSchemaroot";

	private static final String MEP_END_USED 				= "mepEndUsed";

	private static final String MEP_START_SCHEMA_ID 			= "mepStartSchemaID";

	private static final String MEP_START_SCHEMA_NODE_FORMATTER = "mepStartSchemaNodeFormatter";

	private static final String MEP_START_SCHEMA_ROOT 			= "mepStartSchemaroot";
	
	private static final String NEST_MEP_START 			= "mepStart";
	
	private static final String NEST_MEP_END 			= "mepEnd";
	
	private static final String NEST_SCHEMA_ID 			= "schemaID";

	private static final String NEST_SCHEMA_ROOT 		= "schemaroot";

	private static final String NEST_SCHEMA_NODE_FORMATTER  = "schemaNodeFormatter";
	
	private static final String NEST_ID 			= "id";
	
	private static final String MEP_TYPE 				= "mepType";

	private static final String STUB_AVG_TIME 			= "avgTime";

	private static final String STUB_END_IO 		= "stubEnd";

	private static final String STUB_MAX_TIME 			= "maxTime";

	private static final String STUB_MIN_TIME 			= "minTime";

	private static final String STUB_START_IO 		= "stub";

	private static final String TEST_END_IO 		= "invokeEnd";

	private static final String TEST_START_IO 		= "invoke";

	/**
	 * Suffixes appended to an endpoint prefix, e.g. "invoke" + "TransportID" gives the key
	 * "invokeTransportID".
	 */
	private static final String _TRANSPORT_ID      = "TransportID";
	private static final String _FORMATTER_ID      = "FormatterID";
	private static final String _DYNAMIC_FORMATTER_ID = "DynamicFormatterID";
    private static final String _HEADER_CONFIG     = "HeaderConfig";
    private static final String _HEADER_NODE       = "HeaderNode";
    
	/**
	 * Forwards each call to every setter in many, in array order; with an empty array each call
	 * does nothing.
	 */
	public static EndpointSetter asAggregate(final EndpointSetter ... many) {
		
		return new EndpointSetter() {
			@Override public void setTransportID(final String transportID) { for (EndpointSetter setter : many) { setter.setTransportID(transportID); } }
			@Override public void setHeader(final A3MsgNode node) { for (EndpointSetter setter : many) { setter.setHeader(node); } }
			@Override public void setHeader(final MessageFieldNode node) { for (EndpointSetter setter : many) { setter.setHeader(node); } }
			@Override public void setHeader(final Config config) { for (EndpointSetter setter : many) { setter.setHeader(config); } }
			@Override public void setFormatterID(final String formatterID) { for (EndpointSetter setter : many) { setter.setFormatterID(formatterID); } }
			@Override public void setDynamicFormatterID(final String dynamicFormatterID) { for (EndpointSetter setter : many) { setter.setDynamicFormatterID(dynamicFormatterID); } }
			@Override public void copyOf(final EndpointGetter state) { for (EndpointSetter setter : many) { setter.copyOf(state); } }
		};
	}

	/**
	 * Loads the properties from the a3config
	 * @param config the a3config containing the properties
	 */
	public static EditableMEPProperties load(EditableRecordable source, final Config config)
	{
		final EditableMEPProperties result = new EditableMEPProperties(source);
		// A missing key falls back to IN_ONLY; stored text that names no constant makes valueOf
		// throw IllegalArgumentException.
		result.setMEPType(MEPType.valueOf(config.getString(MEP_TYPE, MEPType.IN_ONLY.toString())));
		final EditablePayload start = result.getPayload(0);
		start.setSchema(config.getString(MEP_START_SCHEMA_ID));
		start.setRoot(config.getString(MEP_START_SCHEMA_ROOT));
		start.setNodeFormatter(config.getString(MEP_START_SCHEMA_NODE_FORMATTER));
		load(start, config, NEST_MEP_START);
		
		final EditablePayload end = result.getPayload(1);
		end.setSchema(config.getString(MEP_END_SCHEMA_ID));
		end.setRoot(config.getString(MEP_END_SCHEMA_ROOT));
		end.setNodeFormatter(config.getString(MEP_END_SCHEMA_NODE_FORMATTER));
		load(end, config, NEST_MEP_END);

		// The test and stub sides get opposite flags for the same action, and the flag picks the
		// header form: true reads a Config from HeaderConfig, false restores a MessageFieldNode
		// from HeaderNode.
		loadEndpoint(config, TEST_START_IO, result.m_testStart, result.getMEPType().isProducer(0) == false);
		loadEndpoint(config, STUB_START_IO, result.m_stubStart, result.getMEPType().isProducer(0));

		// Only these two types load end endpoints; for other types the end beans keep their empty
		// defaults.
		if (result.getMEPType() == MEPType.IN_OUT_PUBLISH || result.getMEPType() == MEPType.IN_OUT) {
			loadEndpoint(config, TEST_END_IO, result.m_testEnd, result.getMEPType().isProducer(1) == false);
			loadEndpoint(config, STUB_END_IO, result.m_stubEnd, result.getMEPType().isProducer(1));
		}
        
		// For IN_OUT the test end is read again with the flag false, so its node header is
		// restored from HeaderNode whatever isProducer(1) returns; the ID keys are simply reread.
		if (result.getMEPType() == MEPType.IN_OUT) {
            loadEndpoint(config, TEST_END_IO, result.m_testEnd, false);
        }
		
		
	    // Absent times load as 0.
	    result.setStubMinimumResponseTime(config.getInt(STUB_MIN_TIME, 0));
	    result.setStubMaximumResponseTime(config.getInt(STUB_MAX_TIME, 0));
	    result.setStubAverageResponseTime(config.getInt(STUB_AVG_TIME, 0));
	    
		return result;
	}
	
	/**
	 * Missing keys give null, and the bean setters also turn blank strings into null.
	 */
	private static void loadEndpoint(Config config, String prefix, EndpointBean endpoint, boolean isProducer) {
		
		endpoint.setTransportID(config.getString(prefix + _TRANSPORT_ID, null));
		endpoint.setFormatterID(config.getString(prefix + _FORMATTER_ID, null));
		endpoint.setDynamicFormatterID(config.getString(prefix + _DYNAMIC_FORMATTER_ID, null));
		
		if (isProducer) {
			Config headerConfig = config.getChild(prefix + _HEADER_CONFIG);
			if (headerConfig != null) {
				Config firstChild = null;
				// Only the first child of the HeaderConfig container is used; an empty container
				// leaves the header unset.
				final Iterator<Config> it = headerConfig.getChildren().iterator();
				if (it.hasNext()) {
					firstChild = it.next();
				}
				if (firstChild != null) {
					endpoint.setHeader(firstChild);
				}
			}
		} else {
			Config headerNodeConfig = config.getChild(prefix + _HEADER_NODE);
			if (headerNodeConfig != null) {
				final MessageFieldNode headerNode = MessageFieldNodes.create();
				MessageFieldNodeConfigSerializer.restoreState(headerNode, headerNodeConfig);
				endpoint.setHeader(headerNode);
			}
		}
		
	}
	
	
	/**
	 * Writes the same keys load reads. Only IN_OUT_PUBLISH writes the stub end endpoint, while
	 * IN_OUT writes just the test end with the flag false.
	 */
	public static void save(final Config config, final EditableMEPProperties properties) {
		config.set(MEP_TYPE, properties.getMEPType().toString());
		
		final EditablePayload start = properties.getPayload(0);
		config.set(MEP_START_SCHEMA_ID, start.getSchema());
		config.set(MEP_START_SCHEMA_ROOT, start.getRoot());
		config.set(MEP_START_SCHEMA_NODE_FORMATTER, start.getNodeFormatter());
		save(config, start, NEST_MEP_START);
		
		final EditablePayload end = properties.getPayload(1);
		config.set(MEP_END_SCHEMA_ID, end.getSchema());	
		config.set(MEP_END_SCHEMA_ROOT, end.getRoot());		
		config.set(MEP_END_SCHEMA_NODE_FORMATTER, end.getNodeFormatter());
		save(config, end, NEST_MEP_END);
		
		// True only when the type has more than one action.
		config.set(MEP_END_USED, properties.getMEPType().size() > 1);
		
		saveEndpoint(config, TEST_START_IO, properties.m_testStart, properties.getMEPType().isProducer(0) == false);
		saveEndpoint(config, STUB_START_IO, properties.m_stubStart, properties.getMEPType().isProducer(0));

		if (properties.getMEPType() == MEPType.IN_OUT_PUBLISH) {
			saveEndpoint(config, TEST_END_IO, properties.m_testEnd, properties.getMEPType().isProducer(1) == false);
			saveEndpoint(config, STUB_END_IO, properties.m_stubEnd, properties.getMEPType().isProducer(1));
		}
		
		if (properties.getMEPType() == MEPType.IN_OUT) {
            saveEndpoint(config, TEST_END_IO, properties.m_testEnd, false);
        }
		
		config.set(STUB_MIN_TIME, properties.getStubMinimumResponseTime());
		config.set(STUB_MAX_TIME, properties.getStubMaximumResponseTime());
		config.set(STUB_AVG_TIME, properties.getStubAverageResponseTime());
	}

	/**
	 * Each nested entry becomes a child called name; the recursion writes deeper levels under that
	 * child. The emptiness check runs before the id is set, so an id alone never keeps an entry.
	 */
	private static void save(final Config config, final Payload payload, final String name) {
		for (final Map.Entry<String, Payload> f : payload.getNested().entrySet()) {
			final Payload p = f.getValue();
			final Config c = config.createNew(name);
			c.set(NEST_SCHEMA_ID, p.getSchema());	
			c.set(NEST_SCHEMA_ROOT, p.getRoot());		
			c.set(NEST_SCHEMA_NODE_FORMATTER, p.getNodeFormatter());
			save(c, p, name);
			
			if (c.isNotEmpty()) {
				c.set(NEST_ID, f.getKey());
				config.addChild(c);
			}
		}
	}
	
	/**
	 * Each child called name becomes a nested payload keyed by its id; a repeated id replaces the
	 * earlier entry through Map.put. The recursion reads deeper levels from the child.
	 */
	private static void load(final EditablePayload payload, final Config config, final String name) {
		for (final Config child : config.getChildrenCalled(name)) {
			final EditablePayload c = payload.newNested();
			c.setSchema(child.getString(NEST_SCHEMA_ID));
			c.setRoot(child.getString(NEST_SCHEMA_ROOT));
			c.setNodeFormatter(child.getString(NEST_SCHEMA_NODE_FORMATTER));
			payload.getNested().put(child.getString(NEST_ID), c);
			load(c, child, name);
		}
	}
	
	/**
	 * Mirrors loadEndpoint: a Config header is wrapped in a HeaderConfig container, whose first
	 * child load takes, and a node header is serialised into HeaderNode. A null header writes no
	 * child.
	 */
	private static void saveEndpoint(Config config, String prefix, EndpointGetter properties, boolean isProducer) {
		config.set(prefix + _TRANSPORT_ID, properties.getTransportID());
		config.set(prefix + _FORMATTER_ID, properties.getFormatterID());
		config.set(prefix + _DYNAMIC_FORMATTER_ID, properties.getDynamicFormatterID());
		
		if (isProducer) {
			if (properties.getHeaderConfig() != null) {
				Config headerConfig = config.createNew(prefix + _HEADER_CONFIG);
				headerConfig.addChild(properties.getHeaderConfig());
				config.addChild(headerConfig);
			}
		} else {
			if (properties.getHeaderNode() != null) {
				Config headerNodeConfig = config.createNew(prefix + _HEADER_NODE);
				MessageFieldNodeConfigSerializer.saveState(properties.getHeaderNode(), headerNodeConfig);
				config.addChild(headerNodeConfig);
			}
		}
	}

	/**
	 * New instances start as IN_OUT; load overwrites this.
	 */
	private MEPType 				m_mepType 				= MEPType.IN_OUT;
	private int 					m_stubAverageResponseTime 	= 0;
	private int 					m_stubMaxResponseTime 		= 0;
	private int 					m_stubMinResponseTime 		= 0;
	/**
	 * Created once in the constructor; the setters for indexes within the type's size hand out
	 * these same beans.
	 */
	private final EndpointBean	m_testStart, m_testEnd, m_stubStart, m_stubEnd;
	private final EditableRecordable  source;
	/**
	 * Not written by save, and transient, so it is skipped by Java serialisation.
	 */
	private transient boolean strict			= false;
	/**
	 * Fixed at two entries; getPayload with any index other than 0 or 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final EditablePayload[] payload = new EditablePayload[] { new EditablePayload(), new EditablePayload() };
	
	/**
	 * Create default
	 */
	@Deprecated
	public EditableMEPProperties() {
		// Leaves source null, but header mapping by transport ID calls source.getProject(), so
		// that path needs a non-null source.
		this(null);
	}
	
	public EditableMEPProperties(final EditableRecordable source) {
		// The index ties each bean to an action position, which setHeader(A3MsgNode) checks
		// against the MEP type.
		m_testStart = new TestEndpointBean(0);
		m_testEnd = new TestEndpointBean(1);
		m_stubStart = new StubEndpointBean(0);
		m_stubEnd = new StubEndpointBean(1);
		this.source = source;
	}
	
	public void setStrict(final boolean strict) {
		this.strict  = strict;
	}
	
	@Override
	public EditableRecordable getSource() {
		return source;
	}
	
	@Override
	public MEPType getMEPType()
	{
		return m_mepType;
	}
	
	@Override
	public int getStubAverageResponseTime()
	{
		return m_stubAverageResponseTime;
	}

	@Override
	public int getStubMaximumResponseTime()
	{
		return m_stubMaxResponseTime;
	}

	@Override
	public int getStubMinimumResponseTime()
	{
		return m_stubMinResponseTime;
	}

	/**
	 * Sets the MEP type for the test
	 */
	public void setMEPType(MEPType type)
	{
		m_mepType = type;
	}

	/**
	 * Sets the stub average response time for the test
	 */
	public void setStubAverageResponseTime(int time)
	{
		m_stubAverageResponseTime = time;
	}

	/**
	 * Sets the stub maximum response time for the test
	 */
	public void setStubMaximumResponseTime(int time)
	{
		m_stubMaxResponseTime = time;
	}

	/**
	 * Sets the stub minimum response time for the test
	 */
	public void setStubMinimumResponseTime(int time)
	{
		m_stubMinResponseTime = time;
	}
	
	/**
	 * Clamps index into 0..size-1. Example: with size 1, index 1 becomes 0 and index -3 becomes 0;
	 * with size 0, size-1 is -1, which the second check raises to 0.
	 */
	private int ensureActionBounds(final int index) {
		
		int actionIndex = index;
		
		final int size = getMEPType().size();
		if (actionIndex >= size) {
			actionIndex = size - 1;
		}
		if (actionIndex < 0) {
			actionIndex = 0;
		}
		
		return actionIndex;
	}
	
	private static boolean canBuildEndpointForLinkedAction(final EndpointGetter linkTo) {
		return containMinimiumState(linkTo);
	}
	
	/**
	 * An endpoint counts as usable only when both transport and formatter IDs are non-blank; the
	 * dynamic formatter ID is ignored.
	 */
	private static boolean containMinimiumState(final EndpointGetter endpoint) {

		if (StringUtils.isNotBlank(endpoint.getTransportID()) &&
			StringUtils.isNotBlank(endpoint.getFormatterID())){
			return true;
		}
		
		return false;
	}
	
	/**
	 * The view reads linkTo's IDs at each call, so later edits show through, but it has no
	 * headers.
	 */
	private static EndpointGetter buildEndpointForLinkedAction(final EndpointGetter linkTo) {
		
		return new EndpointGetter() {
			
			@Override public String getTransportID() { return linkTo.getTransportID(); }
			@Override public String getFormatterID() { return linkTo.getFormatterID(); }
			@Override public String getDynamicFormatterID() { return linkTo.getDynamicFormatterID(); }
			@Override public Config getHeaderConfig() { return null; }
			@Override public MessageFieldNode getHeaderNode() { return null; }
		};
	}
	
	private EndpointGetter buildCompliment(final EndpointGetter endpoint) {
		return new ComplimentEndpointGetter(endpoint);
	}
	
	/**
	 * In strict mode the stored beans are returned as they are. Otherwise index 1 tries its own
	 * stub end, then a linked view of the stub start, then the complement of the test side.
	 * Example: a blank stub end with stub start "t1"/"f1" yields a view reporting t1 and f1 with
	 * null headers.
	 */
	@Override
	public EndpointGetter getStubEndpointGetter(final int index) {

		if (strict) {
			if (index == 0) {
				return m_stubStart;
			} else if (index == 1) {
				return m_stubEnd;
			} else {
				throw new IndexOutOfBoundsException();
			}
		}
		int actionIndex = ensureActionBounds(index);
		
		if (actionIndex == 0) {
			if (containMinimiumState(m_stubStart)) {
				return m_stubStart;
			} else {
				// The unclamped index is passed on, but getTestEndpointGetter clamps it again, so
				// it resolves to the same action.
				return buildCompliment(getTestEndpointGetter(index));
			}
		} else {
			if (containMinimiumState(m_stubEnd)) {
				return m_stubEnd;
			} else if (canBuildEndpointForLinkedAction(m_stubStart)) {
				return buildEndpointForLinkedAction(m_stubStart);
			} else {
				return buildCompliment(getTestEndpointGetter(index));
			}
		}
	}

	/**
	 * Index 0 always gets the stored test start, even when incomplete. Index 1 falls back to a
	 * linked view of the start, and finally to the incomplete test end bean.
	 */
	@Override
	public EndpointGetter getTestEndpointGetter(final int index) {

		if (strict) {
			if (index == 0) {
				return m_testStart;
			} else if (index == 1) {
				return m_testEnd;
			} else {
				throw new IndexOutOfBoundsException();
			}
		}
		int actionIndex = ensureActionBounds(index);
		
		if (actionIndex == 0) {
			return m_testStart;
		} else {
			if (containMinimiumState(m_testEnd)) {
				return m_testEnd;
			} else if (canBuildEndpointForLinkedAction(m_testStart)) {
				return buildEndpointForLinkedAction(m_testStart);
			} else {
				return m_testEnd;
			}
		}
	}

	/**
	 * Gets the test transport configuration
	 */
	public MEPProperties.EndpointSetter getTestEndpointSetter(final int index) {

		if (index >= getMEPType().size()) {
			return new TestEndpointBean(index);
		}
		
		if (index == 0) {
			return m_testStart;
		} else {
			return m_testEnd;
		}
	}

	/**
	 * Gets the stub transport configuration
	 */
	public EndpointSetter getStubEndpointSetter(final int index) {

		if (index >= getMEPType().size()) {
			return new StubEndpointBean(index);
		}
		
		if (index == 0) {
			return m_stubStart;
		} else {
			return m_stubEnd;
		}
	}
	
	/**
	 * Only action 0 is migrated, test side first.
	 */
	public static void migrateToDynamicFormatters(Project project, EditableMEPProperties props) {
		migrateTestToDynamicFormatter(project, props);
		migrateStubToDynamicFormatter(project, props);
	}

	public static void migrateStubToDynamicFormatter(final Project project, final EditableMEPProperties props) {
		// In non-strict mode the getter can be a complement of the test endpoint, so the stub
		// start may receive a formatter worked out from the test side's values.
		final EndpointGetter get = props.getStubEndpointGetter(0);
		final EndpointSetter set = props.getStubEndpointSetter(0);
		
		migrateToDynamicFormatter(project, get, set);
	}

	public static void migrateTestToDynamicFormatter(Project project, EditableMEPProperties properties) {
		final EndpointGetter get = properties.getTestEndpointGetter(0);
		final EndpointSetter set = properties.getTestEndpointSetter(0);
		
		migrateToDynamicFormatter(project, get, set);
	}

	/**
	 * Acts only when a formatter ID is set and the transport's logical type resolves. A formatter
	 * that differs from the type's default is replaced by the default; for the one listed
	 * transport and formatter pair, a dynamic formatter ID is also set.
	 */
	private static void migrateToDynamicFormatter(Project project, EndpointGetter get, EndpointSetter set) {
		String formatterId = get.getFormatterID();
		if (StringUtils.isNotBlank(formatterId)) {
			String transportType = LogicalComponentUtils.getLogicalItemType(get.getTransportID(), project);
			if (transportType != null) {
				String defaultFormatterId = MEPPropertiesUtils.getDefaultFormatterID(transportType, get);

				if (!Objects.equals(formatterId, defaultFormatterId)) {
					set.setFormatterID(defaultFormatterId);
					
					if ("http_transport".equals(transportType) && "GH Text".equals(formatterId)) {
						set.setDynamicFormatterID("http.text.message.type");
					}
				}
			}
		}
	}
	
	/**
	 * A view of another endpoint for the opposite role. The IDs pass straight through, while each
	 * header form is computed again at every call from the wrapped endpoint's other form, using
	 * the transport ID and source's project.
	 */
	private final class ComplimentEndpointGetter implements EndpointGetter {
		
		private final EndpointGetter endpoint;
		
		private ComplimentEndpointGetter(final EndpointGetter endpoint) {
			this.endpoint = endpoint;
		}

		@Override
		public String getDynamicFormatterID() {
			return endpoint.getDynamicFormatterID();
		}
		
		@Override
		public String getFormatterID() {
			return endpoint.getFormatterID();
		}

		@Override
		public Config getHeaderConfig() {
			return MessageActionDefinitionMorpher.mapProducerHeaderNodeToSubscriberConfigForId(source.getProject(),
					endpoint.getHeaderNode(), 
					getTransportID() 
					);
		}

		@Override
		public MessageFieldNode getHeaderNode() {
			return MessageActionDefinitionMorpher.mapSubscriberConfigToProducerHeaderNode(source.getProject(),
					endpoint.getHeaderConfig(), 
					getTransportID());
		}

		@Override
		public String getTransportID() {
			return endpoint.getTransportID();
		}
		
	}

	/**
	 * Both header forms are kept in separate fields, and setting one never clears the other. Blank
	 * IDs are stored as null, so containMinimiumState and save see them as absent.
	 */
	private abstract class EndpointBean implements EndpointGetter, EndpointSetter {

		private String dynamicFormatterId;
		private String formatterId;
		private Config subHeader;
		private MessageFieldNode pubHeader;
		private String transportId;
		
		@Override
		public String getDynamicFormatterID() {
			return dynamicFormatterId;
		}

		@Override
		public String getFormatterID() {
			return formatterId;
		}

		@Override
		public Config getHeaderConfig() {
			return subHeader;
		}

		@Override
		public MessageFieldNode getHeaderNode() {
			return pubHeader;
		}

		@Override
		public String getTransportID() {
			return transportId;
		}

		@Override
		public void setDynamicFormatterID(final String dynamicFormatterId) {
			String localDynamicFormatterId = dynamicFormatterId;
			if (StringUtils.isBlank(localDynamicFormatterId)) {
				localDynamicFormatterId = null;
			}
			this.dynamicFormatterId = localDynamicFormatterId;
		}

		@Override
		public void setFormatterID(final String formatterId) {
			String localFormatterId = formatterId;
			if (StringUtils.isBlank(localFormatterId)) {
				localFormatterId = null;
			}
			this.formatterId = localFormatterId;
		}

		@Override
		public void setHeader(final Config subscription) {
			this.subHeader = subscription;
		}

		@Override
		public void setHeader(MessageFieldNode header) {

			// A null header is stored as null, clearing the node header.
			MessageFieldNode cloned = header;
			/*
			 * A header that is not a publisher is copied into a new node so
			 * that the stored header is always in publisher form.
			 */
			if (cloned != null && !cloned.isPublisher()) {
				cloned = MessageFieldNodes.create();
				MessageFieldNodes.copyToFrom(cloned, header);
			}

			this.pubHeader = cloned;
		}

		@Override
		public void setTransportID(final String transport) {
			String localTransport = transport;
			if (StringUtils.isBlank(localTransport)) {
				localTransport = null;
			}
			this.transportId = localTransport;
		}
		
		/**
		 * The IDs are copied first. A state with no header of a given form clears this bean's
		 * header of that form; otherwise that header goes through cloneNode or clone before being
		 * stored.
		 */
		@Override
		public void copyOf(final EndpointGetter state) {
			
			setTransportID(state.getTransportID());
		    setFormatterID(state.getFormatterID());
		    setDynamicFormatterID(state.getDynamicFormatterID());
		    setHeader(state.getHeaderNode() != null ? state.getHeaderNode().cloneNode() : null);
		    setHeader(state.getHeaderConfig() != null ? state.getHeaderConfig().clone() : null);
		}
	}

	private final class TestEndpointBean extends EndpointBean {
		
		final int index;
		
		TestEndpointBean(final int index) {
			this.index = index;
		}

		@Override
		public void setHeader(final A3MsgNode node) {

			// Reads m_mepType at call time, so the form stored depends on the type current when
			// the header is set. The config path writes only the Config field, leaving any
			// existing node header in place.
			final MessageFieldNode header = node.getHeader();
			Config headerConfig = null;
			
			/* the header node is morphed into a subscriber config when the test is a consumer at this index. */
			if (m_mepType.isConsumer(index)) {
				headerConfig = null;
				// A transportType property on the node maps by type without the project; otherwise
				// mapping goes through the node's transport ID and source's project.
				final String transportType = (String)node.getProperty("transportType");
				if (transportType != null) {
					headerConfig = MessageActionDefinitionMorpher.mapProducerHeaderNodeToSubscriberConfigForType(
							header , transportType);
				} else {
					headerConfig = MessageActionDefinitionMorpher.mapProducerHeaderNodeToSubscriberConfigForId(source.getProject(),
							header , node.getTransportID());
				}
				setHeader(headerConfig);
			} else {
				setHeader(header);
			}
		}
	}

	private final class StubEndpointBean extends EndpointBean {
		
		final int index;
		
		StubEndpointBean(final int index) {
			this.index = index;
		}

		@Override
		public void setHeader(final A3MsgNode node) {

			final MessageFieldNode header = node.getHeader();
			Config headerConfig;
			// Mirrors TestEndpointBean but converts when the MEP type marks this index as a
			// producer; the node path leaves any existing Config header untouched.
			if (m_mepType.isProducer(index)) {
				headerConfig = null;
				final String transportType = (String) node.getProperty("transportType");
				if (transportType != null) {
					headerConfig = MessageActionDefinitionMorpher.mapProducerHeaderNodeToSubscriberConfigForType(
							header , transportType);
				} else {
					headerConfig = MessageActionDefinitionMorpher.mapProducerHeaderNodeToSubscriberConfigForId(source.getProject(),
							header , node.getTransportID());
				}
				setHeader(headerConfig);
			} else {
				setHeader(header);
			}
		}
	}
	
	@Override
	public boolean isStrict() {
		return strict;
	}
	
	@Override
	public EditablePayload getPayload(final int index) {
		// Returns the stored payload, not a copy, so callers edit this object's state directly.
		return payload[index];
	}
	
}
