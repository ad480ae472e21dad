/*
 * Mutable ProcessProperties that holds a test template reference, a procedure name and a domain
 * reference, with static save and load to move these to and from a Config tree. The domain and the
 * template are each stored as a named child Config filled by the reference's saveState. The
 * procedure is stored as a string value on the parent config. load looks up the same names, so
 * save and load must use matching keys.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceReference;

public class EditableProcessProperties implements ProcessProperties {

    private ResourceReference m_testTemplate;
    private String m_procedure;
    private ResourceReference m_bpmDomain;

    /**
     * These keys are shared by save and load, and changing one breaks reading configs that were
     * already saved.
     */
    private static final String BPM_DOMAIN = "bpmDomain";
    private static final String BPM_PROCEDURE = "bpmProcedure";
    private static final String BPM_TEMPLATE = "bpmTemplate";


    @Override
    public ResourceReference getTestTemplate() {
        return m_testTemplate;
    }

    @Override
    public String getProcedure() {
        return m_procedure;
    }

    @Override
    public ResourceReference getDomain() {
        return m_bpmDomain;
    }

    public void setTestTemplate(final ResourceReference testTemplate) {
        this.m_testTemplate = testTemplate;
    }

    public void setProcedure(final String procedure) {
        this.m_procedure = procedure;
    }

    public void setDomain(final ResourceReference domainID) {
        this.m_bpmDomain = domainID;
    }

    /**
     * A null procProps writes nothing, and a null domain or template adds no child for it.
     */
    public static void save(final Config config, ProcessProperties procProps) {
        if(procProps != null) {
            if(procProps.getDomain() != null) {
                final Config domainConfig = config.createNew();
                procProps.getDomain().saveState(domainConfig);
                domainConfig.setName(BPM_DOMAIN);
                config.addChild(domainConfig);
            }

            // The procedure is written whether or not the domain and template exist, so load can
            // always read it by this key.
            config.set(BPM_PROCEDURE, procProps.getProcedure());

            if(procProps.getTestTemplate() != null) {
                final Config templateConfig = config.createNew();
                procProps.getTestTemplate().saveState(templateConfig);
                templateConfig.setName(BPM_TEMPLATE);
                config.addChild(templateConfig);
            }
        }
    }

    /**
     * Children that are missing are skipped, so the domain or template stays null when it was not
     * saved.
     */
    public static EditableProcessProperties load(final Config config) {
        final EditableProcessProperties rval = new EditableProcessProperties();

        final Config domainConfig = config.getChild(BPM_DOMAIN);
        if (domainConfig != null) {
            rval.setDomain(ResourceReference.create(domainConfig));
        }

        rval.setProcedure(config.getString(BPM_PROCEDURE));

        final Config templateConfig = config.getChild(BPM_TEMPLATE);
        if (templateConfig != null) {
            rval.setTestTemplate(ResourceReference.create(templateConfig));
        }

        return rval;
    }
}
