/*
 * Stand-in for the Sprint handset's media player, which no registry serves: it prints what the
 * handset would play or stop.
 */
package com.sprintpcs.media;

public class Player
{
	public static void play(Clip clip,int repeat)
	{
		System.out.println("handset: play clip "+clip.name+" ("+clip.type+"), repeat "+repeat);
	}

	public static void play(DualTone tone,int repeat)
	{
		System.out.println("handset: play tone "+tone.frequency+" Hz, repeat "+repeat);
	}

	public static void stop()
	{
		System.out.println("handset: stop playing");
	}
}
