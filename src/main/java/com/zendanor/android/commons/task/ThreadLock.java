/*
 * Both getters return the same static monitor, so blocks synchronized on either result exclude
 * each other.
 */
package com.zendanor.android.commons.task;

public class ThreadLock {

    private static final Object objectLock = new Object();
    private static final Object downloadLock= new Object();

    public static Object getLock() {
        return objectLock;
    }
    public static Object getThreadLock(){
    	return objectLock;
    }
}
