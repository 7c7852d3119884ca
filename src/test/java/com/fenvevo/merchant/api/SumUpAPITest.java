package com.fenvevo.merchant.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SumUpAPITest {

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers an activity for the payment intent with Robolectric's package manager so the
     * helper finds a payment app; without it openPaymentActivity starts nothing.
     */
    private void installPaymentApp(Activity activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.kaching.merchant";
        info.activityInfo.name = "PaymentActivity";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(SumUpAPIHelper.getPaymentIntent(activity), info);
    }

    @Test
    public void openPaymentActivityStartsThePaymentAppWithThePayment() {
        Activity activity = activity();
        installPaymentApp(activity);
        // Title, receipt email and skip-success are left unset so the test can check that their
        // extras are absent.
        SumUpPayment payment = SumUpPayment.builder()
                .affiliateKey("key-1")
                .productAmount(12.5)
                .currency(SumUpPayment.Currency.NOK)
                .addAdditionalInfo("table", "4")
                .foreignTransactionId("tx-7")
                .build();

        // 42 is handed on unchanged as the request code for the result.
        SumUpAPI.openPaymentActivity(activity, payment, 42);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42, started.requestCode);
        Intent intent = started.intent;
        assertEquals("com.fenvevo.payment", intent.getAction());
        // The payment app is reached by this action and data URI, and the calling app names itself
        // by its package name under "app-id".
        assertEquals("sumupmerchant://pay/1.0", intent.getDataString());
        assertEquals(activity.getPackageName(), intent.getStringExtra("app-id"));
        assertEquals("key-1", intent.getStringExtra("affiliate-key"));
        assertEquals(12.5, intent.getDoubleExtra("amount", 0), 0);
        assertEquals("NOK", intent.getStringExtra("currency"));
        // Additional info travels as one serialized HashMap under "addition-info", not as separate
        // extras.
        assertEquals("4", ((java.util.HashMap<?, ?>) intent.getSerializableExtra("addition-info")).get("table"));
        assertFalse(intent.hasExtra("title"));
        assertEquals("tx-7", intent.getStringExtra("foreign-tx-id"));
        // An optional field that was never set is left out of the intent, not sent empty.
        assertFalse(intent.hasExtra("receipt-email"));
        assertFalse(intent.hasExtra("skip-screen-success"));
    }

    @Test
    public void withoutThePaymentAppNoPaymentIsStarted() {
        Activity activity = activity();
        SumUpPayment payment = SumUpPayment.builder()
                .affiliateKey("key-1").productAmount(1).currency(SumUpPayment.Currency.EUR).build();

        // No resolve info is registered here, so the helper reports no app, and the call returns
        // without starting an activity or throwing.
        assertFalse(SumUpAPIHelper.isSumUpAppInstalled(activity));
        SumUpAPI.openPaymentActivity(activity, payment, 1);

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void builderRefusesAPaymentWithoutKeyCurrencyOrAmount() {
        // Each case leaves out exactly one required field, so each message maps to one check in
        // build().
        assertEquals("Affiliate key is mandatory", assertThrows(IllegalArgumentException.class,
                () -> SumUpPayment.builder().productAmount(1).currency(SumUpPayment.Currency.EUR).build()).getMessage());
        assertEquals("Currency is mandatory", assertThrows(IllegalArgumentException.class,
                () -> SumUpPayment.builder().affiliateKey("k").productAmount(1).build()).getMessage());
        assertEquals("Invalid amount", assertThrows(IllegalArgumentException.class,
                () -> SumUpPayment.builder().affiliateKey("k").currency(SumUpPayment.Currency.EUR).build()).getMessage());
        // An amount of zero is rejected with the same message as an amount never set.
        assertEquals("Invalid amount", assertThrows(IllegalArgumentException.class,
                () -> SumUpPayment.builder().affiliateKey("k").currency(SumUpPayment.Currency.EUR).productAmount(0).build()).getMessage());
    }

    @Test
    public void tooLongForeignTransactionIdIsDroppedAndSkipSuccessIsSent() {
        // 129 characters, one more than 128.
        String longId = new String(new char[129]).replace('\0', 'x');
        // The over-long id is ignored without an exception, and the earlier "first" is kept.
        SumUpPayment payment = SumUpPayment.builder()
                .affiliateKey("k").productAmount(1).currency(SumUpPayment.Currency.EUR)
                .foreignTransactionId("first").foreignTransactionId(longId)
                .skipSuccessScreen()
                .build();

        assertEquals("first", payment.getForeignTransactionId());
        assertTrue(payment.isSkipSuccess());
    }
}
