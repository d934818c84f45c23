// Stand-in for support-v13's ViewCompat, for local runs and tests: not the real library. Its statics are support-v4's.
package android.support.v13.view;

public class ViewCompat extends android.support.v4.view.ViewCompat {
    protected ViewCompat() {
    }
}
