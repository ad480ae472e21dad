/*
 * Shows the reachability of a discovery service at the project's server URL as a small Swing label
 * with an icon, colour and tooltip per status. A single-thread scheduler polls the service
 * repeatedly; each result goes through updateStatus, which may change the polling interval, then
 * repaints the label on the event dispatch thread and tells registered listeners when the status
 * changes. One shared instance is created by createInstance, and the static helpers act on it only
 * once it exists. A right-click popup offers opening the server in a browser, opening the
 * project's server settings and opening a log folder supplied later through setRTCPLogsDir.
 */
package com.talnoro.ghTester.rtcp;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.applicationlauncher.ApplicationLauncherException;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.project.ProjectPropertiesPanel;
import com.talnoro.ghTester.gui.project.ServerSettingsComponent;
import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.discovery.DiscoveryServiceClient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class RTCPStatusIndicator extends JLabel {

	public static String TEXT = "RTCP";
	public static String TT_PROD_TEXT = "Rational Test Control Panel";

	/**
	 * UNKNOWN lasts only until the first poll result. STARTING is set from outside through
	 * setRTCPIsStarting and survives failed polls until a poll succeeds.
	 */
	public enum Status {
		UNKNOWN,
		AVAILABLE,
		UNAVAILABLE,
		STARTING
	}

    /**
     * The one thread runs every poll, so polls never overlap; reschedule cancels the current task
     * and schedules its replacement on this same scheduler.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final Project project;
    private final IWorkbenchWindow window;
    /**
     * Counts finished polls across all reschedules and is never reset; it drives both log
     * suppression and the quick-attempt limit.
     */
    private final AtomicInteger count = new AtomicInteger();
    /**
     * Failed polls numbered 1 to 11 keep the QUICK interval; from the 12th failure on, polling
     * drops to SLOW. At 5 seconds apart, that is roughly the first minute.
     */
    private final int quickAttempts = 12;

    /**
     * Volatile because the poll thread writes these and the event dispatch thread reads them.
     */
    private volatile Freqency currentFreqency = Freqency.QUICK;
    private volatile Status currentStatus = Status.UNKNOWN;

    private PopupMenu popup;
    private ScheduledFuture<?> future;

    /**
     * Static and shared by all callers; every access synchronizes on the list itself, so iteration
     * during notification cannot race with add or remove.
     */
    private static final List<RTCPStatusListener> listeners = new ArrayList<RTCPStatusListener>();

    private static final Icon ICON_UNKNOWN = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/unknown_16x16.png");
    private static final Icon ICON_STARTING = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/starting_16x16.png");
    private static final Icon ICON_AVAILABLE = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/available_16x16.png");
    private static final Icon ICON_UNAVAILABLE = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/unavailable_16x16.png");

    private enum Freqency {
        QUICK,
        SLOW
    }

	private RTCPStatusIndicator(final Project project, final IWorkbenchWindow window) {
		this.project = project;
		this.window = window;
		init();
	}

	private static RTCPStatusIndicator INSTANCE;
	/**
	 * Only the first call builds the indicator; later calls return it and ignore their project and
	 * window arguments.
	 */
	public static synchronized RTCPStatusIndicator createInstance(final Project project, final IWorkbenchWindow window) {
		if (INSTANCE == null) {
			com.talnoro.common.Branding.brand(RTCPStatusIndicator.class);
			INSTANCE = new RTCPStatusIndicator(project, window);
		}
		return INSTANCE;
	}

	/**
	 * Does nothing before createInstance has run, so a folder passed earlier is not remembered.
	 */
	public static synchronized void setRTCPLogsDir(final File rtcpLogsDir) {
		if (INSTANCE != null) {
			INSTANCE.popup.setRTCPLogsDir(rtcpLogsDir);
		}
	}

	/**
	 * Updates the status to STARTING. If the current status is AVAILABLE or
	 * is already STARTING then this method does nothing
	 */
	public static synchronized void setRTCPIsStarting() {
		if(INSTANCE != null) {
			INSTANCE.setStarting();
		}
	}

	public static void registerListener(final RTCPStatusListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Takes the class lock and then the list lock, while registerListener takes only the list
	 * lock; both still exclude each other on the list.
	 */
	public static synchronized void removeListener(final RTCPStatusListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

    private void init() {
        popup = new PopupMenu();

        final Font font = UIManager.getFont("Label.font");
        final Rectangle2D r = getFontMetrics(font).getStringBounds(TEXT, this.getGraphics());

        // Adds 30 pixels to the measured text width, which leaves room for the 16-pixel icon, its
        // gap and the 3-pixel side borders set below.
        setPreferredSize(new Dimension((int) r.getWidth() + 30, 18));
        setText(TEXT);

        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left double-click while AVAILABLE opens the server URL; in any other
                // status the click is ignored, and a launch failure is only logged.
                if (currentStatus == Status.AVAILABLE && e.getClickCount() ==2 && e.getButton()==MouseEvent.BUTTON1) {
                    try {
						com.talnoro.applicationlauncher.ApplicationLauncher.launchDefaultBrowser(getRTCPURL());
					} catch (Exception ale) {
						Logger.getLogger(ServerSettingsComponent.class.getName()).log(Level.SEVERE, null, ale);
					}
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which of the two events reports it.
                if (e.isPopupTrigger()) {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // Swing components must be changed on the event dispatch thread, so off-thread calls are
        // queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            updateLabel();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateLabel();
                }
            });
        }

        // Fixed delay means the next poll waits 5 seconds after the previous one finishes, so a
        // slow service call never stacks up polls.
        future = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Logging is allowed only when the count is a multiple of 120: the first poll
                // (count 0) logs, polls at counts 1 to 119 are silent, and count 120 logs again.
                final boolean suppressLogging = count.get() % 120 != 0;
                final DiscoveryServiceClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getDiscoveryServiceClient();
                final boolean ok = client.isDiscoveryServiceAvailable(suppressLogging);
                int i = count.incrementAndGet();

                // Any success switches to SLOW; a failure stays QUICK only while under the
                // quick-attempt limit.
                if (ok) {
                    updateStatus(ok, Freqency.SLOW);
                } else if (i < quickAttempts) {
                    updateStatus(ok, Freqency.QUICK);
                } else {
                    updateStatus(ok, Freqency.SLOW);
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * STARTING is never set over AVAILABLE, so a running server is not shown as starting again.
     */
    private void setStarting() {
    	if (currentStatus != Status.STARTING && currentStatus != Status.AVAILABLE) {
            currentStatus = Status.STARTING;

            if (SwingUtilities.isEventDispatchThread()) {
                updateLabel();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateLabel();
                    }
                });
            }

			synchronized (listeners) {
				// The status is read again inside the lock because a poll on the scheduler thread
				// may have replaced STARTING after the check above.
				if (currentStatus == Status.STARTING) {
					for (final RTCPStatusListener listener : listeners) {
						listener.onRTCPStatusChange(Status.STARTING);
					}
				}
			}
    	}
    }

    private void reschedule() {
        if (future != null) {
            future.cancel(true);
        }
        // QUICK polls every 5 seconds and SLOW every 15; the new task first runs one full delay
        // after rescheduling.
        int delay = currentFreqency == Freqency.QUICK ? 5 : 15;

        future = this.scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                final boolean suppressLogging = count.get() % 120 != 0;
                final DiscoveryServiceClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getDiscoveryServiceClient();
                final boolean ok = client.isDiscoveryServiceAvailable(suppressLogging);
                int i = count.incrementAndGet();

                if (ok) {
                    updateStatus(ok, Freqency.SLOW);
                } else if (i < quickAttempts) {
                    updateStatus(ok, Freqency.QUICK);
                } else {
                    updateStatus(ok, Freqency.SLOW);
                }
            }
        }, delay, delay, TimeUnit.SECONDS);
    }


    /**
     * A failure moves any status except STARTING to UNAVAILABLE; a success always gives AVAILABLE.
     * For example, STARTING followed by three failures and then a success goes straight from
     * STARTING to AVAILABLE.
     */
    private void updateStatus(final boolean rtcpResponseOK, final Freqency newFrequency) {
    	final Status oldStatus = currentStatus;

		if (rtcpResponseOK) {
			currentStatus = Status.AVAILABLE;
		} else if (oldStatus != Status.STARTING) {
			// If currently starting then leave as STARTING
			currentStatus = Status.UNAVAILABLE;
		}

		// The task is replaced only when the interval actually changes. For example, a first
		// success at poll 3 moves QUICK to SLOW once; later successes keep the 15-second task. A
		// failure at count 20 also stays SLOW, because it is past the quick-attempt limit.
		if (newFrequency != currentFreqency) {
			currentFreqency = newFrequency;
			reschedule();
		}

        if (SwingUtilities.isEventDispatchThread()) {
            updateLabel();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateLabel();
                }
            });
        }

		final Status newStatus = currentStatus;

		// Listeners hear only real transitions, so repeated identical poll results raise no
		// events.
		if (oldStatus != newStatus) {
			synchronized (listeners) {
				for (final RTCPStatusListener listener : listeners) {
					listener.onRTCPStatusChange(newStatus);
				}
			}
		}
    }

    /**
     * Each status picks its icon, colour and message, and the server URL and product name are
     * passed as the message's two format arguments.
     */
    private void updateLabel() {
    	switch(currentStatus) {
    	case UNKNOWN:
            setIcon(ICON_UNKNOWN);
            setForeground(Color.black);
            setToolTipText(MessageFormat.format(GHMessages.RTCPStatusIndicator_statusUnknown, getRTCPURL(), TT_PROD_TEXT));
    	break;
    	case AVAILABLE:
	    	setIcon(ICON_AVAILABLE);
	        setForeground(Color.green.darker());
	        setToolTipText(MessageFormat.format(GHMessages.RTCPStatusIndicator_rtcpAvailable, getRTCPURL(), TT_PROD_TEXT));
    	break;
    	case UNAVAILABLE:
	        setIcon(ICON_UNAVAILABLE);
	        setForeground(Color.RED);
	        setToolTipText(MessageFormat.format(GHMessages.RTCPStatusIndicator_rtcpUnavailable, getRTCPURL(), TT_PROD_TEXT));
    	break;
    	case STARTING:
	    	setIcon(ICON_STARTING);
	        setForeground(Color.orange.darker());
	        setToolTipText(MessageFormat.format(GHMessages.RTCPStatusIndicator_rtcpStarting, getRTCPURL(), TT_PROD_TEXT));
    	break;
    	}
        // Revalidates the layout after the icon and text change.
        validate();
    }

    private String getRTCPURL() {
    	// Read fresh on each call, so a changed server setting in the project is used by the next
    	// poll and the next label update.
    	return project.getProjectDefinition().getGHServerURL();
    }

    /**
     * Holds the three menu actions and the log folder they open; the enclosing label shows it on a
     * popup trigger.
     */
    private class PopupMenu {

        private final javax.swing.JPopupMenu popup = new javax.swing.JPopupMenu();
        private final javax.swing.JMenuItem openServer = new javax.swing.JMenuItem(new AbstractAction(GHMessages.RTCPStatusIndicator_openInBrowser) {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    ApplicationLauncher.launchDefaultBrowser(getRTCPURL());
                } catch (ApplicationLauncherException e1) {
                    e1.printStackTrace();
                }
            }
        });
        private final javax.swing.JMenuItem openSettings;
        private final javax.swing.JMenuItem openLogsDir;

        /**
         * Volatile because setRTCPLogsDir may run on any thread while the menu action reads it on
         * the event dispatch thread.
         */
        private volatile File rtcpLogsDir;

        private PopupMenu() {
            popup.add(openServer);

            openSettings = new javax.swing.JMenuItem(new AbstractAction(GHMessages.RTCPStatusIndicator_openServerSettings) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ProjectPropertiesAction.openProjectProperties(window, ProjectPropertiesPanel.PROJECT_SERVER_SETTINGS_TITLE, project, null);
                }
            });
            popup.add(openSettings);

            openLogsDir = new javax.swing.JMenuItem(new AbstractAction(GHMessages.RTCPStatusIndicator_openServerLogsDir) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Needs both a known folder and desktop open support; the open call itself
                    // always runs on the event dispatch thread.
                    if (rtcpLogsDir != null && canPerformOpenAction()) {
                        if (SwingUtilities.isEventDispatchThread()) {
                            try {
                                java.awt.Desktop.getDesktop().open(rtcpLogsDir);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        java.awt.Desktop.getDesktop().open(rtcpLogsDir);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            });
            // Enabled by setRTCPLogsDir once the folder is known.
            openLogsDir.setEnabled(false);
            popup.add(openLogsDir);
        }

        /**
         * A null folder is ignored, and the item stays disabled when the desktop cannot open
         * files. Once enabled, it is never disabled again.
         */
        private void setRTCPLogsDir(final File f) {
            if (f != null) {
                rtcpLogsDir = f;
                if (canPerformOpenAction()) {
                    openLogsDir.setEnabled(true);
                }
            }
        }

        private synchronized void show(final Component comp, final int x, final int y) {
            popup.show(comp, x, y);
        }

        private boolean canPerformOpenAction() {
            // True only when the desktop is supported and it supports the OPEN action.
            if (Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN)) {
                return true;
            }

            return false;
        }
    }
}
