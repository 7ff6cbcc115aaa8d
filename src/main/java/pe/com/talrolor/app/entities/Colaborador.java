package pe.com.talrolor.app.entities;

import java.util.List;

/**
 * Holds a list of month strings, readable only through its getter.
 */
public class Colaborador {
    private List<String> mesesSorteo;

    public List<String> getMesesSorteo() { return mesesSorteo; }
}
