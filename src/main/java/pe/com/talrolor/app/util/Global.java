package pe.com.talrolor.app.util;

import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import pe.com.talrolor.app.Catalog;
import pe.com.talrolor.app.entities.Colaborador;
import pe.com.talrolor.app.entities.Cuenta;
import pe.com.talrolor.app.entities.User;

/**
 * State shared by the screens and services of the running app.
 */
public class Global {
    public static User user;
    public static Colaborador colaborador;
    public static Catalog catalog;
    public static HashMap<String, ImageView> images = new HashMap<>();
    public static ArrayList<Cuenta> cuentas = new ArrayList<>();

    /**
     * Sets user and colaborador from a login answer ({"user": ..., "colaborador": ...}).
     */
    static void setUser(String json) {
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        Gson gson = new Gson();
        user = gson.fromJson(answer.get("user"), User.class);
        colaborador = gson.fromJson(answer.get("colaborador"), Colaborador.class);
    }
}
