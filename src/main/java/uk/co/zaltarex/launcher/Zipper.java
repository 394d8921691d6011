package uk.co.zaltarex.launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs usage.csv for the office server and unpacks the zips it sends back.
 */
public class Zipper {

	static final String USAGE_ENTRY = "usage.csv";

	/**
	 * Writes everything in input as the one entry usage.csv of the zip written to output. Both
	 * streams are closed.
	 */
	public static void zip(FileOutputStream output, FileInputStream input) {
		try {
			ZipOutputStream zipOutput = new ZipOutputStream(output);
			try {
				zipOutput.putNextEntry(new ZipEntry(USAGE_ENTRY));
				byte[] buffer = new byte[8000];
				int count;
				while ((count = input.read(buffer)) != -1) {
					zipOutput.write(buffer, 0, count);
				}
				zipOutput.closeEntry();
			} finally {
				zipOutput.close();
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unpacks each entry of the zip held in data into folder, under the entry's file name. An
	 * existing file of that name is overwritten in place.
	 */
	public static void unpackZip(ByteArrayOutputStream data, File folder) throws IOException {
		ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(data.toByteArray()));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8000];
			while ((entry = zipInput.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// Only the name is kept, so every entry lands in folder itself.
				FileOutputStream output = new FileOutputStream(new File(folder, new File(entry.getName()).getName()));
				try {
					int count;
					while ((count = zipInput.read(buffer)) != -1) {
						output.write(buffer, 0, count);
					}
				} finally {
					output.close();
				}
			}
		} finally {
			zipInput.close();
		}
	}
}
