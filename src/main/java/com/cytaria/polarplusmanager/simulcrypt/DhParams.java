/*
 * Holds two int settings, prime and generator, which start at 23 and 2; clone returns a new
 * instance holding the same two values.
 */
package com.cytaria.polarplusmanager.simulcrypt;

public final class DhParams
{
    private int prime = 23;
    private int generator = 2;

    public final int getPrime()
    {
        return prime;
    }

    public final void setPrime(final int _prime)
    {
        prime = _prime;
    }

    public final int getGenerator()
    {
        return generator;
    }

    public final void setGenerator(final int _generator)
    {
        generator = _generator;
    }

    @Override
    public final DhParams clone()
    {
        // Both values are primitives, so the copy shares nothing with this object.
        DhParams clone = new DhParams();

        clone.setPrime(getPrime());
        clone.setGenerator(getGenerator());

        return clone;
    }
}
