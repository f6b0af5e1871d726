package io.calnorel.dsl.xjdl.ui.quickfix;

import io.github.jhipster.jdl.ui.quickfix.JDLQuickfixProvider;

/**
 * Custom quickfixes.
 */
@SuppressWarnings("all")
public class XjdlQuickfixProvider extends JDLQuickfixProvider {
}
