package com.weldatix.zero_hour_assault;

public final class R {
    public static final class layout {
        public static int main = 0x7f070002;
        public static int project_chooser = 0x7f070009;
        public static int chooser_item = 0x7f070000;
        public static int project_empty = 0x7f07000a;

        private layout() {
        }
    }

    public static final class drawable {
        public static int presplash = 0x7f040022;
        public static int ic_launcher = 0x7f040015;

        private drawable() {
        }
    }

    public static final class id {
        public static int projectList = 0x7f05003e;
        public static int title = 0x7f05004d;
        public static int author = 0x7f050029;
        public static int icon = 0x7f050031;
        public static int emptyText = 0x7f05002f;

        private id() {
        }
    }

    public static final class string {
        public static int private_version = 0x7f0a0014;
        public static int app_name = 0x7f0a0000;
        public static int presplash_color = 0x7f0a0013;

        private string() {
        }
    }

    public static final class mipmap {
        public static int icon = 0x7f080000;

        private mipmap() {
        }
    }

    private R() {
    }
}
