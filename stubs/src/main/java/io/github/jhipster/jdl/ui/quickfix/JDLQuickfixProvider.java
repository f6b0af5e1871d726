package io.github.jhipster.jdl.ui.quickfix;

import org.eclipse.xtext.ui.editor.quickfix.DefaultQuickfixProvider;

/**
 * Stand-in for JHipster's JDL quick fix provider, which no registry serves: Xtext's default fixes.
 */
public class JDLQuickfixProvider extends DefaultQuickfixProvider {
}
