package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.google.common.base.Function;
import com.talnoro.lang.Visitor;

/**
 * Static helpers shared by the Swing screens: icons, message boxes, window placement, tree
 * expansion, table column sizing and small layout conveniences.
 */
public final class GeneralGUIUtils {

	private static final Logger LOGGER = Logger.getLogger(GeneralGUIUtils.class.getName());

	public static final Cursor HOURGLASS_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
	public static final int YES_OPTION = JOptionPane.YES_OPTION;

	/** The clipboard actions that {@link #registerDnDBindings} can bind. */
	public enum DnDType {
		Cut(TransferHandler.getCutAction(), KeyEvent.VK_X),
		Copy(TransferHandler.getCopyAction(), KeyEvent.VK_C),
		Paste(TransferHandler.getPasteAction(), KeyEvent.VK_V);

		private final Action m_action;
		private final int m_key;

		private DnDType(Action action, int key) {
			m_action = action;
			m_key = key;
		}
	}

	private GeneralGUIUtils() {
	}

	// ---------------------------------------------------------------- icons

	/**
	 * @return the icon at the class-path resource path, or an empty icon when there is none.
	 */
	public static ImageIcon getIcon(String path) {
		return ImageRegistry.getImage(path);
	}

	/**
	 * @return the icon at the path inside the named bundle (falling back to the class path), or an
	 *         empty icon when there is none.
	 */
	public static ImageIcon getIcon(String bundleId, String path) {
		return ImageRegistry.getImage(bundleId, path);
	}

	// ---------------------------------------------------------------- windows

	/**
	 * @return the component itself when it is a window, else the window that holds it; with no
	 *         component, the active window.
	 */
	public static Window getWindowForParent(Component parent) {
		if (parent == null) {
			return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		}
		if (parent instanceof Window) {
			return (Window) parent;
		}
		return SwingUtilities.getWindowAncestor(parent);
	}

	/**
	 * @return the dialog that holds the component, or null when it is not inside a dialog.
	 */
	public static Dialog getDialogForComponent(Component component) {
		if (component instanceof Dialog) {
			return (Dialog) component;
		}
		return component == null ? null : (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, component);
	}

	public static void centreOnParent(Window window, Component parent) {
		Window owner = parent == null ? null : getWindowForParent(parent);
		if (owner == null || !owner.isShowing()) {
			centreOnScreen(window);
			return;
		}
		Rectangle o = owner.getBounds();
		Dimension size = window.getSize();
		window.setLocation(o.x + (o.width - size.width) / 2, o.y + (o.height - size.height) / 2);
		X_keepOnScreen(window);
	}

	/** Centres the window that holds the component (none yet: nothing to move). */
	public static void centreOnParent(Component component, Component parent) {
		Window window = SwingUtilities.getWindowAncestor(component);
		if (window != null) {
			centreOnParent(window, parent);
		}
	}

	public static void centreOnScreen(Window window) {
		Rectangle screen = X_screenBounds(window);
		Dimension size = window.getSize();
		window.setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
	}

	public static void setWindowSize(Window window, int width, int height) {
		window.setSize(width, height);
	}

	/**
	 * Sizes the window to the given shares of the screen's width and height.
	 */
	public static void setWindowSize(Window window, ScreenProportion width, ScreenProportion height) {
		Rectangle screen = X_screenBounds(window);
		window.setSize(width.of(screen.width), height.of(screen.height));
	}

	/**
	 * Shrinks the window so that it fits the screen, and moves it so that it lies on it.
	 */
	public static void resizeDialogToFitInScreen(Window window) {
		Rectangle screen = X_screenBounds(window);
		Dimension size = window.getSize();
		window.setSize(Math.min(size.width, screen.width), Math.min(size.height, screen.height));
		X_keepOnScreen(window);
	}

	public static String getTitle(Window window) {
		if (window instanceof Frame) {
			return ((Frame) window).getTitle();
		}
		if (window instanceof Dialog) {
			return ((Dialog) window).getTitle();
		}
		return null;
	}

	public static void setTitle(Window window, String title) {
		if (window instanceof Frame) {
			((Frame) window).setTitle(title);
		} else if (window instanceof Dialog) {
			((Dialog) window).setTitle(title);
		}
	}

