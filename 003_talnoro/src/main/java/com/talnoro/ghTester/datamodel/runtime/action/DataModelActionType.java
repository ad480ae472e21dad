/*
 * Lists the three operations a data model action can perform; each constant overrides toString
 * with a localized message, which is the label shown by the editor combo and the technical
 * description.
 */
package com.talnoro.ghTester.datamodel.runtime.action;

import com.talnoro.ghTester.nls.GHMessages;

public enum DataModelActionType {
    INSERT {
        @Override
        public String toString() {
            return GHMessages.DataModelActionType_create;
        }
    },
    UPSERT {
        @Override
        public String toString() {
            return GHMessages.DataModelActionType_updateOrCreate;
        }
    },
    DELETE {
        @Override
        public String toString() {
            return GHMessages.DataModelActionType_delete;
        }
    }
}
