/*
 * Shows the biological simulation results as a split view: an upper chart with critical and spore
 * water content, and a lower card panel that switches between mould growth and mould index charts.
 * Calculation callbacks append values to the dataset lists under a shared lock and fire change
 * events. The slider picks the first hour of a one-year (8760-step) window; MyMarker turns that
 * choice into shaded interval markers and start/end indices on the split datasets.
 * updateSignalImage then derives yearly growth and index and picks the signal-light image drawn on
 * the upper chart. All three plots share one domain axis, which setAxis swaps and updateClimate
 * re-bases between plain hours and a calendar start in milliseconds.
 */
package de.syvalio.bio.gui;

import static de.syvalio.Translator.translate;
import static de.syvalio.post.Config.NEWLINE;
import static de.syvalio.post.gui.util.GuiUtil.fromIconCode;
import static de.syvalio.unit.UnitDescription.HOUR;
import static de.syvalio.unit.UnitDescription.MILLI_METER_PER_YEAR;
import static de.syvalio.unit.UnitDescription.NONE;
import static de.syvalio.unit.UnitDescription.WATER_CONTENT;
import static de.syvalio.unit.UnitDescription.full;
import static de.syvalio.unit.UnitDescription.name;
import static de.syvalio.unit.UnitDescription.symbol;
import static de.syvalio.unit.UnitDescription.unit;

import de.syvalio.bio.SporeDataListener;
import de.syvalio.bio.WUFIBioData;
import de.syvalio.bio.gui.model.MouldIndexXYDataset;
import de.syvalio.bio.types.BioCaseType;
import de.syvalio.post.Config;
import de.syvalio.post.data.ExpositionClass;
import de.syvalio.post.data.SignalLight;
import de.syvalio.post.gui.ChartUtil;
import de.syvalio.post.gui.ExportResult;
import de.syvalio.post.gui.MenuAction;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.post.gui.model.ResultsXYDataset;
import de.syvalio.post.gui.model.ResultsXYDatasetSplitted;
import de.syvalio.post.gui.util.AbstractNumberAxis;
import de.syvalio.post.util.Formats;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.post.wufi1d.UpdateListener;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.RoundingMode;
import java.nio.DoubleBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

import jiconfont.icons.FontAwesome;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.WUFIMonthPeriodAxis;
import org.jfree.chart.axis.WUFIPeriodAxis;
import org.jfree.chart.axis.WUFIQuarterPeriodAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.WUFIXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.time.WufiMillisecond;
import org.jfree.data.time.WufiSecond;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Align;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagramm fuer biologischen Transport.
 *
 */
public class BioResultsPane extends ResultsPane implements UpdateListener, SporeDataListener {
	private static final Logger logger = LoggerFactory.getLogger(BioResultsPane.class);
	private static final long serialVersionUID = -8292933177029632597L;
	/**
	 * Two series: series 0 is replaced by criticalWaterContentChanged and series 1 is extended by
	 * waterContentChanged. Its change events also drive the slider's maximum.
	 */
	private final ResultsXYDataset	ds1;
	/**
	 * Split dataset whose start and end indices MyMarker sets from the slider, so only the
	 * selected window is shown and evaluated.
	 */
	private final ResultsXYDatasetSplitted		dsMouldGrowth;
	/**
	 * Built as a MouldIndexXYDataset, and growthChanged fills it with the same values it gives to
	 * dsMouldGrowth.
	 */
	private final ResultsXYDatasetSplitted		dsMouldIndex;
	private final ChartPanel		cpMouldGrowth;
	private final ChartPanel		cpMouldIndex;
	private final ChartPanel		cp1;
	private final NumberFormat		toolTipFormat;
	private final String			toolTipText;
	/**
	 * Its two IntervalMarker objects are added to all three plots, so one update shades every
	 * chart.
	 */
	private final MyMarker			marker;
	private final StringBinding         legendProperty;
	/**
	 * Starts from the configured axis and is then bound to it; setAxis reads 2 as monthly, 1 as
	 * quarterly and any other value as the plain axis.
	 */
	private final IntegerProperty axisProperty = new SimpleIntegerProperty(Config.getInstance().getUsedAxis());
	/**
	 * Captured before setChartPanelProperties may replace cp1's domain axis with a quarter axis,
	 * so it is always the plain numeric axis. setAxis falls back to it, and updateClimate compares
	 * the current axis against it.
	 */
	private final ValueAxis defaultAxis;
	private final MySlider slider;
	/**
	 * Held by the dataset callbacks, slider and marker updates, so list changes and window index
	 * changes do not interleave.
	 */
	private final Object lock = new Object(); // Synchronization lock

	private final SignalLight signalLight;
	/**
	 * Last yearly values computed by updateSignalImage and shown in the cp1 tooltip.
	 */
	private double				growthSum =0;
	private double				mouldIndex =0;
	/**
	 * A value of 0 means the x values are hours; any other value is a calendar start in epoch
	 * milliseconds, and an hour then maps to 3600000 ms.
	 */
	private long              startTime;
	private long              endTime;
        /**
         * Holds the calendar start while the plain hour axis is shown, so that switching back to a
         * period axis can restore it.
         */
        private long              oldStartTime;
	private ExpositionClass     signalModel;
	/**
	 * Area of the signal-light image at the chart's top-left corner, hit-tested for the tooltip
	 * and for help clicks.
	 */
	private Rectangle			signalRect;

