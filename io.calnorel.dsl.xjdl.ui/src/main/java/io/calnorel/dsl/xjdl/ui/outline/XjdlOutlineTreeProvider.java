/*
 * Builds the outline tree for an XJDL editor document by handing root creation and child creation
 * to an injected JDL outline tree provider. The outline therefore follows the JDL structure rather
 * than the inherited default one.
 */
package io.calnorel.dsl.xjdl.ui.outline;

import com.google.inject.Inject;

import io.github.jhipster.jdl.ui.outline.JDLOutlineTreeProvider;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend.lib.annotations.Delegate;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.outline.IOutlineNode;
import org.eclipse.xtext.ui.editor.outline.impl.DefaultOutlineTreeProvider;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Customization of the default outline structure, delegating to the JDL outline tree provider.
 */
@SuppressWarnings("all")
public class XjdlOutlineTreeProvider extends DefaultOutlineTreeProvider {
    /**
     * Guice injects this after construction, and both createRoot overloads and createChildren call
     * it, so it must be set before any outline is built.
     */
    @Inject
    @Extension
    @Delegate
    private JDLOutlineTreeProvider jdlOutlineTreeProvider;

    public void createChildren(IOutlineNode parentNode, EObject modelElement) {
        jdlOutlineTreeProvider.createChildren(parentNode, modelElement);
    }

    public IOutlineNode createRoot(IXtextDocument document) {
        return jdlOutlineTreeProvider.createRoot(document);
    }

    public IOutlineNode createRoot(IXtextDocument document, CancelIndicator cancelIndicator) {
        return jdlOutlineTreeProvider.createRoot(document, cancelIndicator);
    }
}
