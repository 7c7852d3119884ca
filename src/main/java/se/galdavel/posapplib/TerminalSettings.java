package se.galdavel.posapplib;

/**
 * Where the payment service finds its hosts: the SSUD names the terminal, and each host is
 * "address:port".
 */
public class TerminalSettings {
    private String ssud;
    private String[] mainHosts;
    private String[] alternativeHosts;

    /**
     * The arrays are stored as given, so changing them later changes what initialise() sends.
     */
    public TerminalSettings(String ssud, String[] mainHosts, String[] alternativeHosts) {
        this.ssud = ssud;
        this.mainHosts = mainHosts;
        this.alternativeHosts = alternativeHosts;
    }

    String getSsud() { return ssud; }

    String[] getMainHosts() { return mainHosts; }

    String[] getAlternativeHosts() { return alternativeHosts; }
}
