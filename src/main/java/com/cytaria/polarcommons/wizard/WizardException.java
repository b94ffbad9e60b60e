package com.cytaria.polarcommons.wizard;

/**
 * Thrown to indicate a wizard error ( f.e. a try to navigate to a non-existing page )
 *
 */
public final class WizardException extends RuntimeException {

}
