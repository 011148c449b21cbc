package com.calbedor.idm.interact.agent;

/**
 * Raw response bytes of one exchange with the IDS and the key of the IDS node that answered.
 */
public class TransferResult {

	private byte[] bytes;

	private String nodeKey;

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getNodeKey() {
		return nodeKey;
	}

	public void setNodeKey(String nodeKey) {
		this.nodeKey = nodeKey;
	}

	@Override
	public String toString() {
		return "TransferResult[nodeKey=" + nodeKey + ", bytes=" + (bytes == null ? "null" : bytes.length + " bytes") + "]";
	}
}
