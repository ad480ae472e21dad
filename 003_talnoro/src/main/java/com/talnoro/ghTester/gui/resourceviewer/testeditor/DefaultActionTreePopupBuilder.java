/*
 * Fills the action tree's popup menu for one test editor, where each create*MenuItem override
 * appends a single action or submenu to the base class's popup. Most items are plain actions bound
 * to the editor. Two of them are built from the toolbox category named by the editor's registry
 * type. The New menu lists creatable actions, grouped by descriptor group name, with the groups
 * sorted locale-sensitively and the messaging group placed first. The change-type menu offers only
 * the types that ActionMorpher can convert the whole selection into, and it is disabled when there
 * are none.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.eclipse.swt.widgets.Menu;
import com.talnoro.ghTester.design.ui.componentview.actions.testdata.OpenOrCreateTestDataAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.actionconverter.ActionMorpher;
import com.talnoro.ghTester.gui.toolbox.ToolBox;
import com.talnoro.ghTester.gui.toolbox.ToolBoxItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.toolbox.TestActionsToolboxProvider;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JMenu;

/**
 * The default popup builder for {@link TestEditor test editor}s.
 *
 */
public class DefaultActionTreePopupBuilder extends ActionTreePopupBuilder {

   /**
    * Every menu action built here is bound to this editor and works on its controller's current
    * selection.
    */
   private final TestEditor<? extends TestDefinition> testEditor;
   
   /**
    * The test node being interacted with.
    */
   private final TestNode testNode;

