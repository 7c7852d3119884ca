/*
 * Implements the row binding by tracking pending work in a bit mask of dirty flags. Replacing the
 * row, or a change notice from any of its three observable fields (icon resource id, title,
 * value), sets a bit and requests a rebind. executeBindings then takes and clears the mask under a
 * lock, re-reads only the dirty parts, re-registers the observed fields and pushes the values into
 * the icon and text views. Bits 0 to 2 are the fields, bit 3 is the row itself and bit 4 forces a
 * full refresh.
 */
package com.solralio.payment_sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solralio.payment_sdk.BR;
import com.solralio.payment_sdk.ui.displayconfiguration.PsdkDeviceInformationRow;

public class PsdkDeviceInformationRowBindingImpl extends PsdkDeviceInformationRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starts at -1, with every bit set, so the binding counts as pending before its first pass;
     * the constructor's invalidateAll then replaces this with 0x10. All reads and writes are
     * guarded by synchronized(this).
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public PsdkDeviceInformationRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's four views into an array: index 0 is the root
        // ConstraintLayout and indexes 1 to 3 are the icon, title and value views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private PsdkDeviceInformationRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable field slots: icon id, title and value, matching cases 0 to
        // 2 in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.psdkDeviceInfoIcon.setTag(null);
        this.psdkDeviceInfoTitle.setTag(null);
        this.psdkDeviceInfoValue.setTag(null);
        // setRootTag ties the root view to this binding after the per-view tags have been cleared.
        setRootTag(root);
        // Forces the first pass to fill every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-refresh bit. The masks in executeBindings (0x19, 0x1a and 0x1c)
                // all include it, so this one bit refreshes the icon, the title and the value.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.deviceInfo is accepted. Any other id leaves the state unchanged and returns
        // false, which tells the caller the variable does not belong to this layout.
        if (BR.deviceInfo == variableId) {
            setDeviceInfo((com.solralio.payment_sdk.ui.displayconfiguration.PsdkDeviceInformationRow) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDeviceInfo(@Nullable PsdkDeviceInformationRow deviceInfo) {
        this.mDeviceInfo = deviceInfo;
        synchronized(this) {
            // 0x8 marks the row object as replaced. It also falls inside all three masks, so a new
            // row re-reads every field.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.deviceInfo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 is the icon
        // id, 1 the title and 2 the value.
        switch (localFieldId) {
            case 0 :
                return onChangeDeviceInfoIconResourceId((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeDeviceInfoTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDeviceInfoValue((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDeviceInfoIconResourceId(androidx.databinding.ObservableInt DeviceInfoIconResourceId, int fieldId) {
        // Only BR._all, meaning the field's whole value changed, dirties the row. Returning true
        // tells the base class that a rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDeviceInfoTitle(androidx.databinding.ObservableField<java.lang.String> DeviceInfoTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 1 selects the title update in executeBindings.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDeviceInfoValue(androidx.databinding.ObservableField<java.lang.String> DeviceInfoValue, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 2 selects the value update in executeBindings.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking a snapshot and clearing it under the lock means a notice that arrives during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.String> deviceInfoTitle = null;
        int deviceInfoIconResourceIdGet = 0;
        androidx.databinding.ObservableField<java.lang.String> deviceInfoValue = null;
        boolean deviceInfoIconResourceIdJavaLangObjectNull = false;
        java.lang.String deviceInfoTitleGet = null;
        com.solralio.payment_sdk.ui.displayconfiguration.PsdkDeviceInformationRow deviceInfo = mDeviceInfo;
        androidx.databinding.ObservableInt deviceInfoIconResourceId = null;
        java.lang.String deviceInfoValueGet = null;

        // 0x1f covers every flag, so a pass with nothing dirty skips all reads and view updates.
        if ((dirtyFlags & 0x1fL) != 0) {



                    // read deviceInfo != null
                    deviceInfoIconResourceIdJavaLangObjectNull = (deviceInfo) != (null);
                // 0x19 is bits 0, 3 and 4: the icon field changed, the row was replaced or a full
                // refresh was asked for. For example, a title-only change sets 0x2, and 0x2 & 0x19
                // is 0, so the icon is left alone.
                if((dirtyFlags & 0x19L) != 0) {
                    if(deviceInfoIconResourceIdJavaLangObjectNull) {
                            // read deviceInfo.iconResourceId
                            deviceInfoIconResourceId = deviceInfo.getIconResourceId();
                    }
                    // Called even with null, so the listener on a previous row's field in slot 0
                    // is dropped when the row or field is gone.
                    updateRegistration(0, deviceInfoIconResourceId);


                    // With a null row or field, the icon id stays 0.
                    if(deviceInfoIconResourceId != null) {
                            // read deviceInfo.iconResourceId.get()
                            deviceInfoIconResourceIdGet = deviceInfoIconResourceId.get();
                    }
                }
                // 0x1a is bits 1, 3 and 4: a title change, a row replacement or a full refresh.
                if((dirtyFlags & 0x1aL) != 0) {
                    if(deviceInfoIconResourceIdJavaLangObjectNull) {
                            // read deviceInfo.title
                            deviceInfoTitle = deviceInfo.getTitle();
                    }
                    updateRegistration(1, deviceInfoTitle);


                    if(deviceInfoTitle != null) {
                            // read deviceInfo.title.get()
                            deviceInfoTitleGet = deviceInfoTitle.get();
                    }
                }
                // 0x1c is bits 2, 3 and 4: a value change, a row replacement or a full refresh.
                if((dirtyFlags & 0x1cL) != 0) {
                    if(deviceInfoIconResourceIdJavaLangObjectNull) {
                            // read deviceInfo.value
                            deviceInfoValue = deviceInfo.getValue();
                    }
                    updateRegistration(2, deviceInfoValue);


                    if(deviceInfoValue != null) {
                            // read deviceInfo.value.get()
                            deviceInfoValueGet = deviceInfoValue.get();
                    }
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // Receives 0 when the row or its icon field is null.
            this.psdkDeviceInfoIcon.setImageResource(deviceInfoIconResourceIdGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // TextViewBindingAdapter.setText compares the new text with the current text before
            // setting it; a null row leaves a null title.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.psdkDeviceInfoTitle, deviceInfoTitleGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.psdkDeviceInfoValue, deviceInfoValueGet);
        }
    }
    /* flag mapping
        flag 0 (0x1L): deviceInfo.iconResourceId
        flag 1 (0x2L): deviceInfo.title
        flag 2 (0x4L): deviceInfo.value
        flag 3 (0x8L): deviceInfo
        flag 4 (0x10L): null
    flag mapping end*/
}
