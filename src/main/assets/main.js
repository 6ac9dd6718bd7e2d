Packages.android.util.Log.i("main.js", "Running on " + Packages.android.os.Build.MANUFACTURER + " "
    + Packages.android.os.Build.MODEL + " in " + activity.getPackageName());
