/*
 * Tests the publish-less goal end to end: execute writes LESS sources under src/main/less of a
 * project in a temporary folder, injects the mojo's fields by reflection as Maven would, and runs
 * it, and the tests then check the CSS and the resource it registers. The write helper is shared
 * with the process-less test.
 */
package org.jalnonor.less;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.apache.maven.model.Resource;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.ReflectionUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the publish-less goal on a project in a temporary folder, as Maven sets it up.
 */
public class LessGenerationMojoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MavenProject execute(String... lessFiles) throws Exception {
		// Writing no files leaves src/main/less absent, which the empty-project test relies on.
		write(new File(tmp.getRoot(), "src/main/less"), lessFiles);
		MavenProject project = new MavenProject();
		project.setFile(new File(tmp.getRoot(), "pom.xml"));
		LessGenerationMojo mojo = new LessGenerationMojo();
		ReflectionUtils.setVariableValueInObject(mojo, "project", project);
		// This path is relative, and the first test expects the CSS under the temporary folder
		// beside the pom.xml, not under the working directory.
		ReflectionUtils.setVariableValueInObject(mojo, "outputDirectory", new File("out"));
		mojo.execute();
		return project;
	}

	/** Writes each given path, relative to dir, with the text that follows it. */
	static void write(File dir, String... pathsAndTexts) throws Exception {
		// Arguments are path and text pairs, so an odd count fails at i + 1.
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			File file = new File(dir, pathsAndTexts[i]);
			file.getParentFile().mkdirs();
			FileUtils.fileWrite(file, "UTF-8", pathsAndTexts[i + 1]);
		}
	}

	@Test
	public void compilesEachLessFileIntoMinifiedCssAndRegistersTheOutput() throws Exception {
		// The expected output shows the variable inlined, #ff0000 written as red, 0px as 0, and b
		// { i } flattened to the selector b i.
		MavenProject project = execute("a.less", "@c: #ff0000;\na {\n  color: @c;\n  margin: 0px;\n}\n",
				"sub/b.less", "b { i { top: 1px; } }\n");
		File out = new File(tmp.getRoot(), "out");
		assertEquals("a{color:red;margin:0}", FileUtils.fileRead(new File(out, "a.css"), "UTF-8"));
		assertEquals("b i{top:1px}", FileUtils.fileRead(new File(out, "sub/b.css"), "UTF-8"));
		Resource resource = project.getResources().get(0);
		assertEquals(out.getPath(), resource.getDirectory());
		// The whole output directory is registered as a resource with a single ** include.
		assertEquals(Arrays.asList("**"), resource.getIncludes());
	}

	@Test
	public void withoutLessFolderRegistersNothing() throws Exception {
		MavenProject project = execute();
		assertTrue(project.getResources().isEmpty());
		assertFalse(new File(tmp.getRoot(), "out").exists());
	}

	@Test
	public void syntaxErrorNamesTheFile() throws Exception {
		try {
			execute("bad.less", "a { color: red;\n");
			fail();
		} catch (MojoExecutionException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("bad.less"));
		}
	}
}
