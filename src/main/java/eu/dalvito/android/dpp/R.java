package eu.dalvito.android.dpp;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_bus_small=0x7f020000;
        public static final int btn_night_small=0x7f020001;
        public static final int btn_tram_small=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int main_logo=0x7f020004;
        public static final int map_bus=0x7f020005;
        public static final int map_night=0x7f020006;
        public static final int map_tram=0x7f020007;
    }
    public static final class id {
        public static final int Logo=0x7f050001;
        public static final int btnBus=0x7f050003;
        public static final int btnNight=0x7f050004;
        public static final int btnTram=0x7f050002;
        public static final int btnZoomOut=0x7f050000;
    }
    public static final class layout {
        public static final int controls=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int map_bus=0x7f040003;
        public static final int map_night=0x7f040004;
        public static final int map_tram=0x7f040002;
        public static final int no_memory=0x7f040006;
        public static final int no_memory_message=0x7f040007;
        public static final int ok=0x7f040005;
        public static final int zoom_out=0x7f040001;
    }
}
