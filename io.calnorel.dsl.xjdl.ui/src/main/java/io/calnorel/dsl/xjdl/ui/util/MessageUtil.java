package io.calnorel.dsl.xjdl.ui.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class MessageUtil {
  /**
   * Shows an error message box over shell and waits until it is closed.
   */
  public static void error(final Shell shell, final String title, final String message) {
    MessageDialog.openError(shell, title, message);
  }
}
