/*
 * Returns the full text of the document line that holds the content-assist offset, or null when
 * the context is null or that line's text cannot be read.
 */
package io.calnorel.dsl.xjdl.ui.util;

import java.util.Stack;

import org.eclipse.jface.text.IRegion;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class XjdlNodeUtil {
  public static String getLine(final ContentAssistContext ctx) {
    if ((ctx == null)) {
      return null;
    }
    // The stack carries the lambda's single result back out, and pop runs only after a push.
    final Stack<String> result = new Stack<String>();
    IXtextDocument _document = ctx.getDocument();
    final Procedures.Procedure1<IXtextDocument> _function = (IXtextDocument it) -> {
      try {
        // An offset outside the document throws out of getLine here, because only the text read
        // below is caught.
        final int lineNr = it.getLineOfOffset(ctx.getOffset());
        final IRegion lineInfo = it.getLineInformation(lineNr);
        // This length counts the line delimiter, so the returned text may end with it.
        final int lineLen = it.getLineLength(lineNr);
        String _xtrycatchfinallyexpression = null;
        try {
          _xtrycatchfinallyexpression = ctx.getDocument().get(lineInfo.getOffset(), lineLen);
        } catch (final Throwable _t) {
          if (_t instanceof Exception) {
            _xtrycatchfinallyexpression = null;
          } else {
            throw Exceptions.sneakyThrow(_t);
          }
        }
        final String line = _xtrycatchfinallyexpression;
        result.push(line);
      } catch (Throwable _e) {
        throw Exceptions.sneakyThrow(_e);
      }
    };
    ObjectExtensions.<IXtextDocument>operator_doubleArrow(_document, _function);
    return result.pop();
  }
}
