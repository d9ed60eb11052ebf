package com.talvirex.candyforest.resources;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int app_icon = 0x7f060053;
        public static final int push_96 = 0x7f060081;
    }
}
