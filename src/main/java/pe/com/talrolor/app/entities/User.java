/*
 * Holds the signed-in user's code and feature flags, with getters only. The values are therefore
 * filled from outside, for example by Global.setUser from the login JSON. Advanced uses the cv
 * flags to show or hide each filter.
 */
package pe.com.talrolor.app.entities;

/**
 * The signed-in user, as the server's login answer names its members.
 */
public class User {
    /**
     * Sent as the user key in the "inicio" and "cierre" session events.
     */
    private String codigo;
    private boolean hasSorteos, distribuidorAutorizado, hasWorkshops;
    private boolean cvUso, cvTipo, cvLinea, cvImpDir, cvNuevo;

    public String getCodigo() { return codigo; }

    public boolean isHasSorteos() { return hasSorteos; }
    public boolean isDistribuidorAutorizado() { return distribuidorAutorizado; }
    public boolean isHasWorkshops() { return hasWorkshops; }

    public boolean isCvUso() { return cvUso; }
    public boolean isCvTipo() { return cvTipo; }
    public boolean isCvLinea() { return cvLinea; }
    public boolean isCvImpDir() { return cvImpDir; }
    public boolean isCvNuevo() { return cvNuevo; }
}
