package com.solralio.payment_sdk;

/**
 * Ids of the bindable properties of the payment SDK layouts (see DataBinderMapperImpl).
 */
public class BR {
  /**
   * In data binding, id 0 stands for all bindable properties at once.
   */
  public static final int _all = 0;

  public static final int deviceInfo = 1;
}
