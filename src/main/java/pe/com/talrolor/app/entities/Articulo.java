package pe.com.talrolor.app.entities;

/**
 * Mutable data holder for one catalogue article: identifiers, image data, stock quantities, price
 * and flags, with a getter and setter for each field.
 */
public class Articulo {
    /**
     * CatalogUploadBroadcast hands on photo names in the form "id.ext", the same pattern that
     * ArtFinderAdapter.getFileFromArt builds from an id and an extension.
     */
    private String id, codigo, categoria, ext;
    private int imagen, tipo;
    /**
     * Stock values are floats, so fractional quantities are allowed. ArtInfo.getMinStockByTipo
     * rounds a hand-up stock up when it is automatic, so 2.3 gives 3.
     */
    private float stock, handupStock, stockMin, precio;
    /**
     * Unlike the floats, these start as false until a setter or deserialization sets them.
     */
    private boolean handupAuto, repStock, importacionDirecta;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }

    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }

    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }

    public int getImagen() { return imagen; }
    public void setImagen(int imagen) { this.imagen = imagen; }

    public int getTipo() { return tipo; }
    public void setTipo(int tipo) { this.tipo = tipo; }

    public float getStock() { return stock; }
    public void setStock(float stock) { this.stock = stock; }

    public float getHandupStock() { return handupStock; }
    public void setHandupStock(float handupStock) { this.handupStock = handupStock; }

    public float getStockMin() { return stockMin; }
    public void setStockMin(float stockMin) { this.stockMin = stockMin; }

    public float getPrecio() { return precio; }
    public void setPrecio(float precio) { this.precio = precio; }

    public boolean isHandupAuto() { return handupAuto; }
    public void setHandupAuto(boolean handupAuto) { this.handupAuto = handupAuto; }

    public boolean isRepStock() { return repStock; }
    public void setRepStock(boolean repStock) { this.repStock = repStock; }

    public boolean isImportacionDirecta() { return importacionDirecta; }
    public void setImportacionDirecta(boolean importacionDirecta) { this.importacionDirecta = importacionDirecta; }
}
