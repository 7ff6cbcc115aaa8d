package pe.com.talrolor.app.entities;

import java.util.ArrayList;

/**
 * Mutable data holder for a design with its description, flags and articles. importacionDirecta
 * can be set but has no getter here.
 */
public class Diseno {
    private String descripcion;
    private boolean nuevo, importacionDirecta;
    /**
     * Held by reference: setArticulos keeps the list it is given, and getArticulos returns that
     * same list, so changes made through either are shared.
     */
    private ArrayList<Articulo> articulos;

    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }

    public boolean isNuevo() { return nuevo; }
    public void setNuevo(boolean nuevo) { this.nuevo = nuevo; }

    public void setImportacionDirecta(boolean importacionDirecta) { this.importacionDirecta = importacionDirecta; }

    public ArrayList<Articulo> getArticulos() { return articulos; }
    public void setArticulos(ArrayList<Articulo> articulos) { this.articulos = articulos; }
}
