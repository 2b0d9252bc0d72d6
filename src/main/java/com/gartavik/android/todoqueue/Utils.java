/*
 * A class with no members; the private constructor stops any instance being created.
 */
package com.gartavik.android.todoqueue;

public final class Utils
{
    private Utils()
    {
    }

}