	/**
	 * The order matters: all three charts and the slider must exist before setAxis, the marker
	 * update and the property listeners at the end can run.
	 */
	public BioResultsPane(BioCaseType caseType, long startTime, Color seriesColor) throws HeadlessException {
		super();
		this.startTime = startTime;
		this.signalLight = new SignalLight();

                // Changes to the configured axis are applied through setAxis. The constructor also
                // calls setAxis once itself at its end.
                axisProperty.addListener((observable,  oldValue, newValue) -> {
                    setAxis(newValue.intValue());
                });
                axisProperty.bind(Config.getInstance().usedAxes());
                
                // Example legend text: a case named "Wall" with substrate class X reads "Wall (X
                // translated)". It is recomputed when either property changes.
                legendProperty = Bindings.createStringBinding(() -> {
                    return caseType.nameProperty().get()+" ("+caseType.substrateClassProperty().getValue().translate()+")";
                },caseType.nameProperty(),caseType.substrateClassProperty());
                
                
		Dimension minSize = new Dimension(120,80);
		toolTipFormat = new DecimalFormat("####0.###");
		toolTipFormat.setRoundingMode(RoundingMode.HALF_UP);
		// Filled in chartMouseMoved with three values: the signal model as %s, the formatted
		// growth rate as %s, and the mould index as %.2f.
		toolTipText = "<html><strong>%s</strong><br/>"+translate("mould.growth.rate")+": %s "+unit(MILLI_METER_PER_YEAR)+"<br/>"+translate("mould.index")+": %.2f "+unit(NONE)+"<br/><br/>"+translate("signal.limits.click")+"</html>";
		String xCaption = full(HOUR);
		String yCaption;
		Range xRange;

		yCaption = full(WATER_CONTENT);
		ds1 = new ResultsXYDataset(2, yCaption, startTime, new Color[] {Color.red, Color.blue}, new String[] {translate("water.content.critical"), translate("water.content.spore")});
		// With a calendar start the initial x range is only one millisecond wide; updateClimate
		// and updateCharts widen it once data exists.
		if (startTime > 0)
			xRange = new Range(startTime, startTime+1);
		else
			xRange = new Range(0, 1);
		cp1 = ChartUtil.createChart("", xCaption, yCaption, null, new MyNumberAxis(), ds1, xRange, null, true, true);
		defaultAxis = cp1.getChart().getXYPlot().getDomainAxis();
		cp1.setMinimumSize(minSize);
		cp1.setPreferredSize(minSize);
		cp1.setDisplayToolTips(true);
		cp1.setInitialDelay(0);
		cp1.setReshowDelay(500);
		cp1.setDismissDelay(4000);
		cp1.addChartMouseListener(new ChartMouseListener() {
			@Override public void chartMouseMoved(ChartMouseEvent event) {
				Point p = event.getTrigger().getPoint();
				// The tooltip appears only while the pointer is over the signal image, and it is
				// cleared everywhere else.
				if (signalRect.contains(p)) {
					// The rounding step gets coarser as the sum grows: up to 1 gives three
					// decimals, above 1 gives two, above 10 gives one, and above 100 gives whole
					// numbers.
					int prec = 1000;
					if (growthSum > 1)   {prec /= 10;}
					if (growthSum > 10)  {prec /= 10;}
					if (growthSum > 100) {prec /= 10;}
					// Example: a growthSum of 42.1234 is above 1 and above 10, so prec ends at 10,
					// and Math.round(421.234) / 10 gives 42.1.
					String growth = toolTipFormat.format((double)Math.round(growthSum * prec) / (double)prec);
					cp1.setToolTipText(String.format(toolTipText, signalModel, growth, mouldIndex));
				}
				else {
					cp1.setToolTipText(null);
				}
			}

			@Override public void chartMouseClicked(ChartMouseEvent event) {
				if (event.getTrigger().getButton() == MouseEvent.BUTTON1) {
					if (signalRect.contains(event.getTrigger().getPoint())) {
						JavaHelp.setCurrentID("panel.results.signal", true);
					}
				}
			}
		});
		// The water-content chart gets zoom, pan and a legend, but no auto range and no forced
		// zero in its range.
		setChartPanelProperties(cp1, true, true, false, false, true, startTime);
		JFreeChart chart = cp1.getChart();
		chart.setBackgroundImageAlignment(Align.TOP_LEFT);
		chart.setBackgroundImageAlpha(1.0f);
		// The blank signal image sets the size used for signalRect, the left padding and the
		// slider inset, so the other images are expected to share that size.
		chart.setBackgroundImage(signalLight.none());
		int signalHeight = chart.getBackgroundImage().getHeight(null);
		int signalWidth = chart.getBackgroundImage().getWidth(null);
		signalRect = new Rectangle(2, 2, signalWidth, signalHeight);
		yCaption = full(BioUnitDescription.MOULD_GROWTH);
		dsMouldGrowth = new ResultsXYDatasetSplitted(1, yCaption, startTime, new Color[] {seriesColor}, new String[] {legendProperty.get()});
		cpMouldGrowth  = ChartUtil.createChart("", xCaption, yCaption, null, new MyNumberAxis(), dsMouldGrowth, xRange, null, true, true);
		cpMouldGrowth.setMinimumSize(minSize);
		cpMouldGrowth.setPreferredSize(minSize);
		dsMouldGrowth.setChart(cpMouldGrowth.getChart());
		setChartPanelProperties(cpMouldGrowth, true, true, true, true, true, startTime);
		cpMouldGrowth.getChart().getXYPlot().getRenderer().setSeriesStroke(0, new BasicStroke(2.0f));
		yCaption = translate("mould.index") + " " + unit(NONE);
		dsMouldIndex = new MouldIndexXYDataset(1, yCaption, startTime, new Color[] {seriesColor}, new String[] {legendProperty.get()});
		// The mould index axis starts fixed at 0 to 6.
		cpMouldIndex = ChartUtil.createChart("", xCaption, yCaption, null, new MyNumberAxis(), dsMouldIndex, xRange, new Range(0.0, 6.0), true, true);
		cpMouldIndex.setMinimumSize(minSize);
		cpMouldIndex.setPreferredSize(minSize);
		dsMouldIndex.setChart(cpMouldIndex.getChart());
		setChartPanelProperties(cpMouldIndex, true, true, true, true, true, startTime);
		cpMouldIndex.getChart().getXYPlot().getRenderer().setSeriesStroke(0, new BasicStroke(2.0f));
		marker = new MyMarker(startTime);

		XYPlot cp1Plot  = cp1.getChart().getXYPlot();
		XYPlot cp21Plot = cpMouldGrowth.getChart().getXYPlot();
		XYPlot cp22Plot = cpMouldIndex.getChart().getXYPlot();
		// The same marker objects are shared by all three plots, so MyMarker.stateChanged moves
		// the shading everywhere at once.
		cp21Plot.addDomainMarker(marker.im1, Layer.FOREGROUND);
		cp21Plot.addDomainMarker(marker.im2, Layer.FOREGROUND);
		cp22Plot.addDomainMarker(marker.im1, Layer.FOREGROUND);
		cp22Plot.addDomainMarker(marker.im2, Layer.FOREGROUND);
		cp1Plot.addDomainMarker(marker.im1, Layer.FOREGROUND);
		cp1Plot.addDomainMarker(marker.im2, Layer.FOREGROUND);

		// All three plots share cp1's domain axis, so zooming or panning one chart moves the
		// others. setAxis keeps this by giving all three the same new axis.
		ValueAxis axis = cp1Plot.getDomainAxis();
		cp21Plot.setDomainAxis(axis);
		cp22Plot.setDomainAxis(axis);

		// TickUnits keeps its units sorted by size, so skipping the first 14 removes the finest
		// steps from the growth axis. The index axis then gets the same reduced set.
		if (cp21Plot.getRangeAxis() instanceof NumberAxis) {
			NumberAxis nAxis = (NumberAxis)cp21Plot.getRangeAxis();
			TickUnits tu = (TickUnits)nAxis.getStandardTickUnits();
			TickUnits units = new TickUnits();
			for (int i=14; i<tu.size(); i++) {
				units.add(tu.get(i));
			}
			nAxis.setStandardTickUnits(units);
			if (cp22Plot.getRangeAxis() instanceof NumberAxis) {
                            NumberAxis indexAxis = (NumberAxis)cp22Plot.getRangeAxis();
                            indexAxis.setStandardTickUnits(units);
			}
		}

		// Card 0 is growth and card 1 is index; the toggle actions switch with first() and last().
		final JPanel cards = new JPanel(new CardLayout());
		cards.add(cpMouldGrowth, 0);
		cards.add(cpMouldIndex, 1);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel p = new JPanel(layout);
		ButtonGroup bg = new ButtonGroup();
		JToggleButton btnGrowth = new JToggleButton("", true) {
			private static final long serialVersionUID = 2955283383692764809L;
			@Override
			public void paintComponent(Graphics g) {
				slider.update();
				super.paintComponent(g);
			}
		};
		btnGrowth.setAction(new AbstractAction(translate("mould.growth")) {
			private static final long serialVersionUID = 4152452774911608731L;

			@Override
			public void actionPerformed(ActionEvent e) {
				CardLayout l = (CardLayout)cards.getLayout();
				l.first(cards);
			}
		});
		// Row 0 holds the two toggle buttons. The spacer after them has weightx 1 and takes up the
		// spare width, so the buttons stay on the left.
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		p.add(btnGrowth);
		bg.add(btnGrowth);
		layout.setConstraints(btnGrowth, c);
		JToggleButton btnIndex = new JToggleButton(new AbstractAction(translate("mould.index")) {
			private static final long serialVersionUID = -6861592840363892238L;

			@Override
			public void actionPerformed(ActionEvent e) {
				CardLayout l = (CardLayout)cards.getLayout();
				l.last(cards);
			}
		});
		c.gridx++;
		p.add(btnIndex);
		bg.add(btnIndex);
		layout.setConstraints(btnIndex, c);
		JComponent spacer = new JComponent() {};
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(spacer);
		layout.setConstraints(spacer, c);
		// Row 1 holds the cards, which span all three columns and get all the extra height.
		p.add(cards);
		c.gridx = 0;
		c.gridy++;
		c.weighty = 1;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		layout.setConstraints(cards, c);
		// Orientation 0 is JSlider.HORIZONTAL. The range 0..100 is a placeholder until
		// datasetChanged sets the maximum from ds1.
		slider = new MySlider(0, 0, 100, 0);
		XYItemRenderer renderer = cp22Plot.getRenderer();
		// Passes the one-year span of 8760 steps to the renderer, when it is a WUFIXYItemRenderer.
		if (renderer instanceof WUFIXYItemRenderer)
			((WUFIXYItemRenderer)renderer).setHighlight(8760);
		
		// The slider follows ds1 rather than the mould datasets, so the water-content length
		// decides the selectable window starts.
		ds1.addChangeListener(slider);
		p.add(slider);
		c.gridx = 0;
		c.gridy++;
		c.weighty = 0.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The slider is indented by signalWidth + 4, the same amount the chart padding and panel
		// border use, so it lines up with the plot area.
		c.insets.left = signalWidth+4;
		layout.setConstraints(slider, c);
		// The upper pane holds the water-content chart and the lower pane holds the mould cards; a
		// resize weight of 0.5 shares any extra height equally.
		JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, cp1, p);
		sp.setResizeWeight(0.5);

