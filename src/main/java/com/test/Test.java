/*
 * Declares an empty test class whose one method does nothing.
 */
package com.test;

public class Test {
	public void test1(){
	}
}
