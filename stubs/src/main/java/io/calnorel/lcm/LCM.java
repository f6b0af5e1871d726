package io.calnorel.lcm;

/**
 * Stand-in for the maker's licence manager, which no registry serves: it refuses every licence.
 */
public final class LCM {

	public static void validate(final byte[] key, final String product, final String version) {
		throw new SecurityException("No valid licence for " + product + " " + version);
	}
}
