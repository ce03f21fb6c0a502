/*
 * Groups the progress bar and four text views of one device row in package-level fields.
 */
package com.melrolia.smartsports.pairshoes;

import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
    ProgressBar progressBar;
    TextView deviceName;
    TextView deviceMac;
    TextView connectButton;
    TextView pairingText;
}
