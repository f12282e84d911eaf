/*
 * Saves and reads whole text files by name in the app's private file storage.
 */
package com.fentadex.oldnoble.db;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileService {
	
	private Context context;

	public FileService(Context context){
		this.context=context;
	}
	/**
	 * Replaces any existing file of that name, encoding the text with the platform default
	 * charset.
	 */
	public void save(String filename,String content) throws Exception{
		FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			outputStream.write(content.getBytes());
		} finally {
			outputStream.close();
		}
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns -1, then decodes with the default charset; a
	 * missing file makes openFileInput throw.
	 */
	public String get(String filename) throws Exception{
		FileInputStream inputSteam=context.openFileInput(filename);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputSteam.read(buffer)) != -1){
            outputStream.write(buffer, 0, len);
        }
        inputSteam.close();
        return new String(outputStream.toByteArray());
	}
}
