// Stand-in for Baidu frontia's FrontiaApplication (the Application base of apps using Baidu push), outside code that no registry serves.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
