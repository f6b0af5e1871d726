package io.calnorel.dsl.xjdl.compiler;

import com.google.inject.Singleton;

import org.eclipse.xtext.xbase.lib.Pure;

/**
 * Compile settings shared by the components of one injector.
 */
@Singleton
@SuppressWarnings("all")
public class XjdlCompileConfig {
  /**
   * Whether the last build's resource set held any .xjdl resource.
   */
  private boolean hasProjectXjdlResources;
  
  @Pure
  public boolean isHasProjectXjdlResources() {
    return this.hasProjectXjdlResources;
  }
  
  public void setHasProjectXjdlResources(final boolean hasProjectXjdlResources) {
    this.hasProjectXjdlResources = hasProjectXjdlResources;
  }
}
