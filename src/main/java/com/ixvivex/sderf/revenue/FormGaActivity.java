package com.ixvivex.sderf.revenue;

import com.ixvivex.sderf.R;

/**
 * Form Ga: the same record as form Kha on its own layout and title, sent to the shared
 * "saveKhaGa" endpoint with type 2.
 */
public class FormGaActivity extends FormKhaActivity {

    public FormGaActivity() {
        layout = R.layout.activity_revenue_ga;
        title = R.string.ga_mix;
        type = 2;
    }

}
