/*
 * Declares an empty final class that has no fields or methods.
 */
package com.cytaria.polarcommons.albala;

public final class Tle3100Defaults {
}
