/*
 * Represents one stub event handler: an actor and event (the event counts as an operation only
 * when the actor is "User"), an input action holding the handler's activity tree, and a business
 * logic action that is derived when none is set. Description, from-states, to-state and guard are
 * read from and written to the input action, and the last three only when it is a
 * CaseActionDefinition. Changing the guard option between EXISTS, DOES_NOT_EXIST and other values
 * reshapes the tree, wrapping activities in a test data lookup, swapping its found and not-found
 * paths, or unwrapping them. Listeners hear only input action changes.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.datamodel.runtime.action.DataModelActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.output.StubSendOutputActionDefinition;
import com.talnoro.utils.GeneralUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EventHandler implements Cloneable
{
    public static final String PROPERTY_INPUT_ACTION = "inputAction";
    public static final String USER_ACTOR = "User";
    /**
     * Returns the input action cast to an envelope when it implements Envelope, and null
     * otherwise, including when no input action is set.
     */
    public Envelope<MessageFieldNode> getMessage()
    {
       ActionDefinition actionDefinition = getInputAction();
       if( actionDefinition instanceof Envelope)
       {
         return (Envelope<MessageFieldNode>) actionDefinition;
       }
       return null;
    }

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Starting as "User" makes a new handler an operation transition until another actor is set.
     */
    private String actor = USER_ACTOR;// Default to "User"
    private ActionDefinition inputAction;
    private String event;
    
    private final StubEditorV2Model model;
    /**
     * Set and read only through setInMove and isInMove; nothing else in this class reads it.
     */
    private boolean inMove=false;
    /**
     * Null until setBusinessLogicAction is called, and while null getBusinessLogicAction derives
     * its value from the activity tree.
     */
    private BusinessLogicAction businessLogicAction;

    public EventHandler(StubEditorV2Model model)
    {
        this.model = model;
    }
    
    /**
     * Copies actor and event and deep-clones the input action, taking the first element of the
     * cloned array; the business logic action, the move flag and listeners are not carried over.
     */
    public EventHandler(StubEditorV2Model model, EventHandler copy) {
        this.model = model;
        this.actor = copy.actor;
        this.event = copy.event;
        this.inputAction = ActionDefinitionUtils.cloneActions(model.getResource().getProject(), copy.getInputAction())[0];
    }

    public final StubEditorV2Model getModel() {
        return model;
    }
    
    public final String getActor()
    {
        return this.actor;
    }

    public final ActionDefinition getInputAction()
    {
        return this.inputAction;
    }

    public final String getEvent()
    {
        return this.event;
    }
   
    /**
     * With actor "User" and event "getQuote" this returns "getQuote"; with any other actor it
     * returns null.
     */
    public final String getOperation() {
        return isOperationTransition() ? this.getEvent() : null;
    }
    
    public final boolean isOperationTransition() {
        // The constant is compared first, so a null actor gives false rather than an exception.
        return USER_ACTOR.equals(getActor());
    }

    public final void setActor(String actor)
    {
        this.actor = actor;
    }

    /**
     * PropertyChangeSupport sends no event when old and new values are equal and non-null.
     */
    public final void setInputAction(ActionDefinition inputAction)
    {
        ActionDefinition old = this.inputAction;
        this.inputAction = inputAction;
        this.support.firePropertyChange(PROPERTY_INPUT_ACTION, old, this.inputAction);
    }

    public final void setEvent(String event)
    {
        this.event = event;
    }
    
    /**
     * Forcing the actor to "User" makes getOperation return operationId afterwards.
     */
    public void setOperation(String operationId) {
        setActor(USER_ACTOR);
        setEvent(operationId);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener listener)
    {
        this.support.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener)
    {
        this.support.removePropertyChangeListener(name, listener);
    }

    public String getDescription()
    {
        return getInputAction() == null ? null : getInputAction().getBusinessDescription();
    }

    public String getFrom()
    {
        // Start states {A, B} become "A;B" in the set's iteration order; setFrom splits on
        // semicolons back into a set, so duplicates collapse.
        return getInputAction() instanceof CaseActionDefinition ? StringUtils.join(((CaseActionDefinition) getInputAction()).getStubSessionProperties().getStartStates().iterator(), ";") : null;
    }

    public DecisionProperties getGuard()
    {
        return getInputAction() instanceof CaseActionDefinition ? ((CaseActionDefinition) getInputAction()).getFilterExpresions() : null;
    }

    public String getTo()
    {
        return getInputAction() instanceof CaseActionDefinition ? ((CaseActionDefinition) getInputAction()).getStubSessionProperties().getFinishState() : null;
    }

    public void setDescription(String description)
    {
        if(getInputAction() == null)
        {
            throw new IllegalStateException("no message case");
        }
        getInputAction().setBusinessDescription(description);
    }

    public void setFrom(String from)
    {
        // Also thrown when no input action is set, since instanceof is false for null.
        if(!(getInputAction() instanceof CaseActionDefinition))
        {
            throw new IllegalStateException("no message case");
        }
        ((CaseActionDefinition) getInputAction()).getStubSessionProperties().setStartStates(GeneralUtils.asSet(GeneralUtils.splitOnSemiColon(from)));
    }

    public void setTo(String to)
    {
        if(!(getInputAction() instanceof CaseActionDefinition))
        {
            throw new IllegalStateException("no message case");
        }
        ((CaseActionDefinition) getInputAction()).getStubSessionProperties().setFinishState(to);
    }

    public boolean isLookup()
    {
        if( getLookupDefinition() !=null)
        {
            return true;
        }
        return false;
    }

    /**
     * A lookup is recognised only when it is the root's sole child, which is how addLookup leaves
     * it; an input action must be set.
     */
    public TestDataLookupDefinition getLookupDefinition()
    {
        TestNode root = getInputAction().getRoot();
        if(root.getChildCount() == 1)
        {
            TestNodeResource r = root.getChild(0).getResource();
            if(r instanceof TestDataLookupDefinition)
            {
                return (TestDataLookupDefinition) r;
            }
        }
        return null;
    }

    /**
     * Until one is set, the action is read from the activity tree as CrudActionHelper leaves it: a
     * data model action as the first child gives CREATE, UPDATE or DELETE by its type, a disabled
     * action (send output aside) gives NONE, and anything else OTHER.
     */
    public BusinessLogicAction getBusinessLogicAction()
    {
        if(businessLogicAction != null)
        {
            return businessLogicAction;
        }
        // getActivityTreeRoot may make the model create the input action, and for a lookup guard
        // returns the lookup path rather than the input action root.
        TestNode root = getActivityTreeRoot();
        if(root == null)
        {
            return BusinessLogicAction.OTHER;
        }
        // Only the first child is checked; another data model type falls through to the
        // disabled-action scan below.
        if(root.getChildCount() > 0 && root.getChild(0).getResource() instanceof DataModelActionDefinition)
        {
            switch(((DataModelActionDefinition) root.getChild(0).getResource()).getProperties().getType())
            {
                case INSERT: return BusinessLogicAction.CREATE;
                case UPSERT: return BusinessLogicAction.UPDATE;
                case DELETE: return BusinessLogicAction.DELETE;
            }
        }
        // Any disabled action other than a send output gives NONE, whatever its position among the
        // children.
        for(TestNode child : root.getChildArray())
        {
            TestNodeResource r = child.getResource();
            if(r instanceof ActionDefinition && !(r instanceof StubSendOutputActionDefinition) && !((ActionDefinition) r).isEnabled())
            {
                return BusinessLogicAction.NONE;
            }
        }
        return BusinessLogicAction.OTHER;
    }

    public void setBusinessLogicAction(BusinessLogicAction businessLogicAction)
    {
        this.businessLogicAction = businessLogicAction;
    }

    /**
     * For a behaviour handler, whose event names no operation, the response is for the operation
     * chosen here: an existing response is replaced by a new one for that operation.
     */
    public void setBehaviourResponseOperation(String operationId)
    {
        // Looks up the current output action without creating one, removes its tree, then asks the
        // model to create a fresh one for operationId.
        MessageActionDefinition existing = model.getOrCreateOutputAction(this, null, false);
        if(existing != null)
        {
            existing.getRoot().removeFromParent();
        }
        model.getOrCreateOutputAction(this, operationId, true);
    }

    public void setInMove(boolean b)
    {
       this.inMove=b;
    }

    public boolean isInMove()
    {
        return this.inMove;
    }

    @Override
    public String toString() {
        ActionDefinition action = getInputAction();
        return action != null ? action.toString() : super.toString();
    }
    
    public final void setGuardOption(DecisionProperties.Option aValue)
    {
        DecisionProperties.Option old = getGuardOption();
        
        // The tree is reshaped only when the option really changes and no data model is set; old
        // is read from the guard before it is overwritten below.
        if( old != aValue && model.getResource().isDataModelSet() == false)
        {
            // Flipping between EXISTS and DOES_NOT_EXIST swaps the lookup's paths, so the
            // activities stay on the branch the new option selects.
            if((DecisionProperties.Option.DOES_NOT_EXIST == old && DecisionProperties.Option.EXISTS == aValue)
             ||(DecisionProperties.Option.DOES_NOT_EXIST == aValue && DecisionProperties.Option.EXISTS == old))
            {
                swapChildren(getLookupDefinition());
            }
            else if( isLookupGuardOption(aValue) ) //Create lookup
            {
                // A lookup is added only when the tree cannot already express the option, so an
                // existing lookup with an empty opposite path is reused.
                if(canRepresentGuardLookup(aValue) == false)
                {
                    addLookup(new TestDataLookupDefinition(model.getResource().getProject()),aValue);
                }
            }
            else if(isLookupGuardOption(old))// Remove lookup
            {
                // Leaving a lookup option unwraps the lookup, using old to choose which path's
                // activities to keep.
                removeLookup( getLookupDefinition(), old);
            }
        }
        // The option is stored only on case actions; for other input actions the tree may change
        // without it being recorded.
        DecisionProperties guard = getGuard();
        if( guard != null )
        {
            guard.setOption( aValue );
        }
    }
    
    protected void addLookup(TestDataLookupDefinition lookup, DecisionProperties.Option opt)
    {
        // All root children are moved into the new lookup's path for opt (found path for EXISTS,
        // not-found path for DOES_NOT_EXIST), leaving the lookup as the root's sole child.
        List<TestNode> buffer = getInputAction().getRoot().removeAllChildren();

        TestDefinition.addChildAction(model.getResource(), getInputAction().getRoot(), lookup);
        
        getRootForOption(lookup, opt, false).addAllChildren( buffer, 0 );
    }
    
    /**
     * True only when no data model is set, opt is EXISTS or DOES_NOT_EXIST, the root's sole child
     * is a lookup, and the opposite path is empty; e.g. EXISTS with no nodes under the not-found
     * path gives true.
     */
    protected boolean canRepresentGuardLookup(DecisionProperties.Option opt)
    {
        if( model.getResource().isDataModelSet() )
        {
            return false;
        }
        
        if( isLookupGuardOption( opt ) == false )
        {
            return false; 
        }
        
        TestDataLookupDefinition l = getLookupDefinition();
        
        if(l == null )
        {
           return false;
        }

        final TestNode rootForOption = getRootForOption(l, opt, true);
        
        if(rootForOption == null)
        {
            return false;
        }
        
        if( rootForOption.getChildCount() == 0)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * With invertTo false, EXISTS gives the found path and DOES_NOT_EXIST the not-found path;
     * invertTo true gives the opposite path, and any other option or a null lookup gives null.
     */
    protected static TestNode getRootForOption(TestDataLookupDefinition lookup, DecisionProperties.Option opt, boolean invertTo)
    {
        if (lookup == null)
        {
            return null;
        }
        if(opt == DecisionProperties.Option.EXISTS)
        {
            return invertTo == true ? lookup.getNotFoundPath() : lookup.getFoundPath();
        }
        else if(opt == DecisionProperties.Option.DOES_NOT_EXIST)
        {
            return invertTo == true ? lookup.getFoundPath() : lookup.getNotFoundPath();
        }
        else
        {
            return null;
        }
    }
    
    protected static void swapChildren(TestDataLookupDefinition lookup)
    {
        if (lookup != null)
        {
            TestNodes.swapChildren(lookup.getFoundPath(), lookup.getNotFoundPath());
        }
    }
    
    protected static void removeLookup(TestDataLookupDefinition lookup, DecisionProperties.Option opt)
    {
        if (lookup != null)
        {
            // The lookup node is replaced in its parent by the children of its path for opt,
            // inserted at the lookup's old index so the activities keep their place.
            TestNode existingNode = lookup.getRoot();
            TestNode parent = existingNode.getParent();
            int index = parent.getIndex(existingNode);
            
            parent.removeChild(index);
            TestNode child = getRootForOption(lookup, opt, false);
            
            List<TestNode> allChildren = child.removeAllChildren();
            parent.addAllChildren(allChildren, index);
        }
    }
    
    public final DecisionProperties.Option getGuardOption() {
        final DecisionProperties g = getGuard();
        return g != null ? g.getOption() : null;
    }

    public TestNode getActivityTreeRoot()
    {
        // The model may create the input action here, so this is not a pure read.
        ActionDefinition inputAction2 = model.getOrCreateInputAction(this);
        if( inputAction2 == null )
        {
            return null;
        }

        if( model.getResource().isDataModelSet() == false)
        { 
            // Under a lookup guard the activities live inside the lookup path, so that path is
            // returned instead of the input action root.
            TestNode rootForOption = getRootForOption(getLookupDefinition(), getGuardOption(), false);
            if( rootForOption != null )
            {
                return rootForOption;
            }
        }
        
        return inputAction2.getRoot();
    }
    
    public boolean isGuardLookup() {
        // Reports whether the current option is already expressed by a lookup in the tree.
        return canRepresentGuardLookup(getGuardOption());
    }

    public static boolean isLookupGuardOption(final DecisionProperties.Option opt) {
        return getLookupGuardOption(opt) == null ? false : true;
    }

    public static DecisionProperties.Option getLookupGuardOption(final DecisionProperties.Option opt) {
        // Returns opt unchanged for EXISTS or DOES_NOT_EXIST and null for anything else, including
        // null; isLookupGuardOption just tests the result for null.
        return DecisionProperties.Option.EXISTS == opt || DecisionProperties.Option.DOES_NOT_EXIST == opt ? opt : null;
    }
}
