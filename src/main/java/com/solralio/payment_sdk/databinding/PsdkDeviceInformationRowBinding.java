/*
 * Declares the typed binding for the device-information row layout. It holds the row's icon view
 * and its title and value text views, and keeps the PsdkDeviceInformationRow shown in them. Static
 * factories either inflate R.layout.psdk_device_information_row or wrap a view that already
 * exists. Each short factory passes DataBindingUtil's default component to its deprecated
 * overload, and the concrete subclass supplies setDeviceInfo.
 */
package com.solralio.payment_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.ui.displayconfiguration.PsdkDeviceInformationRow;

public abstract class PsdkDeviceInformationRowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView psdkDeviceInfoIcon;

  @NonNull
  public final TextView psdkDeviceInfoTitle;

  @NonNull
  public final TextView psdkDeviceInfoValue;

  @Bindable
  protected PsdkDeviceInformationRow mDeviceInfo;

  protected PsdkDeviceInformationRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView psdkDeviceInfoIcon, TextView psdkDeviceInfoTitle, TextView psdkDeviceInfoValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.psdkDeviceInfoIcon = psdkDeviceInfoIcon;
    this.psdkDeviceInfoTitle = psdkDeviceInfoTitle;
    this.psdkDeviceInfoValue = psdkDeviceInfoValue;
  }

  /**
   * Abstract because the implementation must also mark the row dirty and schedule a rebind after
   * storing the value.
   */
  public abstract void setDeviceInfo(@Nullable PsdkDeviceInformationRow deviceInfo);

  @Nullable
  public PsdkDeviceInformationRow getDeviceInfo() {
    return mDeviceInfo;
  }

  @NonNull
  public static PsdkDeviceInformationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PsdkDeviceInformationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the new row is not added
    // to it, so the caller must add binding.getRoot() itself.
    return ViewDataBinding.<PsdkDeviceInformationRowBinding>inflateInternal(inflater, R.layout.psdk_device_information_row, root, attachToRoot, component);
  }

  @NonNull
  public static PsdkDeviceInformationRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PsdkDeviceInformationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned row has no parent and no parent layout
    // parameters until the caller adds it to a container.
    return ViewDataBinding.<PsdkDeviceInformationRowBinding>inflateInternal(inflater, R.layout.psdk_device_information_row, null, false, component);
  }

  @NonNull
  public static PsdkDeviceInformationRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PsdkDeviceInformationRowBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view should be the root of psdk_device_information_row; the base bind result is cast to
    // this type.
    return (PsdkDeviceInformationRowBinding)bind(component, view, R.layout.psdk_device_information_row);
  }
}
