/*
 * Records, after each build that has relevant deltas, whether any resource in the build's resource
 * set is a file with the extension xjdl. It stores that flag in the injected XjdlCompileConfig and
 * does no other build work.
 */
package io.calnorel.dsl.xjdl.ui.builder;

import com.google.common.base.Objects;
import com.google.inject.Inject;

import io.calnorel.dsl.xjdl.compiler.XjdlCompileConfig;
import io.calnorel.dsl.xjdl.util.EclipseUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.builder.BuilderParticipant;
import org.eclipse.xtext.builder.IXtextBuilderParticipant;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("restriction")
public class XjdlBuilderParticipant extends BuilderParticipant {
	
	@Inject
	private XjdlCompileConfig config;
	
	@Override
	public void build(IXtextBuilderParticipant.IBuildContext context, IProgressMonitor monitor) throws CoreException {
		
		boolean noDeltas = IterableExtensions.isNullOrEmpty(getRelevantDeltas(context));
		// Without relevant deltas the method returns early, and the flag keeps the value from the
		// last build.
		if(noDeltas) {
			return;
		}
		// Remember whether the resource set contains any .xjdl files
		Functions.Function1<Resource,Boolean> _function = (Resource it) -> {
			String _fileExtension = EclipseUtil.getResourceFile(it).getFileExtension();
			return Boolean.valueOf(Objects.equal(_fileExtension, "xjdl"));
	    };
	    boolean _exists = IterableExtensions.exists(context.getResourceSet().getResources(), _function);
	    // The flag is overwritten on every build that gets this far, so an earlier true becomes
	    // false once the set holds no xjdl file.
	    config.setHasProjectXjdlResources(_exists);
	}

}
