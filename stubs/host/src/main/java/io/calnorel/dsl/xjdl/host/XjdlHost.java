package io.calnorel.dsl.xjdl.host;

import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;

import io.calnorel.dsl.xjdl.XjdlRuntimeModule;
import io.calnorel.dsl.xjdl.XjdlStandaloneSetup;
import io.calnorel.dsl.xjdl.compiler.XjdlCompileConfig;
import io.calnorel.dsl.xjdl.ui.XjdlUiModule;
import io.calnorel.dsl.xjdl.ui.preference.XjdlShellPreferencePage;
import io.calnorel.dsl.xjdl.ui.util.LCMPK;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.builder.IXtextBuilderParticipant;
import org.eclipse.xtext.builder.builderState.IBuilderState;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.eclipse.xtext.common.types.access.IJvmTypeProvider;
import org.eclipse.xtext.common.types.access.reflect.ReflectionTypeProviderFactory;
import org.eclipse.xtext.common.types.access.reflect.ReflectionTypeScopeProvider;
import org.eclipse.xtext.common.types.xtext.AbstractTypeScopeProvider;
import org.eclipse.xtext.common.types.xtext.ui.ITypesProposalProvider;
import org.eclipse.xtext.parser.IEncodingProvider;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceDescriptions;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.resource.containers.IAllContainersState;
import org.eclipse.xtext.resource.containers.ResourceSetBasedAllContainersStateProvider;
import org.eclipse.xtext.resource.impl.DefaultResourceDescriptionDelta;
import org.eclipse.xtext.resource.impl.ResourceSetBasedResourceDescriptions;
import org.eclipse.xtext.service.DispatchingProvider;
import org.eclipse.xtext.ui.IImageHelper;
import org.eclipse.xtext.ui.editor.IDirtyStateManager;
import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.ITemplateAcceptor;
import org.eclipse.xtext.ui.editor.contentassist.ITemplateProposalProvider;
import org.eclipse.xtext.ui.editor.contentassist.XtextContentAssistProcessor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.model.edit.IModificationContext;
import org.eclipse.xtext.ui.editor.model.edit.IssueModificationContext;
import org.eclipse.xtext.ui.editor.outline.IOutlineNode;
import org.eclipse.xtext.ui.editor.outline.IOutlineTreeProvider;
import org.eclipse.xtext.ui.editor.preferences.IPreferenceStoreAccess;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolution;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider;
import org.eclipse.xtext.ui.resource.ResourceServiceDescriptionLabelProvider;
import org.eclipse.xtext.ui.notification.IStateChangeEventBroker;
import org.eclipse.xtext.ui.resource.IStorage2UriMapper;
import org.eclipse.xtext.ui.shared.SharedStateModule;
import org.eclipse.xtext.ui.shared.contribution.ISharedStateContributionRegistry;
import org.eclipse.xtext.ui.shared.contribution.SharedStateContribution;
import org.eclipse.xtext.ui.util.IJdtHelper;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.Modules2;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.Issue;

/**
 * Stand-in for the Eclipse IDE, the host program that loads the Xjdl plug-in and that no registry
 * serves. It does the host's part and no more: creates the injector as the plug-in's activator
 * does, maps a project folder to "platform:/resource/<project>/" as the workspace would, opens an
 * .xjdl file of that project in an Xtext document on a text viewer and runs one job through it.
 */
public class XjdlHost {
	public static final String USAGE = "<project folder> <file> (<line> <column> [apply N] | build | labels | outline | fixes | prefs) | licence";

	public final Injector injector;

	public final Display display;

	public final Shell shell;

	public final XtextResourceSet resourceSet;

	public final XtextResource resource;

	public final XtextDocument document;

	public final SourceViewer viewer;

