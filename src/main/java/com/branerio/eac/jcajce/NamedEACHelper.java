/*
 * Creates key factories only from the provider registered under the name given at construction; an
 * unregistered name makes each call raise NoSuchProviderException.
 */
package com.branerio.eac.jcajce;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

class NamedEACHelper
    implements EACHelper
{
    private final String providerName;

    NamedEACHelper(String providerName)
    {
        this.providerName = providerName;
    }

    public KeyFactory createKeyFactory(String algorithm)
        throws NoSuchProviderException, NoSuchAlgorithmException
    {
        return KeyFactory.getInstance(algorithm, providerName);
    }
}
