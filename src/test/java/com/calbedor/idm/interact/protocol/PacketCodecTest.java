/*
 * Builds RequestPacket and ResponsePacket frames with toBytes, checks header bytes at fixed
 * offsets, then parses them back through PacketUtil.parseFromBytes. The checks show that multibyte
 * UTF-8 text, the command, the error code and trailing empty fields all survive the round trip.
 */
package com.calbedor.idm.interact.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class PacketCodecTest {

	@Test
	public void requestFrameAndParseBack() throws Exception {
		String[] fields = { "ssoTokenCreateNew", "demoApp", "JSESSION1", "张三" };
		byte[] bytes = new RequestPacket((byte) 4, fields, "UTF-8").toBytes();

		// ByteBuffer reads big-endian by default, so the short at offset 6 is the high byte first.
		ByteBuffer head = ByteBuffer.wrap(bytes);
		// ISO-8859-1 maps each byte to one character, so the four magic bytes read back exactly.
		assertEquals("IPPI", new String(bytes, 0, 4, "ISO-8859-1"));
		assertEquals(2, head.get(4));
		// The length at offset 6 counts the body only: the whole frame less a 16-byte header.
		assertEquals(bytes.length - 16, head.getShort(6));
		assertEquals(0, head.get(8));
		assertEquals(4, head.get(11));
		// fields end with "\n\r"
		assertEquals('\n', bytes[bytes.length - 2]);
		assertEquals('\r', bytes[bytes.length - 1]);

		RequestPacket parsed = (RequestPacket) PacketUtil.parseFromBytes(bytes);
		assertEquals(4, parsed.getCommand());
		assertArrayEquals(fields, parsed.getAllData());
	}

	@Test
	public void responseCarriesCodeCommandAndUserProperties() {
		ResponsePacket reply = new ResponsePacket((byte) 1, new String[] { "JSESSION1", "userName:张三", "email:z@example.com" },
				(byte) 2, null);
		reply.setProcessCommand((byte) 1);
		byte[] bytes = reply.toBytes();
		// Offsets 8 and 15 hold the error code and the process command, both 1 here.
		assertEquals(1, bytes[8]);
		assertEquals(1, bytes[15]);

		ResponsePacket parsed = (ResponsePacket) PacketUtil.parseFromBytes(bytes);
		assertEquals(1, parsed.getErrCode());
		assertEquals(1, parsed.getProcessCommand());
		assertEquals(3, parsed.getDataCount());
		assertEquals("userName:张三", parsed.getData(1));
		assertTrue(parsed.toString().contains("[JSESSION1; userName:张三; email:z@example.com]"));
	}

	@Test
	public void trailingEmptyFieldsParseBack() throws Exception {
		// a login request whose source and verify code, the last two fields, are empty
		String[] fields = { "ssoTokenCreateNew", "demoApp", "JSESSION1", "alice", "alice123", "127.0.0.1", "", "" };
		// All eight fields, the two trailing empty ones included, must come back in place.
		RequestPacket parsed = (RequestPacket) PacketUtil.parseFromBytes(new RequestPacket((byte) 4, fields, "UTF-8").toBytes());
		assertArrayEquals(fields, parsed.getAllData());
	}
}
