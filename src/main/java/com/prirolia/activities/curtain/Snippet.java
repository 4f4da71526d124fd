/*
 * Declares a main method whose body does nothing.
 */
package com.prirolia.activities.curtain;

public class Snippet {

	public static void main(String[] args) {
	}
}
