/*
 * Loads a native library once, when the class is first initialised, then exposes six static native
 * methods that other classes call. The library path is the canonical working directory, a sub
 * folder and a file name, all built from the byte arrays below. The file name takes a prefix and
 * suffix when the separator is "/" and a different suffix otherwise. A load failure is only
 * logged, so the class still initialises, and each native method then throws UnsatisfiedLinkError
 * when called.
 */
package com.cytaria.commons;

import com.cytaria.commons.log.LogHolder;

import java.io.File;

public class CP implements LogHolder{
	
	//Native library is loaded from a sub folder of the working directory
	static {
		
		byte[] libName = new byte[] { 115, 108, 116, 111, 111, 108, 115, 50 };
		byte[] loadErrorText = new byte[] { 69, 114, 114, 111, 114, 32, 108, 111, 97, 100, 105, 110, 103, 32, 76, 105, 110, 99, 101, 110, 101, 46 };
		byte[] libFolder = new byte[] { 98, 105, 110 };
		byte[] otherSuffix = new byte[] { 46, 100, 108, 108 };
		byte[] unixPrefix = new byte[] { 108, 105, 98 };
		byte[] unixSuffix = new byte[] { 46, 115, 111 };
		
		try{
			File file = new File(".");
			// System.load needs an absolute path, which is why the canonical path of "." is used.
			String str = file.getCanonicalPath() + File.separator + new String(libFolder) + File.separator;
			if(File.separator.equals("/")){
				str += new String(unixPrefix) + new String(libName) + new String(unixSuffix);
			} else {
				str += new String(libName) + new String(otherSuffix);
			}
			
			System.load(str);
		} catch (UnsatisfiedLinkError le) {
			// Both catch blocks log through the shared LOGGER and print the stack trace, but
			// neither rethrows, so callers are not told that loading failed.
			LOGGER.error("Error in class CP. Exception: " + new String(loadErrorText) + le);
			le.printStackTrace();
		} catch (java.lang.Exception e) {
			LOGGER.error("Error in class CP. Exception: " + new String(loadErrorText) + e);
			e.printStackTrace();
		}
	}
	
	public static native void i(String s, String str, int i);
	
	public static native byte[] a();
	
	public static native boolean ba(byte[] ba);
	
	public static native byte[] c();
	
	public static native boolean dc(byte[] ba);
	
	public static native byte[] g(byte[] ba);
	
}
