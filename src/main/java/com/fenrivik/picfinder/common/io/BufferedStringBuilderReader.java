package com.fenrivik.picfinder.common.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads text line by line like BufferedReader, but gives each line as a StringBuilder, so that very
 * long lines (whole result pages) are not copied again. A line ends at '\n', '\r' or "\r\n", which
 * are left out.
 */
public class BufferedStringBuilderReader implements Closeable {
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private final Reader mReader;
	private final char[] mBuffer;
	private int mPos = 0;
	private int mEnd = 0;
	private boolean mSkipLf = false;

	public BufferedStringBuilderReader(Reader reader) {
		this(reader, DEFAULT_BUFFER_SIZE);
	}

	public BufferedStringBuilderReader(Reader reader, int bufferSize) {
		mReader = reader;
		mBuffer = new char[bufferSize];
	}

	/**
	 * @return the next line without its terminator, or null at the end of the text.
	 */
	public StringBuilder readLine() throws IOException {
		StringBuilder line = null;
		while (true) {
			if (mPos >= mEnd) {
				mEnd = mReader.read(mBuffer, 0, mBuffer.length);
				mPos = 0;
				if (mEnd <= 0) {
					mEnd = 0;
					return line;
				}
			}
			if (mSkipLf && mBuffer[mPos] == '\n') {
				mPos++;
				mSkipLf = false;
				continue;
			}
			mSkipLf = false;
			if (line == null) {
				line = new StringBuilder();
			}
			int start = mPos;
			while (mPos < mEnd && mBuffer[mPos] != '\n' && mBuffer[mPos] != '\r') {
				mPos++;
			}
			line.append(mBuffer, start, mPos - start);
			if (mPos < mEnd) {
				mSkipLf = mBuffer[mPos] == '\r';
				mPos++;
				return line;
			}
		}
	}

	@Override
	public void close() throws IOException {
		mReader.close();
	}
}
