package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.Part;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.ghTester.runtime.ForwardingFieldUpdateContext;

/**
 * A sub-class of {@link ForwardingFieldUpdateContext} which also implements
 * {@link MutableFieldUpdateContext}. The behaviour is as follows:
 * <ul>
 * <li>All method calls will be delegated to the underlying non-mutable
 * {@link FieldUpdateContext}. However, if a setXXX(XXXX) method is called then
 * this implementation will take precedence.</li>
 * </ul>
 */
public class MutableFieldUpdateContextImpl extends ForwardingFieldUpdateContext implements MutableFieldUpdateContext {

  private Part m_messagePart;
  private String m_fieldPath;
  private String m_actionResourceId;
  private final FieldUpdateContext m_readOnly;

  /**
   * Rejects a null context. Path and part are copied once here, so later changes to the underlying
   * context are not seen; setters change only this wrapper.
   */
  public MutableFieldUpdateContextImpl(final FieldUpdateContext context) {
    if ( context == null ) {
      throw new IllegalArgumentException("@param context cannot be null");
    }
    m_fieldPath = context.getFieldPath();
    m_messagePart = context.getMessagePart();
    m_actionResourceId = context.getActionResourceId();

    m_readOnly = context;
  }
  
  public void setFieldPath (final String fieldPath) {
    m_fieldPath = fieldPath;
  }

  public void setMessagePart(final Part part) {
    m_messagePart = part;
  }

  public void setActionResourceId(final String resourceId) {
    m_actionResourceId = resourceId;
  }

  @Override
  public String getActionResourceId() {
    return m_actionResourceId;
  }

  @Override
  public Part getMessagePart() {
    return m_messagePart;
  }
  
  @Override
  public String getFieldPath() {
    return m_fieldPath;
  }
  
  /**
   * All other getters still read from the original context.
   */
  @Override
  protected FieldUpdateContext delegate() {
    return m_readOnly;
  }

}
