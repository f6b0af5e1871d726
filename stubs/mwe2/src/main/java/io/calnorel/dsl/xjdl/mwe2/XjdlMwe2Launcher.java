package io.calnorel.dsl.xjdl.mwe2;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.mwe2.language.Mwe2RuntimeModule;
import org.eclipse.emf.mwe2.language.Mwe2StandaloneSetup;
import org.eclipse.emf.mwe2.launch.runtime.Mwe2Runner;
import org.eclipse.xtext.common.types.access.IJvmTypeProvider;
import org.eclipse.xtext.common.types.access.reflect.ReflectionTypeProviderFactory;
import org.eclipse.xtext.common.types.access.reflect.ReflectionTypeScopeProvider;
import org.eclipse.xtext.common.types.xtext.AbstractTypeScopeProvider;

/**
 * Stand-in for MWE2's Mwe2Launcher, whose ASM 5 type provider cannot read Java 17 class files:
 * runs the workflow given as a URI with "name=value" parameters, resolving Java types by reflection.
 */
public class XjdlMwe2Launcher {
  public static void main(final String[] args) {
    final Map<String, String> params = new HashMap<String, String>();
    // Every argument after the workflow URI must be "name=value" and is split at the first '=',
    // unlike Mwe2Launcher, which takes each parameter after a -p option.
    for (int i = 1; (i < args.length); i++) {
      final String[] param = args[i].split("=", 2);
      params.put(param[0], param[1]);
    }
    final Injector injector = new Mwe2StandaloneSetup() {
      @Override
      public Injector createInjector() {
        return Guice.createInjector(new Mwe2RuntimeModule() {
          @Override
          public Class<? extends IJvmTypeProvider.Factory> bindIJvmTypeProvider$Factory() {
            return ReflectionTypeProviderFactory.class;
          }
          
          @Override
          public Class<? extends AbstractTypeScopeProvider> bindAbstractTypeScopeProvider() {
            return ReflectionTypeScopeProvider.class;
          }
        });
      }
    }.createInjectorAndDoEMFRegistration();
    injector.getInstance(Mwe2Runner.class).run(URI.createURI(args[0]), params);
  }
}
