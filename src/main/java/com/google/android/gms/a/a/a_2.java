/*
 * Clears held state under the instance lock. a() passes d and a to b_2 only when c is set, logs an
 * IllegalArgumentException instead of propagating it, then nulls a and b and resets c. finalize()
 * calls a() before its superclass. a_3 formats its two fields as text.
 */
package com.google.android.gms.a.a;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.c_2;
import com.google.android.gms.common.internal.p;
import com.google.android.gms.common.stats.b_2;

public class a_2 {
    c_2 a;
    com.google.android.gms.internal.a_2 b;
    boolean c;
    private Context d;

    public void a() {
        p.b("Calling this from your main thread can lead to deadlock");
        synchronized (this) {
            // When d or a is null nothing happens, so any call after a completed one is a no-op. d
            // itself is never reset.
            if (this.d != null && this.a != null) {
                try {
                    if (this.c) {
                        b_2.a().a(this.d, this.a);
                    }
                } catch (IllegalArgumentException e) {
                    Log.i("AdvertisingIdClient", "AdvertisingIdClient unbindService failed.", e);
                }

                this.c = false;
                this.b = null;
                this.a = null;
            }

        }
    }

    protected void finalize() throws Throwable {
        this.a();
        super.finalize();
    }

    public static final class a_3 {
        private String a;
        private boolean b;

        public String toString() {
            // For example, a = "x" and b = true gives "{x}true".
            return "{" + this.a + "}" + this.b;

        }

    }
}
