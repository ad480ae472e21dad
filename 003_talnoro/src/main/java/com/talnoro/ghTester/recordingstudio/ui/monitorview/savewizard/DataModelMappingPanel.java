/*
 * Provides a wizard panel that steps the user through a list of data model mapping contents, one
 * per panel instance, sharing all state through the WizardContext. On the first visit it merges
 * the sample transactions into transaction templates and fills the "datamodel.mapping.panels" list
 * with one content function per mapping. Later visits reuse that list and read the one-based
 * "datamodel.mapping.index". next() creates a fresh instance of this panel while mappings remain.
 * panelCompleted advances the index and saves the shown content into "entity.model", and back()
 * moves the index down. The nested text provider reads the same attributes to build the banner.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.datamodel.create.GenerateDataModelUtils;
import com.talnoro.ghTester.datamodel.create.TransactionTemplateProducer;
import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.lang.Provider;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.google.common.base.Function;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataModelMappingPanel extends WizardPanel implements BannerTextProviderFactory{
    private final BannerBuilderProvider bannerProvider;
    /**
     * The content currently shown; its save method writes this panel's mappings into the entity
     * model.
     */
    private DataModelMappingPanelContent applyChangesToEntityModel;
    /**
     * One-based position in the mappings list, taken from the context when one has been stored.
     */
    private int index = 1;
    /**
     * Set during initialisation and compared with index in next().
     */
    private int numOfPanels = 0;

    public DataModelMappingPanel(BannerBuilderProvider bannerProvider) {
        this.bannerProvider = bannerProvider;
    }

    public void initialiseFromWizardContext(WizardContext context) {
        final List<Function<EntityModel, DataModelMappingPanelContent>> panels;
        Integer storedIndex = (Integer) context.getAttribute("datamodel.mapping.index");
        // A stored index means the mappings list was built on an earlier visit, so it is reused
        // instead of merging the transactions again.
        if ( storedIndex != null) {
            index = storedIndex.intValue();
            panels = (List<Function<EntityModel, DataModelMappingPanelContent>>)context.getAttribute("datamodel.mapping.panels");
        } else {
            // The empty list goes into the context before being handed to the template processor,
            // so later visits and the banner provider read the same list instance.
            panels = new ArrayList<Function<EntityModel, DataModelMappingPanelContent>>();
            context.setAttribute("datamodel.mapping.panels", panels);
            TransactionTemplateProducer transitions = createTransactionsWithPanels(context, panels);

            context.setAttribute("transaction.templates", transitions);
        }
        // Subtracting one turns the one-based index into a list position; "entity.model" should
        // already be set, as loadEntityModel does.
        DataModelMappingPanelContent content = panels.get(index - 1).apply((EntityModel)context.getAttribute("entity.model"));

        setLayout(new BorderLayout());

        // This panel is itself the BannerTextProviderFactory, so the banner gets its title and
        // text from DataModelMappingPanelTextProvider.
        add(bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);
        add(content.getComponent(), BorderLayout.CENTER);
        applyChangesToEntityModel = content;
        numOfPanels = panels.size();
    }

    private TransactionTemplateProducer createTransactionsWithPanels(WizardContext context, List<? super Function<EntityModel, DataModelMappingPanelContent>> panels) {
        // The template processor built from the list is what fills it with content functions.
        return createTransactions(context, GenerateDataModelUtils.asTemplateProcessor(panels));
    }

    public static TransactionTemplateProducer createTransactionsWithoutPanels(WizardContext context) {
        // A null processor merges transactions without producing any mapping panels.
        return createTransactions(context, null);
    }

    private static TransactionTemplateProducer createTransactions(WizardContext context, final GenerateDataModelUtils.TemplateProcessor templateProcessor) {
        Project project = (Project) context.getAttribute("project");
        // Sample transactions and the model name are passed as providers, so they are read from
        // the context only when the merge asks for them.
        return GenerateDataModelUtils.mergeTransactions(project, buildSampleTransactions(context), getDataModelName(context), templateProcessor);
    }

    private static Provider<Map<MonitorData, List<Transaction>>> buildSampleTransactions(final WizardContext context) {
        return new Provider<Map<MonitorData,List<Transaction>>>() {

            @Override
            public Map<MonitorData, List<Transaction>> get() {
                 // TreeMap keeps the monitor data sorted by name
                 Map<MonitorData, List<Transaction>> map = new TreeMap<MonitorData, List<Transaction>>(MonitorData.Comparators.BYNAME);

                // Artifacts whose monitor data match by name have their transactions appended to
                // one list; two such artifacts with two and one transactions give one key holding
                // three.
                for (ArtifactProvider.Artifact artifact : ArtifactProvider.getArtifacts(context)) {
                    for (Transaction group : artifact.getTransactions()) {
                        MonitorData monitorData = artifact.getMonitorData();
                        List<Transaction> transactions = map.get(monitorData);
                        if (transactions == null) {
                            transactions = new ArrayList<Transaction>();
                            map.put(monitorData, transactions);
                        }
                        transactions.add(group);
                    }
                }
                return map;
            }
        };
    }

    private static Provider<String> getDataModelName(final WizardContext context) {
        return new Provider<String>() {

            @Override
            public String get() {
                return (String) context.getAttribute("datamodel.name");
            }
        };
    }

    /**
     * Next is always offered; next() decides which panel follows.
     */
    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean validateNext(List<String> messages) {
        return true;
    }

    @Override
    public WizardPanel next() {
        // With three mappings, index 2 opens another instance of this panel and index 3 moves on
        // to whatever panel the header transform check returns.
        if (numOfPanels > index) {
            return getWizardContext().getWizardPanelProvider()
                    .createNewPanel(RecordingStudioWizard.WizardPanels.DATA_MODEL_MAPPING_PANEL.name());
        }
        return RecordingStudioWizardUtils.getHeaderTransformWizardPanelIfNeeded( getWizardContext() );
    }

    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(List<String> messages) {
        return true;
    }

    @Override
    public void back() {
        // The index never drops below 1, so backing off the first mapping leaves it unchanged.
        if (index > 1) {
            getWizardContext().setAttribute("datamodel.mapping.index", index - 1);
        }
    }

    @Override
    protected void panelCompleted() {
        // The next instance of this panel reads index + 1 from the context and so shows the
        // following mapping.
        getWizardContext().setAttribute("datamodel.mapping.index", index + 1);
        applyChangesToEntityModel.save((EntityModel) getWizardContext().getAttribute("entity.model"));
    }

    public static void loadEntityModel(WizardContext context) {
        // Without a model name the wizard starts from an empty entity model; with one, the named
        // model is read from the project root.
        String modelName = (String) context.getAttribute("datamodel.name");
        if (modelName != null) {
            Project project = (Project)context.getAttribute("project");
            context.setAttribute("entity.model", 
                    new EntityModel(ModelIOs.readModel(ModelIOs.openNamedModelStream(project.getRoot(), modelName, false))));
        } else {
            context.setAttribute("entity.model", new EntityModel(Collections.emptySet()));
        }
    }

    @Override
    public MappingPanelBannerTextProvider create() {
        return new DataModelMappingPanelTextProvider();
    }

    /**
     * Being static, this provider cannot see the panel's fields, so it reads the mappings list and
     * entity model from the context on every call.
     */
    private static class DataModelMappingPanelTextProvider extends MappingPanelBannerTextProvider {
        @Override
        protected String getStorageUnit() {
            return GHMessages.DataModelMappingPanel_StorageUnit;
        }

        @Override
        protected String getStorageUnitPlural() {
            return GHMessages.DataModelMappingPanel_StorageUnitPlural;
        }

        @Override
        protected String getStorageType() {
            return GHMessages.DataModelMappingPanel_StorageType;
        }

        @Override
        protected int getSequenceNumber(int panelNumber, WizardContext context) {
            return getPanelContent(panelNumber, context).getSequenceNumber();
        }

        @Override
        protected MonitorData getMonitorData(int panelNumber, WizardContext context) {
            return getPanelContent(panelNumber, context).getMonitorData();
        }

        /**
         * Each call applies the stored function again, so the content is rebuilt against the
         * current entity model rather than cached.
         */
        private DataModelMappingPanelContent getPanelContent(int panelNumber, final WizardContext context) {
            List<Function<EntityModel, DataModelMappingPanelContent>> panels = (List<Function<EntityModel,DataModelMappingPanelContent>>) context.getAttribute("datamodel.mapping.panels");

            return panels.get(panelNumber - 1).apply((EntityModel)context.getAttribute("entity.model"));
        }

        @Override
        protected String getPanelNumberAttributeName() {
            return "datamodel.mapping.index";
        }

        @Override
        protected int getTotalNumberOfPanels(WizardContext context) {
            return ((Collection)context.getAttribute("datamodel.mapping.panels")).size();
        }

        @Override
        protected boolean isRequestReply(int panelNumber, WizardContext context) {
            return false;
        }
    }
}
