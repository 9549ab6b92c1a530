/*
 * Supplies signature engines by algorithm name from the JCA default provider lookup, overriding
 * the helper's factory method.
 */
package com.branerio.eac.operator.jcajce;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

class DefaultEACHelper extends EACHelper
{
    @Override
    protected Signature createSignature(String algorithm) throws NoSuchAlgorithmException
    {
        return Signature.getInstance(algorithm);
    }
}
