/*
 * Builds a Swing panel that edits one OptimConfigurationProperties object: the panel is filled
 * from the properties once, and the GUI values are copied back only when applyChanges is called.
 * The panel has three tag-aware text fields and two identity-store combo boxes. A text edit or a
 * combo selection change calls fireDirty on the main editor, so the owning editor learns of
 * unsaved changes. The two combos are built from one shared array of wrapper items, whose first
 * entry has a null resource and stands for no store. A warning label is added when a named class
 * cannot be loaded from the classpath.
 */
package com.talnoro.ghTester.environment.tasks.tdm.optim;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.environment.tasks.tdm.TestDataManagementActionEditor;
import com.talnoro.ghTester.identity.IdentityStoreEditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OptimConfigurationEditor
{
  private JPanel panel;
  private ScrollingTagAwareTextField optimProxyURL;
  private ScrollingTagAwareTextField serviceRequestFile;
  private ScrollingTagAwareTextField overrideFile;
  private JComboBox keyStoreSelection;
  private JComboBox trustStoreSelection;

  private final TestDataManagementActionEditor mainEditor;
  /**
   * Shared with the caller. It must already hold its restored values before construction, because
   * buildPanel reads each value only once.
   */
  private final OptimConfigurationProperties props;

  /**
   * @param mainEditor the main editor holding this panel
   * @param props the properties to display; the caller is responsible for calling restoreState()
   * @param tagStore the tag datastore - needed for the text fields on this panel
   */
  public OptimConfigurationEditor(TestDataManagementActionEditor mainEditor, OptimConfigurationProperties props, TagDataStore tagStore)
  {
    this.mainEditor = mainEditor;
    this.props = props;
    // buildPanel must run first, because setupListeners attaches to the documents of fields that
    // buildPanel creates. Filling the fields before the listeners exist also keeps the initial
    // setText calls from marking the editor dirty.
    buildPanel(tagStore);
    setupListeners();
  }

  public JPanel getPanel()
  {
    return panel;
  }

  /**
   * Apply the changes made in the GUI to the properties given in the constructor
   */
  public void applyChanges()
  {
    // The proxy URL is passed through IDNUtils encoding here and through decoding in buildPanel,
    // so the stored form and the displayed form convert into each other.
    props.setProxyURL(IDNUtils.encodeHostWithinURI(optimProxyURL.getText()));
    props.setServiceRequestFile(serviceRequestFile.getText());
    props.setOverrideFile(overrideFile.getText());
    // The selection is null when setSelection found no match, and the resource is null for the
    // none entry. Both cases store null, which setKeyStoreId turns into "".
    ComboBoxItem ks = (ComboBoxItem) keyStoreSelection.getSelectedItem();
    if(ks != null && ks.getResource() != null)
    {
      props.setKeyStoreId(ks.getResource().getID());
    }
    else
    {
      props.setKeyStoreId(null);
    }
    ComboBoxItem ts = (ComboBoxItem) trustStoreSelection.getSelectedItem();
    if(ts != null && ts.getResource() != null)
    {
      props.setTrustStoreId(ts.getResource().getID());
    }
    else
    {
      props.setTrustStoreId(null);
    }
  }

  private void buildPanel(TagDataStore tagStore)
  {
    panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

    // Columns are label, 5px gap, stretching field, 5px gap and browse button. Rows are the three
    // field rows with 5px gaps, a 10px gap, the SSL panel, a 20px gap and two trailing rows.
    // Constraints read "col,row" or "col1,row1,col2,row2" for a span.
    double[][] layout = new double[][] {
            {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, TableLayout.FILL}};
    panel.setLayout(new TableLayout(layout));

    panel.add(new JLabel(GHMessages.OptimConfigurationEditor_optimProxy), "0,0");
    optimProxyURL = new ScrollingTagAwareTextField(tagStore);
    optimProxyURL.setText(IDNUtils.decodeHostWithinURI(props.getProxyURL()));
    // Spans columns 2 to 4 because the URL row has no browse button to fill column 4.
    panel.add(optimProxyURL, "2,0,4,0");

    panel.add(new JLabel(GHMessages.OptimConfigurationEditor_serviceRequestFile), "0,2");
    serviceRequestFile = new ScrollingTagAwareTextField(tagStore);
    serviceRequestFile.setText(props.getServiceRequestFile());
    panel.add(serviceRequestFile, "2,2");
    JButton srfBrowse = new JButton(GHMessages.OptimConfigurationEditor_browse1);
    srfBrowse.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        browseFiles(serviceRequestFile);
      }
    });
    panel.add(srfBrowse, "4,2");

    panel.add(new JLabel(GHMessages.OptimConfigurationEditor_override), "0,4");
    overrideFile = new ScrollingTagAwareTextField(tagStore);
    overrideFile.setText(props.getOverrideFile());
    panel.add(overrideFile, "2,4");
    JButton ofBrowse = new JButton(GHMessages.OptimConfigurationEditor_browse2);
    ofBrowse.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        browseFiles(overrideFile);
      }
    });
    panel.add(ofBrowse, "4,4");

    JPanel sslPanel = new JPanel();
    sslPanel.setLayout(new TableLayout(new double[][]  { {TableLayout.PREFERRED, 5, TableLayout.FILL},
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
    sslPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.OptimConfigurationEditor_sslSettings),
            BorderFactory.createEmptyBorder(0, 5, 5, 5)));

    IApplicationModel model = this.mainEditor.getResource().getProject().getApplicationModel();
    // Each item is looked up again as an editable resource and cast, so every item of this type
    // must resolve to an IdentityStoreEditableResource.
    Collection<IApplicationItem> stores = model.getItemsOfType("identity_store_resource");

    // set up the combo box options...
    Object[] storeArray = new Object[stores.size() + 1]; // this also includes <none>

    // The null-resource wrapper displays the none message through ComboBoxItem.toString. With two
    // stores, for example, the array has length 3: slot 0 is none and slots 1 and 2 are the
    // stores.
    storeArray[0] = new ComboBoxItem(null);
    int index = 1;
    for(IApplicationItem item : stores)
    {
      IdentityStoreEditableResource res = (IdentityStoreEditableResource) model.getEditableResource(item.getID());
      storeArray[index++] = new ComboBoxItem(res);
    }
    keyStoreSelection = new JComboBox();
    trustStoreSelection = new JComboBox();
    // Each DefaultComboBoxModel copies the array into its own list and keeps its own selection, so
    // the two combos share wrapper objects but select independently.
    keyStoreSelection.setModel(new DefaultComboBoxModel(storeArray));
    trustStoreSelection.setModel(new DefaultComboBoxModel(storeArray));

    // Initial selections are set before the item listeners are added further down, so loading
    // saved IDs does not fire dirty.
    setSelection(keyStoreSelection, props.getKeyStoreId());
    setSelection(trustStoreSelection, props.getTrustStoreId());

    sslPanel.add(new JLabel(GHMessages.OptimConfigurationEditor_keyStore), "0,0");
    sslPanel.add(keyStoreSelection, "2,0");
    sslPanel.add(new JLabel(GHMessages.OptimConfigurationEditor_trustStore), "0,2");
    sslPanel.add(trustStoreSelection, "2,2");

    panel.add(sslPanel, "0,6,4,6");

    //  warning message if Optim can't be detected on the classpath
    try
    {
      // The class is only looked up and never used here. The panel is built the same way whether
      // or not the lookup succeeds, with only the warning label added on failure.
      Class.forName("com.ibm.nex.runservice.tool.Main");
    }
    catch (ClassNotFoundException e)
    {
      StringBuilder sb = new StringBuilder();
      sb.append("<html>");
      sb.append("<b>").append(GHMessages.OptimConfigurationEditor_Warning).append("</b><br>");
      sb.append(GHMessages.OptimConfigurationEditor_warning);
      sb.append("<br>").append(GHMessages.OptimConfigurationEditor_cfgLibMgr);
      sb.append("</html>");

      panel.add(new JLabel(sb.toString()), "0,10,2,10");
    }

    // A JComboBox sends both a deselect and a select event for one change, so a single user choice
    // can call fireDirty twice.
    keyStoreSelection.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        mainEditor.fireDirty();
      }
    });
    trustStoreSelection.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        mainEditor.fireDirty();
      }
    });

  }

  /**
   * Scans the model for a wrapper whose resource ID equals id and selects it. A blank or null id,
   * or an id with no match, sets the selected item to null, which leaves the combo showing no
   * entry rather than the none entry. For example, id "" skips the loop and clears the selection.
   */
  private void setSelection(JComboBox combo, String id)
  {
    ComboBoxModel model = combo.getModel();
    if(!StringUtils.isBlankOrNull(id))
    {
      for(int i = 0; i < model.getSize(); i++)
      {
        Object option = model.getElementAt(i);
        if(option instanceof ComboBoxItem)
        {
          IdentityStoreEditableResource r = ((ComboBoxItem)option).getResource();
          if(r != null && r.getID().equals(id))
          {
            model.setSelectedItem(option);
            return;
          }
        }
      }
    }
    model.setSelectedItem(null);
  }

  private void setupListeners()
  {
    // Each field gets its own listener. Typing, deleting, attribute changes and text written by
    // browseFiles all mark the editor dirty.
    optimProxyURL.getDocument().addDocumentListener(new TextListener());
    serviceRequestFile.getDocument().addDocumentListener(new TextListener());
    overrideFile.getDocument().addDocumentListener(new TextListener());
  }

  /**
   * The chooser starts on the file named by the field's current text only if that file exists; any
   * failure while checking it is ignored. On approval, the field is replaced by the chosen file's
   * canonical path, which fires the field's document listener.
   */
  private void browseFiles(ScrollingTagAwareTextField field)
  {

    JFileChooser fc = new JFileChooser();
    try
    {
      File f = new File(field.getText());
      if(f.exists())
      {
        fc.setSelectedFile(f);
      }
    }
    catch(Exception e) {}

    int ret = fc.showOpenDialog(panel);
    if(ret == JFileChooser.APPROVE_OPTION)
    {
      try
      {
        field.setText(fc.getSelectedFile().getCanonicalPath());
      }
      catch (Exception e) {}
    }
  }

  private class TextListener implements DocumentListener
  {
    @Override
    public void insertUpdate(DocumentEvent e)
    {
      mainEditor.fireDirty();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
      mainEditor.fireDirty();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
      mainEditor.fireDirty();
    }
  }

  /**
   * Private class to wrap items in the key/trust store combo boxes,
   * showing the full description of the resource as the selector text.
   */
  private static class ComboBoxItem
  {
    private final IdentityStoreEditableResource resource;

    private ComboBoxItem(IdentityStoreEditableResource resource)
    {
      this.resource = resource;
    }

    public IdentityStoreEditableResource getResource()
    {
      return resource;
    }

    @Override
    public String toString()
    {
      // Null is the none entry built first in buildPanel.
      if(resource == null)
      {
        return GHMessages.OptimConfigurationEditor_none;
      }
      return resource.getSelfDescribingDescriptionNoPrefix();
    }
  }
}
