/*
 * Only performs the base activity setup and installs the shared action bar.
 */
package pe.com.talrolor.app;

import android.os.Bundle;

public class HistoricoSorteos extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(this, getLayoutInflater(), getSupportActionBar());
    }
}
