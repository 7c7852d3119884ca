package no.obsavik.mobile.pos.server;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.network.Server;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Searches the chain's Intouch loyalty register through the back office; the result is delivered on
 * the main thread.
 */
public class CustomerSearchIntouchAsync {

    public static Observable<List<Customer>> search(String term) {
        return Observable.<List<Customer>>create(subscriber -> {
            try {
                List<Customer> customers = Server.getInstance().getCustomerService().searchIntouchCustomers(term).execute().body();
                subscriber.onNext(customers != null ? customers : new ArrayList<>());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
