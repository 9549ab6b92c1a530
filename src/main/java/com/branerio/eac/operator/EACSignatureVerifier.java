package com.branerio.eac.operator;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.io.OutputStream;

/**
 * Data is written to getOutputStream first; verify then checks the signature against everything
 * written so far.
 */
public interface EACSignatureVerifier
{
    /**
     * Return the identity of the signature.
     * 
     * @return the usage identifier.
     */
    ASN1ObjectIdentifier getUsageIdentifier();
    
    /**
     * Return an OutputStream that accumulates the data whose signature is to be verified.
     * 
     * @return an OutputStream for accumulating the data to be verified.
     */
    OutputStream getOutputStream();
    
    /**
     * Verify the passed in signature against the accumulated data.
     * 
     * @param expected the signature to check.
     * @return true if the signature verifies, false otherwise.
     */
    boolean verify(byte[] expected);
}