	private static Rectangle X_screenBounds(Window window) {
		GraphicsConfiguration gc = window == null ? null : window.getGraphicsConfiguration();
		if (gc != null) {
			return gc.getBounds();
		}
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		return new Rectangle(0, 0, d.width, d.height);
	}

	private static void X_keepOnScreen(Window window) {
		Rectangle screen = X_screenBounds(window);
		Point p = window.getLocation();
		Dimension size = window.getSize();
		int x = Math.max(screen.x, Math.min(p.x, screen.x + screen.width - size.width));
		int y = Math.max(screen.y, Math.min(p.y, screen.y + screen.height - size.height));
		window.setLocation(x, y);
	}

	// ---------------------------------------------------------------- message boxes

	public static void showError(Object message, Component parent) {
		showErrorWithTitle(message, UIManager.getString("OptionPane.messageDialogTitle"), parent);
	}

	public static void showErrorWithTitle(Object message, String title, Component parent) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarning(Object message, Component parent) {
		showWarningWithTitle(message, UIManager.getString("OptionPane.messageDialogTitle"), parent);
	}

	public static void showWarningWithTitle(Object message, String title, Component parent) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * A warning with OK and Cancel.
	 * @return true when the user chose OK.
	 */
	public static boolean showWarningWithOption(Object message, String title, Component parent) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
	}

	public static void showInfoWithTitle(Object message, String title, Component parent) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showOkDialog(Component parent, Object message) {
		JOptionPane.showMessageDialog(parent, message);
	}

	/**
	 * A question with Yes and No.
	 * @return the JOptionPane answer: YES_OPTION, NO_OPTION or CLOSED_OPTION.
	 */
	public static int showConfirm(Object message, String title, Component parent) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Same answers as {@link #showConfirm}; for questions about leaving or discarding work.
	 */
	public static int showConfirmYesNo(Object message, String title, Component parent) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * A Yes/No question whose default button is No, for destructive actions.
	 * @return YES_OPTION only when the user chose Yes.
	 */
	public static int showConfirmSelectNo(Object message, String title, Component parent) {
		Object[] options = { UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText") };
		int choice = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[1]);
		return choice == 0 ? JOptionPane.YES_OPTION : choice == 1 ? JOptionPane.NO_OPTION : JOptionPane.CLOSED_OPTION;
	}

	public static int showConfirmDialog(Object message, String title, Component parent) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
	}

	/**
	 * @return the index of the chosen option, or CLOSED_OPTION.
	 */
	public static int showOptionDialog(Object message, String title, int optionType, Object[] options, Component parent) {
		return showOptionDialog(message, title, optionType, options, parent, options == null || options.length == 0 ? null : options[0]);
	}

	public static int showOptionDialog(Object message, String title, int optionType, Object[] options, Component parent, Object initialValue) {
		return JOptionPane.showOptionDialog(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE, null, options, initialValue);
	}

	/**
	 * Shows the content in an OK/Cancel dialog.
	 * @return true when the user chose OK.
	 */
	public static boolean confirm(Component parent, String title, JComponent content) {
		return JOptionPane.showConfirmDialog(parent, content, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	public static BannerPanel createBannerPanel(String title, String subtitle) {
		return BannerPanel.create(title, subtitle);
	}

	// ---------------------------------------------------------------- threads

	public static void executeInDispatchThreadLater(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Runs at once on the event thread, or waits for the event thread to run it. A failure is
	 * logged, not thrown.
	 */
	public static void executeInDispatchThreadAndWait(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			LOGGER.log(Level.WARNING, "Failed on the event thread", e.getCause());
		}
	}

	// ---------------------------------------------------------------- trees

	public static void expandAllNodes(JTree tree) {
		expandAllNodes(tree, Long.MAX_VALUE);
	}

	/**
	 * Expands rows top to bottom until every row is open or the time runs out.
	 * @return the milliseconds it took.
	 */
	public static long expandAllNodes(JTree tree, long maxMillis) {
		long start = System.currentTimeMillis();
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
			if (System.currentTimeMillis() - start > maxMillis) {
				break;
			}
		}
		return System.currentTimeMillis() - start;
	}

	public static void collapseAllNodes(JTree tree) {
		collapseAllNodes(tree, Long.MAX_VALUE);
	}

	/**
	 * Collapses rows bottom to top (the root stays open when it is hidden) until done or the time
	 * runs out.
	 * @return the milliseconds it took.
	 */
	public static long collapseAllNodes(JTree tree, long maxMillis) {
		long start = System.currentTimeMillis();
		for (int row = tree.getRowCount() - 1; row >= (tree.isRootVisible() ? 0 : 1); row--) {
			tree.collapseRow(row);
			if (System.currentTimeMillis() - start > maxMillis) {
				break;
			}
		}
		if (!tree.isRootVisible() && tree.getRowCount() > 0) {
			for (int row = tree.getRowCount() - 1; row >= 0; row--) {
				tree.collapseRow(row);
			}
		}
		return System.currentTimeMillis() - start;
	}

	/**
	 * Opens the path's node and every node under it, down to a depth of the given number of levels
	 * below the path (0 leaves it closed).
	 */
	public static void expandToDepth(JTree tree, TreePath path, int depth) {
		if (path == null || depth <= 0) {
			return;
		}
		TreeModel model = tree.getModel();
		Object node = path.getLastPathComponent();
		if (model.isLeaf(node)) {
			return;
		}
		tree.expandPath(path);
		for (int i = 0; i < model.getChildCount(node); i++) {
			expandToDepth(tree, path.pathByAddingChild(model.getChild(node, i)), depth - 1);
		}
	}

	/**
	 * Opens every ancestor of the path and the path itself when it has children.
	 */
	public static void expandPath(JTree tree, TreePath path) {
		if (path == null) {
			return;
		}
		if (tree.getModel().isLeaf(path.getLastPathComponent())) {
			tree.makeVisible(path);
		} else {
			tree.expandPath(path);
		}
	}

	public static void expandSelectedNodes(JTree tree) {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				expandToDepth(tree, path, Integer.MAX_VALUE);
			}
		}
	}

	public static void collapseSelectedNodes(JTree tree) {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				X_collapseBelow(tree, path);
			}
		}
	}

	private static void X_collapseBelow(JTree tree, TreePath path) {
		TreeModel model = tree.getModel();
		Object node = path.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++) {
			TreePath child = path.pathByAddingChild(model.getChild(node, i));
			if (tree.isExpanded(child)) {
				X_collapseBelow(tree, child);
			}
		}
		tree.collapsePath(path);
	}

	/**
	 * @return the selected paths with the lead (most recently selected) path first, or null when
	 *         nothing is selected.
	 */
	public static TreePath[] getLeadSelectionPaths(JTree tree) {
		TreePath[] paths = tree.getSelectionPaths();
		TreePath lead = tree.getLeadSelectionPath();
		if (paths == null || lead == null) {
			return paths;
		}
		List<TreePath> ordered = new ArrayList<TreePath>();
		ordered.add(lead);
		for (TreePath p : paths) {
			if (!p.equals(lead)) {
				ordered.add(p);
			}
		}
		return ordered.toArray(new TreePath[ordered.size()]);
	}

	/**
	 * Visits the node and then, depth first, every node below it in the model.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void walk(TreeModel model, T node, Visitor<? super T> visitor) {
		visitor.visit(node);
		for (int i = 0; i < model.getChildCount(node); i++) {
			walk(model, (T) model.getChild(node, i), visitor);
		}
	}

	/**
	 * Binds the clipboard keys (Ctrl+X, C, V) of the given types to the component's transfer handler.
	 */
	public static void registerDnDBindings(JComponent component, DnDType[] types) {
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		for (DnDType type : types) {
			Object name = type.m_action.getValue(Action.NAME);
			component.getActionMap().put(name, type.m_action);
			component.getInputMap().put(KeyStroke.getKeyStroke(type.m_key, mask), name);
		}
	}

	// ---------------------------------------------------------------- tables

	/**
	 * Sizes the column to fit its header and cells plus the margin on each side, capped at max
	 * pixels (-1 for no cap).
	 */
	public static void packColumn(JTable table, int column, int margin, int max) {
		if (column >= 0 && column < table.getColumnCount()) {
			packColumn(table, table.getColumnModel().getColumn(column), margin, max);
		}
	}

	public static void packColumn(JTable table, TableColumn col, int margin, int max) {
		int column = table.convertColumnIndexToView(col.getModelIndex());
		if (column < 0) {
			return;
		}
		TableCellRenderer renderer = col.getHeaderRenderer();
		if (renderer == null && table.getTableHeader() != null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		int width = 0;
		if (renderer != null) {
			width = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0).getPreferredSize().width;
		}
		for (int row = 0; row < table.getRowCount(); row++) {
			Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
			width = Math.max(width, c.getPreferredSize().width);
		}
		width += 2 * margin;
		if (max >= 0) {
			width = Math.min(width, max);
		}
		col.setPreferredWidth(width);
	}

	/**
	 * @return the widths of the table's columns in view order, comma separated, for
	 *         {@link #restoreColumns}.
	 */
	public static String getColumnWidthsAsString(JTable table) {
		StringBuilder sb = new StringBuilder();
		TableColumnModel model = table.getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(model.getColumn(i).getWidth());
		}
		return sb.toString();
	}

	/**
	 * Sets the column widths from a string of {@link #getColumnWidthsAsString}. Values that do not
	 * parse, and columns beyond the string, are left as they are.
	 */
	public static void restoreColumns(JTable table, String state) {
		if (state == null || state.trim().isEmpty()) {
			return;
		}
		String[] widths = state.split(",");
		TableColumnModel model = table.getColumnModel();
		for (int i = 0; i < widths.length && i < model.getColumnCount(); i++) {
			try {
				int w = Integer.parseInt(widths[i].trim());
				model.getColumn(i).setPreferredWidth(w);
				model.getColumn(i).setWidth(w);
			} catch (NumberFormatException e) {
				// keep this column's width
			}
		}
	}

	/**
	 * Makes a table, tree or list in a scroll pane show the given number of rows.
	 */
	public static void setVisibleRowCount(JComponent component, int rows) {
		if (component instanceof JTree) {
			((JTree) component).setVisibleRowCount(rows);
		} else if (component instanceof JList) {
			((JList<?>) component).setVisibleRowCount(rows);
		} else if (component instanceof JTable) {
			JTable table = (JTable) component;
			table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width,
					rows * table.getRowHeight()));
		}
	}

	/**
	 * Scrolls a table or tree so that the row is in the middle of the visible area.
	 */
	public static void scrollRowToCentre(JComponent view, int row) {
		Rectangle cell = view instanceof JTable ? (row >= 0 && row < ((JTable) view).getRowCount() ? ((JTable) view).getCellRect(row, 0, true) : null)
				: view instanceof JTree ? ((JTree) view).getRowBounds(row) : null;
		if (cell == null) {
			return;
		}
		if (!(view.getParent() instanceof javax.swing.JViewport)) {
			view.scrollRectToVisible(cell);
			return;
		}
		Rectangle visible = ((javax.swing.JViewport) view.getParent()).getViewRect();
		int y = Math.max(0, cell.y - (visible.height - cell.height) / 2);
		view.scrollRectToVisible(new Rectangle(visible.x, y, visible.width, visible.height));
	}

	public static void scrollToRowAndColumn(JTable table, int row, int column) {
		if (row >= 0 && row < table.getRowCount()) {
			table.scrollRectToVisible(table.getCellRect(row, Math.max(column, 0), true));
		}
	}

	/**
	 * After the row at index was deleted from a list that now holds size rows: the row to select
	 * next, the one that took its place or else the new last one; -1 when the list is empty.
	 */
	public static int getIndexToSelectAfterDelete(int size, int index) {
		if (size <= 0) {
			return -1;
		}
		return Math.max(0, Math.min(index, size - 1));
	}

	// ---------------------------------------------------------------- buttons and menus

	/**
	 * @return the constant of the enum whose name is the action command of the selected button, or
	 *         null when nothing is selected.
	 */
	public static <E extends Enum<E>> E getButtonSelection(ButtonGroup group, Class<E> type) {
		ButtonModel model = group.getSelection();
		if (model == null || model.getActionCommand() == null) {
			return null;
		}
		return Enum.valueOf(type, model.getActionCommand());
	}

	/**
	 * Selects the button whose action command is the given one.
	 */
	public static void setButtonSelection(ButtonGroup group, String actionCommand) {
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
			AbstractButton b = e.nextElement();
			if (b.getActionCommand() != null && b.getActionCommand().equals(actionCommand)) {
				b.setSelected(true);
				return;
			}
		}
	}

	/**
	 * Adds the actions in order; a null action adds a separator.
	 */
	public static void addActions(JPopupMenu menu, Action[] actions) {
		for (Action a : actions) {
			if (a == null) {
				menu.addSeparator();
			} else {
				menu.add(a);
			}
		}
	}

	public static void addActions(JToolBar toolbar, Action[] actions) {
		for (Action a : actions) {
			if (a == null) {
				toolbar.addSeparator();
			} else {
				toolbar.add(a);
			}
		}
	}

	public static boolean isDoubleClick(MouseEvent e) {
		return e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e);
	}

	/**
	 * Enables or disables the component and everything inside it.
	 */
	public static void setEnabled(Component component, boolean enabled) {
		component.setEnabled(enabled);
		if (component instanceof Container) {
			for (Component c : ((Container) component).getComponents()) {
				setEnabled(c, enabled);
			}
		}
	}

	// ---------------------------------------------------------------- borders, colours, layout

	public static Border emptyBorder() {
		return BorderFactory.createEmptyBorder(5, 5, 5, 5);
	}

	/**
	 * Draws a red line around the component's normal border.
	 */
	public static void setErrorBorder(JComponent component) {
		Border normal = component.getClientProperty(NORMAL_BORDER) instanceof Border
				? (Border) component.getClientProperty(NORMAL_BORDER) : component.getBorder();
		if (component.getClientProperty(NORMAL_BORDER) == null) {
			component.putClientProperty(NORMAL_BORDER, normal == null ? BorderFactory.createEmptyBorder() : normal);
		}
		component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.RED), normal));
	}

	/**
	 * Puts back the border the component had before {@link #setErrorBorder}.
	 */
	public static void setNonErrorBorder(JComponent component) {
		Object normal = component.getClientProperty(NORMAL_BORDER);
		if (normal instanceof Border) {
			component.setBorder((Border) normal);
			component.putClientProperty(NORMAL_BORDER, null);
		}
	}

	private static final String NORMAL_BORDER = GeneralGUIUtils.class.getName() + ".normalBorder";

	/**
	 * @return the background of an editable text component, or of a read-only one.
	 */
	public static Color getComponentColor(boolean enabled) {
		Color c = UIManager.getColor(enabled ? "TextField.background" : "TextField.inactiveBackground");
		if (c == null) {
			c = UIManager.getColor(enabled ? "TextField.background" : "Panel.background");
		}
		return c == null ? (enabled ? Color.WHITE : Color.LIGHT_GRAY) : c;
	}

	/**
	 * @return black or white, whichever reads better on the background.
	 */
	public static Color getForgroundForBackground(Color background) {
		if (background == null) {
			return Color.BLACK;
		}
		double luminance = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
		return luminance < 128 ? Color.WHITE : Color.BLACK;
	}

	/**
	 * @return the colour as "r,g,b", which {@link #getColorFromString} reads back.
	 */
	public static String getStringFromColor(Color color) {
		return color == null ? null : color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	/**
	 * Reads "r,g,b" (0 to 255 each) or a number such as "#RRGGBB".
	 * @return the colour, or null when the text does not name one.
	 */
	public static Color getColorFromString(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		try {
			String[] parts = text.split(",");
			if (parts.length == 3) {
				return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
			}
			if (parts.length == 1) {
				return Color.decode(text.trim());
			}
		} catch (IllegalArgumentException e) {
			// not a colour
		}
		return null;
	}

	/**
	 * Lays out pairs of label text and component, one pair a row.
	 */
	public static JComponent layoutLabelComponent(Object... labelsAndComponents) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		for (int i = 0; i + 1 < labelsAndComponents.length; i += 2) {
			c.gridy = i / 2;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.LINE_START;
			Object label = labelsAndComponents[i];
			panel.add(label instanceof Component ? (Component) label : new JLabel(String.valueOf(label)), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add((Component) labelsAndComponents[i + 1], c);
		}
		return panel;
	}

	/**
	 * @return a panel with the first component at the top (none when null) and the second filling the rest.
	 */
	public static JPanel layoutNorthCenter(Component north, Component center) {
		JPanel panel = new JPanel(new BorderLayout());
		if (north != null) {
			panel.add(north, BorderLayout.NORTH);
		}
		if (center != null) {
			panel.add(center, BorderLayout.CENTER);
		}
		return panel;
	}

	/**
	 * Places the divider at a share of the pane's size (0 to 1), once it has a size.
	 */
	public static void setSplitPaneLocation(final JSplitPane splitPane, final double proportion) {
		if (splitPane.getWidth() > 0 || splitPane.getHeight() > 0) {
			splitPane.setDividerLocation(proportion);
		} else {
			splitPane.addComponentListener(new java.awt.event.ComponentAdapter() {
				@Override
				public void componentResized(java.awt.event.ComponentEvent e) {
					splitPane.removeComponentListener(this);
					splitPane.setDividerLocation(proportion);
				}
			});
		}
	}

	/**
	 * @param proportional true when location is a share of the size (0 to 1), false when it is in pixels.
	 */
	public static void setSplitPaneLocation(JSplitPane splitPane, boolean proportional, double location) {
		if (proportional) {
			setSplitPaneLocation(splitPane, location);
		} else {
			splitPane.setDividerLocation((int) location);
		}
	}

	// ---------------------------------------------------------------- text

	public static String removeEOLChars(String text) {
		return text == null ? null : text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
	}

	public static String escapeHTMLChars(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char ch : text.toCharArray()) {
			switch (ch) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Shows a grey hint inside the field while it is empty.
	 * @return the field, wrapped so that the hint can be drawn over it.
	 */
	public static JComponent addInteriorLabel(final JTextField field, String hint) {
		final JLabel label = new JLabel(hint);
		label.setForeground(Color.GRAY);
		label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		final JLayeredPane pane = new JLayeredPane() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				return field.getPreferredSize();
			}

			@Override
			public void doLayout() {
				field.setBounds(0, 0, getWidth(), getHeight());
				label.setBounds(field.getInsets().left, 0, getWidth(), getHeight());
			}
		};
		pane.add(field, JLayeredPane.DEFAULT_LAYER);
		pane.add(label, JLayeredPane.PALETTE_LAYER);
		label.setVisible(field.getText().isEmpty());
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { label.setVisible(field.getText().isEmpty()); }
			public void removeUpdate(DocumentEvent e) { label.setVisible(field.getText().isEmpty()); }
			public void changedUpdate(DocumentEvent e) { label.setVisible(field.getText().isEmpty()); }
		});
		return pane;
	}

	/**
	 * Calls the filter with the field's text at each change of it.
	 */
	public static void addActiveFilter(final JTextComponent field, final Function<String, Void> filter) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { filter.apply(field.getText()); }
			public void removeUpdate(DocumentEvent e) { filter.apply(field.getText()); }
			public void changedUpdate(DocumentEvent e) { filter.apply(field.getText()); }
		});
	}

	/**
	 * On Ctrl+Space, offers the completions of the word before the caret that the function gives
	 * (it receives a one-element list holding that word); at most maxShown are listed, and the one
	 * chosen replaces the word.
	 */
	public static void addAutoComplete(final JTextComponent text, final Function<List<String>, List<String>> completions, final int maxShown) {
		final String key = "autoComplete";
		text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), key);
		text.getActionMap().put(key, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				try {
					final int caret = text.getCaretPosition();
					String before = text.getText(0, caret);
					int start = caret;
					while (start > 0 && !Character.isWhitespace(before.charAt(start - 1))) {
						start--;
					}
					final int wordStart = start;
					List<String> found = completions.apply(Collections.singletonList(before.substring(start)));
					if (found == null || found.isEmpty()) {
						return;
					}
					JPopupMenu popup = new JPopupMenu();
					for (final String s : found.subList(0, Math.min(maxShown, found.size()))) {
						popup.add(new AbstractAction(s) {
							private static final long serialVersionUID = 1L;

							public void actionPerformed(ActionEvent e) {
								try {
									text.getDocument().remove(wordStart, caret - wordStart);
									text.getDocument().insertString(wordStart, s, null);
								} catch (BadLocationException ex) {
									// the text changed under the popup
								}
							}
						});
					}
					Rectangle r = text.modelToView2D(caret).getBounds();
					popup.show(text, r.x, r.y + r.height);
				} catch (BadLocationException ex) {
					// caret outside the text
				}
			}
		});
	}
}
