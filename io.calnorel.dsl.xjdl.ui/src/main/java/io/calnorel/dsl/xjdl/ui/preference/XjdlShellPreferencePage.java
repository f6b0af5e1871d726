/*
 * Shell preference page for XJDL, inheriting everything from the JDL page.
 */
package io.calnorel.dsl.xjdl.ui.preference;

import io.github.jhipster.jdl.ui.preference.JDLShellPreferencePage;

@SuppressWarnings("all")
public class XjdlShellPreferencePage extends JDLShellPreferencePage {
}
