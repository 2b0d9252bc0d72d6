/*
 * A final class with no fields, constructors or methods.
 */
package com.gartavik.provider;

public final class ToDoQueueHelper
{
}
