package ch.e2e.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtilities {

	/**
	 * Copies all bytes of the input stream to the output stream.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Neither stream is closed; both remain the caller's to close.
		in.transferTo(out);
	}
}
