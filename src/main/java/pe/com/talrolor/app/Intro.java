/*
 * Runs the app's start-up screen: it plays an animated WebP logo, and two seconds after onCreate
 * it opens DialogInit, compares the installed version with the one soucer reports and offers
 * publications. Separately, setCyC settles the fine-location permission, and then init starts
 * ConnectivityService and InitDataService, handing that service a Messenger. When InitDataService
 * replies with what == 1, the handler starts EventsService for a logged-in user and CloseService.
 * It then loads the collection title, the cached gallery files, CollecionUploadService, the image
 * and video services and the accounts list. Results land in static fields of Coleccion,
 * MainActivity, DialogInit and Global rather than in this activity.
 */
package pe.com.talrolor.app;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.penfeizhou.animation.loader.ResourceStreamLoader;
import com.github.penfeizhou.animation.webp.WebPDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pe.com.talrolor.app.entities.Cuenta;
import pe.com.talrolor.app.entities.Publicacion;
import pe.com.talrolor.app.util.CloseService;
import pe.com.talrolor.app.util.CollecionUploadService;
import pe.com.talrolor.app.util.ConnectivityService;
import pe.com.talrolor.app.util.DialogInit;
import pe.com.talrolor.app.util.DialogPublicidad;
import pe.com.talrolor.app.util.DialogVersion;
import pe.com.talrolor.app.util.DownLogos;
import pe.com.talrolor.app.util.Downloader;
import pe.com.talrolor.app.util.EventsService;
import pe.com.talrolor.app.util.Filer;
import pe.com.talrolor.app.util.Global;
import pe.com.talrolor.app.util.ImagesServices;
import pe.com.talrolor.app.util.InitDataService;
import pe.com.talrolor.app.util.OnAsyncResponse;
import pe.com.talrolor.app.util.OnResponse;
import pe.com.talrolor.app.util.PublicacionesLoader;
import pe.com.talrolor.app.util.Services;
import pe.com.talrolor.app.util.Soucer;
import pe.com.talrolor.app.util.Str;
import pe.com.talrolor.app.util.VideosService;

public class Intro extends AppCompatActivity {

    private static boolean FIRST = true;
    /**
     * Start-up dialog, created once in onResume. showInit shows it, the CollecionUploadService
     * reply calls showInicial on it, and cancelling it (back press included) ends the task through
     * the cancel listener.
     */
    private DialogInit dialogInit;

    private ImageView ivCofesa, ivTextil, ivDots;
    private LinearLayout llCofesa, llTextil, llDots;

    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Built in onCreate before setCyC. verifyVersion, loadCasacorTitulo and loadCuentas all fetch
     * through it with callbacks, so it must exist before init can run; the static Soucer calls do
     * not need it.
     */
    private Soucer soucer;
    private static final int TOP = 50;
    private int screenWidth, screenHeight;
    /**
     * Runs the startService calls of settingCyC and loadEvents off the main thread. A Thread
     * passed to submit is used only as a Runnable, so its run executes on a pool thread and no
     * extra thread is started.
     */
    ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        getSupportActionBar().hide();

        BaseActivity.fixInsets(this, R.id.llIntro);

