/*
 * Holds the two comparison models for one message, one for the header and one for the body. Each
 * model is built by merging a left and a right tree through MessageComparisonEngine with the same
 * context, project, category and repeating-node flag. As a QuickFixListener, it sends each repair
 * event to the model for the tree section the event names. It also registers a status listener on
 * both models, so one listener hears about either part.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.project.core.Project;

public class MessageComparisonModels implements QuickFixListener {

    private final ComparisonModel m_headerModel;

    private final ComparisonModel m_bodyModel;

    /**
     * Private, so instances come only from buildComparisonModels.
     */
    private MessageComparisonModels(ComparisonModel headerModel, ComparisonModel bodyModel) {
        this.m_headerModel = headerModel;
        this.m_bodyModel = bodyModel;
    }

    public static final MessageComparisonModels buildComparisonModels(MessageFieldNode leftHeader, MessageFieldNode leftBody,
                                                                      MessageFieldNode rightHeader, MessageFieldNode rightBody,
                                                                      FieldActionProcessingContext context, Project project,
                                                                      FieldActionCategory leftCategory, boolean processRepeatingNodes) {
        ComparisonModel headerModel = MessageComparisonEngine.merge(leftHeader, rightHeader, context, project, leftCategory, processRepeatingNodes);
        ComparisonModel bodyModel = MessageComparisonEngine.merge(leftBody, rightBody, context, project, leftCategory, processRepeatingNodes);
        return new MessageComparisonModels(headerModel, bodyModel);
    }

    public ComparisonModel getHeaderModel() {
        return this.m_headerModel;
    }

    public ComparisonModel getBodyModel() {
        return this.m_bodyModel;
    }

    @Override
    public void repairCommandPerformed(QuickFixEvent event) {
        // Only HEADER reaches the header model; any other section value, whatever it is, goes to
        // the body model.
        if (event.getSource().getRepairedTreeSection() == Parts.HEADER) {
            this.m_headerModel.repairCommandPerformed(event);
        } else {
            this.m_bodyModel.repairCommandPerformed(event);
        }
    }

    /**
     * The same listener object is added to both models, so it can receive status events from each.
     */
    public void addComparisonModelStatusListener(ComparisonModelListener listener) {
        this.m_headerModel.addComparisonModelStatusListener(listener);
        this.m_bodyModel.addComparisonModelStatusListener(listener);
    }
}
