package com.calbedor.idm.interact.agent;

import com.calbedor.idm.interact.protocol.ResponsePacket;

/**
 * A decoded IDS response and the key of the IDS node that answered.
 */
public class ResponseResult {

	private final ResponsePacket responsePacket;

	private final String nodeKey;

	public ResponseResult(ResponsePacket responsePacket, String nodeKey) {
		this.responsePacket = responsePacket;
		this.nodeKey = nodeKey;
	}

	public ResponsePacket getResponsePacket() {
		return responsePacket;
	}

	public String getNodeKey() {
		return nodeKey;
	}

	@Override
	public String toString() {
		return "ResponseResult[nodeKey=" + nodeKey + ", packet=" + responsePacket + "]";
	}
}
