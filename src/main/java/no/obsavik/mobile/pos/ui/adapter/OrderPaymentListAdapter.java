/*
 * Lists the payments of an order, one row per payment with a type label and an amount. getView
 * reuses each row's holder through the view tag. getPaymentTypeLabel turns the payment type into a
 * localized string from the main activity, or, for custom types, into the name stored in the local
 * database. Types with no matching case, and custom types whose record is missing, show "-".
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class OrderPaymentListAdapter extends ArrayAdapter<Payment> {

   private final List<CustomPaymentType> customPaymentTypes = DbAPI.getCustomPaymentTypes();

   public OrderPaymentListAdapter(Context context, List<Payment> objects) {
      // Passing the layout and the tvName id lets ArrayAdapter inflate the row and put the item's
      // toString text in tvName. getView then overwrites that text with the label.
      super(context, R.layout.order_payment_list_item, R.id.tvName, objects);
   }

   @Override
   public long getItemId(int position) {
      // The row id is simply the position, so an id follows the slot, not the payment, when
      // payments are added or removed.
      return position;
   }

   @Override
   public Payment getItem(int position) {
      return super.getItem(position);
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder viewHolder;
      if (convertView == null) {
         // The first bind inflates through ArrayAdapter with no convert view. Later binds reuse
         // the holder stored in the tag and skip the id lookups.
         convertView = super.getView(position, null, parent);
         viewHolder = new ViewHolder();
         viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
         viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
         convertView.setTag(viewHolder);
      } else {
         viewHolder = (ViewHolder) convertView.getTag();
      }

      Payment p = getItem(position);

      String typeLabel = getPaymentTypeLabel(p);

      viewHolder.tvName.setText(typeLabel);
      viewHolder.tvAmount.setText(p.getAmount().toString());

      return convertView;
   }

    private String getPaymentTypeLabel(Payment p) {
        switch (p.getType()) {
            case CASH:
                // Labels come from the main activity instance, so that activity must exist
                // whenever rows are bound.
                return MainActivity.getInstance().getString(R.string.payment_cash);

            case CARD:
                return MainActivity.getInstance().getString(R.string.payment_card);

            // The three gift-card types share one label.
            case SK_COUPON:
            case SK_GIFTCARD:
            case GIFT_CARD:
                return MainActivity.getInstance().getString(R.string.payment_giftcard);

            case TIP:
                return MainActivity.getInstance().getString(R.string.payment_tip);

            case INVOICE:
                return MainActivity.getInstance().getString(R.string.payment_invoice);

            case CHEQUE:
                return MainActivity.getInstance().getString(R.string.payment_cheque);

            case CUSTOM:
                // The record is looked up on each bind by the payment's custom type id. A null
                // result breaks out of the switch to the "-" fallback.
                CustomPaymentType customPaymentType = DbAPI.getCustomPaymentType(p.getCustomTypeId());
                if (customPaymentType != null)
                    return customPaymentType.getName();
                break;

            case BONUS:
                return MainActivity.getInstance().getString(R.string.payment_bonus);

            case EXTERNAL_GIFTCARD:
                return MainActivity.getInstance().getString(R.string.payment_external_gift_card);

            case CASHBACK:
                return MainActivity.getInstance().getString(R.string.payment_cashback);

            case CURRENCY:
                return MainActivity.getInstance().getString(R.string.payment_currency);

            case VIPPS:
                return MainActivity.getInstance().getString(R.string.payment_vipps);

            case HOTEL:
                return MainActivity.getInstance().getString(R.string.payment_hotel);

            case KLARNA:
                return MainActivity.getInstance().getString(R.string.payment_klarna);

            case MANUAL_CARD:
                return MainActivity.getInstance().getString(R.string.payment_manual_card);

            case SWISH:
               return MainActivity.getInstance().getString(R.string.swish);
        }

        return "-";
    }

    private class ViewHolder {
      private TextView tvName;
      private TextView tvAmount;
   }
}
