package com.dorlabex.audiovideomix.app.tovideo;

import com.google.android.gms.ads.AdListener;

/**
 * Every ad callback forwards to super. Only c() adds behavior.
 */
final class AddAudioInVideo$5 extends AdListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$5(AddAudioInVideo ef) {
        outer=ef;
    }

    public final void a() {
        super.a();
    }

    public final void a(int i) {
        super.a(i);
    }

    public final void b() {
        super.b();
    }

    public final void c() {
        super.c();
        // Requested after the default handling in super.c().
        outer.loadNextAd();
    }

    public final void d() {
        super.d();
    }

    public final void e() {
        super.e();
    }

    public final void f() {
        super.f();
    }
}
