package org.jalnonor.less;

import com.asual.lesscss.LessEngine;
import com.asual.lesscss.LessException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.maven.model.PatternSet;
import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.util.FileUtils;

/**
 * Compiles Less files into CSS files AND compress (minify) result css file. Compiled
 * and minified files are written next to the original Less files, which may then be deleted.
 * 
 * @goal process-less
 * @phase process-resources
 */
public class LessProcessingMojo extends LessMojo {

	/**
	 * @parameter expression="${project.build.outputDirectory}"
	 * @required
	 */
	private File outputDirectory;

	/**
	 * Should the source less files be deleted after compilation, before packaging?
	 * 
	 * @parameter default-value="true"
	 * @optional
	 */
	private boolean deleteLessFiles = true;

	/**
	 * Which files in the output directory should be compiled; all *.less files if not set.
	 * 
	 * @parameter
	 */
	private PatternSet fileset;

	/**
	 * Works on .less files already in the output directory, so original sources are never touched.
	 */
	@Override
	public void execute() throws MojoExecutionException {
		List<File> lessFiles;
		try {
			if (fileset != null) {
				lessFiles = FileUtils.getFiles(outputDirectory, getCommaSeparatedList(fileset.getIncludes()),
						getCommaSeparatedList(fileset.getExcludes()));
			} else {
				lessFiles = FileUtils.getFiles(outputDirectory, "**/*.less", "");
			}
		} catch (IOException e) {
			throw new MojoExecutionException("Could not figure out which files to include/exclude", e);
		}

        for (File lessFile : lessFiles) {
        	String lessFilePath = lessFile.getPath();
        	// The CSS file sits next to its source. For example, out/a/b.less becomes out/a/b.css.
        	String cssFileLocation = lessFilePath.substring(0, lessFilePath.length() - ".less".length()) + ".css";
        	File cssFile = new File(cssFileLocation);
        	
			if (!cssFile.getParentFile().exists()) {
				cssFile.getParentFile().mkdirs();
			}

			getLog().info("Compiling LESS file " + lessFile.getPath() + " into " + cssFile.getPath());
			// A LessException or an IOException is wrapped here. Other exceptions propagate unchanged.
			try {
				LessEngine engine = new LessEngine();
				engine.compile(lessFile, cssFile);
			} catch (LessException e) {
				throw new MojoExecutionException("Could not compile LESS file " + lessFile.getPath(), e);
			} catch (IOException e) {
				throw new MojoExecutionException("Could not compile LESS file " + lessFile.getPath(), e);
			}
			try {
				minify(cssFile);
			} catch(IOException e) {
				throw new MojoExecutionException("Could not minify css file " + cssFile.getPath(), e);
			}
			
			// Deletion happens only after compilation and minification both succeed, because any
			// failure throws first.
			if (deleteLessFiles) {
				lessFile.delete();
			}
        }
        getLog().info("Compiled " + lessFiles.size() + " .less files.");
	}
}
