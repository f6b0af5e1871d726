package io.github.jhipster.jdl.ui.preference;

import org.eclipse.xtext.ui.editor.preferences.LanguageRootPreferencePage;

/**
 * Stand-in for JHipster's JDL Shell preference page, which no registry serves: Xtext's language root page.
 */
public class JDLShellPreferencePage extends LanguageRootPreferencePage {
}
