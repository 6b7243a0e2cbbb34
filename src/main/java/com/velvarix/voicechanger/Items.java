/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.velvarix.voicechanger;

public class Items {
}
