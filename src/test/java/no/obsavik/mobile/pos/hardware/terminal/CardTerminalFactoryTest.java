package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.obsavik.mobile.pos.db.DbAPI;

/**
 * The terminal framework: the configs stored in the database each give one terminal, of the
 * class the provider names; a config whose provider or connection type is unknown is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTerminalFactoryTest {

    @Before
    public void newFactory() {
        // The factory is a singleton. Clearing it makes getInstance build a new one from the
        // configs saved in this test, not from an earlier test's.
        CardTerminalFactory.instance = null;
    }

    private static String config(String name, String type, String provider) {
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName(name);
        config.setType(type);
        config.setProvider(provider);
        // The ADDITIONAL property is checked below to show it reaches the terminal's config.
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.ADDITIONAL, "affiliate"));
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        return config.getUuid();
    }

    @Test
    public void oneTerminalPerStoredConfigOfTheProvidersClass() throws Exception {
        String sumUp = config("Phone", "SERVICE", "SUMUP");
        // Lower-case type and provider still give a terminal, so both are matched regardless of
        // case.
        String pim = config("Counter", "network", "solralio");
        String unknownProvider = config("Old", "NETWORK", "ACME");
        String unknownType = config("Cable", "USB", "SUMUP");

        CardTerminalFactory factory = CardTerminalFactory.getInstance();

        // Four configs are stored, and only two give terminals: the ACME provider and the USB type
        // are left out.
        assertEquals(2, factory.getCardTerminals().size());
        assertTrue(factory.getCardTerminal(sumUp) instanceof SumUpTerminal);
        assertTrue(factory.getCardTerminal(pim) instanceof SolralioPim);
        assertEquals("Counter", factory.getCardTerminal(pim).getConfig().getName());
        assertEquals("affiliate", factory.getCardTerminal(sumUp).getConfig().getConnectionProperties().get(CardTerminalProperty.ADDITIONAL));
        assertNull(factory.getCardTerminal(unknownProvider));
        assertNull(factory.getCardTerminal(unknownType));

        // a config added later joins the running factory
        String later = config("Second phone", "SERVICE", "SUMUP");
        // addCardTerminal takes the uuid of a config that is already saved; getInstance returns
        // the same factory, now holding three terminals.
        factory.addCardTerminal(later);
        assertEquals(3, CardTerminalFactory.getInstance().getCardTerminals().size());
    }
}
