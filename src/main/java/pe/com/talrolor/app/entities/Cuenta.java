package pe.com.talrolor.app.entities;

/**
 * A bank account to pay into; logo is the local path of the bank's logo.
 */
public class Cuenta {
    private final String cuenta, logo;

    public Cuenta(String cuenta, String logo) {
        this.cuenta = cuenta;
        this.logo = logo;
    }

    public String getCuenta() { return cuenta; }
    public String getLogo() { return logo; }
}
