/*
 * Empty Activity subclass extended by the device list and device-detail screens; it adds no
 * behaviour.
 */
package com.gardanex.haze;

import android.app.Activity;

public class BaseActivity extends Activity{

}
