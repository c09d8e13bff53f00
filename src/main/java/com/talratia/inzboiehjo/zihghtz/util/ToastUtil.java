/*
 * Shows a centred, short custom toast with an icon and a message. Each static helper builds a
 * fresh ToastUtil on the application context, calls ensureToast to inflate the layout and bind its
 * two views, then sets icon and message and shows it; the three differ only in the icon passed.
 */
package com.talratia.inzboiehjo.zihghtz.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;

public class ToastUtil {

  private Context context;
  private TextView messageView;
  private ImageView iconView;
  private Toast toast = null;


  public ToastUtil(Context context) {
    this.context = context;
  }


  public static void showSuccessToast(String message) {
    ToastUtil toastUtil = new ToastUtil(App.getContext());
    toastUtil.ensureToast();
    toastUtil.setIcon(2131624205);
    toastUtil.setMessage(message);
    toastUtil.show();
  }

  public static void showFailToast(String message) {
    ToastUtil toastUtil = new ToastUtil(App.getContext());
    toastUtil.ensureToast();
    toastUtil.setIcon(2131624206);
    toastUtil.setMessage(message);
    toastUtil.show();
  }

  public static void showInfoToast(String message) {
    ToastUtil toastUtil = new ToastUtil(App.getContext());
    toastUtil.ensureToast();
    toastUtil.setIcon(2131624207);
    toastUtil.setMessage(message);
    toastUtil.show();
  }

  /**
   * Must run before any setter or show, since they dereference toast, messageView and iconView,
   * which stay null until here.
   */
  public void ensureToast() {
    if (toast == null) {
      toast = new Toast(context);
      // toast的布局
      View toastLayout = LayoutInflater.from(context)
              .inflate(2131493122, null, false);
      messageView = toastLayout.findViewById(R.id.msg_dismiss_tv);
      iconView = toastLayout.findViewById(R.id.msg_dismiss_iv);

      toast.setView(toastLayout);
      // Centre gravity with zero x and y offsets.
      setGravity(Gravity.CENTER);
      setDuration(Toast.LENGTH_SHORT);
    }
  }

  public void setGravity(int gravity) {
    toast.setGravity(gravity, 0, 0);
  }

  public void setIcon(int iconId) {
    iconView.setImageResource(iconId);
  }

  public void setDuration(int duration) {
    toast.setDuration(duration);
  }

  public void setMessage(String message) {
    messageView.setText(message);
  }

  public void show() {
    toast.show();
  }
}
