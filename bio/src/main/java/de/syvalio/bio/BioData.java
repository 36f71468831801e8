/*
 * Supplies a fixed two-material layer (node grid, material tables, switches) and climate-driven
 * boundary conditions to a Core solver, and turns the solver's per-step output at one grid node
 * into a cumulative growth curve. A change of the climate list, the substrate class or the initial
 * humidity recomputes a critical water content for each climate record and restarts the solver.
 * Core then calls calcStarted, getBoundaryConditions before each step, stepPerformed after it, and
 * finally calcFinished. Step results, critical values and growth are shared between the solver
 * thread and the Swing event thread under the lock monitor. SporeDataListeners always receive
 * copies on the event thread.
 */
package de.syvalio.bio;

import de.syvalio.bio.gui.SporeDialog;
import de.syvalio.bio.transform.Fi2Growth;
import de.syvalio.bio.transform.Te2Fi;
import de.syvalio.bio.types.BioCaseType;
import de.syvalio.bio.wufi1d.Core;
import de.syvalio.bio.wufi1d.CoreData;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.post.PostData;
import de.syvalio.post.gui.model.ResultsXYDataset;
import de.syvalio.post.util.IniFile;
import de.syvalio.post.wufi1d.SourceData;
import de.syvalio.post.wufi1d.UpdateListener;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data model for the bio calculation
 */
public class BioData implements CoreData, WUFIBioData, UpdateListener
{

