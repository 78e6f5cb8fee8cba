/*
 * A stand-in for the outside library com.ice.jni.registry (Windows registry through JNI), written
 * from its caller renleDor/SendFileApplet: only the members it calls. There is no Windows
 * registry here, so every key access throws RegistryException and the applet falls back to the
 * manual choice of the ICC profile.
 */
package com.ice.jni.registry;

import java.util.Enumeration;

/** a registry key; its contents cannot be read here */
public class RegistryKey
{
	/** Windows' ERROR_CALL_NOT_IMPLEMENTED */
	private static final int ERROR_CALL_NOT_IMPLEMENTED = 120;

	private String name;

	public RegistryKey(int hKey, String name) {
		this.name = name;
	}

	/**
	 * Every read below throws this, unlike the library, which reads the Windows registry through
	 * JNI.
	 */
	private RegistryException noRegistry() {
		return new RegistryException("no Windows registry to read " + name, ERROR_CALL_NOT_IMPLEMENTED);
	}

	public RegistryKey openSubKey(String subkeyName, int access)
	throws NoSuchKeyException, RegistryException {
		throw noRegistry();
	}

	public Enumeration keyElements() throws RegistryException {
		throw noRegistry();
	}

	public Enumeration valueElements() throws RegistryException {
		throw noRegistry();
	}

	public RegistryValue getValue(String valueName) throws RegistryException {
		throw noRegistry();
	}
}
