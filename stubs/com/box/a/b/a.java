// Stand-in for the Box SDK REST exception com.box.a.b.a (not the real library): a request could not be carried out (I/O failure).
package com.box.a.b;

public class a extends Exception {
	public a(String message) {
		super(message);
	}
}
