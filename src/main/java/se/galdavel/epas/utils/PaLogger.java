/*
 * Creates one shared instance, built eagerly, that logs to Tracelog.txt. Log passes an empty id
 * string.
 */
package se.galdavel.epas.utils;

public class PaLogger extends LogBase {

    private static PaLogger inst = new PaLogger();

    protected PaLogger()
    {
        super("Tracelog.txt");
    }

    public static void Log(String arg) {inst.InternalLog(arg, "");}
}
