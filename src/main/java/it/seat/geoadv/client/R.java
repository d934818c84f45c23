package it.seat.geoadv.client;

public final class R {
    public static final class string {
        public static final int app_name = 2131296823;
        public static final int banner_ad_unit_id_list = 2131296836;
    }
}
