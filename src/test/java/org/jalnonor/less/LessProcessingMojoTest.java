/*
 * Tests the process-less goal, which compiles the LESS files found in its output directory in
 * place. The mojo helper writes sources straight into the temporary folder, makes that folder the
 * output directory, and returns the mojo so a test can set more fields before calling execute.
 */
package org.jalnonor.less;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.maven.model.PatternSet;
import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.ReflectionUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the process-less goal on an output directory in a temporary folder, as Maven sets it up.
 */
public class LessProcessingMojoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LessProcessingMojo mojo(String... lessFiles) throws Exception {
		LessGenerationMojoTest.write(tmp.getRoot(), lessFiles);
		LessProcessingMojo mojo = new LessProcessingMojo();
		ReflectionUtils.setVariableValueInObject(mojo, "outputDirectory", tmp.getRoot());
		return mojo;
	}

	private File file(String path) {
		return new File(tmp.getRoot(), path);
	}

	/**
	 * With the defaults, both sources, the nested one included, are compiled beside themselves and
	 * then removed.
	 */
	@Test
	public void compilesLessFilesInPlaceAndDeletesThem() throws Exception {
		mojo("a.less", "@c: #ff0000;\na {\n  color: @c;\n  margin: 0px;\n}\n", "sub/b.less", "b { i { top: 1px; } }\n")
				.execute();
		assertEquals("a{color:red;margin:0}", FileUtils.fileRead(file("a.css"), "UTF-8"));
		assertEquals("b i{top:1px}", FileUtils.fileRead(file("sub/b.css"), "UTF-8"));
		assertFalse(file("a.less").exists());
		assertFalse(file("sub/b.less").exists());
	}

	@Test
	public void filesetSelectsFilesAndSourcesCanBeKept() throws Exception {
		LessProcessingMojo mojo = mojo("a.less", "a { top: 1px; }", "sub/b.less", "b { top: 1px; }");
		PatternSet fileset = new PatternSet();
		fileset.addInclude("**/*.less");
		fileset.addExclude("sub/**");
		ReflectionUtils.setVariableValueInObject(mojo, "fileset", fileset);
		// Keeps a.less after compilation, as the last assertion checks.
		ReflectionUtils.setVariableValueInObject(mojo, "deleteLessFiles", Boolean.FALSE);
		mojo.execute();
		assertEquals("a{top:1px}", FileUtils.fileRead(file("a.css"), "UTF-8"));
		assertFalse(file("sub/b.css").exists());
		assertTrue(file("a.less").exists());
	}

	@Test
	public void compileErrorNamesTheFileAndKeepsIt() throws Exception {
		try {
			// The undefined variable makes compilation fail.
			mojo("bad.less", "a { color: @undefined; }").execute();
			fail();
		} catch (MojoExecutionException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("bad.less"));
		}
		// A source that fails to compile is not deleted.
		assertTrue(file("bad.less").exists());
	}
}
