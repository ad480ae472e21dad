package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.value.FormattableFieldAction;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.treemodel.valueEditor.AbstractValueEditor;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The editor of a value action whose result may be formatted: the subclass's value editor, and
 * under it the format pattern (kept in a most-recently-used list) where the action is a
 * {@link FormattableFieldAction}. A subclass calls {@link #build()} once its own fields are set.
 */
public abstract class FormattableFieldActionComponent<T extends AbstractValueEditor> extends FieldActionComponent {

	private static final long serialVersionUID = 1L;

	/** The MRU list of format patterns. */
	private static final String FORMAT_HISTORY_ID = "fieldActionFormat"; //$NON-NLS-1$

	private final MRUHistorySource m_historySource;
	private T m_formattableComponent;
	private MRUComboBox m_format;

	protected FormattableFieldActionComponent(final MRUHistorySource historySource, final FieldAction fieldAction, final TagDataStore tds,
			final TaggedFilePathUtils.BaseDirectory baseDir) {
		super(fieldAction, tds);
		m_historySource = historySource;
	}

	/** Makes the value editor; called once by {@link #build()}. */
	protected abstract T buildFormattableComponent();

	/** Lays out the value editor and, for a formattable action, the format pattern. */
	protected void build() {
		m_formattableComponent = buildFormattableComponent();
		setLayout(new BorderLayout(0, 5));
		add(m_formattableComponent.getComponent(), BorderLayout.CENTER);
		if (getFieldAction() instanceof FormattableFieldAction) {
			m_format = new MRUComboBox(new MRUComboBoxModel(FORMAT_HISTORY_ID, m_historySource, 10));
			m_format.setEditable(true);
			final FormattingModel model = ((FormattableFieldAction) getFieldAction()).getFormattingModel();
			m_format.setSelectedItem(model == null ? "" : model.getPattern()); //$NON-NLS-1$
			final JPanel format = new JPanel(new BorderLayout(5, 0));
			format.add(new JLabel("Format:"), BorderLayout.WEST); //$NON-NLS-1$
			format.add(m_format, BorderLayout.CENTER);
			add(format, BorderLayout.SOUTH);
		}
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}

	/** The value editor; null until {@link #build()} has run. */
	public T getFormattableComponent() {
		return m_formattableComponent;
	}

	/** Writes the format pattern into the action: none where it is blank. */
	protected void stopFormatting() {
		if (m_format == null) {
			return;
		}
		final Object item = m_format.getEditor().getItem();
		final String pattern = item == null ? "" : item.toString().trim(); //$NON-NLS-1$
		((FormattableFieldAction) getFieldAction()).setFormattingModel(pattern.isEmpty() ? null : new FormattingModel(pattern));
		if (!pattern.isEmpty()) {
			m_format.getModel().addElement(pattern);
		}
	}
}
