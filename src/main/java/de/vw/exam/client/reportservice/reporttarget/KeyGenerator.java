/*
 * Hands out sequential keys such as prefix_00001 and prefix_00002. next is synchronized, so
 * concurrent callers on one instance never get the same number.
 */
package de.vw.exam.client.reportservice.reporttarget;

public class KeyGenerator {

	private final String keyPrefix;

	private int fileIndex = 0;

	public KeyGenerator(final String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	public synchronized String next() {
		final String number = String.format("%05d", ++fileIndex);
		return keyPrefix + "_" + number;
	}

}
