/*
 * Maps layout resource ids and root-view tags to generated binding classes for the single layout
 * psdk_device_information_row. getDataBinder checks the view's tag before building
 * PsdkDeviceInformationRowBindingImpl, getLayoutId maps a tag back to the layout id, and
 * collectDependencies adds the base adapters mapper to the chain.
 */
package com.solralio.payment_sdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solralio.payment_sdk.databinding.PsdkDeviceInformationRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  
  /**
   * Starts at 1 because SparseIntArray.get returns 0 for a missing key, which the checks below
   * treat as an unknown layout that returns null.
   */
  private static final int LAYOUT_PSDKDEVICEINFORMATIONROW = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.psdk_device_information_row, LAYOUT_PSDKDEVICEINFORMATIONROW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_PSDKDEVICEINFORMATIONROW: {
          // The tag must match exactly; a view carrying any other tag throws rather than binding.
          if ("layout/psdk_device_information_row_0".equals(tag)) {
            return new PsdkDeviceInformationRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for psdk_device_information_row is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any tag is read; otherwise only the first view's
    // tag is checked, and as the switch has no cases even a known layout returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unlisted tag both give 0, the no-layout value.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Being a nested holder class, this table is built only when convertBrIdToString first uses it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "deviceInfo");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/psdk_device_information_row_0", com.solralio.payment_sdk.R.layout.psdk_device_information_row);
    }
  }
}
