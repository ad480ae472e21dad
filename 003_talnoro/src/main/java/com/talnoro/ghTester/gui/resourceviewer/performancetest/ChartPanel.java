/*
 * Wraps one IlvChart in a bordered Swing panel, styles it from the CSS rules below, and attaches
 * zoom and pan interactors that work on both axes. The constructor does all of the setup. getChart
 * hands the chart to callers so they can give it data. resetInteractors detaches and then
 * re-attaches the same two interactor objects, which are kept in fields.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import ilog.views.chart.IlvChart;
import ilog.views.chart.interactor.IlvChartPanInteractor;
import ilog.views.chart.interactor.IlvChartZoomInteractor;
import ilog.views.util.styling.IlvStylingException;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The JPanel that contains an Ilog Chart (which usually consumes a graph)
 */
public class ChartPanel extends JPanel {
	
	/**
	 * Style sheet text passed to IlvChart.setStyleSheet in the constructor. Its rules set the look
	 * of the chart, area, legend, series and scales. Entries that start with # define named
	 * objects, and other rules point to them with an @# value, so renaming one of those entries
	 * means changing every reference to it in this same string.
	 */
	public static final String CSS = "chart { " + 
			"    _rule_name : \"Chart General Properties\" ; " + 
			"    legendVisible : \"true\" ; " + 
			"    antiAliasing : \"true\" ; " + 
			"    defaultColors : \"#6394ef,#ce6394,limegreen,wheat\" ; " + 
			"    background : \"oldlace\" ; " + 
			"    opaque : \"true\" ; " + 
			"    font : \"Dialog,plain,10\" ; " + 
			"    border : \"@#emptyBorder\" ; " + 
			"    type : \"CARTESIAN\" ; " + 
			"    renderingType : \"POLYLINE\" ; " + 
			"    foreground : \"black\" ; " + 
			"    scalingFont : \"true\" ; " + 
			"    legendPosition : \"South\" ; " + 
			"    backgroundPaint : \"#e3e3e3\" ; " + 
			" } " + 
			" chart3DView { " + 
			" } " + 
			" chartArea { " + 
			"    _rule_name : \"Chart Area\" ; " + 
			"    plotStyle : \"@#plotStyle\" ; " + 
			"    opaque : \"true\" ; " + 
			"    backgroundPaint : \"#e6e8e8\" ; " + 
			"    margins : \"20,23,33,23\" ; " + 
			" } " + 
			" chartGrid { " + 
			"    _rule_name : \"Grids\" ; " + 
			" } " + 
			" chartLegend { " + 
			"    _rule_name : \"Legend\" ; " + 
			"    antiAliasing : \"true\" ; " + 
			"    antiAliasingText : \"true\" ; " + 
			"    symbolSize : \"32,16\" ; " + 
			"    border : \"@#border2165262\" ; " + 
			"    movable : \"false\" ; " + 
			"    paintingBackground : \"true\" ; " + 
			"    background : \"white\" ; " + 
			" } " + 
			" chartRenderer { " + 
			"    _rule_name : \"Renderers\" ; " + 
			"    autoTransparency : \"true\" ; " + 
			" } " + 
			" chartScale { " + 
			"    _rule_name : \"Scales\" ; " + 
			" } " + 
			" point { " + 
			" } " + 
			" series { " + 
			"    markerSize : \"5\" ; " + 
			"    color2 : \"lightyellow\" ; " + 
			" } " + 
			" chartGrid[axisIndex=\"-1\"] { " + 
			"    _rule_name : \"X Grid\" ; " + 
			" } " + 
			" chartGrid[axisIndex=\"0\"] { " + 
			"    _rule_name : \"Y Grid\" ; " + 
			" } " + 
			" chartScale[axisIndex=\"-1\"] { " + 
			"    _rule_name : \"X Scale\" ; " + 
			" } " + 
			" chartScale[axisIndex=\"0\"] { " + 
			"    _rule_name : \"Y Scale\" ; " + 
			" } " + 
			" series[index=\"0\"] { " + 
			"    _EDITABLE : \"false\" ; " + 
			"    color1 : \"#6394ef\" ; " + 
			" } " + 
			" series[name=\"Y1\"] { " + 
			"    stroke : \"@#stroke6ed9ec\" ; " + 
			"    color1 : \"#7f275dff\" ; " + 
			" } " + 
			" chartScale[axisIndex=\"-1\"] axis { " + 
			" } " + 
			" #border2165262 { " + 
			"    _EDITABLE : \"true\" ; " + 
			"    class : \"javax.swing.border.EtchedBorder(etchType,highlightColor,shadowColor)\" ; " + 
			"    etchType : \"1\" ; " + 
			"    highlightColor : \"\" ; " + 
			"    shadowColor : \"\" ; " + 
			" } " + 
			" #emptyBorder { " + 
			"    _EDITABLE : \"true\" ; " + 
			"    class : \"javax.swing.border.EmptyBorder(borderInsets)\" ; " + 
			"    borderInsets : \"4,4,4,4\" ; " + 
			" } " + 
			" #plotStyle { " + 
			"    _EDITABLE : \"true\" ; " + 
			"    class : \"ilog.views.chart.IlvStyle(strokePaint, fillPaint)\" ; " + 
			"    strokePaint : \"black\" ; " + 
			"    fillPaint : \"white/lightyellow/white\" ; " + 
			" } " + 
			" #stroke6ed9ec { " + 
			"    _EDITABLE : \"true\" ; " + 
			"    class : \"java.awt.BasicStroke(lineWidth,endCap,lineJoin,miterLimit,dashArray,dashPhase)\" ; " + 
			"    lineWidth : \"2.0\" ; " + 
			"    endCap : \"0\" ; " + 
			"    lineJoin : \"0\" ; " + 
			"    miterLimit : \"3.732051\" ; " + 
			"    dashArray : \"\" ; " + 
			"    dashPhase : \"0.0\" ; " + 
			" }";

