/*
 * Content assist for the xjdl editor, with four kinds of completion. Source-path completion
 * proposes folders under the model's source path that contain .java files. FTL transformer
 * completion proposes .ftl files in the project. Argument completion opens a native file dialog.
 * JVM transformer completion proposes instantiable subtypes of XjdlEntityTemplate. Folder and file
 * candidates come from a Files.walk over the file system; each path is made project-relative by
 * cutting the project path out of the absolute path, quoted, wrapped in CompletionProposalProxy
 * and passed to the acceptor through an ICompletionProposalAcceptor.Delegate. isValidProposal
 * accepts any non-empty proposal text, whatever prefix has been typed.
 */
package io.calnorel.dsl.xjdl.ui.contentassist;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import io.calnorel.dsl.xjdl.template.XjdlEntityTemplate;
import io.calnorel.dsl.xjdl.ui.util.MessageUtil;
import io.calnorel.dsl.xjdl.ui.util.XjdlNodeUtil;
import io.calnorel.dsl.xjdl.util.EclipseUtil;
import io.calnorel.dsl.xjdl.util.FileUtil;
import io.calnorel.dsl.xjdl.xjdl.XjdlCommandDefinition;
import io.calnorel.dsl.xjdl.xjdl.XjdlCommandFileChooser;
import io.calnorel.dsl.xjdl.xjdl.XjdlExecuteCommand;
import io.calnorel.dsl.xjdl.xjdl.XjdlFtlTrafo;
import io.calnorel.dsl.xjdl.xjdl.XjdlJvmTrafo;
import io.calnorel.dsl.xjdl.xjdl.XjdlPackage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.Delegate;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.common.types.JvmType;
import org.eclipse.xtext.common.types.access.IJvmTypeProvider;
import org.eclipse.xtext.common.types.xtext.ui.ITypesProposalProvider;
import org.eclipse.xtext.common.types.xtext.ui.TypeMatchFilters;
import org.eclipse.xtext.ui.editor.contentassist.AbstractContentProposalProvider;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.ICompletionProposalAcceptor;
import org.eclipse.xtext.util.internal.Log;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@Log
@SuppressWarnings("all")
public class XjdlProposalProvider extends AbstractXjdlProposalProvider {
  /**
   * Builds a type provider for the resource set of the enclosing XjdlJvmTrafo, so that
   * XjdlEntityTemplate can be looked up by name.
   */
  @Extension
  @Inject
  private IJvmTypeProvider.Factory jvmTypeProviderFactory;
  
  /**
   * Produces the subtype proposals for JVM transformers, filtered by the CanInstantiate subclass
   * defined in completeXjdlJvmTrafo_Transformers.
   */
  @Extension
  @Inject
  private ITypesProposalProvider typesProposalProvider;
  
  /**
   * Used only by the proxy in createFolderProposal, to log the inserted path after it has been
   * applied.
   */
  private final static Logger LOG = Logger.getLogger(XjdlProposalProvider.class);
  
  @Override
  protected boolean isValidProposal(final String proposal, final String prefix, final ContentAssistContext context) {
    boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(proposal);
    return (!_isNullOrEmpty);
  }
  
  @Override
  public void completeXjdlCompileInstructions_SourcePath(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    File _sourcePath = EclipseUtil.getSourcePath(model);
    this.createFolderProposal(this, _sourcePath, model, context, acceptor);
  }
  
