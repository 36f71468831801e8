package de.syvalio.bio.wufi1d;

import de.syvalio.post.wufi1d.SourceData;

import java.nio.DoubleBuffer;

/**
 * Supplies the inputs Core reads in its constructor to set up the kernel context: grid, solver
 * switches, surface values for both sides, materials and sources. Material getters take indices
 * from 0 to getNks() - 1.
 */
public interface CoreData {
	// grid
	double[] getX();
	double getR0();
	int[] getKs();
	int getNks();

	// parameter
	boolean getCalcTe();
	boolean getCalcFi();
	boolean getCalcDw();
	boolean getHiac();
	boolean getConv();
	boolean getHiConv();
	boolean getUseHeatOfEvap();
	boolean getUseHeatOfFusion();
	boolean getUseATSC();
	int getATSCSteps();
	int getATSCStage();

	// surface condition
	double getPress();
	double getAlfaW();
	double getSdW();
	double getRabsW();
	double getRemisW();
	double getRainW();
	boolean getIsOutW();
	boolean getRadInclW();
	boolean getUseT4W();

	double getAlfaE();
	double getSdE();
	double getRabsE();
	double getRemisE();
	double getRainE();
	boolean getIsOutE();
	boolean getRadInclE();
	boolean getUseT4E();

	// material
	double getRho(int m);
	double getPor(int m);
	double getCap(int m);
	boolean getNoFi(int m);

	/**
	 * Each table is a two-row array with x values in row 0 and y values in row 1; an empty row 0
	 * marks a missing table.
	 */
	double[][] getMstg(int m);
	double[][] getMu(int m);
	double[][] getLamW(int m);
	double[][] getLamT(int m);
	double[][] getFKS(int m);
	double[][] getFKR(int m);
	double[][] getEnt(int m);

	void getBoundaryConditions(DoubleBuffer bc);

	int getNSources();
	/**
	 * A null return for an index makes Core skip that source.
	 */
	SourceData getSource(int n);

}
