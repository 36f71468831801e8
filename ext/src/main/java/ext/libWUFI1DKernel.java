/*
 * Loads the native library wufi1d when the class is first initialized and exposes its functions as
 * static methods. Each function that exchanges numeric data has two public overloads, one taking
 * NIO buffers and one taking Java arrays with element offsets, and both lead into one private
 * native method whose name ends in 1. That native method receives every buffer as three values:
 * the buffer or its backing array, a byte offset, and a flag telling whether the object is a
 * direct buffer. Functions whose arguments are all scalars are declared native directly. Every
 * function except setNumThreads, checkbool and wufiCreateContext takes an int index as its first
 * argument.
 */
package ext;

import com.jogamp.common.nio.Buffers;
import com.jogamp.common.util.cache.TempJarCache;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * JNI bindings for the WUFI 1D kernel library.
 */
public class libWUFI1DKernel {

    static { AccessController.doPrivileged(new PrivilegedAction<Object>() { public Object run() {
        // The whole load sequence runs inside doPrivileged so that, under a security manager,
        // permission checks for reading the jar and loading the library stop at this class's own
        // protection domain instead of requiring every caller on the stack to hold those
        // permissions.
        try {
            // Initializes the shared temporary jar cache first, because the jar registered just
            // below is added to that cache.
            TempJarCache.initSingleton();
            
            // Created only to reach loadLib, which is an instance method; the reference is local
            // and is not kept after this static block ends.
            final NativeLoader nl = new NativeLoader();

            // add the jar containing the native libraries to the lookup list
            NativeLoader.addNativeJarLibs(new Class[] { 
                libWUFI1DKernel.class
            }, "-all",
               null);

            // load library "wufi1d" using our custom loader
            nl.loadLib("wufi1d", false, libWUFI1DKernel.class.getClassLoader());

        } catch (Exception e) {
            // Any exception is printed and swallowed, so class initialization still completes; if
            // the library did not load, the failure surfaces later as an UnsatisfiedLinkError on
            // the first native call rather than here.
            e.printStackTrace();
        }
    // The action has nothing to report, so it returns null and the result of doPrivileged is
    // ignored.
    return null; }}); }

    /**
     * Truth values carried as ints; true is -1 rather than 1, so a test such as value == 1 would
     * not recognise the true value defined here.
     */
    public static final int WUFITRUE = -1;
	public static final int WUFIFALSE = 0;

	/**
	 * Seven consecutive int codes from 1 to 7 with no gaps; as public static final ints they are
	 * compile-time constants inlined into the code that reads them, so changing a value here also
	 * requires recompiling those callers.
	 */
	public static final int FSOR = 1;
	public static final int FFKS = 2;
	public static final int FFKR = 3;
	public static final int FLAW = 4;
	public static final int FLAT = 5;
	public static final int FMU = 6;
	public static final int FENT = 7;
	
	public static final int MODE_TAB = 0;
	public static final int MODE_FUN = 1;

	/**
	 * Shares the value 0 with MODE_TAB and WUFIFALSE, so a bare 0 in a call does not show which of
	 * these constants was meant.
	 */
	public static final int INTMODE = 0;
	
	/**
	 * A negative code, distinct from every positive code above and from WUFITRUE at -1.
	 */
	public static final int NOFUN = -31;
	
