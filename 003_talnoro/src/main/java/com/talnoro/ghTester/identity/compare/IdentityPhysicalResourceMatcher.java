/*
 * Decides whether an identity resource matches the username and password in a property map. Only
 * identities whose resource exists and is of USER type can match, and they need user settings with
 * a non-null username. In every other case the result stays false.
 */
package com.talnoro.ghTester.identity.compare;

import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.identity.IdentityEditableResource;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.identity.UserSettings;
import com.talnoro.utils.StringUtils;

import java.util.Map;

public class IdentityPhysicalResourceMatcher implements PhysicalResourceMatcher {

    @Override
    public boolean matches(EditableResource resource, Map<String, Object> resourceProperties) {
        boolean match = false;
        
        if ( resource instanceof IdentityEditableResource ) {
            IdentityEditableResource identity = (IdentityEditableResource) resource;
            IdentityResource ir = identity.getIdentityResource();
            if ( ir != null && ir.getType() == IdentityType.USER ) {
                UserSettings us = ir.getUserSettings();
                // Both values are cast to String, so a non-String value under either key throws
                // ClassCastException.
                String username = (String) resourceProperties.get(IdentityMatcherConstants.PROPERTY_USERNAME);
                String password = (String) resourceProperties.get(IdentityMatcherConstants.PROPERTY_PASSWORD);
                // A missing username in the map never matches, because a non-null stored username
                // is not equal to null.
                if ( us != null && us.getUsername() != null && us.getUsername().equals(username) ) {
                    // The password is compared only after the username agrees, using the project's
                    // StringUtils.equals.
                    match = StringUtils.equals(us.getPassword(), password);
                }
            }
        }
        
        return match;
    }
}
