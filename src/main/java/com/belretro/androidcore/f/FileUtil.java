/*
 * File helpers that print stack traces instead of throwing on I/O errors. readFile returns UTF-8
 * text with each line ended by \n. appendFile adds UTF-8 text to the end of a file. writeFile
 * copies a stream into a file it replaces and returns whether the copy finished.
 */
package com.belretro.androidcore.f;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

public final class FileUtil {
	public static String readFile(String filepath) {
		String line = "";
		StringBuilder sb = new StringBuilder();
		// try-with-resources closes the reader chain even on failure. A missing file yields an
		// empty string, and a read error partway returns the lines read so far.
		try (InputStream is = new FileInputStream(filepath);
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr)) {
			// readLine strips \r\n, \n or \r, and a \n follows every line, so "a\r\nb" becomes
			// "a\nb\n".
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static void appendFile(String filepath, String content) {
		Writer writer =null;
		try {
			// Append mode creates the file if it is absent, but the parent directory must already
			// exist.
			writer = new OutputStreamWriter(new FileOutputStream(new File(filepath),true), Charset.forName("UTF-8"));
            writer.write(content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file even when write throws.
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Copies move through a 4096-byte chunk.
	 */
	private static int BUFFER_SIZE = 1024*4;
	public static boolean writeFile(String filePath, InputStream inputStream)
    {
        // A null stream or blank path returns false without touching the disk.
        if (inputStream != null && !CommonUtil.isBlank(filePath))
        {
        	OutputStream outputStream = null;
        	try {
            	File file = new File(filePath);
            	// false truncates any existing file, so a copy that fails partway leaves a partial
            	// file.
            	outputStream = new FileOutputStream(file,false);
            	byte[] buffer = new byte[BUFFER_SIZE];
            	int len = -1;
                while ((len = inputStream.read(buffer)) != -1 )
                {
                	outputStream.write(buffer, 0, len);
                }
                // Only outputStream is closed here; inputStream is left open for the caller.
                outputStream.flush();
                return true;
			}  catch (Exception e) {
				e.printStackTrace();
			}finally
			{
	            try {
					if (outputStream!= null)
						outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
        return false;
    }
}
