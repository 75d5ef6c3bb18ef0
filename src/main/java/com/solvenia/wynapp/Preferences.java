/*
 * Declares an empty class with no fields or methods.
 */
package com.solvenia.wynapp;

public class Preferences {
}
