/*
 * Returns the version of the bundle named here as text, taken from the Eclipse platform; any
 * failure, including an absent bundle, becomes IllegalStateException.
 */
package io.calnorel.dsl.xjdl.ui.util;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class VersionUtil {

	public final static String getVersion() {
		

		try {
			final Bundle bundle = Platform.getBundle("io.calnorel.dsl.xjdl.util");
			return bundle.getVersion().toString();
		} catch (final Exception e) {
			throw new IllegalStateException("Could not access version!");
		}
	}
}
