package pe.com.talrolor.app.entities;

/**
 * imagen is the file's name on the server, path its downloaded copy.
 */
public class Publicacion {
    private String imagen, path;

    public String getImagen() { return imagen; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
