/*
 * Abstracts how a key factory is obtained for an algorithm name, so implementations choose which
 * provider supplies it.
 */
package com.branerio.eac.jcajce;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

interface EACHelper
{
    KeyFactory createKeyFactory(String algorithm)
            throws NoSuchProviderException, NoSuchAlgorithmException;
}
