/*
 * Holds a resource's documentation: an inline description, plus an optional external location and
 * ID that can be saved to and restored from config. External locations are resolved by adding the
 * project's prefix when needed and then replacing tags from the owning resource's tag store. The
 * resolved location drives the display names, and launch opens it either in the browser or as a
 * file, falling back to focusing the description. The static helpers build Swing actions and a
 * lazily filled menu for an item, its ancestors up to the logical root and the current
 * environment.
 */
package com.talnoro.ghTester.documentation;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.applicationlauncher.ApplicationLauncherException;
import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

public class Documentation
{
	/**
	 * Element and attribute names for the config layout: a documentation element whose description
	 * child carries the value, external and externalID attributes.
	 */
	private static final String DOC_TAG = "documentation"; //$NON-NLS-1$
	private static final String DESC_TAG = "description"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$
	private static final String EXTERNAL = "external"; //$NON-NLS-1$
	private static final String EXTERNAL_ID = "externalID"; //$NON-NLS-1$

	/**
	 * All three fields start as empty strings, and restoreState resets them to empty when data is
	 * absent.
	 */
	private String m_description = ""; //$NON-NLS-1$
	private String m_external = ""; //$NON-NLS-1$
	private String m_externalID = ""; //$NON-NLS-1$
	/**
	 * The owning resource supplies the project prefix and tag store used by resolve, and is the
	 * target for focusing the description panel.
	 */
	private final transient EditableResource m_editableResource;

