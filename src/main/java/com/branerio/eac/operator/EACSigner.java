package com.branerio.eac.operator;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.io.OutputStream;

/**
 * Callers write all data to getOutputStream before calling getSignature, which signs only what has
 * been written.
 */
public interface EACSigner
{
    /**
     * Return the identity of the signature.
     *
     * @return the usage identifier.
     */
    ASN1ObjectIdentifier getUsageIdentifier();

    /**
     * Return an OutputStream that accumulates the data to be signed.
     *
     * @return an OutputStream for accumulating the data to be signed.
     */
    OutputStream getOutputStream();

    /**
     * Return the signature in raw form.
     *
     * @return byte encoding of the signature.
     */
    byte[] getSignature();
}
