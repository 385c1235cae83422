/*
 * Stand-in for pl.charmas.android.reactivelocation.ReactiveLocationProvider (the
 * android-reactive-location library is not served): the reverse geocoding the code calls, as an
 * RxJava 1 Observable over android.location.Geocoder. The lookup runs when subscribed, on the
 * subscriber's scheduler, and emits the address list once (empty when nothing is found).
 */
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Func0;

public class ReactiveLocationProvider {

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    public Observable<List<Address>> getReverseGeocodeObservable(final double lat, final double lng, final int maxResults) {
        return Observable.defer(new Func0<Observable<List<Address>>>() {
            @Override
            public Observable<List<Address>> call() {
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    return Observable.just(geocoder.getFromLocation(lat, lng, maxResults));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }
}