	public Documentation(final EditableResource editableResource)
	{
		m_editableResource = editableResource;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(final String description)
	{
		m_description = description;
	}

	/**
	 * Answer the location of any specific external documentation for this resources.
	 *
	 * This location may either be the URL of a HTML page of possible the filesystem path 
	 * to documentation file.
	 * @return the location
	 */
	public String getExternalDocumentation()
	{
		return m_external;
	}

	/**
	 * Missing documentation or description elements, or missing attributes, leave the empty-string
	 * defaults.
	 */
	public void restoreState(final Config documentationRoot)
	{
		String description = ""; //$NON-NLS-1$
		String externalDocumentation = ""; //$NON-NLS-1$
		String externalDocumentationID = ""; //$NON-NLS-1$

		try
		{
			final Config documentationElement = documentationRoot.getChild(DOC_TAG);
			if(documentationElement != null)
			{
				final Config descriptionElement = documentationElement.getChild(DESC_TAG);

				if(descriptionElement != null)
				{
					description = descriptionElement.getString(VALUE, ""); //$NON-NLS-1$
					externalDocumentation = descriptionElement.getString(EXTERNAL, ""); //$NON-NLS-1$
					externalDocumentationID = descriptionElement.getString(EXTERNAL_ID, ""); //$NON-NLS-1$
				}
			}
		}
		finally
		{
			setDescription(description);
			setExternalDocumentation(externalDocumentation);
			setExternalID(externalDocumentationID);
		}
	}

	public void setExternalDocumentation(final String docPath)
	{
		m_external = docPath;
	}
	
	public String getExternalID()
	{
		return m_externalID;
	}
	
	public void setExternalID(String ID)
	{
		m_externalID = ID;
	}

	public void saveState(final Config root)
	{
		// Nothing is written when all three fields are blank, so restoreState later sees no
		// element and yields empty strings. Each attribute is written only when non-blank.
		if(StringUtils.isNotBlank(getDescription()) || StringUtils.isNotBlank(getExternalDocumentation()) || StringUtils.isNotBlank(getExternalID()))
		{
			final Config documentationElement = root.createNew(DOC_TAG);
			final Config descriptionElement = root.createNew(DESC_TAG);
			if(StringUtils.isNotBlank(getDescription()))
			{
				descriptionElement.set(VALUE, getDescription());
			}
			if(StringUtils.isNotBlank(getExternalDocumentation()))
			{
				descriptionElement.set(EXTERNAL, getExternalDocumentation());
			}
			if(StringUtils.isNotBlank(getExternalID()))
			{
				descriptionElement.set(EXTERNAL_ID, getExternalID());
			}
			// The description element is created from root but attached under documentation,
			// giving root > documentation > description.
			documentationElement.addChild(descriptionElement);
			root.addChild(documentationElement);
		}
	}

	/**
	 * @return a human-readable string indicating the location of the documentation this
	 * 		   object identifies, or the internal documentation label when there is no
	 * 		   external documentation.
	 * 
	 * @see #getExternalDocumentation()
	 */
	public String getDisplayName()
	{
		String displayString = getExternalDocumentationDisplayName();
		if(displayString == null)
		{
			displayString = GHMessages.Documentation_internal;
		}

		return displayString;
	}

	/**
	 * @return a string that should be used when displaying the location of the 
	 * 		   documentation this object identifies to a human. May return null
	 * 		   if no external documentation is defined.
	 * @see #getExternalDocumentation()
	 */
	public String getExternalDocumentationDisplayName()
	{
		// Returns null when the location is blank, or when it resolves to neither a file nor a
		// URL; getDisplayName then shows the internal label.
		String result = null;
		if (StringUtils.isNotBlank(getExternalDocumentation()))
		{
			final String resolvedLocation = resolve(getExternalDocumentation());

			// A file interpretation is tried before a URL, so a resolvable file path shows just
			// its file name.
			final File documentationFile = FileUtilities.getFile(resolvedLocation);
			if (documentationFile != null)
			{
				result = documentationFile.getName();
			}
			else
			{
				final URL documentationURL = FileUtilities.getURL(resolvedLocation);
				if (documentationURL != null)
				{
					// Takes the trailing run of characters after the last '/', '?', '=' or '#'.
					// For example, "/docs/guide.html" gives "guide.html" and "/docs/page?id=42"
					// gives "42". "/docs/" ends in a slash, so nothing matches and the generic
					// external label is used.
					final Matcher m = Pattern.compile("[^/?=#]+$").matcher(documentationURL.getFile()); //regex for last part of url. //$NON-NLS-1$
					if (m.find())
					{
						result = m.group();
					}
					else
					{
						result = GHMessages.Documentation_external;
					}
				}
			}
		}
		return result;
	}
		
	/**
	 * The order is URL, then file, then inline. A URL opens in the default browser; a file is
	 * offered for creation if it is missing and then opened. In every other case, including a
	 * launch exception or a blank location, the description panel gets focus instead.
	 */
	public void launch(final IWorkbenchWindow window)
	{
		if(StringUtils.isNotBlank(getExternalDocumentation()))
		{
			try
			{
				final String resolvedLocation = resolve(getExternalDocumentation());

				final URL documentationURL = FileUtilities.getURL(resolvedLocation);
				if (documentationURL != null)
				{
					ApplicationLauncher.launchDefaultBrowser(resolvedLocation);
					return;
				}

				final File documentationFile;
				if ((documentationFile = FileUtilities.getFile(resolvedLocation)) != null)
				{
					if(!documentationFile.exists())
					{
						final int result = JOptionPane.showConfirmDialog(window.getFrame(), 
								com.talnoro.utils.StringUtils.convertToHtml(MessageFormat.format(GHMessages.Documentation_theExternal1,
								documentationFile.getAbsolutePath()), false), GHMessages.Documentation_documentatation, JOptionPane.YES_NO_OPTION);
						// Declining creation returns without focusing the description panel.
						if(result != JOptionPane.YES_OPTION)
						{
							return;
						}
						else
						{
							try
							{
								documentationFile.createNewFile();
							}
							catch (final IOException e1)
							{
								Logger.getLogger(Documentation.class.getName()).log(Level.INFO, e1.toString() + " " + documentationFile.getPath()); //$NON-NLS-1$
								JOptionPane.showConfirmDialog(window.getFrame(),
										com.talnoro.utils.StringUtils.convertToHtml(GHMessages.Documentation_theExternal2, false),
										GHMessages.Documentation_documentationNotCreated, JOptionPane.DEFAULT_OPTION);
								return;
							}
						}
					}
					// An ApplicationLauncherException from this call or from the browser launch is
					// only logged, and control then falls through to focusing the description.
					ApplicationLauncher.launchFile(documentationFile, window.getFrame(), UserProfile.getInstance());
					return;
				}
			}
			catch (final ApplicationLauncherException e)
			{
				Logger.getLogger(Documentation.class.getName()).log(Level.SEVERE, null, e);
			}
		}
		
		DocumentationPanel.requestFocusDescription(m_editableResource, window);
	}

	/**
	 * external must not be null, since isPrefixRequired calls indexOf on it. If a tag cannot be
	 * found, the prefixed but unreplaced string is returned.
	 */
	public static String resolve(final EditableResource editableResource, final String external)
	{
		String result = external;
		
		if (isPrefixRequired(result))
		{
			// The prefix is read from the resource's own Documentation, which means from its
			// project definition.
			result = editableResource.getDocumentation().getExternalDocumentationPrefix() + result;
		}

		try
		{
			result = String.valueOf(new TagDataStoreTagReplacer(editableResource.getTagDataStore())
					.processTaggedString(result));
		}
		catch (TagNotFoundException e)
		{
			Logger.getLogger(DocumentationPanel.class.getName()).log(Level.INFO, null, e);
		}

		return result;
	}
	
	private static boolean isPrefixRequired(String external)
	{
		int idx = external.indexOf(':');
		if(idx == -1 || idx >= 10)
		{
			return true;
		}
		return false;
	}
	
	public String resolve(String externalDocumentationExpression)
	{
		return resolve(m_editableResource, externalDocumentationExpression);
	}
	
	public String getExternalDocumentationPrefix()
	{
		return m_editableResource.getProject().getProjectDefinition().getExternalDocumentationPrefix();
	}
	
	public static Action getLaunchAction(final IWorkbenchWindow window, final IApplicationModel model, final String rootID)
	{
		return getLaunchAction(window, model.getEditableResource(rootID), model.getItem(rootID).getName());
	}
	
	/**
	 * Returns null for resources without a resource viewer; add drops such nulls. The label is the
	 * prefix followed by the documentation display name in parentheses.
	 */
	public static Action getLaunchAction(final IWorkbenchWindow window, final EditableResource resource, final String displayNamePrefix)
	{
		Action action;
		if(resource.hasResourceViewer())
		{
			EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(resource.getType(), "default.descriptor"); //$NON-NLS-1$
					
			action = new AbstractAction(displayNamePrefix + " (" + resource.getDocumentation().getDisplayName() + ")", GeneralGUIUtils.getIcon(descriptor.getIconURL())) //$NON-NLS-1$ //$NON-NLS-2$
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The resource's documentation is fetched when the action fires rather than
					// when it is built, so later edits to the location are used. The label,
					// however, is fixed at creation.
					resource.getDocumentation().launch(window);
				}
			};
		}
		else
		{
			action = null;
		}
		return action;
	}

	public static JMenuItem getLaunchMenu(IWorkbenchWindow window, IApplicationModel model, IApplicationItem applicationItem)
	{
		return getLaunchMenu(window, model, applicationItem.getID());
	}
	
	/**
	 * The submenu is filled lazily. A change listener on this menu fills it the first time the
	 * menu is selected while still empty, then unregisters itself.
	 */
	public static JMenuItem getLaunchMenu(final IWorkbenchWindow window, final IApplicationModel model, final String logicalItemID)
	{
		final JMenu documentation = new JMenu(GHMessages.Documentation_documentation);
		ChangeListener updateListener = new ChangeListener()
		{
			@Override
			public void stateChanged(final ChangeEvent e)
			{
				// The emptiness check stops a second fill, and removing the listener afterwards
				// keeps the menu from being rebuilt on later selections. pack resizes the popup to
				// fit the added items.
				if (documentation.isSelected() && documentation.getPopupMenu().getSubElements().length == 0)
				{
					fillLaunchMenu(window, model, logicalItemID, documentation);
					documentation.getPopupMenu().pack();
					documentation.removeChangeListener(this);
				}
			}
		};
		documentation.addChangeListener(updateListener);
		return documentation;
	}

	/**
	 * Nothing is added for a null ID. Otherwise the menu lists the item and its ancestors first,
	 * then the environment's action when an environment is set and differs from the item.
	 */
	public static void fillLaunchMenu(IWorkbenchWindow window, IApplicationModel model, String logicalItemID, JMenu logicalFunctionMenu)
	{
		if (logicalItemID != null)
		{
			IApplicationItem logicalItem = model.getItem(logicalItemID);
			fillAncestorResourcesAndSelfLaunchActions(window, model, logicalFunctionMenu, logicalItem);
			
			if (logicalItem != null)
			{
				// The workspace is obtained by adapting the active page's input; the project's
				// environment registry comes from it.
				GHTesterWorkspace workspace = GHTesterWorkspace.class.cast(window.getActivePage().getInput().getAdapter(GHTesterWorkspace.class));
				
				String environmentId = workspace.getProject().getEnvironmentRegistry().getEnvironmentID();
				if(environmentId != null && !environmentId.equals(logicalItemID))
				{
					add(logicalFunctionMenu, getLaunchAction(window, model, environmentId));
				}
			}
		}
	}

	private static void fillAncestorResourcesAndSelfLaunchActions(IWorkbenchWindow window,  IApplicationModel model, JMenu logicalFunctionMenu, IApplicationItem logicalItem)
	{
		IApplicationItem current = logicalItem;
		// The walk goes up through parents, adding one action per item, and stops at the logical
		// model root, which is excluded, or at a null parent. A null starting item adds nothing.
		while(current != null && !current.getID().equals(ApplicationModelRoot.LOGICAL.getRootID()))
		{
			add(logicalFunctionMenu, getLaunchAction(window, model, current.getID()));
			current = current.getParent();
		}
	}

	private static void add(JMenu jMenu, Action action)
	{
		if (action != null)
		{
			jMenu.add(action);
		}
	}
}
