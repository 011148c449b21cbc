/*
 * Exception the actor callbacks declare for failures, carrying a message and optionally a cause.
 */
package com.calbedor.idm.client.actor;

import com.calbedor.idm.exception.nest.NestableRuntimeException;

public class ActorException extends NestableRuntimeException {
    private static final long serialVersionUID = 7493202965144349263L;

    public ActorException(String msg) {
        super(msg);
    }

    public ActorException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ActorException(Throwable cause) {
        // The cause's toString becomes the message, so the cause must not be null.
        super(cause.toString(), cause);
    }
}
