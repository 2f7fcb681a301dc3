/*
 * Stand-in for Google Play services' Api (com.google.android.gms, not served here): the name of
 * an API a client asks for.
 */
package com.google.android.gms.common.api;

public final class Api {
	public final String name;

	public Api(String name) {
		this.name = name;
	}
}
