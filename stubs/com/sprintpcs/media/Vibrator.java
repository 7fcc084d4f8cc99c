/*
 * Stand-in for the Sprint handset's vibrator: it prints what the handset would do.
 */
package com.sprintpcs.media;

public class Vibrator
{
	public static void vibrate(int millis)
	{
		System.out.println("handset: vibrate "+millis+" ms");
	}
}