   /**
    * Constructs the default popup builder for the given {@link TestEditor test editor}.
    * <p>
    * The specified test node is the node which this popup menu is for.
    *
    * @param testEditor
    *           The test editor which to construct the popup menu for.
    * @param testNode
    *           The node which this menu is concerned with.
    */
   public DefaultActionTreePopupBuilder(final TestEditor<? extends TestDefinition> testEditor, final TestNode testNode, MouseEvent mouseEvent) {
      super();
      this.testEditor = testEditor;
      this.testNode = testNode;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createNewActionMenuItem()
    */
   @Override
   public void createNewActionMenuItem() {
      getPopupMenu().add(createNewActionMenu());
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createOpenMenuItem()
    */
   @Override
   public void createOpenMenuItem() {
      // Takes the controller's selection when the menu is built, not when the item is clicked.
      getPopupMenu().add( new TestEditorOpenAction(testEditor, testEditor.getController().getSelectedNodes() ) );
   }

   @Override
   public void createOpenLinkedMessageMenuItem() {
      getPopupMenu().add( new OpenLinkedMessageAction(testEditor) );
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createOpenOrCreateTestDataActionMenuItem()
    */
   @Override
   public void createOpenOrCreateTestDataActionMenuItem() {
      getPopupMenu().add( new OpenOrCreateTestDataAction(testEditor) );
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createAddMessageCaseMenuItem()
    */
   @Override
   public void createAddMessageCaseMenuItem() {
      getPopupMenu().add( new AddMessageCaseAction(testEditor) );
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createPassPathMenuItem()
    */
   @Override
   public void createPassPathMenuItem() {
      getPopupMenu().add( new PassPathAction(testEditor) );
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createFailurePathMenuItem()
    */
   @Override
   public void createFailurePathMenuItem() {
      getPopupMenu().add( new FailurePathAction(testEditor) );
   }

   @Override
   public void createEnabledSelectedMenuItem() {
      getPopupMenu().add( new EnabledSelectedAction(testEditor) );
   }

   @Override
   public void createDisableSelectedMenuItem() {
      getPopupMenu().add( new DisableSelectedAction(testEditor) );
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createDeleteMenuItem()
    */
   @Override
   public void createDeleteMenuItem() {
      getPopupMenu().add( new DeleteAction(testEditor) );
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createRenameMenuItem()
    */
   @Override
   public void createRenameMenuItem() {
      getPopupMenu().add( new RenameAction(testEditor) );
   }

   @Override
   public void createChangeActionTypeMenuItem() {
      getPopupMenu().add( createChangeActionTypeMenu() );
   }

   @Override
   public void createCutMenuItem() {
      getPopupMenu().add( new CutAction(testEditor) );
   }
   
   @Override
   public void createCopyMenuItem() {
      getPopupMenu().add( new CopyAction(testEditor) );
   }
   
   @Override
   public void createPasteMenuItem() {
      getPopupMenu().add( new PasteAction(testEditor) );
   }
   
   @Override
   public void createMoveUpMenuItem() {
      getPopupMenu().add( new MoveUpAction(testEditor) );
   }
   
   @Override
   public void createMoveDownMenuItem() {
      getPopupMenu().add( new MoveDownAction(testEditor) );
   }

   @Override
   public void createShowTagDataStoreMenuItem() {
       // Reads the tag data store frame provider from the editor instead of passing the editor
       // itself.
       getPopupMenu().add(new ShowTagDataStoreAction(testEditor.getTagDataStoreFrameProvider()));
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder#createSeparator()
    */
   @Override
   public void createSeparator() {
      getPopupMenu().addSeparator();
   }

   /**
    * Creates the "New Action" menu, with the toolbox actions grouped into
    * sub-menus.
    * 
    * @return The "new action" menu.
    */
   private JMenu createNewActionMenu() {
      JMenu actionsMenu = new JMenu( GHMessages.DefaultActionTreePopupBuilder_new );
      actionsMenu.setIcon(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/nextaction.png"));

      // Maps each group name to its submenu so every group is created once, however many items it
      // holds.
      Map<String, Menu> groups = new HashMap<>();
      for ( ToolBoxItem i : ToolBox.getInstance().getCategory(testEditor.getActionDefinitionRegistryType().name())) {
         final EditableResourceFactory template = i.getFactory();

         ResourceTemplateMenuItem item = new ResourceTemplateMenuItem( template, testEditor.getResource() );
         // Each click creates a fresh resource from the template, so repeated clicks add separate
         // actions.
         item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               ActionDefinition ad = (ActionDefinition) item.createResource();
               TestActionsToolboxProvider.addResource(ad, testEditor);
            }
         });
         // A throwaway instance, used only to ask whether this type is supportedInActionTreeOnly.
         ActionDefinition newActionDefinition = (ActionDefinition) item.createResource();
         ActionDefinition sourceActionDefinition = null;
         // The cast fails when the clicked node's resource is not an ActionDefinition; the catch
         // swallows any exception and leaves the source null.
         try{
            sourceActionDefinition = (ActionDefinition)testNode.getResource();
         }catch(Exception ex){
         }
         // The item is shown when there is no source action, when the source is in the action
         // tree, or when the new type is not limited to the action tree. As a result,
         // action-tree-only types are hidden for nodes outside the action tree.
         if (sourceActionDefinition == null || 
             testEditor.getResource().isInActionTree(sourceActionDefinition) || 
             !newActionDefinition.supportedInActionTreeOnly()){

            EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor( item.getTemplate().getType(), "default.descriptor" ); //$NON-NLS-1$
            String groupName = descriptor.getGroupName();
            Menu groupMenu;
            // The first item of a group creates its submenu and attaches it to the New menu; later
            // items of that group reuse it.
            if( !groups.containsKey( groupName ) ) {
               groupMenu = new Menu( groupName );
               groups.put( groupName, groupMenu );
               actionsMenu.add( groupMenu );
            }
            else {
               groupMenu = groups.get( groupName );
            }
            groupMenu.add( item );
         }
      }
      
      // Need the list to be in sorted order
      List<Menu> groupMenus = new ArrayList<>(groups.values());
      // Groups are ordered by their menu text using the locale-aware comparison.
      Collections.sort(groupMenus, new Comparator<Menu>(){
         @Override
         public int compare(Menu o1, Menu o2) {
            return LocaleSensitiveStringComparator.compare(o1.getText(), o2.getText());
         }});
      
      //put the messaging menu at the top of the list 
      Iterator<Menu> it =  groupMenus.iterator();
      Menu temp = null;
      while(it.hasNext()){
         temp = it.next();
         if (temp.getText().equals(ActionDefinition.GROUP_NAME_MESSAGING)){
            groupMenus.remove(temp);
            groupMenus.add(0, temp);
            break;
         }
      }

      for (Menu menu : groupMenus) {
         actionsMenu.add(menu);
      }
      return actionsMenu;
   }

   private JMenu createChangeActionTypeMenu() {
      JMenu changeTypeMenu = new JMenu(GHMessages.DefaultActionTreePopupBuilder_changeActionType);

      // Removes duplicate types, so three selected nodes of two types give two entries for the
      // conversion lookup.
      Set<String> uniqueActions = new HashSet<>();
      List<TestNode> selectedNodes = new ArrayList<>();
      for(TestNode node : testEditor.getController().getSelectedNodes()) {
         uniqueActions.add(node.getResource().getType());
         selectedNodes.add(node);
      }
      ActionMorpher am = new ActionMorpher();
      // Only target types that ActionMorpher reports as possible for this set of selected types
      // become menu entries.
      final Set<String> posConvs = am.getPossibleConversions(uniqueActions.toArray(new String[uniqueActions.size()]));
      
      final Map<String, Map<String, ChangeActionTypeAction>> changeActions = initChangeActionMap();
      
      // step through the tool box category
      createChangeActions(selectedNodes, am, posConvs, changeActions);
      
      buildMenu(changeTypeMenu, changeActions);
      // if the menu has no items, disable it
      changeTypeMenu.setEnabled(changeTypeMenu.getItemCount() != 0);
      return changeTypeMenu;
   }

   private void buildMenu(JMenu changeTypeMenu,
         final Map<String, Map<String, ChangeActionTypeAction>> changeActions) {
      // Built the menu structure here
      if ( changeActions.size() > 1 ) {
         for( String group : changeActions.keySet() ) {
            JMenu groupMenu = new JMenu( group );
            Map<String, ChangeActionTypeAction> actions = changeActions.get( group );
            // The inner TreeMap yields actions in display-type order.
            for( ChangeActionTypeAction changeActionTypeAction : actions.values() ) {
               groupMenu.add( changeActionTypeAction );
            }
            changeTypeMenu.add( groupMenu );
         }
      }
      else {
         // No need to add the groups
         for( String key : changeActions.keySet() ) {
            Map<String, ChangeActionTypeAction> set = changeActions.get( key );
            for( ChangeActionTypeAction action : set.values() ) {
               changeTypeMenu.add( action );
            }
         }
      }
   }

   private void createChangeActions(List<TestNode> selectedNodes, ActionMorpher am, 
            final Set<String> posConvs, Map<String, Map<String, ChangeActionTypeAction>> changeActions) {
      for ( ToolBoxItem i : ToolBox.getInstance().getCategory(testEditor.getActionDefinitionRegistryType().name())) {
         EditableResourceFactory template = i.getFactory();

         // Templates whose type is not a possible conversion are skipped. Every created action
         // shares the same selectedNodes list and morpher.
         if ( posConvs.contains( template.getType() ) ) {
            EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor( template.getType(), "default.descriptor" ); //$NON-NLS-1$

            Map<String, ChangeActionTypeAction> group = changeActions.get( descriptor.getGroupName() );
            if ( group == null ) {
               group = new TreeMap<String, ChangeActionTypeAction>();
               changeActions.put( descriptor.getGroupName(), group );
            }
            // Keyed by display type, so a later template with the same display type in the same
            // group replaces the earlier one.
            group.put( descriptor.getDisplayType(), new ChangeActionTypeAction(testEditor, template, descriptor, selectedNodes, am) );
         }
      }
   }

   private TreeMap<String, Map<String, ChangeActionTypeAction>> initChangeActionMap() {
       //Sort the menu nodes ensuring that messaging is at the top and then alphabetically
       return new TreeMap<String, Map<String, ChangeActionTypeAction>>(new Comparator<String>() {
          @Override
          public int compare(String o1, String o2) {
             // Equal names return 0, which lets the TreeMap hold one entry per group.
             // GROUP_NAME_MESSAGING sorts before every other name, and the rest follow the
             // locale-sensitive comparison.
             if (o1.equals(o2)){
                return 0;
             }
             if (o1.equals(ActionDefinition.GROUP_NAME_MESSAGING)){
                return -1;
             }
             if (o2.equals(ActionDefinition.GROUP_NAME_MESSAGING)){
                return 1;
             }
             return LocaleSensitiveStringComparator.compare(o1, o2);
          }});
   }
}
