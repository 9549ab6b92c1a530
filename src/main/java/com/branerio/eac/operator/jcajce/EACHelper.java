package com.branerio.eac.operator.jcajce;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

abstract class EACHelper
{
    protected abstract Signature createSignature(String algorithm) throws NoSuchAlgorithmException;
}