  @Override
  public void completeXjdlFtlTrafo_Transformers(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    // The empty list is the fallback when the model is not inside an XjdlFtlTrafo; then only bin
    // and target are excluded.
    EList<String> _transformers = ECollections.<String>emptyEList();
    XjdlFtlTrafo _containerOfType = EcoreUtil2.<XjdlFtlTrafo>getContainerOfType(model, XjdlFtlTrafo.class);
    if (_containerOfType!=null) {
      _transformers=_containerOfType.getTransformers();
    }
    final List<String> trafos = IterableExtensions.<String>toList(_transformers);
    File _projectRootFolder = EclipseUtil.getProjectRootFolder(model);
    // The exclusions are plain substrings of the absolute path, so /ws/proj/target/a.ftl is
    // skipped, and so is an already listed transformer string wherever it appears in a path.
    Iterable<String> _concat = Iterables.<String>concat(Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList("bin", "target")), trafos);
    this.createFileProposal(this, _projectRootFolder, ((String[])Conversions.unwrapArray(_concat, String.class)), new String[] { ".ftl" }, model, context, acceptor);
  }
  
  /**
   * The file dialog opens only when the current line is not blank, the command has a file chooser
   * with a non-empty filter, and no argument already contains any filter string, wildcards left out.
   */
  @Override
  public void completeXjdlExecuteCommand_Args(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    // args and fileChooser are both null unless the model is an XjdlExecuteCommand; in that case
    // the condition below stays false, so the null args is never iterated.
    EList<String> _switchResult = null;
    boolean _matched = false;
    if (model instanceof XjdlExecuteCommand) {
      _matched=true;
      _switchResult = ((XjdlExecuteCommand)model).getArgs();
    }
    if (!_matched) {
      _switchResult = null;
    }
    final EList<String> args = _switchResult;
    XjdlCommandFileChooser _switchResult_1 = null;
    boolean _matched_1 = false;
    if (model instanceof XjdlExecuteCommand) {
      _matched_1=true;
      XjdlCommandFileChooser _xifexpression = null;
      XjdlCommandDefinition _command = ((XjdlExecuteCommand)model).getCommand();
      boolean _tripleNotEquals = (_command != null);
      if (_tripleNotEquals) {
        _xifexpression = _command.getFileChooser();
      }
      _switchResult_1 = _xifexpression;
    }
    if (!_matched_1) {
      _switchResult_1 = null;
    }
    final XjdlCommandFileChooser fileChooser = _switchResult_1;
    String _line = XjdlNodeUtil.getLine(context);
    String _replaceAll = null;
    if (_line!=null) {
      // Removing every whitespace run turns a line like "  \t " into "", which then counts as
      // blank.
      _replaceAll=_line.replaceAll("\\s+", "");
    }
    String _trim = null;
    if (_replaceAll!=null) {
      _trim=_replaceAll.trim();
    }
    final String line = _trim;
    boolean _and = false;
    boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(line);
    boolean _not = (!_isNullOrEmpty);
    if (!_not) {
      _and = false;
    } else {
      boolean _and_1 = false;
      boolean _tripleNotEquals = (fileChooser != null);
      if (!_tripleNotEquals) {
        _and_1 = false;
      } else {
        EList<String> _fileFilter = null;
        if (fileChooser!=null) {
          _fileFilter=fileChooser.getFileFilter();
        }
        boolean _isNullOrEmpty_1 = IterableExtensions.<String>isNullOrEmpty(_fileFilter);
        boolean _not_1 = (!_isNullOrEmpty_1);
        _and_1 = _not_1;
      }
      _and = _and_1;
    }
    if (_and) {
      // No file dialog if an argument already matches one of the file filters
      final Functions.Function1<String, Boolean> _function = (String ext) -> {
        final Functions.Function1<String, Boolean> _function_1 = (String it) -> {
          // Plain substring test: an argument counts as matching when it contains the filter text,
          // wildcards left out, anywhere.
          return Boolean.valueOf(it.contains(ext.replace("*", "")));
        };
        return Boolean.valueOf(IterableExtensions.<String>exists(args, _function_1));
      };
      // For example, the filter *.csv becomes .csv, and the argument data/in.csv contains it, so
      // the method returns without a dialog.
      boolean _exists = IterableExtensions.<String>exists(fileChooser.getFileFilter(), _function);
      if (_exists) {
        return;
      }
      // Display.getCurrent() only has a value on the SWT UI thread, so this step needs to run
      // there.
      final Shell shell = Display.getCurrent().getActiveShell();
      final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
      dialog.setText("Select files for command");
      File _projectRootFolder = EclipseUtil.getProjectRootFolder(model);
      String _absolutePath = _projectRootFolder.getAbsolutePath();
      dialog.setFilterPath(_absolutePath);
      // The chooser's filter strings, such as *.csv, are passed to the dialog unchanged; the
      // dialog starts in the project root.
      dialog.setFilterExtensions(((String[])Conversions.unwrapArray(fileChooser.getFileFilter(), String.class)));
      final String selection = dialog.open();
      // FileDialog.open returns null when the user cancels, so cancelling also shows the error
      // message and adds no proposal.
      if ((selection == null)) {
        MessageUtil.error(shell, "Error", "Invalid file selection!");
        return;
      }
      String _projectPathString = EclipseUtil.getProjectPathString(model);
      final String projectDir = _projectPathString.replace(File.separator, "/");
      // Example: project C:\ws\proj and selection C:\ws\proj\data\a.csv become C:/ws/proj and
      // C:/ws/proj/data/a.csv. The result is ./data/a.csv, inserted as "./data/a.csv". A file
      // outside the project keeps its absolute path.
      final String fileString = selection.replace(File.separator, "/").replace(projectDir, ".");
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("\"");
      _builder.append(fileString);
      _builder.append("\"");
      this.completion(this, _builder.toString(), fileString, context, acceptor);
    }
  }
  
  @Override
  public void completeXjdlJvmTrafo_Transformers(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    // The list stays empty when the model is not inside an XjdlJvmTrafo, and then no proposals are
    // made at all.
    EList<JvmType> _transformers = ECollections.<JvmType>emptyEList();
    XjdlJvmTrafo _containerOfType = EcoreUtil2.<XjdlJvmTrafo>getContainerOfType(model, XjdlJvmTrafo.class);
    if (_containerOfType!=null) {
      _transformers=_containerOfType.getTransformers();
    }
    final Functions.Function1<JvmType, String> _function = (JvmType it) -> {
      return it.getIdentifier();
    };
    // trafos holds the qualified identifiers of the transformer types already listed, and the
    // subtype filter below checks candidates against it.
    final List<String> trafos = IterableExtensions.<String>toList(ListExtensions.<JvmType, String>map(_transformers, _function));
    if ((_containerOfType != null)) {
      final IJvmTypeProvider typeProvider = this.jvmTypeProviderFactory.createTypeProvider(_containerOfType.eResource().getResourceSet());
      JvmType _xblockexpression = null;
      {
        JvmType _switchResult = null;
        boolean _matched = false;
        if (typeProvider instanceof IJvmTypeProvider) {
          _matched=true;
          // XjdlEntityTemplate is looked up by its qualified name; if it cannot be found on this
          // resource set's classpath, no proposals are made.
          _switchResult = typeProvider.findTypeByName(XjdlEntityTemplate.class.getName());
        }
        if (!_matched) {
          _switchResult = null;
        }
        _xblockexpression = _switchResult;
      }
      final JvmType interfaceToImplement = _xblockexpression;
      if ((interfaceToImplement != null)) {
        // When the template type itself is already listed, no subtype proposals are offered at
        // all.
        boolean _contains = trafos.contains(interfaceToImplement.getIdentifier());
        boolean _not = (!_contains);
        if (_not) {
          // Propose instantiable subtypes that are not listed yet
          this.typesProposalProvider.createSubTypeProposals(interfaceToImplement, this, context, XjdlPackage.Literals.XJDL_JVM_TRAFO__TRANSFORMERS, new TypeMatchFilters.CanInstantiate() {
            // The candidate name is package plus "." plus simple name; enclosing type names are
            // not part of it, and only instantiable candidates not already listed pass.
            public boolean accept(final int modifiers, final char[] packageName, final char[] simpleTypeName, final char[][] enclosingTypeNames, final String path) {
              String _string = new String(packageName);
              String _plus = (_string + ".");
              String _string_1 = new String(simpleTypeName);
              // Example: package org.example and simple name MyTemplate give
              // org.example.MyTemplate. A nested type is compared without its enclosing names.
              final String candidate = (_plus + _string_1);
              boolean _contains = trafos.contains(candidate);
              return (super.accept(modifiers, packageName, simpleTypeName, enclosingTypeNames, path) && (!_contains));
            }
          }, acceptor);
        }
      }
    }
  }
  
  /**
   * Walks the whole tree under srcfolder with no depth limit. I/O errors from the walk, such as a
   * missing start folder, are rethrown unchecked through sneakyThrow.
   */
  private void createFolderProposal(final AbstractContentProposalProvider ca, final File srcfolder, final EObject model, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    try {
      final Predicate<Path> _function = (Path it) -> {
        boolean _and = false;
        boolean _isDirectory = it.toFile().isDirectory();
        if (!_isDirectory) {
          _and = false;
        } else {
          // A directory is kept only when FileUtil.filesExists reports a *.java match for it;
          // directories without such files are never offered.
          boolean _filesExists = FileUtil.filesExists(it.toFile(), "*.java");
          _and = _filesExists;
        }
        if (_and) {
          return true;
        }
        return false;
      };
      final Predicate<Path> _function_1 = (Path it) -> {
        String _string = it.getFileName().toString();
        String _name = it.toFile().getName();
        return _string.endsWith(_name);
      };
      final Consumer<Path> _function_2 = (Path it) -> {
        String _parent = it.toFile().getParent();
        String _plus = (_parent + File.separator);
        String _name = it.toFile().getName();
        String _plus_1 = (_plus + _name);
        // Example: parent /ws/proj/src/main plus java gives /ws/proj/src/main/java. Cutting out
        // the project path /ws/proj leaves /src/main/java, inserted as "/src/main/java" with a
        // leading slash, unlike the ./ form of argument completion.
        final String file = _plus_1.replace(File.separator, "/");
        final String projectDir = EclipseUtil.getProjectPathString(model, null).replace(File.separator, "/");
        final String fileString = file.replace(projectDir, "");
        boolean _and = false;
        // These checks run on the relative path, so a project path that contains these words does
        // not hide everything; /src/generated-sources is still dropped, because the test is a
        // plain substring test.
        boolean _contains = fileString.contains("node_modules");
        boolean _not = (!_contains);
        if (!_not) {
          _and = false;
        } else {
          boolean _contains_1 = fileString.contains("generated");
          boolean _not_1 = (!_contains_1);
          _and = _not_1;
        }
        if (_and) {
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("\"");
          _builder.append(fileString);
          _builder.append("\"");
          final ICompletionProposal realProposal = ca.createCompletionProposal(_builder.toString(), fileString, null, context);
          // The proxy first lets the real proposal insert its text, then logs "File <display
          // string> will be loaded...".
          final CompletionProposalProxy proxyProposal = new CompletionProposalProxy(realProposal) {
            @Override
            public void apply(final IDocument document) {
              this.getDelegate().apply(document);
              StringConcatenation _builder = new StringConcatenation();
              _builder.append("File ");
              String _displayString = this.getDisplayString();
              _builder.append(_displayString);
              _builder.append(" will be loaded...");
              XjdlProposalProvider.LOG.info(_builder);
            }
          };
          ICompletionProposalAcceptor.Delegate _delegate = new ICompletionProposalAcceptor.Delegate(acceptor);
          final Procedures.Procedure1<ICompletionProposalAcceptor.Delegate> _function_3 = (ICompletionProposalAcceptor.Delegate it_1) -> {
            it_1.accept(proxyProposal);
          };
          // The Xtend double-arrow operator applies the lambda to the Delegate acceptor, which
          // hands the proxy on to the original acceptor.
          ObjectExtensions.<ICompletionProposalAcceptor.Delegate>operator_doubleArrow(_delegate, _function_3);
        }
      };
      // The stream holds open directory handles; try-with-resources closes it after every matching
      // path has been collected and proposed.
      try (final Stream<Path> _walk = Files.walk(srcfolder.toPath())) {
        _walk.filter(_function).filter(_function_1).collect(Collectors.<Path>toList()).forEach(_function_2);
      }
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * Proposes regular files whose absolute path contains none of excludedFiles and whose name ends
   * with one of fileExtensions. For ".ftl", mail.ftl passes but mail.ftlh does not. An empty
   * fileExtensions array yields nothing, and an empty excludedFiles array excludes nothing.
   */
  private void createFileProposal(final AbstractContentProposalProvider ca, final File folder, final String[] excludedFiles, final String[] fileExtensions, final EObject model, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    try {
      final Predicate<Path> _function = (Path f) -> {
        boolean _and = false;
        boolean _and_1 = false;
        boolean _isFile = f.toFile().isFile();
        if (!_isFile) {
          _and_1 = false;
        } else {
          final Functions.Function1<String, Boolean> _function_1 = (String it) -> {
            String _absolutePath = f.toFile().getAbsolutePath();
            return Boolean.valueOf(_absolutePath.contains(it));
          };
          boolean _exists = IterableExtensions.<String>exists(((Iterable<String>)Conversions.doWrapArray(excludedFiles)), _function_1);
          boolean _not = (!_exists);
          _and_1 = _not;
        }
        if (!_and_1) {
          _and = false;
        } else {
          final Functions.Function1<String, Boolean> _function_2 = (String it) -> {
            String _string = f.getFileName().toString();
            return Boolean.valueOf(_string.endsWith(it));
          };
          boolean _exists_1 = IterableExtensions.<String>exists(((Iterable<String>)Conversions.doWrapArray(fileExtensions)), _function_2);
          _and = _exists_1;
        }
        if (_and) {
          return true;
        }
        return false;
      };
      final Consumer<Path> _function_1 = (Path it) -> {
        String _parent = it.toFile().getParent();
        String _plus = (_parent + File.separator);
        String _name = it.toFile().getName();
        String _plus_1 = (_plus + _name);
        final String file = _plus_1.replace(File.separator, "/");
        final String projectDir = EclipseUtil.getProjectPathString(model, null).replace(File.separator, "/");
        // Same project-relative form as the folder proposals, for example /templates/mail.ftl, but
        // without the node_modules and generated filters. The path goes through completion, so no
        // log line is written.
        final String fileString = file.replace(projectDir, "");
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("\"");
        _builder.append(fileString);
        _builder.append("\"");
        this.completion(ca, _builder.toString(), fileString, context, acceptor);
      };
      try (final Stream<Path> _walk = Files.walk(folder.toPath())) {
        _walk.filter(_function).collect(Collectors.<Path>toList()).forEach(_function_1);
      }
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * Creates a proposal with the given replacement and display text and no image. It wraps the
   * proposal in a proxy whose apply only forwards, and passes it on through a Delegate acceptor.
   */
  private void completion(final AbstractContentProposalProvider ca, final String proposal, final String displayString, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    final ICompletionProposal realProposal = ca.createCompletionProposal(proposal, displayString, null, context);
    final CompletionProposalProxy proxyProposal = new CompletionProposalProxy(realProposal) {
      @Override
      public void apply(final IDocument document) {
        this.getDelegate().apply(document);
      }
    };
    ICompletionProposalAcceptor.Delegate _delegate = new ICompletionProposalAcceptor.Delegate(acceptor);
    final Procedures.Procedure1<ICompletionProposalAcceptor.Delegate> _function = (ICompletionProposalAcceptor.Delegate it) -> {
      it.accept(proxyProposal);
    };
    ObjectExtensions.<ICompletionProposalAcceptor.Delegate>operator_doubleArrow(_delegate, _function);
  }
  
  /**
   * Completion proposal that forwards every call to the wrapped proposal.
   */
  @Accessors(AccessorType.PUBLIC_GETTER)
  private static class CompletionProposalProxy implements ICompletionProposal {
    /**
     * Set once in the constructor; the anonymous subclasses reach it through getDelegate so they
     * can run the wrapped apply before any extra work.
     */
    @Delegate
    private final ICompletionProposal delegate;
    
    /**
     * A null delegate is not rejected here; the first forwarded call would then throw a
     * NullPointerException.
     */
    public CompletionProposalProxy(final ICompletionProposal delegate) {
      super();
      this.delegate = delegate;
    }
    
    @Override
    public void apply(final IDocument document) {
      this.delegate.apply(document);
    }
    
    @Override
    public String getAdditionalProposalInfo() {
      return this.delegate.getAdditionalProposalInfo();
    }
    
    @Override
    public IContextInformation getContextInformation() {
      return this.delegate.getContextInformation();
    }
    
    @Override
    public String getDisplayString() {
      return this.delegate.getDisplayString();
    }
    
    @Override
    public Image getImage() {
      return this.delegate.getImage();
    }
    
    @Override
    public Point getSelection(final IDocument document) {
      return this.delegate.getSelection(document);
    }
    
    @Pure
    public ICompletionProposal getDelegate() {
      return this.delegate;
    }
  }
}
