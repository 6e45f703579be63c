/*
 * Stores one activation code in a file named by FILE_NAME under the app directory, and later
 * reports whether that file's first line is non-empty. saveActivationCode replaces any earlier
 * file. isActivation only reads, so it returns false until a save has happened.
 */
package com.belvilor.android.vertical_khair.ui.invite.handler;

import android.text.TextUtils;

import com.belvilor.android.framework.utils.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class InviteActivationHandler {

	private static final String FILE_NAME = "ac_code";
	
	public static void saveActivationCode(String code) {
		File file = new File(FileHelper.getAppDir() + FILE_NAME);
		if(file.exists()) {
			file.delete();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			// Errors are printed rather than thrown, so callers cannot tell whether the write
			// succeeded.
			writer.write(code);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean isActivation() {
		File file = new File(FileHelper.getAppDir() + FILE_NAME);
		boolean activation = false;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String code = reader.readLine();
			// TextUtils.isEmpty covers both an empty file, where readLine gives null, and a blank
			// first line.
			if(!TextUtils.isEmpty(code)) {
				activation = true;
			}
		} catch (Exception e) {
			// A missing file raises FileNotFoundException, which is caught here and leaves the
			// result false.
			e.printStackTrace();
		}
		return activation;
	}
}
