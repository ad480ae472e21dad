/*
 * Supports copying and pasting environment variables in the environment panel's tree table through
 * Swing's TransferHandler. Copying turns the selected rows into an
 * EnvironmentVariablesTransferable of string arrays; it drops rows whose ancestor is also selected
 * and expands group nodes into their leaves with relative paths. Pasting accepts either that
 * flavor or plain tab-separated text, builds EnvironmentProperty objects and passes them to
 * X_import. X_import resolves each name against the selected node's path, asks before overwriting
 * changed variables, then updates both the environment and the table. Components other than a
 * JTreeTable get the default TransferHandler behaviour.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

public class EnvironmentPanelTransferHandler extends TransferHandler
{
	/**
	 * Panel that pasted variables are written into; it also supplies the path prefix, the
	 * environment, its defaults and the table model.
	 */
	private final AbstractEnvironmentPanel m_environmentPanel;

	public EnvironmentPanelTransferHandler(final AbstractEnvironmentPanel environmentPanel)
	{
		m_environmentPanel = environmentPanel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSourceActions(JComponent c) {
		// The tree table only offers COPY, so copied rows are never removed from the source.
		if (c instanceof JTreeTable) {
			return COPY;
		}

		return super.getSourceActions(c);
	}

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		// A null flavor array goes to the superclass instead of reaching the loop below, which
		// would throw on it.
		if (transferFlavors == null){
			return super.canImport(comp, transferFlavors);
		}

		if (comp instanceof JTreeTable)
		{
			for (int i = 0; i < transferFlavors.length; i++) {
				// Both flavors are accepted here because importData handles both, trying the
				// custom flavor first.
				if (transferFlavors[i].equals(EnvironmentVariablesTransferable.s_environmentVariables) || transferFlavors[i].equals(DataFlavor.stringFlavor)){
					return true;
				}
			}
		}

		return super.canImport(comp, transferFlavors);
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		if (c instanceof JTreeTable)
		{
			JTreeTable treeTable = (JTreeTable) c;
			int[] rows = treeTable.getSelectedRows();

			if (rows.length > 0)
			{
				ArrayList<EnvNode> nodes = new ArrayList<EnvNode>();

				if (rows.length > 1)
				{
					// In a tree table a parent is shown above its children, so after sorting any
					// selected ancestor of rows[i] sits at a lower index j; that is why the inner
					// loop only looks at earlier rows.
					Arrays.sort(rows);

					// Remove any selected nodes that belong to a parent node which is also
					// selected, as all variables below a selected parent node are used anyway
					for (int i = rows.length - 1; i >= 0; i--){
						EnvNode node = (EnvNode) treeTable.getValueAt(rows[i], 0);
						boolean noParent = true;
						// noParent is always true at this point, so the ancestor search always
						// runs.
						if (noParent){
							for (int j = i - 1; j >= 0; j--){
								EnvNode possibleParent = (EnvNode) treeTable.getValueAt(rows[j], 0);
								if (X_isNodeDescendantOfPossibleParentNode(node, possibleParent)){
									noParent = false;
									break;
								}
							}
						}
						// Because the outer loop runs backwards, nodes are collected in reverse
						// row order; for example, unrelated rows 2 and 5 give [row 5 node, row 2
						// node].
						if (noParent)
							nodes.add(node);
					}
				}
				else{
					nodes.add((EnvNode) treeTable.getValueAt(rows[0], 0));
				}

				ArrayList<String[]> variables = new ArrayList<String[]>();

				for (EnvNode node : nodes)
				{
					if (node.isLeaf())
					{
						// Array layout is variable name, name, value, description; importData
						// ignores index 0 and reads index 1 as the name, so a single leaf is
						// pasted by its own name under the paste target.
						String[] values = { node.getVariableName(), node.getName(), node.getValue(), node.getDescription() };
						variables.add(values);
					}
					else
					{
						// A group is expanded with an empty prefix, so its own name starts each
						// path; copying group "db" with leaf "host" yields "db/host".
						X_getAllVariables(variables, node, "");
					}
				}
				return new EnvironmentVariablesTransferable(variables);
			}
		}
		return super.createTransferable(c);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean importData(JComponent comp, Transferable t)
	{
		if (comp instanceof JTreeTable)
		{
			JTreeTable treeTable = (JTreeTable) comp;

			try
			{
				ArrayList<EnvironmentProperty> vars = new ArrayList<EnvironmentProperty>();
				if (t.isDataFlavorSupported(EnvironmentVariablesTransferable.s_environmentVariables))
				{
					// Each array must have at least four entries; values[1..3] become name, value
					// and description.
					ArrayList<String[]> stringObjects = (ArrayList<String[]>) t.getTransferData(EnvironmentVariablesTransferable.s_environmentVariables);

					for (String[] values : stringObjects)
					{
						EnvironmentProperty property =
							new EnvironmentProperty(values[1], values[2], values[3]);
						vars.add(property);
					}
				}
				else if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
				{
					String string = (String) t.getTransferData(DataFlavor.stringFlavor);

					// Create variables from TagValue string
					if (!X_populateMapFromString(vars, string, comp))
					{
						// The parser has already shown an error dialog, and nothing is imported.
						return false;
					}
				}

				// An empty result counts as success with no change, for example text made only of
				// blank lines or a transfer offering neither flavor.
				if (vars.size() == 0)
				{
					return true;
				}


				// Import
				return X_import(vars, treeTable);

			}
			catch (Exception e)
			{
				// Could not paste
				return false;
			}
		}
		else
		{
			return super.importData(comp, t);
		}
	}

	/**
	 * Import the given variables under the selected node of the Environment
	 * Panel tree.
	 *
	 * @param vars all the environment property to import
	 * @param treeTable what the variable will be imported on
	 * @return <code>true</code> if and only if the import was done.
	 */
	private boolean X_import(ArrayList<EnvironmentProperty> vars,
							 JTreeTable treeTable) {
		// Find where to paste
		int selectedRow = treeTable.getSelectedRow();
		// With no selection the paste target is the first table row.
		if (selectedRow == -1)
		{
			selectedRow = 0;
		}
		EnvNode node = (EnvNode) treeTable.getValueAt(selectedRow, 0);

		// Pasting onto a leaf targets its parent group, so the new variables become its siblings.
		if (node.isLeaf())
		{
			node = node.getParent();
		}

		// Names are resolved against this prefix unless they start with "/": with prefix "app/",
		// "db/host" becomes "app/db/host", while "/db/host" becomes "db/host".
		String prefix = m_environmentPanel.calculatePathFromNode(node);

		StringBuffer overwriteVarBuff = new StringBuffer();
		ArrayList<EnvironmentProperty> overwritingVars = new ArrayList<EnvironmentProperty>();
		ArrayList<EnvironmentProperty> newVars = new ArrayList<EnvironmentProperty>();

		for (EnvironmentProperty property : vars){
			String relativePath  = property.getName();

			String qualifiedName = null;

			if (!relativePath.startsWith("/",0)){
				qualifiedName = prefix + relativePath;
			}else{
				qualifiedName = relativePath.substring(1);
			}

			// An existing variable whose value and description already match is neither
			// overwritten nor re-added; it is skipped silently.
			EnvironmentProperty existingVar = X_getExistingVar(qualifiedName);

			if (existingVar != null){
				if (!existingVar.equalsAll(
						qualifiedName,
						property.getValue(),
						property.getDescription())){
					overwriteVarBuff.append("'" + qualifiedName + "'\n");
					overwritingVars.add(property);
				}
			}else{
				newVars.add(property);
			}
		}

		boolean doImport = true;
		// The confirmation appears only when something would be overwritten; pastes that only add
		// new variables proceed without asking.
		if (overwriteVarBuff.length() > 0){

			int overwritingCount = overwritingVars.size();
			int newCount = newVars.size();

			String message = null;
			String newString = null;
			String and = GHMessages.EnvironmentPanelTransferHandler_and;
			// With no new variables, both the "new" fragment and the connecting word are blank, so
			// the message names only the overwrites; counts of 1 and more pick singular or plural
			// wording.
			if (newCount == 0){
				newString = "";
				and = "";
			}else if (newCount == 1){
				newString = MessageFormat.format(GHMessages.EnvironmentPanelTransferHandler_addNewVariable, newCount);
			}else{
				newString = MessageFormat.format(GHMessages.EnvironmentPanelTransferHandler_addNewVariables, newCount);
			}

			if (overwritingCount == 0){
				message = MessageFormat.format(GHMessages.EnvironmentPanelTransferHandler_youAreAbout, newString);
			}else if (overwritingCount == 1){
				message = MessageFormat.format(GHMessages.EnvironmentPanelTransferHandler_youAreAboutToOverWrite1, newString, and, overwriteVarBuff.toString());
			}else{
				message = MessageFormat.format(GHMessages.EnvironmentPanelTransferHandler_youAreAboutToOverWrite2, newString, and, overwriteVarBuff.toString());
			}

			int i = JOptionPane.showConfirmDialog(treeTable, message, GHMessages.EnvironmentPanelTransferHandler_confirmTransfer, JOptionPane.YES_NO_OPTION);

			// Only an explicit Yes lets the import proceed; any other dialog result cancels.
			if (i != JOptionPane.YES_OPTION){
				doImport = false;
			}
		}

		if (doImport){
			// The table model is edited directly so overwritten values show up without rebuilding
			// the tree.
			TableModel model = this.m_environmentPanel.getJtTagValues().getModel();

			for (EnvironmentProperty property : overwritingVars){
				String relativePath  = property.getName();

				String qualifiedName = null;

				// The qualified name is recomputed exactly as in the first pass, so both places
				// must stay in step.
				if (!relativePath.startsWith("/",0)){
					qualifiedName = prefix + relativePath;
				}else{
					qualifiedName = relativePath.substring(1);
				}

				String value = property.getValue();
				String description = property.getDescription();

				// Update the environment
				this.m_environmentPanel.getEnvironment().setProperty(
						qualifiedName,
						value,
						description);

				// Update the environment panel
				for (int i = 0; i < model.getRowCount(); i++)
				{
					// This is a linear scan for the leaf whose full variable name matches; column
					// 1 holds the value and column 2 the description, and only the first match is
					// updated.
					EnvNode envNode = (EnvNode) model.getValueAt(i, 0);

					if (qualifiedName.equals(envNode.getVariableName()) && envNode.isLeaf())
					{
						model.setValueAt(value, i, 1);
						model.setValueAt(description, i, 2);
						m_environmentPanel.fireContentsChanged();
						break;
					}
				}

			}
			for (EnvironmentProperty property : newVars){
				String relativePath  = property.getName();

				String qualifiedName = null;

				if (!relativePath.startsWith("/",0)){
					qualifiedName = prefix + relativePath;
				}else{
					qualifiedName = relativePath.substring(1);
				}
				// New variables go through the panel, which adds them to both the environment and
				// the tree.
				this.m_environmentPanel.addNewEnvironmentVariable(qualifiedName, property.getValue(), property.getDescription());
			}
			return true;
		}
		// Reached only when the user answers anything other than Yes.
		return false;
	}

	/**
	 * @param qualifiedName
	 * @return the existing variable, null if it doesn't exists
	 */
	private EnvironmentProperty X_getExistingVar(String qualifiedName) {
		// The environment's own properties are searched before the defaults, so an overriding
		// entry is found first.
		for (EnvironmentProperty property : this.m_environmentPanel.getEnvironment().getEnvironmentProperties()){
			if (property.getName().equals(qualifiedName)){
				return property;
			}
		}

		for (EnvironmentProperty defaultProperty : this.m_environmentPanel.getEnvironmentDefaultProperties().getEnvironmentProperties()){
			if (defaultProperty.getName().equals(qualifiedName)){
				return defaultProperty;
			}
		}

		return null;
	}

	/**
	 * Parses pasted text one line at a time; the whole paste is all-or-nothing, because vars is
	 * only filled after every line has passed.
	 */
	private boolean X_populateMapFromString(
			ArrayList<EnvironmentProperty> vars,
			String stringOfTagValues,
			JComponent comp)
	{
		ArrayList<EnvironmentProperty> tempVars = new ArrayList<EnvironmentProperty>();

		String[] lines = stringOfTagValues.split("\n");

		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];

			if (line.equals("")) // Do not process blank lines
			{
				continue;
			}

			int tabCount = StringUtils.count(line, '\t');
			// For the three-tab form, "\t=\t" must begin at the first tab: "host\t=\tlocal\tmain
			// db" has its first tab at index 4 and lastIndexOf("\t=\t") also at 4, so it passes.
			int tagEqualsIndex = line.lastIndexOf("\t=\t");
			int firstTabIndex = line.indexOf('\t');

			// Check there is no format error
			if (tabCount != 0 &&
					!(tabCount == 2 && tagEqualsIndex > 0) &&
					!(tabCount == 3 && tagEqualsIndex > 0 && tagEqualsIndex == firstTabIndex))
			{
				// The first malformed line aborts the whole paste, and earlier good lines are
				// discarded as well.
				JOptionPane.showMessageDialog(
						comp,
							new StringBuilder("Line[").append((i+1)).append("] - \"").
							   append(StringUtils.replace(line, "\t", "<tab>")).
							   append("\" does not contain a correct format.The correct formats are,").
							   append("\n1- NAME").
							   append("\n2- NAME<tab>=<tab>").
							   append("\n3- NAME<tab>=<tab>VALUE").
							   append("\n4- NAME<tab>=<tab><tab>DESCRIPTION").
							   append("\n5- NAME<tab>=<tab>VALUE<tab>DESCRIPTION.").toString(),
						GHMessages.EnvironmentPanelTransferHandler_invalidEnv,
						JOptionPane.ERROR_MESSAGE);

				return false;
			}

			// String.split drops trailing empty strings, so "NAME\t=\t" gives two parts and a null
			// value, while "NAME\t=\t\tDESC" gives value "" and description "DESC".
			String[] split = line.split("\t");

			String name = null;
			String value = null;
			String description = null;

			// trim also strips a trailing carriage return left by splitting on "\n" alone.
			name = split[0].trim();

			if (split.length >= 3)
			{
				value = split[2].trim();
			}
			if (split.length == 4) {
				description = split[3].trim();
			}

			EnvironmentProperty newVar = new EnvironmentProperty(name, value, description);
			tempVars.add(newVar);
		}

		vars.addAll(tempVars);

		return true;
	}

	/**
	 * Recursively flattens a subtree into arrays in the same layout as a copied leaf, building
	 * paths with "/" separators; null values and descriptions are replaced by UNDEFINED_VALUE.
	 */
	private void X_getAllVariables(ArrayList<String[]> variables, EnvNode node, String prefix)
	{
		String name = node.getName();

		if (node.isLeaf() == false)
		{
			for (int i = 0; i < node.getChildCount(); i++)
			{
				EnvNode child = node.getChild(i);
				String relativePath  = "";
				// A node named "Environment Settings" adds no path segment and gives its children
				// an empty prefix rather than the prefix it received.
				if (!name.equals("Environment Settings")) {
					relativePath = prefix + name + "/";
				}
				X_getAllVariables(variables, child, relativePath);
			}
		}
		else
		{
			String relativePath  = prefix + name;
			String nodeValue = node.getValue();
			if (nodeValue == null){
				nodeValue = EnvironmentPanel.UNDEFINED_VALUE;
			}
			String nodeDescription = node.getDescription();
			if (nodeDescription == null) {
				nodeDescription = EnvironmentPanel.UNDEFINED_VALUE;
			}

			String[] values = { node.getVariableName(), relativePath, nodeValue, nodeDescription };
			variables.add(values);
		}
	}

	/**
	 * Walks up the parent chain until it reaches null, comparing each ancestor with equals; the
	 * node itself is not counted as its own ancestor.
	 */
	private boolean X_isNodeDescendantOfPossibleParentNode(EnvNode node, EnvNode possibleParent)
	{
		// Return true if possibleParent is an ancestor of the node
		EnvNode parent = node;
		while (true)
		{
			if (parent.getParent() == null)
			{
				return false;
			}
			else
			{
				parent = parent.getParent();
				if (parent.equals(possibleParent))
				{
					return true;
				}
			}
		}
	}
}
