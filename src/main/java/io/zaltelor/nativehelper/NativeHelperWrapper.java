/*
 * Exposes two JNI functions from the NativeHelper library, which is loaded once when the class
 * initialises.
 */
package io.zaltelor.nativehelper;

public class NativeHelperWrapper {
	
	static {
		System.loadLibrary("NativeHelper");
	}

    public static native String decodeDeviceID(String imeiInput, String key);

	public static native short gen212BCRC(String hexString);

}
