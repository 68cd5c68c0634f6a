/*
 * Checks RNCBHeader against a hand-built header: the stream job must return 36 header bytes
 * followed by the unchanged body, the path job must save those same bytes as <name>.rncb, and a
 * missing input must throw without creating that file. TemporaryFolder gives each test its own
 * directory.
 */
package jp.co.velralio.pjs.pcscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RNCBHeaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 300 bytes, 0x00-0xff and again: total 336 = 0x0150 spans two length bytes
	private static byte[] body() {
		byte[] body = new byte[300];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		return body;
	}

	private static byte[] fromStream(byte[] body) throws IOException {
		ByteArrayOutputStream byte_os = new ByteArrayOutputStream();
		byte_os.write(body);
		return new RNCBHeader().createRNCBHeader(byte_os);
	}

	@Test
	public void streamJobPutsHeaderBeforeBody() throws IOException {
		byte[] body = body();
		byte[] out = fromStream(body);

		// The expected header has the high length byte at 2, the low at 3, eight ASCII tag bytes
		// at 4-11 and 36 at byte 35, with every other byte zero.
		byte[] header = new byte[36];
		header[2] = 0x01;
		header[3] = 0x50;
		System.arraycopy("rncbjpeg".getBytes("US-ASCII"), 0, header, 4, 8);
		header[35] = 36;
		assertArrayEquals(header, Arrays.copyOfRange(out, 0, 36));
		assertArrayEquals(body, Arrays.copyOfRange(out, 36, out.length));
	}

	@Test
	public void fileJobSavesSameBytesAsStreamJob() throws IOException {
		byte[] body = body();
		File in = tmp.newFile("screen.jpg");
		Files.write(in.toPath(), body);

		new RNCBHeader().createRNCBHeader(in.getPath());

		byte[] saved = Files.readAllBytes(new File(in.getPath() + ".rncb").toPath());
		// Comparing against the stream job ties the jobs together, so the header layout is pinned
		// only by the first test.
		assertArrayEquals(fromStream(body), saved);
	}

	@Test
	public void missingFileThrowsAndWritesNothing() {
		String missing = new File(tmp.getRoot(), "missing.jpg").getPath();

		assertThrows(IOException.class, () -> new RNCBHeader().createRNCBHeader(missing));
		assertFalse(new File(missing + ".rncb").exists());
	}
}
