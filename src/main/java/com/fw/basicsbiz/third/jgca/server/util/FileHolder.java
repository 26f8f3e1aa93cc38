package com.fw.basicsbiz.third.jgca.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Holds an upload source as a file name plus either a File or a stream supplied by the caller.
 */
public class FileHolder {
	private String filename;
	private File file;
	private InputStream is;

	public FileHolder(File file) {
		this.filename = file.getName();
		this.file = file;
	}
	public FileHolder(String filename, InputStream is) {
		this.filename = filename;
		this.is = is;
	}
	public InputStream getInputStream() throws FileNotFoundException {
		// For a File, every call opens a new stream that the caller must close. For a supplied
		// stream, every call returns the same instance, so it can be read only once.
		return is == null ? new FileInputStream(file) : is;
	}
	public String getFilename() {
		return filename;
	}
}
