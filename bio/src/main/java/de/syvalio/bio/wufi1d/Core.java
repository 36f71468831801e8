/*
 * Runs one simulation on a native libWUFI1DKernel context. The constructor creates the context and
 * loads the grid, parameters, surface conditions, materials and sources from CoreData. run then
 * loops: listeners fill the shared bc buffer, the values go to the kernel, one step is taken, and
 * listeners are told about it, until a step length of zero or less or an interrupt ends the loop.
 * execute submits run to a single-thread executor, stop cancels it, and delete waits briefly,
 * frees the context and shuts the executor down.
 */
package de.syvalio.bio.wufi1d;

import de.syvalio.post.wufi1d.RunnableCore;
import de.syvalio.post.wufi1d.SourceData;
import de.syvalio.post.wufi1d.UpdateListener;

import ext.libWUFI1DKernel;

import java.io.PrintStream;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Core implements RunnableCore {

	static {
		// The static block runs once, when the class loads, so the setting covers every instance.
		libWUFI1DKernel.setNumThreads(1);
	}

	/**
	 * Slot indices into the 16-entry bc buffer that listeners fill; BC_TIME holds the length of
	 * the next step.
	 */
	public final static int
		BC_TIME   =  0,
		BC_TETAW  =  1,
		BC_FIW    =  2,
		BC_ALFAW  =  3,
		BC_SDW    =  4,
		BC_RADSW  =  5,
		BC_RADLW  =  6,
		BC_RAINW  =  7,
		BC_TETAE  =  8,
		BC_FIE    =  9,
		BC_ALFAE  = 10,
		BC_SDE    = 11,
		BC_RADSE  = 12,
		BC_RADLE  = 13,
		BC_RAINE  = 14,
		BC_PRESS  = 15
	;

	/**
	 * AMBIENT_PRESS is preloaded into the BC_PRESS slot, so pressure has a value even when no
	 * listener writes that slot.
	 */
	public final static double
		AMBIENT_PRESS =  93300.0,
		ALFA_RAD_WEST =      6.5,
		ALFA_RAD_EAST =      4.5
	;

	private final static Logger logger = LoggerFactory.getLogger(Core.class);

	/**
	 * Stored in id once the context is freed; id() then throws, and delete frees a context only
	 * when the id is above this value.
	 */
	private final static int INVALID_ID = -1;
	/**
	 * Gives each Core its own internalId, used only in log messages.
	 */
	private final static AtomicInteger INSTANCE_COUNTER = new AtomicInteger();
	private final int internalId;
	private final AtomicInteger id;

	private final static int ITRUE  = 1;
	private final static int IFALSE = 0;

	private final int nx;
	/**
	 * Hold one value per grid point. The kernel writes these buffers on each step, and the same
	 * buffers are handed to listeners.
	 */
	private final DoubleBuffer te, fi, w;

	private final DoubleBuffer bc = DoubleBuffer.allocate(16);
	/**
	 * Single-element outputs that wufiStep writes; doOnStepPerformed reads them at index 0.
	 */
	private final IntBuffer it = IntBuffer.allocate(1);
	private final DoubleBuffer resfi = DoubleBuffer.allocate(1);
	private final DoubleBuffer reste = DoubleBuffer.allocate(1);
	private final IntBuffer flag = IntBuffer.allocate(1);

	/**
	 * A concurrent queue, so listeners can be added or removed from other threads while run
	 * iterates over it.
	 */
	private final Collection<UpdateListener> listeners = new ConcurrentLinkedQueue<>();
	private double currentTime = 0;

	private final PrintStream out;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * volatile because execute and stop, called from other threads, read and replace it while the
	 * executor thread runs.
	 */
	private volatile Future<?> future;

	public Core(PrintStream out, CoreData data) {
		id = new AtomicInteger();
		internalId = INSTANCE_COUNTER.getAndIncrement();

		this.out = out;
		bc.put(BC_PRESS, AMBIENT_PRESS);

		double[] grid = data.getX();
		// The kernel receives nx - 1 in wufiSetGrid; for example, 11 grid points pass 10.
		nx = grid.length;
		te = DoubleBuffer.allocate(nx);
		fi = DoubleBuffer.allocate(nx);
		w = DoubleBuffer.allocate(nx);

		try {
			// check only reports error codes and never throws, so the setup goes on after a kernel
			// error; only thrown exceptions reach the catch, which logs them and rethrows.
			final int id = libWUFI1DKernel.wufiCreateContext();
			this.id.set(id);
			logger.debug("core {}: created context {}", internalId, id);
			check(out, libWUFI1DKernel.wufiSetGrid(id, nx - 1, grid, 0, data.getR0(), data.getKs(), 0));
			check(out, libWUFI1DKernel.wufiSetParameter(
					id,
					b2i(data.getCalcTe()),
					b2i(data.getCalcFi()),
					b2i(data.getCalcDw()),
					b2i(data.getHiac()),
					b2i(data.getConv()),
					b2i(data.getHiConv()),
					b2i(data.getUseHeatOfEvap()),
					b2i(data.getUseHeatOfFusion()),
					b2i(data.getUseATSC()),
					data.getATSCSteps(),
					data.getATSCStage()));

			check(out, libWUFI1DKernel.wufiSetSurfaceCondition(
					id,
					data.getPress(),
					data.getAlfaW(),
					data.getSdW(),
					data.getRabsW(),
					data.getRemisW(),
					data.getRainW(),
					ALFA_RAD_WEST,
					b2i(data.getUseT4W()),
					data.getAlfaE(),
					data.getSdE(),
					data.getRabsE(),
					data.getRemisE(),
					data.getRainE(),
					ALFA_RAD_EAST,
					b2i(data.getUseT4E())));

			for (int i = 0; i < data.getNks(); i++) {
				// Kernel material numbers start at 1 while CoreData indexes from 0, so data index
				// 0 becomes material 1.
				check(out, libWUFI1DKernel.wufiSetMaterial(id, (i + 1), data.getRho(i), data.getPor(i), data.getCap(i), b2i(data.getNoFi(i))));

				double[][] dd;
				int n;
				int offset;

				dd = data.getMstg(i);
				n = dd[0].length;
				// Each table holds x values in row 0 and y values in row 1; an empty row 0 gives n
				// = 0 and offset -1, otherwise the offset is 0.
				offset = n == 0 ? -1 : 0;
				check(out, libWUFI1DKernel.wufiSetMaterialFunction(id, (i + 1), libWUFI1DKernel.FSOR, 0, n, dd[0], offset, dd[1], offset));

				dd = data.getMu(i);
				n = dd[0].length;
				offset = n == 0 ? -1 : 0;
				check(out, libWUFI1DKernel.wufiSetMaterialFunction(id, (i + 1), libWUFI1DKernel.FMU, 0, n, dd[0], offset, dd[1], offset));

				dd = data.getLamW(i);
				n = dd[0].length;
				offset = n == 0 ? -1 : 0;
				check(out, libWUFI1DKernel.wufiSetMaterialFunction(id, (i + 1), libWUFI1DKernel.FLAW, 0, n, dd[0], offset, dd[1], offset));

				dd = data.getLamT(i);
				n = dd[0].length;
				offset = n == 0 ? -1 : 0;
				check(out, libWUFI1DKernel.wufiSetMaterialFunction(id, (i + 1), libWUFI1DKernel.FLAT, 0, n, dd[0], offset, dd[1], offset));

				dd = data.getFKS(i);
				n = dd[0].length;
				offset = n == 0 ? -1 : 0;
				check(out, libWUFI1DKernel.wufiSetMaterialFunction(id, (i + 1), libWUFI1DKernel.FFKS, 0, n, dd[0], offset, dd[1], offset));

				dd = data.getFKR(i);
				n = dd[0].length;
				offset = n == 0 ? -1 : 0;
				check(out, libWUFI1DKernel.wufiSetMaterialFunction(id, (i + 1), libWUFI1DKernel.FFKR, 0, n, dd[0], offset, dd[1], offset));

				dd = data.getEnt(i);
				n = dd[0].length;
				offset = n == 0 ? -1 : 0;
				check(out, libWUFI1DKernel.wufiSetMaterialFunction(id, (i + 1), libWUFI1DKernel.FENT, 0, n, dd[0], offset, dd[1], offset));
			}

			int n = data.getNSources();
			for (int i = 0; i < n; i++) {
				SourceData s = data.getSource(i);
				if (s != null) {
					// The value is wrapped in a one-element buffer and rewound so the kernel reads
					// from position 0; null sources are skipped.
					DoubleBuffer val = DoubleBuffer.allocate(1);
					val.put(s.getValue());
					val.rewind();
					libWUFI1DKernel.wufiSetSource(id, i, s.getModel(), s.getType(), s.getBid(), s.getXpos(), s.getWidth(), val);
				}
			}
		} catch (Throwable e) {
			String msg = "core " + internalId + ": " + e.getMessage();
			logger.error(msg, e);
			throw e;
		}
	}

	/**
	 * Fills every grid point with the same values; run does not set these buffers itself, so this
	 * comes before execute.
	 */
	public void setInitialConditions(double teta, double phi) {
		for (int i = 0; i < nx; i++) {
			te.put(i, teta);
			fi.put(i, phi);
		}
	}

	/**
	 * Writes only the two end points, index 0 and nx - 1.
	 */
	public void setTransientBoundaryConditions(double tew, double fiw, double tee, double fie) {
		te.put(0, tew);
		te.put(nx - 1, tee);
		fi.put(0, fiw);
		fi.put(nx - 1, fie);
	}

	public void setTransientBoundaryConditions(double press, double alfaw, double sdw, double radsw, double radlw, double rainw, double alfae, double sde, double radse, double radle, double raine) {
		// Uses the current end values of te and fi as the surface values on each side.
		check(out, libWUFI1DKernel.wufiTransBound(id(), alfaw, sdw, te.get(0), fi.get(0), radsw, radlw, rainw, alfae, sde, te.get(nx - 1), fi.get(nx - 1), radse, radle, raine, press));
	}

	public void setTransientBoundaryConditions(double press, double tew, double fiw, double alfaw, double sdw, double radsw, double radlw, double rainw, double tee, double fie, double alfae, double sde, double radse, double radle, double raine) {
		check(out, libWUFI1DKernel.wufiTransBound(id(), alfaw, sdw, tew, fiw, radsw, radlw, rainw, alfae, sde, tee, fie, radse, radle, raine, press));
	}

	@Override
	public void run() {
		try {
			logger.debug("core {}: starting", internalId);
			// currentTime restarts at zero on every run.
			currentTime = 0;

			doOnCalcStarted();

			// On a new Core the bc buffer starts zeroed, so if no listener writes BC_TIME, the
			// loop below never runs.
			doGetBoundaryConditions(bc);

			// A listener ends the run by writing a step length of zero or less; cancel(true) ends
			// it through the interrupt flag.
			while (bc.get(BC_TIME) > 0 && !Thread.currentThread().isInterrupted()) {
				check(out, libWUFI1DKernel.wufiTransBound(
						id(),
						bc.get(BC_ALFAW),
						bc.get(BC_SDW),

						bc.get(BC_TETAW),
						bc.get(BC_FIW),
						bc.get(BC_RADSW),
						bc.get(BC_RADLW),
						bc.get(BC_RAINW),

						bc.get(BC_ALFAE),
						bc.get(BC_SDE),

						bc.get(BC_TETAE),
						bc.get(BC_FIE),
						bc.get(BC_RADSE),
						bc.get(BC_RADLE),
						bc.get(BC_RAINE),

						bc.get(BC_PRESS)));

				// The end temperatures are forced to the boundary values before each step, which
				// stepInitiated listeners then see.
				te.put(0, bc.get(BC_TETAW));
				te.put(nx - 1, bc.get(BC_TETAE));

				doOnStepInitiated();

				if (!Thread.currentThread().isInterrupted()) {
					// Advances the solution by BC_TIME, updating te, fi, w and the single-value
					// outputs in place.
					libWUFI1DKernel.wufiStep(
							id(),
							bc.get(BC_TIME),
							nx,
							te,
							fi,
							w,
							it,
							resfi,
							reste,
							flag);
					doOnStepPerformed();
					// Time is added after the listeners are notified, so with steps of 3600 the
					// first stepPerformed receives 0 and the second receives 3600.
					currentTime += bc.get(BC_TIME);
				}

				if (!Thread.currentThread().isInterrupted()) {
					doGetBoundaryConditions(bc);
				}
			}

			if (!Thread.currentThread().isInterrupted()) {
				logger.debug("core {}: finished", internalId);
				// A step length of exactly 0 means a normal end; a negative one reports aborted,
				// for example -1 gives true.
				doOnCalcFinished(bc.get(BC_TIME) != 0);
			} else {
				logger.debug("core {}: thread was interrupted", internalId);
				doOnCalcFinished(true);
			}
		} catch (Exception e) {
			String msg = "core " + internalId + ": " + e.getMessage();
			logger.error(msg, e);
		}
	}

	/**
	 * cancel(true) interrupts the executor thread. On a cancelled future, get throws
	 * CancellationException at once, so the 100 ms wait is mostly skipped; cancel returns false
	 * once the task is done or already cancelled.
	 */
	public void stop() {
		if (future != null) {
			logger.debug("core {}: canceling", internalId);
			if (future.cancel(true)) {
				try {
					future.get(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException | ExecutionException | TimeoutException e) {
					logger.error(e.getMessage(), e);
				} catch (CancellationException ignored) {
					logger.debug("core {}: canceled", internalId);
				}
			} else {
				logger.debug("core {}: already canceled", internalId);
			}
		}
	}

	public void execute() {
		// A running calculation is cancelled before the new one is queued; after delete the
		// executor rejects the task, which is only logged.
		stop();
		try {
			future = executor.submit(this);
			logger.debug("core {}: submitted", internalId);
		} catch (RejectedExecutionException e) {
			logger.debug("core {}: executor rejected a new task: {}", internalId, e.getMessage());
		}
	}

	private void doOnStepPerformed() {
		// Listeners are called in the order they were added, on the executor thread.
		for (UpdateListener listener : listeners) {
			listener.stepPerformed(
					currentTime,
					te,
					fi,
					w,
					it.get(0),
					resfi.get(0),
					reste.get(0),
					flag.get(0));
		}
	}

	private void doOnStepInitiated() {
		for (UpdateListener listener : listeners) {
			listener.stepInitiated(currentTime, te, fi);
		}
	}

	private void doOnCalcStarted() {
		for (UpdateListener listener : listeners) {
			listener.calcStarted();
		}
	}

	private void doOnCalcFinished(boolean aborted) {
		for (UpdateListener listener : listeners) {
			listener.calcFinished(aborted);
		}
	}

	private void doGetBoundaryConditions(DoubleBuffer bc) {
		// Every listener receives the same buffer, so a later listener can overwrite values set by
		// an earlier one.
		for (UpdateListener listener : listeners) {
			listener.getBoundaryConditions(bc);
		}
	}

	public void addUpdateListener(UpdateListener listener) {
		listeners.add(listener);
	}

	public void removeUpdateListener(UpdateListener listener) {
		listeners.remove(listener);
	}

	public void removeUpdateListeners() {
		listeners.clear();
	}

	private int id() {
		// After delete this throws, so a calculation still running fails at its next kernel call.
		int id = this.id.get();
		if (id == INVALID_ID) throw new IllegalStateException("core " + internalId + "got closed while executing");
		return id;
	}

	public void delete() {
		stop();
		try {
			// A cancelled future returns at once, so the context is freed only after an empty task
			// queued behind the run on the single thread has run, or 100 ms have passed.
			if (!executor.isShutdown()) executor.submit(() -> { }).get(100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			logger.error(e.getMessage(), e);
		}
		// getAndSet lets only the first delete free the context; later calls find INVALID_ID.
		int id = this.id.getAndSet(INVALID_ID);
		if (id > INVALID_ID) {
			check(out, libWUFI1DKernel.wufiDeleteContext(id));
			logger.debug("core {}: deleted context {}", internalId, id);
		}
		// Interrupts any task still running and makes later execute calls get rejected.
		executor.shutdownNow();
	}
	public int soriso(int imat, double fi, DoubleBuffer wc, DoubleBuffer dwdfi) {
		// Queries the live context, so it throws once delete has run.
		return libWUFI1DKernel.wufiSoriso(id(), imat, fi, wc, dwdfi);
	}

	private static int b2i(boolean b) {
		return b ? ITRUE : IFALSE;
	}

	private static void check(PrintStream out, int err) {
		// Writes a message to out and returns; codes not in the table print as, for example,
		// "ERROR: Code -11".
		if (err != 0) {
			out.append("ERROR: ");
			switch (err) {
				case -1:
					out.append("No such instance\n");
					break;
				case -2:
					out.append("No such material\n");
					break;
				case -3:
					out.append("No such function\n");
					break;
				case -4:
					out.append("No material callback\n");
					break;
				case -5:
					out.append("No material function callback\n");
					break;
				case -6:
					out.append("Index Error\n");
					break;
				case -7:
					out.append("Incomplete\n");
					break;
				case -8:
					out.append("No such type\n");
					break;
				case -9:
					out.append("No such source\n");
					break;
				case -10:
					out.append("Invalid interpolation mode\n");
					break;
				case -12:
					out.append("Not enough entries\n");
					break;
				case -13:
					out.append("Already defined\n");
					break;
				case -20:
					out.append("Diverged\n");
					break;
				case -31:
					out.append("Function not found in DLL\n");
					break;
				case -66:
					out.append("Could not free memory\n");
					break;
				default:
					out.append("Code ").append(String.valueOf(err)).append("\n");
			}
		}
	}
}
