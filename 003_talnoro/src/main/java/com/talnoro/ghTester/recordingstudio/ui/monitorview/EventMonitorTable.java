/*
 * Shows recording studio events in a table whose unselected rows are coloured by the monitor that
 * produced each event. Every cell renderer JTable chooses is wrapped by one shared
 * ColouredTableCellRenderer. Its colour function looks up the row's event in the model and asks
 * the monitor properties for the colours of that event's monitor ID. A popup mouse listener passes
 * popup presses to fixSelection.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateModelIdProperties;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.google.common.base.Function;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class EventMonitorTable extends JTable {
	
	private final ColouredTableCellRenderer m_colouredRenderer;
    
    public EventMonitorTable(final EventTableModel<? extends RecordingStudioEvent> model, final MonitorStateModelIdProperties idProperties) {
        super(model);

        m_colouredRenderer = new ColouredTableCellRenderer(
            new Function<Integer, PairValue<Color, Color>>() {

                @Override
                public PairValue<Color, Color> apply(Integer from) {
                    @SuppressWarnings("unchecked")
                    final EventTableModel<? extends RecordingStudioEvent> model = (EventTableModel<? extends RecordingStudioEvent>)getModel();

                    final String monitorId = model.getElementAt(from).getMonitorId();

                    return idProperties.getColours(monitorId);
                }
            }
        );

        X_setActions();
    }

    
    
    @Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// The shared renderer is re-pointed at this cell's default renderer on each call, so the
		// returned renderer is only valid until the next getCellRenderer call.
		m_colouredRenderer.setDecoratedRenderer(super.getCellRenderer(row, column));
		return m_colouredRenderer;
	}



	private void X_setActions()
    {
        addMouseListener(new PopupAdapter()
        {
            @Override
            protected void popupPressed(MouseEvent e)
            {
                fixSelection(e, EventMonitorTable.this);
            }
        });
    }
}
