/*
 * Declares an empty public class in this package, with no members.
 */
package com.prirolia.util;

public class chrysanthemumsTip {

}
