package io.calnorel.dsl.xjdl.util;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.CommonPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Locates a model's project on disk from its resource URI, "platform:/resource/<project>/...".
 */
@SuppressWarnings("all")
public class EclipseUtil {
  /**
   * The folder searched for Java source folders: the project's folder.
   */
  public static File getSourcePath(final EObject model) {
    return EclipseUtil.getProjectRootFolder(model);
  }
  
  public static File getProjectRootFolder(final EObject model) {
    String _projectPathString = EclipseUtil.getProjectPathString(model);
    return new File(_projectPathString);
  }
  
  public static String getProjectPathString(final EObject model) {
    return EclipseUtil.getProjectPathString(model, null);
  }
  
  /**
   * The project's folder on disk, without a trailing separator, followed by subPath when it is
   * given. EMF's platform resource map places the project where Eclipse does not run; in Eclipse the
   * workspace does.
   */
  public static String getProjectPathString(final EObject model, final String subPath) {
    final URI project = URI.createPlatformResourceURI((model.eResource().getURI().segment(1) + "/"), true);
    URI folder = EcorePlugin.resolvePlatformResourcePath(project.toPlatformString(true));
    if ((folder == null)) {
      folder = CommonPlugin.resolve(project);
    }
    final String path = new File(folder.toFileString()).getPath();
    if ((subPath == null)) {
      return path;
    }
    return ((path + File.separator) + subPath);
  }
  
  /**
   * The resource's file as a workspace path, e.g. "/project/model.xjdl"; a URI outside the
   * platform, such as "java:/Objects/java.lang.String", gives its own path.
   */
  public static IPath getResourceFile(final Resource resource) {
    final URI uri = resource.getURI();
    String _xifexpression = null;
    boolean _isPlatform = uri.isPlatform();
    if (_isPlatform) {
      _xifexpression = uri.toPlatformString(true);
    } else {
      _xifexpression = uri.path();
    }
    return new Path(_xifexpression);
  }
}
