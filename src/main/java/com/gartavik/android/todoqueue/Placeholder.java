/*
 * Declares an empty final class with no fields or methods.
 */
package com.gartavik.android.todoqueue;

public final class Placeholder {

}
