/*
 * Orders probe resources for display: first by the locale-sensitive friendly name of each probe's
 * plugin type, then a default probe ahead of others, then by probe name. TYPE_LABEL_PROVIDER
 * resolves plugin ids through the dictionary plugin repository and is also used for probe display
 * strings.
 */
package com.talnoro.ghTester.probe.ui;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghviewer.dictionary.IDictionaryPlugin;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.Comparator;

public class ProbeResourceComparator implements Comparator<EditableResource> {
    
    public static final NameResolver TYPE_LABEL_PROVIDER = new NameResolver() {

        @Override
        public String getName(String id) {
            IDictionaryPlugin plugin = GHTester.getDictionaryFactory().getPluginRepository().getPlugin(id);
            if(plugin != null) {
                return plugin.getFriendlyName();
            }
            // An id with no plugin falls back to the raw id; String.valueOf turns a null id into
            // "null".
            return String.valueOf(id);
        }
    };

    @Override
    public int compare(EditableResource id1, EditableResource id2) {
        
        // Nulls pass these casts and are handled by the null check below.
        ProbeResource probe1 = (ProbeResource) id1;
        ProbeResource probe2 = (ProbeResource) id2;

        if(probe1 != null && probe2 != null){

            String type1 = TYPE_LABEL_PROVIDER.getName(probe1.getProbeDefinition().getPluginID());
            String type2 = TYPE_LABEL_PROVIDER.getName(probe2.getProbeDefinition().getPluginID());
            int ret = LocaleSensitiveStringComparator.compare(type1, type2);
            if(ret == 0) {
                // probe1 is checked first, so if it is default the result is -1 without looking at
                // probe2.
                if(probe1.isDefaultProbe()) {
                    ret = -1;
                } else if(probe2.isDefaultProbe()) {
                    ret = 1;
                } else {
                    ret = LocaleSensitiveStringComparator.compare(probe1.getProbeName(), probe2.getProbeName());
                }
            }
            
            return ret;
        }
        // If either argument is null the pair counts as equal.
        return 0;
    }

}
