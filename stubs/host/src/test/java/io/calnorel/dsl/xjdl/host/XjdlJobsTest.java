package io.calnorel.dsl.xjdl.host;

import static org.junit.Assert.*;

import io.calnorel.dsl.xjdl.ui.util.LCMPK;
import io.calnorel.dsl.xjdl.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs run through the plug-in as the host joins it, on the example project.
 */
public class XjdlJobsTest {
	private static XjdlHost assist;

	private static XjdlHost model;

	@BeforeClass
	public static void open() throws Exception {
		assist = new XjdlHost(new File("example"), "assist.xjdl");
		model = new XjdlHost(new File("example"), "model.xjdl");
	}

	private static List<String> proposals(final int line, final int column) throws Exception {
		final List<String> result = new ArrayList<String>();
		for (ICompletionProposal proposal : assist.assist(line, column)) {
			result.add(assist.insertedText(proposal));
		}
		return result;
	}

	private static String run(final Runnable job) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			job.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void sourceFoldersHoldingJavaFilesAreProposedWithoutExcludedOnes() throws Exception {
		final List<String> proposals = proposals(1, 20);
		assertTrue(proposals.contains("\"/src/main/java/io/calnorel/example\""));
		assertFalse(proposals.toString(), proposals.toString().matches(".*(node_modules|generated|\"/src\"|\"/src/main\").*"));
	}

	@Test
	public void ftlFilesAreProposedExceptBinTargetAndListedOnes() throws Exception {
		final List<String> proposals = proposals(2, 32);
		assertTrue(proposals.contains("\"/templates/dto.ftl\""));
		assertFalse(proposals.toString(), proposals.toString().matches(".*(entity|old)\\.ftl.*"));
	}

	@Test
	public void onlyInstantiableUnlistedTemplatesAreProposed() throws Exception {
		final List<String> proposals = proposals(3, 43);
		assertTrue(proposals.contains("io.calnorel.example.OtherTemplate"));
		assertFalse(proposals.toString(), proposals.toString().matches(".*(AbstractTemplate|EntityTemplate).*"));
	}

	@Test
	public void noFileDialogWhenAnArgumentHoldsAFilterOrTheLineIsBlank() throws Exception {
		assertFalse(proposals(6, 22).toString().contains("./"));
		assertFalse(proposals(7, 1).toString().contains("./"));
	}

	@Test
	public void buildRecordsWhetherXjdlResourcesArePresent() {
		final String out = run(() -> {
			try {
				model.build();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(out, out.contains("model.xjdl, java:/Objects/io.calnorel.example.EntityTemplate]: true"));
		assertTrue(out, out.contains("without deltas: true"));
		assertTrue(out, out.contains("without .xjdl resources: false"));
	}

	@Test
	public void labelsOutlineAndQuickFixes() {
		final String labels = run(model::labels);
		assertTrue(labels, labels.contains("element XjdlCommandDefinition: load") && labels.contains("description clean: clean - XjdlCommandDefinition"));
		final String outline = run(() -> model.print(model.injector.getInstance(org.eclipse.xtext.ui.editor.outline.IOutlineTreeProvider.class).createRoot(model.document), ""));
		assertTrue(outline, outline.contains("\n    load\n    clean"));
		final String fixes = run(model::fixes);
		assertTrue(fixes, fixes.contains("'purge'") && fixes.contains("fix: Change to 'load'"));
	}

	@Test
	public void shellPreferencePageOpens() {
		assertNotNull(((org.eclipse.jface.preference.IPreferencePage) model.prefs().getSelectedPage()).getControl());
	}

	@Test
	public void licenceCheckStopsWithoutTheBundleVersion() {
		final IllegalStateException e = assertThrows(IllegalStateException.class, LCMPK::validate);
		assertEquals("Could not access version!", e.getMessage());
	}

	@Test
	public void javaFilesAreLookedForInTheFolderItselfOnly() {
		assertTrue(FileUtil.filesExists(new File("example/src/main/java/io/calnorel/example"), "*.java"));
		assertFalse(FileUtil.filesExists(new File("example/src/main/java"), "*.java"));
	}
}
