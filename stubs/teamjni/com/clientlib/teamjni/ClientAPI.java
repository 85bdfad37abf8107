package com.clientlib.teamjni;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in of the native packet library. A packet is a 4-byte big-endian length of the rest,
 * a 4-byte big-endian type and the UTF-8 JSON body.
 */
public class ClientAPI {

	public static boolean onCreatePacket(OUT_REQUEST_DATA out, int type, String json) {
		byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
		out.mData = ByteBuffer.allocate(8 + body.length).putInt(4 + body.length).putInt(type).put(body).array();
		return true;
	}
}
