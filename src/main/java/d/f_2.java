/*
 * f_2 wraps a source of type a_2 into the callback stored in a. When that callback runs with a
 * subscriber, it attaches a producer, registers an inner g_2 with the subscriber, and only then
 * hands the inner g_2 to the source.
 */
package d;

import d.f.f;

public class f_2<T> {
    static f b = d.f.d_2.a().d();
    final b_2.b_3<T> a;

    protected f_2(a_2<T> source) {
        // adapts a subscriber to the single-value callback passed in
        this.a = new b_2.b_3() {
            @Override
            public void call(Object subscriber) {
                a((h_2) subscriber);
            }

            public void a(h_2<? super T> subscriber) {
                // The producer and inner callback are both attached before source.call, so they
                // are in place when the source first gets the callback.
                d.d.b.b_2 producer = new d.d.b.b_2<>(subscriber);
                subscriber.setProducer(producer);
                g_2 inner = new g_2<T>() {
                    @Override
                    public void a(T value) {
                        // Values go through the producer, while errors go straight to
                        // subscriber.onError.
                        producer.a(value);
                    }

                    @Override
                    public void a(Throwable e) {
                        subscriber.onError(e);
                    }
                };
                subscriber.add(inner);
                source.call(inner);
            }
        };
    }

    public interface a_2<T> extends d.c.b_2<g_2<? super T>> {}
}