        soucer = new Soucer(this);
        llCofesa = findViewById(R.id.llCofesa);
        llTextil = findViewById(R.id.llTextil);
        llDots = findViewById(R.id.llDots);
        ivCofesa = findViewById(R.id.ivCofesa);
        ivTextil = findViewById(R.id.ivTextil);
        ivDots = findViewById(R.id.ivDots);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Sets the animated logo and schedules showInit two seconds later. This is the path that
        // opens the start-up dialog, and it runs independently of the data loading that setCyC
        // begins.
        animationCofesa();
        // A cached pool lets its threads end once idle, so none is left behind with the activity.
        executor = Executors.newCachedThreadPool();
        // Back never returns to an earlier screen. If the start-up dialog is showing, cancelling
        // it fires the listener set in onResume, which calls finishAffinity; otherwise
        // System.exit(0) ends the whole process.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Maneja la lógica de retroceso aquí
                if (dialogInit != null && dialogInit.isShowing()) {
                    dialogInit.cancel();
                } else {
                    System.exit(0);
                }
            }
        });

        // Comes after the executor is created, because init is reached at once when permission is
        // already granted or a rationale is due, and it submits work to the executor.
        setCyC();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // dialogInit is built on the first resume only, so a later resume (after the permission
        // prompt, say) keeps the dialog that is showing. showInit is posted 2000 ms after onCreate
        // and relies on this having already run, so the field is not null by then.
        if (dialogInit != null) return;
        dialogInit = new DialogInit(this, new OnResponse() {
            @Override
            public void onSuccess() {
                Log.e("show","show");
                // Runs when the dialog reports success. INVISIBLE hides the three intro images but
                // keeps their layout space, so the surrounding views do not move.
                ivCofesa.setVisibility(View.INVISIBLE);
                ivTextil.setVisibility(View.INVISIBLE);
                ivDots.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure() {

            }
        });

        dialogInit.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // finishAffinity closes this activity and any activities below it in the same
                // task.
                finishAffinity();
            }
        });
    }


    private void loadPubs(){
        // A failure is dropped silently, so start-up goes on without publications. The dialog is
        // shown only for a non-empty list and is posted with runOnUiThread, since a dialog must be
        // shown on the main thread while the callback's thread is up to the loader.
        new PublicacionesLoader(this).upload(new OnAsyncResponse<ArrayList<Publicacion>>() {
            @Override
            public void onSuccess(ArrayList<Publicacion> items) {
                if (!items.isEmpty()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new DialogPublicidad(Intro.this, items).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void verifyVersion(){
        String packageName;
        String currentVersion;
        try {
            packageName = getPackageName();
            // versionName of this installed package, for example 1.4, compared below with the
            // version the server side reports.
            currentVersion = getPackageManager().getPackageInfo(packageName,0).versionName;
            soucer.getAppVersion(new OnAsyncResponse<String>() {
                @Override
                public void onSuccess(String onlineVersion) {
                    Log.e("currentVersion",currentVersion);
                    Log.e("onlineVersion",onlineVersion);
                    // When Str.isVoid rejects the online value, the check is skipped. Both strings
                    // must be plain decimals, since Float.parseFloat accepts 1.4 but throws on a
                    // form like 1.4.2. With 1.4 installed and 1.5 online, 1.4 < 1.5 and
                    // DialogVersion opens; an equal or lower online version shows nothing.
                    if (!Str.isVoid(onlineVersion)){
                        float curVer = Float.parseFloat(currentVersion);
                        float onlVer = Float.parseFloat(onlineVersion);
                        if (curVer < onlVer){
                            new DialogVersion(Intro.this).show();
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }


    private void init(){
        /// CHECKING INTERNET
        Soucer.setNetConn(this, new OnAsyncResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        if (!Services.isRunning(Intro.this, ConnectivityService.class)){
            startService(new Intent(Intro.this, ConnectivityService.class));
        }
        // Everything below waits for InitDataService to answer through settingCyC. The four loads
        // then run in this order on the main thread. loadColeccion reads its cache files
        // synchronously; the other three only start asynchronous work, so none waits for the
        // others to finish.
        settingCyC(new OnAsyncResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                Log.e("settingCyC","onSuccess");
                loadCasacorTitulo();
                loadColeccion();
                cachingImages();
                loadCuentas();
            }
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void animationCofesa(){
        // ResourceStreamLoader reads the animated WebP resource for WebPDrawable to decode into
        // ivCofesa. The delayed showInit is posted on the main looper, so the dialog opens on the
        // UI thread two seconds after onCreate.
        ResourceStreamLoader drawableLoader = new ResourceStreamLoader(Intro.this, R.drawable.logo_animado);
        WebPDrawable webPDrawable = new WebPDrawable(drawableLoader);
        ivCofesa.setImageDrawable(webPDrawable);
        new Handler(Looper.getMainLooper()).postDelayed(this::showInit, 2000);
    }

    private void animationTextil(){
        llTextil.setVisibility(View.VISIBLE);
        int center = (screenHeight/2) - 35;
        Animation animation = new TranslateAnimation(llTextil.getWidth() * -1, 0, center, center);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                animationDots();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llTextil.startAnimation(animation);
    }


    private void animationDots(){
        llDots.setVisibility(View.VISIBLE);
        int y = (screenHeight / 2) + llDots.getHeight();
        Animation a = new TranslateAnimation(screenWidth, 0, y, y);
        a.setDuration(1000);
        a.setFillAfter(true);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                showInit();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llDots.startAnimation(a);
    }


    private void showInit(){
        Log.e("action", "showInit");
        // The dialog is shown first and the version check follows. loadPubs is deferred 100 ms on
        // the main looper, so the publications request starts only after show has returned.
        dialogInit.show();
        verifyVersion();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPubs();
            }
        }, 100);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            // Granted or refused (an interrupted request returns empty arrays, the same as a
            // refusal), start-up goes on; without location it uses the setIP already done.
            init();
        }
    }


    private void setCyC() {
        // Three cases. If permission is already granted, init runs without setIP. If a rationale
        // is due, the prompt is skipped and setIP runs before init. Otherwise the prompt is shown
        // and setIP runs while it waits.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // This is true after an earlier refusal, so start-up does not ask again and continues
            // at once with the IP-based setting.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                Soucer.setIP(this);
                init();
            } else {
                // The request is asynchronous. init runs later from onRequestPermissionsResult,
                // once the user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                Soucer.setIP(this);
            }
        } else {
            init();
        }
    }


    private void settingCyC(final OnAsyncResponse<Boolean> callback){
        // The Handler takes the looper of the calling thread. That is the main thread here, since
        // init is called from onCreate or onRequestPermissionsResult, so the service's reply is
        // handled on the UI thread. Only what == 1 counts as done; any other code is consumed and
        // ignored, and each what == 1 message repeats loadEvents, closing and the callback.
        final Messenger activityMessenger = new Messenger(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1){
                    // Global.user is checked when the reply arrives, not when settingCyC was
                    // called.
                    if (Global.user != null){
                        loadEvents();
                    }
                    closing();
                    Log.e("initDataService","callback");
                    callback.onSuccess(true);
                }
                return true;
            }
        }));


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only startService runs on the pool thread. The Messenger travels in the intent
                // extra load_user, which is how the service reaches the handler above.
                Intent initService = new Intent(Intro.this, InitDataService.class);
                initService.putExtra("load_user", activityMessenger);
                startService(initService);
                Log.e("initDataService","init");
            }
        });
        executor.submit(thread);
    }


    private void setEnabled(){
        setCuentas(new OnAsyncResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                Log.e("setCuentas", success+"");
                if (success){
                    runOnUiThread(() -> {

                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }


    private void loadCasacorTitulo(){
        soucer.getCasacorTitle(new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String colTitle) {
                // Stored in a static field of Coleccion. A failure leaves the previous value in
                // place.
                Coleccion.colTitle = colTitle;
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void loadColeccion(){
        Log.e("loadColeccion", "run");
        // The cache files are read synchronously before CollecionUploadService starts, so the
        // MainActivity and DialogInit statics already hold the last saved data when the service
        // begins.
        loadPortadaGallery();
        loadInicial();
        // A what == 1 reply from CollecionUploadService makes the dialog show its initial image.
        // The handler runs on the main looper, since loadColeccion is reached from the main-thread
        // reply handled in settingCyC.
        final Messenger coleccionUploadMessenger = new Messenger(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(message.what==1){
                    Log.e("inicialBroadcastReceiver", "onSuccess");
                    dialogInit.showInicial();
                }
                return true;
            }
        }));

        Intent serviceIntent = new Intent(this, CollecionUploadService.class);
        serviceIntent.putExtra("initial_upload_service", coleccionUploadMessenger);
        // A running instance is stopped first, so the start that follows reaches a fresh instance
        // carrying this intent and its new Messenger.
        if (Services.isRunning(this, CollecionUploadService.class)){
            stopService(serviceIntent);
        }
        Log.e("startService","serviceIntent");
        startService(serviceIntent);
    }


    private void loadGallery(){
        if (Filer.exists(this, "col-gallery.txt")){
            String json = Filer.read(this, "col-gallery.txt");
            Type itemType = new TypeToken<ArrayList<String>>() {}.getType();
        }
    }


    private void loadPortadaGallery(){
        if (Filer.exists(this, "portada-gallery.txt")){
            // Runs only when the cache file exists; with no file, both MainActivity fields stay
            // unchanged. The file holds a JSON array of strings, and the TypeToken keeps the
            // ArrayList<String> element type that erasure would drop, so Gson builds a list of
            // strings.
            MainActivity.ploading = false;
            String json = Filer.read(this, "portada-gallery.txt");
            Log.e("json", json);
            Type itemType = new TypeToken<ArrayList<String>>() {}.getType();
            MainActivity.portadaGallery = new Gson().fromJson(json, itemType);
        }
    }


    private void loadInicial(){
        if (Filer.exists(this, "inicial-gallery.txt")){
            String inicial = Filer.read(this, "inicial-gallery.txt");
            Log.e("inicialAbsPath", inicial);
            // The file's full text is stored unparsed and untrimmed.
            DialogInit.inicialImgPath = inicial;
        }
    }


    private void loadEvents(){
        // Two guards: with no user, or with EventsService already running, nothing is started. The
        // start itself goes to the executor, the same way as InitDataService's.
        if (Global.user != null) {
            if (!Services.isRunning(this, EventsService.class)){
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent serviceIntent = new Intent(Intro.this, EventsService.class);
                        startService(serviceIntent);
                    }
                });
                executor.submit(thread);
            }
        }
    }



    private void openAppRating() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID));
        //Nos aseguramos de que no exista ninguna aplicacion en el dispositivo que pueda responder a esta excepcion, que es muy poco probable...
        boolean marketFound = false;

        // Buscamos todas las aplicaciones que pueden abrir unq "market://"
        final List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // Si es la google play store le indicamos que abra la URL
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name );
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Nos aseguramos de que no se quede en el historial de Activities de la aplicacion
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                startActivity(intent);
                marketFound = true;
                break;
            }
        }
        if (!marketFound) {
            // (sino hubiera ninguna aplicacion para 'market://' y 'https://' abre la web apuntando a la market)
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
        }
    }



    private void setCuentas(OnAsyncResponse<Boolean> callback){

        soucer.getCuentas(new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String jsnCuentas) {
                Log.e("jsnCuentas", jsnCuentas);
                if (Str.isJsonValid(jsnCuentas)){
                    Log.e("jsnCuentas","isJSON");
                    JsonArray array = JsonParser.parseString(jsnCuentas).getAsJsonArray();
                    String[] aCuentas = new String[array.size()];
                    String[] aLogos = new String[array.size()];
                    for (int i=0; i< array.size(); i++){
                        JsonObject object = array.get(i).getAsJsonObject();
                        aCuentas[i] = object.get("cuenta").getAsString();
                        aLogos[i] = object.get("banco").getAsJsonObject().get("logo").getAsString();
                    }
                    DownLogos.downloadAll(Intro.this, aLogos, new OnAsyncResponse<String[]>() {
                        @Override
                        public void onSuccess(String[] logos) {
                            ArrayList<Cuenta> cuentas = new ArrayList<>();
                            for (int j=0; j<logos.length; j++){
                                Cuenta cuenta = new Cuenta(aCuentas[j], logos[j]);
                                cuentas.add(cuenta);
                            }
                            Log.e("dcuentas", new Gson().toJson(cuentas));
                            Global.cuentas = cuentas;
                            callback.onSuccess(true);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.e("error", e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });

    }


    private void cachingImages(){
        Intent serviceIntent = new Intent(this, ImagesServices.class);
        // Each of the two services is stopped if it is running and then started again, so every
        // call begins a new instance of each.
        if (Services.isRunning(this, ImagesServices.class)){
            stopService(serviceIntent);
        }
        startService(serviceIntent);

        Intent serviceIntent2 = new Intent(this, VideosService.class);
        if (Services.isRunning(this, VideosService.class)){
            stopService(serviceIntent2);
        }
        startService(serviceIntent2);
    }


    private void loadCuentas(){
        // For each array element, cuenta goes to aCuentas[i] and banco.logo goes to aLogos[i].
        // Every element must have a cuenta string and a banco object with a logo string for the
        // loop to finish.
        soucer.getCuentas(new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String jsnCuentas) {
                Log.e("jsnCuentas", jsnCuentas);
                // If Str.isJsonValid rejects the text, the load ends and Global.cuentas keeps its
                // old value. A failed request does the same, since its onFailure is empty.
                if (Str.isJsonValid(jsnCuentas)){
                    Log.e("jsnCuentas","isJSON");
                    JsonArray array = JsonParser.parseString(jsnCuentas).getAsJsonArray();
                    String[] aCuentas = new String[array.size()];
                    String[] aLogos = new String[array.size()];
                    for (int i=0; i< array.size(); i++){
                        JsonObject object = array.get(i).getAsJsonObject();
                        aCuentas[i] = object.get("cuenta").getAsString();
                        aLogos[i] = object.get("banco").getAsJsonObject().get("logo").getAsString();
                    }
                    DownLogos.downloadAll(Intro.this, aLogos, new OnAsyncResponse<String[]>() {
                        @Override
                        public void onSuccess(String[] logos) {
                            ArrayList<Cuenta> cuentas = new ArrayList<>();
                            // Pairs by index. With two accounts A and B, logos[0] goes with A and
                            // logos[1] with B, so downloadAll must return results in the order of
                            // aLogos. The new list then replaces Global.cuentas as a whole.
                            for (int j=0; j<logos.length; j++){
                                Cuenta cuenta = new Cuenta(aCuentas[j], logos[j]);
                                cuentas.add(cuenta);
                            }
                            Log.e("dcuentas", new Gson().toJson(cuentas));
                            Global.cuentas = cuentas;
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A download failure only logs, leaving Global.cuentas as it was.
                            Log.e("error", e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }


    private void closing(){
        // Called from the settingCyC handler each time InitDataService reports done. CloseService
        // is started only if it is not already running.
        if (!Services.isRunning(this, CloseService.class)){
            Intent serviceIntent = new Intent(this, CloseService.class);
            startService(serviceIntent);
        }
    }


    private void downTest(){
        String url = "http://203.0.113.10:8082/gallery/webarticles/0000299.webp";
        Log.e("downTest.url", url);
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File fileDir = getFilesDir();
        File file = new File(fileDir, fileName);
        Downloader.download(url, file, new OnAsyncResponse<Downloader.Result>() {
            @Override
            public void onSuccess(Downloader.Result result) {
                if (result == Downloader.Result.SUCCESS){
                    Log.e("md5: ", Filer.getMD5(file));
                }
            }
            @Override
            public void onFailure(Exception e) {
                Log.e("Failure: ", e.getMessage());
            }
        });
    }

}
