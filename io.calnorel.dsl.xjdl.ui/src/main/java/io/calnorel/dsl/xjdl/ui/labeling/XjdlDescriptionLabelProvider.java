package io.calnorel.dsl.xjdl.ui.labeling;

import org.eclipse.xtext.ui.label.DefaultDescriptionLabelProvider;

/**
 * Provides labels for IEObjectDescriptions and IResourceDescriptions.
 */
public class XjdlDescriptionLabelProvider extends DefaultDescriptionLabelProvider {
}