	public static void main(final String[] args) throws Exception {
		if (args.length == 1 && args[0].equals("licence")) {
			try {
				LCMPK.validate();
				System.out.println("licence: valid");
			} catch (RuntimeException e) {
				System.out.println("licence: " + e.getClass().getSimpleName() + ": " + e.getMessage());
			}
			return;
		}
		if (args.length < 3) {
			throw new IllegalArgumentException(USAGE);
		}
		final XjdlHost host = new XjdlHost(new File(args[0]), args[1]);
		switch (args[2]) {
		case "build":
			host.build();
			break;
		case "labels":
			host.labels();
			break;
		case "outline":
			host.print(host.injector.getInstance(IOutlineTreeProvider.class).createRoot(host.document), "");
			break;
		case "fixes":
			host.fixes();
			break;
		case "prefs":
			host.prefs();
			break;
		default:
			final List<ICompletionProposal> proposals = host.assist(Integer.parseInt(args[2]), Integer.parseInt(args[3]));
			for (int i = 0; i < proposals.size(); i++) {
				System.out.println(i + ": " + proposals.get(i).getDisplayString() + " -> " + host.insertedText(proposals.get(i)));
			}
			if (args.length > 5 && args[4].equals("apply")) {
				proposals.get(Integer.parseInt(args[5])).apply(host.document);
				System.out.println("line " + args[2] + ": " + host.line(Integer.parseInt(args[2])));
			}
		}
		host.display.dispose();
		System.exit(0);
	}

