package com.talnoro.ghTester.plotting.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.plotting.StyledChart;

import ilog.views.chart.IlvChart;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChartTitleTextFieldTest {

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void showingTheTitleFieldKeepsTheChartsTitle() {
		StyledChart chart = new StyledChart(new IlvChart(), null, 0, null);
		chart.setTitle("Throughput");
		JPanel panel = new JPanel();
		ChartTitleTextField field = new ChartTitleTextField(chart);
		panel.add(field);
		panel.addNotify();
		assertEquals("Throughput", chart.getTitle());
		assertEquals("Throughput", field.getText());
	}
}
