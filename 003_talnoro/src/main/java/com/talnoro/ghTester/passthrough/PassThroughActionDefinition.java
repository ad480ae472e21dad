/*
 * Design-time definition of a pass-through action that can be placed only in a stub's action tree.
 * It supplies display text, icon and group, builds its PassThroughProperties lazily from the
 * enclosing acceptor's transport, and saves or restores them under a "passThrough" config child.
 * At compile time appendDefinitionActions finds the acceptor, rejects an event-switch acceptor,
 * resolves the stub transport and then calls appendAction. appendAction checks transport support
 * and the delay before adding a PassThroughAction node. Editing goes through PassThroughEditor.
 */
package com.talnoro.ghTester.passthrough;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;
import com.talnoro.ghTester.compilation.stubs.StubStarterDefinition;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.EventSwitchActionDefinition;
import com.talnoro.passthrough.BehaviourProperties;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class PassThroughActionDefinition extends ActionDefinition {

	/**
	 * Also the name of the config child that holds the saved properties.
	 */
	private static final String LOG_NODE_NAME = "passThrough";

	private static final String XSLT_FILENAME = "passThrough.xsl";

	private static final String ICON = "com/talnoro/ghTester/images/passthrough.png";
	
	public static final String TEMPLATE_TYPE = "pass_through_action";
	private static final String VERSION = "1.0";

	/**
	 * Null until setProperties, restoreActionState or the first getProperties call that can
	 * resolve a transport.
	 */
	private PassThroughProperties properties;

	public PassThroughActionDefinition(Project project) {
		super(project);
	}

	/**
	 * This factory method creates an empty resource of this type.
	 * 
	 * @param project
	 *            the project of the new resource.
	 * @return an empty resource of this type.
	 */
	@Override
	public EditableResource create(Project project) {
		return new PassThroughActionDefinition(project);
	}
	
	@Override
	public String generateTechnicalDescription() {
		if (getProperties()!=null) {
			final BehaviourProperties p = getProperties().getBehaviourProperties(); 
				if (p!=null){
					final String contributedText = p.getTechnicalDescription();
					if (StringUtils.isNotBlank(contributedText))  {
						// A non-blank description is returned with a leading space, e.g. "xyz"
						// becomes " xyz".
						return " "+contributedText; //$NON-NLS-1$
					} else {
						// Blank description falls back to the behaviour's text.
						return getProperties().getBehaviour().toString();
					}
				}
		
		}
		// Reached when properties or their behaviour properties are null, e.g. before an acceptor
		// transport can be found.
		return GHMessages.PassThroughActionDefinition_unconfigured;
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.PassThroughActionDefinition_description;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.PassThroughActionDefinition_passThrough; 
	}

	@Override
	public String getNewItemText() {
		return GHMessages.PassThroughActionDefinition_passThroughNewText; 
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	@Override
	public String getLogType() {
		return LOG_NODE_NAME;
	}

	@Override
	public String getGroupName() {
		return GROUP_NAME_MESSAGING;
	}

	@Override
	public int getGroupIndex() {
		return 1;
	}

	public PassThroughProperties getProperties() {
		// createProperties returns null when no transport can be identified, so this getter can
		// return null and will try again on its next call.
		if (this.properties == null) {
			this.properties = PassThroughUtils.createProperties(this);
		}
		return this.properties;
	}

	@Override
	public ActionEditor<PassThroughActionDefinition> getResourceViewer() {
		return new PassThroughEditor(this);
	}

	@Override
	public Set<ActionDefinitionContainer> getSupportedContainers() {
		// Only the stub container accepts this action.
		return EnumSet.of(ActionDefinitionContainer.STUB);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getXSLFilename() {
		return XSLT_FILENAME;
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	public void setProperties(final PassThroughProperties properties) {
		if (properties == null) {
			throw new IllegalArgumentException("@properties must be non null."); //$NON-NLS-1$
		}
		this.properties = properties;
	}	

	@Override
	public boolean supportedInActionTreeOnly() {
		return true;
	}
	
	@Override
	public void onAddedToTree(final TestTree tree) {
		// Refreshes from the tree root.
		tree.refresh(getRoot());
	}
	
	@Override
	protected boolean appendDefinitionActions(final Node<Action> parent, final CompileContext context) {
		
		final TestNode acceptorNode;
		final Transport transport;
		try {
				acceptorNode = StubDefinition.findAcceptorAncestor(this);
				final EditableResource resource = acceptorNode.getResource();
				// A pass-through directly under an event-switch acceptor is a compile error and
				// adds no action.
				if (resource instanceof EventSwitchActionDefinition){
					context
					.addCompileError(
							this,
							GHMessages.PassThroughActionDefinition_notAllowedUnderEventSwitch);
					return false;					
				}			
				
				// Casts the acceptor's resource to StubStarterDefinition; a failed cast or an
				// unbound resource is caught below and reported as a compile error.
				transport = getTransport(context, acceptorNode);
		} catch (final Exception ghe) {
			context.addCompileError(this, ghe.getMessage());
			return false;
		}

		// The acceptor's resource ID becomes msgVar, so at run time the action reads the message
		// stored under that ID and its ".cxt" and ".fmt" variables.
		return appendAction(this, parent, context, getProperties(), transport, acceptorNode.getResource().getID(), true);
	}

	/**
	 * Returns false after recording a compile error, or true on success. When pass-through is
	 * unsupported or disabled and the behaviour is DISCARD, it returns true without adding any
	 * action node.
	 */
	public static boolean appendAction(
			final ActionDefinition definition,
			final Node<Action> parent, final CompileContext context,
			final PassThroughProperties properties, final Transport transport, final String msgVar,
			final boolean explicitAction) {

		
		try{
			/*
			 * If the transport does not support pass through only fail to
			 * compile unless the behaviour is set to discard.
			 */
			if (transport.supportsPassThrough() == Transport.PassThroughConfiguration.PASS_THROUGH_NOT_SUPPORTED) {
				if (properties.getBehaviour() != PassThroughBehaviour.DISCARD) {
					context.addCompileError(definition,GHMessages.PassThroughActionDefinition_notSupported);					
					return false;
				} else {
					return true;
				}			
			} else if (transport.supportsPassThrough() == Transport.PassThroughConfiguration.PASS_THROUGH_DISABLED) {
				if (properties.getBehaviour() == PassThroughBehaviour.DISCARD) {
					return true;
				} else {
					context.addCompileError(definition, GHMessages.PassThroughActionDefinition_notConfigured);					
					return false;
				}
			}			
		} catch(final GHException ghe){
			// The compile error carries the exception, which is also logged at WARNING under the
			// definition's class name.
			final String message = MessageFormat.format(GHMessages.PassThroughActionDefinition_compilationFailed, ghe.getMessage());
			context.addCompileError(definition, message, ghe);			
			Logger.getLogger( definition.getClass().getName() ).log( Level.WARNING, null, ghe );
			return false;		
		}
		
		// Only a delay without tags is checked here, e.g. "250" passes and "abc" fails; a tagged
		// delay is resolved and parsed at run time by PassThroughAction.
		final String delayString = properties.getBehaviourProperties().getDelay();
		
		if (!TagUtils.containsTags(delayString)){
			try{
				Integer.parseInt(delayString);
			}catch(NumberFormatException e){
				String message = MessageFormat.format(GHMessages.PassThroughActionDefinition_invalidDelay, delayString);				
				context.addCompileError(definition, message);					
				return false;
			}
		}
		parent.addNode(new PassThroughAction(msgVar, transport, properties, definition, explicitAction));
		return true;
	}

	@Override
	protected void restoreActionState(final Config config, final ResourceDeserialisationContext context) {
		// Without a "passThrough" child the properties stay unset and are built lazily by
		// getProperties.
		final Config passThrough = config.getChild(LOG_NODE_NAME);
		if (passThrough != null) {
			setProperties(new PassThroughProperties(passThrough));
		}
	}

	@Override
	protected void saveActionState(final Config config) {
		// getProperties may build properties here; when it still returns null nothing is saved.
		if (getProperties() != null){
			// Reuses an existing child or creates a new one, then attaches it to config.
			final Config passThroughcConfig = config.getChild(LOG_NODE_NAME, config.createNew(LOG_NODE_NAME));
			getProperties().save(passThroughcConfig);
			config.addChild(passThroughcConfig);
		}
	}
	
	private Transport getTransport(
			final CompileContext context, final TestNode acceptorNode) throws MessageActionDefinition.UnboundResourceException {
		// The acceptor's resource must be a StubStarterDefinition; otherwise the cast throws
		// ClassCastException, which appendDefinitionActions reports as a compile error.
		final StubStarterDefinition acceptorDefinition = (StubStarterDefinition) acceptorNode.getResource();
		return acceptorDefinition.getStubTransport(context);
	}
		
	

}
