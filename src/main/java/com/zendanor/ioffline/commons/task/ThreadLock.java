/*
 * Hands out static lock objects; getLock and getThreadLock return the same objectLock, so code
 * synchronizing on either shares one monitor.
 */
package com.zendanor.ioffline.commons.task;

/**
 * Provides shared lock objects for synchronizing threads
 */
public class ThreadLock {

    private static final Object objectLock = new Object();
    private static final Object downloadLock = new Object();

    public static Object getLock() {
        return objectLock;
    }

    public static Object getThreadLock() {
        return objectLock;
    }

}
