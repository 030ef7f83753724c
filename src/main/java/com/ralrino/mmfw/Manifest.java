/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.ralrino.mmfw;

public final class Manifest {
	    public static final class permission {
	        public static final String JPUSH_MESSAGE="com.ralrino.mmfw.permission.JPUSH_MESSAGE";
	    }
	}
