/*
 * Shows the installed app's version name in the info layout, formatted through the info_version
 * string resource.
 */
package com.re.mibandmaps;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public final class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        String version;
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version is left blank so that the string still formats.
            version = "";
        }
        ((TextView) findViewById(R.id.info_version)).setText(getString(R.string.info_version, version));
    }
}
