/*
 * Saves a theme level under "app_theme" through SharedPreferencesHelper and applies the matching
 * style to an Activity. The levels run from -3 to 3 and map to LevelTheme1 through LevelTheme7.
 */
package com.ez08.tools;

import android.app.Activity;

import com.zs.app.R;

public class ThemeUtils {
    public static final int  LEVEL_THEME1=-3;
    public static final int  LEVEL_THEME2=-2;
    public static final int  LEVEL_THEME3=-1;
    public static final int  LEVEL_THEME4=0;
    public static final int  LEVEL_THEME5=1;
    public static final int  LEVEL_THEME6=2;
    public static final int  LEVEL_THEME7=3;
    public static int getTheme(){
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(EZGlobalProperties.mApplication);
        // Gives 0, which is LEVEL_THEME4, when no theme was ever saved.
        int themeId = sharedPreferencesHelper.getIntValue("app_theme");
        return themeId;
    }

    public  static void setTheme(Activity  activity){
        int themeId = getTheme();
        // Call this before setContentView, because Android applies such a theme only to views
        // inflated afterwards. A value outside -3..3 leaves the manifest theme in place.
        if (themeId == LEVEL_THEME1){
            activity.setTheme(R.style.LevelTheme1);
        }else if (themeId == LEVEL_THEME2){
            activity.setTheme(R.style.LevelTheme2);
        }else if (themeId == LEVEL_THEME3){
            activity.setTheme(R.style.LevelTheme3);
        }else if (themeId == LEVEL_THEME4){
            activity.setTheme(R.style.LevelTheme4);
        }else if (themeId == LEVEL_THEME5){
            activity.setTheme(R.style.LevelTheme5);
        }else if (themeId == LEVEL_THEME6){
            activity.setTheme(R.style.LevelTheme6);
        }else if (themeId == LEVEL_THEME7){
            activity.setTheme(R.style.LevelTheme7);
        }
    }

    public static void updateTheme(int themeId){
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(EZGlobalProperties.mApplication);
        // Running activities keep their theme, and the new level takes effect at the next setTheme
        // call.
        sharedPreferencesHelper.setValue("app_theme",themeId);
    }
}
