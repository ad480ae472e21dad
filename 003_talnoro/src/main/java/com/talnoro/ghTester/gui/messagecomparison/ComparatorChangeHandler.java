/*
 * Decides what happens to edits made on a message comparator's expected side before they are kept
 * or lost. Both public entry points first scan the provider for any data source whose expected
 * handler reports a change, and they do nothing when none has changed. keepAllChanges passes the
 * edits on without asking. handleChanges asks the user, through a single-item dialog or a
 * multi-item dialog depending on how many data sources the provider holds. The chosen option then
 * goes through handleUserOption, which hands keep-type options to RepairPropagator, and the field
 * update context is flagged afterwards unless the user cancelled.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.utils.GenericSaveItemsDialog;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagerepair.RepairPropagator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.genericGUI.PreferenceUpdatingDialog;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ComparatorChangeHandler {

    /**
     * Result of handleChanges: CANCELLED only when the user picked CANCEL, and HANDLED otherwise,
     * including when nothing had changed or the user discarded the edits.
     */
    enum Changes {
        HANDLED,
        CANCELLED;
    }

    /**
     * Propagates the edits with the option from getChangesApplication, which is SAVE, without
     * showing a dialog; the context is flagged whenever at least one data source changed.
     */
    public static void keepAllChanges( ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider, Window parent, IWorkbenchWindow wbWindow, FieldUpdateContext fieldUpdateContext) {
        if( hasChanges( dataSourceProvider)) {
            handleUserOption( getChangesApplication( dataSourceProvider.getCurrent()), dataSourceProvider, wbWindow, parent, fieldUpdateContext);
            fieldUpdateContext.flagUpdated();
        }
    }

    /**
     * Returns HANDLED at once when no data source has changed; with one data source the
     * single-change dialog is shown, and with more the selection dialog.
     */
    static Changes handleChanges( ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider, Window parent, IWorkbenchWindow wbWindow, FieldUpdateContext fieldUpdateContext) {
        Changes changes = Changes.HANDLED;

        if( hasChanges(dataSourceProvider)) {
            if( dataSourceProvider.size() == 1) {
                changes = handleUserOption( showSingleExpectedChangeDialog( dataSourceProvider.getCurrent(), parent), dataSourceProvider, wbWindow, parent, fieldUpdateContext);
            }
            else if( dataSourceProvider.size() > 1) {
                changes = handleUserOption( showMultipleExpectedChangeDialog( dataSourceProvider, parent), dataSourceProvider, wbWindow, parent, fieldUpdateContext);
            }

            // Flagging only on HANDLED leaves the context untouched when the user backs out, so a
            // CANCELLED result means nothing was recorded.
            if( changes == Changes.HANDLED) {
                fieldUpdateContext.flagUpdated();
            }
        }

        return changes;
    }

    /**
     * Ignores its argument and always answers SAVE, so every apply-or-save string choice in this
     * class resolves to the save wording.
     */
    private static CommonUserOption getChangesApplication( ComparatorDataSource<?> dataSource) {
        return CommonUserOption.SAVE;
    }

    /**
     * When the "Workspace.Comparison.ApplyChanges" preference is true, the user is not asked and
     * SAVE is returned; otherwise the option picked in the dialog is returned.
     */
    private static CommonUserOption showSingleExpectedChangeDialog( final ComparatorDataSource<?> dataSource, Window parent) {
        CommonUserOption userResponse;
        if( isApplyAutomatically()) {
            userResponse = getChangesApplication( dataSource);
        }
        else {
            // Gives the dialog a "do this always" choice; calling update stores the preference as
            // true, so later calls take the automatic branch above.
            PreferenceUpdatingDialog.PreferenceUpdater preferenceUpdater = new PreferenceUpdatingDialog.PreferenceUpdater() {
                @Override
                public void update() {
                    WorkspacePreferences.getInstance().setPreference( "Workspace.Comparison.ApplyChanges", true);
                }

                @Override
                public String getToolTip() {
                    return GHMessages.ComparatorChangeHandler_thisWillUpdate;
                }

                @Override
                public String getMessage() {
                    return selectStringForChangesApplication( GHMessages.ComparatorChangeHandler_alwaysApplyChanges, GHMessages.ComparatorChangeHandler_alwaysSaveChanges, dataSource);
                }
            };

            // The dialog's buttons come from getOptions: SAVE, DISCARD and CANCEL, in that order.
            PreferenceUpdatingDialog dialog = new PreferenceUpdatingDialog( parent, buildDialogComponent( dataSource), preferenceUpdater, getOptions( dataSource));

            dialog.show();

            userResponse = (CommonUserOption)dialog.getUserResponse();
        }

        return userResponse;
    }

    /**
     * Lists only the action definitions of changed data sources, each labelled as its display
     * type, a space, then its technical description. Cancelling returns CANCEL and leaves the
     * provider as it was; otherwise the provider is trimmed to the ticked items and SAVE is
     * returned.
     */
    private static CommonUserOption showMultipleExpectedChangeDialog( ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider, Window parent) {
        GenericSaveItemsDialog<ActionDefinition> dialog = new GenericSaveItemsDialog<ActionDefinition>( getDirtyItems( dataSourceProvider),
                                                                                                        selectStringForChangesApplication( GHMessages.ComparatorChangeHandler_applyChanges, GHMessages.ComparatorChangeHandler_saveChanges, dataSourceProvider.getCurrent()),
                                                                                                        GHMessages.ComparatorChangeHandler_changesArePending,
                                                                                                        selectStringForChangesApplication( GHMessages.ComparatorChangeHandler_pleaseSelectThoseToApply, GHMessages.ComparatorChangeHandler_pleaseSelectThoseToSave, dataSourceProvider.getCurrent()),
                                                                                                        new GenericSaveItemsDialog.ItemNameGetter<ActionDefinition>() {
                                                                                                            @Override
                                                                                                            public String get(ActionDefinition item) {
                                                                                                                return item.getDisplayType() + " " + item.getTechnicalDescription();
                                                                                                            }
                                                                                                        }, parent);
        dialog.show();
        if( dialog.wasCancelled()) {
            return CommonUserOption.CANCEL;
        }

        // Runs before the option is returned, so the later propagation receives a provider holding
        // only the kept items.
        filterDiscardedChanges( dataSourceProvider, dialog.getItemsToSave());
        return getChangesApplication( dataSourceProvider.getCurrent());
    }

    /**
     * Removes through the provider's own iterator, so the provider itself shrinks. Matching uses
     * List.contains, which relies on equals on ActionDefinition. Data sources that never changed
     * were not listed in the dialog, so they are removed too.
     */
    private static void filterDiscardedChanges(ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider, List<ActionDefinition> itemsToSave) {
        for (Iterator<ComparatorDataSource<ActionDefinition>> it = dataSourceProvider.iterator(); it.hasNext(); ) {
            ComparatorDataSource<ActionDefinition> ds = it.next();
            if( !itemsToSave.contains( ds.getExpectedHandler().getActionDefinition())) {
                it.remove();
            }
        }
    }

    private static List<ActionDefinition> getDirtyItems(ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider) {
        List<ActionDefinition> dataSources = new ArrayList<ActionDefinition>();
        for (ComparatorDataSource<ActionDefinition> ds : dataSourceProvider) {
            if( ds.getExpectedHandler().hasChanged()) {
                dataSources.add( ds.getExpectedHandler().getActionDefinition());
            }
        }
        return dataSources;
    }

    /**
     * APPLY, APPLY_AND_RELOAD and SAVE are all passed to RepairPropagator together with the option
     * itself. DISCARD does nothing here and still counts as HANDLED, as does any option not
     * listed.
     */
    private static Changes handleUserOption(CommonUserOption option,  ComparatorDataSourceProvider<?> dataSourceProvider, IWorkbenchWindow wbWindow, Component parent, FieldUpdateContext fieldUpdateContext) {
        switch( option) {
            case APPLY:
            case APPLY_AND_RELOAD:
            case SAVE:
                RepairPropagator.propagateComparatorChanges( option, dataSourceProvider, wbWindow, parent, fieldUpdateContext);
                break;
            case DISCARD:
                break;
            case CANCEL:
                return Changes.CANCELLED;
        }

        return Changes.HANDLED;
    }

    /**
     * Returns true as soon as one expected handler reports a change; an empty provider yields
     * false.
     */
    private static boolean hasChanges(final ComparatorDataSourceProvider<?> dataSourceProvider) {
        for ( final ComparatorDataSource<?> dataSource : dataSourceProvider) {
            if( dataSource.getExpectedHandler().hasChanged()) {
                return true;
            }
        }
        return false;
    }

    private static PreferenceUpdatingDialog.UserOption[] getOptions(final ComparatorDataSource<?> dataSource) {
        return new PreferenceUpdatingDialog.UserOption[] { getChangesApplication( dataSource), CommonUserOption.DISCARD, CommonUserOption.CANCEL};
    }

    private static JComponent buildDialogComponent(final ComparatorDataSource<?> dataSource) {
        return new JLabel( GHMessages.ComparatorChangeHandler_youHaveMadeChanges);
    }



    private static boolean isApplyAutomatically() {
        return WorkspacePreferences.getInstance().getPreference( "Workspace.Comparison.ApplyChanges", false);
    }

    /**
     * APPLY or APPLY_AND_RELOAD selects onApply and any other option selects onSave. Because
     * getChangesApplication is fixed at SAVE, alwaysSaveChanges is chosen over alwaysApplyChanges,
     * for example.
     */
    private static String selectStringForChangesApplication( String onApply, String onSave, ComparatorDataSource<?> dataSource) {
        CommonUserOption option = getChangesApplication( dataSource);
        return (option == CommonUserOption.APPLY || option == CommonUserOption.APPLY_AND_RELOAD) ? onApply : onSave;
    }
}
