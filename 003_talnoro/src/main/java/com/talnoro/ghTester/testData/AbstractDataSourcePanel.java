/*
 * Resolves tags embedded in data source fields for Swing panels. replaceTags(String, String) first
 * fills in values from the system store, then any tags left are gathered by extractTags and shown
 * to the user through a TagMapper dialog built by getInputProvider. The answers are read from an
 * aggregated store that puts a fresh DefaultTagDataStore in front of the store passed to the
 * constructor. The last accepted answers are cached in m_properties and seed later prompts until
 * clearCache empties them.
 */
package com.talnoro.ghTester.testData;

import com.talnoro.ghTester.gui.MultipleInputPanel;
import com.talnoro.ghTester.gui.SingleInputPanel;
import com.talnoro.ghTester.mapper.TagMapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.InputProvider;
import com.talnoro.tags.AggregatedTagDataStore;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class AbstractDataSourcePanel extends JPanel {
	protected static final String PREVIEW_LABEL = GHMessages.AbstractDataSourcePanel_refresh,
	                              UPDATE_PREVIEW_LABEL = PREVIEW_LABEL + "*"; //$NON-NLS-1$
	
	/**
	 * Unknown tags found in data are registered in this aggregate, and replacement after a prompt
	 * reads from it.
	 */
	private final AggregatedTagDataStore m_updatedTDS;
	private final Frame m_parentFrame;
	/**
	 * Last accepted tag answers keyed by tag name; each accepted prompt replaces the whole map
	 * rather than merging into it.
	 */
	private Map<String, String> m_properties = new HashMap<String, String>();

	protected AbstractDataSourcePanel(TagDataStore tds, Frame parentFrame) {
		m_updatedTDS = new AggregatedTagDataStore(new TagDataStore[] { new DefaultTagDataStore(), tds });
		m_parentFrame = parentFrame;
	}

	/**
	 * @return The "parent" Frame to be used for parenting dialogs when executed against the
	 *         Swing thread.
	 */
	protected final Frame getParentFrame() {
		return m_parentFrame;
	}
	
	/**
	 * Clears any cached properties 
	 */
	protected void clearCache() {
		m_properties.clear();
	}

	/**
	 * Prompts only when tags remain. The dialog gets every mutable tag in data with an empty
	 * value, overlaid with the cached answers, so cached tags absent from data are asked again
	 * too. If the mapper does not return OK_OPTION, the data comes back unchanged and the cache
	 * keeps its old contents.
	 */
	private final String X_replaceTagsUsingUserPanel(String data, String fieldName) throws InterruptedException {
		String output = data;

		if (TagUtils.containsTags(new String[] { output })) {
			Map<String, String> tags = extractTags(data);
			tags.putAll(m_properties);
			TagMapper tagMapper = new TagMapper();
			String message = null;
			if (tags.size() > 1) {
				message = MessageFormat.format(GHMessages.AbstractDataSourcePanel_InputValues, fieldName);
			} else {
				message = MessageFormat.format(GHMessages.AbstractDataSourcePanel_inputValue, fieldName);
			}

			if (tagMapper.reset(getInputProvider(), m_updatedTDS, tags, message) == InputProvider.OK_OPTION) {
				// Substitution reads from the same aggregated store that was handed to the mapper.
				m_properties = tags;
				output = replaceTags(data, m_updatedTDS); 
			}
		}
		return output;
	}

	protected final TagDataStore getSystemTagDataStore() {
		return m_updatedTDS.getTagDataStore(AggregatedTagDataStore.asScope(1));
	}

	protected final TagDataStore getUpdatedTagDataStore() {
		return m_updatedTDS;
	}
	
	/**
	 * The TreeSet removes duplicates and sorts, so each tag name appears once in order; data
	 * without tags gives an empty array.
	 */
	protected String[] extractTagNames(String data) {
		Set<String> tagSet = new TreeSet<String>();
		TagUtils.extractTagNames(data, tagSet);

		// construct an array using the elements of the set
		String[] tags = new String[tagSet.size()];
		tags = tagSet.toArray(tags);
		return tags;
	}

	/**
	 * As a side effect, registers every tag unknown to the aggregated store with a null value.
	 * Only mutable tags go into the returned sorted map, each with an empty string.
	 */
	protected final Map<String, String> extractTags(String data) {
		Map<String, String> props = new TreeMap<String, String>();
		
		for (String tag : extractTagNames(data)) {
			if (!m_updatedTDS.contains(tag)) {
				m_updatedTDS.newValue(tag, null, null);
			}

			if (m_updatedTDS.isMutable(tag)) {
				props.put(tag, ""); //$NON-NLS-1$
			}
		}
		
		return props;
	}
	
	/**
	 * Returns the input unchanged when the replacer yields null or throws any exception, so a bad
	 * tag never surfaces as an error here.
	 */
	protected final String replaceTags(String data, TagDataStore tds) {
		try {
			TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tds);
			Object obj = replacer.processTaggedString(data);
			if (obj == null) {
				return data;
			}
			return String.valueOf(obj);
		} catch (Exception e) {
			return data;
		}
	}	
	
	protected InputProvider getInputProvider() {
		return new InputProvider() {
			public int getInput(Map<String, String> properties, int mode, String title, String message, long timeout) {
				// instantiated only for its side effects
				new JOptionPane();

				int option1;
				
				Icon icon = (Icon) UIManager.get("OptionPane.questionIcon");  //$NON-NLS-1$
				// Null or empty properties skip the input panels and show a confirm dialog with no
				// content.
				if (properties != null && properties.size() > 0) {
					// One property is edited in a SingleInputPanel seeded with its current value,
					// and the edited text is stored back under the same key after the dialog
					// closes, whichever button was pressed.
					if (properties.size() == 1) {
						String propName = null;
						Iterator<String> names = properties.keySet().iterator();
						if (names.hasNext()) {
							propName = names.next();
						}
						
						SingleInputPanel sip = new SingleInputPanel(propName, properties.get(propName));
						
						JPanel requestInfo = new JPanel();
						// One preferred-width column; the rows are the message label, a 5-pixel
						// gap, then the input panel filling the rest, hence cells "0,0" and "0,2".
						double[][] size = { { TableLayout.PREFERRED },
											{ TableLayout.PREFERRED, 5,
											  TableLayout.FILL } };
						requestInfo.setLayout(new TableLayout(size));
						requestInfo.add(new JLabel(message), "0,0");
						requestInfo.add(sip, "0,2");
						
						option1 = JOptionPane.showConfirmDialog(getParentFrame(), requestInfo, title, mode, JOptionPane.ERROR_MESSAGE, icon);
						
						properties.put(propName, sip.getValue());
					} else {
						// Several properties share one MultipleInputPanel built from the map;
						// after the dialog it is passed OK_OPTION.
						MultipleInputPanel inputPanel = new MultipleInputPanel(properties);
						
						JPanel requestInfo = new JPanel();
						double[][] size = { { TableLayout.PREFERRED },
											{ TableLayout.PREFERRED, 5,
											  TableLayout.FILL } };
						requestInfo.setLayout(new TableLayout(size));
						requestInfo.add(new JLabel(message), "0,0");
						requestInfo.add(inputPanel, "0,2");
						
						option1 = JOptionPane.showConfirmDialog(getParentFrame(), requestInfo, title, mode, JOptionPane.ERROR_MESSAGE, icon);

						inputPanel.onOptionSelected(JOptionPane.OK_OPTION);
					}
				} else {
					option1 = JOptionPane.showConfirmDialog(getParentFrame(), null, title, mode, JOptionPane.ERROR_MESSAGE, icon);
				}
				
				return option1;
			}
			
			public String convertOptionToString(int option) {
				switch(option) {
				case InputProvider.CANCEL_OPTION: return GHMessages.AbstractDataSourcePanel_cancel;
				case InputProvider.OK_OPTION: return GHMessages.AbstractDataSourcePanel_okYes;
				case InputProvider.NO_OPTION: return GHMessages.AbstractDataSourcePanel_no;
				case InputProvider.TIMEOUT_OPTION: return GHMessages.AbstractDataSourcePanel_timeout;
				default: return GHMessages.AbstractDataSourcePanel_unrecognisedOption;
				}
			}
		};
	}
	
	/**
	 * System tags are substituted first, so the user prompt only sees the text after system
	 * substitution.
	 */
	protected String replaceTags(String input, String fieldName) throws InterruptedException {

		// replace tags from the system data store first
		input = replaceTags(input, getSystemTagDataStore());
			
		return X_replaceTagsUsingUserPanel(input, fieldName);
	}	

	public void closeDataSourcePanel() {
	}
}
