/*
 * Builds a schedule editor: a combo box of scheduling kinds above a card panel with one editor per
 * kind, with the repeating kinds offered only when allowRepeating is set. Each kind object is the
 * combo item, builds its own card and produces the ScheduleInfo, and its toString gives both the
 * combo label and the card name. Choosing a kind flips the card and pushes a freshly computed
 * ScheduleInfo to the registered listeners. Repeating kinds put a cron expression into the repo
 * string, Base64-encoded with '/' and '+' swapped for '_' and '-'. The one-off kind stores epoch
 * milliseconds instead.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testexecution.model.ScheduleInfo;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.michaelbaranov.microba.calendar.DatePicker;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.codec.binary.Base64;

public class SchedulePanel extends JPanel
implements ItemListener {
	private static final long serialVersionUID = 2037134498145745054L;
	/**
	 * getComponent creates controls that setEnabled and the one-off kind's getScheduleInfo read,
	 * so the constructor calls it on every kind first.
	 */
	private interface SchedulingType {
		public abstract JComponent getComponent(JComponent parent);
		public abstract ScheduleInfo getScheduleInfo();
		public abstract void setEnabled( boolean enabled );
	}
	private final JComboBox m_schedulingType;
	private final JPanel m_schedulingCards;
	private final ArrayList<SchedulingChangedListener> m_listeners = new ArrayList<SchedulingChangedListener>();
	/**
	 * Kinds in combo order; the one-off kind is first, so it is the initial selection.
	 */
	private final SchedulingType[] types;
	private final Project project;

	public SchedulePanel(final boolean allowRepeating, final Project project) {
		super( new BorderLayout() );
		this.project = project;
		setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );

		if (allowRepeating) {
			types = new SchedulingType[] { new oncePane(), new daily(), new customRepeatType() };
		} else {
			types = new SchedulingType[] { new oncePane() };
		}

		m_schedulingType = new JComboBox( types );
		m_schedulingType.setEditable(false);
		m_schedulingType.addItemListener( this );
		add( m_schedulingType, BorderLayout.NORTH );

		m_schedulingCards = new JPanel( new CardLayout() );

		for ( final SchedulingType item : types )
			m_schedulingCards.add( item.toString(), item.getComponent( this ) );

		add( m_schedulingCards, BorderLayout.CENTER );
	}

	@Override
	public void itemStateChanged( final ItemEvent evt ) {
		final CardLayout cl = (CardLayout)(m_schedulingCards.getLayout());
		// JComboBox sends DESELECTED for the old item before SELECTED for the new one, so the card
		// shown last is the new selection.
		cl.show( m_schedulingCards, ( (SchedulingType)evt.getItem() ).toString() );
		// Listeners get the schedule of the current selection, not of evt.getItem().
		fireScheduleStateChanged();
	}
	@Override
	public void setEnabled( final boolean enabled ) {
		m_schedulingType.setEnabled( enabled );
		final SchedulingType selection = (SchedulingType)m_schedulingType.getSelectedItem();
		// Only the selected kind is toggled; hidden cards keep whatever enabled state they had.
		selection.setEnabled( enabled );
	}
	public void addSchedulingChangedListener( final SchedulingChangedListener listener ) {
		m_listeners.add( listener );
	}
	public void removeSchedulingChangedListener( final SchedulingChangedListener listener ) {
		m_listeners.remove( listener );
	}

	private void fireScheduleStateChanged() {
		// Computed once and shared by every listener; null when nothing is selected or the one-off
		// picker is disabled.
		final ScheduleInfo info = getScheduleInfo();
		for ( final SchedulingChangedListener listener : m_listeners )
			listener.schedulingChanged( info );
	}

	private class oncePane implements SchedulingType {
		private final String ONCE = GHMessages.SchedulePanel_once;
		private DatePicker dp;

		@Override
		public JComponent getComponent( final JComponent parent ) {
			final TableLayout layout = new TableLayout( new double[][] {{TableLayout.PREFERRED}, {TableLayout.PREFERRED}} );

			final JPanel jp = new JPanel( layout );
			jp.setBorder( BorderFactory.createEmptyBorder(5,0,0,0) );

			dp = new DatePicker();
			dp.setShowTodayButton(true);

			dp.setShowNoneButton( false );

			// The picker uses the UI formatter settings at MEDIUM style, while the description in
			// getScheduleInfo uses the project's formatter settings.
			dp.setDateFormat(UiDateTimeFormatterSettings.getInstance().getJSEDateTimeFormat( DateFormat.MEDIUM ));

			jp.add( dp, "0,0" );

			// Starts disabled, so getScheduleInfo returns null until
			// SchedulePanel.setEnabled(true) runs while this kind is selected.
			dp.setEnabled( false );

			return jp;
		}
		@Override
		public String toString() {
			return ONCE;
		}

		@Override
		public ScheduleInfo getScheduleInfo() {
			final ScheduleInfo retVal = new ScheduleInfo();
			if ( dp.isEnabled() ) {
				final Date date = dp.getDate();
				// Epoch milliseconds, e.g. a date 1000 ms after the epoch gives "Once/1000".
				retVal.setRepoString( "Once/" + date.getTime() );
				final DateFormat df = DateTimeFormatterSettings.getDateTimeFormat( project.getProjectDefinition().getDateTimeFormatterSettings() );
				retVal.setDescription( "to run once at " + df.format( date ) );
				return retVal;
			}

			return null;
		}

		@Override
		public void setEnabled( final boolean enabled ) {
			dp.setEnabled( enabled );
		}
	}

	private class customRepeatType implements SchedulingType {
		/**
		 * The text is never validated; getScheduleInfo encodes it exactly as typed.
		 */
		private final JTextField m_cronExpression = new JTextField( "0 * * * * ? *" ); //$NON-NLS-1$
		private final String REPEATING = GHMessages.SchedulePanel_repeating;
	    private final String CRON_EXPR_TT = GHMessages.SchedulePanel_cronExprTT;

	    private JTextArea m_desc;
		private JLabel m_cronLabel;

		@Override
		public JComponent getComponent( final JComponent parent ) {
			final TableLayout layout = new TableLayout( new double[][] {{TableLayout.PREFERRED,5,TableLayout.FILL},{TableLayout.PREFERRED,5,TableLayout.PREFERRED}} );

			final JPanel jp = new JPanel( layout );
			jp.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );

			m_desc = new JTextArea( 2, 50 );
			m_desc.setText( GHMessages.SchedulePanel_cronExpressionComprisedOfFieldsSeparatedBySpace );
			m_desc.setLineWrap( true );
			m_desc.setToolTipText( CRON_EXPR_TT ); // reuse this text

			// parent is the SchedulePanel from the constructor; sharing its background makes the
			// text area read like a label.
			m_desc.setBackground( parent.getBackground() );
			jp.add( m_desc, "0,0,2,0" );

			m_cronLabel = new JLabel( GHMessages.SchedulePanel_cronExpression );
			jp.add( m_cronLabel, "0,2" );

			m_cronExpression.setToolTipText( CRON_EXPR_TT );
			jp.add( m_cronExpression, "2,2" );

			return jp;
		}
		@Override
		public String toString() {
			return REPEATING;
		}
		@Override
		public ScheduleInfo getScheduleInfo() {
			final ScheduleInfo retVal = new ScheduleInfo();
			// The repo string carries the encoded text, while the description quotes it raw.
			final String scheduleExpression = getEncodedExpression( m_cronExpression.getText() );
			retVal.setRepoString( "Repeat/" + scheduleExpression );
			retVal.setDescription( "to run repeatedly using the cron expression " + m_cronExpression.getText() );
			return retVal;
		}

		@Override
		public void setEnabled( final boolean enabled ) {
			m_desc.setEnabled( enabled );
			m_cronExpression.setEnabled( enabled );
			m_cronLabel.setEnabled( enabled );
		}
	}

	private String getEncodedExpression( final String expressionText ) {
		// Encodes the bytes in the platform default charset; '=' padding is left as is.
		String scheduleExpression = new String( new Base64().encode( expressionText.getBytes() ) );
		// Together with the next line this maps e.g. an encoded "ab+/" to "ab-_"; '+' is escaped
		// because replaceAll takes a regular expression.
		scheduleExpression = scheduleExpression.replaceAll( "/", "_" ); //$NON-NLS-1$ //$NON-NLS-2$
		scheduleExpression = scheduleExpression.replaceAll( "\\+", "-" ); //$NON-NLS-1$ //$NON-NLS-2$
		return scheduleExpression;
	}

	public ScheduleInfo getScheduleInfo() {
		final SchedulingType selection = (SchedulingType ) m_schedulingType.getSelectedItem();
		// The one-off kind may still return null from here.
		if (selection != null)
			return selection.getScheduleInfo();

		return null;
	}

	private class daily implements SchedulingType {
		/**
		 * Uses the same default-locale time format that getScheduleInfo parses, so the initial
		 * text parses back.
		 */
		private final JTextField m_scheduleTime = new JTextField( DateFormat.getTimeInstance().format( new Date() ) );
		/**
		 * The trailing spaces are removed by trim() wherever the count is read.
		 */
		private final JTextField m_days = new JTextField( "1  " ); //$NON-NLS-1$
		private final String DAILY = GHMessages.SchedulePanel_daily;
		private JLabel m_startAtLabel;
		private JRadioButton m_nDays;
		private JRadioButton m_weekdays;

		@Override
		public String toString() {
			return DAILY;
		}

		@Override
		public JComponent getComponent( final JComponent parent ) {
			final TableLayout layout = new TableLayout( new double[][] {{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED},{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED}} );

			final JPanel jp = new JPanel( layout );
			jp.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );

			// 1st row
			m_startAtLabel = new JLabel( GHMessages.SchedulePanel_startAt );
			jp.add( m_startAtLabel, "0,0" );
			jp.add( m_scheduleTime, "2,0,4,0" );

			// 2nd row
			final ButtonGroup group = new ButtonGroup();

			m_nDays = new JRadioButton( GHMessages.SchedulePanel_every, true );
			group.add(m_nDays);

			// Either button's action enables the day count only while every-N-days is selected,
			// and getScheduleInfo reads that enabled state to pick the cron form.
			m_nDays.getModel().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					m_days.setEnabled(m_nDays.isSelected());
				}
			});
			jp.add( m_nDays, "0,2" );

			jp.add( m_days, "2,2" );

			final JLabel m_daysLabel = new JLabel( GHMessages.SchedulePanel_days );
			jp.add( m_daysLabel, "4,2" );

			// 3rd row
			m_weekdays = new JRadioButton( GHMessages.SchedulePanel_everyWeekday );
			group.add(m_weekdays);
			jp.add( m_weekdays, "0,4,4,4" );

			m_weekdays.getModel().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					m_days.setEnabled(m_nDays.isSelected());
				}
			});

			// Matches every-N-days being selected at construction.
			m_days.setEnabled( true );

			return jp;
		}

		@Override
		public ScheduleInfo getScheduleInfo() {
			String cronExpr = ""; //$NON-NLS-1$
			try {
				final Date t = DateFormat.getTimeInstance().parse( m_scheduleTime.getText() );
				// Seconds, minutes and hours, e.g. 14:30:05 gives "5 30 14 "; the trailing space
				// joins the day fields appended below.
				cronExpr = t.getSeconds() + " " + t.getMinutes() + " " + t.getHours() + " "; //$NON-NLS-1$
			} catch ( final ParseException e ) {
				// An unparsable time escapes as an unchecked exception, including through
				// fireScheduleStateChanged.
				throw new RuntimeException( "Unable to parse '" + m_scheduleTime.getText() + "' as a valid time" ); //$NON-NLS-1$ //$NON-NLS-2$
			}

			String desc = "to run at " + m_scheduleTime.getText(); //$NON-NLS-1$

			if (m_days.isEnabled()) {
				// Day-of-month 1/N, any month, no day-of-week: with N of 2 and the time above, "5
				// 30 14 1/2 * ?".
				cronExpr += "1/" + m_days.getText().trim() + " * ?"; //$NON-NLS-1$ //$NON-NLS-2$
				desc += " every " + m_days.getText().trim() + " day(s)."; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// No day-of-month, and the day-of-week range 2-6 that the description calls every
				// weekday: "5 30 14 ? * 2-6".
				cronExpr += "? * 2-6"; //$NON-NLS-1$
				desc += " every weekday."; //$NON-NLS-1$
			}

			final ScheduleInfo retVal = new ScheduleInfo();
			final String encodedCron = getEncodedExpression( cronExpr );
			retVal.setRepoString( "Repeat/" + encodedCron ); //$NON-NLS-1$
			retVal.setDescription( desc );

			return retVal;
		}

		@Override
		public void setEnabled( final boolean enabled ) {
			// Keeps the day count disabled while the weekday button is chosen, preserving the rule
			// getScheduleInfo relies on.
			m_days.setEnabled( enabled && m_nDays.isSelected() );
			m_nDays.setEnabled( enabled );
			m_scheduleTime.setEnabled( enabled );
			// Also sets the outer kind combo, which SchedulePanel.setEnabled has already set to
			// the same value.
			m_schedulingType.setEnabled( enabled );
			m_startAtLabel.setEnabled( enabled );
			m_weekdays.setEnabled( enabled );
		}
	}
}
