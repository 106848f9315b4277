/*
 * Writes a temporary zip holding two empty entries, one with a non-ASCII name inside a folder. It
 * checks that Utils.getEntriesNames returns the full entry names, folder part included, in the
 * order they were written.
 */
package com.norvemex.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void aZipListsItsEntriesUnderTheirOwnNames() throws Exception {
		File zip = File.createTempFile("bells", ".zip");
		zip.deleteOnExit();
		// try-with-resources closes the stream, which completes the zip file before it is read
		// back.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("铃声/爱的小夜曲.mp3"));
			out.closeEntry();
			out.putNextEntry(new ZipEntry("readme.txt"));
			out.closeEntry();
		}
		assertEquals(Arrays.asList("铃声/爱的小夜曲.mp3", "readme.txt"), Utils.getEntriesNames(zip));
	}
}
