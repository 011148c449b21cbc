/*
 * Builds one 120×160 solid grey PNG when the class loads: unfiltered RGB scanlines are deflated
 * and wrapped in IHDR, IDAT and IEND chunks, each with a CRC32. reply() returns those same bytes
 * for every image request.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in for the app's backend servers: the plain placeholder picture every image
 * the app loads gets (a small solid grey PNG, written here without any imaging library).
 */
final class Placeholder {
	private static final int WIDTH = 120;
	private static final int HEIGHT = 160;
	private static final int RGB = 0xB0B4BA;
	private static final byte[] PNG = solidPng(WIDTH, HEIGHT, RGB);

	private Placeholder() {
	}

	static boolean isImage(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
				|| p.endsWith(".bmp") || p.endsWith(".webp");
	}

	static Reply reply() {
		return new Reply(200, "image/png", PNG);
	}

	static byte[] solidPng(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16 & 0xFF);
					raw.write(rgb >> 8 & 0xFF);
					raw.write(rgb & 0xFF);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				raw.writeTo(d);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
			chunk(png, "IHDR", ihdr.toByteArray());
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}
}
