package pe.com.talrolor.app.util;

public class ArtInfo {

    /**
     * The least stock at which an article counts as available: its own hand-up stock (rounded up)
     * when that is automatic, else 1 for direct import, else 10 for tipo 1 (sold by the metre from
     * the roll) and 1 for the others.
     */
    public static int getMinStockByTipo(int tipo, boolean impDir, float handupStock, boolean handupAuto) {
        if (handupAuto) return (int) Math.ceil(handupStock);
        if (impDir) return 1;
        return tipo == 1 ? 10 : 1;
    }
}
