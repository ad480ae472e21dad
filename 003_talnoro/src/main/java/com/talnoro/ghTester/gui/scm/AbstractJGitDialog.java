/*
 * Base for the git dialogs: it builds a panel holding a label or a titled, scrollable list, and
 * renders file paths as checkboxes prefixed with their git status. updateGitTags fills gitTagsMap
 * from an IndexDiff, and CheckboxListStringCellRenderer reads it, so tags must be loaded before
 * the list is painted. Static helpers narrow sets of repository paths to the user's list
 * selection, to the current project, or to tracked items. MultiSelectSingleListSelectionModel
 * makes each click toggle a row, and the toolbar and popup helpers select or clear every row
 * through it. The done flag and the banner panel are plain state that subclasses set and read.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitFileUtil;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.utils.scm.JGitUtil;
import com.talnoro.ghTester.utils.scm.LifeCycleManagerPlugin;
import com.talnoro.ghTester.utils.scm.OpenedEditorUtil;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.IndexDiff;

/**
 * The abstract dialog class used to contribute to display operation git action in a nice way
 * for the end-user
 *
 *
 */
abstract class AbstractJGitDialog extends GHGenericDialog {

	protected static final int DEFAULT_WIDTH = 800;

	protected static final int DEFAULT_HEIGHT = 400;

	/**
	 * The list renderer usually used to display git add done for end-user
	 */
		final class CheckboxListStringCellRenderer extends JCheckBox implements ListCellRenderer<String> {

			/**
			 * One checkbox is reused for every row, so each property is reset on every call; the
			 * box is ticked when the row is selected, which makes selection read as a check mark.
			 */
			@Override
			public Component getListCellRendererComponent(JList<? extends String> list, String value, int index,
					boolean isSelected, boolean cellHasFocus) {
				setComponentOrientation(list.getComponentOrientation());
				setFont(list.getFont());
				setBackground(list.getBackground());
				setForeground(list.getForeground());
				setSelected(isSelected);
				setEnabled(list.isEnabled());
				setText(getGitLabel(value));

				return this;
			}

			/**
			 * Adds the git label in front of the file name.
			 */
			private String getGitLabel(String target) {
				// A tagged path shows as its status label, a space, then the path; an untagged
				// path shows unchanged and null shows as empty text.
				if (target != null) {
					String information = gitTagsMap.get(target);
					if (information != null) {
						return new StringBuilder(information).append(' ').append(target).toString();
					} else {
						return target;
					}
				} else {
					return ""; //$NON-NLS-1$
				}
			}
		}

	/**
	 * Classpath resource paths, loaded through GeneralGUIUtils.getIcon by the select/unselect-all
	 * button and menu item.
	 */
	private static String CHECKALL_ICON = "com/talnoro/ghTester/images/checkAllGit16.png"; //$NON-NLS-1$

	private static String UNCHECKALL_ICON = "com/talnoro/ghTester/images/uncheckAll16.png"; //$NON-NLS-1$

	private JLabel actionLabel;

	public AbstractJGitDialog(Component parent, String title, int type, boolean modal) {
		super(parent, title, type, modal);
	}

