package pe.com.talrolor.app;

/**
 * The current collection, as loaded at start-up.
 */
public class Coleccion {
    public static String colTitle;
}
