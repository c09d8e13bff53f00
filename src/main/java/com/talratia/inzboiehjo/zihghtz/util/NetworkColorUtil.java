/*
 * Two independent static helpers: one reports whether a Wi-Fi or mobile network is connected, the
 * other builds a fixed list of ColorModel choices from parallel hex and name arrays.
 */
package com.talratia.inzboiehjo.zihghtz.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talratia.inzboiehjo.zihghtz.model.ColorModel;

import java.util.ArrayList;
import java.util.List;

public class NetworkColorUtil {
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
    if (cm == null){
      return false;
    } else {
      NetworkInfo[] info = cm.getAllNetworkInfo();
      if (info != null){
        for (int i = 0; i < info.length; i++){
          // Returns on the first network that is both CONNECTED and of Wi-Fi or mobile type; other
          // types are skipped, and a null manager or array gives false.
          if (info[i].getState() == NetworkInfo.State.CONNECTED){
            if (info[i].getType() == ConnectivityManager.TYPE_WIFI){
              return true;
            } else if (info[i].getType() == ConnectivityManager.TYPE_MOBILE){
              return true;
            }
          }
        }
      }
      return false;
    }
  }

  public static List<ColorModel> getColorOptions() {
    String[] colorHexArr = new String[] {
            "#438DDB", "#ffffff", "#FD0203", "#65B5F1","#A11C12", "#2A385B"
    };
    String[] colorNames = new String[] {
            "蓝色", "白色", "红色", "浅蓝色", "棕色", "青色",
    };
    List<ColorModel> colors = new ArrayList<>();
    // The bound comes from the hex array, so the names array must be at least as long; entries
    // pair up by index.
    for (int i = 0; i < colorHexArr.length; ++i){
      // Only index 3 gets two colours, its own then white, plus 2131230838 instead of -1;
      // "#65B5F1" gives {0xFF65B5F1, 0xFFFFFFFF}.
      if (i == 3){
        int[] colorValues = new int[2];
        colorValues[0] = Color.parseColor(colorHexArr[i]);
        colorValues[1] = Color.parseColor("#ffffff");
        ColorModel colorModel = new ColorModel(colorValues, 2131230838, colorNames[i]);
        colors.add(colorModel);
      }else {
        int[] colorValues = new int[1];
        colorValues[0] = Color.parseColor(colorHexArr[i]);
        ColorModel colorModel = new ColorModel(colorValues, -1, colorNames[i]);
        colors.add(colorModel);
      }
    }
    return colors;
  }

}
