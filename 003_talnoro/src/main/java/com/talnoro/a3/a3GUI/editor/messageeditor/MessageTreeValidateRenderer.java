package com.talnoro.a3.a3GUI.editor.messageeditor;

import javax.swing.JComponent;
import javax.swing.JTree;

import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * The renderer of a message editor's tree: besides the errors that {@link MessageTreeRenderer}
 * shows, a field that the message's processing will skip is drawn disabled.
 */
public class MessageTreeValidateRenderer extends MessageTreeRenderer {

	private static final long serialVersionUID = 1L;

	/** What the tree is showing the message for. */
	public enum RenderMode {
		/** A message that is edited or checked. */
		DEFAULT,
		/** A recorded message whose values may be masked. */
		DATA_MASKING
	}

	private final MessageFieldNodeStateMediator m_nodeStateMediator;
	private RenderMode m_renderMode = RenderMode.DEFAULT;

	public MessageTreeValidateRenderer(MessageFieldNodeStateMediator nodeStateMediator) {
		m_nodeStateMediator = nodeStateMediator;
	}

	public void setRenderMode(RenderMode renderMode) {
		m_renderMode = renderMode == null ? RenderMode.DEFAULT : renderMode;
	}

	public RenderMode getRenderMode() {
		return m_renderMode;
	}

	@Override
	public JComponent getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		setEnabled(!(value instanceof MessageFieldNode) || m_nodeStateMediator == null
				|| m_nodeStateMediator.isNodeGoingToBeProcessed((MessageFieldNode) value));
		return this;
	}
}
