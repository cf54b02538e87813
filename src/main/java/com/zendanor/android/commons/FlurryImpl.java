/*
 * Declares an empty class with no fields or methods.
 */
package com.zendanor.android.commons;

 public class FlurryImpl {
 }