    /**
     * Node positions returned by getX: 74 ascending values. NXH is derived from the length of this
     * array.
     */
    private static final double[] grid = {
            -0.00004286,
            0.00004286,
            0.00013042,
            0.00021987,
            0.00031126,
            0.00040462,
            0.0005,
            0.00058333,
            0.00066667,
            0.00075,
            0.00083333,
            0.00091667,
            0.001,
            0.00108563,
            0.00117678,
            0.0012738,
            0.00137707,
            0.00148699,
            0.00160399,
            0.00172852,
            0.00186107,
            0.00200216,
            0.00215233,
            0.00231217,
            0.00248231,
            0.00266341,
            0.00285617,
            0.00306134,
            0.00327972,
            0.00351217,
            0.00375959,
            0.00402294,
            0.00430325,
            0.00460162,
            0.0049192,
            0.00525723,
            0.00561703,
            0.006,
            0.00638297,
            0.00674277,
            0.0070808,
            0.00739838,
            0.00769675,
            0.00797706,
            0.00824041,
            0.00848783,
            0.00872028,
            0.00893866,
            0.00914383,
            0.00933659,
            0.00951769,
            0.00968783,
            0.00984767,
            0.00999784,
            0.01013893,
            0.01027148,
            0.01039601,
            0.01051301,
            0.01062293,
            0.0107262,
            0.01082322,
            0.01091437,
            0.011,
            0.01108571,
            0.01117803,
            0.01127748,
            0.0113846,
            0.0115,
            0.01159538,
            0.01168874,
            0.01178013,
            0.01186958,
            0.01195714,
            0.01204286
    };
    /**
     * With 74 grid entries this is (74 - 1) / 2 = 36. It is the single node index that
     * stepPerformed samples from each solver buffer.
     */
    private static final int NXH = (grid.length - 1) / 2;
    /**
     * Returned by getKs. The entries are only 1 and 2, with twelve 1s at each end around a run of
     * 2s; getNks reports 2.
     */
    private static final int[] ks = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };
    /**
     * Index 0 is overwritten from the ini section SKIN and index 1 from FRUIT. The field is final,
     * but its entries are not.
     */
    private final double[] rho = {65, 1150};
    /**
     * Filled the same way as rho, from the poro keys of SKIN and FRUIT.
     */
    private final double[] por = {0.001, 0.72};
    /**
     * Two entries each, one per material index accepted by getCap and getNoFi.
     */
    private static final double[] cap = {0.0, 0.0};
    private static final boolean[] nofi = {false, false};
    /**
     * Static switches and surface values that the matching getters return unchanged, identical for
     * every instance.
     */
    private static final boolean lcalte = false;
    private static final boolean lcalfi = true;
    private static final boolean lcaldw = false;
    private static final boolean lhiac = true;
    private static final boolean lconv = true;
    private static final boolean lhiconv = false;
    private static final boolean lrv0 = false;
    private static final boolean lrs0 = false;
    private static final boolean lats = false;
    private static final int atn = 0;
    private static final int atm = 0;
    private static final double press = 93300.0;
    /**
     * Returned by getAlfaW and also written as BC_ALFAW into every boundary record; alfae is used
     * the same way for BC_ALFAE.
     */
    private static final double alfaw = 1.0E30;
    private static final double sdw = 0.0;
    private static final double rabsw = 0.0;
    private static final double remisw = 0.0;
    private static final double rainw = 0.0;
    private static final boolean low = true;
    private static final boolean lradiw = false;
    private static final boolean lt4w = false;
    private static final double alfae = 1.0E30;
    private static final double sde = 0.0;
    private static final double rabse = 0.0;
    private static final double remise = 0.0;
    private static final double raine = 0.0;
    private static final boolean loe = false;
    private static final boolean lradie = false;
    private static final boolean lt4e = false;
    /**
     * For each material, row 0 holds x values and row 1 holds y values, the same layout
     * loadIniSection produces. Material 0 has empty rows. Material 1 has ten points and can be
     * replaced from the MSTG section.
     */
    private final double[][][] mstg = {
            {
                    new double[0],
                    new double[0]
            },
            {
                    {
                            0.0,
                            0.1,
                            0.5,
                            0.6,
                            0.75,
                            0.80,
                            0.85,
                            0.90,
                            0.95,
                            1.0
                    },
                    {0.0, 69, 161.0, 173.0, 184.0, 230.0, 350.0, 580.0, 700.0, 920.0}
            }
    };
    /**
     * Same two-row layout. Index 0 can be replaced from MUE_SKIN and index 1 from MUE_FRUIT; the
     * default for index 1 is a single point.
     */
    private final double[][][] mu = {
            {
                    {0.0, 0.75, 0.8, 0.85, 0.92, 1.0},
                    {2000.0, 300.0, 100.0, 15.0, 5.0, 1.0}
            },
            {
                    {0.0},
                    {1.0}
            }
    };
    /**
     * One table returned by getLamW for both materials.
     */
    private final double[][] lamw_stat = {{0.0}, {0.0}};
    /**
     * A single shared 2-by-0 array, returned by getEnt, getLamT, getFKS and getFKR for any imat.
     */
    private final double[][] unused = new double[2][0];
    /**
     * Indexed by substrate class id 0..3. The a, b and c values of one class go to transK; each
     * can be overwritten from section ISOPK_i.
     */
    private final double[] IsoK_a = {0.128324, 0.128324, 0.128324, 0.14088};
    private final double[] IsoK_b = {30.0, 30.0, 30.0, 30.0};
    private final double[] IsoK_c = {69.0, 75.0, 78.29, 79};
    /**
     * Same layout for transW, overwritable from section ISOPW_i.
     */
    private final double[] IsoW_a = {0.123766, 0.123766, 0.123766, 0.123766};
    private final double[] IsoW_b = {30.0, 30.0, 30.0, 30.0};
    private final double[] IsoW_c = {69.0, 75.0, 78.29, 79};
    /**
     * Per substrate class, a list of (dfi, ds) pairs handed to transFi. Class 3 has four pairs,
     * the others five. Section DELTAW_i replaces a whole class table.
     */
    private final Double[][][] dw = {
            {
                {0.06, 1.0},
                {0.1, 2.0},
                {0.13, 3.0},
                {0.17, 4.0},
                {0.21, 5.0}
            },
            {
                {0.06, 1.0},
                {0.1, 2.0},
                {0.13, 3.0},
                {0.17, 4.0},
                {0.21, 5.0}
            },
            {
                {0.06, 1.0},
                {0.1, 2.0},
                {0.13, 3.0},
                {0.17, 4.0},
                {0.21, 5.0}
            },
            {
                {0.03, 1.0},
                {0.09, 2.0},
                {0.13, 3.0},
                {0.19, 4.0}
            }
    };
    private static final Logger logger = LoggerFactory.getLogger(BioData.class);
    /**
     * Climate records, one per boundary step. Its own monitor guards the reads in
     * getBoundaryConditions and updateCriticalWaterContent together with cliIndex.
     */
    private final ListProperty<ClimateDataType> cliData = new SimpleListProperty<>();
    /**
     * Wraps the property itself, not its current list, so the view handed out by getClimateData
     * follows later replacements of the list.
     */
    private final List<ClimateDataType> externalCliData = Collections.unmodifiableList(cliData);
    /**
     * Next climate record to emit. At -1, before any run, the first getBoundaryConditions call
     * takes the end-of-loop branch.
     */
    private int cliIndex = -1;
    private final Core core;
    /**
     * Starts with the configured class. The constructor binds it to the case type.
     */
    private final Property<SporeDialog.SubstrateClass> substrateClass = new SimpleObjectProperty<>(
            BioConfig.getInstance().getSubstrateClass());
    /**
     * A concurrent queue, so listeners can be added or removed while a fire method iterates.
     */
    private final Collection<SporeDataListener> sporeDataListeners = new ConcurrentLinkedQueue<>();
    /**
     * Water content at node NXH, one entry per solver step since calcStarted.
     */
    private final DoubleArrayList wc = new DoubleArrayList();
    /**
     * One value per climate record, rebuilt by updateCriticalWaterContent.
     */
    private final DoubleArrayList criticalWaterContent = new DoubleArrayList();
    /**
     * Running totals of dudt, normally one entry per step.
     */
    private final DoubleArrayList growth = new DoubleArrayList();
    /**
     * dudt is the running sum behind growth. pt is the time in hours of the previous step, from
     * which step lengths are taken.
     */
    private double dudt = 0.0;
    private double pt = 0.0;
    /**
     * Three lists: step length in days, temperature and humidity at node NXH, appended together on
     * each step.
     */
    private final List<List<Double>> results;
    private final Te2Fi transK;
    private final Te2Fi transW;
    private final Fi2Growth transFi;
    private ResultsXYDataset dataSet_MG;
    private ResultsXYDataset dataSet_MI;
    private final List<WUFIBioData> data = new ArrayList<>();
    private MutableTreeNode treeNode;
    private final BioCaseType caseType;
    private BioCaseType caseTypeBackup;
    /**
     * Guards wc, criticalWaterContent, growth, dudt, pt and results. Wherever both monitors are
     * needed, this one is taken before the cliData monitor.
     */
    private final Object lock = new Object();

    /**
     * Constructor
     *
     * @param ini      ini file containing substance data
     * @param caseType the case type
     */
    public BioData(final IniFile ini,
            final CaseType caseType)
    {
        super();
        // A fixed-size list of three, so the inner lists can be cleared and appended but never
        // replaced.
        results = Arrays.asList(
                new DoubleArrayList(),
                new DoubleArrayList(),
                new DoubleArrayList()
        );
        // Built from the built-in table for the initial class. setSubstrateClass later overwrites
        // these coefficients with the ini-loaded values.
        transK = new Te2Fi(
                new Double[] {
                        IsoK_a[substrateClass.getValue().id()],
                        IsoK_b[substrateClass.getValue().id()],
                        IsoK_c[substrateClass.getValue().id()]
                }
        );
        transW = new Te2Fi(
                new Double[] {
                        IsoW_a[substrateClass.getValue().id()],
                        IsoW_b[substrateClass.getValue().id()],
                        IsoW_c[substrateClass.getValue().id()]
                }
        );
        // Starts with an empty table; the first real pairs arrive through setSubstrateClass.
        transFi = new Fi2Growth(new Double[0][]
        );
        // Any other case type is wrapped in a BioCaseType, so this.caseType is never another
        // subtype.
        if (caseType instanceof BioCaseType)
        {
            this.caseType = (BioCaseType) caseType;
        }
        else
        {
            this.caseType = new BioCaseType(caseType);
        }
        // A snapshot that hasProjectChanged compares against.
        this.caseTypeBackup = new BioCaseType(this.caseType);
        // The ini values are loaded before the Core is built and before setSubstrateClass runs, so
        // the coefficient arrays already hold the file's values when they are read.
        updateDataFromIni(ini);
        // The Core gets this object both as its data source and, on the next lines, as an update
        // listener, so the step callbacks below are invoked by it.
        core = new Core(System.out, this);
        core.setInitialConditions(20.0, this.caseType.getInitialPhi());
        core.addUpdateListener(this);
        // Registered before the binding, so if binding changes the value, the new class is applied
        // and the calculation reruns.
        substrateClass.addListener((observable, oldValue, newValue) -> {
            logger.debug("substrate class changed from {} to {}", oldValue, newValue);
            setSubstrateClass(newValue);
            updateClimate();
        });
        substrateClass.bind(this.caseType.substrateClassProperty());
        // Applies the coefficients even when binding left the value unchanged and no change event
        // fired.
        setSubstrateClass(substrateClass.getValue());
        this.caseType.initialPhiProperty()
                .addListener((observable, oldValue, newValue) -> updateClimate());
        // Any edit or replacement of the climate list reruns the whole chain through
        // updateClimate.
        cliData.addListener((ListChangeListener<ClimateDataType>) c -> updateClimate());
        // Bound last, so changes delivered by this binding already reach the listeners added
        // above.
        Bindings.bindBidirectional(cliData, this.caseType.getData()
                .observableItems());
    }

    /**
     * Adds an update listener
     */
    public void addUpdateListener(UpdateListener listener)
    {
        // Delegates to the Core, which calls these listeners alongside this object.
        core.addUpdateListener(listener);
    }

    /**
     * removes an update listener
     */
    public void removeUpdateListener(final UpdateListener listener)
    {
        core.removeUpdateListener(listener);
    }

    /**
     * removes all update listeners
     */
    public void removeUpdateListeners()
    {
        if (core != null)
        {
            core.removeUpdateListeners();
        }
    }

    @Override
    public void addSporeDataListener(final SporeDataListener listener)
    {
        // Only spore listeners are kept here; update listeners live in the Core.
        sporeDataListeners.add(listener);
    }

    @Override
    public void removeSporeDataListener(final SporeDataListener listener)
    {
        sporeDataListeners.remove(listener);
    }

    @Override
    public void removeSporeDataListeners()
    {
        sporeDataListeners.clear();
    }

    /**
     * Swaps the coefficients of all three transformers for the new class. It then recomputes
     * critical water content, which also recomputes growth and notifies listeners.
     */
    private void setSubstrateClass(final SporeDialog.SubstrateClass substrateClass)
    {
        transK.setCoefficients(new Double[] {
                IsoK_a[substrateClass.id()],
                IsoK_b[substrateClass.id()],
                IsoK_c[substrateClass.id()]
        });
        transW.setCoefficients(new Double[] {
                IsoW_a[substrateClass.id()],
                IsoW_b[substrateClass.id()],
                IsoW_c[substrateClass.id()]
        });
        transFi.setCoefficients(dw[substrateClass.id()]);
        updateCriticalWaterContent();
    }

    /**
     * Are climate data available already?
     *
     * @return true, if climate data are ready
     */
    public boolean isClimateAssigned()
    {
        // False until a non-empty climate list has been set or bound.
        return !cliData.isEmpty();
    }

    /**
     * Gets the tree node related to this data
     *
     * @return the tree node
     */
    public MutableTreeNode getTreeNode()
    {
        return treeNode;
    }

    /**
     * Sets the tree node related to this data
     *
     * @param treeNode tree node
     */
    public void setTreeNode(MutableTreeNode treeNode)
    {
        this.treeNode = treeNode;
    }

    @Override
    public double[] getX()
    {
        // Returns the static array itself, so a caller's writes would change it for every
        // instance.
        return grid;
    }

    @Override
    public double getR0()
    {
        return -1;
    }

    @Override
    public int[] getKs()
    {
        return ks;
    }

    @Override
    public int getATSCStage()
    {
        return atm;
    }

    @Override
    public boolean getCalcTe()
    {
        return lcalte;
    }

    @Override
    public boolean getCalcFi()
    {
        return lcalfi;
    }

    @Override
    public boolean getCalcDw()
    {
        return lcaldw;
    }

    @Override
    public boolean getHiac()
    {
        return lhiac;
    }

    @Override
    public boolean getConv()
    {
        return lconv;
    }

    @Override
    public boolean getHiConv()
    {
        return lhiconv;
    }

    @Override
    public boolean getUseHeatOfEvap()
    {
        return lrv0;
    }

    @Override
    public boolean getUseHeatOfFusion()
    {
        return lrs0;
    }

    @Override
    public boolean getUseATSC()
    {
        return lats;
    }

    @Override
    public int getATSCSteps()
    {
        return atn;
    }

    @Override
    public double getAlfaW()
    {
        return alfaw;
    }

    @Override
    public double getPress()
    {
        return press;
    }

    @Override
    public double getSdW()
    {
        return sdw;
    }

    @Override
    public double getRabsW()
    {
        return rabsw;
    }

    @Override
    public double getRemisW()
    {
        return remisw;
    }

    @Override
    public double getRainW()
    {
        return rainw;
    }

    @Override
    public boolean getIsOutW()
    {
        return low;
    }

    @Override
    public boolean getRadInclW()
    {
        return lradiw;
    }

    @Override
    public boolean getUseT4W()
    {
        return lt4w;
    }

    @Override
    public double getAlfaE()
    {
        return alfae;
    }

    @Override
    public double getSdE()
    {
        return sde;
    }

    @Override
    public double getRabsE()
    {
        return rabse;
    }

    @Override
    public double getRemisE()
    {
        return remise;
    }

    @Override
    public double getRainE()
    {
        return raine;
    }

    @Override
    public boolean getIsOutE()
    {
        return loe;
    }

    @Override
    public boolean getRadInclE()
    {
        return lradie;
    }

    @Override
    public boolean getUseT4E()
    {
        return lt4e;
    }

    @Override
    public double getCap(final int imat)
    {
        // imat must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException, as in the
        // other per-material getters.
        return cap[imat];
    }

    @Override
    public int getNks()
    {
        // Matches the two-entry material arrays above.
        return 2;
    }

    @Override
    public double getRho(final int imat)
    {
        return rho[imat];
    }

    @Override
    public double getPor(final int imat)
    {
        return por[imat];
    }

    @Override
    public boolean getNoFi(final int imat)
    {
        return nofi[imat];
    }

    @Override
    public double[][] getMstg(final int imat)
    {
        return mstg[imat];
    }

    @Override
    public double[][] getMu(final int imat)
    {
        return mu[imat];
    }

    @Override
    public double[][] getEnt(final int imat)
    {
        // The same empty array for every material.
        return unused;
    }

    @Override
    public double[][] getLamW(final int imat)
    {
        return lamw_stat;
    }

    @Override
    public double[][] getLamT(final int imat)
    {
        return unused;
    }

    @Override
    public double[][] getFKS(final int imat)
    {
        return unused;
    }

    @Override
    public double[][] getFKR(final int imat)
    {
        return unused;
    }

    @Override
    public int getNSources()
    {
        // Zero sources; getSource accordingly returns null for every index.
        return 0;
    }

    @Override
    public SourceData getSource(final int iSource)
    {
        return null;
    }

    @Override
    public void getBoundaryConditions(final DoubleBuffer bc)
    {
        // Holding the cliData monitor keeps the list and cliIndex consistent against
        // setClimateData, which edits the list under the same monitor.
        synchronized (cliData)
        {
            // With no climate data the buffer is left untouched.
            if (cliData.isEmpty())
            {
                return;
            }
            if (cliIndex > -1 && cliIndex < cliData.size())
            {
                // The last record has no successor, so it gets a default step of 3600 seconds.
                double time = 3600.0;
                if (cliIndex < cliData.size() - 1)
                {
                    // Record times are taken as hours, for example 5.0 and 6.5 give dt 1.5 and a
                    // step of 5400 seconds.
                    double dt = cliData.get(cliIndex + 1)
                            .getTime() - cliData.get(cliIndex)
                            .getTime();
                    time = dt * 3600;
                    // A zero step is only logged and still written.
                    if (time == 0.0)
                    {
                        logger.warn("no time difference at line {}", cliIndex);
                    }
                }
                // The same record temperature and humidity are written to both the W and the E
                // side.
                double te_bc = cliData.get(cliIndex)
                        .getTe();
                double fi_bc = cliData.get(cliIndex)
                        .getRh();
                bc.put(Core.BC_TIME, time);
                bc.put(Core.BC_TETAW, te_bc);
                bc.put(Core.BC_FIW, fi_bc);
                bc.put(Core.BC_TETAE, te_bc);
                bc.put(Core.BC_FIE, fi_bc);
                bc.put(Core.BC_ALFAW, alfaw);
                bc.put(Core.BC_ALFAE, alfae);
                // Advances so the next call emits the following record.
                cliIndex++;
            }
            else
            {
                // Reached at -1 before a first run and at size after the last record. Resetting to
                // 0 lets a new run start at the first record.
                bc.put(Core.BC_TIME, 0.0); // breaks time loop
                cliIndex = 0;
            }
        }
    }

    /**
     * Update the critical water content, when the climate changes
     */
    private void updateCriticalWaterContent()
    {
        // Takes lock and then cliData, the same order as setClimateData, so the two cannot wait on
        // each other across these paths.
        synchronized (lock)
        {
            // Cleared even when no climate data exist. The list then stays empty, and updateGrowth
            // produces no growth entries.
            criticalWaterContent.clear();
            logger.debug("updateCriticalWaterContent: acquire cliData lock: {}", System.identityHashCode(cliData));
            synchronized (cliData)
            {
                if (!cliData.isEmpty())
                {
                    // Both buffers share one two-element store: wc covers both slots from position
                    // 0, dwdfi views slot 1 alone. This local wc shadows the field of the same
                    // name, which is not touched here.
                    final DoubleBuffer wc = DoubleBuffer.allocate(2);
                    wc.position(1);
                    final DoubleBuffer dwdfi = wc.slice(); // to give away one dimension
                    wc.position(0);
                    // Each record temperature goes through transK to a humidity, then through
                    // core.soriso for material argument 2, and the result in slot 0 becomes that
                    // record's critical value.
                    cliData.stream()
                            .mapToDouble(ClimateDataType::getTe)
                            .map(transK::val)
                            .map(fi -> {
                                core.soriso(2, fi, wc, dwdfi);
                                return wc.get(0);
                            })
                            .forEach(criticalWaterContent::add);
                }
            }
            logger.debug("updateCriticalWaterContent: release cliData lock: {}", System.identityHashCode(cliData));
        }
        // Notification and the growth rebuild run after both monitors are released.
        fireCriticalWaterContentChanged();
        updateGrowth();
    }

    /**
     * Updates the growth, when something changes
     */
    private void updateGrowth()
    {
        synchronized (lock)
        {
            // Rebuilds growth from scratch from the stored step results, for use after critical
            // values change.
            final List<Double> t = results.get(0);
            final List<Double> te = results.get(1);
            final List<Double> fi = results.get(2);
            // Only indices present in all five lists are used. For example, 100 steps against 80
            // climate records give 80 growth entries.
            final int length = Stream.of(t, criticalWaterContent, te, fi, wc)
                    .mapToInt(List::size)
                    .min()
                    .orElse(0);
            growth.clear();
            dudt = 0.0;
            for (int i = 0; i < length; i++)
            {
                final double u = wc.getDouble(i);
                final double ug = criticalWaterContent.getDouble(i);
                // Growth advances only while water content is strictly above the critical value.
                // Example: with hourly steps (t = 1/24 day) and a rate of 0.5, each such step adds
                // about 0.0208.
                if (u > ug)
                {
                    dudt += mm4tefi(te.get(i), fi.get(i)) * t.get(i);
                }
                // An entry is added on every index, so the curve stays flat while the water
                // content is at or below critical.
                growth.add(dudt);
            }
        }
        fireGrowthChanged();
    }

    private double mm4tefi(double te,
            double fi)
    {
        // The temperature-dependent threshold is capped at 1. Example: threshold 0.8 and fi 0.9
        // evaluate transFi at 0.1; any fi at or below the threshold evaluates it at 0.
        double afi = transW.val(te);
        if (afi > 1)
        {
            afi = 1.0;
        }
        return transFi.val(Math.max(0.0, fi - afi));
    }

    /**
     * A copy taken under the lock, so that listeners on the event thread never read a list that
     * the core thread is appending to.
     */
    private List<Double> copyOf(final DoubleArrayList list)
    {
        synchronized (lock)
        {
            return new DoubleArrayList(list);
        }
    }

    /**
     * Informs the {@link SporeDataListener}s about changes of the critical water content
     */
    private void fireCriticalWaterContentChanged()
    {
        // Off the event thread the method reposts itself, so the copy reflects the state when it
        // runs on the event thread, not when it was triggered.
        if (SwingUtilities.isEventDispatchThread())
        {
            for (final SporeDataListener listener : sporeDataListeners)
            {
                // A copy is handed over, taken under the lock.
                listener.criticalWaterContentChanged(this, 0, copyOf(criticalWaterContent));
            }
        }
        else
        {
            SwingUtilities.invokeLater(this::fireCriticalWaterContentChanged);
        }
    }

    /**
     * Informs the {@link SporeDataListener}s about changes in the growth
     */
    private void fireGrowthChanged()
    {
        // Same thread handling as fireCriticalWaterContentChanged, for the growth list.
        if (SwingUtilities.isEventDispatchThread())
        {
            for (final SporeDataListener listener : sporeDataListeners)
            {
                listener.growthChanged(this, 0, copyOf(growth));
            }
        }
        else
        {
            SwingUtilities.invokeLater(this::fireGrowthChanged);
        }
    }

    /**
     * Informs the {@link SporeDataListener}s about the water content has changed
     */
    private void fireWaterContentChanged()
    {
        // Same thread handling, for the water content list.
        if (SwingUtilities.isEventDispatchThread())
        {
            for (final SporeDataListener listener : sporeDataListeners)
            {
                listener.waterContentChanged(this, 0, copyOf(wc));
            }
        }
        else
        {
            SwingUtilities.invokeLater(this::fireWaterContentChanged);
        }
    }

    /**
     * Gets triggered, when climate data change
     */
    private void updateClimate()
    {
        // Critical values are rebuilt before the solver restarts, so stepPerformed compares
        // against the new values.
        updateCriticalWaterContent();
        core.setInitialConditions(20.0, caseType.getInitialPhi());
        core.execute();
    }

    @Override
    public void calcFinished(final boolean aborted)
    {
        // Resets the record index for the next run. The notifications cover steps made since the
        // last periodic notification.
        cliIndex = 0;
        fireGrowthChanged();
        fireWaterContentChanged();
    }

    @Override
    public void calcStarted()
    {
        // Clears all per-run state under the lock, so readers never see step results from two runs
        // mixed.
        synchronized (lock)
        {
            // The results lists are cleared together with the other resets.
            cliIndex = 0;
            wc.clear();
            growth.clear();
            dudt = 0.0;
            pt = 0.0;
            results.get(0)
                    .clear();
            results.get(1)
                    .clear();
            results.get(2)
                    .clear();
        }
    }

    @Override
    public void stepPerformed(final double currentTime,
            final DoubleBuffer te,
            final DoubleBuffer fi,
            final DoubleBuffer w,
            final int iter,
            final double resfi,
            final double reste,
            final int flag)
    {
        // Solver time is in seconds. Example: pt 10 h and currentTime 39600 s give time 11 h and
        // rtd 1/24 day.
        final double time = currentTime / 3600.0;
        final double u = w.get(NXH);
        final double rte = te.get(NXH);
        final double rfi = fi.get(NXH);
        final double rtd = (time - pt) / 24.0;
        synchronized (lock)
        {
            results.get(0)
                    .add(rtd);
            results.get(1)
                    .add(rte);
            results.get(2)
                    .add(rfi);
            wc.add(u);
            // The last index present in both wc and critical values, or -1 while no critical
            // values exist.
            final int id = Math.min(wc.size(), criticalWaterContent.size()) - 1;
            // Normally growth is one entry short here, so exactly one entry is added. Example:
            // after the first step, growth is empty, id is 0, and i runs from -1 once. If critical
            // values run out, id stops rising and growth stops.
            for (int i = growth.size() - 1; i < id; i++)
            {
                // The comparison uses the critical value at id together with the current step's
                // temperature, humidity and length.
                final double ug = criticalWaterContent.getDouble(id);
                if (u > ug)
                {
                    dudt += mm4tefi(rte, rfi) * rtd;
                }
                growth.add(dudt);
            }
            // Remembered so the next step's length can be taken from it.
            pt = time;
        }
        // Listeners are notified mid-run only when the elapsed hours are an exact multiple of
        // 8760, for example 17520.
        if (time % 8760.0 == 0.0)
        {
            fireGrowthChanged();
            fireWaterContentChanged();
        }
    }

    @Override
    public void stepInitiated(final double currentTime,
            final DoubleBuffer te,
            final DoubleBuffer fi)
    {
        // Gives every node the first node's temperature; the humidity buffer is left as it is.
        final double te_ini = te.get(0);
        if (te.hasArray())
        {
            Arrays.fill(te.array(), te_ini);
        }
        else
        {
            int length = te.capacity();
            final double[] d = new double[length];
            Arrays.fill(d, te_ini);
            te.put(d, 0, length);
        }
    }

    /**
     * Updates the parameters with information from an ini file
     *
     * @param ini ini file
     */
    private void updateDataFromIni(final IniFile ini)
    {
        // Without a file, all built-in tables stay.
        if (ini == null)
        {
            // TODO: provide default values
            return;
        }
        // Four passes, one per substrate class id, matching the four-entry coefficient arrays.
        for (int i = 0; i < 4; i++)
        {
            String key = "ISOPK_" + i;
            if (!ini.isNullOrEmpty(key, "name"))
            {
                // A name only relabels the class; it does not touch its coefficients.
                final SporeDialog.SubstrateClass substrateClass = SporeDialog.SubstrateClass.parse(i);
                substrateClass.translatable(new TranslationKey(ini.getKeyValue(key, "name")));
            }
            // A malformed number is ignored and keeps the previous value, as for every key below.
            if (!ini.isNullOrEmpty(key, "a"))
            {
                try
                {
                    IsoK_a[i] = Double.parseDouble(ini.getKeyValue(key, "a"));
                }
                catch (NumberFormatException ignored)
                {
                }
            }
            if (!ini.isNullOrEmpty(key, "b"))
            {
                try
                {
                    IsoK_b[i] = Double.parseDouble(ini.getKeyValue(key, "b"));
                }
                catch (NumberFormatException ignored)
                {
                }
            }
            if (!ini.isNullOrEmpty(key, "c"))
            {
                try
                {
                    IsoK_c[i] = Double.parseDouble(ini.getKeyValue(key, "c"));
                }
                catch (NumberFormatException ignored)
                {
                }
            }
            key = "ISOPW_" + i;
            if (!ini.isNullOrEmpty(key, "a"))
            {
                try
                {
                    IsoW_a[i] = Double.parseDouble(ini.getKeyValue(key, "a"));
                }
                catch (NumberFormatException ignored)
                {
                }
            }
            if (!ini.isNullOrEmpty(key, "b"))
            {
                try
                {
                    IsoW_b[i] = Double.parseDouble(ini.getKeyValue(key, "b"));
                }
                catch (NumberFormatException ignored)
                {
                }
            }
            if (!ini.isNullOrEmpty(key, "c"))
            {
                try
                {
                    IsoW_c[i] = Double.parseDouble(ini.getKeyValue(key, "c"));
                }
                catch (NumberFormatException ignored)
                {
                }
            }
            key = "DELTAW_" + i;
            // Pairs are read as dfi1/ds1 through dfiN/dsN. The class table is replaced only after
            // all of them parse, so one bad entry keeps the whole old table.
            if (!ini.isNullOrEmpty(key, "count"))
            {
                final int n = ini.getKeyIntValue(key, "count", 0);
                try
                {
                    final Double[][] dw_loc = new Double[n][2];
                    for (int j = 1; j <= n; j++)
                    {
                        dw_loc[j - 1][0] = Double.parseDouble(ini.getKeyValue(key, "dfi" + j));
                        dw_loc[j - 1][1] = Double.parseDouble(ini.getKeyValue(key, "ds" + j));
                    }
                    dw[i] = dw_loc;
                }
                catch (NumberFormatException ignored)
                {
                }
            }
        }
        // loadIniSection returns null for a missing count or a malformed entry, and the built-in
        // table then stays.
        mstg[1] = Objects.requireNonNullElse(loadIniSection(ini, "MSTG"), mstg[1]);
        // Index 0 comes from MUE_SKIN and index 1 from MUE_FRUIT; mstg[0] is never loaded.
        mu[0] = Objects.requireNonNullElse(loadIniSection(ini, "MUE_SKIN"), mu[0]);
        mu[1] = Objects.requireNonNullElse(loadIniSection(ini, "MUE_FRUIT"), mu[1]);
        // SKIN feeds material index 0.
        String key = "SKIN";
        if (!ini.isNullOrEmpty(key, "rho"))
        {
            try
            {
                rho[0] = Double.parseDouble(ini.getKeyValue(key, "rho"));
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        if (!ini.isNullOrEmpty(key, "poro"))
        {
            try
            {
                por[0] = Double.parseDouble(ini.getKeyValue(key, "poro"));
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        // FRUIT feeds material index 1.
        key = "FRUIT";
        if (!ini.isNullOrEmpty(key, "rho"))
        {
            try
            {
                rho[1] = Double.parseDouble(ini.getKeyValue(key, "rho"));
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        if (!ini.isNullOrEmpty(key, "poro"))
        {
            try
            {
                por[1] = Double.parseDouble(ini.getKeyValue(key, "poro"));
            }
            catch (NumberFormatException ignored)
            {
            }
        }
    }

    private double[][] loadIniSection(final IniFile ini,
            final String key)
    {
        // Example: with count 2, x1 and x2 fill row 0 and y1 and y2 fill row 1. One malformed
        // value returns null for the whole section.
        if (!ini.isNullOrEmpty(key, "count"))
        {
            final int n = ini.getKeyIntValue(key, "count", 0);
            try
            {
                final double[][] mu_loc = new double[2][n];
                for (int i = 1; i <= n; i++)
                {
                    mu_loc[0][i - 1] = Double.parseDouble(ini.getKeyValue(key, "x" + i));
                    mu_loc[1][i - 1] = Double.parseDouble(ini.getKeyValue(key, "y" + i));
                }
                return mu_loc;
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        return null;
    }

    /**
     * Returns the isopleth value for a given temperature and a given substrate class
     *
     * @param substrateClass the substrate class in question
     * @param x              the temperature in °C
     * @return the isopleth value
     */
    @Override
    public double getIsoData(final SporeDialog.SubstrateClass substrateClass,
            final double x)
    {
        // A mismatch is only logged; the result always uses the currently applied class.
        if (substrateClass != this.substrateClass.getValue())
        {
            logger.warn("we did not anticipate that call earlier than the property change\n expected {} but was {}",
                    substrateClass,
                    this.substrateClass.getValue());
        }
        return transK.val(x);
    }

    /**
     * Sets the climate data
     *
     * @param data climate data
     */
    public void setClimateData(final List<ClimateDataType> data)
    {
        // Replaces the list in one step, which triggers a single recalculation.
        logger.debug("setClimateData: acquire cliData lock: {}", System.identityHashCode(cliData));
        synchronized (lock)
        {
            synchronized (cliData)
            {
                // setAll fires one change, which starts updateClimate while both monitors are
                // still held; lock is taken first, as everywhere else.
                cliData.setAll(data);
            }
        }
        logger.debug("setClimateData: release cliData lock: {}", System.identityHashCode(cliData));
    }

    /**
     * Gets the climate data
     *
     * @return a list of climate data
     */
    public List<ClimateDataType> getClimateData()
    {
        // Read-only; changes have to go through setClimateData or the bound case-type list.
        return externalCliData;
    }

    @Override
    public void setDataset(final ResultsXYDataset mouldGrowth,
            final ResultsXYDataset mouldIndex)
    {
        // Only data added afterwards have their datasets added here; previously linked data are
        // not added to new datasets.
        dataSet_MG = mouldGrowth;
        dataSet_MI = mouldIndex;
    }

    @Override
    public ResultsXYDataset getMouldGrowth()
    {
        return dataSet_MG;
    }

    @Override
    public ResultsXYDataset getMouldIndex()
    {
        return dataSet_MI;
    }

    public void addData(final PostData data)
    {
        // Null and data that are not WUFIBioData are ignored.
        if (data == null)
        {
            return;
        }
        if (data instanceof WUFIBioData)
        {
            final WUFIBioData wbd = (WUFIBioData) data;
            // Duplicates, as judged by equals, are skipped, so a dataset is never added twice.
            if (!this.data.contains(wbd))
            {
                this.data.add(wbd);
                if (dataSet_MG != null)
                {
                    dataSet_MG.addDataset(wbd.getMouldGrowth());
                }
                if (dataSet_MI != null)
                {
                    dataSet_MI.addDataset(wbd.getMouldIndex());
                }
            }
        }
    }

    @Override
    public void abortCalculation()
    {
        if (core != null)
        {
            core.delete();
        }
    }

    public void removeListeners()
    {
        removeSporeDataListeners();
    }

    @Override
    public void removeData(final PostData data)
    {
        if (data instanceof WUFIBioData)
        {
            final WUFIBioData wbd = (WUFIBioData) data;
            if (this.data.contains(wbd))
            {
                // Removed before calling the other side, so a reciprocal removeData back to this
                // object stops at the contains check.
                this.data.remove(wbd);
                if (dataSet_MG != null)
                {
                    dataSet_MG.removeDataset(wbd.getMouldGrowth());
                }
                if (dataSet_MI != null)
                {
                    dataSet_MI.removeDataset(wbd.getMouldIndex());
                }
                // Asks the other side to drop its link to this object as well.
                data.removeData(this);
            }
        }
    }

    public void removeAllData()
    {
        // Walks backwards because each removeData shrinks the list.
        for (int i = data.size() - 1; i >= 0; i--)
        {
            final WUFIBioData d = data.get(i);
            removeData(d);
        }
        // Also stops the solver after all links are gone.
        abortCalculation();
    }

    /**
     * Gets the case type
     *
     * @return the case type
     */
    @Override
    public BioCaseType getCaseType()
    {
        return caseType;
    }

    public boolean hasProjectChanged()
    {
        // Compares the live case type with the last snapshot, using BioCaseType's equals.
        return !caseType.equals(caseTypeBackup);
    }

    public void resetHasProjectChanged()
    {
        // Takes a fresh copy, so later edits to caseType do not alter the snapshot.
        caseTypeBackup = new BioCaseType(caseType);
    }
}
