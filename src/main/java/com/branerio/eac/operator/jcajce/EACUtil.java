/*
 * Declares an empty package-private class with no members.
 */
package com.branerio.eac.operator.jcajce;

class EACUtil
{
}
