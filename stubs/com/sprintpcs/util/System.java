/*
 * Stand-in for the Sprint handset's system calls: it prints what the handset would do.
 */
package com.sprintpcs.util;

public class System
{
	public static void promptMasterVolume()
	{
		java.lang.System.out.println("handset: master volume prompt");
	}
}
