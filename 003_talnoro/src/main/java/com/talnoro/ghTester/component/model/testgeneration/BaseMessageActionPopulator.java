/*
 * Abstract populator that turns a builder's start envelope and list of end (reply) envelopes into
 * message actions for integration tests and stubs. populateStubDefinition attaches a switch to the
 * stub, found by source or newly built, then a case under it. It then adds either one response
 * action per reply envelope or a single StubV2Utils response. Each subclass supplies a
 * StubPopulationStrategy through getStubPopulationStrategy, which decides whether the stub
 * responds and with which action type. setupPublishAction and setupSubscribeAction are the shared
 * helpers subclasses use to build their integration test actions.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionProperties;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public abstract class BaseMessageActionPopulator extends AbstractMessageActionPopulator {
	protected final Project project;
	protected final Component parent;

	protected final Envelope<MessageFieldNode> start;
	protected final SchemaProperties startProps;
	protected final SchemaProperties endProps;
	protected final MessageFieldNodeSettings startSettings;
	protected final MessageFieldNodeSettings endSettings;
	protected final List<Envelope<MessageFieldNode>> end;
	protected SchemaProvider schemaProvider;

	protected StubPopulationStrategy stubPopulationStrategy;

	/**
	 * Creates a new instance
	 */
	public BaseMessageActionPopulator(PopulatorBuilder builder) {
		this.parent = builder.parent;
		this.project = builder.project;
		this.startSettings = builder.startSettings;
		this.endSettings = builder.endSettings;
		this.startProps = builder.startProps;
		this.endProps = builder.endProps;
		// Later code calls start.getBody() and start.getHeader() with no null check on start
		// itself, so the builder's start goes through Envelopes.nilOr before it is stored.
		this.start = Envelopes.nilOr(builder.start);
		// Stored as given; populateStubDefinition and IN_OUT call isEmpty() on it, so it must not
		// be null.
		this.end = builder.end;
		this.schemaProvider = builder.schemaProvider;
		// May be null; each subclass's getStubPopulationStrategy creates its own strategy only
		// when this is still null, so a strategy from the builder takes precedence.
		this.stubPopulationStrategy = builder.stubPopulationStrategy;
	}

	protected abstract StubPopulationStrategy getStubPopulationStrategy();

	protected MessageActionDefinition setupPublishAction(MessageActionDefinition publishAction, MEPProperties properties, Envelope<MessageFieldNode> message) {
		// A publish populator always takes startSettings, whereas setupSubscribeAction takes its
		// settings as a parameter.
		MessageDefinitionPopulator populator = new MessageDefinitionPopulator(startProps, endProps, startSettings, schemaProvider, project, parent);
		populator.populatePublish(publishAction.getDefinitionProperties(), properties, message);
		return publishAction;
	}

	protected MessageActionDefinition setupSubscribeAction(MessageActionDefinition subscribeAction, EditableMEPProperties properties, MessageFieldNodeSettings settings, Envelope<MessageFieldNode> message, String sendRequestId) {
		// The cast requires the action's properties to be SubscribeActionDefinitionProperties,
		// otherwise a ClassCastException is thrown.
		SubscribeActionDefinitionProperties props = (SubscribeActionDefinitionProperties) subscribeAction.getDefinitionProperties();
		MessageDefinitionPopulator populator = new MessageDefinitionPopulator(startProps, endProps, settings, schemaProvider, project, parent);
		populator.populateSubscribe(props, properties, message);
		// When a request ID is given, the properties must also be ReceiveReplyActionProperties;
		// this links the reply to the request action with that ID.
		if (sendRequestId != null) {
			((ReceiveReplyActionProperties) props).setSendRequestID(sendRequestId);
		}
		return subscribeAction;
	}

	@Override
	public void populateStubDefinition(StubDefinition stub, MEPProperties props, MessageActionPopulatorInsertionCallback callback) {

		// Transport lookups use only stub endpoint 0; both the template and the mapper may be
		// null, and each is checked before use.
		TransportTemplate transportTemplate = getTransportTemplate(stub.getProject(), props.getStubEndpointGetter(0).getTransportID());
		TransportTemplate.TransportMapperUtils transportMapperTemplate = TransportUtils.getTransportMapperUtils(stub.getProject(), props.getStubEndpointGetter(0).getTransportID());
		// Session-based transports need the stub worker bound to its connection.
		if (transportTemplate != null && transportTemplate.isSupported(TransportTemplate.Feature.SESSION_BASED)) {
			stub.getProperties().setWorkerBoundToConnection(true);
		}

		// createSwitch may return a switch already present in the stub; it is passed to
		// addChildAction whether it was found or new.
		SwitchActionDefinition switchAction = createSwitch(stub, props);
		TestDefinition.addChildAction(stub, stub.getActionTree(), switchAction);

		// create the case action
		CaseActionDefinition caseAction = createCase(props);
		TestNode caseNode = caseAction.getRoot();

		// let the transport add its specific stub headers
		if (transportMapperTemplate != null) {
			// The transport's stub headers are written into the case header before the case is
			// added under the switch.
			transportMapperTemplate.updateStubheaders(caseAction.getHeader(), props.getStubEndpointGetter(0).getHeaderConfig());
		}

		TestDefinition.addChildAction(stub, switchAction.getRoot(), caseAction);

		// The strategy picks the branch: responding stubs get one response action per reply
		// envelope, others get one StubV2Utils response built from the case.
		if (getStubPopulationStrategy().isStubToRespond()) {

			// iterate through the payloads and create a response
			Collection<Envelope<MessageFieldNode>> replies = end;
			// With no reply envelopes, one empty envelope is used so exactly one response is still
			// created; with 3 envelopes, 3 responses are added in list order.
			if (replies.isEmpty()) { // we should still have *something*...
				replies = Collections.singletonList(Envelopes.<MessageFieldNode> create());
			}

			for (Envelope<MessageFieldNode> reply : replies) {
				// Each response records the switch's ID as its receive ID and generated-from
				// value.
				MessageActionDefinition responseAction = createResponse(props, switchAction.getID(), reply);
				// A callback may choose a different parent node for each response; without one,
				// responses go directly under the case node.
				TestNode responseParent = callback != null ? callback.insertPreFinal(caseNode) : caseNode;
				TestDefinition.addChildAction(stub, responseParent, responseAction);
			}
		} else {
			// A non-responding stub gets no reply per envelope. A null source gives a null source
			// ID.
			StubV2Utils.createResponse(stub, caseAction, props.getSource() != null ? props.getSource().getID() : null, null);
		}
	}

	private TransportTemplate getTransportTemplate(Project project, String transportID) {
		return TransportUtils.getTransportTemplate(project, transportID);
	}

	@Override
	public MessageActionDefinition createResponse(MEPProperties props, String receiveID, Envelope<MessageFieldNode> payload) {
		// A null action from the strategy means no response: the method then returns null without
		// populating anything.
		MessageActionDefinition ret = getStubPopulationStrategy().createResponseAction();
		if (ret != null) {
			MessagePopulatorUtils.populateStubResponse(parent, project, ret.getDefinitionProperties(), props, receiveID, endSettings, endProps, payload);
			// The response is enabled only when the strategy says the stub responds.
			ret.setEnabled(getStubPopulationStrategy().isStubToRespond());
			ret.setGeneratedFrom(receiveID);
		}
		return ret;
	}

	@Override
	public CaseActionDefinition createCase(MEPProperties props) {
		CaseActionDefinition ret = new CaseActionDefinition(project);
		// Without a start body, the case body and header are built from endpoint 0 and payload 0
		// as an inbound message; otherwise the start body is used as it is.
		if (start.getBody() == null) {
			MEPProperties.EndpointGetter endpoint = props.getStubEndpointGetter(0);
			TestGenerationUtils.populateBody(parent, project, startSettings, endpoint, startProps, ret.getHeader(), ret.getBody(), props.getPayload(0), MessagingInteraction.INBOUND);
		} else {
			ret.setBody(start.getBody());
		}
		return ret;
	}

	private SwitchActionDefinition findSwitch(TestDefinition stub, MEPProperties props) {
		// ObjectUtils.equals treats two nulls as equal, so a null source ID matches the first
		// switch whose generated-from value is null.
		String source = props.getSource() != null ? props.getSource().getID() : null;

		Collection<ActionDefinition> stubSwitches = stub.getActionDefinitionsOfType("message_switch_action", true);
		for (ActionDefinition action : stubSwitches) {
			// if there is an existing switch generated from the same source then we should use it
			if (ObjectUtils.equals(action.getGeneratedFrom(), source)) {
				// The first matching switch wins; further matches are ignored.
				return (SwitchActionDefinition) action;
			}
		}
		return null;
	}

	@Override
	public SwitchActionDefinition createSwitch(StubDefinition stub, MEPProperties props) {
		SwitchActionDefinition swt = findSwitch(stub, props);
		if (swt != null) {
			return swt;
		}

		return updateSwitch(new SwitchActionDefinition(project), props);

	}

	private SwitchActionDefinition updateSwitch(SwitchActionDefinition ret, MEPProperties props) {
		// Only a MessagingOperationDefinition source is recorded; for any other source type null
		// is stored, so that switch is later matched only by a call whose source is null.
		ret.setGeneratedFrom(props.getSource() instanceof MessagingOperationDefinition ? props.getSource().getID() : null);

		MEPProperties.EndpointGetter stubStart = props.getStubEndpointGetter(0);
		ret.setTransportID(stubStart.getTransportID());
		ret.setFormatterID(stubStart.getFormatterID());

		// Copy any custom configuration (such as subscriber properties)
		Config headerConfig = stubStart.getHeaderConfig();
		// Only a non-null header config replaces the switch's subscriber config.
		if (headerConfig != null) {
			ret.setSubscriberConfig(headerConfig);
		}
		// The merge works on the subscriber config after the header config step above, so start
		// header values are merged into whatever that step left.
		if (start.getHeader() != null) {
			TestGenerationUtils.mergeHeaders(ret.getProject(), stubStart.getTransportID(), start.getHeader(), ret.getSubscriberConfig());
		}
		return ret;
	}
}
