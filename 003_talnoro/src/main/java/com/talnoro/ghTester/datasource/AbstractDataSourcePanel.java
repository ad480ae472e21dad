package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.gui.MultipleInputPanel;
import com.talnoro.ghTester.gui.SingleInputPanel;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.InputProvider;
import com.talnoro.tags.AggregatedTagDataStore;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Window;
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

/**
 * Base panel for data sources.  This handles all state and logic related to the
 * {@link AggregatedTagDataStore}
 *
 */
public class AbstractDataSourcePanel extends JPanel {

	protected static final String PREVIEW_LABEL = GHMessages.AbstractDataSourcePanel_refresh;
	protected static final String UPDATE_PREVIEW_LABEL = PREVIEW_LABEL + "*"; //$NON-NLS-1$

	private final AggregatedTagDataStore m_updatedTDS;//Note the system TDS is the last data store in this aggregate TSD
	private Map<String,String> m_properties = new HashMap<String, String>();
	private final Window m_parentFrame;

	protected AbstractDataSourcePanel(final TagDataStore tds, final Window window){
		// The passed store is second in this array. getSystemTagDataStore reads it back with scope
		// 1, so reordering the array changes which store that method returns.
		m_updatedTDS = new AggregatedTagDataStore(new TagDataStore[] { new DefaultTagDataStore(), tds});
		m_parentFrame = window;
	}

	public final Window getParentFrame(){
		return m_parentFrame;
	}

	protected void clearCache(){
		m_properties.clear();
	}

	/**
	 * Replace tags in the given string, prompting the user for the values. 
	 * 
	 * @param inString The string to replace tags in.
	 * @param displayString A human-readable annotation for this string to 
	 * inform the user what it relates to.
	 * 
	 * @return the processed string
	 * 
	 * @throws InterruptedException if the user aborts the operation. 
	 */
	private final String X_replaceTagsUsingUserPanel(String inString, final String displayString) throws InterruptedException{

		if (TagUtils.containsTags(inString)){
			final Map<String,String> tags = extractTags(inString);
			// Values entered earlier overwrite the empty defaults, so the prompt shows the last
			// answers until clearCache runs.
			tags.putAll(m_properties);

			final CursorMapper tagMapper = new CursorMapper();
			String message = null;
			// More than one tag selects the plural prompt text.
			if (tags.size() > 1){
				message = MessageFormat.format(GHMessages.AbstractDataSourcePanel_InputValues, displayString);
			}else{
				message = MessageFormat.format(GHMessages.AbstractDataSourcePanel_inputValue, displayString);
			}
			// On any result other than OK_OPTION, the cached values are left alone and the string is
			// returned unchanged.
			if (tagMapper.reset(getInputProvider(), m_updatedTDS, tags, message) == InputProvider.OK_OPTION){
				// The whole map, including earlier cached entries, becomes the new cache.
				m_properties = tags;
				inString = replaceTags(inString, m_updatedTDS);
			}
		}
		return inString;
	}

	/**
	 *
	 * @return the system tag data store held within the aggregate tag data store.
	 */
	protected final TagDataStore getSystemTagDataStore(){
		return m_updatedTDS.getTagDataStore(AggregatedTagDataStore.asScope(1));
	}

	/**
	 *
	 * @return the system updated tag data store that needs to be used by other systems using this panel.
	 */
	public final TagDataStore getUpdatedTagDataStore(){
		return m_updatedTDS;
	}

	/**
	 * Extracts the distinct tag names found in the given string.
	 *
	 * @param in - the string to match against.
	 */
	protected String[] extractTagNames(final String in){
		// TreeSet drops duplicate names and sorts them, so the array order is alphabetical.
		final Set<String> tagSet = new TreeSet<String>();
		TagUtils.extractTagNames(in, tagSet);
		String [] tags = new String[tagSet.size()];
		tags = tagSet.toArray(tags);
		return tags;
	}

	/**
	 * Registers any unknown tags in the tag data store.
	 *
	 * @param in - the string from which to extract the tags.
	 * @return a map of the mutable tag names found, each with an empty value.
	 */
	protected final Map<String, String> extractTags(final String in) {
		final Map<String, String> props = new TreeMap<String, String>();
		for(String tag: extractTagNames(in)){

			// Unknown tags are registered with null values before the mutability check.
			if(!m_updatedTDS.contains(tag)){
				m_updatedTDS.newValue(tag, null,null);
			}

			// Only mutable tags are returned, so immutable tags are never offered to the user.
			// TreeMap keeps the names sorted.
			if(m_updatedTDS.isMutable(tag)){
				props.put(tag, "");
			}
		}

		return props;
	}

