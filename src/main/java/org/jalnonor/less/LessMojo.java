package org.jalnonor.less;

import com.yahoo.platform.yui.compressor.CssCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.codehaus.plexus.util.StringUtils;

/**
 * Base of the LESS goals: minifies the CSS files they compile.
 */
public abstract class LessMojo extends AbstractMojo {

	/**
	 * Rewrites the given CSS file in place with its minified form, without line breaks.
	 */
	protected void minify(File cssFile) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(cssFile), "UTF-8");
		CssCompressor compressor;
		try {
			compressor = new CssCompressor(reader);
		} finally {
			reader.close();
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(cssFile), "UTF-8");
		try {
			compressor.compress(writer, -1);
		} finally {
			writer.close();
		}
	}

	/**
	 * Joins the patterns with commas, as FileUtils.getFiles takes them; an empty list gives "".
	 */
	protected String getCommaSeparatedList(List<String> list) {
		return StringUtils.join(list.iterator(), ",");
	}

}
