/*
 * Combines two OneWayBindingsPanel instances behind one BindingsPanel. "in" handles the properties
 * as given. "out" is an anonymous subclass that works on endpoint index 1 and sends no transport
 * ID changes through its change support. An MEP type event is passed to both children, and the
 * container is then rebuilt: IN_OUT_PUBLISH shows both panels as tabs, and any other type shows
 * only in. Save and restore go to both children, and restore rebuilds the layout first. The
 * transport ID and in-direction queries come from in, and the out-direction queries come from out.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TwoWayBindingsPanel implements BindingsPanel {
	
	/**
	 * A single filling cell whose content is replaced by X_setMEPType.
	 */
	private final JPanel container = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));

	private final BindingsPanel in;
	private final BindingsPanel out;
	
	private final PropertyChangeListener listener;
	private boolean isInvokeMode;

	public TwoWayBindingsPanel(
			Project project, boolean isInvokeMode, 
			MessagingOperationEditorPropertyChangeSupport changeSupport, 
			String referenceResourceID, 
			ResourceSelectionModel resourceSelectionModel) {
	    
		this.isInvokeMode = isInvokeMode;
		
		in = new OneWayBindingsPanel(project, isInvokeMode, changeSupport, referenceResourceID, resourceSelectionModel);
		
		// Wraps the shared changeSupport through delegate() and overrides fireTransportIdChanged
		// to do nothing, so transport changes made in the out panel are not fired through it.
		out = new OneWayBindingsPanel(project, isInvokeMode, new ForwardingMessagingOperationEditorPropertyChangeSupport() {
			@Override
			protected MessagingOperationEditorPropertyChangeSupport delegate() {
				return changeSupport;
			}

			@Override
			public void fireTransportIdChanged(String oldValue, String newValue, boolean isDirtyEvent) {
				// transport changes of the out panel are not propagated
			}
		}, referenceResourceID, resourceSelectionModel) {
			// Only the index 1 setter is passed down, not the whole properties object. That lets
			// the parent's saveState hand the same object to both children.
			@Override
			public void saveState(MEPType type, EditableMEPProperties output) {
				// the out panel always draws from the 2 endpoint
			    if (super.isInvokeMode()) {
			      super.saveState(type, output.getTestEndpointSetter(1));
			    } else {
			      super.saveState(type, output.getStubEndpointSetter(1));
			    }
			}
			
			@Override
			public void restoreState(MEPType type, MEPProperties input) {
				// the out panel always draws from the 2 endpoint
				if (super.isInvokeMode()) {
					super.restoreState(type, input.getTestEndpointGetter(1));
				} else {
					super.restoreState(type, input.getStubEndpointGetter(1));
				}
			}

			@Override
			protected boolean isProducer(MEPType type) {
				// Returns true when invoke mode matches whether endpoint 1 produces. In stub mode
				// (false), this means true exactly when endpoint 1 is not a producer for the type.
				if (super.isInvokeMode() == type.isProducer(1)) {
					return true;
				}else{ 
					return false;
				}
			}

			@Override
			protected String getActionTypeId() {
				// The action type is worked out from the current MEP type, for endpoint 1 and this
				// panel's mode.
				return getMEPType().getActionTypeID(1, super.isInvokeMode());
			}
			
		};
		
		listener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The children get the event first, and the layout is rebuilt afterwards. The new
				// value is cast to MEPType; a null value falls to the single-panel branch.
				in.asPropertyChangeListener().propertyChange(evt);
				out.asPropertyChangeListener().propertyChange(evt);
				
				X_setMEPType((MEPType) evt.getNewValue());
			}
		};
	}

  protected void X_setMEPType(MEPType newMep) {
		// Clearing first stops the previous tabs or component from staying next to the new ones.
		container.removeAll();
		if (newMep == MEPType.IN_OUT_PUBLISH) {
			JTabbedPane tabs = new JTabbedPane();
			// The tab titles use the publish texts in invoke mode and the subscribe texts
			// otherwise.
			tabs.addTab(isInvokeMode ? GHMessages.TwoWayBindingsPanel_publish1 : GHMessages.TwoWayBindingsPanel_subscribe1, in.getJComponent());
			tabs.addTab(isInvokeMode ? GHMessages.TwoWayBindingsPanel_publish2 : GHMessages.TwoWayBindingsPanel_subscribe2, out.getJComponent());
			container.add(tabs, "0,0");
		}else {
			container.add(in.getJComponent(), "0,0");
		}
		
		// invalidate followed by validate lays out the newly added child right away.
		container.invalidate();
		container.validate();
	}

	@Override
	public PropertyChangeListener asPropertyChangeListener() {
		return listener;
	}

	@Override
	public void dispose() {
		in.dispose();
		out.dispose();
	}

	@Override
	public String getTransportID() {
		// Taken from in only, which matches the out panel not firing transport changes.
		return in.getTransportID();
	}

	@Override
	public SchemaFilterParameter getInCompileType() {
		return in.getInCompileType();
	}

	@Override
	public SchemaFilterParameter getOutCompileType() {
		return out.getOutCompileType();
	}

	@Override
	public MessageTypeComboBox getInMessageType() {
		return in.getInMessageType();
	}

	@Override
	public MessageTypeComboBox getOutMessageType() {
		return out.getOutMessageType();
	}

	@Override
	public void saveState(MEPType type, EditableMEPProperties output) {
		in.saveState(type, output);
		out.saveState(type, output);
	}

	@Override
	public void restoreState(MEPType type, MEPProperties input) {
		// The layout is built for the type before the children restore, so the panels that match
		// that type are the ones on screen.
		X_setMEPType(type);
		in.restoreState(type, input);
		out.restoreState(type, input);
	}

	@Override
	public JComponent getJComponent() {
		return container;
	}

}
