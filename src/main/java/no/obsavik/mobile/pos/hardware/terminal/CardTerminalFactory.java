/*
 * Builds a single shared registry of card terminal objects keyed by configuration uuid, filled
 * from every stored configuration when getInstance is first called. Each uuid goes through
 * addCardTerminal, which reloads that configuration, checks its connection type and provider, and
 * creates the terminal class that matches the provider. Callers then look terminals up by uuid or
 * list them all in insertion order.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException;

public class CardTerminalFactory {
    public static CardTerminalFactory instance;
    /**
     * LinkedHashMap keeps terminals in the order they were added, so getCardTerminals lists them
     * in configuration-key order.
     */
    private final Map<String, CardTerminal> cardTerminals = new LinkedHashMap<>();
    
    private CardTerminalFactory() {
        // Only the keys are used here; each configuration is reloaded by uuid inside
        // addCardTerminal.
        List<String> terminalUuids = new ArrayList<>(DbAPI.loadCardTerminalConfigs().keySet());
        for (String uuid : terminalUuids) {
            try {
                addCardTerminal(uuid);
            } catch (CardTerminalException e) {
                L.e(e);
            }
        }
    }
    
    public static CardTerminalFactory getInstance() {
        if (instance == null) {
            instance = new CardTerminalFactory();
        }
        
        return instance;
    }

    public CardTerminal getCardTerminal(String uuid) {
        return cardTerminals.get(uuid);
    }
    
    public List<CardTerminal> getCardTerminals() {
        // Returns a copy, so callers who change the list do not change the registry.
        return new ArrayList<>(cardTerminals.values());
    }
    
    public void addCardTerminal(String uuid) throws CardTerminalException {
        try {
            CardTerminalConfig cardTerminalConfig = DbAPI.loadCardTerminalConfig(uuid);
            
            if (cardTerminalConfig == null) {
                throw new CardTerminalException("Terminal configuration not found for uuid = " + uuid);
            }
            
            String type = cardTerminalConfig.getType();
            // The connection type is only validated here; the provider alone decides which class
            // is built.
            if (CardTerminalConnectionType.fromString(type) == null) {
                throw new CardTerminalException("Terminal connection type not found for uuid = " + uuid);
            }
            // For example, a provider string of "Solralio Vim" resolves to SOLRALIO_VIM and yields
            // a VimTerminal.
            CardTerminalProvider serviceProvider = CardTerminalProvider.fromString(
                    cardTerminalConfig.getProvider());
            
            if (serviceProvider == null) {
                throw new CardTerminalException("Terminal provider not found for uuid = " + uuid);
            }
            
            CardTerminal cardTerminal = null;
            
            switch (serviceProvider) {
                case NETS:
                    cardTerminal = new NetsTerminal(cardTerminalConfig);
                    break;
                
                case SOLRALIO:
                    cardTerminal = new SolralioPim(cardTerminalConfig);
                    break;
                
                case SOLRALIO_VIM:
                    cardTerminal = new VimTerminal(cardTerminalConfig);
                    break;
                
                case SOLRALIO_VIS:
                    cardTerminal = new VisTerminal(cardTerminalConfig);
                    break;
                
                case SUMUP:
                    cardTerminal = new SumUpTerminal(cardTerminalConfig);
                    break;

                case GALDAVEL:
                    cardTerminal = new GaldavelTerminal(cardTerminalConfig);
                    break;

                case GALDAVEL_EPAS:
                    cardTerminal = new GaldavelEpasTerminal(cardTerminalConfig);
                    break;

                case RENBEZA:
                    cardTerminal = new RenbeZaTerminal(cardTerminalConfig);
                    break;

                case RENBEZA_CLOUD:
                    cardTerminal = new RenbeZaCloudTerminal(cardTerminalConfig);
                    break;
                    
                default:
                    break;
            }

            // Putting an existing uuid replaces its terminal, so calling this again for the same
            // uuid reloads it.
            cardTerminals.put(uuid, cardTerminal);
        } catch (Exception e) {
            L.e(e);
        }
    }
}
