/*
 * Compiles each .less file under src/main/less, resolved against the project base directory, into
 * a CSS file at the same relative path under the output directory, then hands each CSS file to the
 * inherited minify. Before compiling, the output directory is added to the project as a resource
 * that includes everything. If src/main/less is not a directory, nothing is compiled and no
 * resource is added. The first compile or minify failure stops the run with a
 * MojoExecutionException.
 */
package org.jalnonor.less;

import com.asual.lesscss.LessEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.maven.model.Resource;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.FileUtils;

/**
 * Compiles Less files found in src/main/less into minified CSS files and registers the output directory as resource.
 *
 * @goal publish-less
 * @phase generate-resources
 */
public class LessGenerationMojo extends LessMojo {

	public static final String SRC_MAIN_LESS = "src/main/less";

	/**
	 * @parameter default-value="${project}"
	 * @required
	 */
	private MavenProject project;

	/**
	 * @parameter expression="${project.build.outputDirectory}"
	 */
	private File outputDirectory;

	@Override
	public void execute() throws MojoExecutionException, MojoFailureException {
		outputDirectory = getAbsolutePath(outputDirectory);

		File lessDir = getAbsolutePath(new File(SRC_MAIN_LESS));

		if (lessDir.isDirectory()) {
			List<File> lessFiles = new ArrayList<File>();

			Resource resource = new Resource();
			resource.setDirectory(outputDirectory.getPath());
			resource.setIncludes(Arrays.asList(new String[] { "**" }));
			resource.setExcludes(new ArrayList<String>());
			project.addResource(resource);

			try {
				lessFiles = FileUtils.getFiles(lessDir, "**/*.less", "");
			} catch (IOException e) {
				throw new MojoExecutionException("Could not figure out less files from " + SRC_MAIN_LESS, e);
			}

			for (File lessFile : lessFiles) {
				String lessFilePath = lessFile.getPath();

				// path relative to src/main/less, e.g. css/myFile.css
				String cssFileLocation = lessFilePath.substring(lessDir.getPath().length(),
						lessFilePath.length() - ".less".length())
						+ ".css";

				// The relative part keeps its leading separator, e.g. less dir /p/src/main/less
				// and file /p/src/main/less/css/a.less give /css/a.css, and File(parent, child)
				// still places it under outputDirectory.
				File cssFile = new File(outputDirectory, cssFileLocation);

				// mkdirs creates every missing parent level, so nested folders such as css/sub
				// exist before the engine writes the file.
				if (!cssFile.getParentFile().exists()) {
					cssFile.getParentFile().mkdirs();
				}

				getLog().info("Compiling LESS file " + lessFile.getPath() + " into " + cssFile.getPath());
				try {
					LessEngine engine = new LessEngine();
					engine.compile(lessFile, cssFile);
				} catch (Exception e) {
					throw new MojoExecutionException("Could not compile LESS file " + lessFile.getPath(), e);
				}
				try {
					minify(cssFile);
				} catch (IOException e) {
					throw new MojoExecutionException("Could not minify css file " + cssFile.getPath(), e);
				}
			}
			// Reached only when every file compiled and minified.
			getLog().info("Compiled " + lessFiles.size() + " .less files.");
		}
	}

	/**
	 * Resolves a relative path against the project base directory; null and absolute paths come
	 * back unchanged.
	 */
	protected File getAbsolutePath(File f) {
		if (f == null || f.isAbsolute()) {
			return f;
		} else {
			return new File(project.getBasedir().getAbsolutePath(), f.getPath());
		}
	}

}
