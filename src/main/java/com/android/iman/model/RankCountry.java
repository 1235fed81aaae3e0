/*
 * A Country built in one call from an id, a name and a code stored as its phone prefix; its string
 * form is the name alone.
 */
package com.android.iman.model;

import java.io.Serializable;

public class RankCountry extends Country implements Serializable
{
	private static final long serialVersionUID = 9185152673658292394L;
	
	public RankCountry(String id, String name, String vcode)
	{
		setId(id);
		setName(name);
		setPhone_prefix(vcode);
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
