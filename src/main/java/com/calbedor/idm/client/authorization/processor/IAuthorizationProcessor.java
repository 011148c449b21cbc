package com.calbedor.idm.client.authorization.processor;

import com.calbedor.idm.client.actor.ActorException;

/**
 * Handles one command of the authorization service: takes the request XML, returns the reply XML
 * (or null when there is nothing to reply).
 */
public interface IAuthorizationProcessor {

	public String process(String data) throws ActorException;
}
