package com.cytaria.polarplusmanager.userinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The texts the program shows when the licence check refuses to start it come from the bundle
 * ThemeManager loads, in English and (by fallback) Spanish.
 */
public class PolarPlusResourcesTest {

    private static final String BUNDLE = "com.cytaria.polarplusmanager.userinterface.PolarPlusResources";

    @Test
    public void licenceRefusalTextsExistForBothLanguages() {
        for (Locale locale : new Locale[] { new Locale("en", "US"), new Locale("es", "ES") }) {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale);
            assertNotNull(bundle.getString("InstallationCorruptedError"));
            assertNotNull(bundle.getString("Error"));
            String running = new MessageFormat(bundle.getString("ApplicationRunningErrorTemplate"))
                    .format(new Object[] { "POLARplus Manager", "8.4.1" });
            assertEquals("Another POLARplus Manager v8.4.1 is already running.", running);
        }
    }
}
