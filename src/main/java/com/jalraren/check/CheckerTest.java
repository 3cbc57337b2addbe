/*
 * Runs the one-thread-per-line check into spamId.txt, capped at 10000 workers.
 */
package com.jalraren.check;

public class CheckerTest {

	public static void main(String[] args) {
		new Checker("spamId.txt", 1, 10000).startThreadCheck();
	}

}