		Border b1 = BorderFactory.createEmptyBorder(0, 0, 0, 0);
		Border b2 = BorderFactory.createEmptyBorder(0, 0, 0, 4);
		b2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), b2);
		cp1.setBorder(BorderFactory.createCompoundBorder(b1, b2));
		RectangleInsets insets = cp1.getChart().getPadding();
		// The left padding grows by the signal width plus 4 so the plot does not draw under the
		// signal image.
		cp1.getChart().setPadding(new RectangleInsets(insets.getTop(), insets.getLeft()+signalWidth+4.0, insets.getBottom(), insets.getRight()));

		b1 = BorderFactory.createEmptyBorder(0, 0, 0, 0);
		b2 = BorderFactory.createEmptyBorder(4, signalWidth+4, 0, 4);
		b2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), b2);
		p.setBorder(BorderFactory.createCompoundBorder(b1, b2));
		sp.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));

		// The cp1 popup exports currentResult, which is ds1 plus both mould datasets. The lower
		// charts export allResults, which holds only the two mould datasets.
		Action actionExport1 = new MenuAction("export", fromIconCode(FontAwesome.FILE_TEXT_O)) {
			private static final long	serialVersionUID	= -2333217646853800971L;

			@Override
			public void actionPerformed(ActionEvent e) {
				exportAsFile(currentResult());
			}
		};
		Action actionExport2 = new MenuAction("export", fromIconCode(FontAwesome.FILE_TEXT_O)) {
			private static final long	serialVersionUID	= -3010910001540937783L;

			@Override
			public void actionPerformed(ActionEvent e) {
				exportAsFile(allResults());
			}
		};

		MenuAction exportToClipboard1 = new MenuAction("copyToClipboard", fromIconCode(FontAwesome.CLIPBOARD)) {
                    
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipboard(currentResult());
			}
		};
		// Both clipboard actions use Ctrl+C and are registered in different popup menus.
		exportToClipboard1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
			MenuAction exportToClipboard2 = new MenuAction("copyToClipboard", fromIconCode(FontAwesome.CLIPBOARD)) {

			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipboard(allResults());
			}
		};
		exportToClipboard2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
		JPopupMenu pm = cp1.getPopupMenu();
		pm.insert(actionExport1, 0);
		pm.insert(exportToClipboard1, 1);
		pm.insert(new JPopupMenu.Separator(), 2);
                
		pm = cpMouldGrowth.getPopupMenu();
		pm.insert(actionExport2, 0);
		pm.insert(exportToClipboard2, 1);
		pm.insert(new JPopupMenu.Separator(), 2);
                
		// The growth and index charts insert the same two Action instances into their own popups.
		pm = cpMouldIndex.getPopupMenu();
		pm.insert(actionExport2, 0);
		pm.insert(exportToClipboard2, 1);
		pm.insert(new JPopupMenu.Separator(), 2);

		add(sp);
		// Applies the configured axis now that all three plots exist.
		setAxis(axisProperty.get());
                
                legendProperty.addListener((observable,  oldValue, newValue) -> {
                    logger.debug("legend changed to {}", newValue);
                    dsMouldGrowth.setLegend(newValue);
                    dsMouldIndex.setLegend(newValue);
                });
                // A new signal model changes only the image choice, so the image is recomputed
                // from the current window.
                caseType.signalModelProperty().addListener((observable,  oldValue, newValue) -> {
                    signalModel = newValue;
                    updateSignalImage();
                });
                // Read after the listener is registered, so a change cannot slip between the read
                // and the registration.
                signalModel=caseType.getSignalModel();

                caseType.colorProperty().addListener((observable,  oldValue, newValue) -> {
                     dsMouldGrowth.setColor(newValue);
                     dsMouldIndex.setColor(newValue);
                });                
		// New climate items give one time list that all three datasets share by reference. The
		// split datasets are then cleared because their values no longer match the new times.
		caseType.getData().observableItems().addListener(new ChangeListener<Collection<ClimateDataType>>() {

			@Override
			public void changed(ObservableValue<? extends Collection<ClimateDataType>> observable, Collection<ClimateDataType> oldValue, Collection<ClimateDataType> newValue) {
                            logger.debug("changed items");
                            ds1.time = newValue.stream()
                                .mapToDouble(ClimateDataType::getTime)
                                .boxed()
                                .collect(Collectors.toList());
                            dsMouldGrowth.time = ds1.time;
                            dsMouldIndex.time = ds1.time;
                            dsMouldGrowth.clear(null);
                            dsMouldIndex.clear(null);
			}
		});
                // A null or unparseable start date is ignored and the current time base stays in
                // place. A valid date re-bases all charts through updateClimate.
                caseType.startDateProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        if (newValue != null) {
                            try {
                                updateClimate(Formats.getDateFormat().parse(newValue).getTime());
                            }
                            catch (ParseException e) {
                            }
                        }
                    }
                });
	}

	public ResultsXYDataset getDatasetGrowth() {
		return dsMouldGrowth;
	}

	public ResultsXYDataset getDatasetIndex() {
		return dsMouldIndex;
	}

	/**
	 * Sets zoom, pan, auto range and legend on one chart. A nonzero startTime swaps in a quarter
	 * period axis that copies the old axis style and starts one millisecond wide at startTime.
	 * Otherwise the plot's first dataset is reset to start time 0 and a change event is fired. The
	 * constructor later replaces the growth and index axes with cp1's axis.
	 */
	private void setChartPanelProperties(ChartPanel cp, boolean zoomable, boolean pannable, boolean autorange, boolean includesZero, boolean showLegend, long startTime) {
		cp.setRangeZoomable(zoomable);
		cp.setDomainZoomable(zoomable);
		JFreeChart chart = cp.getChart();
		XYPlot plot = chart.getXYPlot();
		plot.setRangePannable(pannable);
		plot.setDomainPannable(pannable);
		plot.getDomainAxis().setAutoRange(autorange);
		ValueAxis axis = plot.getRangeAxis();
		axis.setAutoRange(autorange);
		if (axis instanceof NumberAxis)
			((NumberAxis)axis).setAutoRangeIncludesZero(includesZero);

		if (showLegend) {
			chart.addLegend(new LegendTitle(plot));
			LegendTitle legend = chart.getLegend();
			legend.setPosition(RectangleEdge.TOP);
		}
		if (startTime != 0) {
			ValueAxis oldAxis = plot.getDomainAxis();
			ValueAxis newAxis = new WUFIQuarterPeriodAxis("");
			newAxis.setAxisLinePaint(oldAxis.getAxisLinePaint());
			newAxis.setAxisLineStroke(oldAxis.getAxisLineStroke());
			newAxis.setLabelFont(oldAxis.getLabelFont());
			newAxis.setLabelPaint(oldAxis.getLabelPaint());
			newAxis.setTickLabelPaint(oldAxis.getTickLabelPaint());
			newAxis.setTickMarkPaint(oldAxis.getTickMarkPaint());
			Range range = new Range(startTime, startTime+1l);
			newAxis.setRange(range);
			newAxis.setDefaultAutoRange(range);
			newAxis.setTickMarkInsideLength(0);
			newAxis.setTickMarkOutsideLength(0);
			plot.setDomainAxis(newAxis);
		}
		else {
			XYDataset ds = plot.getDataset(0);
			if (ds instanceof ResultsXYDataset) {
				((ResultsXYDataset)ds).setStartTime(startTime);
				((ResultsXYDataset)ds).fireDatasetChanged();
			}
		}
	}

	/**
	 * Builds the requested domain axis, copies style and the current range from cp1's axis,
	 * installs it on all three plots, and then re-bases time through updateClimate.
	 */
	private void setAxis(int axis) {
		boolean isPeriodAxis = false;
                Class<?> periodTime=null;
		ValueAxis newAxis;
		if (axis == 2) { // monthly axis
			newAxis = new WUFIMonthPeriodAxis("");
		}
		else if (axis == 1) // quarterly axis
			newAxis = new WUFIQuarterPeriodAxis("");
		else
			newAxis = defaultAxis;

		// Period axes get WufiSecond as their auto-range period class while the range is copied,
		// and their own class is restored afterwards.
		if (newAxis instanceof WUFIPeriodAxis) {
			isPeriodAxis = true;
			periodTime = ((WUFIPeriodAxis)newAxis).getAutoRangeTimePeriodClass();
			((WUFIPeriodAxis)newAxis).setAutoRangeTimePeriodClass(WufiSecond.class);
		}
		ValueAxis cp1Axis = cp1.getChart().getXYPlot().getDomainAxis();
		newAxis.setAxisLinePaint(cp1Axis.getAxisLinePaint());
		newAxis.setAxisLineStroke(cp1Axis.getAxisLineStroke());
		newAxis.setLabelFont(cp1Axis.getLabelFont());
		newAxis.setLabelPaint(cp1Axis.getLabelPaint());
		newAxis.setTickLabelPaint(cp1Axis.getTickLabelPaint());
		newAxis.setTickMarkPaint(cp1Axis.getTickMarkPaint());
		newAxis.setAutoRange(cp1Axis.isAutoRange());
		newAxis.setRange(cp1Axis.getRange());
		newAxis.setDefaultAutoRange(cp1Axis.getDefaultAutoRange());
		newAxis.setTickMarkInsideLength(cp1Axis.getTickMarkInsideLength());
		newAxis.setTickMarkOutsideLength(cp1Axis.getTickMarkOutsideLength());
		if (isPeriodAxis)
			((WUFIPeriodAxis)newAxis).setAutoRangeTimePeriodClass(periodTime);

		cp1.getChart().getXYPlot().setDomainAxis(newAxis);
		cpMouldGrowth.getChart().getXYPlot().setDomainAxis(newAxis);
		cpMouldIndex.getChart().getXYPlot().setDomainAxis(newAxis);
                
                // startTime is saved because updateClimate overwrites both startTime and
                // oldStartTime. Example: with calendar start S, switching to the plain axis calls
                // updateClimate(0), which leaves oldStartTime at 0; the restore at the end sets it
                // back to S, so a later switch to a period axis calls updateClimate(S).
                long startTimeTmp = startTime;
                
                if (oldStartTime==0)
                  oldStartTime=startTime;
		if (isPeriodAxis)
			updateClimate(this.oldStartTime);
		else
			updateClimate(0);
                if (startTimeTmp!=0)
                    oldStartTime=startTimeTmp;
	}

	/**
	 *  @return List der aktuellen Exportdaten
	 */
	protected Collection<ExportResult> currentResult() {
		return Stream.of(
			new ExportResult(ds1, true),
			new ExportResult(dsMouldIndex, false),
			new ExportResult(dsMouldGrowth, false)
		).collect(Collectors.toList());
	}

	/**
	 * Only the two mould datasets, index first.
	 */
	protected Collection<ExportResult> allResults() {
		return Stream.of(
			new ExportResult(dsMouldIndex, true),
			new ExportResult(dsMouldGrowth, true)
		).collect(Collectors.toList());
	}

	/**
	 * Exportiert den Datensatz in eine Datei unter file
	 * @param file  Ziel-Datei
	 */
	
	private void exportData(File file, ResultsXYDataset... ds) {
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setRoundingMode(RoundingMode.HALF_UP);
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(3);
		nf.setGroupingUsed(false);
		// Written for rows before a split dataset's start index, formatted like the data values,
		// for example "0.000".
		String nullToString = nf.format(0);		
		// The three-dataset shape from currentResult limits output to both ds1 series and the
		// first series of each mould dataset.
		boolean isCP1Export = ds.length == 3;
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
				bw.append('\ufeff');
				int count = 0;
				if (isCP1Export) {
					count = 5;
				}
				else {
					for (ResultsXYDataset d1 : ds)
						count += d1.getSeriesCount();
				}
				// For each exported series, element 0 is its item count and element 1 is its start
				// offset; the offset is set only for split datasets and otherwise stays 0.
				int[][] nItems = new int[count][2];
				int maxItems = 0;
				int k=0;
				for (ResultsXYDataset d : ds) {
					for (int j=0; j<d.getSeriesCount(); j++) {
						nItems[k][0] = d.getItemCount(j);
						if (d instanceof ResultsXYDatasetSplitted)
							nItems[k][1] = ((ResultsXYDatasetSplitted)d).getStartIndex();
						// Example: a split series with 8760 items starting at index 100 needs 8860
						// rows, unless this is the three-dataset export, which uses item counts
						// alone.
						if (isCP1Export)
							maxItems = Math.max(maxItems, nItems[k][0]);
						else
							maxItems = Math.max(maxItems, nItems[k][0]+nItems[k][1]);
						k++;
					
						if (isCP1Export && (d == dsMouldGrowth || d == dsMouldIndex))
							break;
					}
				}


				StringBuilder sb = new StringBuilder(128);
				sb.setLength(0);
				int m=0;
				// m counts the header columns written so far, so the hour column and the
				// water-content symbols are written only once, before the first dataset.
				for (ResultsXYDataset d : ds) {			
					if (m==0) {
						bw.append(name(HOUR));
						sb.append(symbol(HOUR));
						if (d == ds1) {
							sb.append("\t").append(symbol(WATER_CONTENT)).append("\t").append(symbol(WATER_CONTENT));
						}
					}
					int maxLoop = d.getSeriesCount();
					if (isCP1Export)
						maxLoop = d == ds1 ? 2 : 1;
					for (int j=0; j < maxLoop; j++) {
						bw.append("\t").append(d.getSeriesKey(j).toString());
						if (d == dsMouldGrowth)
							sb.append("\t").append(unit(BioUnitDescription.MOULD_GROWTH));
						else if (d == dsMouldIndex)
							sb.append("\t").append(unit(NONE));
						m++;
					}
				}
				bw.append(NEWLINE);
				bw.append(sb.append(NEWLINE));
				int count1 = 0;
				// Each row starts with its index i. Per series it writes a zero before the offset,
				// empty cells after the end, and otherwise the value at i - offset. Example: with
				// offset 100 and 8760 items, rows 0..99 hold zeros, rows 100..8859 hold values,
				// and later rows are empty.
				for (int i=0; i<maxItems; i++) {
					bw.append(Integer.toString(i));
					for (ResultsXYDataset d : ds) {			
						int maxLoop = d.getSeriesCount();
						if (isCP1Export)
							maxLoop = d == ds1 ? 2 : 1;
						for (int j=0; j < maxLoop; j++) {
							if (i<nItems[count1][1]) {
								bw.append("\t").append(nullToString);
							}
							else if (i>=nItems[count1][0]+nItems[count1][1]) {
								bw.append("\t\t");
							}
							else {
								double y = d.getYValue(j, i-nItems[count1][1]);
								bw.append("\t").append(nf.format(y));
							}
							count1++;
						}
					}
					bw.append(NEWLINE);
					// count1 walks nItems in the same series order as the counting loop, so it
					// restarts for every row.
					count1 = 0;
				}
		}
		catch (IOException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Re-bases all charts to a new start, where 0 means plain hours. While the plain axis shows
	 * hours, a calendar start is only remembered in oldStartTime.
	 */
	private void updateClimate(long startTime) {
		if (cp1.getChart().getXYPlot().getDomainAxis() == defaultAxis && this.startTime == 0 && startTime != 0) {
			this.oldStartTime = startTime;
		}
		else {
			// The window width is kept across starts. Example: with startTime 0 and endTime 8760,
			// a new start S gives endTime S + 8760. The first call makes a one-millisecond span.
			if (endTime==0)
				this.endTime = startTime + 1;
			else
				this.endTime = startTime + (endTime - this.startTime);
			if (this.startTime != startTime) {
				this.oldStartTime = startTime;
			}
			this.startTime = startTime;
			   
			// Axis ranges come first, then the marker positions from the current slider value,
			// then the dataset start times, and the auto bounds are restored last.
			updateCharts();
			marker.setStartTime(startTime);
			marker.stateChanged(new ChangeEvent(slider));
			ds1.setStartTime(startTime);
			dsMouldGrowth.setStartTime(startTime);
			dsMouldIndex.setStartTime(startTime);
			cp1.restoreAutoBounds();
			cpMouldGrowth.restoreAutoBounds();
			cpMouldIndex.restoreAutoBounds();
			// When restoring auto bounds leaves a lower bound of -1, all three domain axes are
			// reset to 0..1.
			if (cp1.getChart().getXYPlot().getDomainAxis().getRange().getLowerBound() == -1) {
				Range range = new Range(0, 1);
				for (ChartPanel cp : new ChartPanel[] {cp1, cpMouldGrowth, cpMouldIndex}) {
					cp.getChart().getXYPlot().getDomainAxis().setRange(range);
				}
			}
		}
	}
	

	/**
	 * Horizontal slider whose value is the first step of a one-year window. The marker is
	 * registered as a change listener before the slider itself.
	 */
	class MySlider extends JSlider implements DatasetChangeListener, javax.swing.event.ChangeListener {

		private static final long serialVersionUID = -1721008192518505320L;
		private int value;
	
		public MySlider(int orientation, int min, int max, int value) {
			super(orientation, min, max, value);
			setPaintTrack(true);
			addChangeListener(marker);
			addChangeListener(this);
		}

		public void datasetChanged(DatasetChangeEvent event) {
			synchronized (lock) {
				Dataset ds = event.getDataset();
				if (ds instanceof ResultsXYDataset) {
					ResultsXYDataset ds1 = (ResultsXYDataset)ds;
					// Example: 26281 items with step size 1 give max 26280, so the slider runs
					// from 0 to 17520 and any window of 8760 stays inside the data. With one year
					// or less the slider is hidden and the charts are refit.
					int max = (int)(((ds1.getItemCount(0)-1) * ds1.getStepSize()));
					if (max > 8760) {
						setMaximum(max-8760);
						setEnabled(true);
						this.setVisible(true);
					}
					else {
						this.setMaximum(0);
						setEnabled(false);
						this.setVisible(false);
						updateCharts();
					}
				}
			}
		}

		public void update() {
		}
	
		public void stateChanged(ChangeEvent e) {
			synchronized (lock) {
				value = Math.max(getValue(), 0);
			}
		}
	}

	/**
	 * im1 shades from the origin up to the window start, and im2 shades from the window end
	 * onward.
	 */
	class MyMarker implements javax.swing.event.ChangeListener {

		private IntervalMarker im1 = new IntervalMarker(0, 0);
		// starts one year (8760 h) in milliseconds after the origin
		private IntervalMarker im2 = new IntervalMarker(8760 * 3600000.0, Long.MAX_VALUE);
		private long startTime;

		public MyMarker(long startTime) {
			this.startTime = startTime;
			im1.setAlpha(0.6f);
			// Painting in the panel background at alpha 0.6 fades the parts outside the selected
			// window.
			im1.setPaint(cpMouldGrowth.getBackground());
			im2.setAlpha(0.6f);
			im2.setPaint(cpMouldGrowth.getBackground());
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		/**
		 * Example: slider value 100 with calendar start S puts im1's end at S + 360000000 and
		 * im2's start at S + 8860 * 3600000. In hour mode the values 100 and 8860 are used
		 * directly. The same indices then narrow both split datasets and refresh the signal image.
		 */
		public void stateChanged(ChangeEvent e) {
			synchronized (lock) {
				int beginIndex = Math.max(((JSlider) e.getSource()).getValue(), 0);
				int endIndex = beginIndex + 8760;
				if (startTime != 0) {
					im1.setEndValue(startTime + beginIndex * 3600000L);
					im2.setStartValue(startTime + endIndex * 3600000L);
				}
				else {
					im1.setEndValue(beginIndex);
					im2.setStartValue(endIndex);
				}
				dsMouldGrowth.setStartIndex(beginIndex);
				dsMouldGrowth.setEndIndex(endIndex);
				dsMouldIndex.setStartIndex(beginIndex);
				dsMouldIndex.setEndIndex(endIndex);
				updateSignalImage();
			}
		}
	}

	@Override
	public void criticalWaterContentChanged(WUFIBioData data, int index,
			List<Double> criticalWaterContent) {
		// Series 0 is cut at index, clamped to its size, and refilled from the given list starting
		// at index. Example: with 50 stored values, index 40 and a 60-value list, 40 values are
		// kept and 20 are appended.
		synchronized (lock) {
			List<Double> s = ds1.data.get(0);
			// The series is replaced from the given index on by the handed-over values.
			s.subList(Math.min(index, s.size()), s.size()).clear();
			s.addAll(criticalWaterContent.subList(index, criticalWaterContent.size()));
			cp1.restoreAutoBounds();
			ds1.fireDatasetChanged();
		}
	}

	@Override
	public void growthChanged(WUFIBioData data, int index,
			List<Double> growth) {
		// The last index of the growth list is compared with the stored count. A longer list has
		// its new tail appended; otherwise the whole list replaces the series. Example: 100 stored
		// values and 150 incoming gives index1 100 and index2 149, so 50 are appended. An empty
		// list clears both series. Failures are logged.
		try {
			synchronized (lock) {
				List<Double> mm = dsMouldGrowth.data.get(0);
				int index2 = growth.size() - 1;
				int index1 = Math.min(mm.size(), index2);
				if (index1 < 0) {
					index1 = 0;
				}
				if (index2 <= index1) {
					mm.clear();
					mm.addAll(growth);
					mm = dsMouldIndex.data.get(0);
					mm.clear();
					mm.addAll(growth);
				}
				else {
					List<Double> g = growth.subList(index1, index2 + 1);
					mm.addAll(g);
					mm = dsMouldIndex.data.get(0);
					mm.addAll(g);
	
				}
				// The marker update reapplies the window indices to the grown data and recomputes
				// the signal image before the charts repaint.
				marker.stateChanged(new ChangeEvent(slider));
				dsMouldGrowth.fireDatasetChanged();
				cpMouldGrowth.restoreAutoBounds();
				dsMouldIndex.fireDatasetChanged();
				cpMouldIndex.restoreAutoBounds();
			}
		}
		catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	

	/**
	 * Reads the last item of the window, counted from the split datasets' start index, as the
	 * growth and index values. A window shorter than a year is scaled up: a growth of 2 over dt
	 * 4380 becomes 4. An end index of -1 means no window, and both values are then reset to 0.
	 */
	private void updateSignalImage() {
		int index1 = dsMouldGrowth.getStartIndex();
		int index2 = dsMouldGrowth.getEndIndex();
		if (index2 > -1) {
			growthSum = dsMouldGrowth.getYValue(0, index2 - index1);
			mouldIndex =dsMouldIndex.getYValue(0, index2 - index1);
			double dt = dsMouldGrowth.time.get(index2) - dsMouldGrowth.time.get(index1);
			if (dt > 0 && dt < 8760) {
				growthSum = growthSum * 8760 / dt;
				mouldIndex = mouldIndex * 8760 / dt;
			}
			updateBackgroundImage(dt,mouldIndex);
		}
		else {
			growthSum = 0;
			mouldIndex = 0;
		}
	}

	/**
	 * Same append-or-replace rule as growthChanged, applied to ds1 series 1.
	 */
	@Override
	public void waterContentChanged(WUFIBioData data, int index,
			List<Double> wc) {
		try {
			synchronized (lock) {
				List<Double> v = ds1.data.get(1);
				int index2 = wc.size() - 1;
				int index1 = Math.min(v.size(), index2);
				if (index1 < 0) {
					index1 = 0;
				}
				if (index2 <= index1) {
					v.clear();
					v.addAll(wc);
				}
				else {
					v.addAll(wc.subList(index1, index2 + 1));
				}
				ds1.fireDatasetChanged();
				cp1.restoreAutoBounds();
	
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Setting the slider fires its change listeners when the value actually changes, which moves
	 * the marker and the window.
	 */
	public void startIndexChanged(int value) {
		slider.setValue(value);		
	
	}

	private void updateBackgroundImage(double dt, double mouldIndex) {
		Image img = signalLight.getImage(dt,mouldIndex,signalModel);
		cp1.getChart().setBackgroundImage(img);
	}

	/**
	 * Runs on the event thread once the calculation ends. It turns anti-aliasing back on and makes
	 * each domain axis's current range its default auto range. Period axes use WufiMillisecond
	 * while resizeRange(0.0) runs, and their previous class is restored afterwards.
	 */
	@Override
	public void calcFinished(boolean aborted) {
		SwingUtilities.invokeLater(()-> {
			for (ChartPanel cp : new ChartPanel[] {cp1, cpMouldGrowth, cpMouldIndex}) {
				cp.getChart().setAntiAlias(true);
				ValueAxis axis = cp.getChart().getXYPlot().getDomainAxis();
				Class clazz = null;
				if (axis instanceof AbstractNumberAxis) {
					((AbstractNumberAxis)axis).adjustDomainTickUnits(axis.getDefaultAutoRange());
				}
				else if (axis instanceof WUFIPeriodAxis) {
					clazz = ((WUFIPeriodAxis)axis).getAutoRangeTimePeriodClass();
					((WUFIPeriodAxis)axis).setAutoRangeTimePeriodClass(WufiMillisecond.class);
				}
				axis.setDefaultAutoRange(axis.getRange());
				axis.resizeRange(0.0);
				if (clazz != null)
					((WUFIPeriodAxis)axis).setAutoRangeTimePeriodClass(clazz);
			}
			
		});
	}

	/**
	 * Runs on the event thread. It restores auto bounds and turns anti-aliasing off for all three
	 * charts while the calculation runs.
	 */
	@Override
	public void calcStarted() {
		SwingUtilities.invokeLater(()-> {
			cp1.restoreAutoBounds();
			cpMouldGrowth.restoreAutoBounds();
			cpMouldIndex.restoreAutoBounds();
			cp1.getChart().setAntiAlias(false);
			cpMouldGrowth.getChart().setAntiAlias(false);
			cpMouldIndex.getChart().setAntiAlias(false);
		});
		
	}

	@Override
	public void stepPerformed(double currentTime, DoubleBuffer te,
			DoubleBuffer fi, DoubleBuffer w, int iter, double resfi,
			double reste, int flag) {
	}
	
	/**
	 * In hour mode the domain is 0 .. max(n-1, 1); with a calendar start the same hours are scaled
	 * by 3600000 ms from startTime. Example: 8761 items give 0..8760 or S..S + 8760 * 3600000.
	 * Each axis then adjusts according to its type, and that range becomes its default auto range.
	 */
	private void updateCharts() {
		Range range;
		if (startTime == 0)
			range = new Range(0, Math.max(ds1.getItemCount(0)-1, 1));
		else {
			range = new Range(startTime, startTime + Math.max(ds1.getItemCount(0)-1, 1) * 3600000L);
		}
		for (ChartPanel cp : new ChartPanel[] {cp1, cpMouldGrowth, cpMouldIndex}) {
			ValueAxis axis = cp.getChart().getXYPlot().getDomainAxis();
			axis.setRange(range);
			if (axis instanceof AbstractNumberAxis) {
				((AbstractNumberAxis)axis).autoAdjustRange();
				((AbstractNumberAxis)axis).adjustDomainTickUnits(range);
			}
			else if (axis instanceof WUFIPeriodAxis) {
				WUFIPeriodAxis axis1 = (WUFIPeriodAxis)axis;
				Class clazz = axis1.getAutoRangeTimePeriodClass();
				axis1.setAutoRangeTimePeriodClass(WufiMillisecond.class);
				if (axis instanceof WUFIQuarterPeriodAxis) {
					((WUFIQuarterPeriodAxis)axis).autoAdjustRange();
				}
				else if (axis instanceof WUFIMonthPeriodAxis) {
					((WUFIMonthPeriodAxis)axis).autoAdjustRange();
				}
				axis1.setAutoRangeTimePeriodClass(clazz);
				
			}
			axis.resizeRange(0.0, 0.0);
			axis.setAutoRange(true);
			axis.setDefaultAutoRange(range);
		}
		// The growth and index range axes take their data range as the default auto range; a null
		// range, as with no data, leaves them as they are.
		for (ChartPanel cp : new ChartPanel[] {cpMouldGrowth, cpMouldIndex}) {
			XYPlot plot = cp.getChart().getXYPlot();
			ValueAxis rangeAxis = plot.getRangeAxis();
			Range range1 = plot.getDataRange(rangeAxis);
			if (range1 != null) {
				rangeAxis.setDefaultAutoRange(range1);
				rangeAxis.setAutoRange(true);
				if (rangeAxis instanceof AbstractNumberAxis) {
					((AbstractNumberAxis)rangeAxis).autoAdjustRange();
				}
			}
		}
	}

	@Override
	public void stepInitiated(double currentTime, DoubleBuffer te,
			DoubleBuffer fi) {		
	}

	@Override
	public void getBoundaryConditions(DoubleBuffer bc) {
	}
	
	/**
	 * reserveSpace gives every chart's range axis the widest left space of the three, so the plot
	 * areas line up vertically. reserveSpace1 calls the superclass directly, so that measuring
	 * another MyNumberAxis does not recurse back into this override.
	 */
	private class MyNumberAxis extends AbstractNumberAxis {
		private static final long serialVersionUID = -2146950302306751049L;

		public AxisSpace reserveSpace1(Graphics2D g2, Plot plot, Rectangle2D plotArea,
				RectangleEdge edge, AxisSpace space) {
			return super.reserveSpace(g2, plot, plotArea, edge, space);
		}
		
		@Override public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea,
				RectangleEdge edge, AxisSpace space) {
			AxisSpace as = super.reserveSpace(g2, plot, plotArea, edge, space);
			
			ValueAxis axis1 = cp1.getChart().getXYPlot().getRangeAxis();
			AxisSpace as1;
			if (axis1 != this) {
				if (axis1 instanceof MyNumberAxis)
					as1 = ((MyNumberAxis)axis1).reserveSpace1(g2, plot, plotArea, edge, null);
				else
					as1 = axis1.reserveSpace(g2, plot, plotArea, edge, null);
			}
			else
				as1 = as;
			
			ValueAxis axis21 = cpMouldGrowth.getChart().getXYPlot().getRangeAxis();
			AxisSpace as21;
			if (axis21 != this) {
				if (axis21 instanceof MyNumberAxis)
					as21 = ((MyNumberAxis)axis21).reserveSpace1(g2, plot, plotArea, edge, null);
				else
					as21 = axis21.reserveSpace(g2, plot, plotArea, edge, null);
			}
			else
				as21 = as;
			
			ValueAxis axis22 = cpMouldIndex.getChart().getXYPlot().getRangeAxis();
			AxisSpace as22;
			if (axis22 != this) {
				if (axis22 instanceof MyNumberAxis)
					as22 = ((MyNumberAxis)axis22).reserveSpace1(g2, plot, plotArea, edge, null);
				else
					as22 = axis22.reserveSpace(g2, plot, plotArea, edge, null);
			}
			else
				as22 = as;
			double l1 = as1.getLeft();
			double l21 = as21.getLeft();
			double l22 = as22.getLeft();
			double l = Math.max(l1, Math.max(l21, l22));
			as.setLeft(l);
			// Extra right space equal to the domain axis tick-label right inset.
			as.setRight(as.getRight() + cp1.getChart().getXYPlot().getDomainAxis().getTickLabelInsets().getRight());
			cp1.repaint();
			cpMouldGrowth.repaint();
			cpMouldIndex.repaint();
			return as;
		}
		
		/**
		 * A percent of 0.0 means fit the data. The slider is set to 0 during the fit and restored
		 * afterwards, and the domain runs from startTime to endTime. Example: a last time of 8760
		 * with calendar start S gives endTime S + 31535999000, which is 8760 hours minus one
		 * second. With no times, endTime equals startTime.
		 */
		@Override public void resizeRange(double percent) {
			if (percent == 0.0) {
				int sliderValue = slider.getValue();
				slider.setValue(0);
				
				XYPlot plot = cp1.getChart().getXYPlot();
				ValueAxis domainAxis = plot.getDomainAxis();
				domainAxis.setLowerBound(startTime);
				int size = dsMouldGrowth.time.size();
				if (size == 0)
					endTime = startTime;
				else if (startTime == 0)
					endTime = dsMouldGrowth.time.get(size - 1).longValue();
				else
					endTime = startTime + dsMouldGrowth.time.get(size - 1).longValue() * 3600000L - 1000L;
				domainAxis.setUpperBound(endTime);
				// The growth and index range axes also refit to their current data; a null data
				// range is skipped.
				for (ChartPanel cp : new ChartPanel[]{cpMouldGrowth, cpMouldIndex}) {
					plot = cp.getChart().getXYPlot();
					ValueAxis rangeAxis = plot.getRangeAxis();
					Range range1 = plot.getDataRange(rangeAxis);
					if (range1 != null) {
						rangeAxis.setDefaultAutoRange(range1);
						rangeAxis.setAutoRange(true);
					}
				}
				slider.setValue(sliderValue);
				slider.update();				
			}
			super.resizeRange(percent);
		
		}
	}
}
