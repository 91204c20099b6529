package com.zl.zxing.client.android.resources;

public class ObjectSink {
	public static void discard(Object o) {		
		// Does nothing with the given object.
	}	
}
