package io.calnorel.dsl.xjdl.host;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.xtext.common.types.JvmType;
import org.eclipse.xtext.common.types.xtext.ui.ITypesProposalProvider;
import org.eclipse.xtext.common.types.xtext.ui.JdtTypesProposalProvider;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.ICompletionProposalAcceptor;
import org.eclipse.xtext.ui.editor.contentassist.ICompletionProposalFactory;

/**
 * Stand-in for JDT's type search, part of the Eclipse IDE: proposes the classes on the classpath
 * that implement or extend the given type, each passed to the filter with its real modifiers.
 * JDT's other searches are not stood in for.
 */
public class HostTypeSearch extends JdtTypesProposalProvider {
	@Override
	public void createSubTypeProposals(final JvmType superType, final ICompletionProposalFactory proposalFactory, final ContentAssistContext context,
			final EReference typeReference, final ITypesProposalProvider.Filter filter, final ICompletionProposalAcceptor acceptor) {
		try (ScanResult scan = new ClassGraph().enableClassInfo().scan()) {
			for (ClassInfo type : scan.getClassesImplementing(superType.getIdentifier()).union(scan.getSubclasses(superType.getIdentifier()))) {
				if (filter.accept(type.getModifiers(), type.getPackageName().toCharArray(), type.getSimpleName().toCharArray(), new char[0][], type.getClasspathElementFile().getPath())) {
					acceptor.accept(proposalFactory.createCompletionProposal(type.getName(), new StyledString(type.getSimpleName() + " - " + type.getPackageName()), null, context));
				}
			}
		}
	}
}
