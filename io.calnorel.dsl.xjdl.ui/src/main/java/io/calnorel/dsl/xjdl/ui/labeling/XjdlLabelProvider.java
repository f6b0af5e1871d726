/*
 * Supplies labels, images and styled text for model elements in the editor by forwarding each
 * label call to an injected JDL label provider, so XJDL elements are shown the same way as JDL
 * ones. Listener registration and disposal go to that same instance.
 */
package io.calnorel.dsl.xjdl.ui.labeling;

import com.google.inject.Inject;

import io.github.jhipster.jdl.ui.labeling.JDLLabelProvider;

import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.xtend.lib.annotations.Delegate;
import org.eclipse.xtext.ui.label.DefaultEObjectLabelProvider;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Provides labels for EObjects by delegating to the JDL label provider.
 */
@SuppressWarnings("all")
public class XjdlLabelProvider extends DefaultEObjectLabelProvider {
    /**
     * Guice fills this field after the constructor returns, so it is null until injection ends,
     * and every forwarding method below depends on it.
     */
    @Inject
    @Extension
    @Delegate
    private JDLLabelProvider jdlLabelProvider;

    @Inject
    public XjdlLabelProvider(final AdapterFactoryLabelProvider delegate) {
        // The adapter-factory provider goes to the superclass, but the label calls overridden here
        // never reach it.
        super(delegate);
    }

    public void addListener(ILabelProviderListener listener) {
        jdlLabelProvider.addListener(listener);
    }

    public void dispose() {
        jdlLabelProvider.dispose();
    }

    @Override
    public Image getImage(Object element) {
        return jdlLabelProvider.getImage(element);
    }

    public ImageDescriptor getImageDescriptor(Object element) {
        return jdlLabelProvider.getImageDescriptor(element);
    }

    public StyledString getStyledText(Object element) {
        return jdlLabelProvider.getStyledText(element);
    }

    public String getText(Object element) {
        return jdlLabelProvider.getText(element);
    }

    public boolean isLabelProperty(Object element, String property) {
        return jdlLabelProvider.isLabelProperty(element, property);
    }

    public void removeListener(ILabelProviderListener listener) {
        jdlLabelProvider.removeListener(listener);
    }
}
