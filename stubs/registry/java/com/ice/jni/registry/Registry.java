/*
 * A stand-in for the outside library com.ice.jni.registry (Windows registry through JNI), written
 * from its caller renleDor/SendFileApplet: only the members it calls. There is no Windows
 * registry here, so every key access throws RegistryException and the applet falls back to the
 * manual choice of the ICC profile.
 */
package com.ice.jni.registry;

/** the top level keys of the registry */
public class Registry
{
	/** set by the caller before getTopLevelKey */
	public static RegistryKey HKEY_LOCAL_MACHINE = null;

	/** @return the top level key of that name, null if unknown */
	public static RegistryKey getTopLevelKey(String keyName) {
		// Gives null unless a caller has set the field, unlike the library, which creates that key
		// itself when the class loads.
		if (keyName.equals("HKEY_LOCAL_MACHINE"))
			return HKEY_LOCAL_MACHINE;
		return null;
	}
}
