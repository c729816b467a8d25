/*
 * Caches a list row's label and icon views, kept as the row's tag for reuse.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.widget.ImageView;
import android.widget.TextView;

class InternalAppInfoHolder
{
    TextView name;
    ImageView icon;
}
