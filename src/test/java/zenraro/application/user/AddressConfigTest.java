/*
 * These tests cover AddressConfig. Pairs are added as text and read back by index. An IPv6 pair is
 * refused without changing the count. The name survives toBytes and the byte-array constructor.
 * clone copies the pairs and the server address, and returns null when no server address was set.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The general (IP) configuration: address pairs given as text, IPv4 only, kept by clone. */
public class AddressConfigTest {

    @Test
    public void textPairIsStoredInOrder() throws Exception {
        AddressConfig config = new AddressConfig();
        // Index 0 is the first pair added. getLocalHostAddress returns a pair's first string and
        // getRemoteHostAddress its second.
        config.addAddressPair("10.0.0.1", "255.255.255.0");
        config.addAddressPair("192.168.1.20", "255.255.0.0");
        assertEquals(2, config.getAddressCount());
        assertEquals("10.0.0.1", config.getLocalHostAddress(0));
        assertEquals("255.255.0.0", config.getRemoteHostAddress(1));
    }

    @Test
    public void ipv6PairIsRefused() throws Exception {
        AddressConfig config = new AddressConfig();
        try {
            config.addAddressPair("::1", "255.255.255.0");
            fail("an IPv6 address must be refused");
        } catch (Exception expected) {
            // refused
        }
        // The refusal must leave no partial entry behind.
        assertEquals(0, config.getAddressCount());
    }

    @Test
    public void multiByteNameSurvivesTheRecord() throws Exception {
        // the record carries the name in the default charset, so the expected text goes through it too
        String name = new String("Café Señal".getBytes());
        AddressConfig config = new AddressConfig();
        config.addAddressPair("10.0.0.1", "255.255.255.0");
        // Pairs and a server address are set as in the clone test, so toBytes works on a filled
        // record, and only the name is compared afterwards.
        config.setServerAddress(java.net.InetAddress.getByName("10.0.0.254"));
        config.setName(name);
        assertEquals(name, new AddressConfig(config.toBytes()).getName());
    }

    @Test
    public void cloneKeepsThePairs() throws Exception {
        AddressConfig config = new AddressConfig();
        config.addAddressPair("10.1.2.3", "255.0.0.0");
        config.setServerAddress(java.net.InetAddress.getByName("10.1.2.254"));
        // clone is declared to return AddressConfig, so no cast is needed, and the copy is checked
        // field by field against the values set above.
        AddressConfig copy = config.clone();
        assertEquals(1, copy.getAddressCount());
        assertEquals("10.1.2.3", copy.getLocalHostAddress(0));
        assertEquals("255.0.0.0", copy.getRemoteHostAddress(0));
        assertEquals("10.1.2.254", copy.getServerHostAddress());
    }

    @Test
    public void cloneWithoutServerAddressFails() throws Exception {
        // setServerAddress refuses null, so a config without one does not clone
        AddressConfig config = new AddressConfig();
        config.addAddressPair("10.1.2.3", "255.0.0.0");
        org.junit.Assert.assertNull(config.clone());
    }
}
