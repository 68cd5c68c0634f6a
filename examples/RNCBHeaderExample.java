import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.velralio.pjs.pcscreen.RNCBHeader;

/**
 * Saves <file>.rncb with the file job, then runs the stream job on the same
 * bytes and prints the returned length and the 36 header bytes in hex.
 */
public class RNCBHeaderExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -cp target/classes examples/RNCBHeaderExample.java <file>");
			System.exit(2);
		}
		RNCBHeader header = new RNCBHeader();

		header.createRNCBHeader(args[0]);
		System.out.println("saved " + args[0] + ".rncb");

		ByteArrayOutputStream byte_os = new ByteArrayOutputStream();
		// The stream job takes a ByteArrayOutputStream, so the whole file is read into memory
		// first; out holds the header and then the body.
		byte_os.write(Files.readAllBytes(Paths.get(args[0])));
		byte[] out = header.createRNCBHeader(byte_os);
		System.out.println("length " + out.length);

		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 36; i++) {
			hex.append(String.format("%02x ", out[i]));
		}
		System.out.println("header " + hex.toString().trim());
	}
}