	/**
	 * Replaces all tags in a string with their values from the tag data store.
	 *
	 * @param inString - the string in which tags are to be replaced.
	 * @param tds - the tag data store to get tag values from.
	 * @return the modified inString containing the replaced tag values.
	 * 			If there are no tags or there was some error - the original string is returned.
	 */
	public final String replaceTags(String inString, final TagDataStore tds)  {
		// Both a null result and any exception return the input unchanged, so callers never see a
		// failure here.
		try{
			final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tds);
			final Object obj = replacer.processTaggedString(inString);
			if(obj==null){
				return inString;
			}
			return String.valueOf(obj);
		}catch(final Exception e){
			return inString;
		}
	}

	/**
	 *
	 * @return the input provider to be used for processing the necessary tags fields.
	 */
	protected InputProvider getInputProvider(){
		return new InputProvider() {

			@Override
			public int getInput(final Map<String, String> properties, final int mode,
					final String title, final String message, final long timeout) {

				int option = -1;
				@SuppressWarnings("unused")
				final JOptionPane pane = new JOptionPane();
				final Icon icon = (Icon) UIManager.get("OptionPane.questionIcon");
				// A null or empty map shows a dialog with a title but no content.
				if ((properties != null) && properties.size() > 0) {
					if (properties.size() == 1) {
						String propName = null;
						// With exactly one entry, the first key is the only key.
						for (final Iterator<String> names = properties.keySet().iterator(); names.hasNext();) {
							propName = names.next();
							break;
						}

						final SingleInputPanel sip = new SingleInputPanel(propName, properties.get(propName));

						final JPanel requestInfo = new JPanel();
						// TableLayout sizes: one preferred-width column; rows are the label at
						// preferred height, a 5-pixel gap, then the input filling the rest.
						requestInfo.setLayout(new TableLayout(new double[][] {
								{ TableLayout.PREFERRED },
								{ TableLayout.PREFERRED, 5, TableLayout.FILL }
						}));
						requestInfo.add(new JLabel(message), "0,0");
						requestInfo.add(sip, "0,2");

						// The question icon is passed explicitly, so it is shown despite the
						// ERROR_MESSAGE type.
						option = JOptionPane.showConfirmDialog(getParentFrame(), requestInfo, title, mode, JOptionPane.ERROR_MESSAGE, icon);

						// The edited value is written back whichever button closed the dialog.
						properties.put(propName, sip.getValue());
					}else{
						final MultipleInputPanel inputPanel = new MultipleInputPanel(properties);

						final JPanel requestInfo = new JPanel();
						final double[][] size = new double[][] {
								{ TableLayout.PREFERRED },
								{ TableLayout.PREFERRED, 5, TableLayout.FILL }
						};
						requestInfo.setLayout(new TableLayout(size));
						requestInfo.add(new JLabel(message), "0,0");
						requestInfo.add(inputPanel, "0,2");

						option = JOptionPane.showConfirmDialog(getParentFrame(), requestInfo, title, mode, JOptionPane.ERROR_MESSAGE, icon);
						inputPanel.onOptionSelected(JOptionPane.OK_OPTION);
					}
				}else {
					option = JOptionPane.showConfirmDialog(getParentFrame(), null, title, mode, JOptionPane.ERROR_MESSAGE, icon);
				}
				return option;
			}

			@Override
			public String convertOptionToString(final int aOption)
			{
				String result;

				switch (aOption)
				{
					case JOptionPane.NO_OPTION:
							result = GHMessages.AbstractDataSourcePanel_no;
							break;
					case JOptionPane.YES_OPTION:
							result = GHMessages.AbstractDataSourcePanel_okYes;
							break;
					case JOptionPane.CLOSED_OPTION:
							result = GHMessages.AbstractDataSourcePanel_cancel;
							break;
					case InputProvider.TIMEOUT_OPTION: // timeout option
							result = GHMessages.AbstractDataSourcePanel_timeout;
							break;
					default:
						result = GHMessages.AbstractDataSourcePanel_unrecognisedOption;
				}

				return result;
			}
		};
	}

	protected String replaceTags(String inString, final String displayString) throws InterruptedException{
		// System store values are applied first, so the user is prompted only for tags still left
		// in the string.
		inString = replaceTags(inString, getSystemTagDataStore());
		return X_replaceTagsUsingUserPanel(inString,displayString);
	}

	public void closeDataSourcePanel(){
	}

}
