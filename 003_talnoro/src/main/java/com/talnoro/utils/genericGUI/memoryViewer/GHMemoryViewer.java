package com.talnoro.utils.genericGUI.memoryViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Shows how much of the Java heap is in use, refreshed every two seconds while shown; a double
 * click asks for a garbage collection.
 */
public class GHMemoryViewer extends JProgressBar {

	private static final long serialVersionUID = 1L;
	private static final long MB = 1024 * 1024;

	private final Timer m_timer = new Timer(2000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	});

	public GHMemoryViewer() {
		setStringPainted(true);
		setForeground(new Color(0x59A14F));
		setPreferredSize(new Dimension(110, getPreferredSize().height));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					System.gc();
					refresh();
				}
			}
		});
		refresh();
	}

	public void refresh() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long used = total - rt.freeMemory();
		setMaximum((int) (rt.maxMemory() / MB));
		setValue((int) (used / MB));
		setString((used / MB) + "M of " + (total / MB) + "M");
		setToolTipText("Heap in use: " + (used / MB) + "M; allocated: " + (total / MB) + "M; maximum: " + (rt.maxMemory() / MB) + "M");
	}

	@Override
	public void addNotify() {
		super.addNotify();
		m_timer.start();
	}

	@Override
	public void removeNotify() {
		m_timer.stop();
		super.removeNotify();
	}
}