	/**
	 * The chart shown in the centre of the panel; getChart returns this same object, not a copy.
	 */
	private IlvChart m_chart;
	/**
	 * Both interactors are kept in fields so that resetInteractors can remove and re-add the exact
	 * instances created in the constructor.
	 */
	private IlvChartZoomInteractor m_zoom;
	private IlvChartPanInteractor m_pan;

	
	public ChartPanel() {
		setLayout(new BorderLayout());
		
		m_chart = new IlvChart();
		
		try {
			// The style sheet is applied before the font, title and margin calls below, so those
			// calls come after anything it sets. For example, the chartArea rule names margins,
			// and the four margin setters run later.
			m_chart.setStyleSheet(CSS);
		} catch (IlvStylingException e) { 
			//Ignore as it means we were unable to style the chart
		}
		
		m_zoom = new IlvChartZoomInteractor();
		m_pan =  new IlvChartPanInteractor();
		
		// Zoom and pan are both allowed on the Y axis as well as the X axis, and the zoom's
		// animation step is set to 0.
		m_zoom.setYZoomAllowed(true);
		m_zoom.setAnimationStep(0);
		m_pan.setYPanAllowed(true);
		// Zoom is added before pan; resetInteractors re-adds them in this same order.
		m_chart.addInteractor(m_zoom);
		m_chart.addInteractor(m_pan);

		// One bold 12-point font is shared by both axis titles. The Y title (scale 0) is rotated
		// by 270 degrees, and both titles are offset by 10.
		Font font = new Font("Arial", Font.BOLD, 12);
		m_chart.getXScale().setTitleFont(font);
		m_chart.getYScale(0).setTitleRotation(270);
		m_chart.getYScale(0).setTitleFont(font);
		m_chart.getYScale(0).setTitleOffset(10);
		m_chart.getXScale().setTitleOffset(10);
		// These set the chart area margins to top 20, left 60, right 20 and bottom 60.
		m_chart.getChartArea().setTopMargin(20);
		m_chart.getChartArea().setLeftMargin(60);
		m_chart.getChartArea().setRightMargin(20);
		m_chart.getChartArea().setBottomMargin(60);
		m_chart.setVisible(true);
		
		this.setBorder(BorderFactory.createEtchedBorder());
		
		this.add(m_chart, BorderLayout.CENTER);
	}
	
	/**
	 * Removes the zoom and pan interactors and adds them again
	 */
	public void resetInteractors() {
		// Removes and then re-adds the two field instances, which leaves zoom followed by pan, as
		// after construction. No other interactor is touched.
		this.m_chart.removeInteractor(m_zoom);
		this.m_chart.removeInteractor(m_pan);
		this.m_chart.addInteractor(m_zoom);
		this.m_chart.addInteractor(m_pan);
	}

	public IlvChart getChart() {
		return m_chart;
	}
}
