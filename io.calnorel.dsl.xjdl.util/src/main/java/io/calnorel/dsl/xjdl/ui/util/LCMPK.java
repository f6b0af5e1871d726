package io.calnorel.dsl.xjdl.ui.util;

import io.calnorel.lcm.LCM;

public final class LCMPK {

	//@formatter:off
	// Encoded public key of the license manager certificate.
	private final static byte VALUE[] = new byte[]{ /* PLACEHOLDER_LICENSE_PUBLIC_KEY */ };
	//@formatter:on

	public static final void validate() {
		// The version lookup runs first, so its IllegalStateException stops this before
		// LCM.validate is called.
		LCM.validate(VALUE, "Xjdl", VersionUtil.getVersion());
	}
}
