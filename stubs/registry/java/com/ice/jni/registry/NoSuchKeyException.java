/*
 * A stand-in for the outside library com.ice.jni.registry (Windows registry through JNI), written
 * from its caller renleDor/SendFileApplet: only the members it calls. There is no Windows
 * registry here, so every key access throws RegistryException and the applet falls back to the
 * manual choice of the ICC profile.
 */
package com.ice.jni.registry;

/** the key to open does not exist */
public class NoSuchKeyException extends RegistryException
{
	public NoSuchKeyException(String message, int errorCode) {
		super(message, errorCode);
	}
}
