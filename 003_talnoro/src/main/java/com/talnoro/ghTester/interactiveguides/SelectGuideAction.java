/*
 * Shows a dialog that lists the available guides as a category tree and loads the chosen guide
 * into the guide view when the user confirms. runWithEvent sorts the guide references, and
 * buildTree turns each slash-separated category into nested category nodes with the guide as a
 * leaf. It then preselects the currently active guide by its ID. The selectedGuideID field is
 * shared state: the selection, Enter-key and double-click listeners write it, and the OK listener
 * passes it to setGuide. Category nodes carry an empty ID and guide leaves carry the guide's ID,
 * which is how category lookups tell them apart.
 */
package com.talnoro.ghTester.interactiveguides;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.GuideManager;
import com.talnoro.interactiveguides.GuideReference;
import com.talnoro.interactiveguides.GuideReferenceFactory;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.google.common.collect.Lists;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SelectGuideAction extends Action {

	private static String NEW_IN_VERSION_TEXT = GHMessages.SelectGuideAction_New_in_template; 
	private static final String CATEGORY_SEPARATOR = "/";
	private final GuideViewPart guideViewPart;
	/**
	 * ID of the guide that OK will load; the selection listener resets it to empty whenever a
	 * category or nothing is selected.
	 */
	private String selectedGuideID = ""; //$NON-NLS-1$

	public SelectGuideAction(GuideViewPart guideViewPart) {
		super();
		this.guideViewPart = guideViewPart;
		setId(SelectGuideAction.class.getName());
		setStyle(AS_PUSH_BUTTON);

		setImageDescriptor(ImageDescriptor.createFromURL("com/talnoro/interactiveGuides/notebook.png")); //$NON-NLS-1$
		setEnabled(true);
	}

	@Override
	public void run() {
		// The event is not used by runWithEvent, so passing null is enough.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		final GHGenericDialog dialog= new GHGenericDialog(guideViewPart.getViewSite().getPage().getWorkbenchWindow().getFrame(), GHMessages.GuideViewPart_GuideSelectorDialogTitle, GHGenericDialog.OK_CANCEL, true);
		JPanel panel = new JPanel(new BorderLayout());
		GuideTreeNode root = new GuideTreeNode();

		// References arrive sorted, and children are appended in arrival order, so categories and
		// guides appear in the tree in sorted order.
		for(GuideReference ref : getGuideReferences()) {
			buildTree(root, ref, ref.getCategory());
		}

		final JTree tree = new JTree(root);
		tree.setShowsRootHandles(true);
		tree.setRootVisible(false);
		tree.addMouseListener(new TreeMouseListener(dialog));
		tree.addKeyListener(new TreeKeyListener(dialog));
		tree.getSelectionModel().addTreeSelectionListener(new GuideTreeSelectionListener(tree, dialog.getOKButton()));

		if (UserProfile.getInstance().getActiveInteractiveGuideId() != null) {
			selectedGuideID = UserProfile.getInstance().getActiveInteractiveGuideId();
			//highlight item in tree.
			GuideTreeNode selectedNode = findExistingNodeByNameOrID(root, selectedGuideID, false);
			if (selectedNode != null) {
				Object[] selectedNodePath = selectedNode.getPath();
				// The selection listener is already registered, so this selection also fires
				// valueChanged and writes the same ID into selectedGuideID.
				tree.setSelectionPath(new TreePath(selectedNodePath));
				dialog.getOKButton().setEnabled(true);
			} else { //guide no longer exists
				// The active guide's ID matches no leaf, so OK stays disabled until the user
				// selects a guide.
				dialog.getOKButton().setEnabled(false);
			}
		} else {
			dialog.getOKButton().setEnabled(false);
		}

		JToolBar toolbar = new JToolBar();
		toolbar.add(new ExpandTreeAction(tree));
		toolbar.add(new CollapseTreeAction(tree));

		panel.add(toolbar, BorderLayout.NORTH);
		panel.add(new JScrollPane(tree), BorderLayout.CENTER);
		dialog.add(panel);

		dialog.addOkListener(new GHGenericDialog.OkListener() {

			@Override
			public boolean onOk(GHGenericDialog dialog, List<String> errors) {
				try {
					// If loading throws InvalidGuideException, an error dialog is shown, and onOk
					// still returns true.
					guideViewPart.setGuide(selectedGuideID);
				} catch (GuideReferenceFactory.InvalidGuideException ex) {
					GHExceptionDialog.showDialog(
							new GHExceptionDialog.Builder(ex, GHMessages.GuideViewPart_errorLoadingGuide)
							.parent(guideViewPart.getViewSite().getPage().getWorkbenchWindow().getFrame()));
				}
				return true;
			}
		});
		// Each time the dialog gains focus, keyboard focus moves to the tree, so the Enter-key
		// listener receives key presses.
		dialog.addWindowFocusListener(new DialogWindowListener(tree));
		FontMetrics fm = dialog.getFontMetrics(dialog.getFont()); 
		// The title's pixel width plus 300 is used only when it exceeds the preferred width; for
		// example, a 250 px title gives 550, which beats a preferred width of 400. The height is
		// always the preferred height.
		int width = fm.stringWidth(dialog.getTitle()) + 300;
		width = (width > dialog.getPreferredSize().width ? width : dialog.getPreferredSize().width);
		dialog.setSize(width, dialog.getPreferredSize().height);
		dialog.setLocationByPlatform(true);
		// This call comes last, so it sets the final position relative to the workbench frame.
		dialog.setLocationRelativeTo(guideViewPart.getViewSite().getPage().getWorkbenchWindow().getFrame());
		dialog.setVisible(true);
	}

	private List<GuideReference> getGuideReferences() {
		List<GuideReference> references = Lists.newArrayList(GuideManager.INSTANCE.getGuideReferences());
		
		// Null references sort last. References in the same category are ordered by name, ignoring
		// case, so "Alpha" comes before "beta". Different categories are compared
		// case-sensitively, so "B" comes before "a", and a null category sorts after any non-null
		// one.
		Collections.sort(references, new Comparator<GuideReference>() {
			@Override
			public int compare(GuideReference g1, GuideReference g2) {
				if (g1 == null) {
					if (g2 == null) {
						// Both guides are null.
						return 0;
					}
					return 1;
				} else if (g2 == null) {
					return -1;
				}
				
				final String cat1 = g1.getCategory();
				final String cat2 = g2.getCategory();
				
				if (StringUtils.equals(cat1, cat2)) {
					final String name1 = g1.getName();
					final String name2 = g2.getName();
					return String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
				}
				
				if (cat1 != null) {
					if (cat2 != null) {
						return cat1.compareTo(cat2);
					}
					return -1;
				}
				return 1;
			}
		});
		
		return references;
	}

	/**
	 * Recursion consumes one path segment per level. For category "Web/REST", the first call finds
	 * or creates "Web" under root and recurses with "REST". That call has no separator, so it
	 * finds or creates "REST" under "Web" and appends the guide leaf there. The same guide listed
	 * twice yields two leaves.
	 */
	private void buildTree(GuideTreeNode parent, GuideReference reference, String category) {
		// Every category node created here ends up with at least one child, so isLeaf in the
		// listeners identifies guide nodes.
		if (category.contains(CATEGORY_SEPARATOR)) {
			int firstPathSeperator = category.indexOf(CATEGORY_SEPARATOR);
			String name = category.substring(0, firstPathSeperator);
			String subPath = category.substring(firstPathSeperator + 1, category.length());

			// The lookup checks only the parent's direct category children, so a category name
			// is reused only under the same parent.
			GuideTreeNode categoryNode = findChildCategory(parent, name);
			if (categoryNode == null) {
				categoryNode = new GuideTreeNode(name);
				parent.add(categoryNode);
			}
			buildTree(categoryNode, reference, subPath);
		} else {
			GuideTreeNode categoryNode = findChildCategory(parent, category);
			if (categoryNode == null) {
				categoryNode = new GuideTreeNode(category);
				parent.add(categoryNode);
			}
			GuideTreeNode guideNode = new GuideTreeNode(reference.getName(), reference.getId());
			categoryNode.add(guideNode);
		}
	}

	private GuideTreeNode findChildCategory(GuideTreeNode parent, String name) {
		Enumeration children = parent.children();
		while (children.hasMoreElements()) {
			Object child = children.nextElement();
			if (child instanceof GuideTreeNode) {
				GuideTreeNode node = (GuideTreeNode) child;
				// The empty ID marks a category, so a guide leaf with the same display name is
				// never reused as a category.
				if ("".equals(node.getNodeID()) && node.toString().equals(name)) { //$NON-NLS-1$
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first, pre-order search that tests the node itself before its children and returns the
	 * first match.
	 */
	private GuideTreeNode findExistingNodeByNameOrID(GuideTreeNode node, String nameOrID, boolean byName) {
		if (byName && node.toString().equals(nameOrID)) {
			return node;
		} else if (!byName && node.getNodeID().equals(nameOrID)) {
			return node;
		} else {
			Enumeration children = node.children();
			while (children.hasMoreElements()) {
				Object child = children.nextElement();
				if (child instanceof GuideTreeNode) {
					GuideTreeNode resultingNode = findExistingNodeByNameOrID(((GuideTreeNode) child), nameOrID, byName);
					if (resultingNode != null) {
						return resultingNode;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The name is both the user object and the toString result, so it is what JTree displays and
	 * what findChildCategory compares. The no-argument constructor builds the hidden root with an
	 * empty name and ID.
	 */
	private static class GuideTreeNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;
		private final String nodeName;
		private final String nodeID;

		public GuideTreeNode() {
			this("");
		}

		public GuideTreeNode(String name) {
			this(name, "");
		}

		public GuideTreeNode(String name, String id) {
			super(name);
			this.nodeName = name;
			this.nodeID = id;
		}

		public String getNodeID() {
			return nodeID;
		}

		@Override
		public String toString() {
			return nodeName;
		}
	}

	private class DialogWindowListener extends WindowAdapter {
		private final JTree tree;

		public DialogWindowListener(final JTree tree) {
			this.tree = tree;

		}

		@Override
		public void windowGainedFocus(WindowEvent e) {
			tree.requestFocusInWindow();
		}
	}

	/**
	 * Pressing Enter on a selected guide records its ID and clicks OK, which runs the OK listener.
	 * Pressing Enter on a category or with no selection does nothing here.
	 */
	private class TreeKeyListener extends KeyAdapter {
		private final GHGenericDialog dialog;

		public TreeKeyListener(GHGenericDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if(e.getExtendedKeyCode() == KeyEvent.VK_ENTER){
				JTree tree = (JTree) e.getSource();
				TreePath selectionPath = tree.getSelectionPath();
				GuideTreeNode selectedNode = selectionPath == null ? null : (GuideTreeNode) selectionPath.getLastPathComponent();
				if (selectedNode != null && selectedNode.isLeaf()) {
					selectedGuideID = selectedNode.getNodeID();
					dialog.getOKButton().doClick();
				}
			}
		}
	}

	private class TreeMouseListener extends MouseAdapter {
		private final GHGenericDialog dialog;

		public TreeMouseListener(GHGenericDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Acts on whatever is selected when the second click arrives. Only a guide leaf
			// triggers OK.
			if(e.getClickCount() == 2){
				JTree tree = (JTree) e.getSource();
				TreePath selectionPath = tree.getSelectionPath();
				GuideTreeNode selectedNode = selectionPath == null ? null : (GuideTreeNode) selectionPath.getLastPathComponent();
				if (selectedNode != null && selectedNode.isLeaf()) {
					selectedGuideID = selectedNode.getNodeID();
					dialog.getOKButton().doClick();
				}
			}
		}
	}

	private class GuideTreeSelectionListener implements TreeSelectionListener {
		private final JTree tree;
		private final JButton okButton;

		public GuideTreeSelectionListener(JTree tree, JButton okButton) {
			this.okButton = okButton;
			this.tree = tree;
		}

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			// Any non-leaf or empty selection clears the ID and disables OK, so OK can only load a
			// guide leaf's ID.
			GuideTreeNode selectedNode = (GuideTreeNode) tree.getLastSelectedPathComponent();
			if (selectedNode != null && selectedNode.isLeaf()) {
				okButton.setEnabled(true);
				selectedGuideID = selectedNode.getNodeID();
			} else {
				okButton.setEnabled(false);
				selectedGuideID = "";
			}
		}
	}


	private class ExpandTreeAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		private final JTree tree;

		public ExpandTreeAction(JTree tree) {
			putValue(SHORT_DESCRIPTION, GHMessages.GuideViewPart_expandTooltip);
			putValue(SMALL_ICON, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif")); //$NON-NLS-1$
			setEnabled(true);
			this.tree = tree;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// getRowCount is re-read on each pass, and expanding a row adds rows below it. The
			// loop therefore reaches the newly shown descendants too, expanding every level.
			for (int i = 0; i < tree.getRowCount(); i ++) {
				tree.expandRow(i);
			}
		}
	}

	private class CollapseTreeAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		private final JTree tree;

		public CollapseTreeAction(JTree tree) {
			putValue(SHORT_DESCRIPTION, GHMessages.GuideViewPart_collapseTooltip);
			putValue(SMALL_ICON, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/collapseallnodes.gif")); //$NON-NLS-1$
			setEnabled(true);
			this.tree = tree;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Walking from the last row upward means collapsing a row never shifts the indices of
			// the rows still to be visited, which all lie above it.
			for (int row = tree.getRowCount()-1 ; row >= 0; --row) {
				TreePath path = tree.getPathForRow(row);
				if (tree.isRowSelected(row)) {
					// A path longer than two sits below a top-level category, counting the hidden
					// root. For example, root/Web/REST/guide is reselected as root/Web, so the
					// selection stays on a row that remains visible. Because that is a category,
					// the selection listener disables OK and clears the ID.
					if (path.getPathCount() > 2) {
						Object[] newSelectionPath = new Object[2];
						newSelectionPath[0] = path.getPathComponent(0);
						newSelectionPath[1] = path.getPathComponent(1);
						tree.setSelectionPath(new TreePath(newSelectionPath)); // WARNING!-may notify again..
					}
				}

				if (tree.isExpanded(row)) {
					tree.collapseRow(row);
				}
			}
		}
	}
}
