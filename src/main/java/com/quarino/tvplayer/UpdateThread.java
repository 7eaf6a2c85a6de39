/*
 * Copies the file at downloadUrl to apkFileName under sdCard/apkPath on its own thread, reading
 * 4096-byte chunks until the stream ends.
 */
package com.quarino.tvplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new version of the app into <sdCard>/<apkPath>/<apkFileName>.
 */
final class UpdateThread extends Thread {
	private final String apkFileName, apkPath, sdCard, downloadUrl;

	UpdateThread(String apkFileName, String apkPath, String sdCard, String downloadUrl) {
		this.apkFileName = apkFileName;
		this.apkPath = apkPath;
		this.sdCard = sdCard;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public final void run() {
		File dir = new File(sdCard, apkPath);
		// Creates any missing folders; a folder that already exists is left as it is.
		dir.mkdirs();
		try {
			InputStream in = new URL(downloadUrl).openStream();
			OutputStream out = new FileOutputStream(new File(dir, apkFileName));
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 at the end of the stream, and only the bytes actually read are
			// written.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
