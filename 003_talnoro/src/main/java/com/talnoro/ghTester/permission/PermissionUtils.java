package com.talnoro.ghTester.permission;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.permission.type.EnvironmentPermissionType;
import com.talnoro.ghTester.permission.type.ResourcePermissionType;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.User;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

/**
 * Static checks that map UI actions onto the current user's permissions.
 */
public class PermissionUtils {
    
    /**
     * These perspective permission ids are compared as plain strings, so each must equal the id
     * the matching perspective type reports.
     */
    private static final String ARCHITECURE_SCHOOL_PERMISSION_TYPE_ID = "com_talnoro_ghTester_permission_type_perspective_ArchitecturePerspectivePermissionType_id";
    private static final String TEST_FACTORY_PERMISSION_TYPE_ID = "com_talnoro_ghTester_permission_type_perspective_TestFactoryPerspectivePermissionType_id";
    private static final String TEST_LAB_PERMISSION_TYPE_ID = "com_talnoro_ghTester_permission_type_perspective_TestLabPerspectivePermissionType_id";
    
    public static boolean permittedToRun() {
        // Test runs need VIEW on the Test Lab perspective. No specific resource is passed.
        return CurrentUser.getInstance().get().isPermitted(null, PermissionCategory.VIEW, TEST_LAB_PERMISSION_TYPE_ID);
    }
    
    /**
     * Used to determine whether export actions are enabled.
     * @return true if the current user can view the Architecture && TestFactory perspectives, false otherwise.
     */
    public static boolean permittedToExport() {
        User user = CurrentUser.getInstance().get();
        if (user.isPermitted(null, PermissionCategory.VIEW, ARCHITECURE_SCHOOL_PERMISSION_TYPE_ID)
                && user.isPermitted(null, PermissionCategory.VIEW, TEST_FACTORY_PERMISSION_TYPE_ID)) {
            return true;
        }
        return false;
    }
    
    /**
     * Used to determine whether import actions are enabled.
     * @return true if the current user can view the Architecture && TestFactory perspectives, delete resources,
     * and modify and create environments, false otherwise.
     */
    public static boolean permittedToImport() {
        User user = CurrentUser.getInstance().get();
        // Import needs everything export needs plus resource delete and environment modify and
        // create. The && chain stops at the first denial.
        if (user.isPermitted(null, PermissionCategory.VIEW, ARCHITECURE_SCHOOL_PERMISSION_TYPE_ID)
                && user.isPermitted(null, PermissionCategory.VIEW, TEST_FACTORY_PERMISSION_TYPE_ID)
                && user.isPermitted(null, PermissionCategory.DELETE, ResourcePermissionType.ID)
                && user.isPermitted(null, PermissionCategory.MODIFY, EnvironmentPermissionType.ID)
                && user.isPermitted(null, PermissionCategory.CREATE, EnvironmentPermissionType.ID)) {
            return true;
        }
        return false;
    }

    /**
     * Shows a warning dialog which notifies the user that an operation(ex.test run) was not executed
     * because they do not have the permission.
     */
    public static void showExecutePermissionsDialog() {
        // Needs an active workbench window, whose frame is used as the dialog's parent.
        GeneralGUIUtils.showWarning(GHMessages.PermissionUtils_currentUserDoesNotHavePermission, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
    }
}