	/**
	 * Opens file of the project folder as Eclipse opens it in the Xjdl editor.
	 */
	public XjdlHost(final File projectFolder, final String file) throws Exception {
		final String project = projectFolder.getAbsoluteFile().toPath().normalize().getFileName().toString();
		EcorePlugin.getPlatformResourceMap().put(project, URI.createFileURI(projectFolder.getAbsolutePath() + "/"));
		display = Display.getDefault();
		shell = new Shell(display);
		injector = createInjector();
		resourceSet = injector.getInstance(XtextResourceSet.class);
		resource = (XtextResource) resourceSet.getResource(URI.createPlatformResourceURI(project + "/" + file, true), true);
		document = injector.getInstance(XtextDocument.class);
		// The text is always decoded as UTF-8, while Eclipse decodes an opened file with the
		// charset the workspace records for it.
		document.set(new String(Files.readAllBytes(new File(projectFolder, file).toPath()), "UTF-8"));
		document.setInput(resource);
		viewer = new SourceViewer(shell, null, SWT.NONE);
		viewer.setDocument(document);
		shell.open();
		shell.forceActive();
		// Only the events already queued are dispatched, and the loop ends once readAndDispatch
		// finds none; the workbench, by contrast, keeps its event loop running.
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * The injector as the plug-in's activator joins it: runtime module, shared state, UI module,
	 * with the workbench's and workspace's part played by this host.
	 */
	public static Injector createInjector() {
		TerminalsStandaloneSetup.doSetup();
		final Injector injector = Guice.createInjector(Modules2.mixin(new XjdlRuntimeModule(), new HostSharedStateModule(), new HostUiModule()));
		new XjdlStandaloneSetup().register(injector);
		return injector;
	}

	/**
	 * Content assist at a 1-based line and column, as Ctrl+Space in the editor asks for it.
	 */
	public List<ICompletionProposal> assist(final int line, final int column) throws Exception {
		final int offset = document.getLineOffset(line - 1) + column - 1;
		viewer.setSelectedRange(offset, 0);
		final ICompletionProposal[] proposals = injector.getInstance(XtextContentAssistProcessor.class).computeCompletionProposals(viewer, offset);
		final List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		Collections.addAll(result, proposals);
		return result;
	}

	/**
	 * The text a proposal inserts, read through the plug-in's proposal proxies.
	 */
	public String insertedText(final ICompletionProposal proposal) throws Exception {
		if (proposal instanceof ConfigurableCompletionProposal) {
			return ((ConfigurableCompletionProposal) proposal).getReplacementString();
		}
		final Method delegate = proposal.getClass().getMethod("getDelegate");
		delegate.setAccessible(true);
		return insertedText((ICompletionProposal) delegate.invoke(proposal));
	}

	public String line(final int line) throws Exception {
		return document.get(document.getLineOffset(line - 1), document.getLineLength(line - 1)).trim();
	}

	/**
	 * Builds with deltas for the document's resource, then with none, then over a resource set
	 * without .xjdl resources, printing the shared compile flag each time.
	 */
	public void build() throws Exception {
		final XjdlCompileConfig config = injector.getInstance(XjdlCompileConfig.class);
		final IXtextBuilderParticipant participant = injector.getInstance(IXtextBuilderParticipant.class);
		final IResourceDescription description = resource.getResourceServiceProvider().getResourceDescriptionManager().getResourceDescription(resource);
		EcoreUtil.resolveAll(resource);
		System.out.println("flag before: " + config.isHasProjectXjdlResources());
		participant.build(new HostBuildContext(resourceSet, new DefaultResourceDescriptionDelta(null, description)), null);
		System.out.println("flag after a build of " + resource.getURI() + " in " + resourceSet.getResources().stream().map(it -> it.getURI().toString()).toList() + ": " + config.isHasProjectXjdlResources());
		participant.build(new HostBuildContext(resourceSet), null);
		System.out.println("flag after a build without deltas: " + config.isHasProjectXjdlResources());
		final ResourceSet other = injector.getInstance(XtextResourceSet.class);
		other.createResource(URI.createURI("java:/Objects/java.lang.String"));
		participant.build(new HostBuildContext(other, new DefaultResourceDescriptionDelta(null, description)), null);
		System.out.println("flag after a build of a resource set without .xjdl resources: " + config.isHasProjectXjdlResources());
	}

	public void labels() {
		final ILabelProvider labels = injector.getInstance(ILabelProvider.class);
		resource.getAllContents().forEachRemaining(it -> System.out.println("element " + it.eClass().getName() + ": " + labels.getText(it)));
		final ILabelProvider descriptionLabels = injector.getInstance(Key.get(ILabelProvider.class, ResourceServiceDescriptionLabelProvider.class));
		resource.getResourceServiceProvider().getResourceDescriptionManager().getResourceDescription(resource).getExportedObjects()
				.forEach(it -> System.out.println("description " + it.getQualifiedName() + ": " + descriptionLabels.getText(it)));
	}

	public void print(final IOutlineNode node, final String indent) {
		System.out.println(indent + node.getText());
		node.getChildren().forEach(it -> print(it, indent + "  "));
	}

	public void fixes() {
		HostModificationContextFactory.document = document;
		final IssueResolutionProvider fixes = injector.getInstance(IssueResolutionProvider.class);
		for (Issue issue : resource.getResourceServiceProvider().getResourceValidator().validate(resource, CheckMode.ALL, CancelIndicator.NullImpl)) {
			System.out.println("issue at line " + issue.getLineNumber() + ": " + issue.getMessage());
			for (IssueResolution fix : fixes.getResolutions(issue)) {
				System.out.println("  fix: " + fix.getLabel());
			}
		}
	}

	/**
	 * Opens the Shell preference page, created through the injector, in a preference dialog.
	 */
	public PreferenceDialog prefs() {
		final XjdlShellPreferencePage page = injector.getInstance(XjdlShellPreferencePage.class);
		final PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("io.calnorel.dsl.xjdl.Xjdl", "Xjdl Shell", null, null) {
			@Override
			public void createPage() {
				setPage(page);
			}
		});
		final PreferenceDialog dialog = new PreferenceDialog(shell, manager);
		dialog.setBlockOnOpen(false);
		dialog.open();
		while (display.readAndDispatch()) {
		}
		System.out.println("preference dialog: " + dialog.getShell().getText() + ", page " + page.getClass().getName() + ", control " + page.getControl());
		return dialog;
	}

