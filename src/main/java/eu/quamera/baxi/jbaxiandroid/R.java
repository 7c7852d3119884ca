package eu.quamera.baxi.jbaxiandroid;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int lib_name = 0x7f1102bc;
    }

    public static final class xml {
        private xml() {}
        public static final int ingenico_device_filter = 0x7f140001;
    }
}