	/**
	 * Returns true when any one of the listener's ahead, behind or diff results is null.
	 */
	protected boolean hasBeenCanceled(LifeCycleManagerPlugin.DefaultIJGitUpdateListener listener) {
		if (listener.getAhead() == null || listener.getBehind() == null || listener.getDiff() == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves an editor to its workspace file through the TestDefinition adapter and the
	 * project's backing store; returns null when the input has no TestDefinition or when any step
	 * throws, which is logged as severe.
	 */
	private IFile getEditedResource(IEditorPart editorPart) {
		try {

			TestDefinition testDefinition = editorPart.getEditorInput().getAdapter(TestDefinition.class);
			if (testDefinition == null) {
				return null;
			}

			Project project = testDefinition.getProject();

			return project.getApplicationModel().getBackingStore().findFileWithId(testDefinition.getID());
		} catch (Exception e) {
			Logger.getLogger(AbstractJGitDialog.class.getName()).log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Do we need to save opened and dirty editors part ?
	 */
	protected final boolean needToSaveEditors(Set<String> changesToRevert) {
		// Returns true at the first dirty editor whose file resolves and matches. A null or empty
		// filter matches any such file; otherwise a match means the file's location contains a
		// target as a substring, for example "/ws/repo/proj/x.xml" contains "proj/x.xml".
		for (IEditorPart editorPart : OpenedEditorUtil.getAllEditorPart()) {
			if (editorPart.isDirty()) {
				IFile resource = getEditedResource(editorPart);
				if (resource != null) {
					if (changesToRevert == null || changesToRevert.isEmpty()) {
						// no filter operated, so take everything into account
						return true;
					}
					for(String target : changesToRevert) {
						if (resource.getLocation().toString().contains(target)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * HTML simili formatting system, that prevents us to care about the line
	 */
	protected final String htmlOf(String... lines) {
		// For example, htmlOf("a", "b") gives "<html>a<br>b</html>", and no arguments give
		// "<html></html>".
		return Arrays.asList(lines).stream().collect(Collectors.joining("<br>", "<html>", "</html>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected final void buildDialog(String message) {
		// One filling column, with rows: the label at its preferred height, a 5-pixel gap, then a
		// filling row.
		double[][] size = {{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.FILL}};
		JPanel panel = new JPanel(new TableLayout(size));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Kept in a field so that getActionLabel can change the message later; it stays null until
        // buildDialog runs.
        actionLabel = new JLabel();
        actionLabel.setText(message);
		panel.add(actionLabel, "0,0"); //$NON-NLS-1$
		getContentPane().add(panel);
		pack();
				
	}

	protected JLabel getActionLabel() {
		return actionLabel;
	}
	
	/**
	 * Each buildDialogWithList variant wraps the list in a scroll pane with a titled border, adds
	 * it to the content pane and packs the dialog to its preferred size.
	 */
	protected final void buildDialogWithList(String text, JList<String> list) {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(SwingFactory.createTitledBorder(text));
		mainPanel.add(new JScrollPane(list));
		getRootPane().getContentPane().add(mainPanel);
		pack();
	}
	
	protected final void buildDialogWithList(String text, JList<String> list, JToolBar toolbar) {
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(SwingFactory.createTitledBorder(text));
		listPanel.add(new JScrollPane(list));
		
		// The toolbar sits above the titled list panel, outside its border.
		mainPanel.add(toolbar, BorderLayout.NORTH);
		mainPanel.add(listPanel, BorderLayout.CENTER);
		
		getRootPane().getContentPane().add(mainPanel);
		pack();
	}

	protected final void buildDialogWithList(String text, JList<String> list, String extraText) {
		JPanel mainPanel = new JPanel(new BorderLayout());
		CompoundBorder border = SwingFactory.createTitledBorder(text);
		// The outer border comes from SwingFactory, and a plain titled border carrying extraText
		// is nested inside it.
		CompoundBorder finalBorder = BorderFactory.createCompoundBorder(border, BorderFactory.createTitledBorder(extraText));
		mainPanel.setBorder(finalBorder);
		mainPanel.add(new JScrollPane(list));
		getRootPane().getContentPane().add(mainPanel);
		pack();
	}

	protected static final JList<String> translateToJItems(List<String> list) {
		// The JList is built from an array snapshot, so later changes to the source list do not
		// reach it.
		return new JList<String>(list.toArray(new String[0]));
	}

	/**
	 * Rows follow the set's iteration order; for a HashSet that order is unspecified.
	 */
	protected static final JList<String> translateToJItems(Set<String> set) {
	         List<String> result = new ArrayList<>();
	         result.addAll(set);
	         
		return translateToJItems(result);
	}

	/**
	 * Maps a path to its status label. A later put overwrites an earlier one, so a path found in
	 * several IndexDiff sets keeps the label of the last set applied.
	 */
	private final Map<String, String> gitTagsMap = new HashMap<String, String>();

	private BannerPanel pannel;
	
	private void updateGitTags(Set<String> targets, String tag) {
		for(String target : targets) {
			gitTagsMap.put(target, tag);
		}
	}

	protected void updateGitTags(IndexDiff indexDiff) {
		// A null diff leaves the map unchanged; the map is never cleared, so tags from earlier
		// calls remain.
		if (indexDiff != null) {
			updateGitTags(indexDiff.getAdded(), GHMessages.JGitCommitCommandsResultsDialog_AddedLabel);
			updateGitTags(indexDiff.getChanged(), GHMessages.JGitCommitCommandsResultsDialog_ChangedLabel);
			updateGitTags(indexDiff.getConflicting(), GHMessages.JGitCommitCommandsResultsDialog_ConflictingLabel);
			updateGitTags(indexDiff.getMissing(), GHMessages.JGitCommitCommandsResultsDialog_MissingLabel);
			updateGitTags(indexDiff.getModified(), GHMessages.JGitCommitCommandsResultsDialog_ModifiedLabel);
			updateGitTags(indexDiff.getRemoved(), GHMessages.JGitCommitCommandsResultsDialog_RemovedLabel);
			updateGitTags(indexDiff.getUntracked(), GHMessages.JGitCommitCommandsResultsDialog_UntrackedLabel);
		}
	}

	/**
	 * Turns each setSelectionInterval into a toggle of the given rows, so clicks add to or remove
	 * from the selection instead of replacing it. The last interval is remembered. A call that
	 * repeats it toggles only while valueIsAdjusting is true and then clears that flag, so further
	 * repeated calls with the flag false change nothing.
	 */
	static final class MultiSelectSingleListSelectionModel extends DefaultListSelectionModel {

		private int firstIndex = -1;

		private int secondIndex = -1;

		/**
		 * Forgets the remembered interval so the next call always toggles; the select/unselect-all
		 * actions call this first, or a first call repeating the last interval could be ignored.
		 */
		public void reset() {
			firstIndex = -1;
			secondIndex = -1;
		}

		@Override
		public void setSelectionInterval(int indexFirst, int indexLast) {
			if (firstIndex == indexFirst && secondIndex == indexLast) {
				if (getValueIsAdjusting()) {
					setValueIsAdjusting(false);
					setSelection(indexFirst, indexLast);
				}
			} else {
				firstIndex = indexFirst;
				secondIndex = indexLast;
				setValueIsAdjusting(false);
				setSelection(indexFirst, indexLast);
			}
		}

		/**
		 * Whether the whole interval is added or removed depends only on the state of its first
		 * index.
		 */
		private void setSelection(int indexFirst, int indexLast) {
			if (super.isSelectedIndex(indexFirst)) {
				super.removeSelectionInterval(indexFirst, indexLast);
			} else {
				super.addSelectionInterval(indexFirst, indexLast);
			}
		}
	}

	/**
	 * Only keep unique records that exists in both the end-user selection and the changes to revert that come from
	 * the git call. Remember that we will only revert what is inside the initial end-user
	 * selection.
	 *
	 * Also we need to add when necessary records coming from delete items. So we simply learn about what kind of
	 * path are involved in end-user selection
	 */
	protected static final Set<String> filterByCommonResources(	Set<String> changesToRevertFromEndUserSelection,
			Set<String> changesToRevertFromGitCall, Set<String> deletedItems) {
		// compute the changes to revert
		List<String> result = new ArrayList<String>();

		// clone it since we're going to modify it and we need the initial list intact
		Set<String> gitModifications = new HashSet<String>(changesToRevertFromGitCall);

		// should iterate only over the modifications of git and preserve those existing with those the user has really selected
		outer: for (String currentEndUserSelection : changesToRevertFromEndUserSelection) {
			// Keeps the paths present in both the user selection and the git set; stops early once
			// every git path is matched.
			if(gitModifications.isEmpty()) {
				break outer;
			}
			// The matched path is removed inside the for-each loop, and the loop breaks at once,
			// so iteration never continues over the changed set.
			for(String gitItem: gitModifications) {
				if(gitItem.equals(currentEndUserSelection)) {
					result.add(gitItem);

					// remove from the git list to avoid checking again
					gitModifications.remove(gitItem);

					// process the next item
					break;
				}
			}
		}
		
		// Adds deleted paths that sit under a folder of any selected path. For example, the
		// selection {"p/a/x.xml"}, git {"p/a/x.xml", "p/b.xml"} and deleted {"p/a/y.xml", "q/z"}
		// give {"p/a/x.xml", "p/a/y.xml"}.
		result.addAll(extractUsingPath(changesToRevertFromEndUserSelection, deletedItems));
		
		// The set drops duplicates, such as a deleted path that was also matched above.
		return new HashSet<String>(result);
	}

	private static Collection<? extends String> extractUsingPath(Set<String> changesToRevertFromEndUserSelection, Set<String> deletedItems) {
		List<String> paths = collectPaths(changesToRevertFromEndUserSelection);
		List<String> results = new ArrayList<String>();
		outerDelete: for(String deleted : deletedItems) {
			for(String path :  paths) {
				// The trailing "/" stops folder "p/a" from matching a deleted path such as
				// "p/ab/c".
				if(deleted.startsWith(path + "/")) { //$NON-NLS-1$
					results.add(deleted);
					continue outerDelete;
				}
			}
		}
		return results;
	}

	private static List<String> collectPaths(Set<String> changesToRevertFromEndUserSelection) {
		List<String> paths = new ArrayList<String>();
		for(String items : changesToRevertFromEndUserSelection) {
			String sep = "/"; //$NON-NLS-1$
			int firstIndex = items.indexOf(sep);
			int lastIndex = items.lastIndexOf(sep);
			// A path contributes its folder only if it has at least two separators and the last
			// one is not at index 0. So "p/a/x.xml" gives "p/a", while "x.xml" and "p/x.xml" give
			// nothing.
			if(lastIndex > 0 && lastIndex != firstIndex) {
				String path = items.substring(0, lastIndex);
				if(!paths.contains(path)) {
					paths.add(path);
				}
			}
		}
		return paths;
	}

	/**
	 * Filter a list from a selection end-user selection
	 */
	protected static final Set<String> filterTargetByList(Set<String> initialTargetToRevert, JList<String> itemsSelected) {
		 // Selected rows are read back from the list model by index; targets not shown or not
		 // selected are dropped.
		 int[] selectedIx = itemsSelected.getSelectedIndices();
		 Set<String> selected = new HashSet<String>();

                 for (int i = 0; i < selectedIx.length; i++) {
                    selected.add(itemsSelected.getModel().getElementAt(selectedIx[i]));
                 }

		 List<String> result = initialTargetToRevert.stream().filter(selected::contains).collect(Collectors.toList());
		 return new HashSet<String>(result);
	}

	/**
	 * Filter a list from the project name.
	 */
	protected static final Set<String> filterByProject(Project project, Set<String> changesToRevert) {
		// The name is taken before the try so that the fallback still has it. The try keeps
		// changes that start with the repository-relative path of the project's parent folder; on
		// any exception it logs a warning and keeps changes whose text contains the folder name.
		String projectName = project.getProjectResource().getParent().getName();		
		try {
			IContainer container = project.getProjectResource().getParent();
			File file = container.getLocation().toFile();
			
			Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));			
			String projectPath = file.getCanonicalPath();
			String simplified = JGitFileUtil.getGitPathFor(git, projectPath);
			return simpleFilterByStart(simplified, changesToRevert);
		} catch(Exception e) {
			Logger.getLogger(AbstractJGitDialog.class.getName()).log(Level.WARNING, e.getMessage(), e);
		}
		
		return simpleFilterByProject(projectName, changesToRevert);
	}
	

        protected static final Set<String> simpleFilterByProject(String projectName, Set<String> changesToRevert) {
                // A plain substring test, so any path containing the name anywhere is kept.
                List<String> result = changesToRevert.stream().filter(o -> o.contains(projectName)).collect(Collectors.toList());
                return new HashSet<String>(result);
        }

        protected static final Set<String> simpleFilterByStart(String startWith, Set<String> changesToRevert) {
                List<String> result = changesToRevert.stream().filter(o -> o.startsWith(startWith)).collect(Collectors.toList());
                return new HashSet<String>(result);
        }

	/**
	 * Keeps missing paths that are neither untracked nor under an untracked prefix.
	 */
	protected static final Collection<String> filterByUntracked(Set<String> missing, Set<String> untracked) {
		Set<String> result = new HashSet<String>();
		for(String item : missing) {
			if(!untracked.contains(item) && !containsRoot(item, untracked)) {
				result.add(item);
			}
		}
		
		return result;
	}

	protected static boolean containsRoot(String item, Set<String> untracked) {
		for(String path : untracked) {
			// A plain prefix test, so an untracked "p/a" also covers "p/ab.xml".
			if(item.startsWith(path)) {
				return true;
			}
		}
		return false;
	}

	protected final BannerPanel getPannel() {
		return pannel;
	}

	protected final void setPannel(BannerPanel pannel) {
		this.pannel = pannel;
	}

	/** The banner shown above the dialog's content; a dialog builds its own. */
	protected JComponent createBannerPannel() {
		// Null until setPannel has been called.
		return pannel;
	}
	
	

	private boolean done = false;
	
	protected final void setDone() {
		done = true;
	}
	
	protected final boolean isDone() {
		return done;
	}

	/**
	 * Both buttons reset the model before acting, so the remembered interval cannot swallow the
	 * first programmatic selection call.
	 */
	protected JToolBar createSelectUnselectToolBar(final JList list, final MultiSelectSingleListSelectionModel model) {
		JToolBar toolBar = new JToolBar();
		JButton button = new JButton(GeneralGUIUtils.getIcon(CHECKALL_ICON));
		button.addActionListener(ae -> {
			model.reset();
			selectOrUnSelectList(list, true);
		});
		button.setToolTipText(GHMessages.JGitSelectAll);
		toolBar.add(button);
		
		button = new JButton(GeneralGUIUtils.getIcon(UNCHECKALL_ICON));
		button.addActionListener(ae -> {
			model.reset();
			selectOrUnSelectList(list, false);
		});
		button.setToolTipText(GHMessages.JGitUnSelectAll);
		toolBar.add(button);
		
		return toolBar;
	}

	/**
	 * The popup is returned without being attached; the caller must install it on the list.
	 */
	protected final JPopupMenu addSelectUnselectPopup(final JList list, final MultiSelectSingleListSelectionModel model) {
		JPopupMenu popup = new JPopupMenu();
		popup.add(selectAllItem(list, model));
		popup.add(unSelectAllItem(list, model));
		popup.setEnabled(true);
		return popup;
	}

	private JMenuItem selectAllItem(final JList list, final MultiSelectSingleListSelectionModel model) {
		JMenuItem item = new JMenuItem(GHMessages.JGitSelectAll);
		item.setIcon(GeneralGUIUtils.getIcon(CHECKALL_ICON));
		item.addActionListener(ae -> {
			model.reset();
			selectOrUnSelectList(list, true);
		});
		item.setEnabled(true);
		return item;
	}

	private JMenuItem unSelectAllItem(final JList list, final MultiSelectSingleListSelectionModel model) {
		JMenuItem item = new JMenuItem(GHMessages.JGitUnSelectAll);
		item.setIcon(GeneralGUIUtils.getIcon(UNCHECKALL_ICON));
		item.addActionListener(ae -> {
			model.reset();
			selectOrUnSelectList(list, false);
		});
		item.setEnabled(true);
		return item;
	}

	protected final static void selectOrUnSelectList(JList list, boolean select) {
			// Only unselected rows are passed to setSelectionInterval, because with the toggle
			// model a call on a selected row would deselect it. With a plain selection model each
			// call would replace the selection instead.
			for (int index = 0; index < list.getModel().getSize(); index++) {
				if (!list.isSelectedIndex(index)) {
					list.setSelectionInterval(index, index);
				}
			}
			// Unselecting first selects every row, then clears the whole selection.
			if (!select) {
				list.clearSelection();
			}
	}
}
