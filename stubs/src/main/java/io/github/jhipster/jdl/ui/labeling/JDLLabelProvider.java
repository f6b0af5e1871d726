package io.github.jhipster.jdl.ui.labeling;

import com.google.inject.Inject;

import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.xtext.ui.label.DefaultEObjectLabelProvider;

/**
 * Stand-in for JHipster's JDL label provider, which no registry serves: Xtext's default labels.
 */
public class JDLLabelProvider extends DefaultEObjectLabelProvider {
	@Inject
	public JDLLabelProvider(final AdapterFactoryLabelProvider delegate) {
		super(delegate);
	}
}
