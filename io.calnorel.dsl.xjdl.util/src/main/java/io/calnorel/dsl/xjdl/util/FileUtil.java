package io.calnorel.dsl.xjdl.util;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.xtext.xbase.lib.Exceptions;

@SuppressWarnings("all")
public class FileUtil {
  /**
   * Whether dir itself, not its subfolders, holds an entry matching the glob pattern, e.g. "*.java".
   */
  public static boolean filesExists(final File dir, final String pattern) {
    try {
      try (final DirectoryStream<Path> files = Files.newDirectoryStream(dir.toPath(), pattern)) {
        return files.iterator().hasNext();
      }
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
}
