/*
 * Creates the key provider used to group action results by field. It uses the source node's path
 * as the key, built by MessageProcessingUtils with the identity name provider.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultKeyProvider;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.MessageProcessingUtils;

public class ActionResultsKeyProviderFactory {
    public static ActionResultKeyProvider createMessageFieldNodeKeyProvider() {
        return new ActionResultKeyProvider() {
            @Override
            public String getKey(ActionResult ar) {
                FieldActionObject sourceObject = ar.getSourceObject();
                if (sourceObject instanceof MessageFieldNode) {
                    return MessageProcessingUtils.getPath((MessageFieldNode) sourceObject, NameProvider.IDENTITY);
                }
                // Any other kind of source object gets a null key rather than an exception.
                return null;
            }
        };
    }
}