	/**
	 * A provider for what only a running workspace or workbench has: what it gives fails when called.
	 */
	public static <T> Provider<T> none(final Class<T> type) {
		// Only hashCode, equals and toString get an answer, by identity and by name, so the proxy
		// can be bound and compared; every other call throws, where the running service would do
		// its work.
		final Object missing = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "No " + type.getSimpleName();
			default:
				throw new UnsupportedOperationException("No " + type.getSimpleName() + " outside Eclipse");
			}
		});
		return () -> type.cast(missing);
	}

	/**
	 * The build context the workspace builder hands to participants.
	 */
	public static class HostBuildContext implements IXtextBuilderParticipant.IBuildContext {
		private final ResourceSet resourceSet;

		private final List<IResourceDescription.Delta> deltas;

		public HostBuildContext(final ResourceSet resourceSet, final IResourceDescription.Delta... deltas) {
			this.resourceSet = resourceSet;
			this.deltas = List.of(deltas);
		}

		/**
		 * No project is given here, while Eclipse's builder passes the project it is building.
		 */
		public org.eclipse.core.resources.IProject getBuiltProject() {
			return null;
		}

		public List<IResourceDescription.Delta> getDeltas() {
			return deltas;
		}

		/**
		 * Every URI counts as source level here, while the workspace builder tells source
		 * resources apart from library ones.
		 */
		public boolean isSourceLevelURI(final URI uri) {
			return true;
		}

		public ResourceSet getResourceSet() {
			return resourceSet;
		}

		/**
		 * The type is always INCREMENTAL, even for build() runs without deltas, while Eclipse
		 * reports a full, clean, incremental or recovery build as the case may be.
		 */
		public IXtextBuilderParticipant.BuildType getBuildType() {
			return IXtextBuilderParticipant.BuildType.INCREMENTAL;
		}

		/**
		 * Asking for a rebuild does nothing here; in Eclipse it makes the builder schedule another
		 * build.
		 */
		public void needRebuild() {
		}
	}

	/**
	 * The plug-in's activator, with dialog settings and preferences kept in memory.
	 */
	public static class HostPlugin extends AbstractUIPlugin {
		private final PreferenceStore store = new PreferenceStore();

		@Override
		public IDialogSettings getDialogSettings() {
			// Each call returns a new, empty settings object, so nothing written survives to the
			// next call. AbstractUIPlugin instead keeps one instance, loaded from and saved to the
			// plug-in's state folder.
			return new DialogSettings("host");
		}

		@Override
		public IPreferenceStore getPreferenceStore() {
			return store;
		}
	}

	/**
	 * The UI module with what the workbench provides played by the host: a reflection-based type
	 * provider, a classpath scan for JDT's type search, in-memory preferences and no images.
	 */
	public static class HostUiModule extends XjdlUiModule {
		private static final HostPlugin PLUGIN = new HostPlugin();

		public HostUiModule() {
			super(PLUGIN);
		}

		@Override
		public void configureUiEncodingProvider(final com.google.inject.Binder binder) {
			// The UI reads files with the runtime encoding provider, so workspace and project
			// encoding settings play no part, as they do for the Xtext editor inside Eclipse.
			binder.bind(IEncodingProvider.class).annotatedWith(DispatchingProvider.Ui.class).to(IEncodingProvider.Runtime.class);
		}

		/**
		 * No workbench runs, so no editor opener is bound.
		 */
		@Override
		public void configureLanguageSpecificURIEditorOpener(final com.google.inject.Binder binder) {
		}

		@Override
		public Provider<IAllContainersState> provideIAllContainersState() {
			return none(IAllContainersState.class);
		}

		@Override
		public Class<? extends IAllContainersState.Provider> bindIAllContainersState$Provider() {
			return ResourceSetBasedAllContainersStateProvider.class;
		}

		/**
		 * Templates live in the plug-in's bundle, which only Eclipse loads.
		 */
		@Override
		public Class<? extends ITemplateProposalProvider> bindITemplateProposalProvider() {
			return NoTemplates.class;
		}

		@Override
		public Class<? extends IImageHelper> bindIImageHelper() {
			return IImageHelper.NullImageHelper.class;
		}

		@Override
		public Class<? extends IImageHelper.IImageDescriptorHelper> bindIImageDescriptorHelper() {
			return IImageHelper.NullImageHelper.class;
		}

		@Override
		public Class<? extends IJvmTypeProvider.Factory> bindIJvmTypeProvider$Factory() {
			return ReflectionTypeProviderFactory.class;
		}

		@Override
		public Class<? extends AbstractTypeScopeProvider> bindAbstractTypeScopeProvider() {
			return ReflectionTypeScopeProvider.class;
		}

		@Override
		public Class<? extends ITypesProposalProvider> bindITypesProposalProvider() {
			return HostTypeSearch.class;
		}

		public IPreferenceStoreAccess bindIPreferenceStoreAccessToInstance() {
			// All four accessors return the plug-in's single store and ignore the context, while
			// Xtext's own access layers a project's preferences over the workspace ones for that
			// context.
			return new IPreferenceStoreAccess() {
				public IPreferenceStore getPreferenceStore() {
					return PLUGIN.getPreferenceStore();
				}

				public IPreferenceStore getContextPreferenceStore(final Object context) {
					return PLUGIN.getPreferenceStore();
				}

				public IPreferenceStore getWritablePreferenceStore() {
					return PLUGIN.getPreferenceStore();
				}

				public IPreferenceStore getWritablePreferenceStore(final Object context) {
					return PLUGIN.getPreferenceStore();
				}
			};
		}

		/**
		 * The editor hands quick fixes the document it shows: here the one open document.
		 */
		public Class<? extends IssueModificationContext.Factory> bindIssueModificationContext$Factory() {
			return HostModificationContextFactory.class;
		}
	}

	public static class NoTemplates implements ITemplateProposalProvider {
		public void createTemplates(final ContentAssistContext context, final ITemplateAcceptor acceptor) {
		}
	}

	public static class HostModificationContextFactory implements IssueModificationContext.Factory {
		public static IXtextDocument document;

		/**
		 * The same static document serves every issue and every URI, and it is null until fixes()
		 * sets it; in Eclipse it is the document of the editor that shows the issue's resource.
		 */
		public IModificationContext createModificationContext(final Issue issue) {
			return new IModificationContext() {
				public IXtextDocument getXtextDocument() {
					return document;
				}

				public IXtextDocument getXtextDocument(final URI uri) {
					return document;
				}
			};
		}
	}

	/**
	 * Shared state without a workspace: resource descriptions come from the resource set, and what
	 * only a running workspace has fails when asked for.
	 */
	public static class HostSharedStateModule extends SharedStateModule {
		/**
		 * No IWorkbench is bound here, while SharedStateModule binds the running workbench.
		 */
		@Override
		public void configureIWorkbench(final com.google.inject.Binder binder) {
		}

		@Override
		public Provider<IResourceDescriptions> provideIResourceDescriptions() {
			return new Provider<IResourceDescriptions>() {
				@Inject
				private Injector injector;

				public IResourceDescriptions get() {
					return injector.getInstance(ResourceSetBasedResourceDescriptions.class);
				}
			};
		}

		@Override
		public Provider<IStorage2UriMapper> provideIStorage2UriMapper() {
			return none(IStorage2UriMapper.class);
		}

		@Override
		public Provider<IStateChangeEventBroker> provideIStateChangeEventBroker() {
			return none(IStateChangeEventBroker.class);
		}

		@Override
		public Provider<IBuilderState> provideIBuilderState() {
			return none(IBuilderState.class);
		}

		@Override
		public Provider<IDirtyStateManager> provideIDirtyStateManager() {
			return none(IDirtyStateManager.class);
		}

		@Override
		public Provider<IJdtHelper> provideJdtHelper() {
			return none(IJdtHelper.class);
		}

		@Override
		public Provider<IWorkspace> provideIWorkspace() {
			return none(IWorkspace.class);
		}

		@Override
		public Provider<ISharedStateContributionRegistry> provideSharedStateContributionRegistry() {
			// Every list is empty and both single lookups throw, because no plug-in contributes
			// shared state outside Eclipse.
			final ISharedStateContributionRegistry empty = new ISharedStateContributionRegistry() {
				public ImmutableList<? extends SharedStateContribution> getContributions() {
					return ImmutableList.of();
				}

				public <T> ImmutableList<? extends T> getContributedInstances(final Class<T> type) {
					return ImmutableList.of();
				}

				public <T> T getSingleContributedInstance(final Class<T> type) {
					throw new IllegalStateException("No contribution of " + type.getName());
				}

				public <T> ImmutableList<? extends Provider<? extends T>> getLazyContributedInstances(final Class<T> type) {
					return ImmutableList.of();
				}

				public <T> Provider<? extends T> getLazySingleContributedInstance(final Class<T> type) {
					throw new IllegalStateException("No contribution of " + type.getName());
				}
			};
			return () -> empty;
		}
	}
}
