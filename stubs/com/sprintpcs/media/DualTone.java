/*
 * Stand-in for the Sprint handset's tone; the handset would sound it, this one only keeps its
 * frequency for Player to print.
 */
package com.sprintpcs.media;

public class DualTone
{
	final int frequency;

	public DualTone(int frequency,int duration,int secondFrequency,int repeat,int volume)
	{
		this.frequency=frequency;
	}
}
