/*
 * Supplies chart y values for mould index series by converting values from the dataset's first
 * data list with Growth2MI.inv_val and caching them per series in miData. getYValue does all the
 * work under dataSetLock. It rebuilds a series' cache only when its dataset's changed flag is set,
 * clears the flag, and returns the cached value minus the dataset's startValue. For datasets of
 * the parent type, the raw data list is used unchanged, offset by startValue.
 */
package de.syvalio.bio.gui.model;

import de.syvalio.bio.transform.Growth2MI;
import de.syvalio.post.gui.model.ResultsXYDatasetSplitted;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class MouldIndexXYDataset extends ResultsXYDatasetSplitted {
	/**
	 * One cached list per series index, grown on demand in getYValue and rebuilt when the owning
	 * dataset is marked changed.
	 */
	public List<List<Double>> miData;

	public MouldIndexXYDataset(int index, String unit, long startTime, String[] series,
			Color[] colors, List<Double> x) {
		super(index, unit, startTime, series, colors, x);
		this.miData = new ArrayList<>();
	}
	
	public MouldIndexXYDataset(int index, String unit, Color[] colors) {
		super(index, unit, colors);
		this.miData = new ArrayList<>();
	}

	public MouldIndexXYDataset(int series, String nameY, long startTime,
			Color[] seriesColor, String[] serieAxis) {
		super(series, nameY, startTime, seriesColor, serieAxis);
		this.miData = new ArrayList<>();
	}

	@Override
	public double getYValue(int series, int item) {
		synchronized (dataSetLock) {
			ResultsXYDatasetSplitted datasetData = (ResultsXYDatasetSplitted) getDataset4Series(series);
			int idx = getIndexOfSeries(series);
			MouldIndexXYDataset moDataset = null;
			List<Double> miData;
			if (datasetData instanceof MouldIndexXYDataset) {
				moDataset = (MouldIndexXYDataset) datasetData;
				// Pads with empty lists so that get(idx) below cannot fail for a series not seen
				// before.
				if (moDataset.miData.size() <= idx) {
					for (int t = moDataset.miData.size(); t <= idx; t++) {
						moDataset.miData.add(new DoubleArrayList());
					}
				}
				miData = moDataset.miData.get(idx);
			} else {
				miData = datasetData.data.get(idx);
			}
			// Item indices are relative to startIndex, e.g. item 0 with startIndex 10 reads
			// position 10.
			int idxDS = item + datasetData.startIndex;
			List<Double> tmpList = moDataset != null ? moDataset.data.get(0)
					: datasetData.data.get(0);
			// Positions past the end of the source list plot as 0.
			if (tmpList.size() <= idxDS) {
				return 0;
			}
			if (datasetData.changed) {
				if (moDataset != null) {
					miData.clear();
					Growth2MI moFunc = Growth2MI.getInstance();
					double tmpMIAdd = tmpList.get(moDataset.getStartIndex()).doubleValue();
					for (int t = 0; t < moDataset.getStartIndex(); t++) {
						miData.add(0.0);
					}
					for (int t = moDataset.getStartIndex(); t <= moDataset.getEndIndex(); t++) {
						// Inside the start..end window, growth is measured from the value at the
						// start index; non-positive differences, including the start index itself,
						// store 0.
						double tmpMICalc = tmpList.get(t).doubleValue() - tmpMIAdd;
						if (tmpMICalc > 0) {
							miData.add(moFunc.inv_val(tmpMICalc));
						} else {
							miData.add(0.0);
						}
					}
					// beyond the end index the growth is taken over a sliding window of the same length
					int diffBegin = moDataset.getEndIndex() - moDataset.getStartIndex();
					for (int t = moDataset.getEndIndex()+1; t < tmpList.size(); t++) {
						tmpMIAdd = tmpList.get(t-diffBegin).doubleValue();
						double tmpMICalc = tmpList.get(t).doubleValue() - tmpMIAdd;
						if (tmpMICalc > 0) {
							miData.add(moFunc.inv_val(tmpMICalc));
						} else {
							miData.add(0.0);
						}
					}
				}
				// The cached value at startIndex becomes the offset subtracted from every returned
				// value.
				if (miData.size() > datasetData.startIndex) {
					datasetData.startValue = miData
							.get(datasetData.startIndex).doubleValue();
				}
				datasetData.changed = false;
			}
			try {
				// Any lookup failure, such as an index beyond the cache, plots as 0.
				return miData.get(idxDS) - datasetData.startValue;
			} catch (Exception e) {
				return 0;
			}
		}
	}
}
