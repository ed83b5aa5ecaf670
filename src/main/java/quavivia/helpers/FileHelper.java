/*
 * Writes a string to a file in the named charset after creating any missing parent directories.
 * The writer replaces existing content and is closed by try-with-resources, and IOExceptions are
 * passed on unchanged.
 */
package quavivia.helpers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileHelper {

	public static void createFile(String filename, String content,
			String encoding) throws IOException {
		Path file = Paths.get(filename);
		Charset charset = Charset.forName(encoding);
		Files.createDirectories(file.getParent());
		try (BufferedWriter writer = Files.newBufferedWriter(file, charset)) {
			writer.write(content, 0, content.length());
		} catch (IOException exception) {
			throw exception;
		}
	}

}
