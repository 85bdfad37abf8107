package com.clientlib.teamjni;

/**
 * Stand-in of the native packet library: holds one built packet.
 */
public class OUT_REQUEST_DATA {

	byte[] mData;

	public byte[] GetByteBufferBytes() {
		return mData;
	}
}
