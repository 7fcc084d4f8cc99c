/*
 * Stand-in for the Sprint handset's sound clip: it opens the named "resource:" from the class path
 * and throws IOException when it can't.
 */
package com.sprintpcs.media;

import java.io.IOException;
import java.io.InputStream;

public class Clip
{
	final String name,type;

	public Clip(String name,String type,int priority,int volume) throws IOException
	{
		InputStream in=Clip.class.getResourceAsStream("/"+name.substring(name.indexOf(':')+1));

		if (null==in)
		{
			throw new IOException("No sound resource "+name);
		}

		in.close();
		this.name=name;
		this.type=type;
	}
}
