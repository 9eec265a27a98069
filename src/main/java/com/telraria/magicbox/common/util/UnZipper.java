/*
 * Extracts every entry of a zip archive into a target directory, skipping entries whose resolved
 * path falls outside it. The constructor takes the archive and target paths, and unzip does the
 * whole job in one call. It returns true on success, or prints the exception and returns false.
 * Files already on disk are left untouched rather than overwritten.
 */
package com.telraria.magicbox.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipper {
	private String zipFilePath;
	private String dataPath;

	/**
	 * path is joined to each entry name by plain string concatenation, so it must end with a
	 * separator. For example, "/data/app/" plus "img/a.png" gives "/data/app/img/a.png".
	 */
	public UnZipper(String zipFile, String path) {
		zipFilePath = zipFile;
		dataPath = path;
	}

	public boolean unzip() {
		try {
			System.out.println("Zip file :" + zipFilePath + " , DataPath :"
					+ dataPath);
			ZipFile zipFile = new ZipFile(zipFilePath);
			try {
			// The canonical form resolves symbolic links and "..", so the containment check
			// compares real paths.
			File baseDir = new File(dataPath).getCanonicalFile();
			for (Enumeration<?> e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				String entryName = entry.getName();
				// Entries such as "../x.txt" that resolve outside the base are skipped silently
				// rather than treated as an error.
				if (!isWithinBase(baseDir, entryName)) {
					continue;
				}
				if (entry.isDirectory()) {
					File extractedFile = new File(dataPath + entryName);
					if (!extractedFile.exists()) {
						extractedFile.mkdirs();
					}
				} else {
					File extractedFile = new File(dataPath + entryName);
					// An existing file is kept as is, so rerunning unzip over the same folder
					// writes only the entries still missing.
					if (!extractedFile.exists()) {
						InputStream in = null;
						int len = 0;
						// Parent folders are created first because FileOutputStream does not
						// create missing directories. For "a/b/c.txt", the folder "a/b/" is made.
						if (entryName.contains("/")) {
							String parentFolderName = entryName.substring(0,
									entryName.lastIndexOf('/')) + "/";
							File extractedFolder = new File(dataPath
									+ parentFolderName);
							if (!extractedFolder.exists()) {
								extractedFolder.mkdirs();
							}
						}
						FileOutputStream out = new FileOutputStream(
								extractedFile);
						try {
							in = zipFile.getInputStream(entry);
							// Copies in 1024-byte chunks until read returns -1 at the end of the
							// entry.
							byte buf[] = new byte[1024];
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
						} finally {
							// The nested finally closes the output even if closing the input
							// throws.
							try {
								if (in != null) {
									in.close();
								}
							} finally {
								out.close();
							}
						}
					}
				}
			}
			} finally {
				// The archive is closed on every path. After a mid-extraction failure the
				// exception reaches the outer catch and unzip returns false, leaving files already
				// written in place.
				zipFile.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when the entry resolves to the base itself or to a path under it. A separator is
	 * appended before startsWith so that, with base /data/app, /data/apple/x is rejected while
	 * /data/app/x is accepted.
	 */
	private static boolean isWithinBase(File baseDir, String entryName) throws IOException {
		String basePath = baseDir.getPath();
		String targetPath = new File(baseDir, entryName).getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
}
