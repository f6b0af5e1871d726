package io.github.jhipster.jdl.ui.outline;

import org.eclipse.xtext.ui.editor.outline.impl.DefaultOutlineTreeProvider;

/**
 * Stand-in for JHipster's JDL outline tree provider, which no registry serves: Xtext's default outline.
 */
public class JDLOutlineTreeProvider extends DefaultOutlineTreeProvider {
}
