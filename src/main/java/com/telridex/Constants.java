/*
 * Shared constants: a Base64 public key and the OBB version number that mountObbPackage puts in
 * the default expansion file name.
 */
package com.telridex;

public class Constants {
	public final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    public static int OBB_VERSIONCODE = 2;
}