    /**
     * For each IntBuffer, a direct buffer is passed as itself with a byte offset of its position
     * times 4, and a heap buffer is passed as its backing array with a byte offset of array offset
     * plus position, times 4; a heap buffer wrapping a whole array and positioned at 2 yields byte
     * offset 8. Unlike the array overload, this method performs no offset check of its own.
     */
    public static int checkbool(int i, IntBuffer i_native, IntBuffer btrue_native, IntBuffer bfalse_native) {
        boolean iDirect = Buffers.isDirect(i_native);
        boolean btrueDirect = Buffers.isDirect(btrue_native);
        boolean bfalseDirect = Buffers.isDirect(bfalse_native);
        // Each buffer is classified separately, so a direct buffer can be mixed with heap buffers
        // in one call; the flag travelling after each offset tells the native side which kind of
        // object it received.
        return checkbool1(i, iDirect?i_native: Buffers.getArray(i_native), iDirect?Buffers.getDirectBufferByteOffset(i_native): Buffers.getIndirectBufferByteOffset(i_native), iDirect, btrueDirect?btrue_native: Buffers.getArray(btrue_native), btrueDirect?Buffers.getDirectBufferByteOffset(btrue_native): Buffers.getIndirectBufferByteOffset(btrue_native), btrueDirect, bfalseDirect?bfalse_native: Buffers.getArray(bfalse_native), bfalseDirect?Buffers.getDirectBufferByteOffset(bfalse_native): Buffers.getIndirectBufferByteOffset(bfalse_native), bfalseDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int checkbool1(int i, Object i_obj, int i_byteOffset, boolean i_isDirect, Object btrue_obj, int btrue_byteOffset, boolean btrue_isDirect, Object bfalse_obj, int bfalse_byteOffset, boolean bfalse_isDirect);

    
    /**
     * Array variant. The offset parameters here are element indices, and they are multiplied by 4
     * because these are int arrays; an index of 3 becomes byte offset 12.
     */
    public static int checkbool(int i, int[] i_array, int i_offset, int[] btrue_array, int btrue_offset, int[] bfalse_array, int bfalse_offset) {
        // An offset equal to the length is rejected too, since it would start past the last
        // element: with length 4, offset 4 throws and offset 3 passes. A null array skips the
        // check and is passed on as null.
        if( null != i_array && i_array.length <= i_offset ) {
            throw new RuntimeException("array offset argument \"i_offset\" (" + i_offset + ") equals or exceeds array length (" + i_array.length+")");
        }
        if( null != btrue_array && btrue_array.length <= btrue_offset ) {
            throw new RuntimeException("array offset argument \"btrue_offset\" (" + btrue_offset + ") equals or exceeds array length (" + btrue_array.length+")");
        }
        if( null != bfalse_array && bfalse_array.length <= bfalse_offset ) {
            throw new RuntimeException("array offset argument \"bfalse_offset\" (" + bfalse_offset + ") equals or exceeds array length (" + bfalse_array.length+")");
        }
        // The false flags mark each object as a Java array rather than a direct buffer, which the
        // native side needs in order to treat the object correctly.
        return checkbool1(i, i_array, 4 * (i_offset), false, btrue_array, 4 * (btrue_offset), false, bfalse_array, 4 * (bfalse_offset), false);
    }

        /**
         * Takes one plain int and returns nothing, so it needs no wrapper or offset conversion; it
         * has no int index argument.
         */
        public static native void setNumThreads(int _num_threads_);


        
    
    /**
     * Single-buffer form of the pattern: a DoubleBuffer has 8-byte elements, so a direct buffer at
     * position 3 is passed with byte offset 24. The scalars index, n, wc and mcap go through
     * unchanged, with mcap placed after the buffer triple to match the native parameter order.
     */
    public static int wufiCaldw(int index, int n, double wc, DoubleBuffer dw_native, int mcap) {
        boolean dwDirect = Buffers.isDirect(dw_native);
        return wufiCaldw1(index, n, wc, dwDirect?dw_native: Buffers.getArray(dw_native), dwDirect?Buffers.getDirectBufferByteOffset(dw_native): Buffers.getIndirectBufferByteOffset(dw_native), dwDirect, mcap);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiCaldw1(int index, int n, double wc, Object dw_obj, int dw_byteOffset, boolean dw_isDirect, int mcap);

    
    /**
     * dw_offset counts doubles, not bytes; the check compares it with dw_array.length in that same
     * unit before any conversion.
     */
    public static int wufiCaldw(int index, int n, double wc, double[] dw_array, int dw_offset, int mcap) {
        if( null != dw_array && dw_array.length <= dw_offset ) {
            throw new RuntimeException("array offset argument \"dw_offset\" (" + dw_offset + ") equals or exceeds array length (" + dw_array.length+")");
        }
        // Converts the element index to bytes at 8 per double, so a dw_offset of 5 becomes byte
        // offset 40.
        return wufiCaldw1(index, n, wc, dw_array, 8 * (dw_offset), false, mcap);
    }

        
    
    
    /**
     * The buffer's position, not its limit or capacity, sets where the native side starts, so
     * repositioning h before the call changes which element is passed as first.
     */
    public static int wufiCalent(int index, int n, double w, DoubleBuffer h_native) {
        boolean hDirect = Buffers.isDirect(h_native);
        return wufiCalent1(index, n, w, hDirect?h_native: Buffers.getArray(h_native), hDirect?Buffers.getDirectBufferByteOffset(h_native): Buffers.getIndirectBufferByteOffset(h_native), hDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiCalent1(int index, int n, double w, Object h_obj, int h_byteOffset, boolean h_isDirect);

    
    /**
     * Throws RuntimeException before any native code runs when h_offset is at or past the end, so
     * such an offset never reaches the library.
     */
    public static int wufiCalent(int index, int n, double w, double[] h_array, int h_offset) {
        if( null != h_array && h_array.length <= h_offset ) {
            throw new RuntimeException("array offset argument \"h_offset\" (" + h_offset + ") equals or exceeds array length (" + h_array.length+")");
        }
        // An h_offset of 0 maps to byte offset 0 and an h_offset of 2 maps to 16.
        return wufiCalent1(index, n, w, h_array, 8 * (h_offset), false);
    }

        
    
    
    /**
     * The doubles dw and dwdfi are passed by value ahead of the lam buffer, so lam is the only
     * argument through which data can move between Java and native memory in this call.
     */
    public static int wufiCallam(int index, int n, double dw, double dwdfi, DoubleBuffer lam_native) {
        boolean lamDirect = Buffers.isDirect(lam_native);
        return wufiCallam1(index, n, dw, dwdfi, lamDirect?lam_native: Buffers.getArray(lam_native), lamDirect?Buffers.getDirectBufferByteOffset(lam_native): Buffers.getIndirectBufferByteOffset(lam_native), lamDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiCallam1(int index, int n, double dw, double dwdfi, Object lam_obj, int lam_byteOffset, boolean lam_isDirect);

    
    /**
     * When lam_array is null the check is skipped and null is handed to the native method with a
     * byte offset of 8 times lam_offset.
     */
    public static int wufiCallam(int index, int n, double dw, double dwdfi, double[] lam_array, int lam_offset) {
        if( null != lam_array && lam_array.length <= lam_offset ) {
            throw new RuntimeException("array offset argument \"lam_offset\" (" + lam_offset + ") equals or exceeds array length (" + lam_array.length+")");
        }
        // A lam_offset of 1 becomes byte offset 8, the start of the second double.
        return wufiCallam1(index, n, dw, dwdfi, lam_array, 8 * (lam_offset), false);
    }

        
    
    
    /**
     * A heap buffer sliced from a larger array keeps that array as its backing array together with
     * an array offset, and the helper adds that offset before scaling; a slice starting at element
     * 10 with position 0 is passed as the whole array with byte offset 80.
     */
    public static int wufiCalmu(int index, int n, double dw, DoubleBuffer mu_native) {
        boolean muDirect = Buffers.isDirect(mu_native);
        return wufiCalmu1(index, n, dw, muDirect?mu_native: Buffers.getArray(mu_native), muDirect?Buffers.getDirectBufferByteOffset(mu_native): Buffers.getIndirectBufferByteOffset(mu_native), muDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiCalmu1(int index, int n, double dw, Object mu_obj, int mu_byteOffset, boolean mu_isDirect);

    
    /**
     * mu_offset is validated against mu_array.length; a mu_array of length 6 accepts offsets 0
     * through 5.
     */
    public static int wufiCalmu(int index, int n, double dw, double[] mu_array, int mu_offset) {
        if( null != mu_array && mu_array.length <= mu_offset ) {
            throw new RuntimeException("array offset argument \"mu_offset\" (" + mu_offset + ") equals or exceeds array length (" + mu_array.length+")");
        }
        // The flag false tells the native side mu_array is a plain double array and the offset was
        // scaled here by 8.
        return wufiCalmu1(index, n, dw, mu_array, 8 * (mu_offset), false);
    }

        
    
     
    /**
     * Takes no arguments and returns an int; every function below it in this class takes an int
     * index first, and wufiDeleteContext takes only that index.
     */
    public static native int wufiCreateContext();
    
     
    /**
     * Takes just the int index and returns an int status with no Java-side processing.
     */
    public static native int wufiDeleteContext(int index);
    
        
    
    
    /**
     * Six DoubleBuffers, each judged direct or heap on its own, so any mix is accepted. After
     * index and n the native method receives eighteen values, one triple per buffer in the order
     * te, fi, flute, fluh, fludif, flukap.
     */
    public static int wufiGetFlux(int index, int n, DoubleBuffer te_native, DoubleBuffer fi_native, DoubleBuffer flute_native, DoubleBuffer fluh_native, DoubleBuffer fludif_native, DoubleBuffer flukap_native) {
        boolean te_nativeDirect = Buffers.isDirect(te_native);
        boolean fi_nativeDirect = Buffers.isDirect(fi_native);
        boolean flute_nativeDirect = Buffers.isDirect(flute_native);
        boolean fluh_nativeDirect = Buffers.isDirect(fluh_native);
        boolean fludif_nativeDirect = Buffers.isDirect(fludif_native);
        boolean flukap_nativeDirect = Buffers.isDirect(flukap_native);
        // Every buffer reaches the native side as a plain Object, so swapping two triples in this
        // list would compile and silently hand one buffer to the wrong native parameter.
        return wufiGetFlux1(index, n, te_nativeDirect?te_native: Buffers.getArray(te_native), te_nativeDirect?Buffers.getDirectBufferByteOffset(te_native): Buffers.getIndirectBufferByteOffset(te_native), te_nativeDirect, fi_nativeDirect?fi_native: Buffers.getArray(fi_native), fi_nativeDirect?Buffers.getDirectBufferByteOffset(fi_native): Buffers.getIndirectBufferByteOffset(fi_native), fi_nativeDirect, flute_nativeDirect?flute_native: Buffers.getArray(flute_native), flute_nativeDirect?Buffers.getDirectBufferByteOffset(flute_native): Buffers.getIndirectBufferByteOffset(flute_native), flute_nativeDirect, fluh_nativeDirect?fluh_native: Buffers.getArray(fluh_native), fluh_nativeDirect?Buffers.getDirectBufferByteOffset(fluh_native): Buffers.getIndirectBufferByteOffset(fluh_native), fluh_nativeDirect, fludif_nativeDirect?fludif_native: Buffers.getArray(fludif_native), fludif_nativeDirect?Buffers.getDirectBufferByteOffset(fludif_native): Buffers.getIndirectBufferByteOffset(fludif_native), fludif_nativeDirect, flukap_nativeDirect?flukap_native: Buffers.getArray(flukap_native), flukap_nativeDirect?Buffers.getDirectBufferByteOffset(flukap_native): Buffers.getIndirectBufferByteOffset(flukap_native), flukap_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiGetFlux1(int index, int n, Object te_obj, int te_byteOffset, boolean te_isDirect, Object fi_obj, int fi_byteOffset, boolean fi_isDirect, Object flute_obj, int flute_byteOffset, boolean flute_isDirect, Object fluh_obj, int fluh_byteOffset, boolean fluh_isDirect, Object fludif_obj, int fludif_byteOffset, boolean fludif_isDirect, Object flukap_obj, int flukap_byteOffset, boolean flukap_isDirect);

    
    /**
     * Checks run in parameter order and the first out-of-range offset throws, so the native method
     * is only called once all six offsets have passed.
     */
    public static int wufiGetFlux(int index, int n, double[] te_array, int te_offset, double[] fi_array, int fi_offset, double[] flute_array, int flute_offset, double[] fluh_array, int fluh_offset, double[] fludif_array, int fludif_offset, double[] flukap_array, int flukap_offset) {
        if( null != te_array && te_array.length <= te_offset ) {
            throw new RuntimeException("array offset argument \"te_offset\" (" + te_offset + ") equals or exceeds array length (" + te_array.length+")");
        }
        if( null != fi_array && fi_array.length <= fi_offset ) {
            throw new RuntimeException("array offset argument \"fi_offset\" (" + fi_offset + ") equals or exceeds array length (" + fi_array.length+")");
        }
        if( null != flute_array && flute_array.length <= flute_offset ) {
            throw new RuntimeException("array offset argument \"flute_offset\" (" + flute_offset + ") equals or exceeds array length (" + flute_array.length+")");
        }
        if( null != fluh_array && fluh_array.length <= fluh_offset ) {
            throw new RuntimeException("array offset argument \"fluh_offset\" (" + fluh_offset + ") equals or exceeds array length (" + fluh_array.length+")");
        }
        if( null != fludif_array && fludif_array.length <= fludif_offset ) {
            throw new RuntimeException("array offset argument \"fludif_offset\" (" + fludif_offset + ") equals or exceeds array length (" + fludif_array.length+")");
        }
        if( null != flukap_array && flukap_array.length <= flukap_offset ) {
            throw new RuntimeException("array offset argument \"flukap_offset\" (" + flukap_offset + ") equals or exceeds array length (" + flukap_array.length+")");
        }
        // Every offset is scaled by 8; with te_offset 0 and fi_offset 2 the native side receives
        // byte offsets 0 and 16.
        return wufiGetFlux1(index, n, te_array, 8 * (te_offset), false, fi_array, 8 * (fi_offset), false, flute_array, 8 * (flute_offset), false, fluh_array, 8 * (fluh_offset), false, fludif_array, 8 * (fludif_offset), false, flukap_array, 8 * (flukap_offset), false);
    }

        
    
    
    /**
     * Single buffer x after index and n; a direct x at position 4 is passed with byte offset 32.
     */
    public static int wufiGetGrid(int index, int n, DoubleBuffer x_native) {
        boolean xDirect = Buffers.isDirect(x_native);
        return wufiGetGrid1(index, n, xDirect?x_native: Buffers.getArray(x_native), xDirect?Buffers.getDirectBufferByteOffset(x_native): Buffers.getIndirectBufferByteOffset(x_native), xDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiGetGrid1(int index, int n, Object x_obj, int x_byteOffset, boolean x_isDirect);

    
    /**
     * Same start-offset check as the other array overloads; x_offset must be below x_array.length.
     */
    public static int wufiGetGrid(int index, int n, double[] x_array, int x_offset) {
        if( null != x_array && x_array.length <= x_offset ) {
            throw new RuntimeException("array offset argument \"x_offset\" (" + x_offset + ") equals or exceeds array length (" + x_array.length+")");
        }
        // x_offset becomes a byte offset at 8 per double before the native call.
        return wufiGetGrid1(index, n, x_array, 8 * (x_offset), false);
    }

        
    
    
    /**
     * Eight DoubleBuffers with the int mothsize between dewte and wcm; mothsize is a scalar passed
     * unchanged at the same position in the native call, leaving five buffer triples before it and
     * three after.
     */
    public static int wufiGetIntermediate(int index, int n, DoubleBuffer te_native, DoubleBuffer fi_native, DoubleBuffer w_native, DoubleBuffer ps_native, DoubleBuffer dewte_native, int mothsize, DoubleBuffer wcm_native, DoubleBuffer twc_native, DoubleBuffer twca_native) {
        boolean te_nativeDirect = Buffers.isDirect(te_native);
        boolean fi_nativeDirect = Buffers.isDirect(fi_native);
        boolean w_nativeDirect = Buffers.isDirect(w_native);
        boolean ps_nativeDirect = Buffers.isDirect(ps_native);
        boolean dewte_nativeDirect = Buffers.isDirect(dewte_native);
        boolean wcm_nativeDirect = Buffers.isDirect(wcm_native);
        boolean twc_nativeDirect = Buffers.isDirect(twc_native);
        boolean twca_nativeDirect = Buffers.isDirect(twca_native);
        
        // Triples follow the order te, fi, w, ps, dewte, then mothsize, then wcm, twc, twca,
        // matching the native declaration one for one.
        return wufiGetIntermediate1(index, n, 
                te_nativeDirect?te_native: Buffers.getArray(te_native), 
                te_nativeDirect?Buffers.getDirectBufferByteOffset(te_native): Buffers.getIndirectBufferByteOffset(te_native), 
                te_nativeDirect, 
                
                fi_nativeDirect?fi_native: Buffers.getArray(fi_native), 
                fi_nativeDirect?Buffers.getDirectBufferByteOffset(fi_native): Buffers.getIndirectBufferByteOffset(fi_native), 
                fi_nativeDirect, 
                
                w_nativeDirect?w_native: Buffers.getArray(w_native), 
                w_nativeDirect?Buffers.getDirectBufferByteOffset(w_native): Buffers.getIndirectBufferByteOffset(w_native), 
                w_nativeDirect, 
                
                ps_nativeDirect?ps_native: Buffers.getArray(ps_native), 
                ps_nativeDirect?Buffers.getDirectBufferByteOffset(ps_native): Buffers.getIndirectBufferByteOffset(ps_native), 
                ps_nativeDirect, 
                
                dewte_nativeDirect?dewte_native: Buffers.getArray(dewte_native), 
                dewte_nativeDirect?Buffers.getDirectBufferByteOffset(dewte_native): Buffers.getIndirectBufferByteOffset(dewte_native), 
                dewte_nativeDirect, 
                
                mothsize,
                
                wcm_nativeDirect?wcm_native: Buffers.getArray(wcm_native), 
                wcm_nativeDirect?Buffers.getDirectBufferByteOffset(wcm_native): Buffers.getIndirectBufferByteOffset(wcm_native), 
                wcm_nativeDirect, 
                
                twc_nativeDirect?twc_native: Buffers.getArray(twc_native), 
                twc_nativeDirect?Buffers.getDirectBufferByteOffset(twc_native): Buffers.getIndirectBufferByteOffset(twc_native), 
                twc_nativeDirect, 
                
                twca_nativeDirect?twca_native: Buffers.getArray(twca_native), 
                twca_nativeDirect?Buffers.getDirectBufferByteOffset(twca_native): Buffers.getIndirectBufferByteOffset(twca_native), 
                twca_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiGetIntermediate1(int index, int n, 
            Object te_obj, int te_byteOffset, boolean te_isDirect,            
            Object fi_obj, int fi_byteOffset, boolean fi_isDirect,
            Object w_obj, int w_byteOffset, boolean w_isDirect,
            Object ps_obj, int ps_byteOffset, boolean ps_isDirect,
            Object dewte_obj, int dewte_byteOffset, boolean dewte_isDirect, 
            int mothsize,
            Object wcm_obj, int wcm_byteOffset, boolean wcm_isDirect,
            Object twc_obj, int twc_byteOffset, boolean twc_isDirect,
            Object twca_obj, int twca_byteOffset, boolean twca_isDirect);
    
    /**
     * Eight array and offset pairs, each validated only against its own array's length; the arrays
     * may differ in size.
     */
    public static int wufiGetIntermediate(int index, int n, 
    		double[] te_array, int te_offset, 
    		double[] fi_array, int fi_offset, 
    		double[] w_array, int w_offset, 
    		double[] ps_array, int ps_offset, 
    		double[] dewte_array, int dewte_offset, 
    		int mothsize,
    		double[] wcm_array, int wcm_offset, 
    		double[] twc_array, int twc_offset, 
    		double[] twca_array, int twca_offset) {
        if( null != te_array && te_array.length <= te_offset ) {
            throw new RuntimeException("array offset argument \"te_offset\" (" + te_offset + ") equals or exceeds array length (" + te_array.length+")");
        }
        if( null != fi_array && fi_array.length <= fi_offset ) {
            throw new RuntimeException("array offset argument \"fi_offset\" (" + fi_offset + ") equals or exceeds array length (" + fi_array.length+")");
        }
        if( null != w_array && w_array.length <= w_offset ) {
            throw new RuntimeException("array offset argument \"w_offset\" (" + w_offset + ") equals or exceeds array length (" + w_array.length+")");
        }
        if( null != ps_array && ps_array.length <= ps_offset ) {
            throw new RuntimeException("array offset argument \"ps_offset\" (" + ps_offset + ") equals or exceeds array length (" + ps_array.length+")");
        }
        if( null != dewte_array && dewte_array.length <= dewte_offset ) {
            throw new RuntimeException("array offset argument \"dewte_offset\" (" + dewte_offset + ") equals or exceeds array length (" + dewte_array.length+")");
        }
        if( null != wcm_array && wcm_array.length <= wcm_offset ) {
            throw new RuntimeException("array offset argument \"wcm_offset\" (" + wcm_offset + ") equals or exceeds array length (" + wcm_array.length+")");
        }
        if( null != twc_array && twc_array.length <= twc_offset ) {
            throw new RuntimeException("array offset argument \"twc_offset\" (" + twc_offset + ") equals or exceeds array length (" + twc_array.length+")");
        }
        if( null != twca_array && twca_array.length <= twca_offset ) {
            throw new RuntimeException("array offset argument \"twca_offset\" (" + twca_offset + ") equals or exceeds array length (" + twca_array.length+")");
        }
        // Each double array offset is multiplied by 8, while mothsize is not an offset and is
        // passed unchanged in its slot between dewte and wcm.
        return wufiGetIntermediate1(index, n, te_array, 8 * (te_offset), false, fi_array, 8 * (fi_offset), false, w_array, 8 * (w_offset), false, ps_array, 8 * (ps_offset), false, dewte_array, 8 * (dewte_offset), false, mothsize, wcm_array, 8 * (wcm_offset), false, twc_array, 8 * (twc_offset), false, twca_array, 8 * (twca_offset), false);
    }

        
    
    
    /**
     * The int kind precedes the buffers and is passed unchanged; te, fi, hs and ms each get their
     * own direct check, so they need not be the same kind of buffer.
     */
    public static int wufiGetSourceQuantity(int index, int n, int kind, DoubleBuffer te_native, DoubleBuffer fi_native, DoubleBuffer hs_native, DoubleBuffer ms_native) {
        boolean te_nativeDirect = Buffers.isDirect(te_native);
        boolean fi_nativeDirect = Buffers.isDirect(fi_native);
        boolean hs_nativeDirect = Buffers.isDirect(hs_native);
        boolean ms_nativeDirect = Buffers.isDirect(ms_native);
        return wufiGetSourceQuantity1(index, n, kind, te_nativeDirect?te_native: Buffers.getArray(te_native), te_nativeDirect?Buffers.getDirectBufferByteOffset(te_native): Buffers.getIndirectBufferByteOffset(te_native), te_nativeDirect, fi_nativeDirect?fi_native: Buffers.getArray(fi_native), fi_nativeDirect?Buffers.getDirectBufferByteOffset(fi_native): Buffers.getIndirectBufferByteOffset(fi_native), fi_nativeDirect, hs_nativeDirect?hs_native: Buffers.getArray(hs_native), hs_nativeDirect?Buffers.getDirectBufferByteOffset(hs_native): Buffers.getIndirectBufferByteOffset(hs_native), hs_nativeDirect, ms_nativeDirect?ms_native: Buffers.getArray(ms_native), ms_nativeDirect?Buffers.getDirectBufferByteOffset(ms_native): Buffers.getIndirectBufferByteOffset(ms_native), ms_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiGetSourceQuantity1(int index, int n, int kind, Object te_obj, int te_byteOffset, boolean te_isDirect, Object fi_obj, int fi_byteOffset, boolean fi_isDirect, Object hs_obj, int hs_byteOffset, boolean hs_isDirect, Object ms_obj, int ms_byteOffset, boolean ms_isDirect);

    
    /**
     * Four array and offset pairs validated in order te, fi, hs, ms before the native call.
     */
    public static int wufiGetSourceQuantity(int index, int n, int kind, double[] te_array, int te_offset, double[] fi_array, int fi_offset, double[] hs_array, int hs_offset, double[] ms_array, int ms_offset) {
        if( null != te_array && te_array.length <= te_offset ) {
            throw new RuntimeException("array offset argument \"te_offset\" (" + te_offset + ") equals or exceeds array length (" + te_array.length+")");
        }
        if( null != fi_array && fi_array.length <= fi_offset ) {
            throw new RuntimeException("array offset argument \"fi_offset\" (" + fi_offset + ") equals or exceeds array length (" + fi_array.length+")");
        }
        if( null != hs_array && hs_array.length <= hs_offset ) {
            throw new RuntimeException("array offset argument \"hs_offset\" (" + hs_offset + ") equals or exceeds array length (" + hs_array.length+")");
        }
        if( null != ms_array && ms_array.length <= ms_offset ) {
            throw new RuntimeException("array offset argument \"ms_offset\" (" + ms_offset + ") equals or exceeds array length (" + ms_array.length+")");
        }
        // An hs_offset of 3 becomes byte offset 24, and kind travels after index and n as in the
        // buffer overload.
        return wufiGetSourceQuantity1(index, n, kind, te_array, 8 * (te_offset), false, fi_array, 8 * (fi_offset), false, hs_array, 8 * (hs_offset), false, ms_array, 8 * (ms_offset), false);
    }

        
    
    
    /**
     * Unlike most functions here there is no n count: the call passes only index and four buffers.
     */
    public static int wufiGetSurfaceCoeff(int index, DoubleBuffer alfaw_native, DoubleBuffer betaw_native, DoubleBuffer alfae_native, DoubleBuffer betae_native) {
        boolean alfaw_nativeDirect = Buffers.isDirect(alfaw_native);
        boolean betaw_nativeDirect = Buffers.isDirect(betaw_native);
        boolean alfae_nativeDirect = Buffers.isDirect(alfae_native);
        boolean betae_nativeDirect = Buffers.isDirect(betae_native);
        // The order alfaw, betaw, alfae, betae must match the native parameters, since each buffer
        // is passed as an untyped Object.
        return wufiGetSurfaceCoeff1(
                index,
                
                alfaw_nativeDirect?alfaw_native: Buffers.getArray(alfaw_native), 
                alfaw_nativeDirect?Buffers.getDirectBufferByteOffset(alfaw_native): Buffers.getIndirectBufferByteOffset(alfaw_native), 
                alfaw_nativeDirect, 
                
                betaw_nativeDirect?betaw_native: Buffers.getArray(betaw_native), 
                betaw_nativeDirect?Buffers.getDirectBufferByteOffset(betaw_native): Buffers.getIndirectBufferByteOffset(betaw_native), 
                betaw_nativeDirect, 
                
                alfae_nativeDirect?alfae_native: Buffers.getArray(alfae_native), 
                alfae_nativeDirect?Buffers.getDirectBufferByteOffset(alfae_native): Buffers.getIndirectBufferByteOffset(alfae_native), 
                alfae_nativeDirect, 
                
                betae_nativeDirect?betae_native: Buffers.getArray(betae_native), 
                betae_nativeDirect?Buffers.getDirectBufferByteOffset(betae_native): Buffers.getIndirectBufferByteOffset(betae_native), 
                betae_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiGetSurfaceCoeff1(
            int index,
            Object alfaw_obj, int alfaw_byteOffset, boolean alfaw_isDirect,
            Object betaw_obj, int betaw_byteOffset, boolean betaw_isDirect,
            Object alfae_obj, int alfae_byteOffset, boolean alfae_isDirect,
            Object betae_obj, int betae_byteOffset, boolean betae_isDirect);

    
    /**
     * Four array and offset pairs; as in every array overload, a null array bypasses its check.
     */
    public static int wufiGetSurfaceCoeff(int index,
    		double[] alfaw_array, int alfaw_offset,
    		double[] betaw_array, int betaw_offset,
    		double[] alfae_array, int alfae_offset,
    		double[] betae_array, int betae_offset) {

        if( null != alfaw_array && alfaw_array.length <= alfaw_offset ) {
            throw new RuntimeException("array offset argument \"alfaw_offset\" (" + alfaw_offset + ") equals or exceeds array length (" + alfaw_array.length+")");
        }
        if( null != betaw_array && betaw_array.length <= betaw_offset ) {
            throw new RuntimeException("array offset argument \"betaw_offset\" (" + betaw_offset + ") equals or exceeds array length (" + betaw_array.length+")");
        }
        if( null != alfae_array && alfae_array.length <= alfae_offset ) {
            throw new RuntimeException("array offset argument \"alfae_offset\" (" + alfae_offset + ") equals or exceeds array length (" + alfae_array.length+")");
        }
        if( null != betae_array && betae_array.length <= betae_offset ) {
            throw new RuntimeException("array offset argument \"betae_offset\" (" + betae_offset + ") equals or exceeds array length (" + betae_array.length+")");
        }
        
        // All four offsets are scaled by 8, so offsets 0, 1, 2, 3 become 0, 8, 16, 24.
        return wufiGetSurfaceCoeff1(index, alfaw_array, 8 * (alfaw_offset), false, betaw_array, 8 * (betaw_offset), false, alfae_array, 8 * (alfae_offset), false, betae_array, 8 * (betae_offset), false);
    }

        
    
    
    /**
     * Three DoubleBuffers ft, fd and fk follow index and n, each classified direct or heap
     * independently.
     */
    public static int wufiGetTransport(int index, int n, DoubleBuffer ft_native, DoubleBuffer fd_native, DoubleBuffer fk_native) {
        boolean ft_nativeDirect = Buffers.isDirect(ft_native);
        boolean fd_nativeDirect = Buffers.isDirect(fd_native);
        boolean fk_nativeDirect = Buffers.isDirect(fk_native);
        
        // The triples go out in ft, fd, fk order, matching the native declaration below.
        return wufiGetTransport1(
                index, n, 
                
                ft_nativeDirect?ft_native: Buffers.getArray(ft_native), 
                ft_nativeDirect?Buffers.getDirectBufferByteOffset(ft_native): Buffers.getIndirectBufferByteOffset(ft_native), 
                ft_nativeDirect, 
                
                fd_nativeDirect?fd_native: Buffers.getArray(fd_native), 
                fd_nativeDirect?Buffers.getDirectBufferByteOffset(fd_native): Buffers.getIndirectBufferByteOffset(fd_native), 
                fd_nativeDirect, 
                
                fk_nativeDirect?fk_native: Buffers.getArray(fk_native), 
                fk_nativeDirect?Buffers.getDirectBufferByteOffset(fk_native): Buffers.getIndirectBufferByteOffset(fk_native), 
                fk_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiGetTransport1(
            int index, int n, 
            Object ft_obj, int ft_byteOffset, boolean ft_isDirect,
            Object fd_obj, int fd_byteOffset, boolean fd_isDirect,
            Object fk_obj, int fk_byteOffset, boolean fk_isDirect);

    
    /**
     * Three array and offset pairs, each checked for a start index inside its own array.
     */
    public static int wufiGetTransport(int index, int n, 
            double[] ft_array, int ft_offset, 
            double[] fd_array, int fd_offset, 
            double[] fk_array, int fk_offset) {

        if( null != ft_array && ft_array.length <= ft_offset ) {
            throw new RuntimeException("array offset argument \"ft_offset\" (" + ft_offset + ") equals or exceeds array length (" + ft_array.length+")");
        }
        if( null != fd_array && fd_array.length <= fd_offset ) {
            throw new RuntimeException("array offset argument \"fd_offset\" (" + fd_offset + ") equals or exceeds array length (" + fd_array.length+")");
        }
        if( null != fk_array && fk_array.length <= fk_offset ) {
            throw new RuntimeException("array offset argument \"fk_offset\" (" + fk_offset + ") equals or exceeds array length (" + fk_array.length+")");
        }

        // Each offset is converted from double elements to bytes at 8 per element.
        return wufiGetTransport1(index, n, ft_array, 8 * (ft_offset), false, fd_array, 8 * (fd_offset), false, fk_array, 8 * (fk_offset), false);
    }

        
    
    
    /**
     * Mixes element sizes: x holds 8-byte doubles and ks holds 4-byte ints, and the library
     * helpers scale each buffer's offset by its own element size. The scalar defdx sits between
     * the two triples.
     */
    public static int wufiSetGrid(int index, int n, DoubleBuffer x_native, double defdx, IntBuffer ks_native) {
        boolean x_nativeDirect = Buffers.isDirect(x_native);
        boolean ks_nativeDirect = Buffers.isDirect(ks_native);
        return wufiSetGrid1(index, n, x_nativeDirect?x_native: Buffers.getArray(x_native), x_nativeDirect?Buffers.getDirectBufferByteOffset(x_native): Buffers.getIndirectBufferByteOffset(x_native), x_nativeDirect, defdx, ks_nativeDirect?ks_native: Buffers.getArray(ks_native), ks_nativeDirect?Buffers.getDirectBufferByteOffset(ks_native): Buffers.getIndirectBufferByteOffset(ks_native), ks_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiSetGrid1(int index, int n, Object x_obj, int x_byteOffset, boolean x_isDirect, double defdx, Object ks_obj, int ks_byteOffset, boolean ks_isDirect);

    
    /**
     * x_array and ks_array are checked separately, each against its own length.
     */
    public static int wufiSetGrid(int index, int n, double[] x_array, int x_offset, double defdx, int[] ks_array, int ks_offset) {
        if( null != x_array && x_array.length <= x_offset ) {
            throw new RuntimeException("array offset argument \"x_offset\" (" + x_offset + ") equals or exceeds array length (" + x_array.length+")");
        }
        if( null != ks_array && ks_array.length <= ks_offset ) {
            throw new RuntimeException("array offset argument \"ks_offset\" (" + ks_offset + ") equals or exceeds array length (" + ks_array.length+")");
        }
        // x_offset is scaled by 8 and ks_offset by 4, so offsets of 2 for both become byte offsets
        // 16 and 8.
        return wufiSetGrid1(index, n, x_array, 8 * (x_offset), false, defdx, ks_array, 4 * (ks_offset), false);
    }

        
    
     
    /**
     * All arguments are scalars, so it is declared native directly with no wrapper and no offset
     * conversion.
     */
    public static native int wufiSetMaterial(int index, int material, double rho, double por, double cap, int noFi);

    
    /**
     * x and y are classified direct or heap independently, so one may be direct while the other is
     * backed by an array.
     */
    public static int wufiSetMaterialFunction(int index, int material, int ifun, int mode, int n, DoubleBuffer x_native, DoubleBuffer y_native) {
        boolean  x_nativeDirect = Buffers.isDirect(x_native);
        boolean y_nativeDirect = Buffers.isDirect(y_native);
        // The order is index, material, ifun, mode, n, then the x triple, then the y triple.
        return wufiSetMaterialFunction1(index, material, ifun, mode, n, x_nativeDirect?x_native: Buffers.getArray(x_native), x_nativeDirect?Buffers.getDirectBufferByteOffset(x_native): Buffers.getIndirectBufferByteOffset(x_native), x_nativeDirect, y_nativeDirect?y_native: Buffers.getArray(y_native), y_nativeDirect?Buffers.getDirectBufferByteOffset(y_native): Buffers.getIndirectBufferByteOffset(y_native), y_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiSetMaterialFunction1(int index, int material, int ifun, int mode, int n, Object x_obj, int x_byteOffset, boolean x_isDirect, Object y_obj, int y_byteOffset, boolean y_isDirect);

    
    public static int wufiSetMaterialFunction(int index, int material, int ifun, int mode, int n, double[] x_array, int x_offset, double[] y_array, int y_offset) {
        // Only the start index is checked; the number of values read through n is not
        // checked here.
        if( null != x_array && x_array.length <= x_offset ) {
            throw new RuntimeException("array offset argument \"x_offset\" (" + x_offset + ") equals or exceeds array length (" + x_array.length+")");
        }
        if( null != y_array && y_array.length <= y_offset ) {
            throw new RuntimeException("array offset argument \"y_offset\" (" + y_offset + ") equals or exceeds array length (" + y_array.length+")");
        }
        // Both offsets are scaled by 8: x_offset 1 and y_offset 3 become byte offsets 8 and 24.
        return wufiSetMaterialFunction1(index, material, ifun, mode, n, x_array, 8 * (x_offset), false, y_array, 8 * (y_offset), false);
    }

        
    
     
    /**
     * Scalar-only entry point taking index and eleven int settings; nothing is converted on the
     * Java side.
     */
    public static native int wufiSetParameter(int index, int calcTe, int calcFi, int calcDw, int hiac, int conv, int hiConv, int useHeatOfEvap, int useHeatOfFusion, int useATSC, int atscSteps, int atscStage);

    /**
     * Takes the same twelve ints as wufiSetParameter plus a final int lghht; unlike the other
     * names ending in 1 it is public, because it has no buffer arguments and therefore no wrapper.
     */
    public static native int wufiSetParameter1(int index, int calcTe, int calcFi, int calcDw, int hiac, int conv, int hiConv, int useHeatOfEvap, int useHeatOfFusion, int useATSC, int atscSteps, int atscStage, int lghht);

    
    /**
     * Five ints and two doubles precede the single value buffer, which alone gets the direct or
     * heap dispatch.
     */
    public static int wufiSetSource(int index, int source, int model, int type, int bid, double xpos, double width, DoubleBuffer value_native) {
        boolean valueDirect = Buffers.isDirect(value_native);
        return wufiSetSource1(index, source, model, type, bid, xpos, width, valueDirect?value_native: Buffers.getArray(value_native), valueDirect?Buffers.getDirectBufferByteOffset(value_native): Buffers.getIndirectBufferByteOffset(value_native), valueDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiSetSource1(int index, int source, int model, int type, int bid, double xpos, double width, Object value_obj, int value_byteOffset, boolean value_isDirect);

    
    /**
     * value_offset must lie inside value_array; with a length of 2 only offsets 0 and 1 pass.
     */
    public static int wufiSetSource(int index, int source, int model, int type, int bid, double xpos, double width, double[] value_array, int value_offset) {
        if( null != value_array && value_array.length <= value_offset ) {
            throw new RuntimeException("array offset argument \"value_offset\" (" + value_offset + ") equals or exceeds array length (" + value_array.length+")");
        }
        // value_offset is scaled by 8 and the flag false marks value_array as a Java array.
        return wufiSetSource1(index, source, model, type, bid, xpos, width, value_array, 8 * (value_offset), false);
    }

        
    
     
    /**
     * All scalars: index and press, then two parallel groups of six doubles and one int, the first
     * ending in useT4W and the second in useT4E. Arguments of the same type can be swapped without
     * any compile error, so the order must be kept exactly.
     */
    public static native int wufiSetSurfaceCondition(int index, double press, double alfaw, double sdw, double rabsw, double remisw, double rainw, double alfaRadW, int useT4W, double alfae, double sde, double rabse, double remise, double raine, double alfaRadE, int useT4E);

    
    /**
     * The double u and the count n are passed unchanged; only fi goes through the direct or heap
     * dispatch.
     */
    public static int wufiSorinv(int index, int n, double u, DoubleBuffer fi_native) {
        boolean fi_nativeDirect = Buffers.isDirect(fi_native);
        return wufiSorinv1(index, n, u, fi_nativeDirect?fi_native: Buffers.getArray(fi_native), fi_nativeDirect?Buffers.getDirectBufferByteOffset(fi_native): Buffers.getIndirectBufferByteOffset(fi_native), fi_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiSorinv1(int index, int n, double u, Object fi_obj, int fi_byteOffset, boolean fi_isDirect);

    
    /**
     * fi_offset is compared with fi_array.length before conversion, in element units.
     */
    public static int wufiSorinv(int index, int n, double u, double[] fi_array, int fi_offset) {
        if( null != fi_array && fi_array.length <= fi_offset ) {
            throw new RuntimeException("array offset argument \"fi_offset\" (" + fi_offset + ") equals or exceeds array length (" + fi_array.length+")");
        }
        // An fi_offset of 4 becomes byte offset 32.
        return wufiSorinv1(index, n, u, fi_array, 8 * (fi_offset), false);
    }

        
    
    
    /**
     * material and fi are scalars passed by value; w and dwdfi are the two buffers, each
     * classified on its own.
     */
    public static int wufiSoriso(int index, int material, double fi, DoubleBuffer w_native, DoubleBuffer dwdfi_native) {
        boolean w_nativeDirect = Buffers.isDirect(w_native);
        boolean dwdfi_nativeDirect = Buffers.isDirect(dwdfi_native);
        return wufiSoriso1(index, material, fi, w_nativeDirect?w_native: Buffers.getArray(w_native), w_nativeDirect?Buffers.getDirectBufferByteOffset(w_native): Buffers.getIndirectBufferByteOffset(w_native), w_nativeDirect, dwdfi_nativeDirect?dwdfi_native: Buffers.getArray(dwdfi_native), dwdfi_nativeDirect?Buffers.getDirectBufferByteOffset(dwdfi_native): Buffers.getIndirectBufferByteOffset(dwdfi_native), dwdfi_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiSoriso1(int index, int material, double fi, Object w_obj, int w_byteOffset, boolean w_isDirect, Object dwdfi_obj, int dwdfi_byteOffset, boolean dwdfi_isDirect);

    
    /**
     * Both start offsets are checked, w first and then dwdfi, before the native call.
     */
    public static int wufiSoriso(int index, int material, double fi, double[] w_array, int w_offset, double[] dwdfi_array, int dwdfi_offset) {
        if( null != w_array && w_array.length <= w_offset ) {
            throw new RuntimeException("array offset argument \"w_offset\" (" + w_offset + ") equals or exceeds array length (" + w_array.length+")");
        }
        if( null != dwdfi_array && dwdfi_array.length <= dwdfi_offset ) {
            throw new RuntimeException("array offset argument \"dwdfi_offset\" (" + dwdfi_offset + ") equals or exceeds array length (" + dwdfi_array.length+")");
        }
        // w_offset and dwdfi_offset are each scaled by 8.
        return wufiSoriso1(index, material, fi, w_array, 8 * (w_offset), false, dwdfi_array, 8 * (dwdfi_offset), false);
    }

        
    
    
    /**
     * Five DoubleBuffers and two IntBuffers: it and flag hold 4-byte ints, so their byte offsets
     * are position times 4 while the others use 8. Here dt comes before n, unlike most functions
     * where n directly follows index.
     */
    public static int wufiStep(int index, double dt, int n, DoubleBuffer te_native, DoubleBuffer fi_native, DoubleBuffer w_native, IntBuffer it_native, DoubleBuffer resfi_native, DoubleBuffer reste_native, IntBuffer flag_native) {
        boolean te_nativeDirect = Buffers.isDirect(te_native);
        boolean fi_nativeDirect = Buffers.isDirect(fi_native);
        boolean w_nativeDirect = Buffers.isDirect(w_native);
        boolean it_nativeDirect = Buffers.isDirect(it_native);
        boolean resfi_nativeDirect = Buffers.isDirect(resfi_native);
        boolean reste_nativeDirect = Buffers.isDirect(reste_native);
        boolean flag_nativeDirect = Buffers.isDirect(flag_native);
        // Seven triples go out in the order te, fi, w, it, resfi, reste, flag, matching the native
        // declaration below.
        return wufiStep1(
                index, dt, n, 
                
                te_nativeDirect?te_native: Buffers.getArray(te_native), 
                te_nativeDirect?Buffers.getDirectBufferByteOffset(te_native): Buffers.getIndirectBufferByteOffset(te_native), 
                te_nativeDirect, 
                
                fi_nativeDirect?fi_native: Buffers.getArray(fi_native), 
                fi_nativeDirect?Buffers.getDirectBufferByteOffset(fi_native): Buffers.getIndirectBufferByteOffset(fi_native), 
                fi_nativeDirect, 
                
                w_nativeDirect?w_native: Buffers.getArray(w_native), 
                w_nativeDirect?Buffers.getDirectBufferByteOffset(w_native): Buffers.getIndirectBufferByteOffset(w_native), 
                w_nativeDirect, 
                
                it_nativeDirect?it_native: Buffers.getArray(it_native), 
                it_nativeDirect?Buffers.getDirectBufferByteOffset(it_native): Buffers.getIndirectBufferByteOffset(it_native), 
                it_nativeDirect, 
                
                resfi_nativeDirect?resfi_native: Buffers.getArray(resfi_native), 
                resfi_nativeDirect?Buffers.getDirectBufferByteOffset(resfi_native): Buffers.getIndirectBufferByteOffset(resfi_native), 
                resfi_nativeDirect, 
                
                reste_nativeDirect?reste_native: Buffers.getArray(reste_native), 
                reste_nativeDirect?Buffers.getDirectBufferByteOffset(reste_native): Buffers.getIndirectBufferByteOffset(reste_native), 
                reste_nativeDirect, 
                
                flag_nativeDirect?flag_native: Buffers.getArray(flag_native), 
                flag_nativeDirect?Buffers.getDirectBufferByteOffset(flag_native): Buffers.getIndirectBufferByteOffset(flag_native), 
                flag_nativeDirect );
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiStep1(int index, double dt, int n, 
            Object te_obj, int te_byteOffset, boolean te_isDirect, 
            Object fi_obj, int fi_byteOffset, boolean fi_isDirect, 
            Object w_obj, int w_byteOffset, boolean w_isDirect, 
            Object it_obj, int it_byteOffset, boolean it_isDirect, 
            Object resfi_obj, int resfi_byteOffset, boolean resfi_isDirect, 
            Object reste_obj, int reste_byteOffset, boolean reste_isDirect, 
            Object flag_obj, int flag_byteOffset, boolean flag_isDirect);
    
    /**
     * Seven array and offset pairs of two element types, double and int, each checked only against
     * its own length.
     */
    public static int wufiStep(int index, double dt, int n, 
    	    double[] te_array, int te_offset, 
    	    double[] fi_array, int fi_offset, 
    	    double[] w_array, int w_offset, 
    	    int[] it_array, int it_offset, 
    	    double[] resfi_array, int resfi_offset, 
    	    double[] reste_array, int reste_offset, 
    	    int[] flag_array, int flag_offset) {
        if( null != te_array && te_array.length <= te_offset ) {
            throw new RuntimeException("array offset argument \"te_offset\" (" + te_offset + ") equals or exceeds array length (" + te_array.length+")");
        }
        if( null != fi_array && fi_array.length <= fi_offset ) {
            throw new RuntimeException("array offset argument \"fi_offset\" (" + fi_offset + ") equals or exceeds array length (" + fi_array.length+")");
        }
        if( null != w_array && w_array.length <= w_offset ) {
            throw new RuntimeException("array offset argument \"w_offset\" (" + w_offset + ") equals or exceeds array length (" + w_array.length+")");
        }
        if( null != it_array && it_array.length <= it_offset ) {
            throw new RuntimeException("array offset argument \"it_offset\" (" + it_offset + ") equals or exceeds array length (" + it_array.length+")");
        }
        if( null != resfi_array && resfi_array.length <= resfi_offset ) {
            throw new RuntimeException("array offset argument \"resfi_offset\" (" + resfi_offset + ") equals or exceeds array length (" + resfi_array.length+")");
        }
        if( null != reste_array && reste_array.length <= reste_offset ) {
            throw new RuntimeException("array offset argument \"reste_offset\" (" + reste_offset + ") equals or exceeds array length (" + reste_array.length+")");
        }
        if( null != flag_array && flag_array.length <= flag_offset ) {
            throw new RuntimeException("array offset argument \"flag_offset\" (" + flag_offset + ") equals or exceeds array length (" + flag_array.length+")");
        }
        // it_offset and flag_offset scale by 4 because they index int arrays; with every offset
        // set to 1, te, fi, w, resfi and reste get byte offset 8 while it and flag get 4.
        return wufiStep1(index, dt, n, te_array, 8 * (te_offset), false, fi_array, 8 * (fi_offset), false, w_array, 8 * (w_offset), false, it_array, 4 * (it_offset), false, resfi_array, 8 * (resfi_offset), false, reste_array, 8 * (reste_offset), false, flag_array, 4 * (flag_offset), false);
    }

        
    
     
    /**
     * Scalar-only: index, then seven doubles ending in rainw, seven ending in raine, and press
     * last, the opposite end from wufiSetSurfaceCondition, where press comes first.
     */
    public static native int wufiTransBound(int index, double alfaw, double sdw, double tew, double fiw, double radsw, double radlw, double rainw, double alfae, double sde, double tee, double fie, double radse, double radle, double raine, double press);

    
    /**
     * Single buffer value after index and n, dispatched as direct or heap like every other buffer
     * here.
     */
    public static int wufiUpdateSource(int index, int n, DoubleBuffer value_native) {
        boolean value_nativeDirect = Buffers.isDirect(value_native);
        return wufiUpdateSource1(index, n, value_nativeDirect?value_native: Buffers.getArray(value_native), value_nativeDirect?Buffers.getDirectBufferByteOffset(value_native): Buffers.getIndirectBufferByteOffset(value_native), value_nativeDirect);
    }
    
    /**
     * Native entry point; each buffer is passed as buffer or array object, byte offset and direct flag.
     */
    private static native int wufiUpdateSource1(int index, int n, Object value_obj, int value_byteOffset, boolean value_isDirect);

    
    /**
     * value_offset counts doubles and must be below value_array.length.
     */
    public static int wufiUpdateSource(int index, int n, double[] value_array, int value_offset) {

        if( null != value_array && value_array.length <= value_offset ) {
            throw new RuntimeException("array offset argument \"value_offset\" (" + value_offset + ") equals or exceeds array length (" + value_array.length+")");
        }

        // A value_offset of 2 becomes byte offset 16 before the native call.
        return wufiUpdateSource1(index, n, value_array, 8 * (value_offset), false);
    }

}
