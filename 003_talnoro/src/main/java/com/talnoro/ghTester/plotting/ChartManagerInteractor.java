/*
 * Forwards every key and mouse event it receives to each registered chart interactor, in the order
 * they were added, so that several interactors act as one.
 */
package com.talnoro.ghTester.plotting;

import ilog.views.chart.IlvChartInteractor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public class ChartManagerInteractor extends IlvChartInteractor {

	private ArrayList<IlvChartInteractor> m_interactors = new ArrayList<IlvChartInteractor>();
	
	
	/**
	 * Duplicates, judged by equals, are ignored, so an interactor never receives the same event
	 * twice.
	 */
	public void addIteractor(IlvChartInteractor interactor) {
		if (!m_interactors.contains(interactor)) {
			this.m_interactors.add(interactor);
		}
		
	}
	
	@Override
	public void processKeyEvent(KeyEvent evt) {
		
		for(IlvChartInteractor interactor : m_interactors) {
			interactor.processKeyEvent(evt);
		}
		
	}
	
	@Override
	public void processMouseEvent(MouseEvent evt) {
		for(IlvChartInteractor interactor : m_interactors) {
			interactor.processMouseEvent(evt);
		}
	}
	
}
