package com.calbedor.idm.saml.sp.transporter;

/**
 * Base of the transporters that carry SSO requests to the IDS.
 */
public abstract class TransporterBase implements ITransporter {

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getName() + "]";
	}
}
