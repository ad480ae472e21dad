/*
 * Request/reply populator whose stub strategy creates SendReply actions and reports that the stub
 * responds. It overrides createResponse, createCase and createSwitch with the same steps as the
 * base class. The base class's private findSwitch and updateSwitch are not visible here, so
 * createSwitch calls this class's own private copies. Base populateStubDefinition calls these
 * overrides virtually, so they are what run when a stub is generated from this class.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.utils.TransportUtils;

import java.util.Collection;

import org.apache.commons.lang.ObjectUtils;

public class IN_OUTMessageActionPopulatorWithStubs extends BaseMessageActionPopulator {

	public IN_OUTMessageActionPopulatorWithStubs(PopulatorBuilder builder) {
		super(builder);
	}

	private TransportTemplate getTransportTemplate(Project project, String transportID) {
		return TransportUtils.getTransportTemplate(project, transportID);
	}

	@Override
	public MessageActionDefinition createResponse(MEPProperties props, String receiveID, Envelope<MessageFieldNode> payload) {
		// A null action from the strategy means nothing is populated and null is returned; this
		// class's strategy always returns a new SendReply action.
		MessageActionDefinition ret = getStubPopulationStrategy().createResponseAction();
		if (ret != null) {
			MessagePopulatorUtils.populateStubResponse(parent, project, ret.getDefinitionProperties(), props, receiveID, endSettings, endProps, payload);
			// Always true for this class's own strategy, but read from the strategy, so a
			// builder-supplied strategy decides.
			ret.setEnabled(getStubPopulationStrategy().isStubToRespond());
			ret.setGeneratedFrom(receiveID);
		}
		return ret;
	}

	@Override
	public CaseActionDefinition createCase(MEPProperties props) {
		CaseActionDefinition ret = new CaseActionDefinition(project);
		// Without a start body, the body and header come from stub endpoint 0 and payload 0 as
		// inbound; otherwise the start body is copied onto the case.
		if (start.getBody() == null) {
			MEPProperties.EndpointGetter endpoint = props.getStubEndpointGetter(0);
			TestGenerationUtils.populateBody(parent, project, startSettings, endpoint, startProps, ret.getHeader(), ret.getBody(), props.getPayload(0), MessagingInteraction.INBOUND);
		} else {
			ret.setBody(start.getBody());
		}
		return ret;
	}

	private SwitchActionDefinition findSwitch(TestDefinition stub, MEPProperties props) {
		// A null source gives a null ID, which ObjectUtils.equals matches against a switch whose
		// generated-from value is null.
		String source = props.getSource() != null ? props.getSource().getID() : null;

		// Existing switches of type "message_switch_action" are searched, and the first whose
		// generated-from value equals the source ID is reused.
		Collection<ActionDefinition> stubSwitches = stub.getActionDefinitionsOfType("message_switch_action", true);
		for (ActionDefinition action : stubSwitches) {
			// if there is an existing switch generated from the same source then we should use it
			if (ObjectUtils.equals(action.getGeneratedFrom(), source)) {
				return (SwitchActionDefinition) action;
			}
		}
		return null;
	}

	@Override
	public SwitchActionDefinition createSwitch(StubDefinition stub, MEPProperties props) {
		// Reusing a matching switch keeps several operations from the same source under one switch
		// instead of adding another.
		SwitchActionDefinition swt = findSwitch(stub, props);
		if(swt!=null){
			return swt;
		}

		return updateSwitch(new SwitchActionDefinition(project), props);

	}

	private SwitchActionDefinition updateSwitch(SwitchActionDefinition ret, MEPProperties props) {
		// Only a MessagingOperationDefinition source ID is recorded; any other source type stores
		// null.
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
		// The start header is merged into the subscriber config after the header config step
		// above, so that step's result is what receives the merge.
		if (start.getHeader() != null) {
			TestGenerationUtils.mergeHeaders(ret.getProject(), stubStart.getTransportID(), start.getHeader(), ret.getSubscriberConfig());
		}
		return ret;
	}

	@Override
	protected StubPopulationStrategy getStubPopulationStrategy() {
		// Lazily created once; a strategy supplied by the builder is kept instead.
		if (stubPopulationStrategy == null) {
			stubPopulationStrategy = new StubPopulationStrategy() {

				@Override
				public MessageActionDefinition createResponseAction() {
					return new SendReplyActionDefintion(project);
				}

				@Override
				public boolean isStubToRespond() {
					return true;
				}
			};
		}
		return stubPopulationStrategy;
	}

}
