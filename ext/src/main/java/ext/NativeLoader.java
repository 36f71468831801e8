/*
 * Wraps the inherited JNILibLoaderBase loadLibrary in the instance method loadLib, passing all
 * three arguments through unchanged.
 */
package ext;

import com.jogamp.common.jvm.JNILibLoaderBase;

class NativeLoader extends JNILibLoaderBase {
	public NativeLoader() {
		super();
	}
	
	public boolean loadLib(String libName, boolean ignoreError, ClassLoader classLoader) {
		return loadLibrary(libName, ignoreError, classLoader);
	}
}
